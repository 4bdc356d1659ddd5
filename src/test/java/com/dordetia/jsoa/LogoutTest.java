package com.dordetia.jsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromTheMenuUnregistersAndStopsTheService() throws Exception {
        final List<Integer> results = new CopyOnWriteArrayList<>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLogoutResultListener(
                new GlobalSipPhoneListener.LogoutResultListener() {
                    @Override
                    public void onLogoutResult(int result) {
                        results.add(result);
                    }
                });
        GridViewActivity activity = SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_a5));
        assertTrue(SipTestHost.waitFor(State.UNREGISTERED, 10000));
        assertTrue(results.contains(1));
        assertTrue(activity.isFinishing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SipSessionService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void closingTheMainScreenExitsTheApp() throws Exception {
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        ActivityController<GridViewActivity> main = Robolectric.buildActivity(GridViewActivity.class);
        main.setup().destroy();
        assertTrue(SipTestHost.waitFor(State.UNREGISTERED, 10000));
        // The app's own exit runs 3 s later (MyApplication.exitApp); the process exit 2 s after that
        // is not run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SipSessionService.class.getName(), stopped.getComponent().getClassName());
    }
}
