/*
 * Rings for an incoming call. start and stop only post messages to a private handler thread, so
 * every player and vibrator call runs on that thread in request order. On START the ringer mode
 * decides between vibrating, playing the default ringtone looped on the DTMF stream, or both; STOP
 * cancels vibration and stops the player. isStart turns a repeated START or STOP into a no-op, and
 * the single instance is built lazily from the first context passed in.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 来电时，播放铃声和震动
 */


public class MyRingtoneManager {

    /**
     * 震动模式
     */
    private long[] pattern = {1000, 1000, 2000, 2000, 3000, 3000};
    private static final int START = 1;
    private static final int STOP = 2;

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private Uri alert;
    /**
     * Set only once the player really starts, so stopRingtone skips the player when nothing
     * played.
     */
    private boolean isPlaying;
    private String TAG = "MyRingtoneManager";
    private Handler mHandler;
    /**
     * Read and written only on the handler thread.
     */
    private boolean isStart;
    private static MyRingtoneManager myRingtoneManager;


    //单例模式
    private MyRingtoneManager(Context context) {
        mContext = context;
        HandlerThread handlerThread = new HandlerThread("RingtoneThread");
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        DordetiaLog.i(TAG, "receive+++++++++start ring");
                        if (!isStart) {
                            isStart = true;
                            DordetiaLog.i(TAG, "do+++++++++start ring");
                            playRingtoneOrVibrator();
                        }
                        break;
                    case STOP:
                        DordetiaLog.i(TAG, "receive+++++++++stop ring");
                        if (isStart) {
                            // Vibration is cancelled whether or not it began; only stopping the
                            // player depends on isPlaying.
                            vibrator.cancel();
                            DordetiaLog.i(TAG, "do+++++++++stop ring");
                            stopRingtone();
                            isStart = false;
                        }
                        break;
                }
            }
        };
        vibrator = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    public static MyRingtoneManager getInstance(Context context) {
        // Only the first caller's context is kept, and later contexts are ignored.
        if (myRingtoneManager == null) {
            myRingtoneManager = new MyRingtoneManager(context);

        }
        return myRingtoneManager;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void start() {
        mHandler.sendEmptyMessage(START);
    }

    public void stop() {
        mHandler.sendEmptyMessage(STOP);
    }

    /**
     * 播放铃声或者震动
     */
    private void playRingtoneOrVibrator() {
        // Silent mode vibrates unless ringer vibration is off, and both inner branches do the same
        // thing. Vibrate mode always vibrates. Normal mode rings and also vibrates unless the
        // setting is off or only-when-silent. Repeat index 0 loops the pattern until cancel.
        switch (audioManager.getRingerMode()) {

            case AudioManager.RINGER_MODE_SILENT:
                if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) != AudioManager.VIBRATE_SETTING_OFF) {
                    if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
                        vibrator.vibrate(pattern, 0);
                    } else {
                        vibrator.vibrate(pattern, 0);
                    }
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(pattern, 0);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                playRingtone();
                if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) != AudioManager.VIBRATE_SETTING_OFF) {
                    if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
                        break;
                    }
                    vibrator.vibrate(pattern, 0);
                }
                break;
        }
    }

    // 播放铃声.  
    private void playRingtone() {
        try {
            // The player is created once and reused, and reset returns it to idle so setDataSource
            // works on every ring.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer arg0, int what, int extra) {
                        // Returning true marks the error as handled, so no completion callback
                        // follows.
                        DordetiaLog.v(TAG, "MediaPlayer error");
                        return true;
                    }
                });

            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, alert);


            // With the DTMF volume at zero nothing plays and isPlaying stays false. The player
            // keeps its source but is not prepared, and the reset at the next ring clears it.
            if (audioManager.getStreamVolume(AudioManager.STREAM_DTMF) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                isPlaying = true;
                DordetiaLog.v(TAG, "MediaPlayer start");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 停止铃音
    private void stopRingtone() {
        try {
            if (mMediaPlayer != null) {
                if (isPlaying) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    isPlaying = false;
                    DordetiaLog.v(TAG, "MediaPlayer stop");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
