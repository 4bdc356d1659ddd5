package com.prinora.hk.monitor;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.implement.SipPeer;
import com.prinora.hk.monitor.activity.HelmetActivity;
import com.prinora.hk.monitor.activity.HelmetAudioActivity;
import com.prinora.hk.monitor.activity.HelmetVideoActivity;
import com.prinora.hk.monitor.activity.HelmetVideoInterimActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helmet calls from the module inside the app: the app's start brings the SIP service up, the page
 * calls call() and answers "voice" with the helmet account (1001 on the dispatch stand-in); the
 * helmet 1002 is a SIP peer that answers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelmetTest {
    private SipPeer helmet;
    private UniHost page;

    @Before
    public void start() throws Exception {
        int port = SipTestHost.server().getPort();
        SipTestHost.endPreviousApp();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, service).create().startCommand(0, 1);
        helmet = new SipPeer("1002", port);
        helmet.register("pw2");
        page = new UniHost();
        page.helmetAccount = JSONObject.parseObject("{\"code\":1000,\"data\":{\"hatAccount\":\"1001\",\"hatPwd\":\"secret\","
                + "\"serverIp\":\"127.0.0.1\",\"serverPort\":" + port + ",\"dataPort\":8080}}");
    }

    @After
    public void close() {
        page.close();
        helmet.close();
        SipSessionService2.getExistingInstance().destroy();
    }

    /** The helmet's next message of that form, the app's main thread running meanwhile. */
    private String await(String regex) throws Exception {
        Future<String> f = Executors.newSingleThreadExecutor().submit(() -> helmet.await(regex));
        while (!f.isDone()) {
            page.settle();
        }
        page.settle();
        return f.get();
    }

    private String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void audioCallLogsInCallsAndHangsUp() throws Exception {
        page.module.call(JSONObject.parseObject("{\"callType\":2,\"hatNum\":\"1002\",\"hatName\":\"Bob\"}"), page);
        HelmetAudioActivity screen = page.follow(HelmetAudioActivity.class);
        assertEquals("Bob", text(screen, R.id.tv_user_name));
        assertFalse(screen.findViewById(R.id.tv_speaker).isEnabled());
        String invite = await("^INVITE sip:1002@");
        helmet.reply(invite, 200, "OK");
        await("^ACK ");
        assertTrue(screen.findViewById(R.id.tv_speaker).isEnabled());
        assertTrue(text(screen, R.id.tv_time), text(screen, R.id.tv_time).matches("00:0\\d"));
        screen.findViewById(R.id.tv_voice).performClick();
        assertEquals("无声", text(screen, R.id.tv_voice));
        screen.findViewById(R.id.tv_hang_up).performClick();
        helmet.reply(await("^BYE "), 200, "OK");
        page.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoCallShowsTheVideoScreenAndHangsUp() throws Exception {
        page.module.call(JSONObject.parseObject("{\"callType\":1,\"hatNum\":\"1002\",\"hatName\":\"Bob\"}"), page);
        HelmetVideoInterimActivity interim = page.follow(HelmetVideoInterimActivity.class);
        assertEquals("Bob", text(interim, R.id.tv_user_name));
        String invite = await("^INVITE sip:1002@");
        assertTrue(invite.contains("m=video"));
        helmet.videoMedia = "m=video 45000 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
        helmet.reply(invite, 200, "OK");
        await("^ACK ");
        HelmetVideoActivity screen = page.follow(HelmetVideoActivity.class);
        assertEquals("Bob", text(screen, R.id.tv_user_name));
        screen.findViewById(R.id.iv_hang_up).performClick();
        helmet.reply(await("^BYE "), 200, "OK");
        page.settle();
        assertTrue(screen.isFinishing() && interim.isFinishing());
        // The hang-up finishes the interim screen first: the host destroys it first, as a device does.
        Collections.reverse(page.screens);
    }

    @Test
    public void helmetScreenListsTheGroupsHelmetsAndHoldsToTalk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        page.cameraList();
        // Nothing in the module opens this screen: an explicit start, as its callers would.
        ActivityController<HelmetActivity> controller = Robolectric.buildActivity(HelmetActivity.class).setup();
        page.screens.add(controller);
        HelmetActivity screen = controller.get();
        TextView hint = screen.findViewById(R.id.tv_hint);
        settleUntil(() -> hint.getVisibility() == View.VISIBLE);
        page.module.getBySiteIdAndDevType(JSONObject.parseObject("{\"code\":1000,\"data\":[{\"hkCameraId\":\"1002\",\"hkCameraName\":\"Helmet B\"}]}"));
        RecyclerView list = screen.findViewById(R.id.rv_personage);
        settleUntil(() -> list.getChildCount() > 0);
        assertEquals("Helmet B", text(screen, R.id.tv_name));

        screen.findViewById(R.id.tv_group).performClick();
        View record = screen.findViewById(R.id.iv_record);
        String info = "INFO sip:9001@127.0.0.1:" + SipTestHost.server().getPort();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settleUntil(() -> screen.getString(R.string.line_is_busy).equals(hint.getText().toString()));
        assertEquals(1, SipTestHost.server().received().stream().filter(info::equals).count());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settleUntil(() -> screen.getString(R.string.press_speech).equals(hint.getText().toString()));
        assertEquals(2, SipTestHost.server().received().stream().filter(info::equals).count());
    }

    @Test
    public void listenBeforeTheHelmetListShowsTheSpeakersId() {
        page.cameraList();
        ActivityController<HelmetActivity> controller = Robolectric.buildActivity(HelmetActivity.class).setup();
        page.screens.add(controller);
        controller.get().handleMessage(android.os.Message.obtain(null, 4, "1002"));
        assertTrue(text(controller.get(), R.id.tv_speaker).contains("1002"));
    }

    private void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            page.settle();
        }
        assertTrue(done.getAsBoolean());
    }
}
