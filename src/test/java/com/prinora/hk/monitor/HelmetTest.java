package com.prinora.hk.monitor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.standin.DispatchServer;
import com.dordetia.standin.HelmetDevice;
import com.prinora.hk.monitor.activity.HelmetAudioActivity;
import com.prinora.hk.monitor.activity.HelmetVideoInterimActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helmet calls from the module inside the app: the app's start brings the SIP service up, the page
 * calls call() and answers "voice" with the helmet account; the dispatch stand-in holds the
 * accounts and a helmet stand-in (1002) answers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelmetTest {
    private DispatchServer server;
    private HelmetDevice helmet;
    private UniHost page;

    @Before
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = SipTestHost.server();
        SipTestHost.endPreviousApp();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, service).create().startCommand(0, 1);
        helmet = new HelmetDevice("1002", "pw2", server.getPort());
        assertTrue(helmet.register());
        page = new UniHost();
        page.helmetAccount = JSONObject.parseObject("{\"code\":1000,\"data\":{\"hatAccount\":\"1001\",\"hatPwd\":\"secret\","
                + "\"serverIp\":\"127.0.0.1\",\"serverPort\":" + server.getPort() + ",\"dataPort\":8080}}");
    }

    @After
    public void close() {
        page.close();
        helmet.stop();
    }

    private void waitFor(HelmetDevice device, String request) throws InterruptedException {
        for (int i = 0; i < 100 && device.received().stream().noneMatch(r -> r.startsWith(request)); i++) {
            page.settle();
        }
        page.settle();
    }

    @Test
    public void audioCallLogsInCallsAndHangsUp() throws Exception {
        page.module.call(JSONObject.parseObject("{\"callType\":2,\"hatNum\":\"1002\",\"hatName\":\"Bob\"}"), page);
        HelmetAudioActivity screen = page.follow(HelmetAudioActivity.class);
        TextView time = screen.findViewById(R.id.tv_time), speaker = screen.findViewById(R.id.tv_speaker);
        assertFalse(speaker.isEnabled());
        waitFor(helmet, "ACK");
        System.out.println(server.received() + " " + helmet.received());
        assertTrue(server.received().contains("REGISTER sip:127.0.0.1:" + server.getPort()));
        assertEquals(UniHost.texts(screen.getWindow().getDecorView()).toString(), "Bob",
                ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(speaker.isEnabled());
        assertTrue(time.getText().toString().startsWith("00:0"));
        screen.findViewById(R.id.tv_voice).performClick();
        assertEquals("无声", ((TextView) screen.findViewById(R.id.tv_voice)).getText().toString());
        screen.findViewById(R.id.tv_hang_up).performClick();
        waitFor(helmet, "BYE");
        assertTrue(helmet.received().stream().anyMatch(r -> r.startsWith("BYE")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoCallOpensTheVideoScreen() throws Exception {
        page.module.call(JSONObject.parseObject("{\"callType\":1,\"hatNum\":\"1002\",\"hatName\":\"Bob\"}"), page);
        HelmetVideoInterimActivity screen = page.follow(HelmetVideoInterimActivity.class);
        waitFor(helmet, "INVITE");
        System.out.println(server.received() + " " + helmet.received());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("next: " + next);
        assertTrue(helmet.received().stream().anyMatch(r -> r.startsWith("INVITE sip:1002")));
        View hangUp = screen.findViewById(R.id.iv_hang_up);
        assertTrue(hangUp != null);
    }
}
