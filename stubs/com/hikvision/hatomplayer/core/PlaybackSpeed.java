// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.core;

public enum PlaybackSpeed {
    QUARTER(0.25f), HALF(0.5f), NORMAL(1f), DOUBLE(2f), FOUR(4f);

    public final float value;

    PlaybackSpeed(float value) {
        this.value = value;
    }
}
