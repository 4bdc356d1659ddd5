/*
 * Encodes raw camera frames to H.264 and sends the encoded stream over an RTP session.
 * setSessionParams and setImageFormat must be called before start. start opens the RTP session,
 * picks an AVC encoder from MediaCodecList that offers a supported YUV 4:2:0 input layout,
 * configures it and launches a worker thread. Producers call enqueueFrame, and the worker drains
 * the shared frameQueue, rearranges each frame's chroma to suit the chosen color format, feeds the
 * encoder and forwards each output buffer to the RTP sender, putting the stored codec config in
 * front of key frames. stop ends the worker, waits for it, destroys the session and releases the
 * codec.
 */
package mediacodec.com.libvideo;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoEncoder {
    /**
     * Bounded hand-off between the frame producer and the encode thread, holding at most 8 frames.
     */
    public ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(8);
    /**
     * Layout of the incoming frames, which the encode thread compares with ImageFormat.NV21 and
     * ImageFormat.YV12. Any other value sends frames to the encoder unchanged.
     */
    public int imageFormat;
    private final String tag = "videoEncoder";
    private String encoderName = null;
    /**
     * Stays 0 until start finds a matching encoder. Because start only searches while it is 0, a
     * second start on the same instance keeps the first choice and its encoder name.
     */
    private int colorFormat = 0;
    private MediaCodec encoder;
    private String remoteAddress;
    private String remotePort;
    private String localAddress;
    private String sessionName;
    private String sessionKey;
    private int sessionPort;
    private int sessionHandle;
    private int width;
    private int height;
    private int frameRate;
    /**
     * stopEncodeLoop clears running to end the worker, and the worker sets finished when it exits.
     * Both are volatile because they are written and read on different threads. finished starts
     * true, so a stop with no loop started does not wait.
     */
    private volatile boolean running;
    private volatile boolean finished = true;
    /**
     * Last codec-config output, which for H.264 carries the parameter sets. It is put in front of
     * each key frame so a receiver can start decoding at any key frame.
     */
    private byte[] codecConfig;
    private rtpSender rtpSender = new rtpSender();

    public VideoEncoder() {
    }

    public void setSessionParams(String remoteAddress, String remotePort, String localAddress, String sessionName, String sessionKey, int sessionPort) {
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.localAddress = localAddress;
        this.sessionName = sessionName;
        this.sessionKey = sessionKey;
        this.sessionPort = sessionPort;
    }

    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Drops the oldest queued frame when 8 are waiting, so a slow encoder loses stale frames
     * instead of holding up the caller. The array itself is queued, not copied.
     */
    public void enqueueFrame(byte[] buffer, int length) {
        if (frameQueue.size() >= 8) {
            frameQueue.poll();
        }
        frameQueue.add(buffer);
    }

    public void start(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        // The RTP session is opened before the codec is set up, so sessionHandle exists even when
        // codec setup fails, and stop() still destroys it.
        sessionHandle = rtpSender.create(remoteAddress, remotePort, localAddress, sessionName, sessionKey, sessionPort);
        try {
            // Scans the codecs in list order. For each AVC encoder, while no format is chosen yet,
            // it tries SemiPlanar, then Planar, then Flexible. The first encoder offering any of
            // the three wins, and later codecs are skipped.
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (TextUtils.equals(type, MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        if (codecInfo.isEncoder()) {
                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                            if (this.colorFormat == 0) {
                                for (int colorFormat : capabilities.colorFormats) {
                                    DordetiaLog.d(tag, "codec name:" + codecInfo.getName() + " format:" + Integer.toHexString(colorFormat));
                                    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                        this.encoderName = codecInfo.getName();
                                        this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        break;
                                    }
                                }
                            }
                            if (this.colorFormat == 0) {
                                for (int colorFormat : capabilities.colorFormats) {
                                    DordetiaLog.d(tag, "codec name:" + codecInfo.getName() + " format:" + Integer.toHexString(colorFormat));
                                    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                        this.encoderName = codecInfo.getName();
                                        this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                                        break;
                                    }
                                }
                            }
                            if (this.colorFormat == 0) {
                                for (int colorFormat : capabilities.colorFormats) {
                                    DordetiaLog.d(tag, "codec name:" + codecInfo.getName() + " format:" + Integer.toHexString(colorFormat));
                                    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                                        this.encoderName = codecInfo.getName();
                                        this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // If the scan found nothing, colorFormat is still 0 and encoderName is still null at
            // this point.
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.width, this.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Variable bit rate with a key frame every second, using bitRate unchanged as the
            // target.
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
            //关键帧间隔1s, I帧间隔
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createByCodecName(this.encoderName);
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE. No surface is given because frames
            // arrive as byte arrays.
            encoder.configure(format, null, null, 1);
            encoder.start();
            this.startEncodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure becomes an IllegalStateException, which VideoSender.start catches in
            // order to tear down and return -1.
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        DordetiaLog.d(tag, "StopEncoder start");
        DordetiaLog.d(tag, "StopThread start");
        // The worker is stopped and waited for first, so it does not touch the codec after stop or
        // release. stopEncodeLoop also destroys the RTP session.
        stopEncodeLoop();
        DordetiaLog.d(tag, "mediaCodec stop start");
        // stop and release are tried separately so that release still runs when stop throws.
        // Setting encoder to null makes a second stop skip this block.
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder = null;
        }
        DordetiaLog.d(tag, "rtpSender destory start");
        DordetiaLog.d(tag, "StopEncoder end");
    }

    private void startEncodeLoop() {
        running = true;
        finished = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame;
                long frameCount;
                frameCount = 0;
                // Polls the queue every 2 ms while it is empty. frameCount is local to the thread,
                // so timestamps restart at 0 for each new loop.
                while (running) {
                    if (frameQueue.size() == 0) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        frame = frameQueue.poll();
                        if (frame != null) {
                            byte[] frameConverted;
                            // Picks a chroma conversion for each pair of encoder format and
                            // preview format. Converted frames are width*height*3/2 bytes; for
                            // 640x480 that is 307200 luma plus 153600 chroma, or 460800. Flexible
                            // and Planar use the same conversions, and any pair not listed passes
                            // through unchanged.
                            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                                if (ImageFormat.NV21 == imageFormat) {
                                    frameConverted = new byte[width * height * 3 / 2];
                                    planarToSemiPlanar(frame, frameConverted, width, height);
                                    frame = frameConverted;
                                } else if (ImageFormat.YV12 == imageFormat) {
                                    frameConverted = new byte[width * height * 3 / 2];
                                    swapPlanarUv(frame, frameConverted, width, height);
                                    frame = frameConverted;
                                }
                            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                if (ImageFormat.NV21 == imageFormat) {
                                    frameConverted = new byte[width * height * 3 / 2];
                                    planarToSemiPlanar(frame, frameConverted, width, height);
                                    frame = frameConverted;
                                } else if (ImageFormat.YV12 == imageFormat) {
                                    frameConverted = new byte[width * height * 3 / 2];
                                    swapPlanarUv(frame, frameConverted, width, height);
                                    frame = frameConverted;
                                }
                            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                if (ImageFormat.NV21 == imageFormat) {
                                    frameConverted = new byte[width * height * 3 / 2];
                                    swapInterleavedUv(frame, frameConverted, width, height);
                                    frame = frameConverted;
                                } else if (ImageFormat.YV12 == imageFormat) {
                                    frameConverted = new byte[width * height * 3 / 2];
                                    planarToInterleavedUv(frame, frameConverted, width, height);
                                    frame = frameConverted;
                                }
                            }
                        }

                        if (frame != null) {
                            try {
                                System.currentTimeMillis();

                                ByteBuffer[] inputBuffers = encoder.getInputBuffers();
                                ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
                                // Blocks with no timeout until the encoder frees an input buffer.
                                int inputIndex = encoder.dequeueInputBuffer(-1);
                                if (inputIndex >= 0) {
                                    //处理编码信息
                                    long presentationTimeUs = computeTimestamp(frameCount);
                                    ByteBuffer buffer = inputBuffers[inputIndex];
                                    buffer.clear();
                                    buffer.put(frame);
                                    // The timestamp comes from frameCount, which only advances
                                    // when a frame is actually queued.
                                    encoder.queueInputBuffer(inputIndex, 0, frame.length, presentationTimeUs, 0);
                                    frameCount++;
                                }
                                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                // Each wait for output lasts up to 12 ms. The drain ends on the
                                // first negative index, which covers a timeout as well as format
                                // or buffer change notices.
                                int outputIndex = encoder.dequeueOutputBuffer(bufferInfo,12000);
                                while (outputIndex >= 0) {
                                    ByteBuffer buffer = outputBuffers[outputIndex];
                                    byte[] bytes = new byte[bufferInfo.size];
                                    buffer.get(bytes);
                                    // Flag 2 marks codec-config output, which is stored rather
                                    // than sent. Flag 1 marks a key frame, and 9 is that key-frame
                                    // bit with bit 8 also set. Both key-frame cases are sent as
                                    // codecConfig followed by the frame, and everything else is
                                    // sent as it is.
                                    if (bufferInfo.flags == 2) {
                                        codecConfig = new byte[bufferInfo.size];
                                        codecConfig = bytes;
                                    }else if(bufferInfo.flags == 1){
                                        byte[] keyframe = new byte[bufferInfo.size + codecConfig.length];
                                        System.arraycopy(codecConfig, 0, keyframe, 0, codecConfig.length);
                                        System.arraycopy(bytes, 0, keyframe, codecConfig.length, bytes.length);
                                        sendH264(keyframe,keyframe.length);
                                    }else if(bufferInfo.flags == 9){
                                        byte[] keyframe = new byte[bufferInfo.size + codecConfig.length];
                                        System.arraycopy(codecConfig, 0, keyframe, 0, codecConfig.length);
                                        System.arraycopy(bytes, 0, keyframe, codecConfig.length, bytes.length);
                                        sendH264(keyframe,keyframe.length);
                                    }else {
                                        sendH264(bytes, bytes.length);
                                    }
                                    // Released without rendering, since the encoder has no output
                                    // surface.
                                    encoder.releaseOutputBuffer(outputIndex, false);
                                    outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 12000);
                                }
                            } catch (Throwable e) {
                                // An error while encoding or sending one frame is printed, and the
                                // loop goes on to the next frame.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Tells stopEncodeLoop that the worker has left the loop.
                finished = true;
            }
        });
        thread.start();
    }

    /**
     * Waits in 10 ms steps until the worker reports it has finished. The session is destroyed only
     * after that, so no send uses a destroyed handle.
     */
    private void stopEncodeLoop() {
        running = false;
        while (!finished) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rtpSender.destory(sessionHandle);
    }

    /**
     * Copies luma, then swaps the two bytes of every chroma pair, which reverses the order of the
     * interleaved chroma. For 640x480 the chroma starts at 307200 and spans 153600 bytes, or 76800
     * pairs.
     */
    private void swapInterleavedUv(byte[] frame, byte[] frameConverted, int width, int height) {
        if ((frame != null) && (frameConverted != null)) {
            int ySize = width * height;
            int uvSize = ySize / 2;
            int i = 0;
            while (i < ySize) {
                frameConverted[i] = frame[i];
                ++i;
            }
            i = 0;
            while (i < uvSize) {
                frameConverted[ySize + i] = frame[ySize + i + 1];
                frameConverted[ySize + i + 1] = frame[ySize + i];
                i += 2;
            }
        }
    }

    /**
     * Copies luma, then splits interleaved chroma into two quarter-size planes. The first byte of
     * each pair goes to the plane at ySize + ySize/4, and the second byte goes to the plane at
     * ySize. For 640x480 the planes start at 307200 and 384000, so pair 0 at 307200 and 307201
     * lands at 384000 and 307200.
     */
    private void planarToSemiPlanar(byte[] frame, byte[] frameConverted, int width, int height) {
        if ((frame != null) && (frameConverted != null)) {
            int ySize = width * height;
            int uvSize = ySize / 2;
            int uOffset = ySize / 4;
            int vOffset = ySize + uOffset;
            System.arraycopy(frame, 0, frameConverted, 0, ySize);
            int i = 0;
            while (i < uvSize) {
                int offset = i / 2;
                frameConverted[(vOffset + offset)] = frame[(ySize + i)];
                frameConverted[(offset + ySize)] = frame[(ySize + i + 1)];
                i += 2;
            }
        }
    }

    /**
     * Copies luma, then exchanges the two quarter-size chroma planes: the plane at ySize moves to
     * ySize*5/4, and the plane at ySize*5/4 moves to ySize. For 640x480 each plane is 76800 bytes,
     * starting at 307200 and 384000.
     */
    private void swapPlanarUv(byte[] frame, byte[] frameConverted, int width, int height) {
        if ((frame != null) && (frameConverted != null)) {
            int ySize = width * height;
            System.arraycopy(frame, 0, frameConverted, 0, ySize);
            int vOffSet = ySize * 5 / 4;
            int uvOffSet = ySize / 4;
            System.arraycopy(frame, ySize, frameConverted, vOffSet, uvOffSet);
            System.arraycopy(frame, vOffSet, frameConverted, ySize, uvOffSet);
        }
    }

    /**
     * Copies luma, then interleaves the two chroma planes. Byte i of the plane at ySize*5/4 goes
     * to the even position ySize+2i, and byte i of the plane at ySize goes to the odd position
     * after it. For 640x480 that makes 76800 pairs starting at 307200.
     */
    private void planarToInterleavedUv(byte[] frame, byte[] frameConverted, int width, int height) {
        if ((frame != null) && (frameConverted != null)) {
            int ySize = width * height;
            int vOffset = ySize * 5 / 4;
            System.arraycopy(frame, 0, frameConverted, 0, ySize);
            int i = 0;
            while (i < ySize / 4) {
                frameConverted[(ySize + 2 * i)] = frame[(vOffset + i)];
                frameConverted[(1 + (ySize + 2 * i))] = frame[(ySize + i)];
                ++i;
            }
        }
    }

    /**
     * Microseconds from the frame count at the configured rate, plus an offset of 132. At 30 fps,
     * frame 30 gives 132 + 30*1000000/30 = 1000132. frameRate must not be 0.
     */
    private long computeTimestamp(long frameIndex) {
        return 132 + frameIndex * 1000000 / frameRate;
    }

    private void sendH264(byte[] buffer, int length) {
        rtpSender.sendh264(sessionHandle, buffer, length);
    }
}
