/*
 * Chooses where call audio plays, based on which call kind CallManager reports as active. A
 * Bluetooth headset is preferred; otherwise speaker mode is set on that call's AudioCall. Group
 * calls use the aux media, video calls use the group media and single calls use the call media,
 * and the routing methods fetch these from the existing SipSessionService2, so that service must
 * be running first. scheduleAudioRouteUpdate repeats the choice 1500 ms later on the SIP handler.
 * stopAudioRouting turns off Bluetooth SCO and speaker mode. A lazily created singleton also
 * passes route changes to a static listener list.
 */
package com.dordetia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.media.AudioCall;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动路由声音
 */

public class AudioRouteManager {

	private static String TAG = "PhoneAudioManager";

	private Context context;
	private static AudioRouteManager instance;
	private AudioManager audioManager;
	/**
	 * Static, so the list is shared by every instance; notifyRouteChanged calls the listeners in
	 * list order on the caller's thread.
	 */
	private static List<AudioRouteListener> listeners = new ArrayList<>();

	public static AudioRouteManager getInstance(Context context) {
		// Built on the first call only; the context passed to any later call is ignored.
		if(instance == null) instance = new AudioRouteManager(context);
		return instance;
	}

	private AudioRouteManager(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		instance = this;
	}

	public void notifyRouteChanged(AudioRouteListener.AudioRoute route) {
		for (AudioRouteListener l : listeners) {
			l.onRouteChanged(route);
		}
	}

	public void release() {
	}

	static void reapplyAudioRoute() {
		applyAudioRoute();
	}

	/**
	 * Adjust audio route for headset.
	 */
	public static void adjustHeadsetRoute() {
		// Only group and video calls are adjusted here; with neither active, routing is left as it
		// is.
		if (!CallManager.isGroupCallActive() && !CallManager.isVideoActive()) {
			return;
		}
		// When both flags are set the group call wins and uses the aux media; a video call alone
		// uses the group media.
		AudioCall media = CallManager.isGroupCallActive()
				? SipSessionService2.getExistingInstance().getAuxMedia()
				: SipSessionService2.getExistingInstance().getGroupMedia();
		// With a wired headset, SCO is turned off before the speaker so audio is not held on
		// Bluetooth; without one, the speaker is turned on.
		if (JsoaGlobalVar.isHeadset) {
			BluetoothManagerControl.disableBluetoothSCO(SipSessionService2.getExistingInstance().getContext());
			media.setSpeakerMode(false);
		} else {
			media.setSpeakerMode(true);
		}
	}

	/**
	 * Apply the correct audio route based on active calls.
	 */
	private static void applyAudioRoute() {
		// Checked in priority order: group, then video, then single. When no call is active,
		// nothing changes.
		if (CallManager.isGroupCallActive()) {
			routeAudioWithBluetoothRetry(SipSessionService2.getExistingInstance().getContext(),
					SipSessionService2.getExistingInstance().getSipHandler(),
					SipSessionService2.getExistingInstance().getAuxMedia());
		} else if (CallManager.isVideoActive()) {
			routeAudioWithBluetoothRetry(SipSessionService2.getExistingInstance().getContext(),
					SipSessionService2.getExistingInstance().getSipHandler(),
					SipSessionService2.getExistingInstance().getGroupMedia());
		} else if (CallManager.isSingleCallActive()) {
			routeAudioWithBluetoothRetry(SipSessionService2.getExistingInstance().getContext(),
					SipSessionService2.getExistingInstance().getSipHandler(),
					SipSessionService2.getExistingInstance().getCallMedia());
		}
	}

	/**
	 * Schedule a delayed audio route update.
	 */
	public static void scheduleAudioRouteUpdate() {
		// Headset users keep their current route, and no delayed re-apply is queued.
		if (JsoaGlobalVar.isHeadset) {
			return;
		}
		// Runs on the SIP handler after 1500 ms, so it sees the call state as it stands then. Each
		// call to this method queues its own run.
		SipSessionService2.getExistingInstance().getSipHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				reapplyAudioRoute();
			}
		}, 1500);
	}
	/**
	 * Immediately update the audio route based on current call state.
	 */
	public static void updateAudioRoute() {
		applyAudioRoute();
	}

	/**
	 * Disable Bluetooth SCO and turn off speaker mode for the active call.
	 */
	public static void stopAudioRouting() {
		// With no calls there is no media to change.
		if (CallManager.getCallNumber() == 0) {
			return;
		}
		// SCO is turned off first, then speaker mode for the active call kind, in the same
		// priority order as applyAudioRoute.
		BluetoothManagerControl.disableBluetoothSCO(SipSessionService2.getExistingInstance().getContext());
		if (CallManager.isGroupCallActive()) {
			SipSessionService2.getExistingInstance().getAuxMedia().setSpeakerMode(false);
		} else if (CallManager.isVideoActive()) {
			SipSessionService2.getExistingInstance().getGroupMedia().setSpeakerMode(false);
		} else if (CallManager.isSingleCallActive()) {
			SipSessionService2.getExistingInstance().getCallMedia().setSpeakerMode(false);
		}
	}

	public static void routeAudioWithBluetoothRetry(final Context context, final Handler handler,
			final AudioCall call) {
		// With a Bluetooth headset available, audio is routed to it on the handler after 1 ms and
		// requested again 500 ms later. The call argument is used only in the speaker fallback
		// below.
		if (BluetoothManagerControl.isBluetoothHeadsetAvailable(context)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BluetoothManagerControl.routeAudioToBluetooth(context);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							BluetoothManagerControl.routeAudioToBluetooth(context);
						}
					}, 500);
				}
			}, 1);
		} else {
			call.setSpeakerMode(true);
		}
	}
}
