package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;

/**
 * 网络断开Action处理类: hands the network-disconnect chain on to the phone's listener.
 */
public class NetWorkDisconnectProcess implements Action {
	private static final String NetWorkDisconnectActionName = "CeipSipNetWorkDisconnectAction";
	private final SipPhoneImpl mPhone;

	public static void registerActions(SipPhoneImpl phone) {
		ActionManager.getInstance().addNetWorkDisconnectAction(
				new NetWorkDisconnectProcess(phone), NetWorkDisconnectActionName);
	}

	private NetWorkDisconnectProcess(SipPhoneImpl phone) {
		mPhone = phone;
	}

	@Override
	public void run(Object obj) {
		if (mPhone.mSipPhoneListener != null) {
			mPhone.mSipPhoneListener.onNetWorkDisconnect();
		}
	}
}
