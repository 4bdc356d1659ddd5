package com.dordetia.jsoa.gps;

import android.content.Context;
import android.content.SharedPreferences;

import android_serialport_api.JoyatelJniNative;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * GPS串口上报类
 */
public class BDGPSSerialPortReporter {
	private static final String TAG = "BDGPSSerialPortReporter";
	private static GPSDataModel gpsDataModel;
	public static String message;
	private static SharedPreferences sp;
	
	DispQueueThread dispQueue;
	SerialControl bdcom;
	
	public BDGPSSerialPortReporter(Context context) {
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		DordetiaLog.d(TAG, "start BDGPS thread");
		gpsDataModel = GPSDataModel.getInstance();
		DordetiaLog.d(TAG, "openDevice:" + JoyatelJniNative.OpenDevice()+",gpsUartOn:"+JoyatelJniNative.GpsUartOn());
		
		bdcom = new SerialControl();
		String portStr = sp.getString("bdgpsComName", "");
		int baudRate = Integer.parseInt(sp.getString("bdgpsComBitrate", "9600"));
		bdcom.setPort(portStr);
		bdcom.setBaudRate(baudRate);
		dispQueue = new DispQueueThread();
		dispQueue.start();

		openComPort(bdcom);
		
	}

	private static boolean gprmcParse(ComBean cb) {
		try {
			String strbuff = new String(cb.bRec);
			if (strbuff.indexOf("RMC") > -1) {
				String temp = strbuff.substring(strbuff.indexOf("RMC")); // 去掉一些特殊字符前的杂码
				String[] split = (temp.split("\\,"));
				if(split.length < 6){
					DordetiaLog.d(TAG, "gprmcParse, split.length < 6");
					gpsDataModel.lat = 0;
					gpsDataModel.lon = 0;
					return false;
				}
				String latStr = split[3]; // 纬度度分
				String lonStr = split[5];
				if (!"".equals(latStr) && !"".equals(lonStr)) {
					String lat1 = latStr.substring(0, 2); // 纬度 度
					String lon1 = lonStr.substring(0, 3); // 经度 度
					String lat2 = latStr.substring(2, latStr.length()); // 纬度
																					// 分
					String lon2 = lonStr.substring(3, lonStr.length()); // 经度
																					// 分
					double lat = parseDouble(lat1) + parseDouble(lat2) / 60;
					double lon = parseDouble(lon1) + parseDouble(lon2) / 60;
					Gps bdpos = new Gps(lat, lon);
					gpsDataModel.lat = bdpos.getWgLat();
					gpsDataModel.lon = bdpos.getWgLon();
					gpsDataModel.time = cb.sRecTime;
				}
			}
			if (strbuff.indexOf("GGA") > -1) {
				String temp = strbuff.substring(strbuff.indexOf("GGA")); // 去掉一些特殊字符前的杂码
				String[] split = (temp.split("\\,"));
				if (10 <= split.length) {
					gpsDataModel.height = parseDouble(split[9]);
				}
			}
		} catch (Exception e) {
			gpsDataModel.lat = 0;
			gpsDataModel.lon = 0;
			gpsDataModel.height = 0;
			DordetiaLog.e(TAG, "gprmcParse:",e);
		}
		return false;
	}

	private static Double parseDouble(String sValue) {
		if (sValue != null && !"".equals(sValue)) {
			return Double.parseDouble(sValue);
		} else
			return 0.0;
	}

	private void closeComPort(SerialHelper ComPort) {
		if (ComPort != null) {
			ComPort.stopSend();
			ComPort.close();
		}
	}

	private void openComPort(SerialHelper ComPort) {
		try {
			ComPort.open();

			// configure the receiver's output sentences
			bdcom.sendHex("244346474d53472c302c312c300a");
			bdcom.sendHex("244346474d53472c302c322c300a");
			bdcom.sendHex("244346474d53472c302c332c300a");
			bdcom.sendHex("244346474d53472c302c342c310a");
		} catch (SecurityException e) {
			DordetiaLog.e(TAG, "打开串口失败:没有串口读/写权限!");
		} catch (IOException e) {
			DordetiaLog.e(TAG, "打开串口失败:未知错误!");
		} catch (InvalidParameterException e) {
			DordetiaLog.e(TAG, "打开串口失败:参数错误!");
		} catch (Exception e) {
			DordetiaLog.e(TAG, e.getMessage());
		}
	}

	public void setComParameter(String sCmd) {
		if (null != bdcom) {
			DordetiaLog.d(TAG, "setComParameter, parameter:" + sCmd);
			bdcom.sendHex(sCmd);
		}
	}
	
	private class DispQueueThread extends Thread {
		private Queue<ComBean> QueueList = new ConcurrentLinkedQueue<ComBean>();

		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				ComBean ComData;
				while ((ComData = QueueList.poll()) != null) {
					if (ComData != null) {
						try {
							gprmcParse(ComData);
						} catch (Exception e) {
							continue;
						}
					}
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		public synchronized void AddQueue(ComBean ComData) {
			QueueList.add(ComData);
		}
	}

	private class SerialControl extends SerialHelper {
		public SerialControl() {
		}

		@Override
		protected void onDataReceived(final ComBean ComRecData) {
			dispQueue.AddQueue(ComRecData);
		}
	}
	
}
