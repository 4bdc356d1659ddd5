/*
 * Sets the DSCP value on an RTP socket through whichever setter has been loaded, trying the socket
 * path first; errors are printed.
 */
package com.dordetia.utils;

/**
 * RTP流媒体 QOS服务质量 设置工具类
 */

public class RtpQosUtils {

	public static void applyDscp(Object socket, int dscp) {
		try {
			if (RtpStreamSetDscpSocket.socketLoaded) {
				RtpStreamSetDscpSocket.setDscp(socket, dscp);
			} else if (RtpStreamSetDscpNative.nativeLoaded) {
				RtpStreamSetDscpNative.setDscp(socket, dscp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
