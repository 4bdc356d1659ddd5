package com.dordetia.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.List;

/**
 * 处理耳机按键广播：PTT键申请/释放话权，其余按键按连按次数
 * 挂断当前通话，或拨打调度台、领导、家人电话。
 **/
public class HeadpieceKeyHandler implements Action, GlobalSipPhoneListener.OnCallStateChangedListener {

	private static SoundPlayManager soundPlayer;
	private static Handler handler = new Handler();
	private static long keyDelayMs = 500L;
	private static SharedPreferences prefs;
	private static String homeNumbers;
	private static String[] homeNumberList = {};
	private static int currentKey = 0;
	private static int previousKey = 1;
	private static int keyCount = 0;
	private static int homeIndex = 0;
	private static List<CallInfoBean> callInfoList = null;
	private static Context appContext = null;
	static boolean videoCalling = false;

	private static Runnable keyRunnable = new Runnable() {
		public void run() {
			DordetiaLog.d("RailwayHeadpiece", "curCount:" + keyCount
					+ ", curKey:" + currentKey
					+ ", lastKey:" + previousKey);
			if (keyCount > 0 && currentKey != 19) {
				soundPlayer.stop();
				List<CallInfoBean> audioList = SipUtil
						.getCallInfoBeanListByChannel(callInfoList,
								"audioCall");
				if (!audioList.isEmpty()) {
					for (int i = 0; i < audioList.size(); i++) {
						State callState = audioList.get(i).getState();
						if (callState == State.OUTBOUND) {
							CmaSipPhoneHelper
									.getInstance()
									.getSipPhoneImpl()
									.endCall();
						} else if (callState == State.IN_INCOMING_CALL) {
							CmaSipPhoneHelper
									.getInstance()
									.getSipPhoneImpl()
									.endCall();
						} else if (callState == State.IN_OUTBOUND_CALL) {
							CmaSipPhoneHelper
									.getInstance()
									.getSipPhoneImpl()
									.endCall();
						}
					}
				}
				resetKeyState();
				return;
			}

			if (!CallManager.isSingleCallActive()) {
				if (currentKey == 23) {// 调度台电话
					String diaoduN = prefs.getString("diaodutai", "100002008");
					CmaSipPhoneHelper
							.getInstance()
							.getSipPhoneImpl()
							.call(diaoduN);
				} else if (currentKey == 20) {// 领导电话
					String leaderN = prefs.getString("lingdao_tel", "100002008");
					CmaSipPhoneHelper
							.getInstance()
							.getSipPhoneImpl()
							.call(leaderN);
				} else if (currentKey == 21) {// 限时家人电话
					startCallTimeTask();
				} else if (currentKey == 19) {
					if (videoCalling) {
					} else {
					}
				}

			}
			resetKeyState();

		}
	};

	HeadpieceKeyReceiver keyReceiver;

	public HeadpieceKeyHandler(Context context) {
		appContext = context.getApplicationContext();
		prefs = appContext.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		callInfoList = SipSessionService2.getExistingInstance().getCallInfoList();
		keyReceiver = new HeadpieceKeyReceiver();
		appContext.registerReceiver(keyReceiver, new IntentFilter(JsoaConst.ACTION_HF_KEYCODE));
		CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
	}

	public void unregister() {
		appContext.unregisterReceiver(keyReceiver);
		GlobalSipPhoneListener globalListener = CmaSipPhoneHelper.getInstance()
				.getGlobalListener();
		globalListener.removeCallStateListener(this);
	}

	public static void resetKeyState() {
		currentKey = 0;
		previousKey = 1;
		keyCount = 0;
	}

	public static void startCallTimeTask() {
		new CallTimeSettingTask(appContext).execute();
	}

	public static void callNextHomeNumber() {
		homeNumbers = prefs.getString("jiaren", "");
		homeNumberList = homeNumbers.split(",");
		if (homeNumbers.isEmpty() || homeNumberList.length == 0) {
			Context context = CmaSipPhoneHelper
					.getInstance().getContext();
			Flytek.firstClearspeak(context
					.getString(R.string.tts_not_set_home_number));
			return;
		}

		if (homeIndex > homeNumberList.length - 1) {
			homeIndex = homeNumberList.length - 1;
		}

		String homeNumber = homeNumberList[homeIndex];
		String[] args = homeNumber.split("-");

		if (args.length > 1) {
			Flytek.firstClearspeak("将要拨打家人" + args[0]
					+ "的号码");
			CmaSipPhoneHelper
					.getInstance()
					.getSipPhoneImpl()
					.call(args[1]);
			homeIndex += 1;
		} else {
			homeIndex += 1;
			Flytek.firstClearspeak("第" + homeIndex + "个家人号码设置错误");
		}
	}

	class HeadpieceKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int keyCode = intent.getIntExtra("hf_keycode", 0);
			boolean isDown = intent.getBooleanExtra("hf_down", true);

			prefs = context.getSharedPreferences(
					"com.dordetia.jsoa_preferences",
					Context.MODE_PRIVATE);
			soundPlayer = SoundPlayManager.getInstance(context);

			// PTT键：按下申请话权，抬起释放
			if (keyCode == 22) {
				if (isDown) {
					CmaSipPhoneHelper
							.getInstance()
							.getSipPhoneImpl()
							.groupCallApply();
				} else {
					CmaSipPhoneHelper
							.getInstance()
							.getSipPhoneImpl()
							.groupCallRelease();
				}
			} else if (isDown) {
				currentKey = keyCode;

				if (currentKey == previousKey) {
					keyCount++;
				} else {
					previousKey = currentKey;
					keyCount = 0;
				}

				handler.removeCallbacks(keyRunnable);
				handler.postDelayed(keyRunnable, keyDelayMs);
			}
		}
	}

	@Override
	public void run(Object o) {
	}

	@Override
	public void onIncomingCall(String phoneNumber) {
	}

	@Override
	public void onIncomingCallCanceled(String phoneNumber) {
	}

	@Override
	public void onTakeAudioCallOK() {
	}

	@Override
	public void onEndAudioCallOK() {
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
	public void onIncomingVideoCall(String peerNumber) {
	}

	@Override
	public void onTakeVideoCallOK(String peerNumber) {
		videoCalling = true;
	}

	@Override
	public void onIncomingVideoCallCanceled(String peerNumber) {
	}

	@Override
	public void onEndVideoCallOK() {
		videoCalling = false;
	}

	@Override
	public void onOutgoingVideoCallTook() {
	}

	@Override
	public void onOutgoingVideoCallCanceled(int reason) {
	}

	@Override
	public void onPttCallState(int data) {
	}
}
