package com.dordetia.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Each lookup passes null on when the step before found nothing, so callers get 0 instead of an
 * exception.
 */
public class DisplayUtils2 {

	private static WindowManager getWindowManager(Context context) {
		Object localObject = context.getSystemService("window");
		if (localObject != null) {
			localObject = (WindowManager) localObject;
		} else {
			localObject = null;
		}
		return (WindowManager) localObject;
	}

	private static Display getDefaultDisplay(Context context) {
		Object localObject = getWindowManager(context);
		if (localObject == null) {
			localObject = null;
		} else {
			localObject = ((WindowManager) localObject).getDefaultDisplay();
		}
		return (Display) localObject;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics localDisplayMetrics = getDisplayMetrics(context);
		int i;
		if (localDisplayMetrics != null) {
			i = localDisplayMetrics.heightPixels;
		} else {
			// 0 means no window service or default display was available.
			i = 0;
		}
		return i;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics localDisplayMetrics = getDisplayMetrics(context);
		int i;
		if (localDisplayMetrics != null) {
			i = localDisplayMetrics.widthPixels;
		} else {
			i = 0;
		}
		return i;
	}

	/**
	 * Fills a new DisplayMetrics from the default display, or returns null when there is none.
	 */
	private static DisplayMetrics getDisplayMetrics(Context context) {
		Object localObject = getDefaultDisplay(context);
		DisplayMetrics localDisplayMetrics;
		if (localObject != null) {
			localDisplayMetrics = new DisplayMetrics();
			((Display) localObject).getMetrics(localDisplayMetrics);
			localObject = localDisplayMetrics;
		} else {
			localObject = null;
		}
		return (DisplayMetrics) localObject;
	}

}
