// Stand-in for the DCloud uni-app runtime (uniapp-v8-release.aar, not served by any registry): the types the module uses.
package io.dcloud.feature.uniapp.common;

/**
 * A native module: the runtime sets mUniSDKInstance to the page's instance before a JS call.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
