package com.dordetia.jsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.ptt.GroupGisDestination;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.SipMessageDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Texts and console commands between the app (1001) and a second terminal (1002). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final BlockingQueue<long[]> statuses = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private PeerUa peer;
    private SipPhone phone;

    @Before
    public void start() throws Exception {
        CmaSipPhoneHelper.getInstance().getGlobalListener().addMessageStateListener(
                new GlobalSipPhoneListener.MessageStateListener() {
                    @Override
                    public void onSendMsgStatus(long id, int result) {
                        statuses.add(new long[]{id, result});
                    }

                    @Override
                    public void onReceiveMsg(String from, String to, String content, long messageid, long time) {
                        received.add(new Object[]{from, to, content, messageid, time});
                    }

                    @Override
                    public void onFileTransport(String f, int s, int id, String p, long m) {
                    }
                });
        final BlockingQueue<Integer> logins = new LinkedBlockingQueue<>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(logins::add);
        SipTestHost.startApp("1001", "secret");
        for (Integer r = 0; r != 1; r = logins.poll(10, TimeUnit.SECONDS)) {
            assertNotNull(r);
        }
        phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        peer = new PeerUa("1002", SipTestHost.server().getPort());
        peer.register("pw2");
    }

    @After
    public void stop() {
        peer.close();
    }

    @Test
    public void sendsTextsAndTheStatusUpdatesTheStoredRow() throws Exception {
        long id = phone.sendSpecialSms("1002", "hello", "text/plain", false, 0, 0, 0);
        assertTrue(id > 0);
        String msg = peer.messages.poll(5, TimeUnit.SECONDS);
        assertTrue(msg.contains("Content-Type: text/plain") && msg.endsWith("\r\n\r\nhello"));
        long[] status = statuses.poll(5, TimeUnit.SECONDS);
        assertEquals(id, status[0]);
        assertEquals(2, status[1]);
        assertEquals("200", statusCodeOf(id));
        assertEquals("hello", DBHelper.getInstance().getSipInformationById(id).getContent());

        phone.sendSms("1002", "plain text");
        assertTrue(peer.messages.poll(5, TimeUnit.SECONDS).endsWith("plain text"));
        assertEquals(2, statuses.poll(5, TimeUnit.SECONDS)[1]);
        phone.sendSms("1002", "cmt/np", "$$5681:{\"smoke\":1}");
        msg = peer.messages.poll(5, TimeUnit.SECONDS);
        assertTrue(msg.contains("Content-Type: cmt/np") && msg.endsWith("$$5681:{\"smoke\":1}"));
        assertEquals(2, statuses.poll(5, TimeUnit.SECONDS)[1]);
    }

    @Test
    public void sendsAFileMessage() throws Exception {
        phone.sendFile("1002", "voice.amr,12,/opt/pic/voice.amr", 7);
        String msg = peer.messages.poll(5, TimeUnit.SECONDS);
        assertTrue(msg, msg.contains("Content-Type: cmt/vp") && msg.endsWith("\r\n\r\nvoice.amr,12,/opt/pic/voice.amr"));
    }

    @Test
    public void aTextToAnUnknownNumberEndsInAFailedStatus() throws Exception {
        long id = phone.sendSpecialSms("1999", "nobody", "text/plain", false, 0, 0, 0);
        long[] status = statuses.poll(5, TimeUnit.SECONDS);
        assertEquals(id, status[0]);
        assertEquals(5, status[1]);
        assertEquals("404", statusCodeOf(id));
    }

    @Test
    public void receivesAStoredText() throws Exception {
        assertEquals(200, peer.sendMessage("1001", "text/plain", "hi there"));
        Object[] r = received.poll(5, TimeUnit.SECONDS);
        assertEquals("1002", r[0]);
        assertEquals("text/plain", r[1]);
        assertEquals("hi there", r[2]);
        assertTrue((Long) r[4] > 1_000_000_000_000L);
        SipInformation row = DBHelper.getInstance().getSipInformationById((Long) r[3]);
        assertEquals("hi there", row.getContent());
        assertEquals("1002", row.getSender());
        assertEquals("1001", row.getReceiver());
    }

    @Test
    public void sendsGisPositionsInTheirThreeForms() throws Exception {
        phone.sendGISMessage("1002", "116.30000", "39.90000");
        phone.sendGISMessage("1002", "116.30000", "39.90000", "55");
        phone.sendGISMessage("1002", "$51{\"type\":\"ugps\"}");
        String a = peer.messages.poll(5, TimeUnit.SECONDS), b = peer.messages.poll(5, TimeUnit.SECONDS);
        assertTrue(a.contains("Content-Type: cmt/np"));
        assertTrue(a.matches("(?s).*\r\n\r\n\\$51\\{\"type\":\"ugps\",\"user\":1001,\"time\":\\d+,"
                + "\"lon\":\"116.30000\",\"lat\":\"39.90000\"}"));
        assertTrue(b.endsWith(",\"lat\":\"39.90000\",\"hig\":\"55\"}"));
        assertTrue(peer.messages.poll(5, TimeUnit.SECONDS).endsWith("\r\n\r\n$51{\"type\":\"ugps\"}"));
    }

    @Test
    public void consoleCommandsAreCarriedOut() throws Exception {
        SharedPreferences prefs = SipMessageDispatcher.getInstance().context
                .getSharedPreferences("com.dordetia.jsoa_preferences", 0);
        final List<Object> destinations = new CopyOnWriteArrayList<>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupExtenStateListener(
                new GlobalSipPhoneListener.GroupExtenStateListener() {
                    @Override
                    public void onGetGroupExtenState(java.util.Map<String, java.util.Map<String, String>> m) {
                    }

                    @Override
                    public void onGroupDestinationSet(Object dest) {
                        destinations.add(dest);
                    }

                    @Override
                    public void onGroupDestinationRemove(String group) {
                        destinations.add(group);
                    }
                });
        prefs.edit().putBoolean("gps_open", true).commit();
        command("$$001000{0}");
        assertFalse(prefs.getBoolean("gps_open", true));

        command("$$000052{Gate 3, 39.91, 116.39, 9001}");
        assertEquals("Gate 3", GroupGisDestination.getGroupGisDest("9001").desc);
        command("$$000057{9001}");
        assertNull(GroupGisDestination.getGroupGisDest("9001"));
        assertEquals("9001", destinations.get(1));
        // a destination goes when its group leaves the list ("name,number" entries), not for a longer number
        command("$$000052{Gate 3, 39.91, 116.39, 9001}");
        command("$$000052{Gate 4, 39.91, 116.39, 21}");
        GroupGisDestination.checkToDeleteDest("Team,19001;Yard,21");
        for (int i = 0; i < 100 && GroupGisDestination.getGroupGisDest("9001") != null; i++) Thread.sleep(50);
        assertNull(GroupGisDestination.getGroupGisDest("9001"));
        assertEquals("Gate 4", GroupGisDestination.getGroupGisDest("21").desc);

        int subscribes = count("SUBSCRIBE");
        command("$$000300");
        command("$$getDevInfos{}");
        command("$$updateTermConfig{1}");
        Thread.sleep(300);
        assertEquals(subscribes + 1, count("SUBSCRIBE"));

        peer.sendMessage("1001", "text/plain", "to be wiped");
        assertNotNull(received.poll(5, TimeUnit.SECONDS));
        command("$$clearAppData{1}");
        Cursor all = DBHelper.getInstance().getAllInformation();
        assertEquals(0, all.getCount());
        all.close();

        // a music terminal (its sound folder is there) answers the console's $$5683 query
        new File(JsoaConst.SDCARD + "/dordetia/TinyEnvironment/sound").mkdirs();
        Robolectric.buildActivity(GridViewActivity.class).setup();
        command("$$5683:{\"getPlayStatus\":1}");
        assertTrue(peer.messages.poll(5, TimeUnit.SECONDS).endsWith("\r\n\r\n$$5684:{\"PlayStatus\":\"1\"}"));

        int registers = count("REGISTER");
        command("$$exitApp{1}");
        assertTrue(JsoaGlobalVar.exitSet);
        JsoaGlobalVar.exitSet = false;
        Thread.sleep(500);
        assertTrue(count("REGISTER") > registers);
    }

    /** The listener hears of the status before the row is updated: waits for the row. */
    private static String statusCodeOf(long id) throws InterruptedException {
        for (int i = 0; i < 200 && DBHelper.getInstance().getSipInformationById(id).getStatus_code() == null; i++) {
            Thread.sleep(100);
        }
        return DBHelper.getInstance().getSipInformationById(id).getStatus_code();
    }

    /** Sends a console command from the peer; it is carried out once the app reports it. */
    private void command(String body) throws Exception {
        assertEquals(200, peer.sendMessage("1001", "cmt/np", body));
        Object[] r = received.poll(5, TimeUnit.SECONDS);
        assertEquals("text/np", r[1]);
        assertEquals(body, r[2]);
    }

    private static int count(String method) throws Exception {
        int n = 0;
        for (String line : SipTestHost.server().received()) n += line.startsWith(method + " ") ? 1 : 0;
        return n;
    }
}
