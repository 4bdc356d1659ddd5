package com.dordetia.jsoa.filetransation;

/**
 * A file transfer service (FTP): start, stop, abort and query transfers.
 */
public interface IFileTransaction {
    int transFile(String localDir, String remoteDir, String fileName, int type, String userRefer,
                  IFileTranscationListener listener);

    int stopTransFile(String fileName, int type, String userRefer);

    int abortAll();

    int getFileTransStatus(String fileName, int type);

    interface IFileTranscationListener {
        void onTransState(String fileName, int type, String userRefer, int state, String message);

        void onTransProgressUpdate(String fileName, int type, String userRefer, int progress);
    }

    interface IFileTransPreProcess {
        byte[] preProcess(byte[] data);
    }
}
