package com.dordetia.jsoa.sip.core;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Asks the server for the organisation: a "dordetia-struct" SUBSCRIBE on the registered session.
 * Its NOTIFY (NotifyHandler) fills SipUtil.listOrg and fires the org-parse chain.
 */
public class ContactSyncManager {

    public void sync() {
        SipSessionService2 service = SipSessionService2.getExistingInstance();
        SipManager session = service == null ? null : service.getSipSession();
        if (session == null) {
            DordetiaLog.w("ContactSyncManager", "no session, organisation not requested");
            return;
        }
        session.setHasOrg(false);
        session.subscribeOrg(SipManager.registerInterval);
    }
}
