// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.core;

public class JPEGData {
    public byte[] mJpegBuffer;
    public int mJpegSize;
}
