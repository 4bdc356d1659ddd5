/*
 * Shows a message dialog with no title and only a positive button, and finishes the activity when
 * that button is pressed.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.dordetia.jsoa.R;

public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before any content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Because the dialog is not cancelable, the back key cannot dismiss it, so only the button
		// ends the activity.
		new AlertDialog.Builder(this).setMessage(getString(R.string.notJoinGroup_ims)).setCancelable(false)
		.setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}
}
