/*
 * Runs a worker thread that takes queued transfer beans from a shared FtpFileTransImpl, logs in to
 * the FTP server named by its account info, and either uploads (type 0) or downloads a file,
 * resuming from whatever the other side already holds. run drives each pass: it claims a bean,
 * connects through reconnect, calls transFtpFile, then maps the result to listener callbacks and
 * either drops the bean from the impl's lists or clears its thread. The streams, the current bean
 * and the cancel flag are fields shared by run, transFtpFile, cleanUpTrans and
 * callBackTransResult, and other threads set the flag through stopTransFile or abortAllTrans.
 * Checked exceptions from commons-net and java.io leave as unchecked through rethrowUnchecked.
 */
package com.dordetia.jsoa.filetransation;

import com.dordetia.utils.FileRwUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 文件传输线程
 * 使用ftp方式传输文件，通过ftpClient组件
 */
public class FtpFileTransThread extends Thread{
    private final String TAG = "FtpFileTransThread";
    private   FtpFileTransImpl.FileTransBean ftb = null;
    private FTPClient ftpClient = null;
    private FtpFileTransImpl ftpFileTransImpl = null;
    private int maxIdleTime = 60 * 1000; // 线程最大等待时长,1分钟
    private int sleepInterval = 1 * 1000; // 线程等待间隔,1秒
    private int curIdleTime = 0; // 线程已经空闲等待的时间

    private InputStream input=null;
    private OutputStream output=null;
    private boolean isCanceled = false;
    private int ftpTimeOut =  60 * 1000;
    private long minReportInterval = 500 ; //最小报告间隔,毫秒
    private long lastReportStateTime = 0;
    /**
     * Starts at a value that no report uses, so the first progress state is never dropped as a
     * repeat of the previous one.
     */
    private int lastReportState = -500;
    /**
     * transferRename (3), inexistence (-2), transferFailed (-1) and 0 are results of transFtpFile;
     * userCancel and transException are listener states; 100 is the success state; transFtpFile
     * returns 1 for a download skipped because the local copy is already complete.
     */
    private int transferRename = 3;
    private int transferFailed = -1;
    private int inexistence = -2;
    private int userCancel = -3;
    private int ftpLoginFail = -4;
    private int noSpaceLeft = -5;
    private int networkException = -6;
    private int downloadException = -7;
    private int sendException = -8;
    private int transException = -10;

    public FtpFileTransImpl getFtpFileTransImpl() {
        return ftpFileTransImpl;
    }

    public void setFtpFileTransImpl(FtpFileTransImpl ftpFileTransImpl) {
        this.ftpFileTransImpl = ftpFileTransImpl;
    }

    public FtpFileTransImpl.FileTransBean getFtb() {
        return ftb;
    }

    public void setFtb(FtpFileTransImpl.FileTransBean ftb) {
        this.ftb = ftb;
    }

    /**
     * setFtpFileTransImpl must be called before start(), because run dereferences the impl at
     * once.
     */
    public FtpFileTransThread() {
    }

