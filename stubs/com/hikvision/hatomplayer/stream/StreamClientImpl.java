// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.stream;

import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.core.StreamType;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Opens no connection: play() hands the callback a stream header at once, as the SDK does on
 * connecting, and fails with -1 without a data source. A source handed a "startTime" header is a
 * playback; its stream header carries that time (ms since the epoch), which the decoder plays on from.
 */
public class StreamClientImpl implements StreamClient {
    private StreamClientCallback callback;
    private String url;
    private Map<String, String> headers;
    private String voiceUrl;

    @Override
    public void setCallback(StreamClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public int play() {
        if (url == null) {
            return -1;
        }
        StreamType type = headers != null && headers.containsKey("startTime") ? StreamType.STREAM_FILE : StreamType.STREAM_REAL_PLAY;
        byte[] head = new byte[40];
        if (type == StreamType.STREAM_FILE) {
            try {
                ByteBuffer.wrap(head).putLong(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(headers.get("startTime")).getTime());
            } catch (ParseException e) {
                return -1;
            }
        }
        callback.headData(head, head.length, type);
        return 0;
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setPlayConfig(PlayConfig config) {
    }

    @Override
    public int switchQuality(Quality quality) {
        return url == null ? -1 : 0;
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void setVoiceDataSource(String url, Map<String, String> headers) {
        voiceUrl = url;
    }

    @Override
    public int startVoiceTalk() {
        return voiceUrl == null ? -1 : 0;
    }

    @Override
    public void stopVoiceTalk() {
    }

    @Override
    public void feedRecordData(byte[] data, int length) {
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public int ptzControl(int cmd, int pwSpeed, int dwStep) {
        return 0;
    }

    @Override
    public int ptzPreset(int cmd, int dwStep) {
        return 0;
    }

    @Override
    public int ptzCruise(int route, int point) {
        return 0;
    }

    @Override
    public int ptzSelZoom(int command, int left, int top, int sectionWidth) {
        return 0;
    }
}
