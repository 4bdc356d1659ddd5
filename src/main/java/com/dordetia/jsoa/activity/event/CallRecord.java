package com.dordetia.jsoa.activity.event;

public class CallRecord {

	public static String ID = "_id";
	public static String EVENT_ID = "eventId";
	public static String PHONE = "callPhone";
	public static String CALL_TIME = "callTime";
	public static String DURATION = "callDuration";
	public static String CALLER = "caller";
	public static String NOTE = "callNote";
	public static String STATUS = "callSts";
}
