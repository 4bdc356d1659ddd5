/*
 * Queues FTP upload and download jobs and limits how many worker threads run for each direction.
 * transFile adds a FileTransBean to the shared ftbList unless an identical job is already queued.
 * If the running-thread count for that type is below maxRunningThread, it then starts an
 * FtpFileTransThread that holds a reference back to this object. getToWorkFile hands out beans
 * that no thread has claimed yet. addThreadToList and removeThreadFromList keep the per-type
 * counts that transFile checks. Account info, overlay mode and a preprocess hook are stored here
 * and exposed through getters or a public field.
 */
package com.dordetia.jsoa.filetransation;

import java.util.concurrent.CopyOnWriteArrayList;

public class FtpFileTransImpl implements IFileTransaction {


    private static final String TAG = "FtpFileTransImpl";

    //同时进行的最大的上传或者下载的数目
    private int maxRunningThread = 1;
    //登陆服务其账号类
    private FtpAccountInfo fai = null;

    //下载/上传文件的结构体
    public class FileTransBean {
        String localDir;
        String remoteDir;
        String fileName;
        /**
         * Starts at 0, the same value getFileTransStatus returns for a file that is not queued.
         */
        int state;
        int type;
        String userRefer;
        IFileTranscationListener listener;
        /**
         * A null thread marks the bean as unclaimed; getToWorkFile returns such beans, and
         * stopTransFile skips them.
         */
        FtpFileTransThread thread = null;

    }

    //下载/上传 列表
    public CopyOnWriteArrayList<FileTransBean> ftbList = new CopyOnWriteArrayList<FileTransBean>();
    //正在运行的下载/上传线程
    public CopyOnWriteArrayList<Thread> downloadThreads = new CopyOnWriteArrayList<Thread>();
    /**
     * Copy-on-write lists let the loops here iterate over a snapshot while other threads add or
     * remove entries.
     */
    public CopyOnWriteArrayList<Thread> uploadThreads = new CopyOnWriteArrayList<Thread>();
    private boolean mode;

    /**
     * Type 1 counts download threads and any other value counts upload threads, so type 2 returns
     * uploadThreads.size().
     */
    private int getWorkingNumber(int type) {

        if (type == 1)
            return downloadThreads.size();
        else
            return uploadThreads.size();
    }


    //上传或者下载任务从队列中删除
    public void removeFtbFromList(FileTransBean bean) {
        ftbList.remove(bean);
    }

    /**
     * All five fields must match, so the same file with a different userRefer or direction counts
     * as a new job.
     */
    public boolean isInFtbList(String localDir, String remoteDir, String fileName, int type, String userRefer) {
        for (FileTransBean ftb : ftbList) {
            if (type == ftb.type && ftb.fileName.equals(fileName) && ftb.localDir.equals(localDir)
                    && (ftb.remoteDir.equals(remoteDir)) && ftb.userRefer.equals(userRefer)) {
                return true;
            }
        }
        return false;
    }

    //返回待上传或者下载的文件
    FileTransBean getToWorkFile() {
        // Returns the first unclaimed bean in insertion order, or null when the list is empty or
        // every bean has a thread.
        for (FileTransBean ftb : ftbList) {
            if (ftb.thread == null)
                return ftb;
        }
        return null;
    }

    /**
     * 下载或上传文件
     *
     * @param localDir      本地文件目录，使用"/"分隔
     * @param remoteDir     远端文件目录，使用"/"分隔
     * @param fileName      文件名
     * @param type          1表示下载 其他表示上传
     * @param userRefer     此处为当前用户登陆名
     * @param listener      回调接口
     * @return 0 开始工作，已在队列中时为-3
     */
    @Override
    public int transFile(String localDir, String remoteDir, String fileName, int type, String userRefer, IFileTranscationListener listener) {
        // Locking keeps the duplicate check, the add and the thread-count check together against
        // concurrent transFile calls, so two callers cannot both enqueue the same job.
        synchronized (this) {
            if (!isInFtbList(localDir, remoteDir, fileName, type, userRefer)) {
                FtpFileTransImpl.FileTransBean ftb = new FtpFileTransImpl.FileTransBean();
                ftb.localDir = localDir;
                ftb.remoteDir = remoteDir;
                ftb.fileName = fileName;
                ftb.type = type;
                ftb.listener = listener;
                ftb.userRefer = userRefer;
                ftb.state = 0;
                ftb.thread = null;
                ftbList.add(ftb);
                FileTransLog.d(TAG, fileName + " 加入队列中了");
                int workingNumber = getWorkingNumber(type);
                FileTransLog.d(TAG, "runningThreads :" + workingNumber + " maxRunningThread :" + maxRunningThread);
                // Counts only threads registered through addThreadToList. For example, with
                // maxRunningThread 1 and one download registered, 1 < 1 is false, so the new bean
                // waits in ftbList without a new thread.
                if (workingNumber < maxRunningThread) {
                    //需要创建一个新的线程
                    FileTransLog.d(TAG, "创建一个线程，开始上传或者下载");
                    FtpFileTransThread thread = new FtpFileTransThread();
                    thread.setFtpFileTransImpl(this);
                    thread.start();
                }
                // Returns 0 whether or not a thread was started.
                return 0;
            } else {
                FileTransLog.d(TAG, fileName + " 已经在队列中了");
                return -3;
            }
        }
    }

