package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.ResponseEvent;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.header.ExpiresHeader;
import custom.javax.sip.header.Header;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

/**
 * Responses to REGISTER: a challenge is answered with credentials, a 200 registers (its body holds
 * the group list) or, for Expires 0, unregisters; any other final answer fails the login.
 */
public class RegisterResponseHandler extends MethodProcessor {

    public RegisterResponseHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public synchronized boolean handleResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        DordetiaLog.d("RegisterResponseHandler", "REGISTER response " + status);
        if (status < 200) {
            return true;
        }
        if (status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED) {
            // A second challenge of a request that already carried credentials is a wrong password.
            Request request = event.getClientTransaction().getRequest();
            if (request.getHeader("Authorization") != null || request.getHeader("Proxy-Authorization") != null
                    || !retryWithAuthorization(sipManager, event)) {
                listener.changeState(State.REGISTERED_FAIL);
            }
            return true;
        }
        if (status == Response.OK) {
            ExpiresHeader expires = (ExpiresHeader) event.getClientTransaction().getRequest().getHeader(ExpiresHeader.NAME);
            if (expires != null && expires.getExpires() == 0) {
                listener.changeState(State.UNREGISTERED);
                return true;
            }
            sipManager.handleGroupContent(response.getRawContent());
            Header permission = response.getHeader("Change-Pwd-Permission");
            if (permission != null) {
                sipManager.saveChangePwdPermission(permission.toString().trim());
            }
            // A new login (the REGISTER carries Ptt-Extension) joins the default group.
            if (event.getClientTransaction().getRequest().getHeader("Ptt-Extension") != null) {
                sipManager.joinGroupCall(false);
            }
            listener.changeState(State.REGISTERED);
            return true;
        }
        listener.changeState(State.REGISTERED_FAIL);
        return true;
    }

    @Override
    public synchronized boolean handleTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction()
                && Request.REGISTER.equals(event.getClientTransaction().getRequest().getMethod())) {
            listener.changeState(State.REGISTERED_TIMEOUT);
            return true;
        }
        return false;
    }

    @Override
    public String getHandlerName() {
        return Request.REGISTER;
    }
}
