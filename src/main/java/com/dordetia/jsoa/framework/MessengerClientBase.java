package com.dordetia.jsoa.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MessengerClientBase {
	private static final String TAG = "MessengerClientBase";
	private Context mContext;
	private ServiceConnection mConnection;
	private Messenger sender;
	private Messenger receiver;
	private boolean mIsBound=false;
	protected List<Message> msgCache = new ArrayList<Message>();
	protected boolean mIsConnected=false;
	
	public MessengerClientBase(Context context) {
		this.mContext = context;
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				sender = new Messenger(service);
				try {
					// what 0: register this client with the service
					Message msg = Message.obtain(null, 0);
					msg.replyTo=receiver;
					sender.send(msg);
					mIsConnected=true;
					for(int i=0;i<msgCache.size();i++){
						sender.send(msgCache.get(i));
					}
					msgCache.clear();
				} catch (RemoteException e) {}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mIsConnected = false;
				sender = null;
			}
		};
		
		receiver = new Messenger(new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				DordetiaLog.d(TAG, "Will handle message "+msg.what);
				// what 0: the service confirmed the registration
				if(msg.what == 0){
					onRegistered();
				} else {
					MessengerClientBase.this.handleMessage(msg);
				}
				return true;
			}
		}));
	}
	
	protected void doBindService(Intent service){
		mIsBound=mContext.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		DordetiaLog.d(TAG, "doBindService "+mIsBound);
	}
	
	public void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			if (sender != null) {
				try {
					// what 1: unregister this client from the service
					Message msg = Message.obtain(null, 1);
					msg.replyTo = receiver;
					sender.send(msg);
				} catch (RemoteException e) {
				}
			}
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
		DordetiaLog.d(TAG, "doUnBindService "+mIsBound);
	}
	
	public void sendMessage(Message msg){
		try {
			DordetiaLog.d(TAG, "bind="+mIsBound+",connected="+mIsConnected+",Send message to service in base:"+msg.toString()+"*"+Integer.toHexString(msg.hashCode()));
			if (mIsConnected) {
				sender.send(msg);
			}else{
				msgCache.add(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public abstract void onRegistered();
	public abstract void handleMessage(Message msg);

}
