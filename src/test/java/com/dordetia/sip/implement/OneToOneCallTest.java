package com.dordetia.sip.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.rtp.AudioGroup;
import android.net.rtp.AudioStream;
import android.os.Looper;

import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.jsoa.SipTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** One-to-one audio calls between the app (1001) and a second terminal (1002) on the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneCallTest {

    private SipPeer peer;
    private SipPhone phone;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startAndLogIn() throws Exception {
        SipTestHost.startApp("1001", "secret");
        phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener((GlobalSipPhoneListener.OnCallStateChangedListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GlobalSipPhoneListener.OnCallStateChangedListener.class},
                        (p, m, a) -> {
                            events.add(m.getName() + (a == null ? "" : " " + a[0]));
                            return null;
                        }));
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        peer = new SipPeer("1002", SipTestHost.server().getPort());
        peer.register("pw2");
    }

    @After
    public void stop() {
        peer.close();
        // the next test starts the SIP controller afresh, as a new process would
        SipSessionService2.getExistingInstance().destroy();
        DBHelper.getInstance().deleteAllCallLogs();
    }

    @Test
    public void outgoingCallIsAnsweredAndEndedWithItsReturnCodes() throws Exception {
        assertEquals(2, phone.call("9001"));
        assertEquals(1, phone.call("1002"));
        String invite = peer.await("^INVITE sip:1002@");
        peer.reply(invite, 180, "Ringing");
        peer.reply(invite, 200, "OK");
        waitFor(() -> events.contains("onOutgoingCallTook"));
        assertTrue(events.contains("onOutgoingRinging"));
        peer.await("^ACK ");
        assertEquals(3, phone.call("1003"));
        JsoaGlobalVar.network_error = true;
        assertEquals(5, phone.call("1003"));
        JsoaGlobalVar.network_error = false;
        phone.endCall();
        peer.reply(peer.await("^BYE "), 200, "OK");
        waitFor(() -> events.contains("onEndAudioCallOK"));
        assertEquals("1002 2", lastCallLog());
        SipSessionService2.getExistingInstance().destroy();
        assertEquals(4, phone.call("1002")); // a controller with no SIP session
    }

    @Test
    public void callToAnUnknownNumberEndsWithTheServersStatus() throws Exception {
        assertEquals(1, phone.call("1009"));
        waitFor(() -> events.contains("onOutgoingCallCanceled 404"));
        assertEquals("1009 2", lastCallLog());
    }

    @Test
    public void incomingCallIsTakenAndEndedByThePeer() throws Exception {
        peer.invite("1001");
        peer.await("^SIP/2.0 180");
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("onIncomingCall sip:1002@")));
        phone.takeCall();
        peer.ack(peer.await("^SIP/2.0 200"));
        waitFor(() -> events.contains("onTakeAudioCallOK"));
        peer.bye();
        peer.await("^SIP/2.0 200 .*\\s+CSeq: \\d+ BYE");
        waitFor(() -> events.contains("onEndAudioCallOK"));
        assertFalse(SipSessionService2.getExistingInstance().getCallMedia().isCallActive());
        assertEquals("1002 1", lastCallLog());
    }

    @Test
    public void inCallMuteSpeakerAndDtmfReachTheCallMedia() throws Exception {
        CmaSipPhoneHelper.getInstance().getSharedPreferences().edit().putBoolean("isPokeRtcpHoleToServer", true).commit();
        phone.call("1002");
        peer.reply(peer.await("^INVITE "), 200, "OK");
        waitFor(() -> events.contains("onOutgoingCallTook"));
        byte[] rtp = peer.rtcp(); // the call media's RTP packets that open the RTCP path: version 2, marker, sequence 1
        assertEquals("128 128 1 16", (rtp[0] & 0xff) + " " + (rtp[1] & 0x80) + " " + rtp[3] + " " + rtp.length);
        AudioStream stream = SipUtil.getCallInfoBeanOneByChannel(SipSessionService2.getExistingInstance().getCallInfoList(),
                "audioCall").getAudioStream();
        waitFor(() -> stream.getGroup() != null); // the stream joins its group on the SIP thread
        AudioGroup group = stream.getGroup();
        phone.setSpeakerMode(true);
        waitFor(() -> group.getMode() == AudioGroup.MODE_ECHO_SUPPRESSION);
        phone.setMute(true);
        waitFor(() -> group.getMode() == AudioGroup.MODE_MUTED);
        phone.sendDtmf("5");
        waitFor(() -> group.getLastDtmf() == 5);
        peer.bye();
        waitFor(() -> events.contains("onEndAudioCallOK"));
        assertEquals(0, group.getStreams().length);
    }

    @Test
    public void canceledIncomingCallIsLoggedAsMissed() throws Exception {
        peer.invite("1001");
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("onIncomingCall ")));
        peer.cancel();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("onIncomingCallCanceled")));
        assertEquals("1002 3", lastCallLog());
    }

    /** The newest call-log row as "number type"; its date is set and its duration whole seconds. */
    private static String lastCallLog() {
        try (Cursor c = DBHelper.getInstance().getAllCallLogs()) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(c.getColumnIndex("DATE")) > 0 && c.getLong(c.getColumnIndex("DURATION")) >= 0);
            return c.getString(c.getColumnIndex("NUMBER")) + " " + c.getInt(c.getColumnIndex("TYPE"));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
