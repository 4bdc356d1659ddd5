/*
 * Static logging facade that writes each message to the Android console at one of five levels and,
 * when savedLog is set, also hands it to FileLogger for writing to disk. Every level method
 * follows the same path: console output guarded by debug, optional splitting of long text into
 * maxLogSize pieces, then a rank check against to_file_level before the file call. File output
 * does nothing until init has built a FileLogger, and destroy stops its writer thread.
 */
package com.dordetia.utils.logUtils;

import android.content.Context;
import android.util.Log;

public class DordetiaLog {
	/**
	 * Severity ranks compared with to_file_level; a level reaches the file only if its rank is at
	 * least the threshold.
	 */
	private static final int level_verbose = 1;
	private static final int level_debug = 2;
	private static final int level_info = 3;
	private static final int level_warn = 4;
	private static final int level_error = 5;

	// 是否启用AndroidStudio的控制台日志记录，默认使用
	private static boolean debug = true;
	// 是否启用控制台将超长日志拆分后记录，默认使用
	private static boolean maxLog = true;
	// 是否启用文件日志记录，默认不使用
	public static boolean savedLog = false;

	/**
	 * Largest chunk, in characters, sent to a single console call when maxLog is on.
	 */
	static int maxLogSize = 4000;

	/**
	 * At level_verbose (1), every rank from 1 to 5 passes, so all levels go to the file when
	 * savedLog is true.
	 */
	private static int to_file_level = level_verbose;// 如果要保存到存储，这里是判断记录等级

	// 初始化文件管理，由于 FileLogger.instance 为单例，重复引用初始化不影响存储写入
	public static void init(Context context) {
		// The null check keeps a repeated init from building another FileLogger; the FileLogger
		// constructor also skips its setup once the static initialized flag is set.
		if (FileLogger.instance == null) {
			FileLogger.instance = new FileLogger(context);
		}
	}

	public static void destroy() {
		if (FileLogger.instance != null) {
			// Stops the background writer thread and closes its file; the FileLogger instance
			// stays assigned.
			FileLogger.instance.stop();
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			// A null message returns here, before the file branch, so with debug on nothing is
			// logged at all; with debug off the null still reaches FileLogger.
			if (null == msg) {
				return;
			}

			if (maxLog) {
				// The loop runs length / maxLogSize + 1 times; e.g. 9000 characters gives i = 0..2
				// and pieces 0-4000, 4000-8000 and 8000-9000, the last end clamped to the length.
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.e(tag, msg.substring(start, end));
				}
			} else {
				Log.e(tag, msg);
			}
		}

		// 存储记录
		if (level_error >= to_file_level && savedLog) {
			FileLogger.log(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (debug) {
			// With debug on, both message and throwable must be non-null, or the call returns with
			// neither console nor file output.
			if (msg == null || t == null) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					// The throwable is passed with every chunk, so its stack trace is printed once
					// per piece.
					Log.e(tag, msg.substring(start, end), t);
				}
			} else {
				Log.e(tag, msg, t);
			}
		}

		// 存储记录
		if (level_error >= to_file_level && savedLog) {
			FileLogger.logWithException(tag, msg, t);
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			if (null == msg) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.w(tag, msg.substring(start, end));
				}
			} else {
				Log.w(tag, msg);
			}
		}

		// 存储记录
		if (level_warn >= to_file_level && savedLog) {
			FileLogger.log(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable t) {
		if (debug) {
			if (msg == null || t == null) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.w(tag, msg.substring(start, end), t);
				}
			} else {
				Log.w(tag, msg, t);
			}
		}
		// 存储记录
		if (level_warn >= to_file_level && savedLog) {
			FileLogger.logWithException(tag, msg, t);
		}
	}

	public static void i(String tag, String msg) {
		if (debug) {
			if (null == msg) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.i(tag, msg.substring(start, end));
				}
			} else {
				Log.i(tag, msg);
			}
		}

		// 存储记录
		if (level_info >= to_file_level && savedLog) {
			FileLogger.log(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (debug) {
			if (msg == null || tr == null) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.i(tag, msg.substring(start, end), tr);
				}
			} else {
				Log.i(tag, msg, tr);
			}
		}

		// 存储记录
		if (level_info >= to_file_level && savedLog) {
			FileLogger.logWithException(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (debug) {
			if (null == msg) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.d(tag, msg.substring(start, end));
				}
			} else {
				Log.d(tag, msg);
			}
		}

		// 存储记录
		if (level_debug >= to_file_level && savedLog) {
			FileLogger.log(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable t) {
		if (debug) {
			if (msg == null || t == null) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.d(tag, msg.substring(start, end), t);
				}
			} else {
				Log.d(tag, msg, t);
			}
		}

		// 存储记录
		if (level_debug >= to_file_level && savedLog) {
			FileLogger.logWithException(tag, msg, t);
		}
	}

	public static void v(String tag, String msg) {
		if (debug) {
			if (null == msg) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.v(tag, msg.substring(start, end));
				}
			} else {
				Log.v(tag, msg);
			}
		}

		// Same threshold check as the other levels; verbose has the lowest rank, so it reaches the
		// file only while to_file_level stays at 1.
		if (level_verbose >= to_file_level && savedLog) {
			FileLogger.log(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable t) {
		if (debug) {
			if (msg == null || t == null) {
				return;
			}

			if (maxLog) {
				for (int i = 0; i <= msg.length() / maxLogSize; i++) {
					int start = i * maxLogSize;
					int end = (i + 1) * maxLogSize;
					end = end > msg.length() ? msg.length() : end;
					Log.v(tag, msg.substring(start, end), t);
				}
			} else {
				Log.v(tag, msg, t);
			}
		}

		if (level_verbose >= to_file_level && savedLog) {
			FileLogger.logWithException(tag, msg, t);
		}
	}
}
