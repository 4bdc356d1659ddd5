package com.dordetia.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dordetia.customization.common.HeadPiece_Utils.LaserLight;
import com.dordetia.customization.common.HeadPiece_Utils.Lighting;
import com.dordetia.customization.common.sipstate.connection.H232Connection;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.utils.SoundPlayer;
import com.dordetia.jsoa.bluetooth.BeaconParser;
import com.dordetia.jsoa.bluetooth.BluetoothServer;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.standin.OrgServer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.sun.net.httpserver.HttpServer;
import android_serialport_api.SerialPort;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.standin.DispatchServer;
import com.dordetia.standin.H232Handset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = SipTestHost.server();
        SipTestHost.endPreviousApp();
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
        H232Handset handset = new H232Handset(H232Connection.DEVICE);
        prefs().edit().putBoolean("openHandShank", true).commit();
        startApp();
        await(() -> has(handset.received(), "10 1"));
        handset.event(1016, (Object) new String[]{"1001", "secret", "127.0.0.1", "" + server.getPort()});
        await(() -> has(handset.received(), "9 1"));
        await(() -> has(handset.received(), "2 "));
        handset.event(1001, "1002");
        await(() -> has(server.received(), "INVITE sip:1002@"));
        handset.event(1002, "1002");
        await(() -> has(handset.received(), "4 1002"));
    }

    private void login() throws Exception {
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
    }

    private static Intent key(int code, boolean down) {
        return new Intent(JsoaConst.ACTION_HF_KEYCODE).putExtra("hf_keycode", code).putExtra("hf_down", down);
    }

    @Test
    public void headsetKeyCallsTheFamilyWhenTheServerAllows() throws Exception {
        OrgServer org = new OrgServer();
        org.setFamilyCallAllowed("1001", true);
        prefs().edit().putBoolean("isOpenRailwayHeadpiece", true).putString("jiaren", "Mum-1002,Dad-1003").commit();
        login();
        prefs().edit().putString("org_port", "" + org.getPort()).commit();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(key(21, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> SpeechSynthesizer.spoken().contains("将要拨打家人Mum的号码"));
        await(() -> has(server.received(), "INVITE sip:1002@"));
        // a later press is a single press again: it calls the next family number
        await(() -> !CallManager.isSingleCallActive());
        app.sendBroadcast(key(21, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> has(server.received(), "INVITE sip:1003@"));
        org.stop();
    }

    @Test
    public void headsetPttKeyRequestsAndReleasesTheFloor() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        GlobalSipPhoneListener.GroupCallListener floor = new GlobalSipPhoneListener.GroupCallListener() {
            public void onOutPreferGroup(String g, String d) { }
            public void onJoinGroupOK(String g, String d) { heard.add("join"); }
            public void onGroupIdle() { }
            public void onGroupListen(String d) { }
            public void onGroupTalk() { heard.add("talk"); }
            public void onGroupFree() { heard.add("free"); }
            public void onGroupTalkApplying() { }
            public void onHaveUpGroup(String g, boolean add) { }
            public void haveExitGroup() { }
        };
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(floor);
        prefs().edit().putBoolean("isOpenRailwayHeadpiece", true).commit();
        login();
        await(() -> heard.contains("join") && heard.contains("free"));
        int before = count(server.received(), "INFO sip:9001@");
        RuntimeEnvironment.getApplication().sendBroadcast(key(22, true));
        await(() -> count(server.received(), "INFO sip:9001@") == before + 1 && heard.contains("talk"));
        heard.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(key(22, false));
        await(() -> {
            // the release waits GROUP_RELEASE_DELAY on the SIP service's handler (fake clock)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return count(server.received(), "INFO sip:9001@") == before + 2 && heard.contains("free");
        });
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(floor);
    }

    @Test
    public void tinyEnvironmentAnswersTheConsoleAndPausesMusicInGroupTalk() throws Exception {
        File sound = new File(JsoaConst.SDCARD + "/dordetia/TinyEnvironment/sound/music.mp3");
        sound.getParentFile().mkdirs();
        new FileOutputStream(sound).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        startApp();
        ActivityController<GridViewActivity> controller = Robolectric.buildActivity(GridViewActivity.class).setup();
        GridViewActivity activity = controller.get();
        Field f = CustomFragmentActivity.class.getDeclaredField("tinyEnvironment");
        f.setAccessible(true);
        Field p = TinyEnvironment.class.getDeclaredField("player");
        p.setAccessible(true);
        MediaPlayer player = (MediaPlayer) p.get(f.get(activity));
        assertTrue(player.isPlaying());
        ActionManager.getInstance().fireNotNotifyMsgChain(new ReceiverMsgEvent(
                "$$5685:{\"setVoiceValue\":3,\"setPlayStatus\":\"0\"}",
                SipUtil.ADDRESS_FACTORY.createSipURI("1002", "127.0.0.1"), 1, "", "1002", ""));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(player.isPlaying());
        CmaSipPhoneHelper.getInstance().getGlobalListener().onGroupFree();
        assertTrue(player.isPlaying());
        CmaSipPhoneHelper.getInstance().getGlobalListener().onGroupTalk();
        assertFalse(player.isPlaying());
        // once the screen is gone its released player is no longer started (it throws, as on a device)
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.destroy();
        CmaSipPhoneHelper.getInstance().getGlobalListener().onGroupFree();
        sound.delete();
        sound.getParentFile().delete();
    }

    @Test
    public void callTimeTaskEndsWhenTheServerAnswersEmpty() throws Exception {
        HttpServer org = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        org.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        org.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit()
                .putString("server", "127.0.0.1").putString("org_port", "" + org.getAddress().getPort()).commit();
        Thread task = new Thread(() -> new CallTimeSettingTask(app).fetchCallTimeSetting());
        task.setDaemon(true);
        task.start();
        task.join(5000);
        org.stop(0);
        assertFalse(task.isAlive());
    }

    @Test
    public void torchSpeaksAndFallsBackWhenItsNodeCannotBeWritten() throws Exception {
        startApp();
        Lighting light = new Lighting();
        light.closeOrOpen();
        assertTrue(Lighting.isLighting);
        light.closeOrOpen();
        assertFalse(Lighting.isLighting);
        LaserLight.getInstance().open();
        await(() -> SpeechSynthesizer.spoken().contains("关闭照明灯"));
    }

    @Test
    public void serialSensorsReportToTheirConsoles() throws Exception {
        OutputStream recorder = SerialPort.attach("/dev/ttyS2");
        OutputStream wsd = SerialPort.attach("/dev/ttyS3");
        prefs().edit().putBoolean("haveDataRecord", true).putString("dataRecordComName", "/dev/ttyS2")
                .putString("dataRecordConsoleNumber", "1002")
                .putBoolean("haveWsdCom", true).putString("wsdComName", "/dev/ttyS3")
                .putString("wsdConsoleNumber", "1002").commit();
        login();
        int before = count(server.received(), "MESSAGE sip:1002@");
        recorder.write("{\"speed\":12}".getBytes());
        wsd.write("{\"T\":21.5,".getBytes());
        wsd.write("\"H\":40}".getBytes());
        await(() -> count(server.received(), "MESSAGE sip:1002@") == before + 2);
    }

    private static int count(List<String> lines, String start) {
        int n = 0;
        for (String l : lines) {
            n += l.startsWith(start) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pressureSensorServiceScansAndConnectsToItsDevice() throws Exception {
        prefs().edit().putBoolean("haveBluetooth", true).putString("bluetoothDevicePAE", "00:11:22:33:44:55").commit();
        startApp();
        Intent bt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BluetoothServer.class.getName(), bt.getComponent().getClassName());
        Robolectric.buildService(BluetoothServer.class, bt).create().startCommand(0, 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice sensor = adapter.getRemoteDevice("00:11:22:33:44:55");
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(sensor, -50, new byte[0]);
        }
        assertFalse(shadowOf(sensor).getBluetoothGatts().isEmpty());
    }

    private static byte[] iBeacon(int major, int minor) {
        byte[] record = new byte[30];
        record[4] = 0x02;
        record[5] = 0x15;
        record[23] = (byte) major;
        record[25] = (byte) minor;
        return record;
    }

    @Test
    public void beaconsSharingAMinorButNotTheMajorAreBothReported() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        List<BeaconParser.BeaconDevice> cache = new ArrayList<>();
        assertNotNull(BeaconParser.getInstance().parseAdvertisement(device, -50, iBeacon(1, 5), cache));
        assertNotNull(BeaconParser.getInstance().parseAdvertisement(device, -50, iBeacon(2, 5), cache));
        assertEquals(2, cache.size());
    }

    @Test
    public void soundPlayerReleasesThePlayersItReplacesAndStops() throws Exception {
        File sound = new File(JsoaConst.SDCARD + "/dordetia/daotiao/sound/bell.mp3");
        sound.getParentFile().mkdirs();
        new FileOutputStream(sound).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Field f = SoundPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        SoundPlayer.playSound("bell.mp3", 1);
        MediaPlayer first = (MediaPlayer) f.get(null);
        SoundPlayer.playSound("bell.mp3", 60);
        MediaPlayer second = (MediaPlayer) f.get(null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // the first sound's timer leaves the second sound playing
        Thread.sleep(1500);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        SoundPlayer.playSound("bell.mp3", 1);
        MediaPlayer third = (MediaPlayer) f.get(null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        await(() -> shadowOf(third).getState() == ShadowMediaPlayer.State.END);
        sound.delete();
    }
}
