/*
 * Decodes H.264 data passed in by the caller and renders it straight onto a SurfaceView's surface.
 * start must run first to create and configure an AVC decoder at 1920x1080. Each decode call then
 * feeds one buffer and renders every output buffer that is ready, and stop releases the codec. The
 * codec field also serves as the started flag: it is null before start, after a failed start and
 * after stop, and decode does nothing while it is null.
 */
package mediacodec.com.libvideo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoDecoder {
    private final String tag = "videoDecoder";
    public ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(8);
    private String decoderName = null;
    private String description = null;
    private int width;
    private int height;
    private MediaCodec codec = null;
    private SurfaceView surfaceView = null;
    private long frameIndex = 0;

    /**
     * Width and height are fixed here whatever the stream carries. A failure anywhere prints the
     * stack trace, and stop() frees whatever codec was created, which leaves decode doing nothing.
     */
    public void start(SurfaceView surfaceView,int codecId) {
        try {
            this.surfaceView = surfaceView;
            width = 1920;
            height = 1080;
            frameIndex = 0;
            MediaFormat format = createFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Asks the codec to push a blank frame to the surface when it is stopped, so the last
            // picture does not stay on screen.
            format.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);
            // The maximum sizes let the decoder take resolution changes up to 1920x1080 without
            // being reconfigured.
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);
            frameIndex = 0;
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, this.surfaceView.getHolder().getSurface(), null, 0);
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public MediaFormat createFormat(String mime, int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        format.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        format.setInteger(MediaFormat.KEY_DURATION, 12600000);
        return format;
    }

    public void stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                DordetiaLog.e(tag, "stopDecoder failed releasing MediaCodec.stop()");
            }
            try {
                codec.release();
            } catch (Exception e) {
                DordetiaLog.e(tag, "stopDecoder failed releasing MediaCodec.release()");
            }
            codec = null;
        }
    }

    public void decode(byte[] buffer, int length) {
        if (codec != null) {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // Waits at most 20 ms for a free input buffer. If none comes, this frame is dropped
            // without advancing frameIndex, and output is still drained below.
            int inputBufferIndex = codec.dequeueInputBuffer(20000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(buffer, 0, length);
                codec.queueInputBuffer(inputBufferIndex, 0, length, computeTimestamp(frameIndex), 0);
                frameIndex++;
            } else {
                DordetiaLog.d(tag, "dequeueInputBuffer error");
            }

            //接收解码信息
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Renders each ready output buffer to the surface. The loop ends on the first negative
            // index, which includes a 20 ms timeout, so a call with nothing to output spends about
            // 20 ms here.
            while (true) {
                int outputBufferIndex = codec.dequeueOutputBuffer(info, 20000);
                if (outputBufferIndex >= 0) {
                    codec.releaseOutputBuffer(outputBufferIndex, true);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Presentation time in microseconds at a fixed 25 frames per second plus an offset of 132. For
     * example, frame 50 gives 132 + 50*1000000/25 = 2000132.
     */
    private long computeTimestamp(long frameIndex) {
        return 132 + frameIndex * 1000000 / 25;
    }
}
