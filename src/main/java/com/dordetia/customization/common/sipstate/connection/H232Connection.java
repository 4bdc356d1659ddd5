package com.dordetia.customization.common.sipstate.connection;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Message;
import android.os.Parcel;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android_serialport_api.SerialPort;

/**
 * The link to the handset, in the manner of the RIL: requests go out as length-prefixed Parcels
 * (request code, serial, payload) on the handset's serial port; the handset answers each with a
 * solicited frame (0, serial, error, result) and reports its own events as unsolicited frames
 * (1, code, payload), which go to the ResponseHandler. Without the device, requests wait.
 */
public class H232Connection {
    private static final String TAG = "H232Connection";
    /** The handset's serial port. */
    public static final String DEVICE = "/dev/h232";
    private static final int RESPONSE_SOLICITED = 0;
    private static final int RESPONSE_UNSOLICITED = 1;

    public interface ResponseHandler {
        Object processSolicited(int request, Parcel p);

        Object processUnsolicited(int response, Parcel p);

        String requestToString(int requestId);
    }

    private final ResponseHandler handler;
    private final List<H232Request> pending = new ArrayList<>();
    private DataOutputStream out;

    public H232Connection(Context context, ResponseHandler handler) {
        this.handler = handler;
        try {
            SerialPort port = new SerialPort(new File(DEVICE), 115200, 0);
            out = new DataOutputStream(port.getOutputStream());
            final DataInputStream in = new DataInputStream(port.getInputStream());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(in);
                }
            }, "H232 reader").start();
        } catch (Exception e) {
            DordetiaLog.e(TAG, "no handset at " + DEVICE + ": " + e);
        }
    }

    public H232Request obtainRequest(int request, Message response) {
        return new H232Request(request, response);
    }

    public void send(H232Request rr) {
        synchronized (pending) {
            pending.add(rr);
        }
        if (out == null) {
            DordetiaLog.d(TAG, rr.serialString() + " queued " + handler.requestToString(rr.request));
            return;
        }
        byte[] data = rr.parcel.marshall();
        try {
            synchronized (this) {
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            DordetiaLog.e(TAG, rr.serialString() + " send failed: " + e);
            boolean removed;
            synchronized (pending) {
                removed = pending.remove(rr);
            }
            if (removed && rr.response != null) {
                AsyncResult.forMessage(rr.response, null, e);
                rr.response.sendToTarget();
            }
        }
    }

    private void readLoop(DataInputStream in) {
        try {
            while (true) {
                int length = in.readInt();
                if (length < 0) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] data;
                try {
                    data = new byte[length];
                } catch (OutOfMemoryError e) {
                    throw new IOException("bad frame length " + length);
                }
                in.readFully(data);
                Parcel p = Parcel.obtain();
                p.unmarshall(data, 0, data.length);
                p.setDataPosition(0);
                try {
                    if (p.readInt() == RESPONSE_UNSOLICITED) {
                        handler.processUnsolicited(p.readInt(), p);
                    } else {
                        processResponse(p);
                    }
                } catch (RuntimeException e) {
                    DordetiaLog.e(TAG, "bad frame from the handset: " + e);
                }
                p.recycle();
            }
        } catch (IOException e) {
            DordetiaLog.e(TAG, "handset link closed: " + e);
        }
    }

    private void processResponse(Parcel p) {
        int serial = p.readInt();
        int error = p.readInt();
        H232Request rr = null;
        synchronized (pending) {
            for (H232Request r : pending) {
                if (r.serial == serial) {
                    rr = r;
                    pending.remove(r);
                    break;
                }
            }
        }
        if (rr == null) {
            DordetiaLog.w(TAG, "reply to an unknown serial " + serial);
            return;
        }
        Object ret = null;
        Throwable ex = null;
        if (error == 0) {
            ret = handler.processSolicited(rr.request, p);
        } else {
            ex = new IOException("handset error " + error);
        }
        DordetiaLog.d(TAG, rr.serialString() + "< " + handler.requestToString(rr.request) + " error " + error);
        if (rr.response != null) {
            AsyncResult.forMessage(rr.response, ret, ex);
            rr.response.sendToTarget();
        }
    }

    public Object readResult(Parcel p) {
        int n = p.readInt();
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = p.readInt();
        }
        return r;
    }

    public Object readString(Parcel p) {
        return p.readString();
    }

    public Object readVoid(Parcel p) {
        return null;
    }

    public Object readMessage(Parcel p) {
        return new String[]{p.readString(), p.readString()};
    }

    public Object readRequest(Parcel p) {
        int n = p.readInt();
        String[] r = new String[n];
        for (int i = 0; i < n; i++) {
            r[i] = p.readString();
        }
        return r;
    }
}
