/*
 * Reads and writes text files on external storage, app-private storage, app assets and plain
 * paths, and offers path-string helpers plus a rename helper that bumps a "(n)" suffix. Reads go
 * through readFile, which drains a stream into a String; the read wrappers print errors and return
 * "" instead of throwing. Most writers pass IOException on to the caller, while the copy and the
 * sysfs write catch and report it. The singleton holds no state.
 */
package com.dordetia.utils;

import android.content.Context;
import android.os.Environment;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRwUtils {
	private static volatile FileRwUtils instance;

	private FileRwUtils() {

	}

	/**
	 * Double-checked locking; volatile on instance ensures a thread that sees it non-null also
	 * sees it fully constructed.
	 */
	public static FileRwUtils getInstance() {
		if (instance == null) {
			synchronized (FileRwUtils.class) {
				if (instance == null) {
					instance = new FileRwUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * fileName is resolved against the external storage root; a path that is not a regular file
	 * and a failed read both give "", the same result as an empty file.
	 */
	public String readSdcardFile(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				return readFile(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * A missing asset or any read failure is printed and "" returned.
	 */
	public String readAssetsFile(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(fileName);
			return readFile(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Copies in 1024-byte chunks and closes the caller's stream as well; bytes are decoded with
	 * the platform default charset.
	 */
	public String readFile(InputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		bos.close();
		is.close();
		return new String(data);
	}

	/**
	 * Creates or truncates the file; the stream is closed even if write throws, and the exception
	 * still reaches the caller.
	 */
	public void saveToSDCard(String filename, String content) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		FileOutputStream outStream = new FileOutputStream(file);
		try {
			outStream.write(content.getBytes());
		} finally {
			outStream.close();
		}

	}

	public void save(Context context, String filename, String content) throws IOException {
		FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		outStream.write(content.getBytes());
		outStream.close();
	}

	/**
	 * MODE_APPEND keeps the existing bytes and creates the file if absent.
	 */
	public void saveAppend(Context context, String filename, String content) throws IOException {
		FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_APPEND);
		outStream.write(content.getBytes());
		outStream.close();

	}

	/**
	 * Opens with MODE_PRIVATE exactly as save does, so the file is overwritten.
	 */
	public void saveReadable(Context context, String filename, String content) throws IOException {
		FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		outStream.write(content.getBytes());
		outStream.close();
	}

	/**
	 * createNewFile makes only the file, so a missing parent directory throws IOException;
	 * FileOutputStream then truncates, and content replaces earlier data.
	 */
	public static void saveFileContent(String filePath, String content) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content.getBytes());
		fos.close();
	}

	public void saveRW(Context context, String filename, String content) throws IOException {
		FileOutputStream outStream = context.openFileOutput(filename,
				Context.MODE_PRIVATE);
		outStream.write(content.getBytes());
		outStream.close();

	}

	/**
	 * 
	 * [开启/打开 MIC.]
	 * 
	 */
	public static void runCommand(String command) {
		// If the sysfs node does not exist the call does nothing; write errors are only printed.
		FileOutputStream fos = null;
		try {
			File file = new File("/sys/class/gpio_switch/mic_switch");
			if (!file.exists()) {
				return;
			}
			fos = new FileOutputStream("/sys/class/gpio_switch/mic_switch");
			fos.write(command.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * readLine drops line terminators, so "a\nb" yields "ab"; a missing file gives "" and a read
	 * error returns what was read so far.
	 */
	public static String getFileContent(String filepath) {
		StringBuilder log = new StringBuilder();
		String str;
		BufferedReader reader = null;
		try {
			File f = new File(filepath);
			if (!f.exists()) {
				return "";
			}
			reader = new BufferedReader(new FileReader(f));
			while ((str = reader.readLine()) != null) {
				log.append(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return log.toString();
	}

	public static boolean CopySdcardFile(String fromDir, String toDir) {
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromDir);
			fosto = new FileOutputStream(toDir);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			// Closing and nulling here stops the finally block from closing the streams a second
			// time.
			fosfrom.close();
			fosfrom = null;
			fosto.close();
			fosto = null;
			DordetiaLog.d("message", "copy finish!");
			return true;

		} catch (Exception ex) {
			// Any failure, including a missing source, is logged and reported as false.
			DordetiaLog.e("message", "copy failed!", ex);
			return false;
		} finally {
			try {
				if (fosfrom != null) {
					fosfrom.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fosto != null) {
					fosto.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * "/a/b.txt" gives "/a"; "/x" and a name without a slash both give "".
	 */
	public static String getPathFromFilePath(String filepath) {
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(0, pos);
		}
		return "";
	}

	/**
	 * "/a/b.txt" gives "b.txt"; a name without a slash gives "".
	 */
	public static String getFileNameFromPath(String filepath) {
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(pos + 1, filepath.length());
		}
		return "";
	}

	public static String getRenameFileName(String filename) {
		try {
			// A dot marks the extension only after the last slash, so "dir.v1/file" has none and
			// becomes "dir.v1/file(1)".
			int dot = filename.lastIndexOf(".") > filename.lastIndexOf("/") ? filename.lastIndexOf(".") : filename.length();
			String filetype = filename.substring(dot, filename.length());
			String name = filename.substring(0, dot);
			int preIndex = name.lastIndexOf("(");
			int aftIndex = name.lastIndexOf(")");

			// Example: "report(2).txt" gives name "report(2)", preIndex 6, aftIndex 8, number 3,
			// so "report(3).txt". Non-integer bracket text, or "(" with no ")" after it, throws
			// and the method returns "".
			if (preIndex != -1) {
				int num = Integer.parseInt(name.substring(preIndex + 1, aftIndex)) + 1;
				return name.replace(name.substring(preIndex, aftIndex + 1), "(" + num + ")") + filetype;
			} else {
				name = name + "(1)" + filetype;
				return name;
			}

		} catch (Exception e) {
			DordetiaLog.e("getRenameFileName", "Exception:" + e.toString(), e);
		}
		return "";
	}
}
