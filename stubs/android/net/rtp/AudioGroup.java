// Stand-in for the platform's android.net.rtp.AudioGroup: keeps its streams and mode; no audio engine.
package android.net.rtp;

import java.util.ArrayList;
import java.util.List;

public class AudioGroup {
    public static final int MODE_ON_HOLD = 0;
    public static final int MODE_MUTED = 1;
    public static final int MODE_NORMAL = 2;
    public static final int MODE_ECHO_SUPPRESSION = 3;

    private final List<AudioStream> mStreams = new ArrayList<>();
    private int mMode = MODE_ON_HOLD;
    private int mLastDtmf = -1;

    public AudioStream[] getStreams() {
        synchronized (mStreams) {
            return mStreams.toArray(new AudioStream[0]);
        }
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void sendDtmf(int event) {
        mLastDtmf = event;
    }

    public int getLastDtmf() {
        return mLastDtmf;
    }

    public void clear() {
        for (AudioStream s : getStreams()) {
            s.join(null);
        }
    }

    void add(AudioStream stream) {
        synchronized (mStreams) {
            mStreams.add(stream);
        }
    }

    void remove(AudioStream stream) {
        synchronized (mStreams) {
            mStreams.remove(stream);
        }
    }
}
