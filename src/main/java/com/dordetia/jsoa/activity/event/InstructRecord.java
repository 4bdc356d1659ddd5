package com.dordetia.jsoa.activity.event;

import android.content.ContentValues;

public class InstructRecord {

	public static String ID = "_id";
	public static String EVENT_ID = "eventId";
	public static String TITLE = "instTitle";
	public static String CONTENT = "instContent";
	public static String SENDER = "instSender";
	public static String SEND_TIME = "instStime";
	public static String RECEIVER = "instReceiver";
	public static String STATUS = "instSts";
	public static String REMARK = "instRemark";
	public static String DEADLINE = "instDeadline";
	public static String ATTACHMENT = "instAttachment";

	private String id;
	private String eventId;
	private String title;
	private String content;
	private String sender;
	private String sendTime;
	private String receiver;
	private String status;
	private String remark;
	private String deadline;
	private String attachment;

	public InstructRecord(String id, String eventId, String title, String content,
			String sender, String sendTime, String receiver, String status,
			String remark, String deadline, String attachment) {
		super();
		this.id = id;
		this.eventId = eventId;
		this.title = title;
		this.content = content;
		this.sender = sender;
		this.sendTime = sendTime;
		this.receiver = receiver;
		this.status = status;
		this.remark = remark;
		this.deadline = deadline;
		this.attachment = attachment;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(EVENT_ID, eventId);
		values.put(TITLE, title);
		values.put(CONTENT, content);
		values.put(SENDER, sender);
		values.put(SEND_TIME, sendTime);
		values.put(RECEIVER, receiver);
		values.put(STATUS, status);
		values.put(REMARK, remark);
		values.put(DEADLINE, deadline);
		values.put(ATTACHMENT, attachment);
		return values;
	}
}
