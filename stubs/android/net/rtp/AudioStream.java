// Stand-in for the platform's android.net.rtp.AudioStream: binds a real UDP socket for its local port; no audio engine.
package android.net.rtp;

import java.net.InetAddress;
import java.net.SocketException;

public class AudioStream extends RtpStream {
    private AudioCodec mCodec;
    private int mDtmfType = -1;
    private AudioGroup mGroup;

    public AudioStream(InetAddress address) throws SocketException {
        super(address);
    }

    public AudioGroup getGroup() {
        return mGroup;
    }

    public void join(AudioGroup group) {
        if (mGroup != null) {
            mGroup.remove(this);
        }
        mGroup = group;
        if (group != null) {
            group.add(this);
        }
    }

    public AudioCodec getCodec() {
        return mCodec;
    }

    public void setCodec(AudioCodec codec) {
        mCodec = codec;
    }

    public int getDtmfType() {
        return mDtmfType;
    }

    public void setDtmfType(int type) {
        mDtmfType = type;
    }
}
