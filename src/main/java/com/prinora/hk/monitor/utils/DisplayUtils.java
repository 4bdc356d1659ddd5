package com.prinora.hk.monitor.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px, by a context's density or, without one, the system's.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
