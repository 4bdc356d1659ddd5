package com.dordetia.jsoa.sip.processor;

import com.dordetia.db.DBHelper;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.jsoa.sip.event.UpdateMsgStatus;
import com.dordetia.utils.SipMessageDispatcher;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.charset.Charset;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.address.SipURI;
import custom.javax.sip.header.CallIdHeader;
import custom.javax.sip.header.ContentTypeHeader;
import custom.javax.sip.header.ExtensionHeader;
import custom.javax.sip.header.FromHeader;
import custom.javax.sip.message.Message;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

/**
 * MESSAGE. An incoming one is answered 200. A text (text/*) is stored as a received SipInformation
 * and goes to the msgReceiver chain; a command (cmt/np, cmt/vp) goes to SipMessageDispatcher and then
 * the notNotifyMsg chain. The final response to a sent one reaches the updateMsgStatus chain with the
 * id the send kept under its Call-ID (SipManager.getCallSendTimes; 0 when none was kept); a
 * timeout counts as 408.
 */
public class MessageProcessor extends MethodProcessor {

    public MessageProcessor(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public String getHandlerName() {
        return Request.MESSAGE;
    }

    @Override
    public synchronized boolean handleRequest(RequestEvent event) {
        Request request = event.getRequest();
        SipUtil.sendResponse(event, Response.OK);
        ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
        String mime = type == null ? "text/plain" : type.getContentType() + "/" + type.getContentSubType();
        String charset = type == null || type.getParameter("charset") == null ? "UTF-8" : type.getParameter("charset");
        byte[] raw = request.getRawContent();
        Charset cs;
        try {
            cs = Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            cs = Charset.forName("UTF-8");
        }
        String body = raw == null ? "" : new String(raw, cs);
        ExtensionHeader ext = (ExtensionHeader) request.getHeader("Sms-Extension");
        String smsExtension = ext == null ? "" : ext.getValue().trim();
        SipURI from = (SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
        long now = System.currentTimeMillis();
        DordetiaLog.d("MessageProcessor", "MESSAGE " + mime + " from " + from.getUser());
        if (mime.startsWith("text/")) {
            DBHelper dbHelper = DBHelper.getInstance();
            long id = dbHelper == null ? 0 : dbHelper.insertInformation(from.getUser(), from.getUser(), 1, mime,
                    body, now, false, 0, 0, 0, false, null, 1, null);
            ActionManager.getInstance().fireMsgReceiverChain(new ReceiverMsgEvent(body, from, id, null,
                    from.getUser(), smsExtension, mime, now, null));
        } else {
            SipMessageDispatcher.getInstance().handleIncomingMessage(body, from);
            ActionManager.getInstance().fireNotNotifyMsgChain(new ReceiverMsgEvent(body, from, 0, null,
                    from.getUser(), smsExtension, mime, now, null));
        }
        return true;
    }

    @Override
    public synchronized boolean handleResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int code = response.getStatusCode();
        if (code < 200) {
            return true;
        }
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                && retryWithAuthorization(sipManager, event)) {
            return true;
        }
        fireStatus(response, code);
        return true;
    }

    @Override
    public synchronized boolean handleTimeout(TimeoutEvent event) {
        super.handleTimeout(event);
        if (!event.isServerTransaction()) {
            fireStatus(event.getClientTransaction().getRequest(), Response.REQUEST_TIMEOUT);
        }
        return true;
    }

    private void fireStatus(Message message, int code) {
        Long id = sipManager.getCallSendTimes().remove(((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId());
        ActionManager.getInstance().fireUpdateMsgStatusChain(new UpdateMsgStatus(id == null ? 0 : id, code));
    }
}
