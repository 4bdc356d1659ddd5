package com.dordetia.videoclient;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * The logic behind SipVideoService. Placeholder of the SIP branch: it logs each message; the media
 * work brings the real one.
 */
public class SipVideoServiceCompany {

    public SipVideoServiceCompany(Context context, SipVideoService service, Looper looper) {
    }

    public void handleMessage(Message msg) {
        DordetiaLog.d("SipVideoServiceCompany", "message " + msg.what);
    }

    public void destroy() {
    }
}
