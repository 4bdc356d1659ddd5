/*
 * Plain singleton, not an Android Service. It owns a HandlerThread on which SipVideoServiceCompany
 * handles every message sent through sendMessageToSelf, and it fans messages out to registered
 * client Handlers. init must run before any other call. destroy quits the thread, clears the
 * clients, destroys the company, and drops the instance so a later init builds a fresh one.
 */
package com.dordetia.videoclient;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public class SipVideoService {
	private SipVideoServiceCompany mServiceCompany = null;
	public static SipVideoService instance = null;
	
	HandlerThread mHandlerThread = null;
	Handler mHandler = null;
	ArrayList<Handler> mClients = null;
	
	private SipVideoService(){
		
	}
	
	public static void init(Context mContext){
		if(instance == null){
			instance = new SipVideoService();
			instance.onCreate(mContext);
		}
	}
	
	public static void destroy(){
		if(instance != null){
			instance.onServiceDestory();
			instance = null;
		}
	}
	
	public void onServiceDestory(){
		mHandlerThread.quit();
		mClients.clear();
		
		if(mServiceCompany != null){
			DordetiaLog.d("SipVideoService","onServiceDestory()");
			mServiceCompany.destroy();
		}
	}
	
	public void onCreate(Context context) {
		DordetiaLog.d("SipVideoService","onCreate");
		
		mHandlerThread = new HandlerThread("sipVideoServiceThread");
		mHandlerThread.start();
		mHandler = new ServiceMessageHandler(mHandlerThread.getLooper());
		mClients = new ArrayList<Handler>();
		
		// The company receives this service and the worker looper, so its work and its replies to
		// clients can run on the same thread that ServiceMessageHandler uses.
		mServiceCompany = new SipVideoServiceCompany(context, SipVideoService.this, mHandlerThread.getLooper());
	}
	
	class ServiceMessageHandler extends Handler{

		public ServiceMessageHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			mServiceCompany.handleMessage(msg);
		}
	}
	
	// 将消息复制后转发给所有已注册的客户端Handler
	public void sendMessageToClient(Message msg) {
		for (int i = 0; i < mClients.size(); i++) {
			// Each client gets its own copy because a Message object can sit in only one queue at
			// a time.
			Message sendMsg = new Message();
			sendMsg.copyFrom(msg);
			mClients.get(i).sendMessage(sendMsg);
		}
	}

	public void sendMessageToSelf(Message msg) {
		mHandler.sendMessage(msg);
	}

	public void addClientHandler(Handler handler) {
		mClients.add(handler);
	}
	public void removeClientHandler(Handler handler) {
		mClients.remove(handler);
	}
	
	/**
	 * Only logs; no unbinding happens here.
	 */
	public void companyUnbind() {
		if(mServiceCompany!=null){
			DordetiaLog.d("SipVideoService","unbind to sipSessionService");
		}
	}
}
