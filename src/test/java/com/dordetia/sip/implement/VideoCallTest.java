package com.dordetia.sip.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoService;
import com.prinora.hk.monitor.activity.HelmetVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A one-to-one video call from the app (1001) to a second terminal (1002) on the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void answeredVideoCallIsNegotiatedOpensTheVideoScreenThatPlaysThePeersVideoAndEndsOnHangUp() throws Exception {
        final List<byte[]> decoded = new CopyOnWriteArrayList<byte[]>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 16, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        SipPeer peer = new SipPeer("1002", SipTestHost.server().getPort());
        peer.register("pw2");
        final List<String> hub = new CopyOnWriteArrayList<String>();
        SipVideoService.instance.addClientHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                hub.add(msg.what + " " + msg.arg1);
            }
        });
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setVideoActivity(HelmetVideoActivity.class);
        assertEquals(1, CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo("1002"));
        String invite = peer.await("^INVITE sip:1002@");
        assertTrue(invite.contains("m=video"));
        // the peer announces a port that it does not bind (on one host the app receives on that number)
        DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        peer.videoMedia = "m=video " + port + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
        peer.reply(invite, 200, "OK");
        peer.await("^ACK ");
        SipVideoDataModel model = SipVideoDataModel.getInstance();
        for (int i = 0; i < 400 && model.remotePort != port; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(port, model.remotePort);
        assertEquals(96, model.payLoad);
        assertTrue(model.localPort > 0);
        // the app opens the video screen; the window system hands its player view a surface
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelmetVideoActivity.class.getName(), open.getComponent().getClassName());
        HelmetVideoActivity screen = Robolectric.buildActivity(HelmetVideoActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SurfaceView player = screen.findViewById(com.prinora.hk.monitor.R.id.video_test_surface);
        for (SurfaceHolder.Callback callback : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(player.getHolder());
        }
        // the peer sends its H.264 from another port to the port number its answer named
        byte[] peerUnit = {0, 0, 0, 1, 0x65, 'p', 'e', 'e', 'r'};
        DatagramSocket media = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        for (int i = 0; i < 200 && decoded.stream().noneMatch(unit -> Arrays.equals(unit, peerUnit)); i++) {
            byte[] rtp = {(byte) 0x80, (byte) (0x80 | 96), 0, (byte) i, 0, 0, 0, (byte) i, 0, 0, 0, 7, 0x65, 'p', 'e', 'e', 'r'};
            media.send(new DatagramPacket(rtp, rtp.length, InetAddress.getByName("127.0.0.1"), port));
            Thread.sleep(50);
        }
        assertTrue(decoded.stream().anyMatch(unit -> Arrays.equals(unit, peerUnit)));
        media.close();
        // the capture screen asks for a second video call while this one is up: it is told busy
        SipVideoService.instance.sendMessageToSelf(Message.obtain(null, 21, "1003"));
        waitFor(() -> hub.contains("16 503"));

        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
        peer.reply(peer.await("^BYE "), 200, "OK");
        for (int i = 0; i < 400 && !hub.contains("12 0"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(hub.toString(), hub.contains("12 0"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        peer.close();
        SipSessionService2.getExistingInstance().destroy();
    }

    @Test
    public void incomingVideoCallIsTakenWithAVideoAnswerAndEndsOnThePeersBye() throws Exception {
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        final List<String> events = new CopyOnWriteArrayList<String>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener((GlobalSipPhoneListener.OnCallStateChangedListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GlobalSipPhoneListener.OnCallStateChangedListener.class},
                        (p, m, a) -> events.add(m.getName())));
        SipPeer peer = new SipPeer("1002", SipTestHost.server().getPort());
        peer.register("pw2");
        peer.videoMedia = "m=video 45002 RTP/AVP 114\r\na=rtpmap:114 H264/90000\r\n";
        peer.invite("1001");
        peer.await("^SIP/2.0 180");
        waitFor(() -> events.contains("onIncomingVideoCall"));
        final List<Object> shown = new CopyOnWriteArrayList<Object>();
        SipVideoService.instance.addClientHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                shown.add(msg.obj);
            }
        });
        // a capture screen hands its camera; the upload can't go up here (README), and the screen names the caller
        SipVideoService.instance.sendMessageToSelf(Message.obtain(null, 3, Camera.open()));
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().takeVideoCall();
        String ok = peer.await("^SIP/2.0 200");
        Matcher video = Pattern.compile("m=video (\\d+) RTP/AVP 114").matcher(ok);
        assertTrue(ok, video.find());
        peer.ack(ok);
        SipVideoDataModel model = SipVideoDataModel.getInstance();
        waitFor(() -> model.remotePort == 45002 && events.contains("onTakeVideoCallOK"));
        assertEquals(114, model.payLoad);
        assertEquals(Integer.parseInt(video.group(1)), model.localPort);
        waitFor(() -> shown.contains("sip:1002@127.0.0.1"));
        // an INFO in the video call is answered
        peer.info();
        peer.await("^SIP/2.0 200 .*\\s+CSeq: \\d+ INFO");

        peer.bye();
        peer.await("^SIP/2.0 200 .*\\s+CSeq: \\d+ BYE");
        waitFor(() -> events.contains("onEndVideoCallOK"));
        peer.close();
        SipSessionService2.getExistingInstance().destroy();
    }

    @Test
    public void refusedVideoCallEndsWithTheServersStatusAndTheNextOneGoesOut() throws Exception {
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        final List<String> events = new CopyOnWriteArrayList<String>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener((GlobalSipPhoneListener.OnCallStateChangedListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GlobalSipPhoneListener.OnCallStateChangedListener.class},
                        (p, m, a) -> events.add(m.getName() + (a == null ? "" : " " + a[0]))));
        final List<Integer> hub = new CopyOnWriteArrayList<Integer>();
        SipVideoService.instance.addClientHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                hub.add(msg.what);
            }
        });
        SipPeer peer = new SipPeer("1002", SipTestHost.server().getPort());
        peer.register("pw2");
        assertEquals(1, CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo("1009"));
        waitFor(() -> events.contains("onOutgoingVideoCallCanceled 404") && hub.contains(12));
        assertEquals(1, CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo("1002"));
        peer.reply(peer.await("^INVITE sip:1002@"), 486, "Busy Here");
        waitFor(() -> events.contains("onOutgoingVideoCallCanceled 486"));
        peer.close();
        SipSessionService2.getExistingInstance().destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
