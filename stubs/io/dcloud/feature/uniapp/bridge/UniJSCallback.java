// Stand-in for the DCloud uni-app runtime (uniapp-v8-release.aar, not served by any registry): the types the module uses.
package io.dcloud.feature.uniapp.bridge;

/**
 * A JS callback: invoke answers once and drops it; invokeAndKeepAlive keeps it for more.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
