// Stand-in for com.serenegiant.b.c of the recording library (obfuscated MediaMuxerWrapper, not served): an MP4 muxer over android.media.MediaMuxer for its encoders.
package com.serenegiant.b;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class c {
    private final MediaMuxer muxer;
    private final List<b> encoders = new ArrayList<b>();
    private boolean started;

    public c(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void add(b encoder) {
        encoders.add(encoder);
    }

    /** Prepares the encoders. */
    public void a() throws IOException {
        for (b encoder : encoders) encoder.prepare();
    }

    /** Starts recording. */
    public void b() {
        for (b encoder : encoders) encoder.start();
    }

    /** Stops recording. */
    public void c() {
        for (b encoder : encoders) encoder.stop();
    }

    /** Whether the muxer is writing. */
    public synchronized boolean e() {
        return started;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        muxer.start();
        started = true;
        return track;
    }

    synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) muxer.writeSampleData(track, data, info);
    }

    synchronized void stopMuxer() {
        if (started) {
            started = false;
            muxer.stop();
        }
        muxer.release();
    }
}
