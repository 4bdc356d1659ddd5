package com.prinora.hk.monitor.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;

import com.pedro.rtsp.utils.ConnectCheckerRtsp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Mic-only RTSP publisher: records the mic (44.1 kHz mono), encodes AAC-LC and pushes it to the
 * server as RTP (RFC 3640) interleaved on the RTSP connection (ANNOUNCE, SETUP, RECORD).
 */
public class RtspOnlyAudio {
    private static final int SAMPLE_RATE = 44100;
    private final ConnectCheckerRtsp checker;
    private AudioRecord audioRecord;
    private MediaCodec encoder;
    private Socket socket;
    private Thread worker;
    private volatile boolean streaming;

    public RtspOnlyAudio(ConnectCheckerRtsp checker) {
        this.checker = checker;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean prepareAudio() {
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64 * 1024);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, size);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception | LinkageError e) {
            release();
            return false;
        }
    }

    public void startStream(String url) {
        streaming = true;
        checker.onConnectionStartedRtsp(url);
        worker = new Thread(() -> run(url), "rtsp-audio");
        worker.start();
    }

    public void stopStream() {
        stopStreamRtp();
    }

    public void stopStreamRtp() {
        boolean was = streaming;
        streaming = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        release();
        if (was) {
            checker.onDisconnectRtsp();
        }
    }

    private void run(String url) {
        try {
            Uri uri = Uri.parse(url);
            socket = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554);
            OutputStream out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=Mic\r\nc=IN IP4 " + uri.getHost() + "\r\nt=0 0\r\n"
                    + "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 MPEG4-GENERIC/" + SAMPLE_RATE + "/1\r\n"
                    + "a=fmtp:97 streamtype=5; profile-level-id=15; mode=AAC-hbr; config=1208; sizeLength=13; indexLength=3; indexDeltaLength=3\r\n"
                    + "a=control:trackID=0\r\n";
            request(out, in, "ANNOUNCE " + url + " RTSP/1.0\r\nCSeq: 1\r\nContent-Type: application/sdp\r\nContent-Length: "
                    + sdp.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + sdp);
            String session = request(out, in, "SETUP " + url + "/trackID=0 RTSP/1.0\r\nCSeq: 2\r\n"
                    + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1;mode=record\r\n\r\n");
            request(out, in, "RECORD " + url + " RTSP/1.0\r\nCSeq: 3\r\nSession: " + session + "\r\n\r\n");
            checker.onConnectionSuccessRtsp();
            push(out);
        } catch (Exception e) {
            if (streaming) {
                streaming = false;
                release();
                checker.onConnectionFailedRtsp(String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Sends one request and reads the reply's head; returns its Session id. A reply other than
     * 200 ends the stream.
     */
    private String request(OutputStream out, BufferedReader in, String request) throws Exception {
        out.write(request.getBytes(StandardCharsets.UTF_8));
        out.flush();
        String status = in.readLine();
        if (status == null) {
            throw new Exception("connection closed");
        }
        String session = "";
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.regionMatches(true, 0, "Session:", 0, 8)) {
                session = line.substring(8).trim().split(";")[0];
            }
        }
        if (status.contains(" 401 ")) {
            checker.onAuthErrorRtsp();
        }
        if (!status.contains(" 200 ")) {
            throw new Exception(status);
        }
        return session;
    }

    private void push(OutputStream out) throws Exception {
        if (audioRecord == null || encoder == null) {
            throw new Exception("audio not prepared");
        }
        audioRecord.startRecording();
        encoder.start();
        byte[] pcm = new byte[2048];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int seq = 0;
        long bytes = 0, since = System.currentTimeMillis();
        while (streaming) {
            int inIndex = encoder.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                int read = Math.max(audioRecord.read(pcm, 0, pcm.length), 0);
                ByteBuffer input = encoder.getInputBuffer(inIndex);
                input.clear();
                input.put(pcm, 0, read);
                encoder.queueInputBuffer(inIndex, 0, read, System.nanoTime() / 1000, 0);
            }
            for (int outIndex = encoder.dequeueOutputBuffer(info, 0); outIndex >= 0;
                 outIndex = encoder.dequeueOutputBuffer(info, 0)) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer frame = encoder.getOutputBuffer(outIndex);
                    byte[] packet = new byte[4 + 12 + 4 + info.size];
                    int rtpLength = packet.length - 4;
                    long timestamp = info.presentationTimeUs * SAMPLE_RATE / 1000000;
                    ByteBuffer p = ByteBuffer.wrap(packet);
                    p.put((byte) '$').put((byte) 0).putShort((short) rtpLength);
                    p.put((byte) 0x80).put((byte) (0x80 | 97)).putShort((short) seq++).putInt((int) timestamp).putInt(0x4D494331);
                    p.putShort((short) 16).putShort((short) (info.size << 3));
                    frame.position(info.offset);
                    frame.get(packet, 20, info.size);
                    out.write(packet);
                    bytes += packet.length;
                }
                encoder.releaseOutputBuffer(outIndex, false);
            }
            long now = System.currentTimeMillis();
            if (now - since >= 1000) {
                checker.onNewBitrateRtsp(bytes * 8 * 1000 / (now - since));
                bytes = 0;
                since = now;
            }
        }
    }

    private void release() {
        try {
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        } catch (Exception ignored) {
        }
        audioRecord = null;
        encoder = null;
    }
}
