// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.core;

public enum StreamType {STREAM_REAL_PLAY, STREAM_FILE, STREAM_TALK}
