/*
 * Read-only pair of a target SipURI and a message string, both set by the constructor.
 */
package com.dordetia.jsoa.sip.event;

import custom.javax.sip.address.SipURI;

public class SendMessageToSipServerEvent {

	private SipURI uri;
	private String message;

	public SipURI getUri() {
		return uri;
	}

	public String getMessage() {
		return message;
	}

	public SendMessageToSipServerEvent(SipURI uri, String message) {
		this.uri = uri;
		this.message = message;
	}
}
