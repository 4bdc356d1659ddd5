package com.dordetia.jsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.utils.MyApplication;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsTheSipServiceWithItsReceivers() throws Exception {
        SipTestHost.endPreviousApp();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SipSessionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SipSessionService.class, started).create().startCommand(0, 1);
        assertNotNull(SipSessionService2.getExistingInstance());
        assertTrue(new File(app.getFilesDir(), "toy_mono.wav").length() > 0);
        // The controller is one per process; its receivers sit on the context it was made with.
        Application held = (Application) SipSessionService2.getExistingInstance().getContext();
        boolean connectivity = false;
        for (ShadowApplication.Wrapper w : shadowOf(held).getRegisteredReceivers()) {
            connectivity |= w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(connectivity);
        GridViewActivity activity = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        assertTrue(activity.getTitle().toString().startsWith("JSOA"));
    }

    @Test
    public void destroyBeforeRegistrationTakesTheConnectivityReceiverOff() throws Exception {
        SipTestHost.endPreviousApp();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SipSessionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        SipSessionService2 controller = SipSessionService2.getExistingInstance();
        Application held = (Application) controller.getContext();
        controller.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(held).getRegisteredReceivers()) {
            assertFalse(w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
