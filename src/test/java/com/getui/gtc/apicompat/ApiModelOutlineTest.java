package com.getui.gtc.apicompat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import com.blankj.utilcode.util.UtilsTransActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ApiModelOutlineTest {

    @Test
    public void channelAndPermissionCallsRunOnTheSdk() {
        UtilsTransActivity activity = Robolectric.buildActivity(UtilsTransActivity.class).create().get();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(ApiModelOutline.createNotificationChannel("ptt", "PTT",
                NotificationManager.IMPORTANCE_HIGH));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("ptt").getImportance());

        ApiModelOutline.requestActivityPermissions(activity, new String[] {Manifest.permission.CAMERA}, 7);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, req.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, req.requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(ApiModelOutline.shouldShowPermissionRationale(activity, Manifest.permission.CAMERA));
    }
}
