/*
 * Looks up an extension's state in context "from-internal" through its own
 * AsteriskConnectionManager. It returns the response's status attribute, or "-1" when any step
 * throws.
 */
package com.dordetia.jsoa.mci;

import android.content.SharedPreferences;

import org.asteriskjava.manager.action.ExtensionStateAction;
import org.asteriskjava.manager.response.ManagerResponse;

public class UserSipState {
	private AsteriskConnectionManager mci;

	public UserSipState(SharedPreferences preferences) {
		mci = new AsteriskConnectionManager(preferences);
	}

    /**
     * 根据用户号码查询用户SIP电话设置的状态，失败时返回"-1"
     */
	public String getUserSipState(String number){
		String status = "-1";
		try{
			ExtensionStateAction extensionStateAction = new ExtensionStateAction();
			extensionStateAction.setContext("from-internal");
			extensionStateAction.setExten(number);
			// Every query uses the same fixed action id.
			extensionStateAction.setActionId("135");
			
			ManagerResponse managerResponse = mci.sendAction(extensionStateAction);
			// If the response has no status attribute, this can be null rather than "-1".
			status = managerResponse.getAttribute("status");
		}catch(Exception e){
			e.printStackTrace();
			return "-1";
		}
		return status;
	}
	
}
