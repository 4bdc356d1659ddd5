/*
 * Defines the "$$" command strings exchanged for video, picture and contact actions, along with
 * bitrate level codes and reply step numbers. The command strings are compared as whole text. Most
 * are non-final static fields, so code could reassign them.
 */
package com.dordetia.domian;

public class VideoConstant {
	/**
	 * Each name ends in the number its string carries; for example, video_flag136 holds
	 * "$$000136".
	 */
	public static String video_flag136="$$000136";
	public static String video_flag137="$$000137";
	public static String video_flag138="$$000138";
	public static String video_flag139="$$000139";
	public static String video_flag140="$$000140";
	public static String video_flag141="$$000141";
	public static String video_flag142="$$000142";
	public static String video_flag143="$$000143";
	public static String video_flag144="$$000144";
	public static String file_flag1 = "$$000135";
	/**更新联系人**/
	public static String sync_contact = "$$000300";
	
	/** 远程获取设备信息 */
	public static String video_flag_getDevInfos= "$$getDevInfos";
	/**
	 * Response command paired with video_flag_getDevInfos.
	 */
	public static String video_flag_respDevInfos= "$$respDevInfos";
	/** 重启视频业务  */
	public static String video_flag1 = "$$000121";
	/** 远程杀掉 推流service    */
	public static String video_flag2 = "$$000122";
	/** 磨皮*/
	public static String video_flag3 = "$$000123";
	/** 美白*/
	public static String video_flag4 = "$$000124";
	/** 上报终端可配置的相关参数信息 */
	public static String video_flag5 = "$$000125";
	/** 参数设置 */
	public static String video_flag6 = "$$000111";
	/** 请求获取服务器视频参数 */
	public static String video_flag7 = "$$000112";
	/** 相对oc推流，视频增减 */
	public static String video_flag8 = "$$000113";
	/** 相对oc，视频左右翻转 */
	public static String video_flag9 = "$$000114"; 
	/** 进行视频通话后,远程设备相关设置响应信息 */
	public static String video_flag10 = "$$000115";
	/** 终端请求相关设置结果应答消息 */
	public static String video_flag11 = "$$000116";
	/** 进行视频通话时,远程设备相关设置响应信息 */
	public static String video_flag12 = "$$000117";
	/** 终端请求相关设置结果应答消息 */
	public static String video_flag13 = "$$000118";
	/** 服务通知应答消息 */
	public static String video_flag14 = "$$000119";
	/** 流量中断消息指令 */
	public static String video_flag15 = "$$000120";
	
	/**
	 * The level codes do not follow the resolution order in the names: 720 maps to "3", 640 to
	 * "2", 480 to "4" and 320 to "1".
	 */
	public static final String VIDEO_POWER_720 = "3"; //最大码流
	public static final String VIDEO_POWER_640 = "2";
	public static final String VIDEO_POWER_480 = "4"; //最小码流
	public static final String VIDEO_POWER_320 = "1";
	
	/** 抓数据事件开始发送 */
	public static final int START_SEND_REPLY = 1;
	/** 参数设置完成，已经向客户报送完毕 */
	public static final int SETTING_SEND_REPLY = 2;
	/** 执行完毕,无数据回传 */
	public static final int NO_DATA_SUCCESS_REPLY = 3;
	
	/**
	 * Non-final, unlike the commands that follow it.
	 */
	public static String SERVER_CANTAKEPICTURE = "$$000110";
	/**手动抓拍图片命令**/
	public static final String CELENT_RECEIVE_NO_DATA_SUCCESS_REPLY = "$$000127";
	public static final String SERVER_REPLY_MANUAL_PICTURE_UPLOAD_TIME_OUT = "$$000129";
	/**
	 * Holds the same text "$$000125" as video_flag5, so a match against either string also matches
	 * the other.
	 */
	public static final String CELENT_SETTING_PARAMETER_SUCCESS_REPLY = "$$000125";
	public static final String CLENT_MANUAL_PICTURE_UPLOAD_SUCCESSFUL_MESSAGE = "$$000134";
	public static final String CLENT_DOWN_PICTURE_TIME_OUT = "$$000132";
	public static final String SERVER_REPLY_MANUAL_PICTURE_UPLOAD_SUCCESSFUL = "$$000133";
	public static final String CLIENT_SETTING_PARAMETER = "$$000126";
	public static final String CLIENT_NO_TEXT_MESSAGE = "$$000128";
	
}
