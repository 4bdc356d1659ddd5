// Stand-in for com.serenegiant.b.d of the recording library (obfuscated MediaVideoEncoder, not served): camera NV21 frames -> MediaCodec H.264 -> the muxer's MP4 and rtpSender.
package com.serenegiant.b;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import mediacodec.com.libvideo.rtpSender;

public class d extends b {
    private final rtpSender sender;
    private final int sessionId, width, height;
    private MediaCodec codec;
    private byte[] config = new byte[0];
    private int track = -1;
    private boolean running;
    private long startNanos;

    public d(c muxer, b.a listener, rtpSender sender, int sessionId, int width, int height) {
        super(muxer, listener);
        this.sender = sender;
        this.sessionId = sessionId;
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (listener != null) listener.a(this);
    }

    @Override
    synchronized void start() {
        codec.start();
        startNanos = System.nanoTime();
        running = true;
    }

    /** One NV21 preview frame: sent to the codec as NV12, then whatever it has ready is drained. */
    public synchronized void a(byte[] nv21) {
        if (!running) return;
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer in = codec.getInputBuffer(index);
            int ySize = width * height, size = Math.min(Math.min(nv21.length, ySize * 3 / 2), in.remaining());
            byte[] nv12 = nv21.clone();
            for (int i = ySize; i + 1 < size; i += 2) {
                nv12[i] = nv21[i + 1];
                nv12[i + 1] = nv21[i];
            }
            in.put(nv12, 0, size);
            codec.queueInputBuffer(index, 0, size, (System.nanoTime() - startNanos) / 1000, 0);
        }
        drain();
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index;
        while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                byte[] data = new byte[info.size];
                out.position(info.offset);
                out.get(data);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    config = data;
                } else {
                    if (track >= 0) {
                        out.position(info.offset);
                        muxer.write(track, out, info);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && config.length > 0) {
                        byte[] withConfig = new byte[config.length + data.length];
                        System.arraycopy(config, 0, withConfig, 0, config.length);
                        System.arraycopy(data, 0, withConfig, config.length, data.length);
                        data = withConfig;
                    }
                    sender.sendh264(sessionId, data, data.length);
                }
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    @Override
    synchronized void stop() {
        if (!running) return;
        running = false;
        try {
            codec.stop();
        } finally {
            codec.release();
            muxer.stopMuxer();
            if (listener != null) listener.b(this);
        }
    }
}
