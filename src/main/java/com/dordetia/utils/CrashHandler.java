/*
 * Catches uncaught exceptions and writes each stack trace to a time-stamped file in the crash log
 * directory, then hands the exception to the handler that was installed before. init must run
 * first: it saves the previous default handler and registers this singleton. sendFileToServer
 * later uploads crash files and earlier-dated logs over FTP and deletes each file once its
 * transfer reports success.
 */
package com.dordetia.utils;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.utils.logUtils.LogFileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    /**
     * Gives crash file names a second-level time stamp; the date-only dfm below is what upload
     * matching checks against.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private static SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");

    private String fileName;
    private static String remoteDir;
    private static File localFile;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * When false, crashes skip the file write but still reach the previous handler.
     */
    public static boolean savedCrash = true;

    private CrashHandler() {
    }

    private static CrashHandler instance;

    /**
     * Lazily creates a single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        //存储
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The previous handler runs in every case, so crashes keep the platform behaviour whether
        // or not a file was written. It is null if init was never called.
        if (savedCrash) {
            handleException(e);
        }
        //交给默认处理器处理
        mDefaultHandler.uncaughtException(t, e);
    }

    private void handleException(Throwable ex) {
        if (ex == null) return;
        // 保存日志文件
        saveCrashToFile(ex);
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件名称, 便于将文件传送到服务器
     */
    public String saveCrashToFile(Throwable ex) {
        // The text is the time stamp, "--", then the exception's trace and each cause's trace in
        // turn.
        String dt=format.format(new Date());
        StringBuffer sb = new StringBuffer();
        sb.append(dt + "--");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        sb.append(result);
        try {
            // The name combines the time stamp, the LogFileWriter session suffix and "crash.txt",
            // which lets the upload filter recognise it by "crash".
            fileName = dt+LogFileWriter.sessionSuffix + "crash.txt";
            File dir=new File(JsoaConst.CMA_LOCAL_LOG);
            if(!dir.exists()){
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(JsoaConst.CMA_LOCAL_LOG+ File.separatorChar+fileName);
            try {
                fos.write(sb.toString().getBytes());
            } finally {
                fos.close();
            }
            // Returns the bare file name (not the full path) on success, or null after logging a
            // write failure.
            return fileName;
        }
        catch (Exception e) {
            DordetiaLog.e(TAG, "an error occured while writing file:", e);
        }
        return null;
    }

    public static void sendFileToServer() {
        remoteDir = "cma_logs";
        localFile = new File(JsoaConst.CMA_LOCAL_LOG);
        try {
            uploadDirectory(localFile);
        }
        catch (IOException e1) {
            DordetiaLog.e(TAG, "创建异常:" + e1.getMessage());
        }
    }

    private static void uploadDirectory(File localDir) throws IOException {
        if (!localDir.exists()) return;
        File[] files = localDir.listFiles();
        if ((files == null) || (files.length == 0)) return;

        for (File file : files) {
            //上传错误日志
            if (!file.getName().contains(dfm.format(System.currentTimeMillis()))
                    || file.getName().contains("crash")) {
                final File lf=file;
                IFileTransaction transation= FileTransManager.getFtpFileTransImpl("log");
                transation.transFile(JsoaConst.CMA_LOCAL_LOG,
                        remoteDir, lf.getName(), 0,lf.getName(), new IFileTransaction.IFileTranscationListener() {
                            @Override
                            public void onTransState(String fileName, int type, String path, int state, String info) {
                                // A file is deleted only after a "success" report, so failed
                                // uploads stay and are retried on the next call.
                                if (info.equals("success")) {
                                    DordetiaLog.d("CrashHandler", "log文件->" + fileName + "上传成功");
                                    lf.delete();
                                }
                            }

                            @Override
                            public void onTransProgressUpdate(String fileName, int type, String path, int progress) {
                                DordetiaLog.d("CrashHandler", "log文件->" + fileName + "上传进度：" + progress);
                            }
                        });
            }
        }
    }

}
