/*
 * Drives a video player through three collaborators: a stream client that fetches media, a decoder
 * client that renders, records and measures it, and an optional audio client for voice talk.
 * Config, data source, surfaces and callbacks are pushed into the clients first. start or
 * startStream then asks the stream client to play, and the stream client calls back into headData,
 * bodyData, onError and onPlaybackFinish. Those callbacks route bytes to the decoder or audio
 * client and report outcomes through the registered status callbacks. In start, seek, quality
 * change and file play, a nonzero code from a client is reported as FAILED. The last requested
 * playback speed is kept locally and turned into decoder step counts.
 */
package com.hikvision.hatomplayer;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.audio.AudioClient;
import com.hikvision.hatomplayer.audio.AudioClientImpl;
import com.hikvision.hatomplayer.decoder.DecoderClient;
import com.hikvision.hatomplayer.decoder.DecoderClientImpl;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.PlaybackSpeed;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.core.StreamType;
import com.hikvision.hatomplayer.stream.StreamClient;
import com.hikvision.hatomplayer.stream.StreamClientImpl;
import com.hikvision.hatomplayer.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the stream client's callback, and as the audio client's when one is given,
 * so data and errors come back through the overridden callback methods below.
 */
public class DefaultHatomPlayer implements HatomPlayer, StreamClient.StreamClientCallback, AudioClient.AudioClientCallback {
    private PlayConfig mPlayConfig;
    /**
     * Kept with playUrl so seekPlayback can reopen the same source. It is the same map that was
     * passed to setDataSource, so the startTime entry added by a seek is written into that map.
     */
    protected Map<String, String> playHeaders;
    protected String playUrl;
    private StreamClient mStreamClient;
    private DecoderClient mDecoderClient;
    private AudioClient mAudioClient;
    /**
     * Last speed requested through setPlaybackSpeed. It is compared with the new speed to decide
     * how many decoder steps to take, and stop resets it to NORMAL.
     */
    private PlaybackSpeed mLastSpeed = PlaybackSpeed.NORMAL;
    private PlayCallback.PlayStatusCallback mPlayStatusCallback;
    private PlayCallback.VoiceTalkCallback mVoiceStatusCallback;

    public DefaultHatomPlayer() {
        mStreamClient = new StreamClientImpl();
        mDecoderClient = new DecoderClientImpl();
        mAudioClient = new AudioClientImpl();
        mStreamClient.setCallback(this);
        mAudioClient.setCallback(this);
    }

    public DefaultHatomPlayer(StreamClient streamClient, DecoderClient decoderClient, AudioClient audioClient) {
        this.mStreamClient = streamClient;
        this.mDecoderClient = decoderClient;
        this.mAudioClient = audioClient;
        mStreamClient.setCallback(this);
        mAudioClient.setCallback(this);
    }

    /**
     * Builds a player without voice talk. mAudioClient stays null, which is why the audio paths
     * below check it before use.
     */
    public DefaultHatomPlayer(StreamClient streamClient, DecoderClient decoderClient) {
        this.mStreamClient = streamClient;
        this.mDecoderClient = decoderClient;
        mStreamClient.setCallback(this);
    }

