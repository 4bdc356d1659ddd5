package com.dordetia.videoclient;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.rtp.util.RtpSocket;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * The logic behind SipVideoService: it keeps what the capture screen hands over (camera, preview,
 * numbers), places the video call, streams the camera to the negotiated peer through
 * H264MediaRecorder and RtpSender, closes on hang-up, and tells the screens (SipVideoController,
 * VideoMessageRouter) what happened.
 */
public class SipVideoServiceCompany {
    private static final String TAG = "SipVideoServiceCompany";
    private final SipVideoService service;
    private final SipVideoDataModel dataModel = SipVideoDataModel.getInstance();
    private Camera camera;
    private SurfaceView preview;
    private String meetNumber = "", offlineNumber = "";
    private H264MediaRecorder recorder;
    private RtpSocket rtpSocket;

    public SipVideoServiceCompany(Context context, SipVideoService service, Looper looper) {
        this.service = service;
    }

    public void handleMessage(Message msg) {
        DordetiaLog.d(TAG, "message " + msg.what);
        switch (msg.what) {
            case 3:
                camera = (Camera) msg.obj;
                break;
            case 4:
                preview = (SurfaceView) msg.obj;
                break;
            case 5:
                String[] numbers = (String[]) msg.obj;
                meetNumber = numbers[0] == null ? "" : numbers[0];
                offlineNumber = numbers[1] == null ? "" : numbers[1];
                break;
            case 21:
                SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
                if (phone != null && phone.callVideo((String) msg.obj) == 1) {
                    toClients(15, 0, null);
                } else {
                    toClients(16, 503, null);
                }
                break;
            case 9:
                // negotiated (or the console's "video"): the camera goes to the peer
                if (camera != null && recorder == null) {
                    startStreaming();
                }
                break;
            case 11:
                // the video could not go up to this meeting: the screen says so
                if (recorder == null && camera != null) {
                    toClients(6, 0, "sip:" + msg.obj + "@" + BackResult.serverback);
                }
                break;
            case 10:
                SipPhone smsPhone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
                String peer = SipUri.getSipNumBySipUri(CallManager.phoneNum);
                if (smsPhone != null && peer != null && !peer.isEmpty()) {
                    smsPhone.sendSms(peer, "cmt/np", (String) msg.obj);
                }
                break;
            case 8:
            case 20:
                // 20 follows the two-way video screen's close (VideoActivityManager.endVideoCall): it hangs up too
                if (dataModel.currentState == 9) {
                    break;
                }
                SipPhone hangUpPhone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
                if (hangUpPhone != null) {
                    // endVideoCall sends code 6, which closes the screens
                    hangUpPhone.endVideoCall();
                } else {
                    close();
                }
                break;
            case 6:
            case 12:
            case 24:
                close();
                break;
            case 16:
                toClients(11, 0, resolutionTest(msg.arg1, (String) msg.obj));
                break;
            case 25:
                stopStreaming();
                camera = null;
                break;
            case 26:
                toClients(35, 0, msg.obj);
                break;
            default:
                break;
        }
    }

    private void toClients(int what, int arg1, Object obj) {
        Message msg = Message.obtain(null, what);
        msg.arg1 = arg1;
        msg.obj = obj;
        service.sendMessageToClient(msg);
    }

    private void close() {
        stopStreaming();
        toClients(12, 0, null);
    }

    private void startStreaming() {
        try {
            rtpSocket = new RtpSocket(dataModel.localPort);
            RtpSender sender = new RtpSender(rtpSocket, InetAddress.getByName(BackResult.serverback), dataModel.remotePort, 1);
            recorder = new H264MediaRecorder(null);
            recorder.setRtpSender(sender, dataModel.payLoad, 1000 / Math.max(1, dataModel.frameRate), 90000);
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(dataModel.weith, dataModel.hight);
            recorder.setVideoFrameRate(dataModel.frameRate);
            recorder.setVideoEncodingBitRate(dataModel.bitRate * 1024);
            if (preview != null) {
                recorder.setPreviewDisplay(preview.getHolder().getSurface());
            }
            recorder.setRecordMode(1);
            recorder.prepare();
            recorder.start();
            toClients(16, 200, null);
        } catch (Exception e) {
            DordetiaLog.e(TAG, "streaming failed: " + e);
            stopStreaming();
            toClients(6, 0, "sip:" + meetNumber + "@" + BackResult.serverback);
        }
    }

    private void stopStreaming() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
        if (rtpSocket != null) {
            rtpSocket.close();
            rtpSocket = null;
        }
    }

    /**
     * Encodes a blank frame at the resolution under test and returns the resolution table with
     * this camera's SPS/PPS (decimal byte lists, no start code) added, or "-1" for both when the
     * encoder gives none.
     */
    private String resolutionTest(int cameraId, String resolution) {
        String sps = "-1", pps = "-1";
        MediaCodec codec = null;
        try {
            String[] size = resolution.split("x");
            int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < 30 && "-1".equals(sps); i++) {
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    int length = Math.min(codec.getInputBuffer(in).capacity(), width * height * 3 / 2);
                    codec.queueInputBuffer(in, 0, length, i * 66666L, 0);
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    if (outFormat.containsKey("csd-0") && outFormat.containsKey("csd-1")) {
                        sps = decimalList(outFormat.getByteBuffer("csd-0"));
                        pps = decimalList(outFormat.getByteBuffer("csd-1"));
                    }
                } else if (out >= 0) {
                    codec.releaseOutputBuffer(out, false);
                }
            }
            JSONObject table = SipAnalysisResolution.getInstance().isExitDataJson()
                    ? new JSONObject(SipAnalysisResolution.getInstance().stringJson()) : new JSONObject();
            table.put("cameraNum", "" + Camera.getNumberOfCameras());
            JSONObject cameraEntry = table.optJSONObject("camera" + cameraId);
            if (cameraEntry == null) {
                cameraEntry = new JSONObject();
                table.put("camera" + cameraId, cameraEntry);
            }
            cameraEntry.put(resolution, new JSONObject().put("sps", sps).put("pps", pps));
            return table.toString();
        } catch (Exception e) {
            DordetiaLog.e(TAG, "resolution test failed: " + e);
            return "";
        } finally {
            if (codec != null) {
                codec.release();
            }
        }
    }

    private static String decimalList(ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        int start = data.length > 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1 ? 4 : 0;
        StringBuilder list = new StringBuilder();
        for (int i = start; i < data.length; i++) {
            list.append(i > start ? "," : "").append(data[i]);
        }
        return list.toString();
    }

    public void destroy() {
        stopStreaming();
    }
}
