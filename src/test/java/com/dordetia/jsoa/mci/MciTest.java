package com.dordetia.jsoa.mci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.standin.AmiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Forwarding, MeetMe kick and extension state over AMI, from the app's start, against the AMI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MciTest {
    private AmiServer ami;
    private SharedPreferences prefs;
    private SipPhone phone;

    @Before
    public void setUp() throws Exception {
        ami = new AmiServer("admin", "amp111");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, started).create().startCommand(0, 1);
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        prefs.edit().putString("username", "1001").putString("serverIp", "127.0.0.1")
                .putString("mci.port", String.valueOf(ami.getPort()))
                .putString("mci.username", "admin").putString("mci.password", "amp111").commit();
        phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
    }

    @After
    public void tearDown() throws Exception {
        new AsteriskConnectionManager(prefs).getConnection("on").logoff();
        ami.stop();
    }

    @Test
    public void forwardIsSetAndCancelledWithTheServersResult() throws Exception {
        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addMultifunctionStateListener(
                new GlobalSipPhoneListener.MultifunctionStateListener() {
                    public void onForwardSipResult(String result) {
                        results.add(result);
                    }

                    public void onWifiAndGSMResult(int result) {
                    }
                });
        phone.setForwardSipNum("1005");
        assertEquals("1001>1005", results.poll(10, TimeUnit.SECONDS));
        assertEquals("1005", ami.get("nightserver", "1001"));
        phone.cancelForwardSipNum("1005");
        assertEquals("1001>", results.poll(10, TimeUnit.SECONDS));
        assertNull(ami.get("nightserver", "1001"));
    }

    @Test
    public void groupMeetingKickSendsPttControlWithItsFields() throws Exception {
        phone.endGroupCallMci("8001", "1002");
        for (int i = 0; i < 200 && !ami.actions().toString().contains("PttControl"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ami.actions().toString(), ami.actions().toString()
                .contains("PttControl {action=PttControl, actionid=" ));
        assertTrue(ami.actions().toString().contains("caller=8001, channel=1002, target=MeetMeAdmin, type=K"));
    }

    @Test
    public void extensionStateComesFromTheServer() {
        ami.setExtensionState("1002", 1);
        assertEquals("1", new UserSipState(prefs).getUserSipState("1002"));
        assertEquals("-1", new UserSipState(prefs).getUserSipState("1009"));
    }
}
