package com.dordetia.jsoa.filetransation;

/**
 * 文件上传/下载接口
 */
public interface IFileTransaction {

	int transFile(String localDir, String remoteDir, String fileName, int type, String userRefer,
			IFileTranscationListener listener);

	int stopTransFile(String fileName, int type, String userRefer);

	int abortAll();

	int getFileTransStatus(String fileName, int type);

	/**
	 * 传输回调：state 为 100 表示成功，负数为失败码，message 为 "success"、"userCancel"、"inexistence"、
	 * "transferFailed"、"ftpLoginFail"、"networkException"、"noSpaceLeft"、"downloadException"、
	 * "sendException" 之一
	 */
	interface IFileTranscationListener {
		void onTransState(String fileName, int type, String userRefer, int state, String message);

		void onTransProgressUpdate(String fileName, int type, String userRefer, int progress);
	}

	/**
	 * 传输前处理每个读出的数据块
	 */
	interface IFileTransPreProcess {
		byte[] preProcess(byte[] data);
	}
}
