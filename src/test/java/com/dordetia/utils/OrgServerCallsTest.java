package com.dordetia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.activity.event.EventIndicator;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.standin.OrgServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The org-server HTTP helpers (HttpClientUtils, GroupOperation) against the org-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrgServerCallsTest {
    private OrgServer org;
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final HttpClientUtils.ResaultCallBack callBack = new HttpClientUtils.ResaultCallBack() {
        public void resCallBack(String result) {
            results.add(result);
        }

        public void resCallErroyBack(Exception e) {
            results.add("error " + e);
        }
    };

    @Before
    public void setUp() throws Exception {
        if (org == null) {
            org = new OrgServer();
            org.addWebAccount("admin", "adminpw");
        }
        BackResult.serverback = "127.0.0.1";
        BackResult.orgPort = String.valueOf(org.getPort());
        BackResult.phone = "1001";
    }

    @After
    public void tearDown() {
        org.stop();
    }

    private String next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void webLoginKeepsTheSessionForTheGroupForm() throws Exception {
        HttpClientUtils http = HttpClientUtils.getInstance();
        http.addGroup("8100", "fixed", "1001,1002", callBack);
        assertTrue(next().contains("not logged in"));
        BackResult.loginPasswd = "adminpw";
        http.login("admin", 1, callBack);
        assertEquals("{\"success\":true}", next());
        http.addGroup("8100", "fixed", "1001,1002", callBack);
        assertTrue(next().contains("\"number\":\"8100\""));
        assertEquals(Collections.singletonList("8100 fixed 1001,1002"), org.groups());
    }

    @Test
    public void temporaryGroupsAreCreatedModifiedAndDeleted() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, started).create().startCommand(0, 1);
        setUp();
        LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        Map<OrgElement, Boolean> members = new LinkedHashMap<>();
        members.put(new OrgElement("1", "Alice", false, false, "0", 1, false, "", "1001", "user", 0, 0), true);
        members.put(new OrgElement("2", "Bob", false, false, "0", 1, false, "13800000002", "", "user", 0, 0), true);
        GroupOperation.createGroup("巡逻", members, handler, true);
        Message created = waitFor(replies);
        assertEquals(GroupOperation.CREATE_GROUP, created.what);
        assertEquals(Collections.singletonList("9101 tmp_巡逻 1001,13800000002"), org.groups());

        members.put(new OrgElement("3", "Carol", false, false, "0", 1, false, "", "1003", "user", 0, 0), true);
        GroupOperation.modifyGroup("9101", "巡逻", members, handler, false);
        assertEquals(GroupOperation.MODIFY_GROUP, waitFor(replies).what);
        assertEquals(Collections.singletonList("9101 tmp_巡逻 1001,13800000002,1003"), org.groups());

        GroupOperation.modifyGroup("9101", "巡逻", Collections.singletonMap(
                new OrgElement("4", "Dan", false, false, "0", 1, false, "", "10012", "user", 0, 0), true), handler, false);
        assertEquals(GroupOperation.MODIFY_GROUP, waitFor(replies).what);
        assertEquals(Collections.singletonList("9101 tmp_巡逻 10012,1001"), org.groups());

        GroupOperation.modifyGroup("9101", "巡逻 二", members, handler, false);
        assertEquals(GroupOperation.MODIFY_GROUP, waitFor(replies).what);
        assertEquals(Collections.singletonList("9101 tmp_巡逻 二 1001,13800000002,1003"), org.groups());

        GroupOperation.deleteGroup("9101", "1", handler, false);
        assertEquals(GroupOperation.DELETE_GROUP, waitFor(replies).what);
        assertTrue(org.groups().isEmpty());
    }

    private Message waitFor(LinkedBlockingQueue<Message> replies) throws InterruptedException {
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return replies.poll();
    }

    @Test
    public void clueReportSendsEachFieldUnderItsName() throws Exception {
        EventIndicator indicator = new com.google.gson.Gson().fromJson(
                "{\"id\":\"7\",\"eventId\":\"E1\",\"reportStage\":\"first\",\"sip\":\"1001\"}", EventIndicator.class);
        HttpClientUtils.getInstance().addClueInfo(indicator, "7", "route", "calls", callBack);
        assertEquals("{\"result\":\"0\"}", next());
        String report = org.reports().get(0);
        assertTrue(report, report.contains("eventId=E1") && report.contains("indiReportStage=first")
                && report.contains("indiSip=1001"));
    }

    @Test
    public void clueReportSendsTheStatusAsItsStatus() throws Exception {
        EventIndicator indicator = new com.google.gson.Gson().fromJson(
                "{\"id\":\"7\",\"sip\":\"1001\",\"status\":\"2\"}", EventIndicator.class);
        HttpClientUtils.getInstance().addClueInfo(indicator, "7", "route", "calls", callBack);
        assertEquals("{\"result\":\"0\"}", next());
        String report = org.reports().get(0);
        assertTrue(report, report.contains("indiSts=2"));
    }

    @Test
    public void localContactsAndGenericPostJson() throws Exception {
        LocalContacts contact = new LocalContacts();
        contact.setNAME("张三");
        contact.setSIPNUMBER("1003");
        HttpClientUtils.getInstance().addLocalLinkman(contact, callBack);
        assertTrue(next().contains("\"id\":\"1\""));
        Map<String, String> query = new LinkedHashMap<>();
        query.put("sip_account", "1001");
        HttpClientUtils.getInstance().addHttpPost("http://127.0.0.1:" + org.getPort()
                + "/smallApps/generator/localLinkman/find", query, callBack);
        String found = next();
        assertNotNull(found);
        assertTrue(found, found.contains("张三") && found.contains("\"num\":\"1003\""));
    }
}
