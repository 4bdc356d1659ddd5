/*
 * Process-wide singleton that wraps requests into Message codes and posts them to
 * SipVideoService.instance through sendMessage. Text goes in msg.obj and the state in arg1. These
 * codes go to the service, not to the controller's handler.
 */
package com.dordetia.videoclient;

import android.os.Message;

import com.dordetia.utils.logUtils.DordetiaLog;

public class SipVideoHelper
{
	/**
	 * volatile so that the double-checked lock in getInstance does not publish a partly built
	 * object.
	 */
	private static volatile SipVideoHelper instance = null;
	public SipVideoDataModel dataModel = null;
	private boolean closed = false;

	/**
	 * The lock is taken only while instance is still null; the second check stops two threads from
	 * each building one.
	 */
	public static SipVideoHelper getInstance()
	{
		if (instance == null)
		{
			synchronized (SipVideoHelper.class)
			{
				if (instance == null)
				{
					instance = new SipVideoHelper();
				}
			}
		}
		return instance;
	}

	private SipVideoHelper()
	{
	}

	/**
	 * Needs SipVideoService.instance to be set before any send.
	 */
	private void sendMessage(Message msg)
	{
		SipVideoService.instance.sendMessageToSelf(msg);
	}

	public void sendCloseMessage() {
	  DordetiaLog.d("PjSipVideoHelper", "into closeMessageToService method");
	  Message message = Message.obtain(null, 6);
	  sendMessage(message);
	}

	public void sendTextMessage(String text)
	{
		Message msg = Message.obtain(null, 9);
		msg.obj = text;
		sendMessage(msg);
	}

	public void sendDualTextMessage(String text, String pictureTime)
	{
		Message msg = Message.obtain(null, 10);
		msg.obj = text;
		sendMessage(msg);
	}

	public void sendUploadFailMessage(String text)
	{
		Message msg = Message.obtain(null, 11);
		msg.obj = text;
		sendMessage(msg);
	}

	public void sendCloseVideoMessage(int currentState)
	{
		Message msg = Message.obtain(null, 12);
		// The caller's state travels in arg1.
		msg.arg1 = currentState;
		sendMessage(msg);
	}
  
  public void sendHangUpMessage() {
    Message message = Message.obtain(null, 8);
    sendMessage(message);
    
  }
  
  public void sendNotifyMessage() {
    Message message = Message.obtain(null, 24);
    sendMessage(message);
  }

	public void sendInfoMessage(String content)
	{
		Message msg = Message.obtain(null, 26);
		msg.obj = content;
		sendMessage(msg);
	}
}
