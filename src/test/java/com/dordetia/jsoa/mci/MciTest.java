package com.dordetia.jsoa.mci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.standin.AmiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MciTest {
    private AmiServer ami;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ami = new AmiServer("admin", "amp111");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mci", Context.MODE_PRIVATE);
        prefs.edit().putString("serverIp", "127.0.0.1").putString("mci.port", String.valueOf(ami.getPort()))
                .putString("mci.username", "admin").putString("mci.password", "amp111").commit();
    }

    @After
    public void tearDown() throws Exception {
        new AsteriskConnectionManager(prefs).getConnection("on").logoff();
        ami.stop();
    }

    @Test
    public void extensionStateComesFromTheServer() {
        ami.setExtensionState("1002", 1);
        assertEquals("1", new UserSipState(prefs).getUserSipState("1002"));
        assertEquals("-1", new UserSipState(prefs).getUserSipState("1009"));
    }

    @Test
    public void pttControlSendsItsFields() {
        PttControlAction kick = new PttControlAction();
        kick.setCaller("8001");
        kick.setChannel("1002");
        kick.setTarget("MeetMeAdmin");
        kick.setType("K");
        assertEquals("Success", new AsteriskConnectionManager(prefs).sendAction(kick).getResponse());
        assertTrue(ami.actions().toString().contains("caller=8001, channel=1002"));
    }
}
