// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer;

public class PlayConfig {
    public boolean hardDecode;
    public boolean privateData;
}
