package com.dordetia.jsoa.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordetia.jsoa.activity.event.EventRecord;
import com.dordetia.jsoa.activity.event.InstructRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDatabaseTest {

    private static EventRecord event(String id, String status) {
        return new EventRecord(id, "Flood", "nature", "2", "open", "north", "t0", "ann", "1002",
                "river rising", "bob", "", status, "cy", "t1");
    }

    @Test
    public void eventsAndInstructsAreStoredQueriedAndUpdated() {
        Context ctx = RuntimeEnvironment.getApplication();
        EventDatabase db = new EventDatabase(ctx).open();
        assertTrue(db.insertEvent(event("e1", "new")) > 0);
        assertTrue(db.updateEventField("e1", "handled"));
        assertFalse(db.updateEventField("e9", "handled"));
        try (Cursor c = db.queryEvent("e1")) {
            assertTrue(c.moveToFirst());
            assertEquals("handled", c.getString(c.getColumnIndex(EventRecord.STATUS)));
        }
        assertEquals(1, db.updateEvent("e1", event("e1", "closed")));
        try (Cursor c = db.queryEvent("e1")) {
            assertTrue(c.moveToFirst());
            assertEquals("closed", c.getString(c.getColumnIndex(EventRecord.STATUS)));
        }
        assertTrue(db.insertInstruct(new InstructRecord("i1", "e1", "Evacuate", "go north", "hq",
                "t2", "1002", "0", "", "t9", "")) > 0);
        db.close();

        SQLiteDatabase raw = SQLiteDatabase.openDatabase(
                ctx.getDatabasePath("com.dordetia.cma.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = raw.query("instructs", null, InstructRecord.EVENT_ID + "=?",
                new String[] {"e1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Evacuate", c.getString(c.getColumnIndex(InstructRecord.TITLE)));
            assertEquals("t9", c.getString(c.getColumnIndex(InstructRecord.DEADLINE)));
        } finally {
            raw.close();
        }
    }
}
