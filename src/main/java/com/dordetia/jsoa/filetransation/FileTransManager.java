/*
 * Hands out one cached FTP transfer object per file-type constant and offers one-shot FTP helpers.
 * getFtpFileTransImpl creates each FtpFileTransImpl lazily, keeps it in a static field and returns
 * that same object until releaseFtpFileTransImpl aborts it and clears the field. The port is kept
 * as a string in the phone helper's shared preferences. cpFile and getFiles each open their own
 * FTPClient, log in with the class credentials and use passive binary mode. GeneralFtpListenser
 * turns transfer callbacks into FileTransferStepUpdateEvent objects and fires them through
 * ActionManager.
 */
package com.dordetia.jsoa.filetransation;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.FileTransferStepUpdateEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp的简单实现
 *
 */
public class FileTransManager {
	/* 短信备份的文件类型 */
	public static final String TYPE_SMS = "sms";

	/* 程序更新的文件类型 */
	public static final String TYPE_APK = "apk";

	/* 日志的类型 */
	public static final String TYPE_LOG = "log";

	/* 浮窗文件类型 */
	public static final String TYPE_OVERLAY = "overlay";

	/* 其它文件类型 */
	public static final String TYPE_OTHER = "other";

	/* 加密文件类型 */
	public static final String TYPE_ENCRYPTION = "encryption";

	/* 上传报告类型 */
	public static final String TYPE_REPORT = "report";

	/**
	 * Credentials used for every login here and handed to each transfer object this class creates.
	 */
	private static String userName = Base64.encodeBytes(new byte[] {}).substring(0, 3);

	private static String pwd = Base64.encodeBytes(new byte[] {}) + "";

	/* 短信备份的文件类型的上传/下载 */
	private static FtpFileTransImpl smsFfti;

	/* 程序更新的文件类型的上传/下载 */
	private static FtpFileTransImpl apkFfti;

	/* 日志的类型的上传/下载 */
	private static FtpFileTransImpl logFfti;

	/* 浮窗文件类型的上传/下载 */
	private static FtpFileTransImpl overlayFfti;

	/* 其它文件类型的上传/下载 */
	private static FtpFileTransImpl otherFfti;

	/* 加密文件类型的上传/下载 */
	private static FtpFileTransImpl encryptionFfti;

	/* 上传报告类型 */
	private static FtpFileTransImpl reportFfti;

	private static String TAG = "FileTransManager";

	/**
	 * 默认的ftp的上传、下载-->根据文件类型获取对应的上传和下载管理类接口，ftp服务器的地址取自
	 * {@link BackResult#serverback}。
	 * 
	 * @param type
	 * @return
	 */
	public static FtpFileTransImpl getFtpFileTransImpl(String type) {
		// serverback is read on each call, but it only matters when the instance for that type is
		// first created.
		return getFtpFileTransImpl(type, BackResult.serverback);
	}

	/**
	 * 通过类型和ftp服务器地址获取上传和下载类，首次创建时把服务器地址传给它。
	 * 
	 * @param type
	 * @return
	 */
	public static FtpFileTransImpl getFtpFileTransImpl(String type, String host) {

		// Later calls with another host still get the cached object bound to the first host, until
		// releaseFtpFileTransImpl clears it; an unknown or null type returns null.
		if (TYPE_SMS.equals(type)) {
			if (smsFfti == null) {
				smsFfti = new FtpFileTransImpl();
				smsFfti.setAccount(host, userName, pwd);
			}
			return smsFfti;
		} else if (TYPE_APK.equals(type)) {
			if (apkFfti == null) {
				apkFfti = new FtpFileTransImpl();
				apkFfti.setAccount(host, userName, pwd);
			}
			return apkFfti;
		} else if (TYPE_LOG.equals(type)) {
			if (logFfti == null) {
				logFfti = new FtpFileTransImpl();
				logFfti.setAccount(host, userName, pwd);
			}
			return logFfti;
		} else if (TYPE_OTHER.equals(type)) {
			if (otherFfti == null) {
				otherFfti = new FtpFileTransImpl();
				otherFfti.setAccount(host, userName, pwd);
			}
			return otherFfti;
		} else if (TYPE_ENCRYPTION.equals(type)) {
			if (encryptionFfti == null) {
				encryptionFfti = new FtpFileTransImpl();
				encryptionFfti.setAccount(host, userName, pwd);
			}
			return encryptionFfti;
		} else if (TYPE_REPORT.equals(type)) {
			if (reportFfti == null) {
				reportFfti = new FtpFileTransImpl();
				reportFfti.setAccount(host, userName, pwd);
			}
			return reportFfti;
		} else if (TYPE_OVERLAY.equals(type)) {
			if (overlayFfti == null) {
				overlayFfti = new FtpFileTransImpl();
				overlayFfti.setAccount(host, userName, pwd);
				// Overlay is the only type created with overlay mode on.
				overlayFfti.setOverlayMode(true);
			}
			return overlayFfti;
		}
		return null;
	}

