package com.dordetia.jsoa.sip.core;

import com.dordetia.jainsip.javax.sip.header.ExtensionHeaderImpl;

/**
 * A header the stack does not know by name (Ptt-Extension, Call-Type, Sms-Extension, ...).
 */
public class SipHeader extends ExtensionHeaderImpl {

    public SipHeader(String name) {
        super(name);
    }

    public void setHeaderValue(String value) {
        setValue(value);
    }
}
