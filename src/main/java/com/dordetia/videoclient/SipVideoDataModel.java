/*
 * Process-wide singleton whose public mutable fields hold the current video call settings and
 * state flags, read and written directly by other classes. getMediaRecorderParameter fills size,
 * frame rate, bit rate, camera, codec mode and rotation from shared preferences, checks the size
 * against the resolution JSON, and applies device-specific overrides. getCameraSupportResolution
 * runs that method first, then filters a fixed list of sizes by what the chosen camera's JSON
 * lists. commitMediaRecorderParameter writes size and bit rate back. Nothing here is synchronized.
 */
package com.dordetia.videoclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.mediastream.Version;
import com.dordetia.rtp.util.RtpSocket;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SipVideoDataModel {
	
	public int oldCameraState;
	public static String sps = "103,66,64,50,-106,84,5,1,-20,-128";
	public static String pps = "104,-50,60,-128";
	public long videoFinishTime;
	public RtpSocket sipdroidSocket;
	private static SipVideoDataModel mInstance = null;
	public int dispenseCallId = 0;
	public int callId;
	public int dispensePort;
	public int show_network_error_times;
	public Class<?> videoCls = null;
	public boolean autoAnswer;
	public int hight;
	public boolean flashMode;
	public int remotePort;
	public int localPort = 0;
	public int weith;
	public int frameRate;
	public int bitRate;
	public int cameraId;
	public int rotation;
	public int payLoad;
	public int timespace;
	public boolean isSoftEncode;
	public boolean isSoftDecode;
	/**
	 * 3 matches the hard-encode, hard-decode case that getMediaRecorderParameter sets.
	 */
	public int softVideoDir = 3;
	private int cameraNumber;
	public static OutputStream senderOutputStream;
	public static OutputStream senderOutputStreamWifi;
	public String cameraChoose = "0";
	private SipAnalysisResolution analysisResolution;
	private String PREFS_NAME = "com.dordetia.jsoa_preferences";

	public boolean isOpenMuteForVideo;
	public boolean isOpenSpeakerForVideo;
	public boolean pause;

	public final static int SEND_RECEIVE = 0;
	public final static int SEND_ONLY = 1;
	public final static int RECEIVE_ONLY = 2;

	// 视频播放模式的状态
	public final static int PLAYER_FREE = 0;
	public final static int PLAYER_PLAYERING = 1;
	public final static int PLAYER_ONPAUSE = 2;
	public boolean settingQuitFlag = true;
	public boolean settingActivityFlag = false;
	public final static int NO = 3;
	public int currentState;// 当前程序运行状态

	public final static int CAMERA_PREVIEW_STATE = 0;
	public final static int VIEDO_RECORD_STATE = 2;
	public final static int TAKE_PICTURE_STATE = 3;
	public final static int TAKE_PICTURE_MANUL_STATE = 4;
	public final static int PLAYER_2_VIDEO = 4;
	public final static int FRONT_UPLOAD_VIDEO = 5;
	public final static int BACK_UPLOAD_VIDEO = 6;
	public final static int VIDEO_UPLOAD_STOPPING = 7;
	public final static int VIDEO_PAUSE_SERVICE_RESTARTING = 8;
	public final static int RQUEST_UPLOAD_VIDEO = 1;
	public final static int TEST_RESOLUTION_STATE = 9;
	public boolean surfaceViewDestoryed = false;
	public boolean isVideoActivityFlag = false;
	public final static int BACK_CAMERA_PREVIEW_STATE = 10;

	public boolean remoteTakePicture = false;
	public boolean remoteTakeVideo = false;
	public volatile boolean localTakePicture = false;
	public boolean isOpenCameraPreview = true;
	public boolean downLoadPictureShow = false;

	public int playerState = PLAYER_FREE;
	public boolean isVideoCall = false;
	public boolean normalHungUp = true;
	public long startVideoTime = 0l;

	/**
	 * Steps run in order, and later steps override earlier ones: preference values, the
	 * device/headset override, the JSON fallback to 640x480, the external camera size, and finally
	 * the codec mode and rotation. Malformed numeric preferences throw NumberFormatException out
	 * of this method.
	 */
	public void getMediaRecorderParameter() {
		analysisResolution = SipAnalysisResolution.getInstance();
		cameraNumber = analysisResolution.getPhoneSupportCameraNumber();
		SharedPreferences settings = CmaSipPhoneHelper.getInstance()
				.getSharedPreferences();
		String sw = settings.getString("powerSetting", "640x480");
		String ss = settings.getString("bitSetting", "320");
		frameRate = Integer.parseInt(settings.getString("fpsSetting", "15"));
		String newCameraChoose = settings.getString("cameraChoose", "0");
		// On a build model containing "CH1000" with a headset, the size is forced to 720x480 and
		// camera 1, whatever the preferences say.
		if (Version.buildModelContainsVersion("CH1000") && JsoaGlobalVar.isHeadset) {
			sw = "720x480";
			newCameraChoose = "1";
		}

		bitRate = (int) (Integer.parseInt(ss));
		autoAnswer = settings.getBoolean("autoOpen", false);
		flashMode = settings.getBoolean("flashmode", false);

		// "640x480" splits into width 640 and height 480. A value with no "x" throws
		// ArrayIndexOutOfBoundsException.
		String[] widthAndHight = sw.split("x");
		weith = (int) (Integer.parseInt(widthAndHight[0]));
		hight = Integer.parseInt(widthAndHight[1]);
		cameraId = Integer.parseInt(newCameraChoose);
		timespace = Integer.parseInt(settings.getString("timespace", "35"));
		isSoftEncode = settings.getBoolean("softencode", false);
		isSoftDecode = settings.getBoolean("softdecode", false);

		// 获取sps和pps
		SipAnalysisResolution sar = SipAnalysisResolution.getInstance();
		// The lookup always passes false, so it reads the hard-encode JSON even when soft encoding
		// is set. Keys look like "camera1" and "720x480". Only the exact string "0" triggers the
		// 640x480 fallback; a missing entry yields null or "" and keeps the configured size.
		String s = sar.getSPS("camera" + cameraId, weith + "x" + hight, false);
		String p = sar.getPPS("camera" + cameraId, weith + "x" + hight, false);
		if ("0".equals(s) || "0".equals(p)) {
			weith = 640;
			hight = 480;
		}

		// This runs after the fallback, so for camera 2 without "isVirtualCamera" the stored uvc
		// size always wins.
		if (cameraId == 2 && !settings.getBoolean("isVirtualCamera", false)) {
			weith = Integer.parseInt(settings.getString("uvcSupportW", "640"));
			hight = Integer.parseInt(settings.getString("uvcSupportH", "480"));
		}

		String videoReturnOrientation = settings.getString(
				"videoReturnOrientation", "0");
		// softVideoDir encodes the mode pair: soft encode with soft decode is 0, soft with hard is
		// 1, hard with soft is 2, hard with hard is 3. With soft encode, rotation is 0 when the
		// preference is "0" and 90 otherwise. With hard encode the mapping is inverted, except on
		// the two listed devices, which use the soft-encode mapping.
		if (isSoftEncode) { // 软编码
			if (isSoftDecode) { // 软解
				softVideoDir = 0;
			} else { // 硬解
				softVideoDir = 1;
			}
			if ("0".equals(videoReturnOrientation)) {
				rotation = 0;
			} else {
				rotation = 90;
			}
		} else { // 硬编码
			if (isSoftDecode) { // 软解
				softVideoDir = 2;
			} else { // 硬解
				softVideoDir = 3;
			}
			if ("0".equals(videoReturnOrientation)) {
				if(Version.display().contains("CMS_T1")||Version.buildModelContainsVersion("Hisense Z1")){
					rotation = 0;
				} else {
					rotation = 90;
				}
				
			} else {
				if(Version.display().contains("CMS_T1")||Version.buildModelContainsVersion("Hisense Z1")){
					rotation = 90;
				} else {
					rotation = 0;
				}
			}
		}
	}

	/**
	 * Picks the JSON camera key: "camera0" when cameraId is 0 or the count is 1, "camera1" for a
	 * count of 2, "camera2" for 3 or more. A count of 0 with a nonzero cameraId leaves the array
	 * null and returns "".
	 */
	public String getCameraSupportResolution() {
		
		getMediaRecorderParameter();
		String[] cameraResolution = null;
		if (cameraId == 0) {
			cameraResolution = analysisResolution
					.saveCameraResolutionToArray("camera0");
		} else if (cameraNumber == 1) {
			cameraResolution = analysisResolution
					.saveCameraResolutionToArray("camera0");
		} else if (cameraNumber == 2) {
			cameraResolution = analysisResolution
					.saveCameraResolutionToArray("camera1");
		} else if (cameraNumber >= 3) {
			cameraResolution = analysisResolution
					.saveCameraResolutionToArray("camera2");
		}
		if (cameraResolution == null)
			return "";

		ArrayList<String> myResolution = new ArrayList<String>(Arrays.asList(
				"1920x1080", "1280x720", "800x600", "640x480", "320x240"));

		// A size is kept when its text appears anywhere inside the joined array text. The i--
		// re-checks the index after a removal shifts the next element down.
		for (int i = 0; i < myResolution.size(); i++) {
			if (!Arrays.toString(cameraResolution).contains(
					myResolution.get(i))) {
				myResolution.remove(i);
				i--;
			}
		}
		String resolutionSupportCamera = "";
		// For kept sizes 1280x720 and 640x480, the loop builds 1280*720","640*480"," and the trim
		// of two characters leaves 1280*720","640*480" with a trailing quote but no leading one.
		for (int i = 0; i < myResolution.size(); i++) {
			String[] dd = myResolution.get(i).split("x");
			for (int j = 0; j < dd.length; j++) {
				if (j % 2 == 0) {
					resolutionSupportCamera = resolutionSupportCamera + dd[j]
							+ "*";
				} else {
					resolutionSupportCamera = resolutionSupportCamera + dd[j];
				}
			}
			resolutionSupportCamera = resolutionSupportCamera + "\",\"";
		}
		if (!"".equals(resolutionSupportCamera))
			resolutionSupportCamera = resolutionSupportCamera.substring(0,
					resolutionSupportCamera.length() - 2);
		return resolutionSupportCamera;
	}

	/**
	 * Only size and bit rate are written, to the preferences file named by PREFS_NAME, using a
	 * synchronous commit.
	 */
	public void commitMediaRecorderParameter(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("powerSetting", weith + "x" + hight);
		editor.putString("bitSetting", bitRate + "");
		editor.commit();
	}

	public static SipVideoDataModel getInstance() {
		if (mInstance == null) {
			mInstance = new SipVideoDataModel();
		}
		return mInstance;
	}

	private SipVideoDataModel() {

	}
}
