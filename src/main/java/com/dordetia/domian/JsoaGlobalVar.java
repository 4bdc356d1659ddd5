/*
 * Holds the app's shared runtime state as public static fields: network, login, recording and call
 * flags, the current group, PTT settings, beacon lists and audio gain values. Any class reads and
 * writes these fields directly, so each value is whatever the last assignment left. The final int
 * fields are state codes for an apply flow and for local contact lookups.
 */
package com.dordetia.domian;

import com.dordetia.entity.STBeaconDefaultBean;
import com.dordetia.entity.STBeaconMessageBean;
import com.dordetia.jsoa.activity.singledialer.OnCallLogChangeListener;
import com.dordetia.jsoa.bluetooth.IBeaconData;

import java.util.List;

public class JsoaGlobalVar {

	public static boolean network_error = false;
	public static String versionName = "";
	public static boolean isBootCompleted = false;
	public static boolean isVideoRecording = false;
	public static boolean hasLogin = false;
	public static boolean isVideoDispatch = false;
	/**
	 * Null until a listener is assigned, so callers must check it before invoking.
	 */
	public static OnCallLogChangeListener onCallLogChangeListener = null;	

	public static boolean pushDownFlag = false;	
	
	public static String outPreferGroup ="";
	public static String currentGroup ="";
	public static boolean groupCallPrefer = false;

	public static String holdSoundFile = null;
	public static int pttSetting = 0;
	
	public static boolean pttKeyCanceled = false;
	public static boolean bChangeUserRegister = false;
	public static String softPath = "";
	public static String hardPath = "";	
	
	public static boolean exitSet = false;
	public static boolean isVideoMonitor = false;	
	public static boolean keyDownFlag = false;	
	public static  boolean isOffLineMode = false;
	
	public static boolean vibrateRinger = false;

	public static boolean isOfflineSupported = false;
	
	public static String dynamicGroups = "";
	
	public static boolean talkingRightTone = true;
	
	public static boolean bringToForeground = true;

	/**
	 * Boxed Boolean, unlike the other flags, so it can hold null if assigned, and unboxing it then
	 * throws.
	 */
	public static Boolean ifHomeKey = false;

	public static boolean network_unreachable = false;

	public static int restartState = 0;

	//判断sip框架，是否是普通工程
	public static boolean isLibraryProject = false;

	public static boolean isUVCActivity = false;
	public static boolean isCameraRelealse = false;

	/**NETWORK UNREACHABLE NUMBER**/
	public static String NETWORK_UNREACHABLE_NUMBER = "";

	public static boolean isHeadset = false;
	
	/**
	 * Plain int 200, the same figure as the string GROUP_TALK_RELEASE_DEFAULT in JsoaConst.
	 */
	public static int GROUP_RELEASE_DELAY = 200;
	
	/**
	 * Apply flow codes run from 0 to 4.
	 */
	public final static int INFO_STATE_CANCEL = 0;
	public final static int INFO_STATE_APPLY = 1;
	public final static int INFO_STATE_APPLY_SUCCESS = 2;
	public final static int INFO_STATE_APPLY_GROUP = 3;
	public final static int INFO_STATE_APPLY_REJECT = 4;

	/**本地联系人查询状态**/
	public static final int LOCAL_CONTACTS_FIND = 21;
	public static final int LOCAL_CONTACTS_SUCCESS = 22;
	public static final int LOCAL_CONTACTS_ERROR= 23;
	public static final int LOCAL_CONTACTS_NETWORK_ERROR = 24;
	
	/**
	 * The beacon lists and the strongest-sensor entry below start null, so readers must check them
	 * before use.
	 */
	public static boolean isUpdateBeaconCompleted = false;
	//Beacon命令
	public static List<STBeaconDefaultBean> stBeaconDefaultBeanList = null;
	//人脸抓拍Beacon缓存
	public static List<STBeaconMessageBean> stBeaconMessageBeanList = null;
	//最强的传感器
	public static IBeaconData.DataBean maxIBeaconData = null;


	//audio
	public static String AUDIO_PLAY_GAIN_LEVEL = "-1";
	/**
	 * Gain levels are strings whose starting value is "-1", while the AEC delay below is an int of
	 * 200.
	 */
	public static String AUDIO_MIC_GAIN_LEVEL = "-1";
	public static boolean AUDIO_GAIN_ENABLED = false;
	public static int AUDIO_AEC_DELAY = 200;
	public static boolean AUDIO_AEC_ENABLED = false;

}