    @Override
    public synchronized void start() {
        // Stopping first tears down any stream and decoder left from an earlier start and resets
        // the speed, so a repeated start reopens the stream from a stopped state.
        stop();
        int errorCode = mStreamClient.play();
        if (errorCode != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(errorCode));
        }
    }

    /**
     * Unlike start, this is neither synchronized nor preceded by stop, so it reopens only the
     * stream and leaves the decoder as it is.
     */
    public void startStream() {
        int errorCode = mStreamClient.play();
        if (errorCode != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(errorCode));
        }
    }

    public void stopStream() {
        mStreamClient.stop();
    }

    @Override
    public synchronized void stop() {
        mStreamClient.stop();
        mDecoderClient.stop();
        mLastSpeed = PlaybackSpeed.NORMAL;
    }

    @Override
    public void pause() {
        // Pause halts decoding before the stream; resume restarts the stream before decoding, the
        // reverse order.
        mDecoderClient.pause();
        mStreamClient.pause();
    }

    @Override
    public void resume() {
        mStreamClient.resume();
        mDecoderClient.resumeDecoding();
    }

    @Override
    public synchronized int changeStream(Quality quality) {
        mStreamClient.setPlayConfig(mPlayConfig);
        int error = mStreamClient.switchQuality(quality);
        if (error != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(error));
            return error;
        }
        // The decoder is reset only after a successful switch, so a failed switch leaves current
        // decoding untouched. The decoder's restart code is both reported on failure and returned.
        mDecoderClient.reset();
        error = mDecoderClient.play();
        if (error != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(error));
        }
        return error;
    }

    @Override
    public int startRecord(String fileName) {
        return mDecoderClient.startRecord(fileName);
    }

    @Override
    public int startRecordAndConvert(String saveFolder) {
        return mDecoderClient.startRecordAndConvert(saveFolder);
    }

    @Override
    public int stopRecord() {
        return mDecoderClient.stopRecord();
    }

    @Override
    public int screenshot(String folder, String fileName) {
        return mDecoderClient.screenshot(folder, fileName);
    }

    @Override
    public JPEGData screenshot() {
        return mDecoderClient.captureJpeg();
    }

    @Override
    public void playFile(String filePath) {
        int error = mDecoderClient.playFile(filePath);
        if (error != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(error));
        } else {
            // Success is reported with "-1" as its code string, the same value startVoiceTalk and
            // onPlaybackFinish send.
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.SUCCESS, String.valueOf(-1));
        }
    }

    @Override
    public PlaybackSpeed getPlaybackSpeed() {
        return mLastSpeed;
    }

    @Override
    public long getTotalTime() {
        return mDecoderClient.getTotalTime();
    }

    @Override
    public long getPlayedTime() {
        return mDecoderClient.getPlayedTime();
    }

    @Override
    public int getFrameRate() {
        return mDecoderClient.getFrameRate();
    }

    @Override
    public long getOSDTime() {
        return mDecoderClient.getOSDTime();
    }

    @Override
    public long getTotalTraffic() {
        return mDecoderClient.getTotalTraffic();
    }

    @Override
    public boolean setPlaybackSpeed(PlaybackSpeed speed) {
        // Speeds are compared by their float value. From value 1 to value 4 the count is log2(4) -
        // log2(1) = 2 - 0 = 2 forward steps; from 2 down to 0.5 it is 1 - (-1) = 2 backward steps.
        float lastSpeedValue = mLastSpeed.value;
        float currentSpeedValue = speed.value;
        if (currentSpeedValue > lastSpeedValue) {
            playFast(log2(currentSpeedValue) - log2(lastSpeedValue), currentSpeedValue);
        } else if (currentSpeedValue < lastSpeedValue) {
            playSlow(log2(lastSpeedValue) - log2(currentSpeedValue), currentSpeedValue);
        }
        // The speed is recorded and true returned even when the values are equal and no step is
        // taken.
        mLastSpeed = speed;
        return true;
    }

    @Override
    public synchronized void seekPlayback(String time) {
        // Seeks by reconnecting: the decoder is reset and the stream stopped, then the stream is
        // reopened on the stored URL with a startTime header holding the target time. Decoding
        // restarts only if the stream opened.
        mDecoderClient.reset();
        mStreamClient.stop();
        if (playHeaders == null) {
            // Covers a data source that was set with null headers.
            playHeaders = new HashMap<>();
        }
        playHeaders.put("startTime", time);
        mStreamClient.setDataSource(playUrl, playHeaders);
        int error = mStreamClient.play();
        if (error != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(error));
            return;
        }
        error = mDecoderClient.play();
        if (error != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(error));
        }
    }

    @Override
    public int setCurrentFrame(double frame) {
        return mDecoderClient.setCurrentFrame(frame);
    }

    @Override
    public int enableAudio(boolean isEnableAudio) {
        return mDecoderClient.enableAudio(isEnableAudio);
    }

    @Override
    public int openDigitalZoom(Rect original, Rect current) {
        return mDecoderClient.openDigitalZoom(Preconditions.checkNotNull(original, "original is null"), Preconditions.checkNotNull(current, "current is null"));
    }

    @Override
    public int closeDigitalZoom() {
        return mDecoderClient.closeDigitalZoom();
    }

    @Override
    public int setFishEyeEnable(boolean flag) {
        return mDecoderClient.setFishEyeEnable(flag);
    }

    @Override
    public void setOriginalFECParam(float moveCenterX, float correctOrdinate, int imageWidth, int imageHeight) {
        mDecoderClient.setOriginalFECParam(moveCenterX, correctOrdinate, imageWidth, imageHeight);
    }

    @Override
    public int handleFishEyeCorrect(boolean isSavePic, float increaseOpenAngle, float rotateAngle, float moveZ, float moveLeft) {
        return mDecoderClient.handleFishEyeCorrect(isSavePic, increaseOpenAngle, rotateAngle, moveZ, moveLeft);
    }

    @Override
    public int setFishEyeMode(int type, int mount) {
        return mDecoderClient.setFishEyeMode(type, mount);
    }

    @Override
    public int setExpectedFrameRate(float framerate) {
        return mDecoderClient.setExpectedFrameRate(framerate);
    }

    @Override
    public int setDecodeThreadNum(int num) {
        return mDecoderClient.setDecodeThreadNum(num);
    }

    @Override
    public int ptzControl(int cmd, int pwSpeed, int dwStep) {
        return mStreamClient.ptzControl(cmd, pwSpeed, dwStep);
    }

    @Override
    public int ptzPreset(int cmd, int dwStep) {
        return mStreamClient.ptzPreset(cmd, dwStep);
    }

    @Override
    public int ptzCruise(int route, int point) {
        return mStreamClient.ptzCruise(route, point);
    }

    @Override
    public int ptzSelZoom(int command, int left, int top, int sectionWidth) {
        return mStreamClient.ptzSelZoom(command, left, top, sectionWidth);
    }

    @Override
    public void setPlayConfig(PlayConfig config) {
        // Stores the config and pushes it to both clients. A null config is rejected by the
        // precondition check before anything is stored.
        mPlayConfig = Preconditions.checkNotNull(config, "PlayInfo is null");
        mStreamClient.setPlayConfig(mPlayConfig);
        mDecoderClient.setPlayConfig(mPlayConfig);
    }

    @Override
    public void setDataSource(String dataSource, Map<String, String> headers) {
        // Keeps the URL and headers for later seeks, as well as handing them to the stream client.
        playUrl = Preconditions.checkNotNull(dataSource, "playUrl is null");
        playHeaders = headers;
        mStreamClient.setDataSource(dataSource, headers);
    }

    @Override
    public void setVoiceDataSource(String voiceTalkUrl, Map<String, String> headers) {
        Preconditions.checkNotNull(voiceTalkUrl, "voiceTalkUrl is null");
        mStreamClient.setVoiceDataSource(voiceTalkUrl, headers);
    }

    @Override
    public void setPlayStatusCallback(PlayCallback.PlayStatusCallback onPlayStatusCallback) {
        mPlayStatusCallback = Preconditions.checkNotNull(onPlayStatusCallback, "PlayStatusCallback is null");
        mDecoderClient.setPlayStatusCallback(mPlayStatusCallback);
    }

    @Override
    public void setVoiceStatusCallback(PlayCallback.VoiceTalkCallback onVoiceStatusCallback) {
        mVoiceStatusCallback = Preconditions.checkNotNull(onVoiceStatusCallback, "VoiceTalkCallback is null");
    }

    @Override
    public void setPrivateDataCallback(PlayCallback.PrivateDataCallback onPrivateDataCallback) {
        mDecoderClient.setPrivateDataCallback(Preconditions.checkNotNull(onPrivateDataCallback, "PrivateDataCallback is null"));
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        mDecoderClient.setSurfaceHolder(Preconditions.checkNotNull(surfaceHolder, "SurfaceHolder is null"));
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mDecoderClient.setSurfaceTexture(Preconditions.checkNotNull(surfaceTexture, "SurfaceTexture is null"));
    }

    @Override
    public void setVideoWindow(SurfaceTexture surface) {
        mDecoderClient.setVideoWindow(Preconditions.checkNotNull(surface, "SurfaceTexture is null"));
    }

    @Override
    public void setVideoWindow(SurfaceHolder surfaceHolder) {
        mDecoderClient.setVideoWindow(Preconditions.checkNotNull(surfaceHolder, "SurfaceHolder is null"));
    }

    @Override
    public synchronized void startVoiceTalk() {
        Preconditions.checkNotNull(mVoiceStatusCallback, "PlayStatusCallback is null");
        int error = mStreamClient.startVoiceTalk();
        if (error != 0) {
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.FAILED, String.valueOf(error));
        } else {
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.SUCCESS, String.valueOf(-1));
        }
    }

    @Override
    public synchronized void stopVoiceTalk() {
        mStreamClient.stopVoiceTalk();
        // Null when the player was built with the two-argument constructor; the stream side is
        // still stopped.
        if (mAudioClient == null) {
            return;
        }
        mAudioClient.stop();
    }

    @Override
    public void bodyData(byte[] data, int length, StreamType streamType) {
        // Talk-stream bytes go to the audio client and are dropped when there is none; every other
        // stream type goes to the decoder.
        if (streamType == StreamType.STREAM_TALK) {
            if (mAudioClient == null) {
                return;
            }
            mAudioClient.sendAudioData(data, length);
            return;
        }
        mDecoderClient.feedBodyData(data, length, streamType);
    }

    @Override
    public void headData(byte[] data, int length, StreamType streamType) {
        // A header the decoder rejects ends playback. Both clients are stopped and the speed reset
        // before FAILED is reported.
        int error = mDecoderClient.feedHeadData(data, length, streamType);
        if (error != 0) {
            stop();
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(error));
        }
    }

    @Override
    public void onRecordData(byte[] data, int length) {
        if (mStreamClient == null) {
            return;
        }
        // Recorded audio bytes are handed on to the stream client.
        mStreamClient.feedRecordData(data, length);
    }

    @Override
    public void audioEncodeType(int audioType) {
        if (mAudioClient == null) {
            return;
        }
        int error = mAudioClient.setAudioEncodeType(audioType);
        // Here the audio client signals success with 1, not 0. Any other value is reported to the
        // voice callback as FAILED.
        if (error != 1) {
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.FAILED, String.valueOf(error));
        }
    }

    @Override
    public void onError(StreamType streamType, int errorCode) {
        // Errors are split by stream. Talk errors go to the voice callback as EXCEPTION, file and
        // real-play errors go to the play status callback, and other stream types are not
        // reported.
        if (streamType == StreamType.STREAM_TALK) {
            Preconditions.checkNotNull(mVoiceStatusCallback, "VoiceStatusCallback is null");
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.EXCEPTION, String.valueOf(errorCode));
        } else if (streamType == StreamType.STREAM_FILE || streamType == StreamType.STREAM_REAL_PLAY) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.EXCEPTION, String.valueOf(errorCode));
        }
    }

    @Override
    public void onPlaybackFinish() {
        mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FINISH, "-1");
    }

    private void playFast(int multiple, float speed) {
        // A zero or negative step count means no change, so nothing is touched. Otherwise the
        // stream speed is set, the decoder reset and stepped forward once per doubling of speed,
        // then restarted.
        if (multiple <= 0) {
            return;
        }
        mStreamClient.setSpeed(speed);
        mDecoderClient.reset();
        for (int idx = 0; idx < multiple; idx++) {
            mDecoderClient.stepForward();
        }
        mDecoderClient.play();
    }

    private void playSlow(int multiple, float speed) {
        // Mirrors playFast, taking one stepBackward per halving of speed.
        if (multiple <= 0) {
            return;
        }
        mStreamClient.setSpeed(speed);
        mDecoderClient.reset();
        for (int idx = 0; idx < multiple; idx++) {
            mDecoderClient.stepBackward();
        }
        mDecoderClient.play();
    }

    // Counts halvings needed to bring a value above 1 down to at most 1 (positive),
    // or doublings needed to bring a value below 1 up to at least 1 (negative).
    private int log2(float var) {
        // For example, 4 halves to 2 then 1, returning 2, and 0.5 doubles once to 1, returning -1.
        // 3 halves to 1.5 then 0.75, also returning 2, so values between powers of two round away
        // from zero.
        int result = 0;
        if (var == 1.0F) {
            return 0;
        }
        if (var > 1.0F) {
            while (var > 1.0F) {
                var /= 2.0F;
                result++;
            }
            return result;
        }
        while (var < 1.0F) {
            var *= 2.0F;
            result--;
        }
        return result;
    }
}
