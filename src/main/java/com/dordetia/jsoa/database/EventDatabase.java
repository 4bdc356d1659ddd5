/*
 * Wraps an on-device SQLite store for events, instructs, indicator messages, attached files and
 * call records. The constructor only builds the helper; open() must run before any insert, query
 * or update, since those use the database handle it sets, and close() releases that handle. Tables
 * are created in the helper's onCreate, which also serves as the upgrade path. Rows go in and out
 * as ContentValues built by the record classes, and queries return a raw Cursor that the caller
 * owns and must close.
 */
package com.dordetia.jsoa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordetia.jsoa.activity.event.CallRecord;
import com.dordetia.jsoa.activity.event.EventIndicator;
import com.dordetia.jsoa.activity.event.EventRecord;
import com.dordetia.jsoa.activity.event.FileRecord;
import com.dordetia.jsoa.activity.event.InstructRecord;
import com.dordetia.utils.logUtils.DordetiaLog;

public class EventDatabase {
	static String TAG = "SIP ACC_DB";


	/**
	 * Every column is TEXT and there is no primary key or unique constraint, so inserting the same
	 * ID twice gives two rows, and an ID lookup matches both.
	 */
	private static final String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "events"
			+ " ("				
			+ EventRecord.ID 		 		+ " TEXT,"
			+ EventRecord.NAME 				+ " TEXT,"			
			+ EventRecord.CATEGORY 			+ " TEXT,"
			+ EventRecord.LEVEL 			+ " TEXT,"
			+ EventRecord.DISPOSAL 			+ " TEXT,"
			+ EventRecord.AREA 				+ " TEXT,"
			+ EventRecord.START_TIME 		+ " TEXT,"
			+ EventRecord.CREATOR 			+ " TEXT,"
			+ EventRecord.CREATOR_TEL 		+ " TEXT,"
			+ EventRecord.DESCRIPTION 		+ " TEXT,"
			+ EventRecord.HEADER 			+ " TEXT,"
			+ EventRecord.END_TIME 			+ " TEXT,"
			+ EventRecord.STATUS 			+ " TEXT,"
			+ EventRecord.REPORTER 			+ " TEXT,"
			+ EventRecord.UPDATE_TIME 		+ " TEXT"
			+ ");";
	
	private static final String CREATE_INSTRUCTS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "instructs"
			+ " ("				
			+ InstructRecord.ID 		 	+ " TEXT,"
			+ InstructRecord.EVENT_ID 		+ " TEXT,"
			+ InstructRecord.TITLE 			+ " TEXT,"			
			+ InstructRecord.CONTENT 		+ " TEXT,"
			+ InstructRecord.SENDER 		+ " TEXT,"
			+ InstructRecord.SEND_TIME 		+ " TEXT,"
			+ InstructRecord.RECEIVER 		+ " TEXT,"
			+ InstructRecord.STATUS 		+ " TEXT,"
			+ InstructRecord.REMARK 		+ " TEXT,"
			+ InstructRecord.DEADLINE 		+ " TEXT,"
			+ InstructRecord.ATTACHMENT 	+ " TEXT"
			+ ");";
	
	private static final String CREATE_EVENT_MSGS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "event_msgs"
			+ " ("				
			+ EventIndicator.ID 		 		+ " TEXT,"
			+ EventIndicator.EVENT_ID 			+ " TEXT,"
			+ EventIndicator.REPORT_STAGE 		+ " TEXT,"			
			+ EventIndicator.AFFECTED_POPULATION+ " TEXT,"
			+ EventIndicator.SCOPE 				+ " TEXT,"
			+ EventIndicator.CURRENT_SITUATION 	+ " TEXT,"
			+ EventIndicator.TAKE_MEASURES 		+ " TEXT,"
			+ EventIndicator.DIFFICULTY 		+ " TEXT,"
			+ EventIndicator.DISEASE_NUMBER 	+ " TEXT,"
			+ EventIndicator.NEW_DEATHS			+ " TEXT,"
			+ EventIndicator.END_TIME 			+ " TEXT,"
			+ EventIndicator.SIP 				+ " TEXT,"
			+ EventIndicator.STATUS 			+ " TEXT"
			+ ");";
	
	/**
	 * Unlike the events, instructs and event_msgs tables, this table and the call records table
	 * have SQLite assign an integer id to each new row.
	 */
	private static final String CREATE_EVENT_FILES_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "event_files"
			+ " ("				
			+ FileRecord.ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FileRecord.EVENT_ID 		+ " TEXT,"
			+ FileRecord.FILE_NAME 		+ " TEXT,"			
			+ FileRecord.FILE_PATH 		+ " TEXT,"
			+ FileRecord.FILE_SIZE 		+ " TEXT,"
			+ FileRecord.CREATE_TIME 	+ " TEXT"
			+ ");";
	
	private static final String CREATE_CALL_RECORDS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "event_call_records"
			+ " ("				
			+ CallRecord.ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ CallRecord.EVENT_ID 		+ " TEXT,"
			+ CallRecord.PHONE 			+ " TEXT,"			
			+ CallRecord.CALL_TIME 		+ " TEXT,"
			+ CallRecord.DURATION 		+ " TEXT,"
			+ CallRecord.CALLER 		+ " TEXT,"
			+ CallRecord.NOTE			+ " TEXT,"
			+ CallRecord.STATUS			+ " TEXT"
			+ ");";

