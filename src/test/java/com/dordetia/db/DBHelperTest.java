package com.dordetia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import com.dordetia.db.entity.CallLogs;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.domian.BackResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        DBHelper.init(RuntimeEnvironment.getApplication());
        db = DBHelper.getInstance();
        BackResult.phone = "1001";
        BackResult.serverback = "127.0.0.1";
    }

    @Test
    public void messageIsStoredAndUpdated() {
        long id = db.insertInformation("1002", "", 1, "text/plain", "hello", 1700000000000L,
                false, 0, 0, 0, false, "ident-1", 0, "m1");
        db.updateInformationSendStatus(id, 2, 200);
        SipInformation row = db.getSipInformationById(id);
        assertEquals("hello", row.getContent());
        assertEquals("1001", row.getReceiver());
        assertEquals("200", row.getStatus_code());
        assertEquals(1, db.getAllInformation("1002").getCount());
    }

    @Test
    public void callLogIsStoredAndReadBack() {
        CallLogs log = new CallLogs();
        log.setNumber("1002");
        log.setType(2);
        log.setDate(1700000000000L);
        log.setDuration(42L);
        log.setSipUrl("1001@127.0.0.1");
        long id = db.insertCallLog(log);
        CallLogs read = db.getCallLogsById(id);
        assertEquals("1002", read.getNumber());
        assertEquals(Long.valueOf(42), read.getDuration());
        assertEquals(1, db.getCallLogsBySipUrl("1001@127.0.0.1", "1002").getCount());
        // the count is the number of rows, not the first row's id
        db.insertCallLog(new CallLogs(null, null, null, 0, 5L, 1700000100000L, 0, "1003", 1, "1001@127.0.0.1"));
        assertEquals(2, db.getNbrOfCallLogs());
        db.deleteOneCallLog(id);
        assertEquals(1, db.getNbrOfCallLogs());
    }

    @Test
    public void contactNameIsFoundByNumberAndOwner() {
        LocalContacts contact = new LocalContacts();
        contact.setNAME("张三");
        contact.setSIPNUMBER("1003");
        contact.setADDSIPNUMBER("1001");
        assertNotNull(db.insertlocalContacts(contact));
        assertEquals("张三", db.getSipNameBySipNum("1003", "1001"));
        assertEquals(null, db.getSipNameBySipNum("1003", "1009"));
    }

    @Test
    public void deletedDisasterRecordTakesItsAttachmentRows() {
        long id = db.insertDisasterRecord("116.3", "39.9", 1700000000000L, "fire", "1001", "127.0.0.1", 1);
        db.insertDisasterFile(id, "image", "/sdcard/a.jpg", null, 0);
        db.deleteDisasterById(id);
        // a new record may get the freed id
        assertEquals(0, db.getFilesByDisasterId(id).size());
    }
}
