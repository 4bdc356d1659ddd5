package com.dordetia.jsoa.sip.media;

import android.content.Context;

/**
 * The soft-codec audio call. Runs on the same RTP streams as AndroidAudioCall until the soft
 * codec path is in.
 */
public class DefaultAudioCall extends AndroidAudioCall {

    public DefaultAudioCall(Context context) {
        super(context);
    }
}
