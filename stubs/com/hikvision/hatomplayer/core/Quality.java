// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.core;

public enum Quality {MAIN_STREAM_HIGH, SUB_STREAM_STANDARD}
