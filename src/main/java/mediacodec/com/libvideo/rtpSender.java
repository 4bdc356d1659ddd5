package mediacodec.com.libvideo;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends H.264 access units (Annex-B byte stream) as RTP over UDP (RFC 6184): a NAL unit that fits one
 * packet goes as a single NAL unit packet, a larger one as FU-A fragments. All packets of one access unit
 * share a 90 kHz timestamp and the last one carries the marker bit. Sessions are known by int handles.
 */
public class rtpSender {
    private static final String tag = "rtpSender";
    static final int MAX_PAYLOAD = 1400;
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

    private static class Session {
        DatagramSocket socket;
        InetSocketAddress remote;
        int payloadType;
        int sequence = new Random().nextInt(0x10000);
        int ssrc = new Random().nextInt();
        long startNanos = System.nanoTime();
        byte[] packet = new byte[12 + MAX_PAYLOAD];
    }

    /**
     * Both callers pass (bind address, local port, remote port, remote ip, remote port, payload type);
     * packets go from localIp:localPort to remoteIp:remoteRtpPort. Returns the session handle, -1 on failure.
     */
    public int create(String localIp, String localPort, String remotePort, String remoteIp, String remoteRtpPort, int payloadType) {
        try {
            Session session = new Session();
            session.socket = new DatagramSocket(new InetSocketAddress(localIp, Integer.parseInt(localPort)));
            session.remote = new InetSocketAddress(remoteIp, Integer.parseInt(remoteRtpPort));
            session.payloadType = payloadType & 0x7F;
            int handle = nextHandle.getAndIncrement();
            sessions.put(handle, session);
            DordetiaLog.d(tag, "create " + handle + " " + localIp + ":" + localPort + " -> " + session.remote);
            return handle;
        } catch (IOException | RuntimeException e) {
            DordetiaLog.e(tag, "create failed: " + e);
            return -1;
        }
    }

    /** Sends one access unit; returns 0, or -1 when the handle is unknown or the socket fails. */
    public int sendh264(int handle, byte[] frame, int length) {
        Session session = sessions.get(handle);
        if (session == null) {
            return -1;
        }
        long timestamp = (System.nanoTime() - session.startNanos) * 9 / 100000;
        try {
            synchronized (session) {
                int start = findStartCode(frame, 0, length);
                start = start < 0 ? 0 : start + 3;
                while (start < length) {
                    int next = findStartCode(frame, start, length);
                    int end = next < 0 ? length : next;
                    // a NAL unit never ends in 0x00: those bytes belong to the next start code
                    while (end > start && frame[end - 1] == 0) {
                        end--;
                    }
                    if (end > start) {
                        sendNal(session, frame, start, end - start, next < 0, timestamp);
                    }
                    start = next < 0 ? length : next + 3;
                }
            }
            return 0;
        } catch (IOException e) {
            DordetiaLog.e(tag, "sendh264 failed: " + e);
            return -1;
        }
    }

    public void destory(int handle) {
        Session session = sessions.remove(handle);
        if (session != null) {
            session.socket.close();
        }
    }

    /** Index of the next 00 00 01 at or after from, or -1. */
    static int findStartCode(byte[] data, int from, int length) {
        for (int i = from; i + 2 < length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                return i;
            }
        }
        return -1;
    }

    private void sendNal(Session session, byte[] nal, int offset, int length, boolean lastOfUnit, long timestamp) throws IOException {
        if (length <= MAX_PAYLOAD) {
            System.arraycopy(nal, offset, session.packet, 12, length);
            sendPacket(session, 12 + length, lastOfUnit, timestamp);
            return;
        }
        byte indicator = (byte) ((nal[offset] & 0xE0) | 28);
        int type = nal[offset] & 0x1F;
        int position = offset + 1;
        int remaining = length - 1;
        boolean first = true;
        while (remaining > 0) {
            int chunk = Math.min(MAX_PAYLOAD - 2, remaining);
            boolean last = chunk == remaining;
            session.packet[12] = indicator;
            session.packet[13] = (byte) ((first ? 0x80 : 0) | (last ? 0x40 : 0) | type);
            System.arraycopy(nal, position, session.packet, 14, chunk);
            sendPacket(session, 14 + chunk, lastOfUnit && last, timestamp);
            position += chunk;
            remaining -= chunk;
            first = false;
        }
    }

    private void sendPacket(Session session, int length, boolean marker, long timestamp) throws IOException {
        byte[] p = session.packet;
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | session.payloadType);
        p[2] = (byte) (session.sequence >> 8);
        p[3] = (byte) session.sequence;
        p[4] = (byte) (timestamp >> 24);
        p[5] = (byte) (timestamp >> 16);
        p[6] = (byte) (timestamp >> 8);
        p[7] = (byte) timestamp;
        p[8] = (byte) (session.ssrc >> 24);
        p[9] = (byte) (session.ssrc >> 16);
        p[10] = (byte) (session.ssrc >> 8);
        p[11] = (byte) session.ssrc;
        session.sequence = (session.sequence + 1) & 0xFFFF;
        session.socket.send(new DatagramPacket(p, length, session.remote));
    }
}
