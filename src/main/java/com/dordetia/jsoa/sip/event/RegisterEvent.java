/*
 * Event carrying the SipProfile to register with, which is fixed at construction, and an
 * isNewRegister flag that is set in the constructor and can be changed afterwards.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.SipProfile;

public class RegisterEvent {

	private final SipProfile sipProfile;

	private boolean isNewRegister;

	public boolean isNewRegister() {
		return isNewRegister;
	}

	public void setNewRegister(boolean isNewRegister) {
		this.isNewRegister = isNewRegister;
	}

	public RegisterEvent(final SipProfile sipProfile, boolean isNewRegister) {
		this.sipProfile = sipProfile;
		this.isNewRegister = isNewRegister;
	}

	public SipProfile getSipProfile() {
		return sipProfile;
	}

}
