// Stand-in for the terminal vendor's JNI power control of the GPS UART (a device; no registry serves it):
// the device is always there and powered, so both calls report success (0).
package android_serialport_api;

public class JoyatelJniNative {
    public static int OpenDevice() {
        return 0;
    }

    public static int GpsUartOn() {
        return 0;
    }
}
