/*
 * Drives the video-call screen of a host FragmentActivity. The activity forwards its lifecycle,
 * key events and view setters to this class. onCreate copies the session parameters from the
 * SipVideoDataModel singleton and registers this object with ActionManager for four kinds of
 * group-call events. run(Object) sends those events to handlers that repaint the push-to-talk,
 * mute and sound-source controls on the UI thread. onStart and switchView rebuild a VideoFragment
 * after a 500 ms delay, and camera, focus, flash and remote capture commands reply to the peer
 * through short text messages. A 30-second handler task ends a remote capture when no status
 * arrives, and onDestroy unregisters everything added in onCreate.
 */
package com.dordetia.mediastream;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.domian.VideoConstant;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.DialogHelper;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

public class VideoActivityManager implements View.OnClickListener, Action {
    private final String TAG = "VideoActivityManager";
    static String BUNDLE_CAMERA_ID_KEY = "CameraIdKey";
    static String BUNDLE_VIDEO_CODEC_KEY = "VideoCodecKey";
    static String VP8_MIME_TYPE = "H264";
    static String MPEG4_MIME_TYPE = "H264";
    private ImageView video_group_img;
    private ImageView video_mute_img;
    private View video_rotating_camera_img;
    private ImageView sound_switch_video;

    /**
     * Each action name is used both when registering in onCreate and when removing in onDestroy,
     * so the two calls must pass the same string or the listener stays registered.
     */
    private static final String ResumeListeningActionName = "MediastreamerActivityResumeListeningAction";
    private static final String GroupStateChangeActionName = "MediastreamerActivityGroupStateChangeAction";
    private static final String GroupStatueInfoActionName = "MediastreamerActivityGroupStatueInfoAction";
    private static final String StateChangeActionName = "MediastreamerActivityStateChangeAction";
    /**
     * View id that receives each VideoFragment; it is set in onCreate, which must run before
     * onStart or switchView posts a fragment swap.
     */
    int fragmentContainerId;
    private VideoMessageRouter mCompany;
    private SharedPreferences sp;
    FragmentActivity ma = null;
    private SipPhone mSipPhone;
    int cameraId = 0;
    String videoCodec = VP8_MIME_TYPE;

    /**
     * These defaults are overwritten in onCreate from the data model and the server result, so
     * they only matter before onCreate has run.
     */
    String remoteIp = "127.0.0.1";
    int remotePort = 4000;
    int localPort = 4000;
    int bitrate = 256;
    /**
     * Alpha for the push-to-talk background drawable, on the 0 to 255 scale; 255 makes it fully
     * opaque.
     */
    public static int PTT_background_alpha = 255;
    int dir = 0;
    int ptnumber = 0;
    int rotation = 0;
    Object destroyMutex = new Object();
    VideoFragment fragment = null;

    private Button remote_take_picture_bt;
    private AlertDialog mRemoteControlAlertDialog = null;

    static String BUNDLE_REMOTE_IP_KEY = "RemoteIpKey";
    static String BUNDLE_REMOTE_PORT_KEY = "RemotePortKey";
    static String BUNDLE_LOCAL_PORT_KEY = "LocalPortKey";
    static String BUNDLE_BITRATE_KEY = "BitrateKey";

    /**
     * When true, onDestroy starts the host activity again with its current intent and the
     * connection extras.
     */
    public boolean pleaseRestart;

    /**
     * Speaker state toggled by the mute button: 1 means the speaker is on and mutedResId is shown,
     * 0 means it is off and nomutedResId is shown.
     */
    private int muteFlog = 0;
    int mutedResId = 0;
    int nomutedResId = 0;

    int soundSwitchGroup;
    int soundSwitchVideo;

    /**
     * Decides where the player view goes: each fragment is set up with the negation of this flag.
     */
    public boolean isPlayerTop;
    SipVideoDataModel mDataModel;
    private Handler handler;

    int width;
    int height;
    int fps;

    int layoutResId;
    int captureResId;
    int playerResId;

    int normalResId;
    int pressedResId;

    /**
     * One reusable timeout task; it is null whenever no remote-capture timeout is pending after
     * stopTimeOutRunnable.
     */
    private TimeOutTask timeOutRunnable = null;

