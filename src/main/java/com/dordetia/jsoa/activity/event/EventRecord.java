/*
 * Holds one event as fifteen strings, all set once by the constructor. It exposes them through
 * getters and as ContentValues keyed by the static column names, ready for a database insert or
 * update.
 */
package com.dordetia.jsoa.activity.event;

import android.content.ContentValues;

public class EventRecord {

	/**
	 * Keys written by toContentValues; they are not final, so reassigning one changes the key that
	 * every later call writes.
	 */
	public static String ID = "_id";
	public static String NAME = "eventName";
	public static String CATEGORY = "eventCategory";
	public static String LEVEL = "eventLevel";
	public static String DISPOSAL = "eventDis";
	public static String AREA = "eventArea";
	public static String START_TIME = "eventStime";
	public static String CREATOR = "eventCreater";
	public static String CREATOR_TEL = "eventCreaterTel";
	public static String DESCRIPTION = "eventDesc";
	public static String HEADER = "eventHeader";
	public static String END_TIME = "eventCtime";
	public static String STATUS = "eventSts";
	public static String REPORTER = "eventCyr";
	public static String UPDATE_TIME = "eventUpdate";

	private String id;
	private String name;
	private String category;
	private String level;
	private String disposal;
	private String area;
	private String startTime;
	private String creator;
	private String creatorTel;
	private String description;
	private String header;
	private String endTime;
	private String status;
	private String reporter;
	private String updateTime;

	/**
	 * Stores each argument unchanged in parameter order, with no checks, so null or empty values
	 * are kept as given.
	 */
	public EventRecord(String id, String name, String category, String level,
			String disposal, String area, String startTime, String creator,
			String creatorTel, String description, String header,
			String endTime, String status, String reporter, String updateTime) {
		super();
		this.id = id;
		this.name = name;
		this.category = category;
		this.level = level;
		this.disposal = disposal;
		this.area = area;
		this.startTime = startTime;
		this.creator = creator;
		this.creatorTel = creatorTel;
		this.description = description;
		this.header = header;
		this.endTime = endTime;
		this.status = status;
		this.reporter = reporter;
		this.updateTime = updateTime;
	}

	/**
	 * Builds a new ContentValues on every call with all fifteen keys, including ID. A null field
	 * is put as a null value, not skipped: a record built with a null id still has an "_id" entry
	 * whose value is null.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(NAME, name);
		values.put(CATEGORY, category);
		values.put(LEVEL, level);
		values.put(DISPOSAL, disposal);
		values.put(AREA, area);
		values.put(START_TIME, startTime);
		values.put(CREATOR, creator);
		values.put(CREATOR_TEL, creatorTel);
		values.put(DESCRIPTION, description);
		values.put(HEADER, header);
		values.put(END_TIME, endTime);
		values.put(STATUS, status);
		values.put(REPORTER, reporter);
		values.put(UPDATE_TIME, updateTime);
		return values;
	}

	/**
	 * No getter exposes id; it can only be read through toContentValues.
	 */
	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getLevel() {
		return level;
	}

	public String getDisposal() {
		return disposal;
	}

	public String getArea() {
		return area;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getCreator() {
		return creator;
	}

	public String getCreatorTel() {
		return creatorTel;
	}

	public String getDescription() {
		return description;
	}

	public String getHeader() {
		return header;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStatus() {
		return status;
	}

	public String getReporter() {
		return reporter;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
