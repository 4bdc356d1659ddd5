/*
 * Holds the process-wide SIP phone objects. init builds a single manager, hands the context to
 * CmaSipPhoneHelper and creates one GlobalSipPhoneListener that every phone it creates reports to.
 * createPhone and destroyPhone manage the real phone's lifetime, while the virtual phone is
 * created and dropped on its own. Loading the class also tries to load the native rtp library.
 */
package com.dordetia.sip.implement;

import android.content.Context;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.logUtils.DordetiaLog;

public class CmaSipPhoneManager {
	private static String TAG = "CmaSipPhoneManager";
	private Context mContext;

	private SipPhone mPhone;
	private SipPhone virtualPhone;
	private GlobalSipPhoneListener gspl;
	
	private static CmaSipPhoneManager instance;
	
	/**
	 * Only the first call builds the manager and later contexts are ignored; getInstance returns
	 * null until init has run.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CmaSipPhoneManager(context);
		}
	}

	public static CmaSipPhoneManager getInstance() {
		return instance;
	}
	
	public CmaSipPhoneManager(Context context) {
		mContext = null;
		mPhone = null;
		virtualPhone = null;
		gspl = null;
		mContext = context;
		CmaSipPhoneHelper.getInstance().setContext(mContext);
		gspl = new GlobalSipPhoneListener();
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void createPhone(){
		// Guarded, so repeated calls keep the existing phone until destroyPhone clears the field.
		if(mPhone == null){
			mPhone = new SipPhoneImpl(mContext);
			mPhone.setSipPhoneListener(gspl);
		}
	}
	
	public void createVirtualPhone(){
		// No guard here: each call replaces the reference to any earlier virtual phone with a new
		// one.
		virtualPhone = new SipPhoneImplVirtual(mContext);
		virtualPhone.setSipPhoneListener(gspl);
	}

	public void setVirtualPhoneNull() {
		virtualPhone = null;
	}
	
	public SipPhone getSipPhone(){
		return mPhone;
	}
	public SipPhone getSipVirtualPhone(){
		return virtualPhone;
	}
	public GlobalSipPhoneListener getGlobalListener(){
		return gspl;
	}
	
	public void destroyPhone(){
		if(mPhone !=null){
			mPhone.destroy();
			mPhone = null;
		}
	}
	
	private static void loadOptionalLibrary(String name) {
		try {
			System.loadLibrary(name);
		} catch (Throwable t) {
			DordetiaLog.w("Unable to load optional library lib", name);
		}
	}
	
	// Load the native RTP library if it is available
	static {
		loadOptionalLibrary("rtp");
	}
}
