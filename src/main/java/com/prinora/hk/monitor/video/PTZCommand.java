/*
 * String command names for pan-tilt, diagonal moves, zoom, focus, iris, track recording and
 * cruise, presets and the wiper, plus two integer action codes, 0 for start and 1 for stop.
 */
package com.prinora.hk.monitor.video;

/**
 * Interface fields are implicitly public static final, so callers read them as constants without
 * any instance or implementation.
 */
public interface PTZCommand {


    /**
     * 云台向上。
     */
    String COMMAND_UP = "UP";
    /**
     * 云台向下。
     */
    String COMMAND_DOWN = "DOWN";

    /**
     * 云台向左。
     */
    String COMMAND_LEFT = "LEFT";

    /**
     * 云台向右。
     */
    String COMMAND_RIGHT = "RIGHT";
    /**
     * 云台向左上
     */
    String COMMAND_LEFT_UP = "LEFT_UP";

    /**
     * 云台向右上
     */
    String COMMAND_RIGHT_UP = "RIGHT_UP";

    /**
     * 云台向左下
     */
    String COMMAND_LEFT_DOWN = "LEFT_DOWN";

    /**
     * 云台向右下
     */
    String COMMAND_RIGHT_DOWN = "RIGHT_DOWN";

    /**
     * 焦距变大(倍率变大)
     */
    String COMMAND_ZOOM_IN = "ZOOM_IN";

    /**
     * 焦距变小(倍率变小)
     */
    String COMMAND_ZOOM_OUT = "ZOOM_OUT";

    /**
     * 焦点前移（焦点变近）
     */
    String COMMAND_FOCUS_NEAR = "FOCUS_NEAR";

    /**
     * 焦点后移（焦点变远）
     * */
    String COMMAND_FOCUS_FAR = "FOCUS_FAR";

    /**
     * 光圈扩大。
     */
    String COMMAND_IRIS_ENLARGE = "IRIS_ENLARGE";

    /**
     * 光圈缩小。
     */
    String COMMAND_IRIS_REDUCE = "IRIS_REDUCE";

    /**
     * 开始记录轨迹。
     */
    String COMMAND_START_RECORD_TRACK = "START_RECORD_TRACK";

    /**
     * 结束记录轨迹。
     */
    String COMMAND_STOP_RECORD_TRACK = "STOP_RECORD_TRACK";

    /**
     * 开始轨迹巡航。
     */
    String COMMAND_START_TRACK = "START_TRACK";

    /**
     * 结束轨迹巡航。
     */
    String COMMAND_STOP_TRACK = "STOP_TRACK";

    /**
     * 转到预置点。
     */
    String COMMAND_GOTO_PRESET = "GOTO_PRESET";

    /**
     * 雨刷开关。
     */
    String COMMAND_WIPER_SWITCH = "WIPER_SWITCH";


    /**
     * 云台、焦距等的控制指令
     * 0-开始
     */

    int ACTION_START = 0;


    /**
     * 云台、焦距等的控制指令
     * 1-停止
     */
    int ACTION_END = 1;
}
