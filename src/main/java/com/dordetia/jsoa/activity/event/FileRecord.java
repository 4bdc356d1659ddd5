package com.dordetia.jsoa.activity.event;

public class FileRecord {

	public static String ID = "_id";
	public static String EVENT_ID = "eventId";
	public static String FILE_NAME = "fileName";
	public static String FILE_PATH = "filePath";
	public static String FILE_SIZE = "fileSize";
	public static String CREATE_TIME = "fileCtime";
}
