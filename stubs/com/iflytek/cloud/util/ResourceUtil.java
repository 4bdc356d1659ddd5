// Stand-in for the iFlytek MSC speech SDK (a native speech engine; no registry serves it): the path of a voice resource in the app's assets.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE { assets, res, path }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "fo|" + (type == RESOURCE_TYPE.assets ? "file:///android_asset/" : "") + path;
    }
}
