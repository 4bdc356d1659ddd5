/*
 * Plays three call-progress tones from raw resources: unavailable, busy, and a short tip tone.
 * When the openTTS preference is on, a failure message is spoken instead of the busy and
 * unavailable tones. All three handlers share one MediaPlayer and one handler thread, so their
 * messages run one at a time in posting order, yet each handler keeps its own started and playing
 * flags. setDataSource needs an idle player, so a tone started while another is playing fails and
 * is only logged. Looping tones run until stop(), while the tip tone queues its own STOP.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.jsoa.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SoundPlayManager {
    private Context mContext;
    private MediaPlayer mMediaPlayer;

    /**
     * The three handlers share mMediaPlayer and the looper of busyThread.
     */
    private SoundPlayHandler mOosHandler;
    private SoundPlayHandler mBusyHandler;
    private SoundPlayHandler mTiptoneHandler;

    private String oosUri;
    private String busyUri;
    private String tiptoneUri;
    private String TAG = "SoundPlayManager";
    private static SoundPlayManager manager;

    private SharedPreferences sp;


    private SoundPlayManager(Context context) {
        mContext = context;
        // The field is always null in a fresh instance, so exactly one player is created per
        // manager.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer arg0, int what, int extra) {
                    DordetiaLog.v(TAG, "MediaPlayer error");
                    return true;
                }
            });
        }

        HandlerThread busyThread = new HandlerThread("WaitingtoneThread");
        busyThread.start();

        oosUri = "android.resource://" + mContext.getPackageName()
                + "/" + R.raw.unv;//播放raw文件中的音频

        busyUri = "android.resource://" + mContext.getPackageName()
                + "/" + R.raw.busy;//播放raw文件中的音频

        tiptoneUri = "android.resource://" + mContext.getPackageName()
                + "/" + R.raw.tiptonesound;//播放raw文件中的音频

        // The unavailable and busy tones loop, while the tip tone plays once.
        mOosHandler = new SoundPlayHandler(busyThread.getLooper(), mContext, mMediaPlayer, oosUri, true, AudioManager.STREAM_DTMF);
        mBusyHandler = new SoundPlayHandler(busyThread.getLooper(), mContext, mMediaPlayer, busyUri, true, AudioManager.STREAM_DTMF);
        mTiptoneHandler = new SoundPlayHandler(busyThread.getLooper(), mContext, mMediaPlayer, tiptoneUri, false, AudioManager.STREAM_DTMF);
        sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }


    public static SoundPlayManager getInstance(Context context) {
        if (manager == null) {
            manager = new SoundPlayManager(context);
        }

        return manager;
    }

    /**
     * 播放提示音（只播放一次）
     */
    public void startTiptone() {
        mTiptoneHandler.start();
    }

    /**
     * 播放忙音，开启TTS时改为语音播报
     */
    public void startBusy() {
        // With openTTS on, no handler starts, so the stop() below has nothing to stop.
        if (sp.getBoolean("openTTS", false)) {
            Flytek.speak(mContext.getString(R.string.tts_call_fail));
        } else {
            mBusyHandler.start();
        }
    }

    /**
     * 播放oos提示音，开启TTS时改为语音播报
     */
    public void startOos() {
        if (sp.getBoolean("openTTS", false)) {
            Flytek.speak(mContext.getString(R.string.tts_call_fail));
        } else {
            mOosHandler.start();
        }
    }

    /**
     * The tip tone is not stopped here because it stops itself.
     */
    public void stop() {
        if (!sp.getBoolean("openTTS", false)) {
            mBusyHandler.stop();
            mOosHandler.stop();
        }
    }

    class SoundPlayHandler extends Handler {
        private static final int START = 1;//开始播放
        private static final int STOP = 2;//停止播放
        /**
         * Set when a start is attempted and cleared on STOP or failure, so a second START is
         * ignored while one is active.
         */
        private boolean isStarted;
        /**
         * True only after mediaPlayer.start() returns, and stopPlayer skips the player when it is
         * false.
         */
        private boolean isPlaying;
        private Context context;
        private MediaPlayer mediaPlayer;
        private String uri;
        private boolean looping;
        private int streamType;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    if (!isStarted) {
                        startPlayer();
                    }
                    break;
                case STOP:
                    if (isStarted) {
                        stopPlayer();
                        isStarted = false;
                    }
                    break;


            }
        }

        @SuppressWarnings("static-access")
        SoundPlayHandler(Looper looper, Context context, MediaPlayer mediaPlayer,
                         String uri, boolean looping, int streamType) {
            super(looper);
            this.context = context;
            this.mediaPlayer = mediaPlayer;
            this.uri = uri;
            this.looping = looping;
            this.streamType = streamType;
        }

        public void start() {

            sendEmptyMessage(START);

        }

        public void stop() {
            sendEmptyMessage(STOP);

        }

        /**
         * 停止播放
         */
        protected void stopPlayer() {
            try {

                if (mediaPlayer != null) {
                    if (isPlaying) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        isPlaying = false;
                        DordetiaLog.v(TAG, "MediaPlayer stop");
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }


        }

        /**
         * 播放音频
         */
        private void startPlayer() {
            boolean sourceSet = false;
            try {
                // isStarted is set before anything can throw. It is cleared again if the start
                // fails, so a later START retries.
                isStarted = true;

                mediaPlayer.setDataSource(context, Uri.parse(uri));
                sourceSet = true;
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Stream type, looping and prepare() are skipped when this stream's volume is
                // zero, but start() is still called.
                if (audioManager.getStreamVolume(streamType) != 0) {
                    mediaPlayer.setAudioStreamType(streamType);
                    mediaPlayer.setLooping(looping);//是否循环播放
                    mediaPlayer.prepare();
                }
                mediaPlayer.start();
                isPlaying = true;

                // A STOP is queued 100 ms after start, and it stops and resets the shared player
                // whether or not the sound has finished, so a longer sound is cut off at that
                // point.
                if (!looping) {
                    //非无限循环播放，
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This is the handler's own stop, which posts STOP to this handler
                            // only, not to the manager's other tones.
                            stop();
                        }
                    }, 100);
                }
                DordetiaLog.v(TAG, "MediaPlayer start");
            } catch (Exception e) {
                e.printStackTrace();
                isStarted = false;
                if (sourceSet) {
                    // Return the shared player to idle so later tones can set their source.
                    mediaPlayer.reset();
                }
            }
        }
    }

}
