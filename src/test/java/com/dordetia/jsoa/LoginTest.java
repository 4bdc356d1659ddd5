package com.dordetia.jsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginRegistersAndLoadsOrgAndGroups() throws Exception {
        final List<Integer> results = new CopyOnWriteArrayList<>();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(
                new GlobalSipPhoneListener.LoginResultListener() {
                    @Override
                    public void onLoginResult(int result) {
                        results.add(result);
                    }
                });
        GridViewActivity activity = SipTestHost.startApp("1001", "secret");
        assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        for (int i = 0; i < 400 && !results.contains(3); i++) {
            Thread.sleep(50);
        }
        assertEquals("JSOA 号码:1001已连接", activity.getTitle().toString());
        assertTrue(GroupCall.group.contains("Team,9001"));
        assertTrue(SipUtil.listMapOrg.containsKey("1002"));
        assertTrue(results.contains(1) && results.contains(3));
    }

    @Test
    public void loginAnswersAQopAuthChallenge() throws Exception {
        SipTestHost.server().setQop(true);
        try {
            SipTestHost.startApp("1001", "secret");
            assertTrue(SipTestHost.waitFor(State.REGISTERED, 20000));
        } finally {
            SipTestHost.server().setQop(false);
        }
    }

    @Test
    public void textOrganisationBuildsATree() {
        List<OrgElement> tree = SipUtil.CreateTree(SipUtil.parseORG(null,
                "$i;Sales<u2{name=Bob,sip=1002,a=,mobile=139,b=,userType=1,c=}>"));
        assertEquals(2, tree.size());
        assertEquals("1002 1 0", tree.get(1).getSipNum() + " " + tree.get(1).getParent() + " " + tree.get(1).getSipType());
    }

    @Test
    public void wrongPasswordEndsInLoginFailure() throws Exception {
        GridViewActivity activity = SipTestHost.startApp("1001", "wrong");
        assertTrue(SipTestHost.waitFor(State.REGISTERED_FAIL, 10000));
        assertEquals("JSOA 号码:1001", activity.getTitle().toString());
    }
}