	/**
	 * 释放文件管理
	 * 
	 * @param type
	 *            文件类型--不同的文件类型的ftp实现类是不同。
	 */
	public static void releaseFtpFileTransImpl(String type) {
		// Aborts the instance's transfers and clears the field, so the next getFtpFileTransImpl
		// builds a fresh instance with the host it is then given; an unknown or already released
		// type does nothing.
		if (TYPE_SMS.equals(type)) {
			if (smsFfti != null) {
				smsFfti.abortAll();
				smsFfti = null;
			}
		} else if (TYPE_APK.equals(type)) {
			if (apkFfti != null) {
				apkFfti.abortAll();
				apkFfti = null;
			}

		} else if (TYPE_LOG.equals(type)) {
			if (logFfti != null) {
				logFfti.abortAll();
				logFfti = null;
			}

		} else if (TYPE_OTHER.equals(type)) {
			if (otherFfti != null) {
				otherFfti.abortAll();
				otherFfti = null;
			}
		} else if (TYPE_ENCRYPTION.equals(type)) {
			if (encryptionFfti != null) {
				encryptionFfti.abortAll();
				encryptionFfti = null;
			}
		} else if (TYPE_REPORT.equals(type)) {
			if (reportFfti != null) {
				reportFfti.abortAll();
				reportFfti = null;
			}
		} else if (TYPE_OVERLAY.equals(type)) {
			if (overlayFfti != null) {
				overlayFfti.abortAll();
				overlayFfti = null;
			}
		}
	}

	/**
	 * Stored as a decimal string; save errors are swallowed, so getFtpPort then keeps returning
	 * the previous value or 21.
	 */
	public static void setFtpPort(int value) {
		try {
			CmaSipPhoneHelper.getInstance().getSharedPreferences().edit()
					.putString("ftp_port", "" + value).apply();
		} catch (Exception e) {

		}

	}

	public static int getFtpPort() {
		// 0x15 is 21, so a missing key and an unparsable value both give 21; a saved "2121" gives
		// 2121.
		int result = 21;
		try {
			String tmp = CmaSipPhoneHelper.getInstance().getSharedPreferences()
					.getString("ftp_port", "" + 0x15);
			result = Integer.parseInt(tmp);
		} catch (Exception e) {

		}
		return result;
	}

	public static boolean cpFile(String oldPath, String newPath) {
		// Uses the server from BackResult.serverback and the saved port.
		return cpFile(com.dordetia.domian.BackResult.serverback, getFtpPort(), oldPath, newPath);
	}

	public static boolean cpFile(String hostName, String oldPath, String newPath) {
		return cpFile(hostName, getFtpPort(), oldPath, newPath);
	}

