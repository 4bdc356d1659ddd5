/*
 * Toggles a torch light and announces each change by speech. Builds whose display version contains
 * "CMS_T1_V2" write "1" or "0" to a GPIO sysfs file. Other builds write to the LED brightness
 * file, where on or off is chosen by comparing a color value with the red constant. The static
 * isLighting flag records the last requested state and drives the toggle; it is set even when the
 * write fails.
 */
package com.dordetia.customization.common.HeadPiece_Utils;

import com.dordetia.jsoa.R;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;

import java.io.FileOutputStream;

/**
 * 打灯
 */
public class Lighting extends HeadPieceBase {

    public static  boolean isLighting;
    /**
     * These two colors act only as on and off selectors for setLedLightColor; neither is ever
     * written to the device.
     */
    private final int mLedColorRed = 0xffff0000;
    private final int mLedColorWhite = 0xffffffff;
    


    /**
     * Raw bytes written to the brightness file by setLedLightColor, one array for on and one for
     * off.
     */
    final byte[] LIGHT_ON = {0x32, 0x35, 0x35};
    final byte[] LIGHT_OFF = {0x30};

    String g_Torch_Dev = "/sys/class/leds/torch/brightness";

    public Lighting() {

    }


    /**
     * The speech prompt is issued before the write. The V2 branch returns early so that open or
     * close does not also run on those builds.
     */
    public void closeOrOpen() {
        if (!isLighting) {//当前灯未亮，则打开
            Flytek.firstClearspeak(CmaSipPhoneHelper.getInstance().getContext().getString(R.string.tts_open_light));
            if (Version.display().contains("CMS_T1_V2")) {
                openV2();
                return;
            }
            open();
        } else {
            Flytek.firstClearspeak(CmaSipPhoneHelper.getInstance().getContext().getString(R.string.tts_close_light));
            if (Version.display().contains("CMS_T1_V2")) {
                closeV2();
                return;
            }
            close();
        }

    }


    public void open() {
        setLedLightColor(mLedColorRed);
        isLighting = true;
    }

    public void close() {
        setLedLightColor(mLedColorWhite);
        isLighting = false;
    }

    public void openV2() {
        setLight("1");
        isLighting = true;
    }

    public void closeV2() {
        setLight("0");
        isLighting = false;
    }

    private void setLight(String strLight) {
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream("/sys/class/led_gpio/led_torch");
            fo.write(strLight.getBytes());
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Only the red value counts as on; any other value turns the light off. For example, close
     * passes 0xffffffff, which is not equal to red, so isOn is false and LIGHT_OFF is written. The
     * inner finally closes the stream even if the write throws, and any exception is printed and
     * swallowed.
     */
    private void setLedLightColor(final int newColor) {
        boolean isOn;
        if (newColor == mLedColorRed) {
            isOn = true;
        } else {
            isOn = false;
        }
        try {
            FileOutputStream fo = new FileOutputStream(g_Torch_Dev);
            try {
                fo.write(isOn ? LIGHT_ON : LIGHT_OFF);
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
