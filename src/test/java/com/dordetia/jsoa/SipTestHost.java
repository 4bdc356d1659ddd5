package com.dordetia.jsoa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.standin.DispatchServer;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the app's start: one dispatch stand-in for the test process (the SIP stack,
 * like the app's, lives as long as the process and keeps its outbound proxy), the stored login
 * preferences, the SIP service the Application started, and the launcher with restartState 2.
 */
public class SipTestHost {

    private static DispatchServer server;

    public static synchronized DispatchServer server() throws Exception {
        if (server == null) {
            server = new DispatchServer(0);
            server.addUser("1001", "secret", "Alice");
            server.addUser("1002", "pw2", "Bob");
            server.addGroup("9001", "Team", "1001", "1002");
            server.start();
        }
        return server;
    }

    /**
     * Robolectric runs every test in one process and drops the previous test's Application with
     * its receivers: the SIP controller and organisation it left are cleared, as a new process
     * would start without them. A login the previous app was still making ends first: two apps
     * would share the one SIP stack.
     */
    public static void endPreviousApp() throws Exception {
        Field f = SipSessionService2.class.getDeclaredField("instance");
        f.setAccessible(true);
        SipSessionService2 previous = (SipSessionService2) f.get(null);
        if (previous != null) {
            previous.getMsgHandler().getLooper().quitSafely();
            previous.getMsgHandler().getLooper().getThread().join(20000);
        }
        f.set(null, null);
        SipUtil.listOrg = null;
    }

    public static GridViewActivity startApp(String user, String password) throws Exception {
        endPreviousApp();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putString("server", "127.0.0.1").putString("username", user).putString("password", password)
                .putString("port_config", String.valueOf(server().getPort())).putString("org_port", "8080").commit();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, service).create().startCommand(0, 1);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), GridViewActivity.class)
                .putExtra("restartState", 2);
        return Robolectric.buildActivity(GridViewActivity.class, launch).setup().get();
    }

    /** Runs the main looper until the SIP state is reached or the time is up. */
    public static boolean waitFor(State state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (SipSessionService2.getExistingInstance().getState() == state) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