    /**
     * The shared preferences are taken from the phone helper singleton, and every preference flag
     * read later in this class comes from them.
     */
    public VideoActivityManager(FragmentActivity ma, SipPhone mSipPhone) {
        super();
        this.ma = ma;
        this.mSipPhone = mSipPhone;
        this.sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    /**
     * These three resource ids are only stored here; each VideoFragment built in onStart or
     * switchView is set up with them, so set them before onStart.
     */
    public void setVideoFragment(int layoutResId, int captureResId, int playerResId) {
        this.layoutResId = layoutResId;
        this.captureResId = captureResId;
        this.playerResId = playerResId;
    }

    /**
     * Creates the handler on the calling thread, so later posts such as fragment swaps, dialog
     * dismissals and timeouts run on that thread's looper.
     */
    public void onCreate(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
        handler = new Handler();

        // Tablets are forced to landscape and phones to portrait, and the orientation is only
        // requested when it differs from the current request.
        if (Utility.isTablet(ma)) {
            if (ma.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (ma.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // keep the screen on and show the video above the lock screen
        ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        DordetiaLog.i(TAG, "Mediastreamer starting !");

        // Every session parameter below is copied once from the data model, so later changes to
        // the model do not reach these fields except cameraId, which the camera button writes
        // back.
        mDataModel = SipVideoDataModel.getInstance();

        bitrate = mDataModel.bitRate;
        width = mDataModel.weith;
        height = mDataModel.hight;
        fps = mDataModel.frameRate;
        ptnumber = mDataModel.payLoad;
        DordetiaLog.i(TAG, "payload number:" + ptnumber);
        remoteIp = BackResult.serverback;

        remotePort = mDataModel.remotePort;
        localPort = mDataModel.localPort;
        dir = mDataModel.softVideoDir;
        isPlayerTop = JsoaGlobalVar.isVideoMonitor;

        cameraId = mDataModel.cameraId;
        rotation = mDataModel.rotation;

        System.out.println("mmmmmmm: remoteIp =" + remoteIp + "remotePort " + remotePort +
                " localPort " + localPort + " dir:" + dir + " cameraId:" + cameraId);

        // The router is built before the event listeners are added, and onDestroy unregisters it
        // at the end.
        mCompany = new VideoMessageRouter(this);

        // init repaints only views that setPTT, setMute or setSwitchSound have already stored;
        // views set later keep their layout state until the next group event or resume.
        init();

        ActionManager.getInstance().addGroupStateChangeActionLast(this, GroupStateChangeActionName);
        ActionManager.getInstance().addGroupStatueInfoAction(this, GroupStatueInfoActionName);
        ActionManager.getInstance().addResumeListeningAction(this, ResumeListeningActionName);
        ActionManager.getInstance().addStateChangeAction(this, StateChangeActionName);

        // A muteFlog of 1 set earlier through setMuteFlog turns the speaker on even with a
        // headset. Otherwise the speaker opens only when the model asks for it and no headset is
        // plugged in.
        if (muteFlog == 1) {
            openSpeaker();
        } else {
            if (mDataModel.isOpenSpeakerForVideo && !JsoaGlobalVar.isHeadset) {
                openSpeaker();
            } else {
                closeSpeaker();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        saveStateToBundle(outState);
    }

    public void onStart() {
        DordetiaLog.i(TAG, "onStart");
        // Whichever branch is taken, both remote capture flags end up false: if either was true
        // the condition holds and both are cleared, and if both were already false nothing
        // changes.
        if (mDataModel.remoteTakeVideo || mDataModel.remoteTakePicture ||
                !mDataModel.isSoftEncode || !"".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER)) {
            mDataModel.remoteTakePicture = false;
            mDataModel.remoteTakeVideo = false;
        }
        // While a video call is active, the explicit intent stops the floating-window service as
        // this screen comes to the front. If no explicit intent can be resolved, nothing is sent.
        if (CallManager.isVideoActive()) {
            if (ma != null) {
                Intent mIntent = new Intent("com.dordetia.jsoa.stop_sipfloatindservice");
                Intent eintent = CommonUtil.getExplicitIntent(ma.getApplicationContext(), mIntent);
                if (eintent != null) {
                    ma.getApplicationContext().startService(eintent);
                }
            }
        }

        // The fragment swap runs 500 ms later on the handler. commitAllowingStateLoss lets the
        // commit go through even after state has been saved, and any other exception is only
        // printed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DordetiaLog.i(TAG, "go'na change fragment");
                fragment = new VideoFragment();
                // The second argument is the negation of isPlayerTop, so the fragment lays out
                // capture and player views from the current value of that flag.
                fragment.setup(VideoActivityManager.this, !isPlayerTop, layoutResId, captureResId, playerResId);
                FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(fragmentContainerId, fragment);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    public void onStop() {
        DordetiaLog.i(TAG, "onStop");

        // The floating-window service is started again when leaving only if no remote picture is
        // pending, encoding is in software, no network-error close number is set and the video
        // call is still active.
        if (!mDataModel.remoteTakePicture && mDataModel.isSoftEncode && "".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER) && CallManager.isVideoActive()) {
            if (ma != null) {
                Intent mIntent = new Intent("com.dordetia.jsoa.start_sipfloatindservice");
                Intent eintent = CommonUtil.getExplicitIntent(ma.getApplicationContext(), mIntent);
                if (eintent != null) {
                    ma.getApplicationContext().startService(eintent);
                }
            }
        }
    }

    public void onResume() {
        DordetiaLog.i(TAG, "onResume");

        // With the videoCallNoAudio preference set, group audio is held each time the screen
        // resumes, before the group controls are refreshed.
        if (sp.getBoolean("videoCallNoAudio", false)) {
            SipSessionService2.getExistingInstance().getGroupMedia().hold();
        }

        groupActionOnResume();

    }

    public void onPause() {
        DordetiaLog.i(TAG, "onPause");
    }

    public void onDestroy() {
        DordetiaLog.i(TAG, "MediastreamerActivity destroyed");
        // Removes every pending post, including a fragment swap, a tip-dialog dismissal or a
        // capture timeout, so none runs after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (pleaseRestart) {
            // The restart reuses the activity's own intent and adds the connection values under
            // fixed extra keys.
            Intent i = ma.getIntent();
            i.putExtra("ip", remoteIp);
            i.putExtra("remoteport", remotePort);
            i.putExtra("localport", localPort);
            i.putExtra("dir", dir);
            i.putExtra("isPlayerTop", isPlayerTop);
            ma.startActivity(i);
        }
        // Unregisters the four listeners added in onCreate under the same names, so no more group
        // events reach this destroyed screen.
        ActionManager.getInstance().removeGroupStateChangeAction(this, GroupStateChangeActionName);
        ActionManager.getInstance().removeGroupStatueInfoAction(this, GroupStatueInfoActionName);
        ActionManager.getInstance().removeResumeListeningAction(this, ResumeListeningActionName);
        ActionManager.getInstance().removeStateChangeAction(this, StateChangeActionName);
        mCompany.unregisterHandler();
    }

    /**
     * Returns true to consume a key and false to let the activity handle it as usual.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        DordetiaLog.v(TAG, "keyCode:" + keyCode);

        // The back key is always consumed, so back never closes the video screen through this
        // path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // With the PTT preference set, volume up becomes a push-to-talk press sent as an
            // ordered broadcast and is consumed. Otherwise the volume keys are pointed at the
            // voice-call stream and passed on, so the system still changes the volume.
            if (sp.getBoolean("keycodeVolumeUp_onTalkApplying", false)) {
                Intent intent = new Intent("com.zdzt.PTTKEY_DOWN", null);
                ma.sendOrderedBroadcast(intent, null);
                DordetiaLog.v(TAG, "send broadcast down");
                return true;
            } else {
                ma.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ma.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        return false;
    }

    /**
     * Mirrors onKeyDown: under the same preference, releasing volume up broadcasts the matching
     * key-up action and consumes the event.
     */
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        DordetiaLog.v(TAG, "keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (sp.getBoolean("keycodeVolumeUp_onTalkApplying", false)) {
                Intent intent = new Intent("com.zdzt.PTTKEY_UP", null);
                ma.sendOrderedBroadcast(intent, null);
                DordetiaLog.v(TAG, "send broadcast up");
                return true;
            }
        }
        return false;
    }

    public void setSwitchCameraButton(View button) {
        video_rotating_camera_img = button;
        // The cameraNum preference defaults to 0, so the switch button is hidden unless at least
        // two cameras were recorded. The click listener is set either way, so changeCamera can
        // still trigger it.
        if (sp.getInt("cameraNum", 0) < 2) {
            video_rotating_camera_img.setVisibility(View.GONE);
        }
        video_rotating_camera_img.setOnClickListener(this);
    }

    /**
     * Maps a status flag from the peer to the remote button title, which starts as the
     * remote-control text. A status that matches no flag, or the timeout flag, leaves that
     * default. The status must not be null because equals is called on it.
     */
    void setRemoteTakePictureButtonStatus(String status) {
        DordetiaLog.d(TAG, "setRemoteTakePictureButtonStatus, status:" + status);
        String takeButtonTitle = ma.getResources().getString(R.string.remote_control);
        if (status.equals(VideoConstant.video_flag11)) {
            takeButtonTitle = ma.getResources().getString(R.string.remote_taking_picture);
        } else if (status.equals(VideoConstant.video_flag136)) {
            LayoutInflater layoutInflater = ma.getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.layout_tips_dialog, null);
            final AlertDialog tipDialog = DialogHelper.createBuilder(ma, 0, dialogView).create();
            tipDialog.show();
            // The tip dialog closes itself after 1500 ms; onDestroy removes this post along with
            // the others.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                        tipDialog.cancel();
                    }
                }
            }, 1500);
            // A finished picture clears the picture flag and cancels the 30-second timeout so it
            // does not fire afterwards.
            mDataModel.remoteTakePicture = false;
            stopTimeOutRunnable();
        } else if (status.equals(VideoConstant.video_flag140)) {
            remoteTakePictureTimeOut();
        } else if (status.equals(VideoConstant.video_flag142)) {
            stopTimeOutRunnable();
            takeButtonTitle = ma.getResources().getString(R.string.remote_take_video_finish);
        } else if (status.equals(VideoConstant.video_flag144)) {
            LayoutInflater layoutInflater = ma.getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.layout_tips_dialog, null);
            TextView tv = (TextView) dialogView.findViewById(R.id.tv_tips_dialog);
            tv.setText(ma.getResources().getString(R.string.remote_take_video_successful));
            final AlertDialog tipDialog = DialogHelper.createBuilder(ma, 0, dialogView).create();
            tipDialog.show();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                        tipDialog.cancel();
                    }
                }
            }, 1500);
            // A finished recording clears the video flag and stops the timeout, and the button
            // title falls back to the remote-control text.
            mDataModel.remoteTakeVideo = false;
            stopTimeOutRunnable();
        }

        if (remote_take_picture_bt != null) {
            remote_take_picture_bt.setText(takeButtonTitle);
        }
    }

    /**
     * Builds the dialog lazily, once, and then reuses it. It returns null if there is no activity
     * and no dialog has been built yet. Its two text items send their clicks to onClick, which
     * tells them apart by view id.
     */
    private AlertDialog getRemoteControlAlertDialog() {
        if (ma != null && mRemoteControlAlertDialog == null) {
            LayoutInflater layoutInflater = ma.getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.layout_remote_control_dialog, null);
            mRemoteControlAlertDialog = DialogHelper.createBuilder(ma, 0, dialogView).create();
            mRemoteControlAlertDialog.setView(dialogView, 0, 0, 0, 0);
            ((TextView) dialogView.findViewById(R.id.tv_take_picture_dialog)).setOnClickListener(this);
            ((TextView) dialogView.findViewById(R.id.tv_take_video_dialog)).setOnClickListener(this);
        }

        return mRemoteControlAlertDialog;
    }

    void setVideoStreamerNULL() {
        if (fragment != null) {
            fragment.releaseResources();
        }
    }

    public void setRemoteTakePictureButton(Button button) {
        remote_take_picture_bt = button;
        remote_take_picture_bt.setOnClickListener(this);
    }

    /**
     * Only camera 0 takes focus changes; any other camera gets a failure reply at once. With
     * software encoding the camera comes from the JNI capture wrapper, otherwise from the current
     * fragment, and with no fragment the result stays false.
     */
    void setFocusMode() {
        if (cameraId != 0) {
            sendCameraSettingFail();
            return;
        }

        boolean isSuccess = false;
        if (mDataModel.isSoftEncode) {
            isSuccess = setFocusMode(AndroidVideoApi9JniWrapper.getCamera());
        } else if (fragment != null) {
            isSuccess = setFocusMode(fragment.getCamera());
        }

        if (isSuccess) {
            sendCameraInfos("");
        } else {
            sendCameraSettingFail();
        }
    }

    /**
     * Toggles between two modes: infinity becomes continuous video, and any other mode becomes
     * infinity. For example, a camera in auto mode moves to infinity.
     */
    private boolean setFocusMode(Camera camera) {
        if (!CameraCapability.isAvailable()) {
            return false;
        }

        if (camera != null) {
            boolean isSuccess = true;
            Camera.Parameters camParams = camera.getParameters();
            String oldFocusMode = camParams.getFocusMode();
            String newFocusMode = "";
            // Only the switch to continuous video is guarded, because that mode may be unsupported
            // on the device.
            if (oldFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                try {
                    camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    newFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                } catch (Exception e) {
                    return false;
                }
            } else {
                DordetiaLog.d(TAG, "set focus mode to infinity");
                camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                newFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
            }

            // If the camera rejects the new parameters, the old focus mode is written back and the
            // call reports failure.
            try {
                camera.setParameters(camParams);
            } catch (Exception e) {
                isSuccess = false;
                DordetiaLog.d(TAG, "return to old focus mode:" + oldFocusMode);
                camParams.setFocusMode(oldFocusMode);
                camera.setParameters(camParams);
                newFocusMode = oldFocusMode;
            }

            // The videofocusmode preference stores true only when the camera now uses
            // continuous-video focus.
            if (isSuccess) {
                if (newFocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    sp.edit().putBoolean("videofocusmode", true).commit();
                } else {
                    sp.edit().putBoolean("videofocusmode", false).commit();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Switches the camera by clicking the switch button in code, then reports the outcome. If the
     * button is missing or the click is blocked, cameraId stays the same and a failure is sent;
     * otherwise the new camera info goes out.
     */
    void changeCamera() {
        int oldCamId = cameraId;
        if (video_rotating_camera_img != null) {
            video_rotating_camera_img.performClick();
        }

        if (oldCamId == cameraId) {
            sendCameraSettingFail();
        } else {
            sendCameraInfos("");
        }
    }

    /**
     * Same routing and camera-0 rule as setFocusMode; true selects torch mode and false turns the
     * flash off.
     */
    void setFlashMode(boolean openFlashMode) {
        if (cameraId != 0) {
            sendCameraSettingFail();
            return;
        }

        boolean isSuccess = false;
        if (mDataModel.isSoftEncode) {
            isSuccess = setFlashMode(AndroidVideoApi9JniWrapper.getCamera(), openFlashMode);
        } else if (fragment != null) {
            isSuccess = setFlashMode(fragment.getCamera(), openFlashMode);
        }
        if (isSuccess) {
            sendCameraInfos("");
        } else {
            sendCameraSettingFail();
        }
    }

    /**
     * Returns false for a null camera or when the camera rejects the parameters, and true
     * otherwise.
     */
    private boolean setFlashMode(Camera camera, boolean openFlashMode) {

        if (camera != null) {
            boolean isSuccess = true;
            Camera.Parameters camParams = camera.getParameters();
            if (openFlashMode) {
                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            try {
                camera.setParameters(camParams);
            } catch (Exception e) {
                isSuccess = false;
            }

            return isSuccess;
        }

        return false;
    }

    /**
     * Builds the device-info reply from the current fields. The result argument is not used. For
     * example, a 640 by 480 session gives resolution:"640*480". On any camera other than 0, flash
     * and focus are written as the text null inside quotes.
     */
    void sendCameraInfos(String result) {
        sendNPMessage(VideoConstant.video_flag_respDevInfos + "{cameraInfo:{id:" + cameraId
                + ",supporResolution:[\"" + mDataModel.getCameraSupportResolution() + "]" + ",resolution:\"" + width + "*" + height
                + "\",bitRate:" + bitrate + ",flash:\""
                + ((cameraId == 0) ? getCameraFlashMode() : null) + "\",focus:\"" + ((cameraId == 0) ? getCameraFocusMode() : null) + "\"" + "}}");
    }

    public void sendCameraSettingFail() {
        sendNPMessage(VideoConstant.video_flag_respDevInfos + "{cameraSetting:fail}");
    }

    /**
     * Sends the content with the cmt/np type to the number parsed from the current call's SIP URI.
     * When no number can be parsed, or it is empty, nothing is sent.
     */
    private void sendNPMessage(String content) {
        String msgPhoneNum = SipUri.getSipNumBySipUri(CallManager.phoneNum);
        if (msgPhoneNum != null && !"".equals(msgPhoneNum)) {
            mSipPhone.sendSms(SipUri.getSipNumBySipUri(CallManager.phoneNum), "cmt/np", content);
        }
    }

    /**
     * Returns an empty string when no camera parameters can be read. The parameters are fetched
     * twice, once for the check and once for the value.
     */
    private String getCameraFlashMode() {
        if (getCameraParameters() != null) {
            return getCameraParameters().getFlashMode();
        } else {
            return "";
        }
    }

    private String getCameraFocusMode() {
        if (getCameraParameters() != null) {
            return getCameraParameters().getFocusMode();
        } else {
            return "";
        }
    }

    /**
     * Any exception while reaching the camera, such as a missing camera, is swallowed and turned
     * into a null result.
     */
    private Camera.Parameters getCameraParameters() {
        try {
            if (mDataModel.isSoftEncode) {
                return AndroidVideoApi9JniWrapper.getCamera().getParameters();
            } else if (fragment != null) {
                return fragment.getCamera().getParameters();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Hanging up is left to the message router.
     */
    public void endVideoCall() {
        DordetiaLog.i(TAG, "endVideoCall- 挂断视频");
        mCompany.registerStartCommands();
    }

    /**
     * The touch listener drives push-to-talk and returns false, so the view's own touch handling
     * and the click listener still run.
     */
    public void setPTT(ImageView video_group_img, int normalResId, int pressedResId) {
        this.video_group_img = video_group_img;
        video_group_img.setOnClickListener(this);

        this.video_group_img.setOnTouchListener(new PttTouchListener());

        this.normalResId = normalResId;
        this.pressedResId = pressedResId;
    }

    public void setMute(ImageView video_mute_img, int mutedResId, int nomutedResId) {
        this.video_mute_img = video_mute_img;
        video_mute_img.setOnClickListener(this);
        this.mutedResId = mutedResId;
        this.nomutedResId = nomutedResId;
    }

    public void setSwitchSound(ImageView sound_switch_video, int soundSwitchGroup, int soundSwitchVideo) {
        this.sound_switch_video = sound_switch_video;
        sound_switch_video.setOnClickListener(this);

        this.soundSwitchGroup = soundSwitchGroup;
        this.soundSwitchVideo = soundSwitchVideo;
    }

    public void init() {
        isViewVisibleGone();
    }

    /**
     * Sets the mute and sound-source controls from the auxiliary call's state, holding that call's
     * lock while it reads. If the call is active and group calls are preferred, a running call
     * hides mute, shows the group icon and turns its speaker on, while a held call shows mute and
     * the video icon. In every other case the video-preferred layout is used, except that an idle
     * call with group preference uses groupCallIdle.
     */
    public void isViewVisibleGone() {
        AudioCall audioCallForVideo = SipSessionService2.getExistingInstance().getAuxMedia();
        synchronized (audioCallForVideo) {
            if (audioCallForVideo.isCallActive()) {
                DordetiaLog.i(TAG, "mode :  " + (audioCallForVideo.isHold() ? "hold" : "normal"));

                if(JsoaGlobalVar.groupCallPrefer) {
                    if(!audioCallForVideo.isHold()) {
                        DordetiaLog.i(TAG, "groupCallActive_groupCallPrefer_groupAudioNormal");
                        groupCallActive_groupCallPrefer_groupAudioNormal();
                        audioCallForVideo.setSpeakerMode(true);
                    }else {
                        DordetiaLog.i(TAG, "groupCallActive_groupCallPrefer_groupAudioHold");
                        groupCallActive_groupCallPrefer_groupAudioHold();
                    }
                }else {
                    groupCallActive_videoCallPrefer_groupAudioNormal();
                }
            } else {
                if (JsoaGlobalVar.groupCallPrefer) {
                    groupCallIdle();
                } else {
                    groupCallActive_videoCallPrefer_groupAudioNormal();
                }
            }
        }
    }

    /**
     * These layout helpers only touch views that have already been set, so each is a no-op for
     * views that are still null.
     */
    private void groupCallActive_groupCallPrefer_groupAudioHold() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchVideo);
        }
    }

    private void groupCallActive_groupCallPrefer_groupAudioNormal() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(false);
            video_mute_img.setVisibility(View.INVISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchGroup);
        }
    }

    private void groupCallActive_videoCallPrefer_groupAudioHold() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchGroup);
        }
    }

    /**
     * This layout alone also makes the push-to-talk image visible.
     */
    private void groupCallActive_videoCallPrefer_groupAudioNormal() {
        if (video_group_img != null) {
            video_group_img.setVisibility(View.VISIBLE);
        }

        if (video_mute_img != null) {
            video_mute_img.setEnabled(false);
            video_mute_img.setVisibility(View.INVISIBLE);
        }

        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchVideo);
        }
    }

    /**
     * Used on resume when no group is selected; only the mute button is re-enabled.
     */
    private void groupCallNoGroup() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }
    }

    private void groupCallIdle() {
        if (video_mute_img != null) {
            video_mute_img.setEnabled(true);
            video_mute_img.setVisibility(View.VISIBLE);
        }

        if (sound_switch_video != null) {
            sound_switch_video.setImageResource(soundSwitchVideo);
        }
    }

    /**
     * Handles the sound-source, camera, mute and remote buttons by comparing references, and the
     * two dialog items by view id.
     */
    @Override
    public void onClick(View v) {
        if (v == sound_switch_video) {
            AudioCall audioCallForVideo = SipSessionService2.getExistingInstance().getAuxMedia();
            synchronized (audioCallForVideo) {
                // Switching audio sources needs an active auxiliary call; without one a toast is
                // shown and nothing changes.
                if (!audioCallForVideo.isCallActive()) {

                    Toast.makeText(ma.getApplicationContext(), "组呼不存在无法切换声音源", Toast.LENGTH_LONG).show();
                    return;
                }

                AudioCall audioCallForGroup = SipSessionService2.getExistingInstance().getGroupMedia();
                DordetiaLog.i(TAG, "视频mode :  " + (audioCallForGroup.isHold() ? "hold" : "normal"));
                DordetiaLog.i(TAG, "组呼mode :  " + (audioCallForVideo.isHold() ? "hold" : "normal"));
                // Swaps whichever side is held. A held group call is resumed and the auxiliary
                // call held, with mute shown and the speaker following muteFlog. A held auxiliary
                // call is resumed on speaker and the group call held. If neither is held, nothing
                // changes.
                if (audioCallForGroup.isHold()) {
                    DordetiaLog.i(TAG, "视频为hold，切换之后组呼hold，视频正常");
                    audioCallForVideo.hold();
                    audioCallForGroup.resume();

                    if (video_mute_img != null) {
                        video_mute_img.setEnabled(true);
                        video_mute_img.setVisibility(View.VISIBLE);
                    }
                    if (sound_switch_video != null) {
                        sound_switch_video.setImageResource(soundSwitchVideo);
                    }

                    if (muteFlog == 1) {
                        setSpeakerMode(true);
                    } else {
                        setSpeakerMode(false);
                    }

                } else if (audioCallForVideo.isHold()) {
                    DordetiaLog.i(TAG, "组呼为hold，切换之后视频hold，组呼正常");
                    audioCallForGroup.hold();
                    audioCallForVideo.resume();
                    audioCallForVideo.setSpeakerMode(true);

                    if (video_mute_img != null) {
                        video_mute_img.setEnabled(false);
                        video_mute_img.setVisibility(View.INVISIBLE);
                    }
                    if (sound_switch_video != null) {
                        sound_switch_video.setImageResource(soundSwitchGroup);
                    }
                }
            }
        } else if (v == video_rotating_camera_img) {
            // Camera switching is refused in secret recording mode, and for virtual cameras whose
            // id is 2 or more.
            if (sp.getBoolean("secret_video_mode", false)) {
                Toast.makeText(ma.getApplicationContext(), "密录状态不支持切换摄像头", Toast.LENGTH_LONG).show();
            } else {
                boolean isVirtualCamera = sp.getBoolean("isVirtualCamera", false);
                if (isVirtualCamera && (cameraId >= 2)) {
                    Toast.makeText(ma.getApplicationContext(), "虚拟摄像头不支持切换摄像头", Toast.LENGTH_LONG).show();
                    return;
                }
                // Change camera
                if (fragment == null) {
                    return;
                }
                // The count is capped at 2, so the id only alternates between 0 and 1. With three
                // cameras and cameraId 1, the new id is 0; an id of 2 becomes (2 + 1) % 2 = 1.
                int numberOfCameras = Camera.getNumberOfCameras();
                numberOfCameras = numberOfCameras <= 2 ? numberOfCameras : 2;
                cameraId = (cameraId + 1) % numberOfCameras;
                // The new id goes to the data model and to the cameraChoose preference as a
                // string, so later sessions start from it.
                mDataModel.cameraId = cameraId;
                sp.edit().putString("cameraChoose", cameraId + "").commit();
                // Going back to camera 0 while the isConnected preference is set also finishes the
                // activity after the rotation update.
                if (cameraId == 0) {
                    if (sp.getBoolean("isConnected", false)) {
                        DordetiaLog.i(TAG, "切换摄像头");
                        fragment.setDeviceRotation(cameraId);
                        ma.finish();
                    } else {
                        DordetiaLog.i(TAG, "切换摄像头");
                        fragment.setDeviceRotation(cameraId);
                    }
                } else {
                    DordetiaLog.i(TAG, "切换摄像头");
                    fragment.setDeviceRotation(cameraId);
                }
            }
        } else if (v == video_mute_img) {
            DordetiaLog.i(TAG, "是否打开扬声器");
            // Toggles the speaker by muteFlog; openSpeaker and closeSpeaker flip the flag and the
            // icon.
            if (muteFlog == 0) {
                openSpeaker();
            } else {
                closeSpeaker();
            }
        } else if (v == remote_take_picture_bt) {
            DordetiaLog.i(TAG, "远程控制");
            // Clicks are ignored while a remote picture is pending. During a remote recording, a
            // button showing the finish text sends the finish command instead of opening the
            // dialog.
            if (!mDataModel.remoteTakePicture) {
                if (mDataModel.remoteTakeVideo) {
                    String stopTakeVideoStr = "";
                    if (ma != null) {
                        stopTakeVideoStr = ma.getResources().getString(R.string.remote_take_video_finish);
                    }
                    String currentButtonStr = remote_take_picture_bt.getText().toString();
                    if (stopTakeVideoStr.equals(currentButtonStr) && !"".equals(currentButtonStr)) {
                        remoteTakeVideoFinish();
                        return;
                    }
                }
                AlertDialog remoteDialog = getRemoteControlAlertDialog();
                if (remoteDialog != null && !remoteDialog.isShowing()) {
                    remoteDialog.show();
                }
            }
        } else {
            // The dialog items close the dialog before sending their command, so another click on
            // the remote button can show it again.
            if (v.getId() == R.id.tv_take_picture_dialog) {
                DordetiaLog.i(TAG, "远程抓拍");
                AlertDialog remoteDialog = getRemoteControlAlertDialog();
                if (remoteDialog != null && remoteDialog.isShowing()) {
                    remoteDialog.cancel();
                }

                remoteTakePicture();

            } else if (v.getId() == R.id.tv_take_video_dialog) {
                DordetiaLog.i(TAG, "远程录像");
                AlertDialog remoteDialog = getRemoteControlAlertDialog();
                if (remoteDialog != null && remoteDialog.isShowing()) {
                    remoteDialog.cancel();
                }
                remoteTakeVideo();
            }
        }

    }

    /**
     * Posts the shared task to fire after 30 * 1000 = 30000 ms. It reuses the existing task, and
     * stopTimeOutRunnable removes every pending post of it.
     */
    private void startTimeOutRunnable() {
        if (timeOutRunnable == null) {
            timeOutRunnable = new TimeOutTask();
        }
        handler.postDelayed(timeOutRunnable, 30 * 1000);
    }

    private void stopTimeOutRunnable() {
        if (timeOutRunnable != null) {
            handler.removeCallbacks(timeOutRunnable);
            timeOutRunnable = null;
        }
    }

    /**
     * A pending picture is checked before a pending recording, so only one toast is shown and only
     * that flag is cleared.
     */
    private void remoteTakePictureTimeOut() {
        if (mDataModel.remoteTakePicture) {
            Toast.makeText(ma.getApplicationContext(), R.string.remote_take_picture_timeout, Toast.LENGTH_SHORT).show();
            if (remote_take_picture_bt != null) {
                remote_take_picture_bt.setText(ma.getResources().getString(R.string.remote_control));
            }
            mDataModel.remoteTakePicture = false;
        } else if (mDataModel.remoteTakeVideo) {
            Toast.makeText(ma.getApplicationContext(), R.string.remote_take_video_timeout, Toast.LENGTH_SHORT).show();
            if (remote_take_picture_bt != null) {
                remote_take_picture_bt.setText(ma.getResources().getString(R.string.remote_control));
            }
            mDataModel.remoteTakeVideo = false;
        }
    }

    /**
     * Sets the flag and icon even when setSpeakerMode does nothing because the call is inactive,
     * held or monitoring.
     */
    public void openSpeaker() {
        muteFlog = 1;
        if (video_mute_img != null) {
            video_mute_img.setImageResource(mutedResId);
        }
        setSpeakerMode(true);
    }

    public void closeSpeaker() {
        muteFlog = 0;
        if (video_mute_img != null) {
            video_mute_img.setImageResource(nomutedResId);
        }
        setSpeakerMode(false);
    }

    /**
     * Acts on the group media call while holding its lock. It does nothing when that call is
     * inactive, held, or when the screen is in video-monitor mode.
     */
    private void setSpeakerMode(boolean isSpeakerOn) {
        AudioCall audioCallForVideo = SipSessionService2.getExistingInstance().getGroupMedia();
        synchronized (audioCallForVideo) {
            if (audioCallForVideo.isCallActive()) {

                if (audioCallForVideo.isHold()) {
                    DordetiaLog.i(TAG, "audioCallForVideo Hold,but audio call hold,just return");
                    return;
                }

                if (JsoaGlobalVar.isVideoMonitor) {
                    DordetiaLog.i(TAG, "video is Monitor,just return");
                    return;
                }

                audioCallForVideo.setSpeakerMode(isSpeakerOn);

            }
        }
    }

    /**
     * Outside group-call preference every touch event shows a busy toast and nothing is sent.
     * Otherwise a press applies for the floor, and a lift or cancel releases it.
     */
    public class PttTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!JsoaGlobalVar.groupCallPrefer) {
                Toast.makeText(ma.getApplicationContext(), R.string.group_call_busy, Toast.LENGTH_SHORT).show();
                return false;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pushDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pushUp();
                break;
            default:
                break;
            }
            return false;
        }
    }

    private void pushDown() {
        if (mSipPhone != null) {
            mSipPhone.groupCallApply();
        }
    }

    private void pushUp() {
        if (mSipPhone != null) {
            mSipPhone.groupCallRelease();
        }

    }

    /***
     * 交换显示视频的位置
     */

    void switchView(boolean isPlayerTopView) {
        isPlayerTop = isPlayerTopView;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                fragment = new VideoFragment();
                fragment.setup(VideoActivityManager.this, !isPlayerTop, layoutResId, captureResId, playerResId);
                FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();

                fragmentTransaction.replace(fragmentContainerId, fragment);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Receives the four registered event kinds. State events map IDLE, TALK_APPLYING and
     * HAVE_RIGHT to their handlers. A status of 0 frees the floor. A status of 1 calls ontalk when
     * the current talker is this user and onListen otherwise. Resume events listen when another
     * user holds the floor, or free it on HAVE_RIGHT.
     */
    @Override
    public void run(Object event) {
        if (event instanceof GroupStateEvent) {
            State groupState = ((GroupStateEvent) event).getState();
            if (groupState == State.IDLE) {
                DordetiaLog.d(TAG, "call onIdle");
                onIdle();
            } else if (groupState == State.TALK_APPLYING) {
                DordetiaLog.d(TAG, "call onTalkApplying");
                onTalkApplying();
            } else if (groupState == State.HAVE_RIGHT) {
                DordetiaLog.d(TAG, "call onFree");
                onFree();
            }
        } else if (event instanceof GroupStatueEvent) {
            GroupStatueEvent e = (GroupStatueEvent) event;
            if ("0".equals(e.getStatue())) {
                DordetiaLog.d(TAG, e.getNum() + "释放话权");
                onFree();
            } else if ("1".equals(e.getStatue())) {
                String nowBusyNum = CallManager.getTalkNum();
                String userName = CallManager.getUserName();
                DordetiaLog.d(TAG, nowBusyNum + "获取话权");
                if (!nowBusyNum.equals(userName)) {
                    onListen(nowBusyNum);
                } else {
                    ontalk();
                }
            }
        } else if (event instanceof ResumeListeningEvent) {
            State groupState = ((ResumeListeningEvent) event).getGroupState();
            String nowBusyNum = CallManager.getTalkNum();
            String userName = CallManager.getUserName();
            DordetiaLog.i(TAG, "ResumeListeningEvent groupState:" + groupState);
            if (groupState == State.NO_RIGHT) {
                if (nowBusyNum != null && !nowBusyNum.equals(userName)) {
                    onListen(nowBusyNum);
                }
            } else if (groupState == State.HAVE_RIGHT) {
                onFree();
            }
        }

    }

    /**
     * True only when the auxiliary call is both active and held; the floor handlers use it to skip
     * repainting while that audio is held.
     */
    private boolean isGroupAudioHold() {
        AudioCall audioCallForVideo = SipSessionService2.getExistingInstance().getAuxMedia();
        synchronized (audioCallForVideo) {
            if (audioCallForVideo.isCallActive() && audioCallForVideo.isHold()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each floor handler posts its view work to the UI thread, so the views change there whatever
     * thread delivers the event. Talking and applying use the pressed background; listening, free
     * and idle use the normal one.
     */
    private void ontalk() {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "ontalk,but audio call hold,just return");
            return;
        }

        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DordetiaLog.i(TAG, "ontalk");
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(pressedResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    private void onListen(String userNum) {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "onListen,but audio call hold,just return");
            return;
        }

        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(normalResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    /**
     * Unlike the other floor handlers, idle is not skipped when audio is held. It also re-applies
     * the speaker state from muteFlog.
     */
    private void onIdle() {
        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(normalResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
                if (JsoaGlobalVar.groupCallPrefer) {
                    groupCallIdle();
                }
                if (muteFlog == 1) {
                    setSpeakerMode(true);
                } else {
                    setSpeakerMode(false);
                }
            }
        });
    }

    private void onFree() {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "onfree,but audio call hold,just return");
            return;
        }

        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DordetiaLog.i(TAG, "onFree");
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(normalResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);

                }
            }
        });
    }

    private void onTalkApplying() {
        if (isGroupAudioHold()) {
            DordetiaLog.i(TAG, "onTalkApplying,but audio call hold,just return");
            return;
        }

        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DordetiaLog.i(TAG, "onTalkApplying");
                isViewVisibleGone();
                if (video_group_img != null) {
                    video_group_img.setBackgroundResource(pressedResId);
                    video_group_img.getBackground().setAlpha(PTT_background_alpha);
                }
            }
        });
    }

    /**
     * 恢复Activity时，更新Group View的显示和话权状态
     */
    private void groupActionOnResume() {
        if (JsoaGlobalVar.currentGroup == null || "".equals(JsoaGlobalVar.currentGroup)) {
            groupCallNoGroup();
        } else {
            State groupState = CallManager.getGroupState();
            String nowBusyNum = CallManager.getTalkNum();
            String userName = CallManager.getUserName();
            if (groupState == State.NO_RIGHT && nowBusyNum != null) {
                if (nowBusyNum.equals(userName)) {
                    ontalk();
                } else {
                    onListen(nowBusyNum);
                }
            } else if (groupState == State.HAVE_RIGHT) {
                onFree();
            } else if (groupState == State.IDLE) {
                onIdle();
            } else if (groupState == State.TALK_APPLYING) {
                onTalkApplying();
            }
        }
    }

    void saveStateToBundle(Bundle outState) {
    }

    /**
     * Re-applies the rotation for the current camera id to the live fragment, if there is one.
     */
    public void reChangeCamera() {
        if (fragment != null) {
            fragment.setDeviceRotation(cameraId);
        }
    }

    /**
     * Sends the finish command and starts the timeout; the video flag is cleared only later, by a
     * status or the timeout.
     */
    public void remoteTakeVideoFinish() {
        sendNPMessage(VideoConstant.video_flag143 + "{1}");
        startTimeOutRunnable();
    }

    /**
     * The flag guards against sending twice: repeated calls while a picture is pending send
     * nothing. The timeout clears the flag if no reply comes.
     */
    public void remoteTakePicture() {
        if (!mDataModel.remoteTakePicture) {
            sendNPMessage(VideoConstant.video_flag10 + "{1}");
            startTimeOutRunnable();
            mDataModel.remoteTakePicture = true;
        }
    }

    public void remoteTakeVideo() {
        if (!mDataModel.remoteTakeVideo) {
            sendNPMessage(VideoConstant.video_flag141 + "{1}");
            startTimeOutRunnable();
            mDataModel.remoteTakeVideo = true;
        }
    }

    private class TimeOutTask implements Runnable {

        @Override
        public void run() {
            remoteTakePictureTimeOut();
        }
    }

    /**
     * The recording-started reply goes out only when the fragment reports that it is recording
     * MP4.
     */
    void startRecordingMP4() {
        if (fragment != null) {
            if (fragment.isRecordingMP4()) {
                sendNPMessage(VideoConstant.video_flag142 + "{1}");
            }
        }
    }

    void stopRecordingMP4() {
        if (fragment != null) {
            fragment.stopRecordingMP4();
            sendNPMessage(VideoConstant.video_flag144 + "{1}");
        }
    }
    
    public void hidePreviewSurface() {
        if (fragment != null) {
            fragment.hideVideoViews();
        }
    }

    public void showPreviewSurface() {
        if (fragment != null) {
            fragment.showVideoViews();
        }
    }

    public void hidePlayerViewSurface() {
        if (fragment != null) {
            fragment.hideGlViews();
        }

    }

    public void showPlayerViewSurface() {
        if (fragment != null) {
            fragment.showGlViews();
        }
    }

    public boolean isSoftEncode() {
        return mDataModel.isSoftEncode;
    }

    public void setSoftEncode(boolean isSoft) {
        mDataModel.isSoftEncode = isSoft;
    }

    public void setMuteFlog(int newMuteLag) {
        muteFlog = newMuteLag;
    }
}
