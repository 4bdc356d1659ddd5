/*
 * Does the work behind GPSMessengerService: it handles its messages (10 reloads config and
 * re-arms, 11 sends) and, on each Sender tick, sends the latest GPSDataModel coordinates over SIP
 * to each comma-separated destination in sendTo. A fix with zero coordinates is not sent. When the
 * "isOpenRailwayHeadpiece" preference is on, each send also starts an AsyncUploadInfo upload.
 */
package com.dordetia.jsoa.gps;

import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 主要实现布放与撤防gps服务及gps数据发送功能.
 * <p>
 * 说明: 本插件主要实现gps服务配置管理.<br>
 * 示例: 实例化后调用sendGpsToServer方法实现相关功能.
 * 
 * @Title GPSServiceCompany
 */
public class GPSServiceCompany {
	
	private GPSDataModel gpsDataModel = null;
	
	private GPSConfigModel gpsConfigModel = null;
	private static final String TAG = "BDGPS_GPSServiceCompany";

	private GPSMessengerService gpsService = null;
	/**
	 * 构造函数.
	 * 
	 * @param gpsService
	 *            gps服务内部类管理对象
	 */
	public GPSServiceCompany(GPSMessengerService gpsService) {
		this.gpsService = gpsService;
		this.gpsDataModel = GPSDataModel.getInstance();
		this.gpsConfigModel = GPSConfigModel.getInstance();
	}

	/**
	 * 处理gps service信息方法.
	 * 
	 * @param msg
	 *            消息
	 */
	public void handleServiceMessage(Message msg) {
		switch (msg.what) 
		{
		case 10:
			//刷新配置，并重新布防
			this.gpsService.loadConfig();
			// updateConfig may call switchOnGps, which loads the config again before restarting
			// the send loop.
			this.gpsService.updateConfig();
			GPSLog.d(TAG, "新配置生效");
			GPSLog.d(TAG, "发送到：" + gpsConfigModel.sendTo);
			GPSLog.d(TAG, "终端地址：" + gpsConfigModel.terminalAddress);
			GPSLog.d(TAG, "终端类型：" + gpsConfigModel.terminalType);
			GPSLog.d(TAG, "发送间隔时间：" + gpsConfigModel.timeSpace);
			// Notifies the client after the new configuration has been applied.
			gpsService.fireClientUpdateAction();
			
			break;
		case 11:
			//向服务器发送GPS数据
				this.sendGpsToServer();
			
			break;	
		}
	}
	
	/**
	 * 向服务器发送gps数据
	 */
	public void sendGpsToServer() {
		GPSLog.d(TAG, "接到自己发来的消息,开始向服务器发送gps数据");
		
		GPSLog.d(TAG,"gpsConfigModel.sendTo  "+gpsConfigModel.sendTo);
		int num=sedNum(gpsConfigModel.sendTo);
		
		// Only sets a flag and does not fetch a fix, so each send uses whatever the last location
		// callback stored.
		GPSHelper.getInstance().requestLocation();
		//sterminalAddress[i]依次为配置中sendto取出的侦码地址
		for(int i=0;i<num;i++){
			// Sends and notifies once per destination: "90001,90002" gives two SIP sends and two
			// client updates.
			sendGPS(sterminalAddress[i]);
			
			//在发送完 gps 之后更新界面
			gpsService.fireClientUpdateAction();
		}
		
		
	}
	
	/**
	 * 用于处理gps数据
	 */
	public String[]sterminalAddress=null;
	/**
	 * Splits on commas and stores the pieces in the public sterminalAddress array read by
	 * sendGpsToServer. "90001,90002" gives 2, "90001," gives 1 because String.split drops trailing
	 * empty pieces, and "" gives one empty entry. Spaces around entries are kept.
	 */
	public int sedNum(String s){
		String[] strArr = s.split(",");
		sterminalAddress=new String[strArr.length];
		for(int i=0;i<strArr.length;i++){
			sterminalAddress[i]=strArr[i];//服务器转发对象的侦码
		}
		return strArr.length;
	}
	
	
	
	
	/**
	 * 发送gps数据.
	 */
	private void sendGPS(String sterminalAddress) {
		String ttype = gpsConfigModel.terminalType;
		double currentLat = gpsDataModel.lat;
		double currentLon = gpsDataModel.lon;
		String tfrom = gpsConfigModel.type;
		long tt_time = System.currentTimeMillis();
		String taddress = gpsConfigModel.terminalAddress;
		
		
		// For "sn", the address is wrapped in quotes inside the JSON; other terminal types insert
		// it as it stands.
		String sn = "sn".equals(ttype) ? "\"" + taddress + "\"" : taddress;
		String lon = StringUtil.sub("#.00000", currentLon);
		String lat = StringUtil.sub("#.00000", currentLat);
		
		
		// 拼接json数据
		StringBuffer stringBuffer = new StringBuffer();
		String type = "$51";
		stringBuffer.append(type)
		.append("{\"type\":\"")
		.append(tfrom)
		.append("\",\"")
		.append(ttype)
		.append("\":")
		.append(sn)
		.append(",\"time\":")
		.append(tt_time)
		.append(",\"lon\":\"").append(lon)
		.append("\",\"lat\":\"")
		.append(lat).append("\"}");
		
		
		String json = stringBuffer.toString();
		// Sends only when both raw values are non-zero and neither formatted value is ".00000".
		// The JSON string is only logged; the SIP message carries just the destination, lon and
		// lat.
		if (0 != currentLat && 0 != currentLon && !".00000".equals(lon) && !".00000".equals(lat)) {
		    // 通过sip发送
			this.sendGISMessage(sterminalAddress, lon, lat);
			GPSLog.d(TAG,"当前发送的json数据"+json);
			
			// 开启 isOpenRailwayHeadpiece 时额外上传位置
			boolean isOpen = CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isOpenRailwayHeadpiece", false);
			if (isOpen) {
				String number = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("username", "");
	    		// The upload gets the raw double coordinates, with the same timestamp as the JSON
	    		// passed as a string.
	    		AsyncUploadInfo asyncUploadInfo = new AsyncUploadInfo(
	    				CmaSipPhoneHelper.getInstance().getContext(), null, number,
	    				tt_time + "", currentLon, currentLat);
	    		asyncUploadInfo.execute();
			}
			
		}

	}

	private void sendGISMessage(final String num, final String lon, final String lat) {
		// Nothing is sent while the global network_error flag is set, and a SIP failure is caught
		// and logged, so the loop over the other destinations continues.
		if (JsoaGlobalVar.network_error) {
			return;
		}

		try {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendGISMessage(num, lon, lat);
		} catch (Exception e) {
			DordetiaLog.d(TAG, "发送GPS数据失败");
			DordetiaLog.d(TAG, e.getMessage());
		}
	}

}
