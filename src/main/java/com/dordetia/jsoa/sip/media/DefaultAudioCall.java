package com.dordetia.jsoa.sip.media;

import android.content.Context;

/**
 * The soft-codec audio call (preference isInitSoftEncode without android_sys_lib): the coding is
 * the media engine's (Mediastreamer, started by SipSessionService2); the call's RTP streams are
 * set up as AndroidAudioCall does.
 */
public class DefaultAudioCall extends AndroidAudioCall {

    public DefaultAudioCall(Context context) {
        super(context);
    }
}
