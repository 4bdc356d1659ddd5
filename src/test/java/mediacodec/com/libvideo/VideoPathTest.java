package mediacodec.com.libvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.hardware.Camera;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MediaCodec is a fake pass-through in Robolectric: it stands for the device codecs at both ends. */
@RunWith(RobolectricTestRunner.class)
public class VideoPathTest {
    private static final byte[] SPS_AND_IDR_HEAD = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x65};

    @Test
    public void cameraFrameReachesPeerDecoderWhole() throws Exception {
        final List<byte[]> encoderInput = Collections.synchronizedList(new ArrayList<byte[]>());
        final List<byte[]> encoderOutput = Collections.synchronizedList(new ArrayList<byte[]>());
        final List<byte[]> decoderInput = Collections.synchronizedList(new ArrayList<byte[]>());
        addAvcEncoder((in, out) -> {
            byte[] frame = bytes(in);
            encoderInput.add(frame);
            out.put(SPS_AND_IDR_HEAD).put(frame);
            encoderOutput.add(bytes((ByteBuffer) out.duplicate().flip()));
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 16, (in, out) -> decoderInput.add(bytes(in))));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        int senderPort = freePort();
        int receiverPort = freePort();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());

        VideoReceiver receiver = new VideoReceiver();
        receiver.start("127.0.0.1", "" + receiverPort, surface);
        VideoSender sender = new VideoSender();
        // argument order as SipFloatingService passes it
        assertEquals(0, sender.start(0, 0, 320, 240, 25, 512 * 1024, "127.0.0.1", "" + receiverPort, 96,
                "127.0.0.1", "" + senderPort, "" + receiverPort, surface));
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < 320 * 240 ? 16 + i % 200 : (i % 2 == 0 ? 60 : 160) + i % 50);
        }
        sender.onPreviewFrame(nv21, null);
        sender.onPreviewFrame(nv21, null);
        for (int i = 0; i < 500 && decoderInput.isEmpty(); i++) {
            Thread.sleep(10);
        }
        sender.stop();
        receiver.stop();

        // NV21 (VU pairs) becomes the encoder's semi-planar UV order
        byte[] expected = nv21.clone();
        for (int i = 320 * 240; i < expected.length; i += 2) {
            expected[i] = nv21[i + 1];
            expected[i + 1] = nv21[i];
        }
        assertArrayEquals(expected, encoderInput.get(0));
        assertFalse(decoderInput.isEmpty());
        assertArrayEquals(encoderOutput.get(0), decoderInput.get(0));
        // stop destroys the sending session, so its port is free again
        new DatagramSocket(senderPort, InetAddress.getByName("127.0.0.1")).close();
    }

    @Test
    public void stopRightAfterStartEndsTheReceiverAndFreesItsPort() throws Exception {
        int port = freePort();
        VideoReceiver receiver = new VideoReceiver();
        receiver.start("127.0.0.1", "" + port, new SurfaceView(RuntimeEnvironment.getApplication()));
        receiver.stop();
        new DatagramSocket(port, InetAddress.getByName("127.0.0.1")).close();
    }

    @Test
    public void startFailsAndReleasesWhatItTookWhenTheEncoderRefusesItsFormat() throws Exception {
        addAvcEncoder(new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalArgumentException("unsupported format");
            }
        });
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        int senderPort = freePort();
        VideoSender sender = new VideoSender();
        assertEquals(-1, sender.start(0, 0, 320, 240, 25, 512 * 1024, "127.0.0.1", "" + freePort(), 96,
                "127.0.0.1", "" + senderPort, "" + freePort(), new SurfaceView(RuntimeEnvironment.getApplication())));
        new DatagramSocket(senderPort, InetAddress.getByName("127.0.0.1")).close();
    }

    @Test
    @Config(shadows = CameraWithoutYuvPreview.class)
    public void startFailsWhenTheCameraOffersNeitherYv12NorNv21() throws Exception {
        addAvcEncoder((in, out) -> {
        });
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        assertEquals(-1, new VideoSender().start(0, 0, 320, 240, 25, 512 * 1024, "127.0.0.1", "" + freePort(), 96,
                "127.0.0.1", "" + freePort(), "" + freePort(), new SurfaceView(RuntimeEnvironment.getApplication())));
    }

    /** A camera whose preview offers JPEG alone. */
    @Implements(Camera.class)
    public static class CameraWithoutYuvPreview extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            parameters.set("preview-format-values", "jpeg");
            return parameters;
        }
    }

    @Test
    public void decoderTakesOnlyTheGivenLengthOfAReusedBuffer() {
        final List<byte[]> decoderInput = new ArrayList<byte[]>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 16, (in, out) -> decoderInput.add(bytes(in))));
        VideoDecoder decoder = new VideoDecoder();
        decoder.start(new SurfaceView(RuntimeEnvironment.getApplication()), 0);
        byte[] reused = Arrays.copyOf(SPS_AND_IDR_HEAD, 64);
        decoder.decode(reused, SPS_AND_IDR_HEAD.length);
        decoder.stop();
        assertArrayEquals(SPS_AND_IDR_HEAD, decoderInput.get(0));
    }

    @Test
    public void framesAreRotatedClockwiseAndMirrored() {
        FrameTransformer transformer = new FrameTransformer();
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
        assertArrayEquals(new byte[]{13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3, 16, 12, 8, 4, 21, 22, 17, 18, 23, 24, 19, 20},
                transformer.rotateNv21(nv21, 4, 4, 90));
        byte[] yv12 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        assertArrayEquals(new byte[]{4, 3, 2, 1, 8, 7, 6, 5, 10, 9, 12, 11}, transformer.mirrorYv12(yv12, 4, 2));
    }

    @Test
    public void unitWithLostFragmentIsNotHandedOn() throws Exception {
        int port = freePort();
        rtpRecver recver = new rtpRecver();
        int handle = recver.create("127.0.0.1", "" + port);
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        byte[][] packets = {
                rtp(10, 1000, false, 0x7C, 0x85, 1, 2, 3), // FU-A start of an IDR slice; fragment 11 is lost
                rtp(12, 1000, true, 0x7C, 0x45, 7, 8, 9),
                rtp(13, 4600, true, 0x41, 5, 6)};
        for (byte[] packet : packets) {
            peer.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), port));
        }
        byte[] buf = new byte[64];
        assertEquals(0, recver.readh264(handle, buf, buf.length));
        assertEquals(7, recver.readh264(handle, buf, buf.length));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 5, 6}, Arrays.copyOf(buf, 7));
        peer.close();
        recver.destory(handle);
    }

    private static byte[] rtp(int sequence, int timestamp, boolean marker, int... payload) {
        byte[] packet = new byte[12 + payload.length];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | 96);
        packet[3] = (byte) sequence;
        packet[6] = (byte) (timestamp >> 8);
        packet[7] = (byte) timestamp;
        for (int i = 0; i < payload.length; i++) {
            packet[12 + i] = (byte) payload[i];
        }
        return packet;
    }

    private static void addAvcEncoder(ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(200000, 200000, codec));
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }

    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
