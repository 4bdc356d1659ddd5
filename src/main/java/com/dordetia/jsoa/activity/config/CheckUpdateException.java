/*
 * Shows a title-less alert with the update_exception message that cannot be cancelled, and its
 * only button closes the activity, so the user must acknowledge it before leaving.
 */
package com.dordetia.jsoa.activity.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.dordetia.jsoa.R;

public class CheckUpdateException extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);


			new AlertDialog.Builder(this).setMessage(R.string.update_exception)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// Because the dialog cannot be cancelled, closing the activity is the only
						// way out.
						finish();
					
				}
			}).show();
		
	}
}
