package com.dordetia.mediastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.utils.MyApplication;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoHelper;
import com.serenegiant.videoCameraUI.CameraGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityManagerTest {

    /** A host screen as HelmetVideoActivity is: the fragment goes into its container. */
    static final int CONTAINER = 0x00ab0001;

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    @Test
    public void videoScreenSendsRemoteCommandsAnswersDeviceInfoAndClosesOnHangUp() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildService(SipSessionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        final List<String> sms = new ArrayList<String>();
        SipPhone phone = (SipPhone) Proxy.newProxyInstance(SipPhone.class.getClassLoader(), new Class[] {SipPhone.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendSms")) sms.add(Arrays.toString(args));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? 0 : null;
                });
        CallManager.phoneNum = "sip:1002@127.0.0.1";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        VideoActivityManager vam = new VideoActivityManager(host, phone);
        vam.setVideoFragment(R.layout.video_call_fragment, R.id.video_capture_surface, R.id.video_player_surface);
        vam.onCreate(CONTAINER);
        vam.onStart();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertTrue(host.findViewById(R.id.video_capture_surface) instanceof CameraGLView);

        vam.remoteTakePicture();
        assertTrue(sms.toString(), sms.contains("[1002, cmt/np, $$000115{1}]"));
        SipVideoHelper.getInstance().sendInfoMessage("$$getDevInfos");
        for (int i = 0; i < 200 && sms.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(sms.toString(), sms.get(1).startsWith("[1002, cmt/np, $$respDevInfos{cameraInfo:{id:"));

        vam.endVideoCall();
        for (int i = 0; i < 200 && !host.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(host.isFinishing());
    }

    @Test
    public void hardwarePathRecordsTheCallToAnMp4AndSendsItOverRtp() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.buildService(SipSessionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(5000);
        SipVideoDataModel model = SipVideoDataModel.getInstance();
        model.isSoftEncode = false;
        model.weith = 320;
        model.hight = 240;
        model.payLoad = 96;
        model.remotePort = peer.getLocalPort();
        DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        model.localPort = free.getLocalPort();
        free.close();
        BackResult.serverback = "127.0.0.1";
        CallManager.phoneNum = "sip:1002@127.0.0.1";
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        VideoActivityManager vam = new VideoActivityManager(screen.get(), null);
        vam.setVideoFragment(R.layout.video_call_fragment, R.id.video_capture_surface, R.id.video_player_surface);
        vam.onCreate(CONTAINER);
        vam.onStart();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        CameraGLView view = screen.get().findViewById(R.id.video_capture_surface);
        // the window system hands the capture view its surface; the camera then gives a frame
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 0x41);
        shadowOf(view.getHardCamera()).invokePreviewCallback(frame);
        DatagramPacket rtp = new DatagramPacket(new byte[1500], 1500);
        peer.receive(rtp);
        assertEquals(96, rtp.getData()[1] & 0x7f);
        screen.pause().stop().destroy();
        peer.close();
        File[] movies = new File(JsoaConst.DOWNLOAD_MOVIES_PATH).listFiles((dir, name) -> name.endsWith("_remote_1002.mp4"));
        assertEquals(1, movies.length);
        assertTrue(movies[0].length() > 0);
    }

    @Test
    public void aPttTouchThatTheSystemCancelsReleasesTheFloor() {
        final List<String> calls = new ArrayList<String>();
        SipPhone phone = (SipPhone) Proxy.newProxyInstance(SipPhone.class.getClassLoader(), new Class[] {SipPhone.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ImageView ptt = new ImageView(host);
        new VideoActivityManager(host, phone).setPTT(ptt, 0, 0);
        JsoaGlobalVar.groupCallPrefer = true;
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        JsoaGlobalVar.groupCallPrefer = false;
        assertEquals(Arrays.asList("groupCallApply", "groupCallRelease"), calls);
    }
}
