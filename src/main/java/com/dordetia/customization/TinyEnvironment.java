package com.dordetia.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.BluetoothManagerControl;
import com.dordetia.utils.RootUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TinyEnvironment implements Action, GlobalSipPhoneListener.GroupCallListener,
		GlobalSipPhoneListener.OnCallStateChangedListener {
	private static String downloadDir = "downloadfiles/TinyEnvironment/";
	private static String soundDir = JsoaConst.SDCARD + "/dordetia/TinyEnvironment/sound";
	Context context;
	CloseScreenBroadcastReceiver closeScreenReceiver;
	AudioManager audioManager;
	boolean paused;
	private MediaPlayer player;
	private boolean released;
	
	int maxVolume;
	int currentVolume;

	/** Plays the terminal's music (the first file of the sound folder, looped) and answers the console. */
	public TinyEnvironment(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		player = new MediaPlayer();
		File[] sounds = new File(soundDir).listFiles();
		if (sounds != null && sounds.length > 0) {
			try {
				player.setDataSource(sounds[0].getAbsolutePath());
				player.setLooping(true);
				player.prepare();
				player.start();
			} catch (Exception e) {
				DordetiaLog.e("TinyEnvironment", "cannot play " + sounds[0] + ": " + e);
			}
		}
		ActionManager.getInstance().addNotNotifyMsgFirst(this, "TinyEnvironmentNotNotifyAction");
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
		closeScreenReceiver = new CloseScreenBroadcastReceiver();
		context.registerReceiver(closeScreenReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/** The terminal is a tiny-environment (music) terminal when its sound folder is there. */
	public static boolean isPresent() {
		return new File(soundDir).isDirectory();
	}

	@Override
	public void run(Object object) {
		if (object instanceof ReceiverMsgEvent) {
			DordetiaLog.v("TinyEnvironment", "接收到消息");
			ReceiverMsgEvent receMsgEvent = (ReceiverMsgEvent) object;
			String msgContent = receMsgEvent.getMessage();
			String number = receMsgEvent.getSenderNumber();
			if (msgContent == null) {
				return;
			}
			if (msgContent.trim().equals("")) {
				return;
			}
			String[] tmp = msgContent.split("\\:");
			if (tmp.length >= 2) {
				// 得到json字符串
				String json = msgContent.substring(msgContent.indexOf(":") + 1);
				try {
					// 解析json字符串
					JSONObject jsonObj = new JSONObject(json);
					// 回复消息
					JSONObject result = new JSONObject();
					if (msgContent.contains("$$5683")) {
						if (jsonObj.has("getVoiceValue")) {
							//获取终端音量
							maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							result.put("VoiceValue", currentVolume+","+maxVolume);
						}
						if (jsonObj.has("getPlayStatus")) {
							// 获取终端播放状态
							result.put("PlayStatus", paused ? "0" : "1");
						}
						
						CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
						.sendSms(number, "cmt/np", "$$5684:"+ result.toString());
					} else if (msgContent.contains("$$5685")) {
						if (jsonObj.has("setVoiceValue")) {
							//设置终端音量
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, jsonObj.getInt("setVoiceValue"), 0);							
						}
						
						result.put("setVoiceResult", "1");
						if (jsonObj.has("setPlayStatus")) {
							// 设置播放状态
							int setPlayStatus = Integer.parseInt(jsonObj.getString("setPlayStatus"));
							if (setPlayStatus == 1) {	//播放
								player.start();
								paused = false;
							} else {		//暂停播放
								player.pause();
								paused = true;
							}
						}
						result.put("setPlayResult", "1");
						
						CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
						.sendSms(number, "cmt/np", "$$5686:"+ result.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DordetiaLog.d("TinyEnvironment", "JSON数据解析出错");
				}
			}
		}
	}

	@Override
	public void onTakeAudioCallOK() {
		BluetoothManagerControl.routeAudioToBluetooth(context);
	}

	@Override
	public void onEndAudioCallOK() {
	}

	@Override
	public void onTakeVideoCallOK(String number) {
		BluetoothManagerControl.routeAudioToBluetooth(context);
	}

	@Override
	public void onEndVideoCallOK() {
	}

	@Override
	public void onIncomingCall(String from) {
	}

	@Override
	public void onIncomingCallCanceled(String from) {
	}

	@Override
	public void onOutgoingRinging() {
	}

	@Override
	public void onOutgoingCallTook() {
	}

	@Override
	public void onOutgoingCallCanceled(int errorCode) {
	}

	@Override
	public void onIncomingVideoCall(String from) {
	}

	@Override
	public void onIncomingVideoCallCanceled(String from) {
	}

	@Override
	public void onOutgoingVideoCallTook() {
	}

	@Override
	public void onOutgoingVideoCallCanceled(int errorCode) {
	}
	
	@Override
	public void onPttCallState(int state) {
	}

	@Override
	public void onGroupIdle() {
		player.start();
		paused = false;
	}

	@Override
	public void onGroupListen(String groupNumber) {
		player.pause();
		paused = true;
	}

	@Override
	public void onGroupTalk() {
		player.pause();
		paused = true;
	}

	@Override
	public void onHaveUpGroup(String number, boolean sendIdleMessage) {
	}

	@Override
	public void haveExitGroup() {
	}

	@Override
	public void onJoinGroupOK(String joinGroupNumber, String groupName) {
	}
	
	@Override
	public void onOutPreferGroup(String currentGroupNumber,
			String preferGroupNumber) {
	}
	
	@Override
	public void onGroupTalkApplying() {
	}

	@Override
	public void onGroupFree() {
		player.start();
		paused = false;
	}
	
	public void release() {
		this.released = true;
		player.release();
		ActionManager.getInstance().removeNotNotifyMsgAction(this,
				"TinyEnvironmentNotNotifyAction");
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
		context.unregisterReceiver(closeScreenReceiver);
	}
	public class CloseScreenBroadcastReceiver extends
			BroadcastReceiver {
		 @Override
		    public void onReceive(Context context, Intent intent) {
		        String reason = intent.getStringExtra("reason");
		        String action = intent.getAction();
		        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
		        	if ("globalactions".equalsIgnoreCase(reason)) {
		        		RootUtils.runRootCommand("reboot -p");
		        	}
		         
		        }
		   }			
	}
}
