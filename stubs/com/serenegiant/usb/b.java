// Stand-in for the obfuscated UVC USB monitor (com.serenegiant.usb.b, a ProGuard-renamed USBMonitor): no USB here.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class b {

    /** Device listener (OnDeviceConnectListener): a(device, ctrlBlock) on detach. */
    public interface a {
        void a(UsbDevice device, b_2 ctrlBlock);
    }

    /** A device's control block (UsbControlBlock). */
    public static class b_2 {
    }

    private a listener;

    public b(Context context, a listener) {
        this.listener = listener;
    }

    /** Unregisters the monitor. */
    public void c() {
    }

    /** Destroys the monitor. */
    public void a() {
        listener = null;
    }
}
