package com.dordetia.h264;

import android.content.Context;

import com.dordetia.rtp.util.RtpPacket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.rtp.util.RtpSocket;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.net.InetAddress;

public class StreamPlayerUtils {
	private static RtpSocket socket;
	private static StreamListener listener;
	
	public interface StreamListener {
		
	}
	
	public static void prepare(RtpSocket rtpSocket,
			StreamListener stListener) {
		DordetiaLog.d("H264StreamPlayerUtils", "prepareData");
		socket = rtpSocket;
		listener = stListener;
	}
	
	public static void punchHole(InetAddress rtpAddress, int rtpPort,Context context){
		try {
			if (socket == null) {
				DordetiaLog.d("H264StreamPlayerUtils", "socket is not set,can't makeHole2Server");
				return;
			}
			RtpSender sender = new RtpSender(socket, rtpAddress, rtpPort, 1);
			int index = 0;
			byte[] data = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4 };
			RtpPacket packet = null;
			int ctF = 3;
			while (index < ctF) {
				packet = new RtpPacket(data, data.length);
				packet.setMarker(true);
				packet.setSequence(++index);
				packet.setTimestamp(100000L);
				sender.send(packet);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
}
