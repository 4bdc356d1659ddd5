package com.dordetia.jsoa.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceFragment;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.standin.OrgServer;

import android_serialport_api.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** GPS reporting from the app's start, logged in on the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);

    /**
     * The GPS service is a process singleton whose thread the previous test's end stopped, and the
     * fix is the previous test's: a new process would start without either (a fix sent before the
     * login is queued would make the SIP controller drop the queued login with it).
     */
    @Before
    public void setUp() {
        GPSMessengerService.instance = null;
        GPSDataModel.getInstance().lat = GPSDataModel.getInstance().lon = 0;
    }

    @After
    public void tearDown() {
        GPSMessengerService.getInstance().switchOffGps(null);
        JsoaGlobalVar.network_error = false;
    }

    /** Runs the loopers, moving the clock on by the given step each time (the GPS sender waits on it). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, Duration.ZERO);
    }

    private static boolean waitFor(BooleanSupplier condition, Duration step) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static long messagesTo(String number) throws Exception {
        return SipTestHost.server().received().stream().filter(r -> r.startsWith("MESSAGE sip:" + number + "@")).count();
    }

    @Test
    public void baiduFixIsSentToEachSendToNumberWhileTheNetworkIsUp() throws Exception {
        prefs.edit().putString("sendto", "1002,90001").putString("gpstimespace", "1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        GPSDataModel model = GPSDataModel.getInstance();
        assertTrue(waitFor(() -> Math.abs(model.lat - 39.9) < 1e-4 && Math.abs(model.lon - 116.4) < 1e-4));
        boolean sent = waitFor(() -> {
            try {
                return messagesTo("1002") > 0 && messagesTo("90001") > 0;
            } catch (Exception e) {
                return false;
            }
        }, Duration.ofMillis(500));
        assertTrue(SipTestHost.server().received().toString(), sent);
        JsoaGlobalVar.network_error = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        long before = messagesTo("1002");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertEquals(before, messagesTo("1002"));
    }

    @Test
    public void serialReceiverSentencesBecomeTheFix() throws Exception {
        OutputStream device = SerialPort.attach("/dev/ttyBD0");
        prefs.edit().putBoolean("haveBDGPSCom", true).putString("bdgpsComName", "/dev/ttyBD0").commit();
        SipTestHost.startApp("1001", "secret");
        device.write("$GNRMC,083559.00,A,3954.0000,N,11624.0000,E,0.0,0.0,171226,,,A*00\r\n".getBytes(StandardCharsets.US_ASCII));
        device.flush();
        GPSDataModel model = GPSDataModel.getInstance();
        assertTrue(waitFor(() -> Math.abs(model.lat - 39.9) < 1e-9 && Math.abs(model.lon - 116.4) < 1e-9));
        device.write("$GNGGA,083559.00,3954.0000,N,11624.0000,E,1,08,1.0,43.5,M,0.0,M,,*00\r\n".getBytes(StandardCharsets.US_ASCII));
        device.flush();
        assertTrue(waitFor(() -> model.height == 43.5));
        assertTrue(new String(SerialPort.written("/dev/ttyBD0"), StandardCharsets.US_ASCII).startsWith("$CFGMSG,0,1,0"));
        prefs.edit().putBoolean("haveBDGPSCom", false).commit();
    }

    @Test
    public void railwayHeadpiecePowerOnReportStoresTheServersNumbers() throws Exception {
        OrgServer org = new OrgServer();
        try {
            org.addTerminal("1001", "100002008", "王队", "1005", "妈妈-13800000001", "爸爸-13800000002");
            SipTestHost.startApp("1001", "secret");
            assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
            prefs.edit().putBoolean("isOpenRailwayHeadpiece", true).putString("org_port", "" + org.getPort()).commit();
            GPSDataModel.getInstance().lat = 39.9;
            GPSDataModel.getInstance().lon = 116.4;
            GPSMessengerService.getInstance().loadConfig();
            new GPSServiceCompany(GPSMessengerService.getInstance()).sendGpsToServer();
            assertTrue(waitFor(() -> "1005".equals(prefs.getString("lingdao_tel", ""))));
            assertEquals("100002008", prefs.getString("diaodutai", ""));
            assertEquals("妈妈-13800000001,爸爸-13800000002", prefs.getString("jiaren", ""));
            assertEquals("1001 116.4,39.9", org.reports().get(0));
        } finally {
            prefs.edit().putBoolean("isOpenRailwayHeadpiece", false).commit();
            org.stop();
        }
    }

    @Test
    public void settingsScreenShowsAndAppliesTheConfiguration() throws Exception {
        SipTestHost.startApp("1001", "secret");
        prefs.edit().putString("sendto", "90001").putString("gpstimespace", "5").commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceFragment screen = new GPSConfigActivity();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertEquals("90001", screen.findPreference("sendto").getSummary());
        assertTrue(screen.findPreference("gps").getSummary().toString().startsWith("经度"));
        prefs.edit().putString("sendto", "1002").commit();
        assertEquals("1002", screen.findPreference("sendto").getSummary());
        assertTrue(waitFor(() -> "1002".equals(GPSConfigModel.getInstance().sendTo)));
    }
}
