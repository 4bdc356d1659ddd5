/*
 * Gathers intent action names, preference keys, "$$" command strings, state codes, default ports
 * and file paths used across the app. Most fields are final constants, but a few are mutable
 * statics, such as IS_CONNECTED, the counters and the paths, and these act as shared process-wide
 * state. The storage paths are built once from the external storage root when the class loads.
 */
package com.dordetia.domian;

import android.os.Environment;

public class JsoaConst {

	/**
	 * Action strings for hardware key and one-key broadcasts; a receiver must register exactly the
	 * same text for an intent to reach it.
	 */
	public static final String PTT_KEY_UP_INTENT = "com.zdzt.PTTKEY_UP";
	public static final String PTT_KEY_DOWN_INTENT = "com.zdzt.PTTKEY_DOWN";
	public static final String ONE_KEY_AUDIO = "com.zdzt.ONE_KEY_AUDIO";
	public static final String ONE_KEY_VIDEO = "com.zdzt.ONE_KEY_VIDEO";
	public static final String VOLUME_LONG_ADD = "com.zdzt.VOLUME_LONG_ADD";
	public static final String VOLUME_LONG_RED = "com.zdzt.VOLUME_LONG_RED";
	
	/**
	 * Version names start empty and stay so until other code assigns them.
	 */
	public static String termVersionName = "";
	public static String apkConfigVersionName ="";
	public static final String ACTION_ALL_DESTROY = "com.dordetia.allDestroy";
	public static final String ACTION_HF_KEYCODE = "android.intent.action.ACTION_HF_KEYCODE";/*广播键码*/
	public static final String ACTION_BROADCAST_FACE_STATUS = "com.dordetia.broadcast.face_status";/**人脸识别状态广播*/
	public static final String ACTION_LOCAL_SYSTEM_UPDATE = "android.intent.action.local_system_update";/**本地升级广播*/
	public static final String ACTION_TERMINAL_CONFIG_UPDATE = "com.dordetia.jsoa.terminalConfigUpdate";/**终端配置更新广播*/
	public static final String ACTION_TERMINAL_CONFIG_UPDATE_STANDBY_SERVER = "com.dordetia.jsoa.terminalConfigUpdate_standbyServer";/**备用服务器更新广播*/
	public static final String ACTION_APKCONFIG_UPDATE = "com.dordetia.jsoa.apkConfigUpdate";/**应用配置更新广播*/
	public static final String ACTION_APKCONFIG_UPDATE_FTP = "com.dordetia.jsoa.apkConfigUpdate_ftp";/**应用配置更新广播*/
	public static final String ACTION_FACE_CONFIG_UPDATE = "com.dordetia.jsoa.faceConfigUpdate";/**人脸识别配置更新广播*/
	public static final String ACTION_SYSTEM_UPDATE = "com.dordetia.jsoa.systemUpdate";/**系统升级广播*/
	public static final String ACTION_SUBMIT_IMEI = "com.dordetia.jsoa.submitImei";/**上报序列号广播*/
	public static final String ACTION_UPLOAD_PICTURE = "com.dordetia.jsoa.uploadPicture";/**上传图片广播*/
	public static final String ACTION_UPLOAD_VIDEO = "com.dordetia.jsoa.uploadVideo";/**上传视频广播*/
	public static final String ACTION_CLOSE_RECORD_VIDEO = "com.dordetia.jsoa.CloseRecordVideo";/**关闭记录模式下视频广播*/
	public static final String ACTION_GET_USER_INFO = "com.dordetia.jsoa.getUserInfo";/**获取用户信息广播**/
	public static final String ACTION_GET_BUSINESS_SERVER_IP_PORT = "com.dordetia.jsoa.businessServer_ip_port";/**获取业务IP和端口**/
	public static final String ACTION_GET_BEACON_MESSAGE = "com.dordetia.jsoa.getBeaconMessage";/**获取传感器信息**/
	public static final String ACTION_STRAT_SIPFLOATINDSERVICE  = "com.dordetia.jsoa.start_sipfloatindservice";/**播放视频Intnet**/
	public static final String ACTION_STOP_SIPFLOATINDSERVICE   = "com.dordetia.jsoa.stop_sipfloatindservice";/**停止播放**/
	public static final String ACTION_MUSIC_PLAY   = "com.dordetia.jsoa.music_play";/**音乐服务广播**/
	public static final String ACTION_SIP_CONFIG = "com.zdzt.SIPCONFIG";
	/**COM服务提供扩展指令接口**/
	public static final String ACTOPN_ONVIF_CONFIG = "com.zdzt.onvif_config_action";
	/**
	 * Preference key paired with a default kept as the string "5", so a reader must parse it to a
	 * number after lookup.
	 */
	public static final String GPS_LOCAlTION_UPLOAD_TIME_SPACE_KEY = "gpstimespace";
	public static final String GPS_LOCAlTION_UPLOAD_TIME_SPACE_DEFAULT = "5";
	public static final String EXTRA_SELECTED_MEDIA = "com.dordetia.jsoa.selected_media";
	/**退出应用**/
	public static final String EXIT_APP_FLAG = "$$exitApp";
	/**校准北斗**/
	public static final String BD_GPS_CALIBRATION = "$$gpsJZ";
	/**清除应用数据**/
	public static final String CLEAR_APP_DATA = "$$clearAppData";
	/**
	 * Mutable flag shared process-wide; it stays false until other code sets it.
	 */
	public static boolean IS_CONNECTED = false;
	/**同步Beacon**/
	public static final String SEND_IBEACON_FLAG = "$$sendIBeacon";
	public static final String UPDATE_TERMCONFIG_FLAG = "$$updateTermConfig";
	
