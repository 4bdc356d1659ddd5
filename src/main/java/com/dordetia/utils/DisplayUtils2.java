/*
 * Reads the pixel size of the default display through the window manager service; each lookup step
 * returns null when the one before it did, so the public getters return 0 instead of throwing when
 * no window manager or display is available.
 */
package com.dordetia.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils2 {

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	private static Display getDefaultDisplay(Context context) {
		WindowManager windowManager = getWindowManager(context);
		return windowManager == null ? null : windowManager.getDefaultDisplay();
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics != null ? metrics.heightPixels : 0;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics != null ? metrics.widthPixels : 0;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		Display display = getDefaultDisplay(context);
		if (display == null) {
			return null;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the fresh metrics object in place; the getters then read its heightPixels or
		// widthPixels.
		display.getMetrics(metrics);
		return metrics;
	}

}
