package com.dordetia.jsoa.filetransation;

import com.dordetia.utils.logUtils.DordetiaLog;

public class FileTransLog {

	public static boolean DEBUG = false;

	/**
	 * 打印日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			DordetiaLog.d(tag, msg);
		}
	}

	/**
	 * 打印错误日志
	 * 
	 * @param tag
	 * @param msg
	 * @param throwable
	 */
	public static void e(String tag, String msg, Throwable throwable) {
		DordetiaLog.e(tag, msg, throwable);
	}

}
