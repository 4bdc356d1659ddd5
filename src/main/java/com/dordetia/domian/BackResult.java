/*
 * Keeps process-wide values in public static mutable fields that any class can read or assign.
 * Several flags are text rather than booleans, such as reg_result "null" or flag_login "false", so
 * checks must compare strings.
 */
package com.dordetia.domian;

public class BackResult {
	public static String serverback = "";
	public static String phone = "";
	public static String sip = "<sip:";
	public static boolean isRegistered = false;
	public static String reg_result = "null";
	public static String send_message_result = "null";
	public static boolean button_flag = true;
	public static String sipPort = "";
	public static String orgPort = "";
	public static String ems_message_flag = "null";
	public static String loginPasswd = "";
	/**
	 * Has no initializer, so it is null until assigned.
	 */
	public static String replay_from ;
	public static int acc_id = 0;
	public static String call_to = "";
	public static String flag_login = "false";
	public static String businessServer = "";
	//记录群呼工作状态
	public static int group_dial_flag = 0;
}
