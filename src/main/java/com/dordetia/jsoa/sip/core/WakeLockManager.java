/*
 * Counts the holders of one partial wake lock shared by the process. acquire adds a holder and
 * takes the lock if it is not already held, and release removes a holder and frees the lock once
 * no holder is left. Holders are kept in a set, so an object that acquires twice counts once, and
 * a single release frees it.
 */
package com.dordetia.jsoa.sip.core;

import android.content.Context;
import android.os.PowerManager;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.HashSet;

public class WakeLockManager {

    private static volatile WakeLockManager instance;

    private HashSet<Object> holders = new HashSet<Object>();

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private WakeLockManager(Context context){
        this.powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * The double-checked singleton keeps the context from the first call only; contexts passed in
     * later calls are ignored.
     */
    public static WakeLockManager getInstance(Context context)
    {
        if(instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    instance = new WakeLockManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized void reset()
    {
        holders.clear();
        // With the set already cleared, release(null) frees the lock if it is held.
        release(null);
        DordetiaLog.v("SipWakeLock","~~~ hard reset wakelock");
    }

    public synchronized void acquire(Object holder){
        holders.add(holder);
        if (wakeLock == null) {
            wakeLock =powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SipWakeLock");
        }
        // Acquiring only when the lock is not held keeps a single outstanding acquire, so one
        // release is enough to free it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        DordetiaLog.v("SipWakeLock","acquire wakelock: holder count="+holders.size());
    }

    public synchronized void release(Object holder) {
        holders.remove(holder);
        if ((wakeLock != null) && (holders.isEmpty()) && (wakeLock.isHeld())){
            wakeLock.release();
        }
        DordetiaLog.v("SipWakeLock","release wakelock: holder count="+holders.size());
    }

}
