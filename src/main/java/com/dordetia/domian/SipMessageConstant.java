/*
 * Holds message type and status codes and the column names for stored SIP messages, plus the
 * current chat partner as mutable text.
 */
package com.dordetia.domian;

public class SipMessageConstant
{
	/**
	 * Empty until assigned; shared by any code that reads it.
	 */
	public static String curChatObject = "";
	
	public static final int MESSAGE_TYPE_INBOX    = 1;
	public static final int MESSAGE_TYPE_SENT     = 2;
	public static final int MESSAGE_TYPE_FAILED   = 5; // for failed outgoing messages	
	public static final int MESSAGE_TYPE_QUEUED   = 6; // for messages to send later
	
	/**
	 * -1 marks a message with no status.
	 */
	public static final int STATUS_NONE = -1;
	
	/**
	 * The column names are non-final, so reassigning one changes every later lookup that uses it.
	 */
	public static String FIELD_ID        		= "id";
	public static String FIELD_FROM      		= "sender";
	public static String FIELD_FROM_FULL		= "full_sender";	
	public static String FIELD_TO        		= "receiver";
	public static String FIELD_BODY      		= "body";
	public static String FIELD_DATE      		= "date";
	public static String FIELD_TYPE      		= "type";
	public static String FIELD_READ      		= "read";
	public static String FIELD_STATUS    		= "status";
	public static String FIELD_MIME_TYPE 		= "mime_type";	
	public static String FIELD_CONTACT 			= "contact";
	
	public static final String SELF = "SELF";
	
}