	/**
	 * Copies a file to another path on the same server: the whole remote file is downloaded into
	 * memory, then uploaded under localFilePath. Returns storeFile's result, or false on any
	 * exception.
	 */
	public static boolean cpFile(String hostName, int port, String remoteFilePath, String localFilePath) {
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		try {

			if (!ftpClient.isAvailable()) {
				ftpClient.connect(hostName, port);
				ftpClient.login(userName, pwd);
			}
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE); // 设置传输二进制文件
			ftpClient.setBufferSize(1024 * 1); // 设置缓冲区大小

			bos = new ByteArrayOutputStream();
			ftpClient.retrieveFile(new String(remoteFilePath.getBytes(""), "iso-8859-1"), bos);
			bis = new ByteArrayInputStream(bos.toByteArray());

			flag = ftpClient.storeFile(new String(localFilePath.getBytes(""), "iso-8859-1"), bis);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after both success and failure: closes both streams and disconnects if still
			// connected; errors here are only printed.
			try {
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
				if(ftpClient.isConnected())
					ftpClient.disconnect();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return flag;

	}

	public static FTPFile[] getFiles(String path) {
		return getFiles(path, com.dordetia.domian.BackResult.serverback, getFtpPort());
	}

	public static FTPFile[] getFiles(String path, String hostName) {
		return getFiles(path, hostName, getFtpPort());
	}

	/**
	 * Makes the directory if needed, enters it and lists its entries, using a fresh client on each
	 * call; the reply code check only emits an empty debug line when FileTransLog.DEBUG is true.
	 */
	public static FTPFile[] getFiles(String path, String hostName, int port) {
		FTPFile[] files = null;
		FTPClient ftpClient = new FTPClient();
		try {
			if (!ftpClient.isAvailable()) {
				ftpClient.connect(hostName, port);
				ftpClient.login(userName, pwd);
				int reply = ftpClient.getReplyCode();
				if (FTPReply.isPositiveCompletion(reply)) {
					// success----
					FileTransLog.d(TAG, "");
				}
			}
			// The result of makeDirectory is ignored, so a path that already exists still goes on
			// to be entered and listed.
			ftpClient.makeDirectory(path);
			ftpClient.enterLocalPassiveMode();
			// 2 is the same binary type constant that cpFile sets by name.
			ftpClient.setFileType(2);
			ftpClient.changeWorkingDirectory(path);
			files = ftpClient.listFiles();
			ftpClient.disconnect();
		} catch (IOException ex) {
			// rethrown unchanged although the signature declares no exception
			throw sneakyThrow(ex);
		}
		return files;
	}

	/**
	 * Picks the newest file whose lower-cased name ends with fileName, so fileName must be lower
	 * case to match: "A.APK" matches ".apk" but not ".APK". On equal timestamps the file listed
	 * earlier stays, and null comes back when nothing matches.
	 */
	public static FTPFile getRemoteFTPFileByRemotePath(String path, String hostName, int port, String fileName) {
		FTPFile[] remoteFiles = getFiles(path, hostName, port);
		if (remoteFiles.length == 0)
			return null;
		FTPFile lastedFile = null;
		for (int i = 0; i < remoteFiles.length; i++) {
			if (remoteFiles[i].getName().toLowerCase().endsWith(fileName)) {
				if (lastedFile == null || lastedFile.getTimestamp().getTimeInMillis() < remoteFiles[i].getTimestamp().getTimeInMillis()) {
					lastedFile = remoteFiles[i];
				}
			}

		}
		return lastedFile;
	}

	/**
	 * Exact, case-sensitive match; the first in listing order wins.
	 */
	public static FTPFile getRemoteFTPFileByFileName(String path, String hostName, int port, String fileName) {
		FTPFile[] remoteFiles = getFiles(path, hostName, port);
		if (remoteFiles.length == 0)
			return null;
		for (int i = 0; i < remoteFiles.length; i++) {
			if (remoteFiles[i].getName().equals(fileName)) {
				return remoteFiles[i];
			}

		}
		return null;
	}

	/**
	 * The cast to T is erased, so the checked exception is thrown without being wrapped or
	 * declared; the RuntimeException return type only lets callers write throw sneakyThrow(ex).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Both callbacks copy their arguments into a new FileTransferStepUpdateEvent and fire it
	 * through ActionManager's step update chain; onTransState also sets the reason.
	 */
	public static class GeneralFtpListenser implements IFileTransaction.IFileTranscationListener {

		@Override
		public void onTransProgressUpdate(String localFilePath, int rate, String reMoteFileName, int type) {
			FileTransferStepUpdateEvent event = new FileTransferStepUpdateEvent();
			event.setFileName(localFilePath);
			event.setType(rate);
			event.setUserRefer(reMoteFileName);
			event.setState(type);
			ActionManager.getInstance().fireFileTransStepUpdateChain(event);
		}

		@Override
		public void onTransState(String localFilePath, int rate, String reMoteFileName, int type, String reason) {
			FileTransferStepUpdateEvent event = new FileTransferStepUpdateEvent();
			event.setFileName(localFilePath);
			event.setType(rate);
			event.setUserRefer(reMoteFileName);
			event.setState(type);
			event.setReason(reason);
			ActionManager.getInstance().fireFileTransStepUpdateChain(event);
		}

	}
}
