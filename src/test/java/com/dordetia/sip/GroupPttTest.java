package com.dordetia.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;

import com.dordetia.jsoa.R;
import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.implement.SipPeer;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.standin.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Group push-to-talk from the app's start, logged in as 1001; 1002 is a second terminal (raw SIP over UDP). */
@RunWith(RobolectricTestRunner.class)
public class GroupPttTest {
    private DispatchServer server;
    private SipPhone phone;
    private GridViewActivity activity;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = SipTestHost.server();
        server.addGroup("9002", "Other", "1001", "1002");
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(recorder);
        activity = SipTestHost.startApp("1001", "secret");
        phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
    }

    private final GlobalSipPhoneListener.GroupCallListener recorder = new GlobalSipPhoneListener.GroupCallListener() {
        public void onOutPreferGroup(String g, String d) { }
        public void onJoinGroupOK(String g, String d) { heard.add("join " + g + " " + d); }
        public void onGroupIdle() { heard.add("idle"); }
        public void onGroupListen(String d) { heard.add("listen " + d); }
        public void onGroupTalk() { heard.add("talk"); }
        public void onGroupFree() { heard.add("free"); }
        public void onGroupTalkApplying() { heard.add("applying"); }
        public void onHaveUpGroup(String g, boolean add) { }
        public void haveExitGroup() { }
    };

    @After
    public void stop() {
        phone.groupCallExit();
        phone.logout();
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(recorder);
    }

    private void await(String what) throws InterruptedException {
        for (int i = 0; i < 300 && !heard.contains(what); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(what + " in " + heard + " / " + server.received(), heard.contains(what));
    }

    /** Leaves the group and waits until the app is idle and the server has its BYE. */
    private void exitGroup() throws InterruptedException {
        heard.clear();
        int before = server.received().size();
        phone.groupCallExit();
        await("idle");
        String bye = "BYE sip:9001@127.0.0.1:" + server.getPort();
        for (int i = 0; i < 200 && !server.received().subList(before, server.received().size()).contains(bye); i++) {
            Thread.sleep(50);
        }
        assertTrue(bye + " in " + server.received(), server.received().subList(before, server.received().size()).contains(bye));
    }

    @Test
    public void joinsTheDefaultGroupAfterLogin() throws Exception {
        await("join Team 9001");
        await("free");
        assertTrue(server.received().contains("INVITE sip:9001@127.0.0.1:" + server.getPort()));
        // the group's audio: the stream of the call is associated with the server's RTP port
        CallInfoBean call = SipUtil.getCallInfoBeanOneByChannel(SipSessionService2.getExistingInstance().getCallInfoList(), "audioCall");
        assertEquals(State.OUT_GROUP_CALL, call.getCallState());
        assertTrue(call.getAudioCall().isCallActive());
        assertTrue(call.getAudioStream().getRemotePort() > 0);
    }

    @Test
    public void talksAndListens() throws Exception {
        await("join Team 9001");
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await("talk");
        heard.clear();
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        await("free");
        SipPeer two = new SipPeer("1002", server.getPort());
        two.headers = "Ptt-Extension: ceictptt join\r\n";
        two.invite("9001");
        two.ack(two.await("^SIP/2.0 200 .*CSeq: \\d+ INVITE"));
        two.headers = "Ptt-Extension: ceictptt request\r\n";
        two.info();
        await("listen 1002");
        two.bye();
        two.close();
    }

    @Test
    public void answersAGroupCallThatAnotherMemberCreates() throws Exception {
        await("join Team 9001");
        await("free");
        exitGroup();
        SipPeer two = new SipPeer("1002", server.getPort());
        two.headers = "Ptt-Extension: ceictptt create\r\n";
        two.invite("9001");
        two.ack(two.await("^SIP/2.0 200 .*CSeq: \\d+ INVITE"));
        await("listen 1002");
        SipSessionService2 sip = SipSessionService2.getExistingInstance();
        for (int i = 0; i < 100 && sip.getChannelState("audioCall") != State.IN_GROUP_CALL; i++) {
            Thread.sleep(50);
        }
        assertEquals(State.IN_GROUP_CALL, sip.getChannelState("audioCall"));
        heard.clear();
        two.headers = "Ptt-Extension: ceictptt cancel\r\n";
        two.info();
        await("free");
        two.bye();
        two.await("^SIP/2.0 200 .*CSeq: \\d+ BYE");
        two.close();
        // the call its creator ended ends here too
        for (int i = 0; i < 100 && sip.getChannelState("audioCall") == State.IN_GROUP_CALL; i++) {
            Thread.sleep(50);
        }
        assertEquals(State.NONE, sip.getChannelState("audioCall"));
    }

    @Test
    public void changesGroupWatchesItsStateAndExits() throws Exception {
        await("join Team 9001");
        phone.changeGroup("Other", "9002");
        await("join Other 9002");
        GlobalSipPhoneListener.GroupExtenStateListener states = new GlobalSipPhoneListener.GroupExtenStateListener() {
            public void onGetGroupExtenState(Map<String, Map<String, String>> map) { heard.add("state " + map.keySet()); }
            public void onGroupDestinationSet(Object result) { }
            public void onGroupDestinationRemove(String group) { }
        };
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupExtenStateListener(states);
        phone.subscribeGroupState("9002");
        await("state [Other]");
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupExtenStateListener(states);
        phone.unSubscribeGroupState("9002");
        heard.clear();
        phone.changeGroup("Team", "9001");
        await("join Team 9001");
        exitGroup();
    }

    @Test
    public void showsTheGroupStateAsAnOngoingNotificationUntilLogout() throws Exception {
        await("join Team 9001");
        NotificationManager nm = (NotificationManager) CmaSipPhoneHelper.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        phone.groupCallApply();
        await("talk");
        Notification n = shadowOf(nm).getNotification(11);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_call_stat_talking_ims),
                shadowOf(n).getContentText().toString());
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        phone.groupCallRelease();
        await("free");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_a5));
        assertNull(shadowOf(nm).getNotification(11));
    }
}
