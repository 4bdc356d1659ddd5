// Stand-in for the H232 handset (grip) device on its serial port (a device; no registry serves it): it reads the
// app's requests, answers each as done, keeps them as text for tests, and sends the handset's own events.
package com.dordetia.standin;

import android.os.Parcel;

import android_serialport_api.SerialPort;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class H232Handset {
    private final String path;
    private final DataOutputStream line;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private int readOffset;

    /** Attaches the handset at this serial device path; it runs until the test ends. */
    public H232Handset(String path) throws IOException {
        this.path = path;
        line = new DataOutputStream(SerialPort.attach(path));
        Thread t = new Thread(this::run, "H232 handset");
        t.setDaemon(true);
        t.start();
    }

    /** The requests the app sent, as "code values...", e.g. "9 1" or "2 groups&current". */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * Sends an event of the handset (1001 dial, 1002 hang up, 1006/1007 PTT, 1015 SMS, 1016 login ...):
     * a String goes as a string, an int[] or String[] as its count and values.
     */
    public void event(int code, Object... values) {
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeInt(code);
        for (Object v : values) {
            if (v instanceof String) {
                p.writeString((String) v);
            } else if (v instanceof int[]) {
                p.writeInt(((int[]) v).length);
                for (int i : (int[]) v) {
                    p.writeInt(i);
                }
            } else {
                p.writeInt(((String[]) v).length);
                for (String s : (String[]) v) {
                    p.writeString(s);
                }
            }
        }
        outgoing.add(p.marshall());
        p.recycle();
    }

    private void run() {
        try {
            while (true) {
                byte[] frame = outgoing.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (frame != null) {
                    line.writeInt(frame.length);
                    line.write(frame);
                    line.flush();
                }
                readRequests();
            }
        } catch (Exception e) {
            // the test is over
        }
    }

    private void readRequests() throws IOException {
        byte[] all = SerialPort.written(path);
        while (all.length - readOffset >= 4) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(all, readOffset, all.length - readOffset));
            int len = in.readInt();
            if (all.length - readOffset - 4 < len) {
                return;
            }
            Parcel p = Parcel.obtain();
            p.unmarshall(Arrays.copyOfRange(all, readOffset + 4, readOffset + 4 + len), 0, len);
            p.setDataPosition(0);
            readOffset += 4 + len;
            int code = p.readInt();
            int serial = p.readInt();
            received.add(code + " " + payload(code, p));
            p.recycle();
            Parcel reply = Parcel.obtain();
            reply.writeInt(0);
            reply.writeInt(serial);
            reply.writeInt(0);
            reply.writeInt(1);
            reply.writeInt(0);
            outgoing.add(reply.marshall());
            reply.recycle();
        }
    }

    private static String payload(int code, Parcel p) {
        if (code == 1 || code == 2 || code == 8 || code == 12) {
            byte[] b = p.createByteArray();
            String s = new String(b, Charset.forName("GB2312"));
            return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
        }
        StringBuilder sb = new StringBuilder();
        int n = p.readInt();
        for (int i = 0; i < n; i++) {
            sb.append(i > 0 ? " " : "").append(code == 9 || code == 10 ? String.valueOf(p.readInt()) : p.readString());
        }
        return sb.toString();
    }
}
