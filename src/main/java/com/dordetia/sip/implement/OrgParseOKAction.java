/*
 * Reports the organization-parse result as a login result: registerActions adds one instance to
 * ActionManager under a fixed name, and run maps the result code to a login code.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;

/**
 * 组织机构解析结果Action处理类
 *
 */
public class OrgParseOKAction implements Action {
	private static final String OrgParseOKActionName = "CeipSipOrgParseOkAction";
	private SipPhoneImpl mPhone;

	public static void registerActions(SipPhoneImpl phone) {
		ActionManager.getInstance().addOrgParseOkAction(
				new OrgParseOKAction(phone), OrgParseOKActionName);
	}
	
	private OrgParseOKAction(SipPhoneImpl phone){
		mPhone = phone;
	}
	
	/**
	 * obj must be an Integer; code 1 reports login result 3 and any other code reports 4, and
	 * nothing happens without a listener.
	 */
	@Override
	public void run(Object obj) {
		if (mPhone.mSipPhoneListener != null) {
			Integer code = (Integer)obj;
			if(code.intValue() == 1) {
				mPhone.mSipPhoneListener.onLoginResult(3);
			} else {
				mPhone.mSipPhoneListener.onLoginResult(4);
			}
		}
	}

}
