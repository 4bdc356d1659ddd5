package com.dordetia.jsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The menu's switch from online (in a group) to offline and back. The app started
 * offline (restartState 1) announces itself over UDP 5070 and lists the terminals that announce
 * themselves; the offline addresses point at this machine (the
 * loopback broadcast; a second terminal at 127.0.0.2, another loopback address, since the code
 * tells terminals apart by their address).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Test
    public void switchFromAGroupToOfflineAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putBoolean("isOfflineSupported", true)
                .putString("offlineServerIp", "127.0.0.1").putString("offlineBroadcastIp", "127.255.255.255").commit();
        // online, in the default group: its notification holds a PendingIntent for the main screen
        GridViewActivity online = SipTestHost.startApp("1001", "secret");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 400 && shadowOf(nm).getNotification(11) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(JsoaGlobalVar.currentGroup, shadowOf(nm).getNotification(11) != null);
        RoboMenu onlineMenu = new RoboMenu(online);
        online.onCreateOptionsMenu(onlineMenu);
        online.onOptionsItemSelected(onlineMenu.findItem(R.id.item_a5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, JsoaGlobalVar.restartState);
        // the main screen comes back after the process has ended, starting offline
        Intent offline = restartIntent(app);
        assertEquals(1, offline.getIntExtra("restartState", 0));
        SipTestHost.endPreviousApp();
        Robolectric.buildService(SipSessionService.class).create();
        GridViewActivity activity = Robolectric.buildActivity(GridViewActivity.class, offline).setup().get();
        for (int i = 0; i < 400 && SipSessionService2.getExistingInstance().getSipSession() == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(JsoaGlobalVar.isOffLineMode);
        assertTrue(SipSessionService2.getExistingInstance().getSipSession().isLocalMode());

        DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
        peer.setSoTimeout(5000);
        byte[] login = "login,127.0.0.2".getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(login, login.length, InetAddress.getByName("127.0.0.1"), 5070));
        DatagramPacket hello = new DatagramPacket(new byte[100], 100);
        peer.receive(hello);
        assertEquals("hello,127.0.0.1", new String(hello.getData(), 0, hello.getLength(), StandardCharsets.UTF_8));
        // the listener answers before it adds the sender to its list
        for (int i = 0; i < 400 && !OffLineUserHelper.getInstance().getMapUsers().containsKey("127.0.0.2"); i++) {
            Thread.sleep(50);
        }
        assertTrue(OffLineUserHelper.getInstance().getMapUsers().containsKey("127.0.0.2"));
        peer.close();

        // the menu's switch back online ends the offline session and stores the mode to restart in
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.item_a6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, JsoaGlobalVar.restartState);
        // and brings the main screen back, logging in at once, after the process has ended
        assertEquals(2, restartIntent(app).getIntExtra("restartState", 0));
    }

    /** The main screen that the last alarm set brings back. */
    private static Intent restartIntent(Application app) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Intent restart = shadowOf(alarms.get(alarms.size() - 1).operation).getSavedIntent();
        assertEquals(GridViewActivity.class.getName(), restart.getComponent().getClassName());
        return restart;
    }
}
