/*
 * Custom manager event carrying a privilege and a result string. ForwardSipManager registers it as
 * a user event class and forwards its result to the global listener.
 */
package com.dordetia.jsoa.mci;

import org.asteriskjava.manager.event.ManagerEvent;

public class ForwardSipEvent extends ManagerEvent {
	private String privilegeValue;
	private String result;

	public ForwardSipEvent(Object source) {
		super(source);
	}

	public String getPrivilege() {
		return privilegeValue;
	}

	public void setPrivilege(String privilege) {
		this.privilegeValue = privilege;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
