/*
 * Singleton background writer that appends queued log lines to a text file in the
 * JsoaConst.CMA_LOCAL_LOG folder. Producers call enqueue, the thread launched by start drains the
 * list through run and processNext, and writeLine stamps each line with the time. Two locks divide
 * the work: queue guards the list, streamLock guards the streams and file switching. The file name
 * and day of year are kept in SharedPreferences, so a restart on the same day reuses the file and
 * a new day opens a new one.
 */
package com.dordetia.utils.logUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.dordetia.domian.JsoaConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogFileWriter implements Runnable {

	private List<String> queue;
	private FileOutputStream fileStream;
	private PrintStream printStream;
	private SimpleDateFormat timestampFormat;
	private SimpleDateFormat dateFormat;
	private volatile boolean running;
	private final Object streamLock = new Object();

	private int dayOfYear;

	private String currentFileName;
	private String username;
	private String savedFileName;
	private Calendar calendar;

	public SharedPreferences preferences;
	private WifiManager wifiManager;

	public static String sessionSuffix;

	public static LogFileWriter instance;

	private LogFileWriter(Context context) {
		queue = new ArrayList<String>();
		fileStream = null;
		printStream = null;
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		running = false;

		calendar = Calendar.getInstance();

		preferences = context.getApplicationContext().getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		String mac;
		if (wifiManager.getConnectionInfo().getMacAddress() == null) {
			mac = "null";
		} else {
			mac = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
		}
		username = preferences.getString("username", "null");
		// The suffix is "-", the MAC address without colons (or "null"), "-", and the stored
		// username; it ends every new file name.
		sessionSuffix = "-" + mac + "-" + username;
	}

	public static LogFileWriter getInstance(Context context) {
		if (instance == null) {
			instance = new LogFileWriter(context);
		}
		return instance;
	}

	private void openLogFile() {
		dayOfYear = preferences.getInt("currDay", -1);

		savedFileName = preferences.getString("currentFileName", "");
		// Reuses the saved name only if it contains today's yyyy-MM-dd text and the username;
		// otherwise, including the first run when the saved name is empty, a new timestamped name
		// is built and persisted.
		if (savedFileName.contains(dateFormat.format(calendar.getTime()))&&savedFileName.contains(username)) {
			currentFileName = savedFileName;
		} else {
			currentFileName = new String(timestampFormat.format(calendar.getTime()) + sessionSuffix + ".txt");
			preferences.edit().putString("currentFileName", currentFileName).commit();
		}

		if (calendar.get(Calendar.DAY_OF_YEAR) != dayOfYear) {
			dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			// Persisting the new day stops writeLine, which compares against this stored value,
			// from reopening the file for every line.
			preferences.edit().putInt("currDay", dayOfYear).commit();
		}

		try {
			if (printStream != null) {
				closeStreams();
			}
			File logFolder = new File(JsoaConst.CMA_LOCAL_LOG);
			if(!logFolder.exists()){
				logFolder.mkdirs();
			}
			// Append mode keeps earlier entries when the same file is opened again.
			fileStream = new FileOutputStream(JsoaConst.CMA_LOCAL_LOG + File.separatorChar + currentFileName, true);
			printStream = new PrintStream(fileStream, true);
		} catch (Exception ex) {
			DordetiaLog.e("LogerImp", "未能打开文件:" + JsoaConst.CMA_LOCAL_LOG + ",文件名：" + currentFileName + ",异常描述:"
					+ ex.getLocalizedMessage());
		}
	}

	public void start() {
		if (!running) {
			running = true;
			new Thread(this).start();
		} else {
			DordetiaLog.e("LogerImp", "thread already run !");
		}
	}

	public void stop() {
		if (running) {
			running = false;
			writeLine("[LogerImp] < info > thread stop !");
			closeStreams();
		}
	}

	public boolean isRunning() {
		return running;
	}

	private void closeStreams() {
		synchronized (streamLock) {
			if (printStream != null) {
				printStream.flush();
				printStream.close();
				printStream = null;
			}
			try {
				if (fileStream != null) {
					fileStream.close();
				}
				fileStream = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// 记录入队列
	protected synchronized void enqueue(String line) {
		synchronized (queue) {
			queue.add(line);
		}
	}

	// 线程轮询记录
	@Override
	public void run() {
		try {
			synchronized (streamLock) {
				openLogFile();
			}
			writeLine("[LogerImp] < info > start new thread ... ");
			// Polls until stop clears running; stop and this thread both write through writeLine
			// under streamLock, so writing a line and closing the streams never overlap.
			while (running) {
				processNext();
			}
			running = false;
		} catch (Exception ex) {
			writeLine("[LogerImp] < warn > thread error : " + ex.getLocalizedMessage());
			if (running) {
				writeLine("[LogerImp] 线程强制中断 " + ex.getLocalizedMessage());
				// Restarts the same runnable on a new thread, which opens the file again before
				// draining the queue.
				new Thread(this).start();
			}
		}
	}

	// 出队列写入文件
	private void processNext() throws InterruptedException {
		String nextTask = null;
		synchronized (queue) {
			if (!queue.isEmpty()) {
				nextTask = queue.remove(0);
			}
		}

		if (nextTask != null) {
			writeLine(nextTask);
		} else {
			// Empty queue: wait 10 ms before the next poll instead of spinning.
			Thread.sleep(10);
		}
	}

	private void writeLine(String line) {
		synchronized (streamLock) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			// A day change is detected against the persisted currDay; openLogFile runs with
			// streamLock already held, which works because Java monitors are reentrant and
			// closeStreams takes it again.
			if (calendar.get(Calendar.DAY_OF_YEAR) != preferences.getInt("currDay", -1)) {
				openLogFile();
			}
			// The line is dropped when the file could not be opened.
			if (printStream == null) {
				return;
			}
			printStream.println(timestampFormat.format(new Date(System.currentTimeMillis())) + " -- " + line);
			printStream.flush();
		}
	}
}
