package com.dordetia.customization;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dordetia.customization.common.sipstate.connection.H232Connection;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.standin.DispatchServer;
import com.dordetia.standin.H232Handset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    // one dispatch stand-in for the test process: the SIP stack, like the app's, keeps its outbound proxy
    private static DispatchServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new DispatchServer(0);
            server.addUser("1001", "secret", "Alice");
            server.addUser("1002", "pw2", "Bob");
            server.addGroup("9001", "Team", "1001", "1002");
            server.start();
        }
        // the app builds SipSessionService2 once per process; each test starts it anew with its prefs
        Field f = SipSessionService2.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private SharedPreferences prefs() {
        return CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    private void startApp() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, started).create().startCommand(0, 1);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static boolean has(List<String> lines, String start) {
        for (String l : lines) {
            if (l.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void handsetLogsInAndDialsThroughTheSipPhone() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        H232Handset handset = new H232Handset(H232Connection.DEVICE);
        prefs().edit().putBoolean("openHandShank", true).commit();
        startApp();
        await(() -> has(handset.received(), "10 1"));
        handset.event(1016, (Object) new String[]{"1001", "secret", "127.0.0.1", "" + server.getPort()});
        await(() -> has(handset.received(), "9 1"));
        await(() -> has(handset.received(), "2 "));
        handset.event(1001, "1002");
        await(() -> has(server.received(), "INVITE sip:1002@"));
        System.out.println("handset got: " + handset.received());
    }
}
