/*
 * Maps SIP registration state changes to phone state codes and listener callbacks. registerActions
 * adds one instance to ActionManager under a fixed name, and run ignores any event that is not a
 * StateChangedEvent. It writes mSipPhoneState and calls groupCall hooks on the phone directly.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class StateChangeProcess implements Action {

	private static final String StateChangeActionName = "CeipSipStateChangeProcessStateChangeAction";
	private static final String TAG = "Sip phone impl - StateChangeProcess";
	private SipPhoneImpl mPhone = null;

	public static void registerActions(SipPhoneImpl phone) {
		ActionManager.getInstance().addStateChangeAction(
				new StateChangeProcess(phone), StateChangeActionName);
	}

	private StateChangeProcess(SipPhoneImpl device) {
		mPhone = device;
	}

	@Override
	public void run(Object eventObject) {
		if (eventObject instanceof StateChangedEvent) {
			DordetiaLog.v(TAG, "action run");
			State newState = ((StateChangedEvent) eventObject).getNewState();
			DordetiaLog.v(TAG, "StateChangedEvent, newState:" + newState);

			switch (newState) {

			// The stored state and the listener result use separate code sets: registering stores
			// 0 but reports 6.
			case REGISTERING:
				mPhone.mSipPhoneState = 0;
				mPhone.groupCall.onLoginRegistering();
				if (mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener
							.onLoginResult(6);
				}
				break;
			case REGISTERED:
				mPhone.mSipPhoneState = 1;
			    mPhone.groupCall.onLoginRegisterd();
				if (mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener
							.onLoginResult(1);
				}
				break;
			case UNREGISTERED:
				mPhone.mSipPhoneState = 4;
				if (mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener
							.onLogoutResult(1);
				}
				break;
			// With auto_login_offline on, a timeout stores and reports 7; otherwise it stores and
			// reports 2.
			case REGISTERED_TIMEOUT:
				if (CmaSipPhoneHelper.getInstance().getSharedPreferences()
						.getBoolean("auto_login_offline", false)) {
					mPhone.mSipPhoneState = 7;
					if (mPhone.mSipPhoneListener != null) {
						mPhone.mSipPhoneListener
								.onLoginResult(7);
					}
				}
				else {
					mPhone.mSipPhoneState = 2;
					if (mPhone.mSipPhoneListener != null) {
						mPhone.mSipPhoneListener
								.onLoginResult(2);
					}
				}
				break;
			// Failure stores 2, as a timeout does, but reports 0 to the listener.
			case REGISTERED_FAIL:
				mPhone.mSipPhoneState = 2;
				if (mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener
							.onLoginResult(0);
				}
				break;
			// Leaves mSipPhoneState unchanged; only the listener is told.
			case NETWORK_EXCEPTION:
				if (mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener.onNetWorkDisconnect();
				}
				break;
			// Any other state is ignored.
			default:
				break;
			}
		}

	}
}
