package com.dordetia.sip;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.utils.MyApplication;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.standin.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupPttTest {
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        server = new DispatchServer(0);
        server.addUser("1001", "pw1", "One");
        server.addUser("1002", "pw2", "Two");
        server.addGroup("9001", "Team", "1001", "1002");
        server.addGroup("9002", "Other", "1001", "1002");
        server.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences.Editor e = app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit();
        e.putString("server", "127.0.0.1").putString("username", "1001").putString("password", "pw1")
                .putString("port_config", "" + server.getPort()).putString("org_port", "80").commit();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, started).create().startCommand(0, 1);
        Robolectric.buildActivity(GridViewActivity.class, new Intent().putExtra("restartState", 2)).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void joinsTheDefaultGroupAfterLogin() throws Exception {
        SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("RECEIVED " + server.received());
        System.out.println("STATE " + phone.getPhoneState() + " group " + phone.getCurrentGroup());
    }
}
