/*
 * Bridges the static log calls to the LogFileWriter singleton: the first construction marks the
 * class initialized, obtains the writer and starts its thread, and later calls format a line and
 * enqueue it on that writer. The static methods act through instance, so it must be assigned, as
 * DordetiaLog.init does, before logging with initialized set.
 */
package com.dordetia.utils.logUtils;

import android.content.Context;

public class FileLogger {
	protected static boolean initialized = false;
	public static FileLogger instance; // singleton

	private LogFileWriter writer = null;

	public FileLogger(Context context) {
		if (!initialized) {
			initialized = true;
			writer = LogFileWriter.getInstance(context);
			ensureRunning();
		}

	}

	private void ensureRunning() {
		if (initialized && !writer.isRunning()) {
			writer.start();
		}
	}

	public void stop() {
		if (initialized && writer.isRunning()) {
			writer.stop();
		}
	}

	public static synchronized void log(String tag, String msg) {
		if (initialized) {
			instance.writeLog(tag, msg);
		}
	}

	public static synchronized void logWithException(String tag, String msg, Throwable throwable) {
		if (initialized) {
			instance.writeLogWithException(tag, msg, throwable);
		}
	}

	public synchronized void writeLog(final String param_tag, final String param_line) {
		if (initialized) {
			// Produces "[tag] message"; the writer prepends a timestamp when it writes the line.
			String line = "[" + param_tag + "] " + param_line;
			writer.enqueue(line);
		}
	}

	public synchronized void writeLogWithException(final String param_tag, final String param_line, final Throwable param_throwable) {
		if (initialized) {

			StringBuffer logNeedWrite = new StringBuffer();
			// 打印标签与消息
			logNeedWrite.append("[" + param_tag + "] ").append(" : ").append(param_line).append("\n");
			// 打印异常
			logNeedWrite.append(param_throwable.getClass()).append(" : ");
			logNeedWrite.append(param_throwable.getLocalizedMessage());
			logNeedWrite.append("\n");
			// Adds one tab-indented "at" line per stack frame, each ending in a newline, so the
			// whole entry is enqueued as one multi-line string.
			for (StackTraceElement element : param_throwable.getStackTrace()) {
				logNeedWrite.append("\t at ").append(element.toString()).append("\n");
			}
			String line = logNeedWrite.toString();
			writer.enqueue(line);
		}
	}
}
