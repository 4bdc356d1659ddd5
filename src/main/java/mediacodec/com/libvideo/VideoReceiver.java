/*
 * Receives H.264 data over RTP and hands it to a VideoDecoder, which shows it on a SurfaceView.
 * start opens the receiver handle, starts the decoder and then starts a thread that reads each
 * unit and passes a copy to decode. stop ends the thread before stopping the decoder, so as long
 * as the join finishes in time, decode is not called on a released codec.
 */
package mediacodec.com.libvideo;

import android.view.SurfaceView;

import com.dordetia.utils.logUtils.DordetiaLog;

public class VideoReceiver {
    private final String tag = "videoRecver";
    private rtpRecver rtpReceiver = new rtpRecver();
    private String localIp;
    private String localPort;
    private int receiverHandle;
    private VideoDecoder decoder = null;
    private volatile boolean running = false;
    private Thread receiveThread = null;
    private SurfaceView surfaceView = null;

    /**
     * Always returns 0. A decoder start failure is handled inside VideoDecoder, after which decode
     * calls do nothing.
     */
    public int start(String localIp, String localPort, SurfaceView surfaceView) {
        DordetiaLog.d(tag, "videoRecver start local_ip:" + localIp + " local_port:" + localPort);
        this.localIp = localIp;
        this.localPort = localPort;
        this.surfaceView = surfaceView;
        receiverHandle = rtpReceiver.create(localIp, localPort);
        decoder = new VideoDecoder();
        decoder.start(this.surfaceView, 0);
        startReceiveThread();
        return 0;
    }

    public int stop() {
        DordetiaLog.d(tag, "videoRecver stop StopThread");
        stopReceiveThread();
        if (decoder != null) {
            decoder.stop();
        }
        DordetiaLog.d(tag, "m_videoDecoder.stopDecoder end");
        return 0;
    }

    private void startReceiveThread() {
        DordetiaLog.d(tag, "StartThread start");
        running = true;
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A single 1 MiB read buffer is reused for every read, so each unit is copied into
                // its own array of exactly length bytes before decoding.
                byte[] buffer = new byte[1024 * 1024];
                while (running) {
                    int length = rtpReceiver.readh264(receiverHandle, buffer, 1024 * 1024);
                    if (length > 0) {
                        byte[] data = new byte[length];
                        System.arraycopy(buffer, 0, data, 0, length);
                        try {
                            // An IllegalStateException from the codec is swallowed, so one bad
                            // unit or a codec stopped during the call does not end the thread.
                            decoder.decode(data, length);
                        } catch (IllegalStateException e) {

                        }
                    } else {
                        // Nothing was read, so the thread sleeps 10 ms before polling again.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                    }
                }
                running = false;
                DordetiaLog.d(tag, "StartThread end");
            }
        });
        receiveThread.start();
    }

    private void stopReceiveThread() {
        DordetiaLog.d(tag, "StopThread start");
        // Only acts while the thread is marked running, so a repeated stop does nothing. It waits
        // up to 3 s for the thread and then destroys the handle. If the wait is interrupted, the
        // method returns without destroying the handle.
        if (running) {
            try {
                running = false;
                receiveThread.join(3000);
                DordetiaLog.d(tag, "StopThread end");
                rtpReceiver.destory(receiverHandle);
                DordetiaLog.d(tag, "videoRecver m_rtpRecver destory end");
            } catch (InterruptedException e) {
                DordetiaLog.d(tag, "StopThread InterruptedException");
                return;
            }
        }
    }
}
