package com.prinora.hk.monitor.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * On by default; setDebug(false) silences every level.
     */
    private static boolean isDebug = true;// 输出日志的开关
    private static String className;//文件名
    private static String methodName;//方法名

    /**
     * 是否输出Log.
     *
     * @param debug true 输出，false 不输出
     */
    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 获取类名和方法名称.
     *
     * @param sElements 输出异常堆栈
     */
    private static void getMethodNames(StackTraceElement[] sElements) {
        // Index 0 is the public log method that created the Throwable, so index 1 is its caller.
        // Calling these through another wrapper would log the wrapper's frame instead. The tag is
        // the file name, for example "Helmet.java".
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
    }

    /**
     * 生成日志内容.
     *
     * @param message 日志正文
     * @return 建立信息
     */
    private static String createLog(String message) {
        // For example, method "init" and message "x" give "[init]x".
        return "[" + methodName + "]" + message;
    }

    /**
     * 错误级别日志打印.
     *
     * @param message 需要打印正文主体.
     */
    public static synchronized void e(String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.e(className, createLog(message));
    }

    /**
     * 指定TAG 错误级别日志打印.
     *
     * @param TAG     TAG
     * @param message 需要打印正文主体
     */
    public static synchronized void e(String TAG, String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.e(TAG, createLog(message));
    }

    /**
     * Debug 级日志打印.
     *
     * @param message 需要打印正文主体.
     */
    public static synchronized void d(String message) {

        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.d(className, createLog(message));
    }

    /**
     * TAG Debug 级日志打印.
     *
     * @param TAG     TAG
     * @param message 需要打印正文主体.
     */
    public static synchronized void d(String TAG, String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.d(TAG, createLog(message));
    }

    /**
     * Info 级别日志打印.
     *
     * @param message 需要打印正文主体.
     */
    public static synchronized void i(String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.i(className, createLog(message));
    }

    /**
     * TAG Info 级别日志打印.
     *
     * @param TAG     TAG
     * @param message 需要打印正文主体.
     */
    public static synchronized void i(String TAG, String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.i(TAG, createLog(message));
    }

    /**
     * 详细信息级日志打印.
     *
     * @param message 需要打印正文主体.
     */
    public static synchronized void v(String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.v(className, createLog(message));
    }

    /**
     * TAG 详细信息级日志打印.
     *
     * @param TAG     TAG
     * @param message 需要打印正文主体.
     */
    public static synchronized void v(String TAG, String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.v(TAG, createLog(message));
    }

    /**
     * Warn 级日志打印
     *
     * @param message 需要打印正文主体.
     */
    public static synchronized void w(String message) {
        if (!isDebug)
            return;

        getMethodNames(new Throwable().getStackTrace());
        Log.w(className, createLog(message));
    }
}
