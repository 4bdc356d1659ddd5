package com.dordetia.customization.common.sipstate.connection;

import android.content.Context;
import android.os.Message;
import android.os.Parcel;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The link to the handset: requests out, solicited replies and unsolicited reports in through the
 * ResponseHandler. No handset channel is attached here, so sent requests wait for a reply.
 */
public class H232Connection {

    public interface ResponseHandler {
        Object processSolicited(int request, Parcel p);

        Object processUnsolicited(int response, Parcel p);

        String requestToString(int requestId);
    }

    private final ResponseHandler handler;
    private final List<H232Request> pending = new ArrayList<>();

    public H232Connection(Context context, ResponseHandler handler) {
        this.handler = handler;
    }

    public H232Request obtainRequest(int request, Message response) {
        return new H232Request(request, response);
    }

    public void send(H232Request rr) {
        synchronized (pending) {
            pending.add(rr);
        }
        DordetiaLog.d("H232Connection", rr.serialString() + " queued " + handler.requestToString(rr.request));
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
