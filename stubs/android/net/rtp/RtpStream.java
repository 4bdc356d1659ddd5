// Stand-in for the platform's android.net.rtp.RtpStream (a separate framework jar on devices, not in android-all).
package android.net.rtp;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class RtpStream {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SEND_ONLY = 1;
    public static final int MODE_RECEIVE_ONLY = 2;

    private final InetAddress mLocalAddress;
    private final DatagramSocket mSocket;
    private long mNative;
    private InetAddress mRemoteAddress;
    private int mRemotePort = -1;
    private int mMode = MODE_NORMAL;

    RtpStream(InetAddress address) throws SocketException {
        mSocket = new DatagramSocket(new InetSocketAddress(address, 0));
        mLocalAddress = address;
        mNative = mSocket.hashCode();
    }

    public InetAddress getLocalAddress() {
        return mLocalAddress;
    }

    public int getLocalPort() {
        return mSocket.getLocalPort();
    }

    public InetAddress getRemoteAddress() {
        return mRemoteAddress;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public boolean isBusy() {
        return false;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void associate(InetAddress address, int port) {
        mRemoteAddress = address;
        mRemotePort = port;
    }

    public void release() {
        mSocket.close();
    }
}
