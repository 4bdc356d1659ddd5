package com.dordetia.sip.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.jsoa.SipTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 10000));
        peer = new SipPeer("1002", SipTestHost.server().getPort());
        peer.register("pw2");
    }

    @After
    public void stop() {
        peer.close();
    }

    @Test
    public void outgoingCallIsAnswered() throws Exception {
        assertEquals(1, phone.call("1002"));
        String invite = peer.await("INVITE");
        peer.reply(invite, 180, "Ringing");
        peer.reply(invite, 200, "OK");
        waitFor(() -> events.contains("onOutgoingCallTook"));
        peer.await("ACK");
        System.out.println(events);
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
