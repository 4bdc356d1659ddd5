package com.dordetia.sip.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Single-call PTT from the app's start: a half-duplex call to 1002 whose floor goes by INFO through the server. */
@RunWith(RobolectricTestRunner.class)
public class SingleCallPttTest {

    @Test
    public void theFloorOfAOneToOneCallIsRequestedAndReleased() throws Exception {
        SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        try (SipPeer peer = new SipPeer("1002", SipTestHost.server().getPort())) {
            peer.register("pw2");
            phone.groupCallExit();
            Thread.sleep(500);
            phone.call("1002");
            String invite = peer.await("^INVITE sip:1002@");
            peer.reply(invite, 200, "OK");
            peer.await("^ACK ");
            for (int i = 0; i < 400 && CallManager.getAudioCallState() != State.IN_OUTBOUND_CALL; i++) Thread.sleep(50);
            phone.singleCallPttCallApply();
            peer.reply(peer.await("ceictptt status 1 1001"), 200, "OK");
            CallInfoBean call = SipUtil.getCallInfoBeanOneByChannel(SipSessionService2.getExistingInstance().getCallInfoList(), "audioCall");
            for (int i = 0; i < 400 && call.getScPttState() != State.SC_HAVE_RIGHT; i++) Thread.sleep(50);
            assertEquals(State.SC_HAVE_RIGHT, call.getScPttState());
            phone.singleCallPttrelease();
            peer.reply(peer.await("ceictptt status 0 1001"), 200, "OK");
            phone.endCall();
        }
    }
}