	private final Context context;
	private DatabaseHelper dbHelper;
	/**
	 * Stays null until open() runs, so calling any insert, query or update method first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;
	private boolean isOpen = false;

	public EventDatabase(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public EventDatabase open() {
		// On first use this creates the file and calls onCreate; if the stored schema version is
		// below 2 it calls onUpgrade first.
		database = dbHelper.getWritableDatabase();
		isOpen = true;
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper closes the handle taken in open(), but the field still refers to it,
		// so open() must be called again before further use.
		dbHelper.close();
		isOpen = false;
	}
	
	/**
	 * Insert a new Event Record into the Event database
	 * 
	 * @param eventRec
	 * @return the rowId corresponding to the newly created Record
	 */
	public long insertEvent(EventRecord eventRec) {
		ContentValues contentValues = eventRec.toContentValues();
		
		// Returns the new rowid, or -1 if the insert fails; with a null nullColumnHack, an empty
		// ContentValues cannot be inserted.
		return database.insert("events", null, contentValues);
	}
	
	/**
	 * 
	 * @param eventId 
	 * @return a cursor pointing to the event matching event Id
	 */
	public Cursor queryEvent(String eventId)
	{
		// The id is bound to the ? placeholder instead of being joined into the SQL. The cursor
		// starts before the first row and is empty when nothing matches.
		Cursor c = database.query("events",
						new String[] { EventRecord.ID, 
									EventRecord.NAME, 			
									EventRecord.CATEGORY,
									EventRecord.LEVEL,
									EventRecord.DISPOSAL,
									EventRecord.AREA,
									EventRecord.START_TIME,
									EventRecord.CREATOR, 		
									EventRecord.CREATOR_TEL,
									EventRecord.DESCRIPTION,
									EventRecord.HEADER,
									EventRecord.END_TIME,
									EventRecord.STATUS,
									EventRecord.REPORTER, 		
									EventRecord.UPDATE_TIME
						}, EventRecord.ID + " = ?", new String[] { eventId },
						null, null, null);
		
		return c;

	}
	
	/**
	 * Update a specific field of an Event record
	 * @param eventId id of target event record
	 * @param info the new value of the specific filed
	 * @return true if the field is updated successfully
	 */
	public boolean updateEventField(String eventId, String info) {
		ContentValues values = new ContentValues();
		// Only the STATUS column is written, whatever field the caller means to change.
		values.put(EventRecord.STATUS, info);
		// update returns the count of changed rows, so this is false when no event has that id;
		// since IDs are not unique, several rows may change.
		if (database.update("events", values, EventRecord.ID + "=? ",
			new String[] { eventId }) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Update an existing event record
	 * @param eventId id of target event record
	 * @param updatedRecord new values of the record
	 * @return the number of affected rows
	 */
	public int updateEvent(String eventId, EventRecord updatedRecord)
	{
		// The puts below set each column from its getter and replace any value that
		// toContentValues stored under the same key; any other keys it adds stay in the update.
		ContentValues values = updatedRecord.toContentValues();
		values.put(EventRecord.NAME,			updatedRecord.getName());
		values.put(EventRecord.CATEGORY,		updatedRecord.getCategory());
		values.put(EventRecord.LEVEL,			updatedRecord.getLevel());
		values.put(EventRecord.DISPOSAL,		updatedRecord.getDisposal());
		values.put(EventRecord.AREA,			updatedRecord.getArea());
		values.put(EventRecord.START_TIME,		updatedRecord.getStartTime());
		values.put(EventRecord.CREATOR,			updatedRecord.getCreator());
		values.put(EventRecord.CREATOR_TEL,		updatedRecord.getCreatorTel());
		values.put(EventRecord.DESCRIPTION,		updatedRecord.getDescription());
		values.put(EventRecord.HEADER, 			updatedRecord.getHeader());
		values.put(EventRecord.END_TIME, 		updatedRecord.getEndTime());
		values.put(EventRecord.STATUS,			updatedRecord.getStatus());
		values.put(EventRecord.REPORTER, 		updatedRecord.getReporter());
		values.put(EventRecord.UPDATE_TIME, 	updatedRecord.getUpdateTime() );

		String where = EventRecord.ID + "=?";
		
		// Returns 0 when no row has the id; the row is not inserted in that case.
		return database.update("events", values, where, new String[]{eventId});
	}
	/**
	 * Insert an Instruct record into the Event database
	 * 
	 * @param follow
	 * @return the rowId corresponding to the newly created record
	 */
	public long insertInstruct(InstructRecord follow) {
		ContentValues contentValues = follow.toContentValues();

		return database.insert("instructs", null, contentValues);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Sets the database file name and schema version 2; raising the version makes the next
			// open() call onUpgrade.
			super(context, "com.dordetia.cma.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// None of the tables refers to another, so the order of creation does not matter.
			db.execSQL(CREATE_EVENTS_TABLE);
			db.execSQL(CREATE_INSTRUCTS_TABLE); 
			db.execSQL(CREATE_EVENT_MSGS_TABLE);
			db.execSQL(CREATE_EVENT_FILES_TABLE);
			db.execSQL(CREATE_CALL_RECORDS_TABLE);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DordetiaLog.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion);

			// Rerunning onCreate relies on IF NOT EXISTS. Existing tables and their rows are kept
			// and only missing tables are added, so a new column in an existing table's definition
			// never reaches an old database.
			onCreate(db);
		}
	}
}
