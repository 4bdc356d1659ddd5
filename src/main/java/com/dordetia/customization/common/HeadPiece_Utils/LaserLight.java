/*
 * Switches a laser emitter on or off by writing "1" or "0" to a sysfs GPIO file, reached through
 * one lazily created instance. closeOrOpen reads the static isLighting flag to pick the direction,
 * and open and close set that flag after the write whether or not the write worked.
 */
package com.dordetia.customization.common.HeadPiece_Utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 激光灯
 */
public class LaserLight {

    private static LaserLight instance;
    /**
     * Static and shared with every caller; it holds the last requested state, not a value read
     * back from the device.
     */
    public static boolean isLighting;


    private LaserLight() {

    }


    public static LaserLight getInstance() {
        if (instance == null) {
            synchronized (LaserLight.class) {
                if (instance == null) {
                    instance = new LaserLight();
                }
            }
        }
        return instance;
    }


    public void closeOrOpen() {
        if (!isLighting) {//当前灯未亮，则打开
           open();
        } else {
            close();
        }

    }


    public  void open() {
        setLaserLight("1");
        isLighting = true;
    }

    public  void close() {
        setLaserLight("0");
        isLighting = false;
    }

    /**
     * Any failure to open or write the file is printed and swallowed, so callers cannot tell
     * whether the laser actually changed.
     */
    private void setLaserLight(String strLight) {
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream("/sys/class/led_gpio/laser_en");
            fo.write(strLight.getBytes());
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
