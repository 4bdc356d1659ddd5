/*
 * Holds plain public fields for coordinates, stream type, action, name and times, with no behavior
 * or validation.
 */
package com.prinora.hk.monitor;

class Result {
    /**
     * All int fields default to zero and the String fields to null until a caller assigns them.
     */
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int streamType;
    public int action;
    public String name;
    public String beginTime;
    public String endTime;

    public String cameraIndexCode; // 摄像头唯一标识
    public String command; // 云台命令
}
