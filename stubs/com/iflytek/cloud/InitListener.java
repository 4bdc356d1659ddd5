// Stand-in for the iFlytek MSC speech SDK (a native speech engine; no registry serves it): the engine's init callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
