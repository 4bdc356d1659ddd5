/*
 * Holds mutable public static fields that CmaCustomConfigManager overwrites when it parses the
 * config. The values last for the life of the process and are not reset between loads. A null
 * value means the field was not configured.
 */
package com.dordetia.utils;

/**
 * 常量类：cma_config.txt文件对应的内容对应的数据的默认值
 */

public class CmaCustomDefaultConfig {
	public static String strActionDownUp = null;
	public static final int LONG_PRESSED_KEY = 2;// 长按触发
	public static final int KEY_PRESSED_UP = 3;// 抬起触发
	/**
	 * The count values keep 0 unless the config has a "byCountCalculate" entry that supplies
	 * "downNum" or "upNum".
	 */
	public static int downNum = 0;
	public static int upNum = 0;
	public static String byCountCalculate = null;
	/** 【PTT】 **/
	public static String strActionDown = null;
	public static String strActionUp = null;

	public static String strExtraKey = null;
	public static String strExtraNumKey = null;
	public static String strExtraAqmKey = null;
	public static String strExtraDown = null;// 按键触发传递action 的key
	public static String strExtraUp = null;// 按键触发传递action 的key

	/** 【SOS】 **/
	public static String strActionSos = null;// 紧急拨号action
	public static String strSosNumber = null;
	public static String httpSosNumber = null;
	public static String strWifiControl = null;// wifi重启

	/** 【音量】 **/
	public static String strSoundPlay = null;

	/** 【自动接听】 **/
	public static String auto_tackCall = null;
	/**
	 * These are strings, not booleans, and compare as the text "false" until the config sets them.
	 */
	public static String openMuteInAutoAudioCall = "false";
	public static String openGpioInAutoAudioCall = "false";

	/** 【SOS拍照】 **/
	public static String strActionCapture = null;
	public static String strCaptureState = null;
	/** 【录音】 **/
	public static String strActionRecord = null;
	public static String strRecordState = null;
	
}
