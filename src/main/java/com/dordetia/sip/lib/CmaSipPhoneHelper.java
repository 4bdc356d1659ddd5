/*
 * Keeps one shared instance that stores the application context and hands out the app's private
 * preferences and the SIP phone objects held by CmaSipPhoneManager. setContext must run first: the
 * preference, phone and listener getters return null while no context is stored. The phone getters
 * initialise the manager on demand, then ask it to create a phone before reading it back.
 */
package com.dordetia.sip.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.sip.implement.CmaSipPhoneManager;

public class CmaSipPhoneHelper {
	private Context mContext = null;
	static CmaSipPhoneHelper mcspHelper = new CmaSipPhoneHelper();
	
	private CmaSipPhoneHelper(){};
	public void setContext(Context context)
	{
		// Stores the application context rather than the caller's, so the reference lives as long
		// as the process and not as long as one activity.
		mContext = context.getApplicationContext();
	
	}
	public Context getContext()
	{
		return mContext;
	}
	public static CmaSipPhoneHelper getInstance()
	{
		return mcspHelper;
	}
	public SharedPreferences getSharedPreferences()
	{
		if(mContext == null){
			return null;
		}
		return mContext.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
	}
	public SharedPreferences.Editor getSharedPreferencesEditor()
	{
		if(mContext == null){
			return null;
		}
		// Goes through getSharedPreferences, so edits land in the same private preferences file
		// that readers of this helper see.
		return getSharedPreferences().edit();
	}
	
	public SipPhone getSipPhoneImpl()
	{
		if(mContext == null){
			return null;
		}
		// The first call creates the manager and its phone (the app's start makes the manager, not
		// the phone). Later calls reuse them.
		if(CmaSipPhoneManager.getInstance() == null){
			CmaSipPhoneManager.init(mContext);
		}
		CmaSipPhoneManager.getInstance().createPhone();
		// Once a virtual phone exists it takes priority, so this returns the virtual phone and not
		// the regular one until setSipPhoneImplVirtualNull clears it.
		if(CmaSipPhoneManager.getInstance().getSipVirtualPhone()!=null){
			return CmaSipPhoneManager.getInstance().getSipVirtualPhone();
		}else{
			return CmaSipPhoneManager.getInstance().getSipPhone();
		}
		
	}
	public SipPhone getSipPhoneImplVirtual()
	{
		if(mContext == null){
			return null;
		}
		if(CmaSipPhoneManager.getInstance() == null){
			CmaSipPhoneManager.init(mContext);
		}
		CmaSipPhoneManager.getInstance().createVirtualPhone();
		return CmaSipPhoneManager.getInstance().getSipVirtualPhone();
	}
	public void setSipPhoneImplVirtualNull(){
		CmaSipPhoneManager.getInstance().setVirtualPhoneNull();
	}
	
	
	public GlobalSipPhoneListener getGlobalListener()
	{
		if(mContext == null){
			return null;
		}
		// createPhone runs only when this call is the one that initialises the manager; if the
		// manager already exists, the listener is returned without creating a phone.
		if(CmaSipPhoneManager.getInstance() == null){
			CmaSipPhoneManager.init(mContext);
			CmaSipPhoneManager.getInstance().createPhone();
		}
		return CmaSipPhoneManager.getInstance().getGlobalListener();	
		
	}
	
	
	
}
