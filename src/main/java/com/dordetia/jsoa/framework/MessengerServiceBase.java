package com.dordetia.jsoa.framework;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public abstract class MessengerServiceBase extends Service {
	private static final String TAG = "MessengerServiceBase";
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	private Messenger sender = null;
	private LooperThread mLooperThread = null;
	
	public void initSender() {
		if (sender == null) {
			if (mLooperThread != null) {
				DordetiaLog.d(TAG, "mLooperThread != null");
				sender = new Messenger(new Handler(mLooperThread.getLooper(), callback));
			} else {
				DordetiaLog.d(TAG, "mLooperThread == null");
				sender = new Messenger(new Handler(callback));
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		initSender();
		return sender.getBinder();
	}

	Handler.Callback callback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// what 0: a client registers, what 1: a client unregisters
			if(msg.what == 0){
				mClients.add(msg.replyTo);
				Message m = Message.obtain(null,0);
				try {
					msg.replyTo.send(m);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what == 1){
				mClients.remove(msg.replyTo);
			}
			else{
				MessengerServiceBase.this.handleMessage(msg);
			}
			return true;
		}
	};
	
	protected abstract void handleMessage(Message msg);
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null&&intent.getBooleanExtra("useLooperThread", false)&&(mLooperThread == null)) {
			mLooperThread = new LooperThread();
			mLooperThread.start();
		}
		return onServiceStarted(intent, flags, startId);
	}

	protected abstract int onServiceStarted(Intent intent, int flags, int startId);
	
	@Override
	public void onDestroy() {
		if(mLooperThread!=null){
			mLooperThread.getLooper().quit();
			mLooperThread = null;
		}
		onServiceDestory();
		super.onDestroy();
	}
	
	protected abstract void onServiceDestory();
	
	public void broadcast(Message msg) {
		if (mClients.size() >0) {
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					Message broadcastMsg = Message.obtain(msg);
					mClients.get(i).send(broadcastMsg);
				} catch (RemoteException e) {
					mClients.remove(i);
				}
				if(i==0){
					sendMessageToSelf(msg);
				}
			}
		} else {
			sendMessageToSelf(msg);
		}
	}
	
	public void sendMessageToSelf(Message msg){
		initSender();
		if (sender == null) {
			DordetiaLog.d(TAG,"Messenger is not initialized");
			return;
		}
		
		try {
			sender.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
