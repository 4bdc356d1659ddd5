/*
 * Plays the looping waiting tone from a raw resource while an outgoing call rings. As with the
 * ringtone, start and stop post messages to a private handler thread, where isStart turns a
 * repeated START or STOP into a no-op. The singleton keeps the first context it was given, and one
 * player is reused across plays.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dordetia.jsoa.R;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 挂出去电话是播放的等待音（即试铃音），
 * 通过控制这个音乐的播放，来告诉用户对方是否正在等待振铃
 */


public class MyWaitingtoneManager {

    private static final int START = 1;
    private static final int STOP = 2;

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * True only between a successful start and stopWaitingtone; stopping skips the player when it
     * is false.
     */
    private boolean isPlaying;
    private String TAG = "MyWaitingtoneManager";
    private Handler mHandler;
    private boolean isStart;
    private String uri;
    private static MyWaitingtoneManager myWaitingtoneManager;

    //单例模式
    private MyWaitingtoneManager(Context context) {
        mContext = context;
        HandlerThread handlerThread = new HandlerThread("WaitingtoneThread");
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        if (!isStart) {
                            isStart = true;
                            playWaitingtone();
                        }
                        break;
                    case STOP:
                        if (isStart) {
                            stopWaitingtone();
                            isStart = false;
                        }
                        break;
                }
            }
        };
        // The resource URI is built from the package name and the raw id, and it is parsed again
        // on each play.
        uri = "android.resource://" + mContext.getPackageName()
                + "/" + R.raw.dudu;//播放raw文件中的音频
    }


    public static MyWaitingtoneManager getInstance(Context context) {
        if (myWaitingtoneManager == null) {
            myWaitingtoneManager = new MyWaitingtoneManager(context);
        }
        return myWaitingtoneManager;
    }


    public void start() {
        mHandler.sendEmptyMessage(START);
    }

    public void stop() {
        mHandler.sendEmptyMessage(STOP);
    }

    /**
     * 停止试铃
     */
    protected void stopWaitingtone() {
        try {
            if (mMediaPlayer != null) {
                if (isPlaying) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    isPlaying = false;
                    DordetiaLog.v(TAG, "MediaPlayer stop");
                }
            }
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }


    }

    /**
     * 播放试铃音
     */
    private void playWaitingtone() {

        try {
            // setDataSource needs an idle player, and a new player, stopWaitingtone and the
            // zero-volume branch below each leave one.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();//初始
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer arg0, int what, int extra) {
                        DordetiaLog.v(TAG, "MediaPlayer error");
                        return true;
                    }
                });
            }


            mMediaPlayer.setDataSource(mContext, Uri.parse(uri));

            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // Stream type, looping, prepare() and start() are applied only when the DTMF stream volume is
            // nonzero; otherwise the player is reset. Any exception is only logged.
            if (audioManager.getStreamVolume(AudioManager.STREAM_DTMF) != 0) {

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);
                mMediaPlayer.setLooping(true);//是否循环播放

                mMediaPlayer.prepare();

                mMediaPlayer.start();
                isPlaying = true;
                DordetiaLog.v(TAG, "MediaPlayer start");
            } else {
                // isStart stays true here, so a further START does nothing until a STOP arrives.
                // That STOP skips the player because isPlaying is false.
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
