package com.dordetia.jsoa.gps;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComBean {
	public byte[] bRec = null;
	public String sRecTime = "";
	public String sComPort;

	public ComBean(String sPort,byte[] buffer,int size){
		sComPort=sPort;
		bRec=new byte[size];
		for (int i = 0; i < size; i++) {
			bRec[i]=buffer[i];
		}		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		sRecTime = sDateFormat.format(new Date());
	}
}