    /**
     * 中止文件的传输
     *
     * @param fileName       文件名
     * @param type           1表示下载 其他表示上传
     * @param userRefer      此处为当前用户登陆名
     * @return 0
     */
    @Override
    public int stopTransFile(String fileName, int type, String userRefer) {

        for (FileTransBean ftb : ftbList) {
            // The type argument is not compared, so this stops the first claimed bean with the
            // same fileName and userRefer in either direction. It returns 0 even when nothing
            // matched.
            if (ftb.fileName.equals(fileName) && ftb.thread != null && ftb.userRefer.equals(userRefer)) {
                ftb.thread.stopTransFile();
                break;
            }
        }
        FileTransLog.d(TAG, "中止传输完成, stopTransFile");
        return 0;

    }

    /**
     * 设置用于下载和上传的ftp账号信息
     *
     * @param ip       ftp服务器ip
     * @param username ftp数据服务器登陆用户名
     * @param password ftp数据服务器登陆密码
     */

    public void setAccount(String ip, String username, String password) {

        fai = new FtpAccountInfo(ip, username, password);

    }

    /**
     * 返回用于下载和上传的ftp账号信息
     */

    public FtpAccountInfo getAccount() {
        return fai;
    }

    /**
     * 当上传或者下载时如果本地或者远端已经存在同名文件，设置是否覆盖文件
     *
     * @param overlay 是否覆盖文件
     *                true表示，同名文件需要覆盖
     *                false表示，同名文件不需要覆盖。
     */

    public void setOverlayMode(boolean overlay) {
        mode = overlay;

    }

    public boolean isOverlayMode() {
        return mode;
    }

    /**
     * 停止所有文件的传输
     */
    @Override
    public int abortAll() {

        // Signals each claimed bean's thread, then clears the whole list, which also drops
        // unclaimed beans before any worker can take them. The thread lists are left as they are.
        for (FileTransBean ftb : ftbList) {
            if (ftb.thread != null) {
                ftb.thread.abortAllTrans();
            }
        }
        ftbList.clear();
        return 0;
    }


    /**
     * 返回文件的下载或上传状态
     *
     * @param fileName 目标文件
     * @param type     1表示下载 其他表示上传
     * @return 当前的状态，不在队列中时为0
     */
    @Override
    public int getFileTransStatus(String fileName, int type) {

        // 0 is returned both for a missing file and for a queued bean still in its initial state.
        int state = 0;

        for (FileTransBean ftb : ftbList) {
            // Takes the first match by fileName and type, ignoring userRefer and directories.
            if (ftb.fileName.equals(fileName) && ftb.type == type) {
                state = ftb.state;
                break;
            }
        }

        return state;

    }

    public void addThreadToList(int type, Thread mThread) {

        if (type == 1) {
            // The contains check stops one thread from being counted twice against
            // maxRunningThread.
            if (!downloadThreads.contains(mThread)) {
                downloadThreads.add(mThread);
                FileTransLog.d(TAG, "添加一个下载线程到队列,thread:" + mThread);
            }
        } else {
            if (!uploadThreads.contains(mThread)) {
                uploadThreads.add(mThread);
                FileTransLog.d(TAG, "添加一个上传线程到队列,thread:"+mThread);
            }
        }

    }

    public void removeThreadFromList(int type, Thread mThread) {
        FileTransLog.d(TAG, "清除单个线程,type:"+type+",thread:"+mThread);
        if (type == 1) {
            downloadThreads.remove(mThread);
        } else {
            uploadThreads.remove(mThread);
        }
    }

    //清除所有线程队列
    public void clearThreadFromList(Thread mThread) {
        // The mThread argument is ignored, and both lists are emptied.
        downloadThreads.clear();
        uploadThreads.clear();
        FileTransLog.d(TAG, "清除线程");
    }


    /**
     * Stays null until setIFileTransPreProcess is called.
     */
    public IFileTransaction.IFileTransPreProcess iFileTransPreProcess = null;

    public void setIFileTransPreProcess(IFileTransaction.IFileTransPreProcess iFileTransPreProcess) {
        this.iFileTransPreProcess = iFileTransPreProcess;
    }

}
