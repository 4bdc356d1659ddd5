/*
 * Custom manager action named PttControl. Its caller, target, type and channel properties, exposed
 * through getters, supply the action's fields when it is sent.
 */
package com.dordetia.jsoa.mci;

import org.asteriskjava.manager.action.AbstractManagerAction;

public class PttControlAction extends AbstractManagerAction {
	private String caller;
	private String target;
	private String type;
	private String channel;

	public void setChannel(String channel){
		this.channel = channel;
	}
	@Override
	public String getAction() {
		// A fixed action name that every PttControlAction sends.
		return "PttControl";
	}
	public void setCaller(String caller) {
		this.caller = caller;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCaller() {
		return caller;
	}
	public String getTarget() {
		return target;
	}
	public String getType() {
		return type;
	}
	public String getChannel() {
		return channel;
	}
}
