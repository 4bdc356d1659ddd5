/*
 * Thin activity that builds a SipVideoController in onCreate and forwards resume, pause, back key
 * and destroy to it. The controller is called before the superclass in resume and pause, and torn
 * down before super.onDestroy.
 */
package com.dordetia.videoclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dordetia.utils.logUtils.DordetiaLog;

public class SipVideoActivity extends Activity {

	SipVideoController controller = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DordetiaLog.d("SipVideoActivity", "onCreate");
		controller = new SipVideoController(this);
	}

	@Override
	protected void onResume() {
		controller.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		controller.onPause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DordetiaLog.d("SipVideoActivity", "KEYCODE is " + keyCode);
		// Back reports whatever hangUp returns. Every other key returns false without calling
		// super, so default key handling never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DordetiaLog.d("SipVideoActivity", "onKeyDown");
			return controller.hangUp();
		}
		return false;

	}

	@Override
	public void onDestroy() {
		if (controller != null) {
			controller.uninitialize();
			controller.unregisterHandler();
		}
		super.onDestroy();
		DordetiaLog.d("SipVideoActivity", "onDestoryed");
	}
}
