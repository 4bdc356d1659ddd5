package com.dordetia.test;

import com.dordetia.utils.RootUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device's su binary: the test host is a device that is not rooted. RootUtils
 * would run the host's own su (tests may run as root), so no root command ever reaches a shell;
 * each one asked for is kept for tests to check.
 */
@Implements(RootUtils.class)
public class ShadowRootUtils {

    public static final List<String> commands = new CopyOnWriteArrayList<>();

    @Implementation
    protected static boolean isDeviceRooted() {
        return false;
    }

    @Implementation
    protected static boolean runRootCommand(String command) {
        commands.add(command);
        return false;
    }
}