    /**
     * Uses the port from FileTransManager, switches to binary type so bytes are not
     * line-converted, and enters passive mode only after login succeeds; every failure leaves as
     * an unchecked exception, so true is the only return value.
     */
    public boolean connect(String server,String id,String password){
        try {
            //连接指定ip的端口
            ftpClient.connect(server, FileTransManager.getFtpPort());
            ftpClient.login(id, password);
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // A failed login shows up only in the reply code here. The connection is dropped and
            // an exception is thrown, so run waits before the next pass.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                ftpClient.disconnect();
                throw new IOException("ftp login failed");
            }
            ftpClient.enterLocalPassiveMode();
            FileTransLog.d(TAG,"文件传输服务器连接成功");
        } catch (Throwable $ex) {
            throw rethrowUnchecked($ex);
        }
        return true;
    }

    @Override
    public void run() {
        // One client per thread, reused for every bean it handles; connect, data and default
        // timeouts are all one minute.
        ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(ftpTimeOut);
        ftpClient.setDataTimeout(ftpTimeOut);
        ftpClient.setDefaultTimeout(ftpTimeOut);
        while((ftb = ftpFileTransImpl.getToWorkFile()) != null){
            int res = -100;
            curIdleTime = 0;
            // The bean is fetched again and claimed while holding the impl's monitor, the same
            // lock used when this thread is cleared from its lists; a null here goes back to the
            // loop test.
            synchronized (ftpFileTransImpl) {
                ftb = ftpFileTransImpl.getToWorkFile();
                if (ftb == null) {
                    continue;
                }
                ftb.thread = this;
                ftpFileTransImpl.addThreadToList(ftb.type,this);
            }
            // reconnect does nothing when already connected; if it throws, the thread waits one
            // second, and an interrupt during that wait (abortAllTrans sends one) drops the bean
            // and ends the thread.
            try {
                 reconnect();
            } catch (Exception e) {
                FileTransLog.e(TAG, e.toString(), e);
                try {
                    this.sleep(sleepInterval);
                } catch (InterruptedException e1) {
                    FileTransLog.e(TAG, "InterruptedException :" + e1.getMessage(), e);
                    if (ftb != null) {
                        ftpFileTransImpl.removeFtbFromList(ftb);
                        ftb = null;
                    }
                    synchronized (ftpFileTransImpl) {
                        ftpFileTransImpl.clearThreadFromList(this);
                    }
                    return;
                }
            }
            // Still unconnected: a pending cancel is reported and the bean dropped, otherwise only
            // the bean's thread is cleared so it stays listed and the loop goes round.
            if (!ftpClient.isConnected()) {
                FileTransLog.d(TAG,"ftp没有连接成功，continue");
                if (isCanceled) {
                    FileTransLog.d(TAG, "File transfer isCanceled");
                    cleanUpTrans(input, output, false);
                    if(ftb.listener != null)
                        ftb.listener.onTransState(ftb.fileName,ftb.type,ftb.userRefer,userCancel,"userCancel");
                    isCanceled=false;
                    ftpFileTransImpl.removeFtbFromList(ftb);
                    ftpFileTransImpl.removeThreadFromList(ftb.type,this);
                    ftb = null;
                } else {
                    ftb.thread = null;
                }
                continue;
            }
            try {
                FileTransLog.d(TAG, "开始传输文件");
                res = transFtpFile();
                FileTransLog.d(TAG, "文件传输结束 res ："+res);
               // inexistence drops the bean after reporting it; any other negative result closes
               // the streams, disconnects, reports transferFailed and keeps the bean with its
               // thread cleared.
               if(res < 0){
                   if(res == inexistence) {
                       if(ftb.listener != null)
                           ftb.listener.onTransState(ftb.fileName,ftb.type,ftb.userRefer,inexistence,"inexistence");
                       ftpFileTransImpl.removeFtbFromList(ftb);
                       ftpFileTransImpl.removeThreadFromList(ftb.type,this);
                       ftb = null;
                   }else {
                       cleanUpTrans(input, output, true);
                       if(ftb.listener != null)
                          ftb.listener.onTransState(ftb.fileName,ftb.type,ftb.userRefer,transferFailed,"transferFailed");
                       ftb.thread = null;
                   }
                }else if(res == 1){//该文件已经存在
                   if(ftb.listener != null)
                       ftb.listener.onTransState(ftb.fileName,ftb.type,ftb.userRefer,100,"success");
                   ftpFileTransImpl.removeFtbFromList(ftb);
                   ftpFileTransImpl.removeThreadFromList(ftb.type,this);
                   ftb = null;
               }else{
                   // transFtpFile has already pointed the bean at a renamed copy, so the bean is
                   // kept with no thread and the copy is uploaded on a later pass.
                   if(res == transferRename){//该文件重命名
                       ftb.thread = null;
                   }else {
                       // Result 0: completePendingCommand reads the server's final reply after a
                       // stream transfer and is needed before the control connection takes another
                       // command; it is skipped when the user cancelled.
                       cleanUpTrans(input, output, false);
                       if (isCanceled) {
                           FileTransLog.d(TAG, "File transfer isCanceled");
                           cleanUpTrans(input, output, false);
                           if (ftb.listener != null)
                               ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, userCancel, "userCancel");
                           isCanceled = false;
                       } else if (!ftpClient.completePendingCommand()) {
                           cleanUpTrans(input, output, true);
                           FileTransLog.d(TAG, "File transfer failed.");
                           if (ftb.listener != null)
                               ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, transferFailed, "transferFailed");
                       } else {
                           FileTransLog.d(TAG, "File transfer success.");
                           cleanUpTrans(input, output, false);

                           if (ftb.listener != null) {
                               FileTransLog.d(TAG, "File transfer success.");
                               ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, 100, "success");
                           }
                       }
                       ftpFileTransImpl.removeFtbFromList(ftb);
                       ftpFileTransImpl.removeThreadFromList(ftb.type,this);
                       ftb = null;
                   }
              }
            } catch (Exception e) {
                // Routes the exception message through callBackTransResult, which may drop the
                // bean on cancel; the connection is then released, so the next pass reconnects.
                callBackTransResult(transException,e.getMessage());
                FileTransLog.e(TAG, e.toString(), e);
                cleanUpTrans(input, output, true);
            }
        }
        // Reached only when the impl has no bean to hand out.
        disconnect();
        synchronized (ftpFileTransImpl) {
            ftpFileTransImpl.clearThreadFromList(this);
        }
    }

    //获取本地文件全路径
    private String getLocalFileName(FtpFileTransImpl.FileTransBean ftf) {
        // Joined with the platform separator.
        return ftf.localDir + File.separatorChar + ftf.fileName;
    }

    //获取远程文件全路径
    private String getRemoteFileName(FtpFileTransImpl.FileTransBean ftf){
        // Asks the server to create remoteDir on every call, ignoring the result, so an existing
        // directory does no harm. The GBK bytes are wrapped as ISO-8859-1 text so that, with the
        // client's default ISO-8859-1 control encoding, the server receives the GBK bytes
        // unchanged.
        String remoteName = null;
        try {
            remoteName =  ftf.fileName;
            if(ftf.remoteDir != null && !"".equals(ftf.remoteDir)){
                ftpClient.makeDirectory(ftf.remoteDir);
                remoteName =  ftf.remoteDir+File.separatorChar+ftf.fileName;
            }
            return new String(remoteName.getBytes("GBK"), "iso-8859-1");
        } catch (Throwable $ex) {
            throw rethrowUnchecked($ex);
        }
    }

    private boolean deleteRemoteFileName(String fileName){
        try {
            // Returns the server's result; a missing file gives false.
            return ftpClient.deleteFile(fileName);
        } catch (Throwable $ex) {
            throw rethrowUnchecked($ex);
        }
    }


    //开始传输文件，如果文件已经存在就执行续传
    private int transFtpFile(){
        try {
            // Streams are left in the fields so run can close them or finish the command. Returns
            // inexistence, transferRename, 1, transferFailed, or 0 for a finished or cancelled
            // copy.
            input=null;
            output=null;
            String localFileName = getLocalFileName(ftb);
            String remoteFileName = getRemoteFileName(ftb);
            long remoteFileSize = getRemoteFileSize(remoteFileName);//远程文件大小
            long localFileSize = getLocalFileSize(localFileName);//本地文件大小
            FileTransLog.d(TAG,"下载文件 "+ remoteFileName +  " ，文件大小 " + remoteFileSize + "，上传文件 "+localFileName+"， 文件大小 " +localFileSize);
            if(ftb.type == 0) {
                // Upload needs a non-empty local file; a missing one has length 0.
                if(localFileSize <= 0){
                    return inexistence;
                }
                // The remote file already covers the local size. Without overlay mode the local
                // file is copied under a new name, the original is deleted only when the copy
                // worked and localDir contains "movies", and the bean is pointed at the copy. In
                // overlay mode a successful remote delete restarts the upload from 0.
                if(remoteFileSize >= localFileSize){//文件已经存在，不上传文件,或删除文件重新上传
                    if(!ftpFileTransImpl.isOverlayMode()) {
                       FileTransLog.d(TAG, "size: " + localFileSize + " vs " + remoteFileSize);
                        if (remoteFileName.indexOf(".") > 0) {
                            FileRwUtils.getRenameFileName(remoteFileName);
                        }
                        File file = new File(localFileName);
                        if (file.exists()) {
                            String saveFileName = FileRwUtils.getRenameFileName(localFileName);

                            boolean isMove = FileRwUtils.CopySdcardFile(localFileName, saveFileName);

                            if (isMove && ftb.localDir.toLowerCase().contains("movies")) {
                                file.delete();
                            }
                            ftb.fileName = FileRwUtils.getFileNameFromPath(saveFileName);
                            ftb.localDir = FileRwUtils.getPathFromFilePath(saveFileName);
                        }
                        return transferRename;
                    }else {
                        if(deleteRemoteFileName(remoteFileName))
                            remoteFileSize = 0;
                    }
                }
                FileTransLog.d(TAG, "开始上传文件");
                 // Resume: skip the bytes the server holds, send REST with that offset and open an
                 // APPE stream. After the swap, localFileSize counts bytes done and remoteFileSize
                 // the total; e.g. local 10000 and remote 4000 give done 4000, total 10000.
                 input =  new FileInputStream(localFileName);
                 input.skip(remoteFileSize);
                ftpClient.setRestartOffset(remoteFileSize);
                output = ftpClient.appendFileStream(remoteFileName);
                long tem = localFileSize;
                localFileSize = remoteFileSize;
                remoteFileSize = tem;
            }else{

                // Download: creates the target directory tree first.
                File file = new File(ftb.localDir);
                if(!file.exists()){
                   file.mkdirs();
                }
                FileTransLog.d(TAG,"开始下载文件"+ remoteFileName);
                if(remoteFileSize <=0 ){
                    return inexistence;
                }
                // Local copy already complete: without overlay mode return 1, reported as success;
                // in overlay mode a successful local delete restarts from 0.
                if(localFileSize >=remoteFileSize){//文件已经存在,不下载文件,或删除文件重新下载
                   FileTransLog.d(TAG, "size: " + localFileSize + " vs " + remoteFileSize);
                      if(!ftpFileTransImpl.isOverlayMode()) {
                        return 1;
                      }else {
                          File deleteFile = new File(localFileName);
                          if(deleteFile.exists()){
                              if(deleteFile.delete())
                                  localFileSize = 0;
                          }
                      }
                }
                // Opens the local file in append mode and requests the remote file from the local
                // size; e.g. remote 10000 and local 4000 resume at byte 4000, with done 4000 and
                // total 10000.
                output = new FileOutputStream(getLocalFileName(ftb),true);
                ftpClient.setRestartOffset(localFileSize);
                input = ftpClient.retrieveFileStream(getRemoteFileName(ftb));
            }
            // A 1xx reply is needed here to show the data transfer has begun; a cancel yields 0,
            // so run takes its cancel branch instead of reporting failure.
            if (!FTPReply.isPositivePreliminary(ftpClient.getReplyCode())) {
                FileTransLog.d(TAG, "File transfer failed.");
                if(isCanceled)
                    return 0;
                return transferFailed;
            }
            // Copies 4 KB chunks. The total is never zero here: upload returned early on an empty
            // local file and download on an empty remote one. Example: done 4000, total 10000, a
            // 4096-byte chunk gives 8096, so progress 80.
            byte[] bytes = new byte[4 * 1024];
            int c;
            while ((c=input.read(bytes))!=-1){
                if(ftpFileTransImpl.iFileTransPreProcess != null){
                    bytes = ftpFileTransImpl.iFileTransPreProcess.preProcess(bytes);
                }
                output.write(bytes, 0, c);
                localFileSize+=c;
                int progress = (int)(localFileSize*100/remoteFileSize);
                callBackTransResult(progress,"");
                // Cancel is checked after every chunk; the partial file stays, and a later pass
                // resumes from its size.
                if (isCanceled) {
                    break;
                }
            }
            // Nulling the fields makes the later cleanUpTrans calls in run do nothing for these
            // streams.
            if(input != null){
                input.close();
                input = null;
            }
            if(output != null) {
                output.flush();
                output.close();
                output = null;
            }
            return 0;
        } catch (Throwable $ex) {
            throw rethrowUnchecked($ex);
        }
    }

    //清楚上次传输的数据
    //是否释放ftp连接
    private void cleanUpTrans(InputStream input, OutputStream output
            , boolean releaseFtpClient) {
        // Closes the streams it is given but leaves the fields set; with releaseFtpClient it also
        // logs out and disconnects. IO errors are only logged.
        try {
            if(input!=null) input.close();
            if(output!=null){
                output.flush();
                output.close();
            }
            if (releaseFtpClient && ftpClient.isAvailable()
                    && ftpClient.isConnected()) {
                disconnect();
            }
        } catch (IOException e) {
            FileTransLog.e(TAG, e.toString(), e);
        }
    }


    //调用回调方法报告传输结果
    private void callBackTransResult(int state,String msg){
        // Within 500 ms of the last progress report, the same state and progress values other than
        // 100 are dropped; zero and negative states pass. Only progress reports update that time.
        // Example: progress 37 arriving 200 ms after the last report is skipped.
        synchronized (this) {
            if ((System.currentTimeMillis() - lastReportStateTime) < minReportInterval) {
                if (state == lastReportState)
                    return;
                if (state > 0 && state != 100)
                    return;
            }
            // State 100 triggers no callback here; run reports success itself through
            // onTransState.
            if (state != 100) {
                if (ftb.listener != null || state == transException) {
                    // transException: a pending cancel is reported as userCancel and the bean
                    // dropped. Otherwise the exception text picks the label (network, no space, or
                    // download/send by type) while the state stays transException, and the bean's
                    // thread is cleared so it stays listed.
                    if (state == transException) {
                        if (isCanceled) {
                            FileTransLog.d(TAG, "File transfer isCanceled");
                            cleanUpTrans(input, output, false);
                            if (ftb.listener != null)
                                ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer,  userCancel, "userCancel");
                            isCanceled = false;
                            ftpFileTransImpl.removeFtbFromList(ftb);
                            ftpFileTransImpl.removeThreadFromList(ftb.type,this);
                            ftb = null;
                        } else {
                            if (ftb.listener == null) {
                                ftb.thread = null;
                                return;
                            }
                            if (msg != null && !"".equals(msg) && (msg.contains("Connection timed out") || msg.contains("Network is unreachable"))) {
                                ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, state, "networkException");
                            } else if (msg != null && !"".equals(msg) && msg.contains("No space left on device")) {
                                ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, state, "noSpaceLeft");
                            } else {
                                if (ftb.type == 1) {
                                    ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, state, "downloadException");
                                } else if (ftb.type == 0) {
                                    ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, state, "sendException");
                                }
                            }

                            ftb.thread = null;
                        }
                    } else {
                        FileTransLog.d(TAG, "callBackTransResult onTransProgressUpdate state :" + state);
                        ftb.listener.onTransProgressUpdate(ftb.fileName, ftb.type, ftb.userRefer, state);
                        saveLastCallInfo(state);
                    }

                }
            }
        }
    }

     //停止传送文件
     public  void stopTransFile(){
         // Only sets the flag; the copy loop stops after its current chunk, and run resets the
         // flag once it has reported the cancel.
         FileTransLog.d(TAG, "stopTransFile");
         this.isCanceled = true;
     }

    //获取服务端文件大小
    public  long getRemoteFileSize(String fileName){
        try {
            // Lists the exact path; no entry gives 0, so a missing remote file and an empty one
            // look the same.
            FTPFile[] fileList = ftpClient.listFiles(fileName);
            if (fileList.length == 0) {
                return 0;
            }
            return fileList[0].getSize();
        } catch (Throwable $ex) {
            throw rethrowUnchecked($ex);
        }
    }

    //获取本地文件大小
    public long getLocalFileSize(String localFileName){
        File localFile = new File(localFileName);
        // File.length returns 0 for a missing file, which the size checks in transFtpFile treat as
        // absent.
        return  localFile.length();
    }

    /**
     * Called only after a progress report, so the throttle window is measured from the last
     * progress update.
     */
    private void saveLastCallInfo(int state){
        lastReportStateTime = System.currentTimeMillis();
        lastReportState = state;
    }

    /**
     * 服务器连接断开
     */
    public void disconnect() {
        // The server gets a logout first; disconnect runs in finally, so the socket closes even
        // when logout fails.
        FileTransLog.d(TAG, "disconnect");
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                try {
                    ftpClient.logout();
                } catch (IOException e) {
                    FileTransLog.e(TAG, e.toString(), e);
                } finally {
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                FileTransLog.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * 重新连接服务器
     */
    public void reconnect() {
        // Without account info the client stays unconnected, and run's connection check then
        // handles the bean.
        FileTransLog.d(TAG, "reconnect");
        FtpAccountInfo ai = ftpFileTransImpl.getAccount();
        if (ftpClient == null || ftpClient.isConnected()|| ai==null)
            return;
            connect(ai.server, ai.user, ai.password);
    }

    //中止线程的所有传输
    public void abortAllTrans(){
        // Sets the cancel flag, closes the connection, then interrupts, so a thread in run's
        // one-second wait ends through the InterruptedException path.
        FileTransLog.d(TAG, "中止所有的传输, abortAllTrans");
        stopTransFile();
        disconnect();
        interrupt();
    }

    //将受检异常原样抛出，无需声明throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
