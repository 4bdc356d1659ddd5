package mediacodec.com.libvideo;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives H.264 over RTP/UDP (RFC 6184: single NAL unit, STAP-A and FU-A packets) and gives back whole
 * access units as an Annex-B byte stream (00 00 00 01 before each NAL unit). An access unit ends with the
 * marker bit, or when a packet of a newer timestamp arrives; a fragmented NAL unit with a lost fragment is
 * dropped. Sessions are known by int handles.
 */
public class rtpRecver {
    private static final String tag = "rtpRecver";
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

    private static class Session {
        DatagramSocket socket;
        byte[] packet = new byte[65536];
        int packetLength;
        boolean pending;
        byte[] unit = new byte[65536];
        int unitLength;
        long timestamp = -1;
        int lastSequence = -1;
        boolean inFragment;
        int fragmentStart;

        void write(byte[] data, int offset, int length) {
            if (unitLength + length > unit.length) {
                unit = Arrays.copyOf(unit, Math.max(unit.length * 2, unitLength + length));
            }
            System.arraycopy(data, offset, unit, unitLength, length);
            unitLength += length;
        }
    }

    /** Binds localIp:localPort; returns the session handle, -1 on failure. */
    public int create(String localIp, String localPort) {
        try {
            Session session = new Session();
            session.socket = new DatagramSocket(new InetSocketAddress(localIp, Integer.parseInt(localPort)));
            session.socket.setReceiveBufferSize(1024 * 1024);
            session.socket.setSoTimeout(20);
            int handle = nextHandle.getAndIncrement();
            sessions.put(handle, session);
            DordetiaLog.d(tag, "create " + handle + " " + localIp + ":" + localPort);
            return handle;
        } catch (IOException | RuntimeException e) {
            DordetiaLog.e(tag, "create failed: " + e);
            return -1;
        }
    }

    /**
     * Reads packets until an access unit is whole and copies it into buf. Returns its length; 0 when none
     * was completed within the socket timeout (or it was larger than maxLen); -1 for an unknown handle.
     */
    public int readh264(int handle, byte[] buf, int maxLen) {
        Session s = sessions.get(handle);
        if (s == null) {
            return -1;
        }
        synchronized (s) {
            while (true) {
                if (!s.pending) {
                    DatagramPacket datagram = new DatagramPacket(s.packet, s.packet.length);
                    try {
                        s.socket.receive(datagram);
                    } catch (SocketTimeoutException e) {
                        return 0;
                    } catch (IOException e) {
                        return -1;
                    }
                    s.packetLength = datagram.getLength();
                }
                s.pending = false;
                byte[] p = s.packet;
                if (s.packetLength < 13 || (p[0] & 0xC0) != 0x80) {
                    continue;
                }
                int offset = 12 + 4 * (p[0] & 0x0F);
                if ((p[0] & 0x10) != 0 && offset + 4 <= s.packetLength) {
                    offset += 4 + 4 * (((p[offset + 2] & 0xFF) << 8) | (p[offset + 3] & 0xFF));
                }
                int end = s.packetLength - ((p[0] & 0x20) != 0 ? p[s.packetLength - 1] & 0xFF : 0);
                if (offset >= end) {
                    continue;
                }
                boolean marker = (p[1] & 0x80) != 0;
                int sequence = ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                long timestamp = ((p[4] & 0xFFL) << 24) | ((p[5] & 0xFF) << 16) | ((p[6] & 0xFF) << 8) | (p[7] & 0xFF);
                if (s.unitLength > 0 && timestamp != s.timestamp) {
                    // the unit before ended without its marker packet: hand it on, keep this packet
                    s.pending = true;
                    return takeUnit(s, buf, maxLen);
                }
                s.timestamp = timestamp;
                boolean lost = s.lastSequence >= 0 && sequence != ((s.lastSequence + 1) & 0xFFFF);
                s.lastSequence = sequence;
                addPayload(s, p, offset, end, lost);
                if (marker) {
                    return takeUnit(s, buf, maxLen);
                }
            }
        }
    }

    public void destory(int handle) {
        Session session = sessions.remove(handle);
        if (session != null) {
            session.socket.close();
        }
    }

    private static void addPayload(Session s, byte[] p, int offset, int end, boolean lost) {
        if (lost && s.inFragment) {
            s.unitLength = s.fragmentStart;
            s.inFragment = false;
        }
        int type = p[offset] & 0x1F;
        if (type >= 1 && type <= 23) {
            s.write(START_CODE, 0, 4);
            s.write(p, offset, end - offset);
        } else if (type == 24) {
            int position = offset + 1;
            while (position + 2 <= end) {
                int size = ((p[position] & 0xFF) << 8) | (p[position + 1] & 0xFF);
                position += 2;
                if (size == 0 || position + size > end) {
                    break;
                }
                s.write(START_CODE, 0, 4);
                s.write(p, position, size);
                position += size;
            }
        } else if (type == 28 && end - offset > 2) {
            int header = p[offset + 1];
            if ((header & 0x80) != 0) {
                s.fragmentStart = s.unitLength;
                s.inFragment = true;
                s.write(START_CODE, 0, 4);
                s.write(new byte[]{(byte) ((p[offset] & 0xE0) | (header & 0x1F))}, 0, 1);
            }
            if (s.inFragment) {
                s.write(p, offset + 2, end - offset - 2);
                if ((header & 0x40) != 0) {
                    s.inFragment = false;
                }
            }
        }
    }

    private static int takeUnit(Session s, byte[] buf, int maxLen) {
        if (s.inFragment) {
            s.unitLength = s.fragmentStart;
            s.inFragment = false;
        }
        int length = s.unitLength;
        s.unitLength = 0;
        if (length > maxLen) {
            DordetiaLog.e(tag, "access unit of " + length + " bytes dropped, buffer " + maxLen);
            return 0;
        }
        System.arraycopy(s.unit, 0, buf, 0, length);
        return length;
    }
}
