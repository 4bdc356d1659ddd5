package com.dordetia.test;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric creates the Application for every test in one process, while LeakCanary may be
 * installed once per process; in tests the install hands back the disabled watcher.
 */
@Implements(LeakCanary.class)
public class ShadowLeakCanary {

    @Implementation
    protected static RefWatcher install(Application application) {
        return RefWatcher.DISABLED;
    }
}
