package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.header.EventHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

/**
 * NOTIFY: "dordetia-struct" carries the organisation (JSON, or the bracketed text form), "presence"
 * the group state (JSON or XML). Each is answered 200.
 */
public class NotifyHandler extends MethodProcessor {

    public NotifyHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public synchronized boolean handleRequest(RequestEvent event) {
        Request request = event.getRequest();
        EventHeader eventHeader = (EventHeader) request.getHeader(EventHeader.NAME);
        byte[] raw = request.getRawContent();
        String body = raw == null ? "" : new String(raw, StandardCharsets.UTF_8).trim();
        String type = eventHeader == null ? "" : eventHeader.getEventType();
        SipUtil.sendResponse(event, Response.OK);
        DordetiaLog.d("NotifyHandler", "NOTIFY " + type + " " + body.length() + " bytes");
        if ("dordetia-struct".equals(type)) {
            List<OrgElement> org = null;
            try {
                if (body.startsWith("{")) {
                    org = SipUtil.parseORGJson(new JSONObject(body));
                } else if (!body.isEmpty()) {
                    org = SipUtil.CreateTree(SipUtil.parseORG(sipManager, body));
                }
            } catch (Exception e) {
                DordetiaLog.e("NotifyHandler", "organisation not parsed", e);
            }
            if (org != null && !org.isEmpty()) {
                SipUtil.listOrg = org;
                ActionManager.getInstance().fireOrgParseOkChain(1);
            } else {
                ActionManager.getInstance().fireOrgParseOkChain(0);
            }
        } else if ("presence".equals(type)) {
            if (body.startsWith("<")) {
                ActionManager.getInstance().fireGroupExtenStateChain(
                        SipUtil.parseXml(sipManager, body, SipUtil.groupExtenState));
            } else {
                SipUtil.parseJson(sipManager, body);
                ActionManager.getInstance().fireGroupExtenStateChain(SipUtil.groupExtenState);
            }
        }
        return true;
    }

    @Override
    public String getHandlerName() {
        return Request.NOTIFY;
    }
}
