/*
 * Bridges call-state notifications from the ActionManager to the listener of a SipPhoneImpl.
 * registerActions installs one Action per call event, each under a fixed name: incoming, outgoing,
 * and the video counterparts of both, covering ringing, cancel, end and answer. Each Action casts
 * its payload to the type that event carries, may log, and forwards to lPhone.mSipPhoneListener
 * only if that listener is non-null when the event fires. A listener set after registration is
 * therefore still reached. A static flag limits registration to once per class load.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.IncomingCallEvent;
import com.dordetia.jsoa.sip.event.VideoInCallEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

public class CallStateProcess {

	private final static String IncomingCallActionName = "SipPhoneCallStateProcessIncomingCallAction";
	private final static String IncomingCallCanceledActionName = "SipPhoneCallStateProcessIncomingCallCanceledAction";
	private final static String IncomingCallEndActionName = "SipPhoneCallStateProcessIncomingCallEndAction";
	private final static String IncomingCallTookActionName = "SipPhoneCallStateProcessIncomingCallTookAction";

	private final static String OutgoingCallTookActionName = "SipPhoneCallStateProcessOutgoingCallTookAction";
	private final static String OutgoingCallCanceledActionName = "SipPhoneCallStateProcessOutgoingCallCanceledAction";
	private final static String OutgoingCallEndActionName = "SipPhoneCallStateProcessOutgoingCallEndAction";

	private final static String IncomingVideoCallActionName = "SipPhoneCallStateProcessIncomingVideoCallAction";
	private final static String IncomingVideoCallCanceledActionName = "SipPhoneCallStateProcessIncomingVideoCanceledCallAction";
	private final static String IncomingVideoCallEndActionName = "SipPhoneCallStateProcessIncomingVideoCallEndAction";
	private final static String IncomingVideoCallTookActionName = "SipPhoneCallStateProcessIncomingVideoCallTookAction";

	private final static String OutgoingVideoCallCanceledActionName = "SipPhoneCallStateProcessOutgoingVideoCallTookAction";
	private final static String OutgoingVideoCallEndActionName = "SipPhoneCallStateProcessOutgoingVideoCallTookAction";
	private final static String OutgoingVideoCallTookActionName = "SipPhoneCallStateProcessOutgoingVideoCallTookAction";

	/**
	 * Set on the first registerActions call and never cleared, so every later call returns at once
	 * and the Actions stay bound to the phone passed the first time.
	 */
	private static boolean inited = false;

	private static final String TAG = "SipPhone - CallStateProcess";

	public static void registerActions(final SipPhoneImpl lPhone) {
		if (inited) {
			return;
		}
		inited = true;

		// Incoming Audio Call Actions
		ActionManager.getInstance().addIncomingCallAction(new Action() {
			@Override
			public void run(Object obj) {
				// The payload must be an IncomingCallEvent, or the cast throws ClassCastException;
				// the caller object reaches the listener only as its toString text.
				IncomingCallEvent event = (IncomingCallEvent) obj;
				if (lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onIncomingCall(event.getCaller().toString());
			}
		}, IncomingCallActionName);

		ActionManager.getInstance().addIncomingCallCanceledAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "IncomingCallCanceledAction");
				// For a cancel, the payload is the phone number as a plain String rather than an
				// event object.
				String lphoneNum = (String) obj;
				if (lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onIncomingCallCanceled(lphoneNum);
			}
		}, IncomingCallCanceledActionName);

		ActionManager.getInstance().addIncomingCallEndAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "IncomingCallEndAction");
				// End and answer pass no data to the listener, so this payload is ignored.
				if (lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onEndAudioCallOK();
			}
		}, IncomingCallEndActionName);

		ActionManager.getInstance().addIncomingCallTookAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "IncomingCallTookAction");
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onTakeAudioCallOK();
				}
			}
		}, IncomingCallTookActionName);

		// Outgoing Call Actions
		ActionManager.getInstance().addOutgoingCallTookAction(new Action() {
			public void run(Object obj) {
				DordetiaLog.v(TAG, "OutgoingCallTookAction");
				String lphoneNum = null;
				// This is the only handler that accepts either a CallStateEvent or a String
				// payload; a payload of any other type fails the cast in the else branch.
				if (obj instanceof CallStateEvent) {
					lphoneNum = ((CallStateEvent) obj).getPhoneNum();
				} else {
					lphoneNum = (String) obj;
				}
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onOutgoingCallTook();
				}
			}
		}, OutgoingCallTookActionName);

		ActionManager.getInstance().addOutgoingCallCanceledAction(new Action() {
			public void run(Object obj) {
				// An outgoing cancel arrives as a CallStateEvent; the listener gets its status
				// code, while the number goes only to the log.
				CallStateEvent event = (CallStateEvent) obj;
				String phoneNum = event.getPhoneNum();
				int response = event.getStatusCode();
				DordetiaLog.v(TAG, "OutgoingCallCanceledAction,num:" + phoneNum);

				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onOutgoingCallCanceled(response);
				}
			}
		}, OutgoingCallCanceledActionName);

		ActionManager.getInstance().addOutgoingCallEndAction(new Action() {
			public void run(Object obj) {
				// Unlike an outgoing cancel, an outgoing end delivers a bare String number.
				String lphoneNum = (String) obj;
				DordetiaLog.v(TAG, "OutgoingCallEndAction,num:" + lphoneNum);
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onEndAudioCallOK();
				}
			}
		}, OutgoingCallEndActionName);

		// Video Call Actions
		ActionManager.getInstance().addIncomingVideoCallAction(new Action() {
			@Override
			public void run(Object obj) {
				// The video payload is a VideoInCallEvent, handled the same way as the audio
				// IncomingCallEvent.
				VideoInCallEvent event = (VideoInCallEvent) obj;
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onIncomingVideoCall(event.getCaller().toString());
				}
			}
		}, IncomingVideoCallActionName);

		ActionManager.getInstance().addIncomingVideoCallCanceledAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "IncomingVideoCallCanceledAction");
				String lphoneNum = (String) obj;
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onIncomingVideoCallCanceled(lphoneNum);
				}
			}
		}, IncomingVideoCallCanceledActionName);

		ActionManager.getInstance().addIncomingVideoCallEndAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "IncomingVideoCallEndAction");
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onEndVideoCallOK();
				}
			}
		}, IncomingVideoCallEndActionName);

		ActionManager.getInstance().addIncomingVideoCallTookAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "IncomingVideoCallTookAction");
				// Unlike the audio answer action, both video answer actions pass the number on,
				// and incoming and outgoing video answers end up in the same onTakeVideoCallOK
				// callback.
				String lphoneNum = (String) obj;
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onTakeVideoCallOK(lphoneNum);
				}
			}
		}, IncomingVideoCallTookActionName);

		ActionManager.getInstance().addOutgoingVideoCallTookAction(new Action() {
			@Override
			public void run(Object obj) {
				DordetiaLog.v(TAG, "OutgoingVideoCallTookAction");
				String lphoneNum = (String) obj;
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onTakeVideoCallOK(lphoneNum);
				}
			}
		}, OutgoingVideoCallTookActionName);

		ActionManager.getInstance().addOutgoingVideoCallCanceledAction(new Action() {
			public void run(Object obj) {
				// Mirrors the audio outgoing cancel: the status code goes to the listener and the
				// number only to the log.
				CallStateEvent event = (CallStateEvent) obj;
				String phoneNum = event.getPhoneNum();
				int response = event.getStatusCode();
				DordetiaLog.v(TAG, "OutgoingVideoCallCanceledAction,num:" + phoneNum);
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onOutgoingVideoCallCanceled(response);
				}
			}
		}, OutgoingVideoCallCanceledActionName);

		ActionManager.getInstance().addOutgoingVideoCallEndAction(new Action() {
			@Override
			public void run(Object obj) {
				String lphoneNum = (String) obj;
				DordetiaLog.v(TAG, "OutgoingVideoCallEndAction,num:" + lphoneNum);
				if (lPhone.mSipPhoneListener != null) {
					// Incoming and outgoing video ends both report through onEndVideoCallOK, just
					// as the audio pair share onEndAudioCallOK.
					lPhone.mSipPhoneListener.onEndVideoCallOK();
				}
			}
		}, OutgoingVideoCallEndActionName);

	}

}
