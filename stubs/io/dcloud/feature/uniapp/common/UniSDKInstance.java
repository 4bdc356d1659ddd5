// Stand-in for the DCloud uni-app runtime (uniapp-v8-release.aar, not served by any registry): the types the module uses.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * The page's instance: the context is the host activity.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
