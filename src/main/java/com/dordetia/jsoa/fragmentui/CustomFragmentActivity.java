/*
 * Hosts a tab-based main screen and keeps one static reference to the live instance so other code
 * can reach it through getInstance. Creation registers a broadcast receiver for hardware key
 * actions and may build optional key and environment helpers; onDestroy releases each of them. The
 * public show methods hand a fragment type to displayFragment, which runs changeCurrentFragment,
 * then switchFragment, then commitFragment on the UI thread. selectTab sets currentType and
 * highlights one tab layout; isGroupCall, isDialer and onKeyDown read that type. Touch events go
 * to registered TouchListener observers before normal dispatch.
 */
package com.dordetia.jsoa.fragmentui;

import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dordetia.customization.HeadpieceKeyHandler;
import com.dordetia.customization.TinyEnvironment;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.receiver.AllKeyBroadcastReceiver;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public class CustomFragmentActivity extends FragmentActivity implements View.OnClickListener, com.serenegiant.usb.b.a {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	private static CustomFragmentActivity sInstance = null;
	/**
	 * Static, so other code can read it without an instance; it is true from onResume until
	 * onStop, and onPause does not clear it.
	 */
	public static Boolean isActive = false;

	private RelativeLayout pttLayout, contactsLayout, dialerLayout, smsLayout, settingsLayout;
	private RelativeLayout aboutInsteadOfChatLayout, aboutInsteadOfSettingsLayout;
	private RelativeLayout emsLayout, discoveryLayout;
	
	private AllKeyBroadcastReceiver keyReceiver;
	private Fragment fragmentSlotO = null;
	private Fragment fragmentSlotP = null;
	private Fragment fragmentSlotQ = null;
	private Fragment fragmentSlotR = null;
	private Fragment fragmentSlotS = null;
	private Fragment fragmentSlotT = null;
	private Fragment fragmentSlotU = null;
	private Fragment fragmentSlotV = null;
	private Fragment fragmentSlotW = null;
	private Fragment fragmentSlotX = null;
	private Fragment fragmentSlotY = null;
	private Fragment fragmentSlotZ = null;
	private Fragment fragmentSlotA = null;
	private Fragment fragmentSlotB = null;
	private Fragment fragmentSlotC = null;
	private Fragment fragmentSlotD = null;
	private Fragment fragmentSlotE = null;
	private Fragment fragmentSlotF = null;
	private Fragment fragmentSlotG = null;
	private Fragment fragmentSlotH = null;
	private Fragment fragmentSlotI = null;
	private Fragment fragmentSlotJ = null;
	private Fragment fragmentSlotK = null;
	private Fragment fragmentSlotL = null;
	private Fragment fragmentSlotM = null;
	private Fragment fragmentSlotN = null;
	private Fragment fragmentSlotO2 = null;
	String logTag = "CustomFragmentActivity";
	private Fragment fragmentSlotP2 = null;
	private com.serenegiant.usb.b usbMonitor;
	/**
	 * currentType is written only by selectTab, while lastType is written only by switchFragment,
	 * so the two can differ until selectTab is called.
	 */
	private FragmentType currentType;
	private FragmentType lastType;
	/**
	 * Stays null unless the headpiece preference is enabled, which is why onDestroy checks it
	 * before calling unregister.
	 */
	HeadpieceKeyHandler customHelper = null;
	private TinyEnvironment tinyEnvironment = null;
	/**
	 * True only when selectTab last received GROUPCALL; GISPTT or GROUPS highlight the same tab
	 * but return false here.
	 */
	public boolean isGroupCall() {//ptt对讲界面
		boolean flag=false;
		if (currentType ==FragmentType.GROUPCALL) {
			flag = true;
		}
	   return flag;
	}
	
	/**
	 * Setting this on a view makes its clicks do nothing.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
		}
	};
	
	//处理UI事件的观察者
	public static interface TouchListener {
		public boolean onTouch(MotionEvent ev);
	}
	/**
	 * Each listener gets every touch event in dispatchTouchEvent, in insertion order.
	 */
	private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the receiver and helpers are built, so getInstance already works while
		// they start up.
		sInstance = this;
		// SOS (the action in preference sosAction), one-key calls and group switching keys.
		keyReceiver = new AllKeyBroadcastReceiver();
		IntentFilter keyFilter = new IntentFilter();
		// Unlike the fixed actions below, the SOS action name is configurable and is read from
		// shared preferences each time the activity is created.
		String sosAction = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("sosAction", "");
		if (!"".equals(sosAction)) {
			keyFilter.addAction(sosAction);
		}
		keyFilter.addAction("com.zdzt.ONE_KEY_AUDIO");
		keyFilter.addAction("com.zdzt.ONE_KEY_VIDEO");
		keyFilter.addAction("com.zdzt.VOLUME_LONG_ADD");
		keyFilter.addAction("com.zdzt.VOLUME_LONG_RED");
		// Registered in onCreate and unregistered in onDestroy rather than tied to
		// onResume/onStop, so key broadcasts still arrive while the activity is stopped.
		registerReceiver(keyReceiver, keyFilter);
		if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isOpenRailwayHeadpiece", false)) {
			customHelper = new HeadpieceKeyHandler(this);
		}
		// The environment helper is built only when TinyEnvironment.isPresent() reports true;
		// otherwise the field stays null and onDestroy skips release.
		if (TinyEnvironment.isPresent()) {
			tinyEnvironment = new TinyEnvironment(this);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this check, an older instance being destroyed could wipe the reference to a
		// newer one.
		if (sInstance == this) {
			sInstance = null;
		}
		// The field is set to null after its two calls, so this block runs at most once.
		if (usbMonitor != null) {
			usbMonitor.c();
			usbMonitor.a();
			usbMonitor=null;
		}
		
		if (keyReceiver!=null) {
			unregisterReceiver(keyReceiver);
		}
		if (customHelper != null) {
			customHelper.unregister();
		}
		if (tinyEnvironment != null) {
			tinyEnvironment.release();
		}
	}


	public void handleMessage(Message msg) {
	}

	/**
	 * Synchronized like its callers; switchFragment always passes a null fragment, and this body
	 * only logs.
	 */
	private synchronized void commitFragment(Fragment fragment, FragmentType newType,boolean fromFragment, Bundle args) {
		 
		
		DordetiaLog.v(logTag, "end!!!");

	}

	private synchronized void changeCurrentFragment(FragmentType newType, Bundle args) {
		// Logs whether args were given and the requested and current types, then delegates with
		// fromCreate set to false.
		DordetiaLog.v(logTag, "changeCurrentFragment,args:"+(args==null?"NULL":"OK"));
		DordetiaLog.v(logTag, "newtype:"+newType);
		DordetiaLog.v(logTag, "current:"+currentType);
		switchFragment(newType, args, false);
	}
	
	/**
	 * 切换Fragment
	 * @param newType
	 * @param args
	 * @param fromCreate
	 */
	private synchronized void switchFragment(FragmentType newType, Bundle args,
			boolean fromCreate) {
		// Records the requested type before commitFragment runs; currentType is left for selectTab
		// to change.
		lastType = newType;
		commitFragment(null, newType, fromCreate, args);
	}

	private void clearTabSelection() {
		// Each tab gets both a transparent background and a cleared selected state, so a
		// state-list drawable and the solid color are reset together.
		pttLayout.setBackgroundColor(Color.TRANSPARENT);
		pttLayout.setSelected(false);
		contactsLayout.setBackgroundColor(Color.TRANSPARENT);
		contactsLayout.setSelected(false);
		dialerLayout.setBackgroundColor(Color.TRANSPARENT);
		dialerLayout.setSelected(false);
		settingsLayout.setBackgroundColor(Color.TRANSPARENT);
		settingsLayout.setSelected(false);
		smsLayout.setBackgroundColor(Color.TRANSPARENT);
		smsLayout.setSelected(false);
		discoveryLayout.setBackgroundColor(Color.TRANSPARENT);
		discoveryLayout.setSelected(false);
		emsLayout.setBackgroundColor(Color.TRANSPARENT);
		emsLayout.setSelected(false);
	}

	/**
	 * The tab layouts must be assigned before this is called. Example: CONTACT clears all seven
	 * tabs, then paints contactsLayout blue and marks it selected.
	 */
	public void selectTab(FragmentType fragmentType) {
		currentType = fragmentType;
		clearTabSelection();
		switch (fragmentType) {
			case GROUPCALL:
			case GISPTT:
			case GROUPS:
			case GROUPMEMBERS:
			case PTT_CONTACTS: {
				pttLayout.setBackgroundColor(Color.BLUE);
				pttLayout.setSelected(true);
			} break;

			case CONTACTS:
			case CONTACT: {
				contactsLayout.setBackgroundColor(Color.BLUE);
				contactsLayout.setSelected(true);
			} break;

			case DIALER: {
				dialerLayout.setBackgroundColor(Color.BLUE);
				dialerLayout.setSelected(true);
			} break;

			// The two about tabs are only marked selected and get no blue background.
			case ABOUT_INSTEAD_OF_CHAT: {
				aboutInsteadOfChatLayout.setSelected(true);
			} break;

			case ABOUT_INSTEAD_OF_SETTINGS: {
				aboutInsteadOfSettingsLayout.setSelected(true);
			} break;

			case SMS_COMPOSE:
			case SMS_CONTACT: //Chat History
			case CHAT:
			case CHATLIST:
			{
				smsLayout.setBackgroundColor(Color.BLUE);
				smsLayout.setSelected(true);
			} break;

			case EMS: {
				emsLayout.setBackgroundColor(Color.BLUE);
				emsLayout.setSelected(true);
			}break;

			case DISCOVERY:
			case EVENTLIST:
			case EVENTDETAILS:
			case EVENTINSTRUCTMSG:
			case EVENTMSGUPLOAD:
			case EVENTINSTRUCTDETAILS:
			case EVENTADDREPORT:
			case DISASTERLIST:
			case DISASTERREPORT: {
				discoveryLayout.setBackgroundColor(Color.BLUE);
				discoveryLayout.setSelected(true);
			} break;

			case SETTINGS:
			case USER_MANAGE_SETTINGS: //User Management
			case ACCOUNT_SETTINGS:
			case AUDIO_SETTINGS:
			case ADVANCE_SETTINGS:
			case VIDEO_SETTINGS:
			case GPS_SETTINGS:
			case ABOUT:
			case PROFESSIONAL_SETTINGS:
			case PTT_SETTINGS:{
				settingsLayout.setBackgroundColor(Color.BLUE);
				settingsLayout.setSelected(true);
			} break;
		}

	}

	/**
	 * Posting through runOnUiThread lets the show methods be called from any thread; on the UI
	 * thread Android runs the runnable at once.
	 */
	private void displayFragment(final FragmentType type, final Bundle args) {
		DordetiaLog.v(logTag, "displayFragment "+type+",args:"+(args==null?"NULL":"OK"));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DordetiaLog.v(logTag, "displayFragment,args:"+(args==null?"NULL":"OK"));
				changeCurrentFragment(type, args);
			}
		});
	}

	/**
	 * 跳转到拨号界面
	 */
	public void showDialer() {
		displayFragment(FragmentType.DIALER, null);
	}


	/**
	 * 跳转到PTT对讲界面
	 * @param args
	 */
    public void showPtt(Bundle args) {
		DordetiaLog.v(logTag, "displayPTT,args:"+(args==null?"NULL":"OK"));
		// In offline mode the PTT screen request is dropped and no switch happens.
		if(!JsoaGlobalVar.isOffLineMode) { //离线模式下不跳转
			displayFragment(FragmentType.GROUPCALL, args);
		}
	}

    /**
     * 发送短信界面
     * @param args
     */
	public void showSmsCompose(Bundle args) {
		displayFragment(FragmentType.SMS_COMPOSE, args);
	}

	public static final boolean isInstanceCreated() {
		return sInstance != null;
	}

	/**
	 * Throws a RuntimeException when no instance exists, so callers outside the activity lifecycle
	 * should check isInstanceCreated first.
	 */
	public static final CustomFragmentActivity getInstance() {
		if (sInstance != null)
			return sInstance;
		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}

	@Override
	public void a(UsbDevice device, com.serenegiant.usb.b.b_2 fragment) {


	}
	
    public void onReady() {

    }
	
	public boolean isDialer() {
		return currentType == FragmentType.DIALER;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Neither type check changes the flow; the back key always reaches the default handling
		// below.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(currentType == FragmentType.SMS_COMPOSE) {
			}
			if(currentType == FragmentType.DISASTERLIST) {
			}
		}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
	 	switch (v.getId()) {
		 	default: break;
	 	}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (TouchListener touchListener : touchListeners) {
			// Return values are ignored, so an observer cannot consume the event; the activity
			// still dispatches it normally.
			touchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu be shown even though no items are added here.
		return true;
	}

}
