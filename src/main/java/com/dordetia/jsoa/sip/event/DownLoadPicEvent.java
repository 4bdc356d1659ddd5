/*
 * Immutable event that holds a csq1 value, a file name and a target SipURI; all three are fixed by
 * the constructor and exposed only through getters.
 */
package com.dordetia.jsoa.sip.event;

import custom.javax.sip.address.SipURI;

public class DownLoadPicEvent {

    private final String csq1;
    private final String fileName;
    private final SipURI to;

    public DownLoadPicEvent(String csq1, String fileName, SipURI to) {
        this.csq1 = csq1;
        this.fileName = fileName;
        this.to = to;
    }

    public String getCsq1() {
        return csq1;
    }

    public String getFileName() {
        return fileName;
    }

    public SipURI getTo() {
        return to;
    }

}
