package com.serenegiant.rencoder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dordetia.sip.lib.CmaSipPhoneHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordPathTest {

    @Test
    public void pathIsSetOnceWritingIsAllowedAndEndsAsPreferred() {
        Application app = RuntimeEnvironment.getApplication();
        CmaSipPhoneHelper.getInstance().setContext(app);
        RecordPath rp = new RecordPath();
        assertFalse(rp.tryUpdatePath());
        assertTrue(rp.getPath().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(rp.tryUpdatePath());
        assertTrue(rp.getPath(), rp.getPath().endsWith("secret.mp4") && !rp.getPath().contains(".mp4secret"));

        CmaSipPhoneHelper.getInstance().getSharedPreferences().edit().putBoolean("isEncrypt", false).commit();
        assertTrue(rp.tryUpdatePath());
        assertTrue(rp.getPath(), rp.getPath().endsWith(".mp4") && !rp.getPath().endsWith("secret.mp4"));
    }
}
