package com.prinora.hk.monitor.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

/**
 * Full screen and back for the player: the full-screen button turns the activity to landscape,
 * the landscape back button to portrait; with the sensor enabled, turning the device does the
 * same while the activity is started.
 */
public class ScreenOrientationHelper {
    private final Activity activity;
    private OrientationEventListener orientationListener;

    public ScreenOrientationHelper(Activity activity, View fullScreenButton, View portraitButton) {
        this.activity = activity;
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(v -> landscape());
        }
        if (portraitButton != null) {
            portraitButton.setOnClickListener(v -> portrait());
        }
    }

    public void enableSensorOrientation() {
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation > 60 && orientation < 120 || orientation > 240 && orientation < 300) {
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        landscape();
                    }
                } else if (orientation < 30 || orientation > 330) {
                    if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        portrait();
                    }
                }
            }
        };
    }

    public void postOnStart() {
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void postOnStop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public void landscape() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void portrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
