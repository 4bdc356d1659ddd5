// Stand-in for the DCloud UTS runtime's UTSAndroid (not served by any registry): the uni-app host
// sets the activity that the page runs in.
package io.dcloud.uts

import android.app.Activity

object UTSAndroid {
    private var activity: Activity? = null

    @JvmStatic
    fun setUniActivity(uniActivity: Activity?) {
        activity = uniActivity
    }

    @JvmStatic
    fun getUniActivity(): Activity? = activity
}
