/*
 * Drives one shared Hatom player that streams live (HD) or recorded playback (SD) video onto a
 * TextureView, and adds snapshots, MP4 recording and audio toggles. Callers must use this order:
 * init stores the token and creates the SDK, player and OSD handler; initPlayer binds the surface
 * and status callback; then a startPlay variant opens a stream. playFd (-1 idle, 0 playing),
 * isFirstFrame and type are shared state, and most actions run only when playFd is not -1 and
 * isFirstFrame is true. The status callback, run on the UI thread, switches this state, and on
 * success starts a 500 ms OSD-time tick that feeds callBack.
 */
package com.prinora.hk.monitor.video;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.TextureView;

import com.hikvision.hatomplayer.DefaultHatomPlayer;
import com.hikvision.hatomplayer.HatomPlayer;
import com.hikvision.hatomplayer.HatomPlayerSDK;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.JPEGData;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.utils.FileUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.PermissionUtils;
import com.prinora.hk.monitor.utils.SaveUtils;
import com.prinora.hk.monitor.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each caller works on the same instance, so playback state is global to the process.
 */
public class HKVideoPlayer {

    private static final String TAG = HKVideoPlayer.class.getSimpleName();

    /**
     * Sent as the "token" parameter with every setDataSource call; set by init.
     */
    private String token;

    /**
     * 播放句柄，默认值-1
     */
    private int playFd = -1;

    /**
     * Created in init and dereferenced by nearly every method, so init must run before anything
     * else except getInstance.
     */
    private HatomPlayer hatomPlayer;

    /**
     * 高清流类型
     */
    public static final int STREAM_TYPE_HD = 0;
    /**
     * 标清流类型
     */
    public static final int STREAM_TYPE_SD = 1;
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * calls init, so init must run on a thread with a Looper, normally the main thread.
     */
    private OSDTimeHandler osdTimeHandler;

    /**
     * Set true only by the SUCCESS status and cleared by each startPlay; sound, recording and
     * snapshots wait for it.
     */
    private boolean isFirstFrame = false;
    //是否已经开启录像
    private boolean isRecordOpen = false;
    //是否关闭声音，默认开启
    private boolean isMute = true;



    public static HKVideoPlayer getInstance() {
        return HKVideoPlayerInstance.instance;
    }

    /**
     * Holder idiom: the JVM builds the instance lazily and once, on the first getInstance call.
     */
    private static class HKVideoPlayerInstance {
        private static final HKVideoPlayer instance = new HKVideoPlayer();
    }

    public void init(Application application, String token) {
        this.token = token;
        LogUtils.d(TAG, token);

        HatomPlayerSDK.init(application, null, false);
        hatomPlayer = new DefaultHatomPlayer();
        osdTimeHandler = new OSDTimeHandler(this);
    }

    /**
     * The surface reaches the player only from onSurfaceTextureAvailable; the size and update
     * callbacks do nothing.
     */
    public void initPlayer(TextureView textureView) {

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                hatomPlayer.setSurfaceTexture(textureView.getSurfaceTexture());
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        PlayConfig playConfig = new PlayConfig();

        hatomPlayer.setPlayConfig(playConfig);
        // Status events are dropped when no activity is current; otherwise they are handled on the
        // UI thread.
        hatomPlayer.setPlayStatusCallback((status, msg) -> {
            if (AppManager.getAppManager().currentActivity() == null) {
                return;
            }
            AppManager.getAppManager().runOnUiThread(() -> {
                switch (status) {
                    case SUCCESS:
                        LogUtils.d("SUCCESS " + msg);
                        // Marks the stream as playing, which opens the playFd gate for the other
                        // methods.
                        playFd = 0;
                        isFirstFrame = true;
                        // A live stream saves a cover image into the hidden ".~" folder named
                        // after picName; capturePic passes its gate because playFd and
                        // isFirstFrame were set just above.
                        if (type == STREAM_TYPE_HD) {
                            if (!FileUtils.isMkdir()) {
                                FileUtils.createFile();
                            }
                            capturePic(FileUtils.PATH + "/.~/" + picName + ".jpg");
                        }
                        if (callBack != null) {
                            callBack.onPlaySuccess();
                        }
                        // Starts the OSD tick loop, which reschedules itself until
                        // removeOSDTimeMessage.
                        osdTimeHandler.sendEmptyMessage(0);
                        break;
                    case FAILED:
                        LogUtils.d("FAILED " + msg);
                        // The code arrives as a string; only this one code shows a device-offline
                        // toast, and other failures are only logged.
                        if (TextUtils.equals(msg, "26214462")) {
                            ToastUtils.toastShort("设备不在线");
                        }
                        break;
                    case FINISH:
                        // Resets the handle and stops the OSD ticks; isFirstFrame stays as it was
                        // until the next startPlay.
                        playFd = -1;
                        LogUtils.d("FAILED " + msg);
                        if (callBack != null) {
                            callBack.onPlayFinish();
                        }
                        removeOSDTimeMessage();
                        break;
                    case EXCEPTION:
                        LogUtils.d("EXCEPTION " + msg);
                        break;
                }
            });
        });
    }

