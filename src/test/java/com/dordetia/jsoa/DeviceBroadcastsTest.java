package com.dordetia.jsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.test.ShadowRootUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The broadcasts a device or another app sends to the logged-in app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBroadcastsTest {

    private final BlockingQueue<Integer> logins = new LinkedBlockingQueue<>();
    private Application app;
    private GridViewActivity activity;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putString("oneKeyAudioNumber", "1002").putString("sosAction", "com.example.SOS").commit();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(logins::add);
        activity = SipTestHost.startApp("1001", "secret");
        waitForLogin();
    }

    @After
    public void stop() {
        // the SIP service outlives a test; the next one starts it again on its own Application
        SipSessionService2.getExistingInstance().destroy();
    }

    @Test
    public void networkLostShowsTheErrorAndNetworkBackLogsInAgain() throws Exception {
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Thread.sleep(300);
        idle();
        assertTrue(JsoaGlobalVar.network_error);
        assertTrue(activity.getTitle().toString().endsWith(activity.getString(R.string.user_network_disconnect)));
        int registers = count("REGISTER sip:1001@");
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the code logs in again 5 s (Wi-Fi) or 10 s (mobile) after the network is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitForLogin();
        assertFalse(JsoaGlobalVar.network_error);
        assertTrue(count("REGISTER sip:1001@") > registers);
    }

    @Test
    public void pushedSipAccountIsStoredAndLoggedIn() throws Exception {
        send(new Intent("com.zdzt.SIPCONFIG").putExtra("username", "1002").putExtra("password", "pw2")
                .putExtra("server", "127.0.0.1").putExtra("serverPort", "" + SipTestHost.server().getPort())
                .putExtra("org_port", "8080"));
        waitForLogin();
        assertEquals("1002", prefs().getString("username", ""));
        assertTrue(count("REGISTER sip:1002@") > 0);
        send(new Intent("com.zdzt.onvif_config_action").putExtra("onvifUri", "rtsp://127.0.0.1/cam")
                .putExtra("onvifUser", "admin").putExtra("onvifPwd", "pw"));
        assertEquals("rtsp://127.0.0.1/cam", prefs().getString("onvifUri", ""));
    }

    @Test
    public void headsetPlugSetsTheHeadsetFlag() {
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(JsoaGlobalVar.isHeadset);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(JsoaGlobalVar.isHeadset);
    }

    @Test
    public void homeKeyIsNotedAndScreenOffBringsTheMainScreenForward() {
        JsoaGlobalVar.ifHomeKey = false;
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(JsoaGlobalVar.ifHomeKey);
        shadowOf(app).clearNextStartedActivities();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void staticEthernetAndRebootEndInTheNotRootedBranch() {
        send(new Intent("com.zdzt.ETHNET_STATIC").putExtra("com.zdzt.ETHNET_STATIC.ip", "192.168.5.20")
                .putExtra("com.zdzt.ETHNET_STATIC.gateway", "192.168.5.1")
                .putExtra("com.zdzt.ETHNET_STATIC.netmask", "255.255.255.0"));
        assertEquals("192.168.5.20", prefs().getString("eth_ip", ""));
        send(new Intent("com.zdzt.REBOOT"));
        assertTrue(ShadowRootUtils.commands.isEmpty());
    }

    @Test
    public void headsetHookIsAPttKey() {
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        boolean pttDown = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) pttDown |= "com.zdzt.PTTKEY_DOWN".equals(i.getAction());
        assertTrue(pttDown);
    }

    @Test
    public void oneKeyAudioCallsTheConfiguredNumber() throws Exception {
        assertTrue(registered("com.example.SOS"));
        send(new Intent("com.zdzt.ONE_KEY_AUDIO"));
        for (int i = 0; i < 200 && count("INVITE sip:1002@") == 0; i++) Thread.sleep(100);
        assertTrue(count("INVITE sip:1002@") > 0);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private void waitForLogin() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; ) {
            idle();
            Integer r = logins.poll(100, TimeUnit.MILLISECONDS);
            if (r != null && r == 1) {
                // the device receivers come with the REGISTERED state, on the SIP thread
                while (!registered(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                }
                idle();
                return;
            }
        }
        throw new AssertionError("no login");
    }

    private boolean registered(String action) {
        boolean found = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            found |= w.intentFilter.hasAction(action);
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    private static int count(String prefix) throws Exception {
        int n = 0;
        for (String line : SipTestHost.server().received()) n += line.startsWith(prefix) ? 1 : 0;
        return n;
    }
}
