package com.dordetia.customization.common.sipstate.connection;

import android.os.Message;
import android.os.Parcel;

/**
 * One request to the handset: its code, serial number, Parcel payload and the Message that takes
 * the reply.
 */
public class H232Request {
    private static int nextSerial = 0;

    public final int request;
    public final int serial;
    public final Parcel parcel;
    public final Message response;

    H232Request(int request, Message response) {
        synchronized (H232Request.class) {
            serial = nextSerial++;
        }
        this.request = request;
        this.response = response;
        this.parcel = Parcel.obtain();
        parcel.writeInt(request);
        parcel.writeInt(serial);
    }

    public String serialString() {
        return String.format("[%04d]", serial % 10000);
    }
}