	/**平台下发点呼到地图标志**/
	public static final String destination_on_gis_flag = "$$000052";
	/**平台下发移除地图标志**/
	public static final String destination_on_gis_remove_flag = "$$000057";
	/**平台下发调整GPS位置上报间隔**/
	public static final String gps_switch_flag = "$$001000";
	/**默认用户组编号**/
	public static final String DESTINATION_ALL_GROUPNO="000000";
	/**Preference 版本信息关键字**/
	public static final String preference_versionInfo = "newVersionName";
	public static boolean IS_REGISTERED_SUCCESS = false;
	/**群呼成员释放延迟时间**/
	public static final String GROUP_TALK_RELEASE_DEFAULT = "200";
	/**
	 * Counters start at 0 and are plain ints, so any code can reset or increment them.
	 */
	public static int pingServerTotal = 0;//ping服务器的总数量
	public static int registered_Fail_Total = 0;//User注册失败数
	/**
	 * The frame rate default is kept as a string, like the other defaults here, and needs parsing
	 * before numeric use.
	 */
	public static final String DEFAULT_FPS = "15";

	/**
	 * Name of the preferences store; changing it points the app at a different store that holds
	 * none of the saved values.
	 */
	public static final String SAVEINFO = "com.dordetia.jsoa_preferences";


	/**
	 * Notification id; posting another notification with the same id replaces this one.
	 */
	public static final int NOTIFY_PTT_ID = 11;
	/**
	 * Call state codes; only -1, 0, 1 and 5 are defined, so comparisons must use these exact
	 * values.
	 */
	public static final int STATE_VEDIO_OR_AUDIO = -1;
	public static final int STATE_CAN_MAKE_CALL = 0;
	public static final int STATE_GROUP_CALL = 1;
	public static final int STATE_NETWORK_ERROR = 5;
	
	public static boolean IS_FACE_DOADLOAD_SUCCESS = false;
	/**
	 * Empty until set; it holds a number as text, not as an int.
	 */
	public static String NETWORK_ERROR_CLOSE_VIDEO_NUMBER = "";


	/**
	 * 5060 is the standard SIP port and 80 the standard HTTP port, kept here as defaults.
	 */
	public static final int DEFAULT_SIP_PORT = 5060;
	public static final int DEFAULT_ORG_PORT = 80;

	/**
	 * Read once through Environment at class load, so this class needs the Android runtime to
	 * initialize.
	 */
	public static final String DEFAULT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The paths below are joined from SDCARD only at class load, so assigning SDCARD later does
	 * not move them. For example, DOWNLOAD_AUDIO_PATH is SDCARD + "/dordetia_files/mp3".
	 */
	public static String SDCARD = DEFAULT_SDCARD;
	public static String DOWNLOAD_FILE_PATH = SDCARD+"/dordetia_files";
	public static String DOWNLOAD_AUDIO_PATH = DOWNLOAD_FILE_PATH+"/mp3";
	public static String DOWNLOAD_MOVIES_PATH = DOWNLOAD_FILE_PATH + "/movies";
	/**
	 * Relative form without the storage root; prefixing SDCARD gives the same text that
	 * DOWNLOAD_MOVIES_PATH gets at load.
	 */
	public static String DOWNLOAD_MOVIES_CHILD_PATH = "/dordetia_files/movies";
	/**
	 * Also fixed at class load; CMA_LOCAL_LOG appends "/log", giving SDCARD +
	 * "/cma_local_files/log".
	 */
	public static String CMA_LOCAL_FILES = SDCARD+"/cma_local_files";
	public static String CMA_LOCAL_LOG = CMA_LOCAL_FILES+"/log";

}
