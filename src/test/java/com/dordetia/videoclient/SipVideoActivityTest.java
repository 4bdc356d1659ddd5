package com.dordetia.videoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.dordetia.jsoa.activity.utils.MyApplication;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SipVideoActivityTest {

    @Test
    public void resolutionTestRunOfTheCaptureScreenWritesTheCameraTable() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        Robolectric.buildService(SipSessionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        File table = new File(app.getFilesDir(), "camera_hard.txt");
        try (FileWriter w = new FileWriter(table)) {
            w.write("{\"camera0\":{\"320x240\":{\"sps\":\"1,2\",\"pps\":\"3\"}}}");
        }
        // the camera module lists the cameras when it starts; a size measured before is kept
        Utility.listResolution(Robolectric.buildActivity(Activity.class).get());
        JSONObject listed = new JSONObject(new String(Files.readAllBytes(table.toPath()), "UTF-8")).getJSONObject("camera0");
        assertEquals("{\"sps\":\"-1\",\"pps\":\"-1\"}", listed.getJSONObject("640x480").toString());
        assertEquals("1,2", listed.getJSONObject("320x240").getString("sps"));
        SipVideoDataModel model = SipVideoDataModel.getInstance();
        model.cameraId = 0;
        model.weith = 640;
        model.hight = 480;
        Intent intent = new Intent(app, SipVideoActivity.class).putExtra("istest", true)
                .putExtra("resolution", "640x480").putExtra("cameraId", 0);
        SipVideoActivity activity = Robolectric.buildActivity(SipVideoActivity.class, intent).setup().get();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        JSONObject written = new JSONObject(new String(Files.readAllBytes(table.toPath()), "UTF-8"));
        assertEquals("1", written.getString("cameraNum"));
        assertTrue(written.getJSONObject("camera0").getJSONObject("640x480").has("sps"));
    }
}
