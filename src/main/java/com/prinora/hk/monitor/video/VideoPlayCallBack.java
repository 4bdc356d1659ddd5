/*
 * HKVideoPlayer here invokes only onPlaySuccess, onPlayFinish and onPlayTime of this listener.
 */
package com.prinora.hk.monitor.video;

import java.util.Calendar;

public interface VideoPlayCallBack {
    void onLoadOver();

    void onPlayTime(Calendar time);

    void onPlaySuccess();

    void onPlayFinish();

    void onVideoClick();

    void onRectangle(int left,int top,int right,int bottom);

}