    /**
     * Ends any recording first, because closeRecord needs the stream still active; the stream
     * itself stops only when isGetOff is true.
     */
    public void exit(boolean isGetOff) {
        if (isRecordOpen) {
            closeRecord();
        }
        hatomPlayer.stopVoiceTalk();
        if (isGetOff) {
            stopPlay();
        }
    }

    /**
     * Shuts the SDK down; init must run again before further use.
     */
    public void logout() {
        HatomPlayerSDK.finishLib();
    }

    /**
     * Name of the cover image written on SUCCESS and on stopPlay for live streams.
     */
    private String picName;

    /**
     * Opens a live stream; an active stream is stopped first and the calling thread sleeps 500 ms
     * before the new source is set on a background thread.
     */
    public void startPlay(String playUrl, String picName) {
        LogUtils.d(TAG, playUrl);

        if (TextUtils.isEmpty(playUrl)) {
            ToastUtils.toastShort("playUrl is null!");
            return;
        }
        // Assigned before stopPlay, so stopPlay's cover capture follows the new stream's type, not
        // the old one's.
        type = STREAM_TYPE_HD;
        if (playFd != -1) {
            stopPlay();
            SystemClock.sleep(500);
        }

        // Cleared so gated actions wait for the new stream's SUCCESS status.
        isFirstFrame = false;
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            //动态令牌
            params.put("token", token);
            hatomPlayer.setDataSource(playUrl, params);
            hatomPlayer.start();
        }).start();

        this.picName = picName;
    }

    /**
     * Opens recorded playback between beginTime and finishTime, passed unchanged as the startTime
     * and endTime parameters.
     */
    public void startPlay(String playUrl, String picName, String beginTime,
                          String finishTime) {
        LogUtils.d(TAG, beginTime + "--" + finishTime);

        if (TextUtils.isEmpty(playUrl)) {
            ToastUtils.toastShort("playUrl is null!");
            return;
        }
        type = STREAM_TYPE_SD;
        if (playFd != -1) {
            stopPlay();
            // As for live, the background stop must not stop the new stream.
            SystemClock.sleep(500);
        }
        isFirstFrame = false;
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            //动态令牌
            params.put("token", token);
            //播放开始时间
            params.put("startTime", beginTime);
            //播放结束时间
            params.put("endTime", finishTime);
            hatomPlayer.setDataSource(playUrl, params);
            hatomPlayer.start();
        }).start();

        this.picName = picName;
    }

    /**
     * Each call starts its own thread, so two quick pause/resume calls carry no ordering
     * guarantee.
     */
    public void pausePlay() {
        new Thread(() -> {
            LogUtils.d("pausePlay");
            hatomPlayer.pause();
        }).start();
    }

    public void resumePlay() {
        new Thread(() -> {
            LogUtils.d("resumePlay");
            hatomPlayer.resume();
        }).start();
    }

    /**
     * Removes every pending message, which ends the self-rescheduling OSD tick loop.
     */
    public void removeOSDTimeMessage() {
        osdTimeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * For a live stream the cover frame is captured first, while the stream still runs; stop then
     * runs on a background thread.
     */
    public void stopPlay() {
        LogUtils.v(TAG, "stopPlay");
        if (playFd != -1) {
            if (type == STREAM_TYPE_HD) {
                if (!FileUtils.isMkdir()) {
                    FileUtils.createFile();
                }
                capturePic(FileUtils.PATH + "/.~/" + picName + ".jpg");
            }
            new Thread(() -> hatomPlayer.stop()).start();
        }
        removeOSDTimeMessage();
        // Reset at once, so gated calls fail right away, before the FINISH status arrives.
        playFd = -1;
    }

    /**
     * OSD ticks stop here and restart only on the next SUCCESS status.
     */
    public void seekPlayback(String playTime) {
        removeOSDTimeMessage();
        new Thread(() -> hatomPlayer.seekPlayback(playTime)).start();
    }

    /**
     * STREAM_TYPE_HD for live startPlay, STREAM_TYPE_SD for playback; the default 0 equals HD.
     */
    private int type = 0;

    public int getType() {
        return type;
    }

    /**
     * The returned code is only logged; isMute is not changed here.
     */
    public void openSound() {
        if (playFd != -1 && isFirstFrame) {
            int code = hatomPlayer.enableAudio(true);
            LogUtils.d("code=" + code + ", isMute=" + isMute);
        }
    }

    public void closeSound() {
        if (playFd != -1 && isFirstFrame) {
            int code = hatomPlayer.enableAudio(false);
            LogUtils.d("code=" + code + ", isMute=" + isMute);
        }
    }


    /**
     * Path of the recording in progress, kept so closeRecord can publish it to the gallery.
     */
    private String vid_path;

    /**
     * Returns true when a recording is already running or startRecordAndConvert returns 0; a file
     * name looks like vid-<millis>.mp4 in PATH_VIDEO.
     */
    public boolean openRecord() {
        if (playFd != -1 && isFirstFrame) {
            if (!isRecordOpen) {
                if (!FileUtils.isMkdir()) {
                    FileUtils.createFile();
                }
                vid_path = FileUtils.PATH_VIDEO + "/vid-" + System.currentTimeMillis() + ".mp4";
                int code = hatomPlayer.startRecordAndConvert(vid_path);
                isRecordOpen = (code == 0);
                if (isRecordOpen) {
                    ToastUtils.toastShort("开始录像");
                }
            }
            return isRecordOpen;
        }
        return false;
    }

    /**
     * Returns the recording flag after the attempt: false after a successful stop, true if
     * stopRecord failed, and false when no stream is active.
     */
    public boolean closeRecord() {
        if (playFd != -1 && isFirstFrame) {
            if (isRecordOpen) {
                int code = hatomPlayer.stopRecord();
                if (code == 0) {
                    isRecordOpen = false;
                    ToastUtils.toastShort("录像已关闭");
                    Context context = AppManager.getAppManager().currentActivity();
                    // Before Android 10 a media-scan broadcast publishes the file; from Android 10
                    // on, SaveUtils copies it to the album.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + vid_path)));
                    } else {
                        SaveUtils.saveVideoToAlbum(context, vid_path);
                    }
                } else {
                    ToastUtils.toastShort("关闭失败");
                }
            }
            return isRecordOpen;
        }
        return false;
    }

    /**
     * Saves a timestamped JPEG in PATH_IMAGE and publishes it the same way closeRecord publishes
     * videos.
     */
    public boolean capturePic() {

        String path = FileUtils.PATH_IMAGE + "/pic-" + System.currentTimeMillis() + ".jpg";
        boolean isSuccess = capturePic(path);
        if (isSuccess) {
            ToastUtils.toastShort("抓拍成功\n已保存至手机相册");
            Context context = AppManager.getAppManager().currentActivity();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + path)));
            } else {
                SaveUtils.saveImgToAlbum(context, path);
            }
        }
        return isSuccess;
    }

    /**
     * 抓拍
     */
    public boolean capturePic(String path) {
        LogUtils.d(path);
        if (playFd != -1 && isFirstFrame) {
            if (!FileUtils.isMkdir()) {
                FileUtils.createFile();
            }
            // ret starts at -1, so if the permission check has not run the screenshot callback by
            // the time ret is read, the method returns false.
            AtomicInteger ret = new AtomicInteger(-1);
            PermissionUtils.checkSelfPermission(() -> ret.set(hatomPlayer.screenshot(path, "")),
                    getPermissions());
            return ret.get() == 0;
        }
        return false;
    }

    /**
     * Android 13 and later use the API 33 permission set.
     */
    private String[] getPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionUtils.monitorPermissionsAPI33 : PermissionUtils.monitorPermissions;
    }


    /**
     * 抓拍
     */
    public String capturePicToBase64() {
        // Returns null when no stream is active or no frame came back; flag 0 is Base64.DEFAULT,
        // which inserts line breaks.
        if (playFd != -1 && isFirstFrame) {
            JPEGData jpegData = hatomPlayer.screenshot();
            if (jpegData != null) {
                return Base64.encodeToString(jpegData.mJpegBuffer, 0);
            }
        }
        return null;
    }

    /**
     * Holds the player only weakly so pending messages do not keep it reachable.
     */
    private static class OSDTimeHandler extends Handler {
        private final WeakReference<HKVideoPlayer> mWeakReference;
        public OSDTimeHandler(HKVideoPlayer videoPlayer) {
            mWeakReference = new WeakReference<>(videoPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Calendar calendar = Calendar.getInstance();
            // The OSD time is epoch milliseconds, read on each tick.
            long time = mWeakReference.get().hatomPlayer.getOSDTime();
            calendar.setTime(new Date(time));
            // For playback, endTime moves one day past the current OSD time once it is reached;
            // callBack still gets the OSD time itself. For example, with endTime 0, the first tick
            // sets it to the OSD time plus 24 hours.
            if (mWeakReference.get().type == STREAM_TYPE_SD) {
                mWeakReference.get().startTime = calendar.getTimeInMillis();
                if (mWeakReference.get().startTime >= mWeakReference.get().endTime) {
                    Calendar end = (Calendar) calendar.clone();
                    end.add(Calendar.DAY_OF_MONTH, 1);
                    mWeakReference.get().endTime = end.getTimeInMillis();
                }
            }
            if (mWeakReference.get().callBack != null) {
                mWeakReference.get().callBack.onPlayTime(calendar);
            }
            // Reschedules itself every 500 ms until removeOSDTimeMessage clears the queue.
            sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Millisecond values updated only by the OSD handler during playback; endTime starts at 0.
     */
    private long startTime, endTime;

    /**
     * Checked for null before each use; setCallBack may replace it at any time.
     */
    private VideoPlayCallBack callBack;

    public void setCallBack(VideoPlayCallBack callBack) {
        this.callBack = callBack;
    }
}
