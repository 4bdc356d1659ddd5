/*
 * Keeps a local sound directory filled from a remote FTP directory and plays sounds from it on a
 * loop for a set time. A background thread calls scanAndDownload, which lists the remote directory
 * and starts one transfer per file. The static scanning flag holds that thread asleep until the
 * transfer callbacks report the scan finished. playSound reads from the same local directory and
 * keeps one shared MediaPlayer, releasing any earlier player before it starts a new sound.
 */
package com.dordetia.jsoa.activity.utils;

import android.media.MediaPlayer;
import android.net.Uri;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPFile;

public class SoundPlayer {
    /**
     * Shared by the polling thread, scanAndDownload and the transfer callbacks; true while a
     * scan's downloads are still outstanding.
     */
    private static boolean scanning;
    /**
     * Pause in ms between scans, and between checks of scanning while a scan runs.
     */
    private static int scanInterval = 5000;
    /**
     * Set to the time in ms just after a listing call returns.
     */
    private static long lastScanTime ;
    private static String remoteSoundDir = "uploadfiles/soundEf";
    private static String localSoundDir = JsoaConst.SDCARD+"/dordetia/daotiao/sound";
    /**
     * Counts successful transfers in the current scan; reset at each scan and compared with the
     * listing length to decide when scanning clears.
     */
    static int downloadedCount=0;
    /**
     * The single player held by playSound; replaced on each play and set to null when its own
     * timer stops it.
     */
    private static MediaPlayer mediaPlayer;

    public SoundPlayer(){

    }


    /**
     * Scans every scanInterval ms. Each scan sets scanning to true; the loop sleeps on while it
     * stays true, until the scan's transfers, an empty listing or a failure set it back to false.
     */
    public static void startPolling(){//启动轮询线程
        Thread thread = new Thread(){
            public void run(){
                while (!scanning){
                    DordetiaLog.d("SoundPlay","扫描执行一次，当前时间："+System.currentTimeMillis());
                    scanAndDownload();

                    try {
                        do {
                            Thread.sleep(scanInterval);//每隔scanInterval毫秒扫描一次
                        } while (scanning);
                    } catch (InterruptedException e) {
                        // If the interrupt comes while scanning is still true, the outer check
                        // then fails and the thread returns.
                        DordetiaLog.d("SoundPlay","线程睡眠5s时产生异常："+e.getMessage());
                        e.printStackTrace();
                    }
                }
                super.run();
            }
        };
        thread.start();
    }
    public static void scanAndDownload() {
        scanning = true;
        try {
            final FTPFile[] fs = FileTransManager.getFiles(remoteSoundDir);//从服务器上获取指定目录的文件列表
            DordetiaLog.d("SoundPlay", "服务器文件地址为：" + remoteSoundDir + "，共获取到" + fs.length + "个文件");
            lastScanTime = System.currentTimeMillis();

            File file = new File(localSoundDir);
            if (!file.exists()) {//如果本地目录不存在则创建
                file.mkdirs();
            }
            // With an empty listing nothing is downloaded and scanning clears at once.
            scanning = fs.length != 0;
            if (fs.length != 0) {
                downloadedCount=0;
                for (int index = 0; index < fs.length; index++) {
                    // Re-decodes the name's bytes as GBK, turning a name read as ISO-8859-1 back
                    // into its multi-byte characters; the result serves as both the remote and the
                    // local file name.
                    String tempFileName = new String(fs[index].getName().getBytes("iso-8859-1"), "GBK"); //临时变量
                    DordetiaLog.d("SoundPlay", "遍历到文件：" + tempFileName+"，远程文件名为："+tempFileName+"，文件的下载路径为："+localSoundDir);
                    // Each transfer reports asynchronously to its own listener, and all listeners
                    // share downloadedCount and fs.
                    FileTransManager.getFtpFileTransImpl("other").transFile(localSoundDir, remoteSoundDir, tempFileName, 1, tempFileName, new IFileTransaction.IFileTranscationListener(){
                        @Override
                        public void onTransState(String transId, int transType, String result, int length, String errDesc) {
                            // Example: with 3 files, the third success makes downloadedCount 3 and
                            // clears scanning; any single failure clears it at once, even while
                            // other transfers are still running.
                            if(errDesc.equals("success")){
                                DordetiaLog.d("SoundPlay",transId+"下载完成");
                                downloadedCount++;
                                if (downloadedCount == fs.length){
                                    scanning = false;
                                }
                            }else{
                                scanning = false;
                            }
                        }

                        @Override
                        public void onTransProgressUpdate(String transId, int transType, String currentLength, int progress) {
                        }
                    });
                }
            }
        } catch (Exception e){
            // Any exception, including one from the listing call, is only logged, and scanning
            // clears so that the next poll scans again.
            DordetiaLog.d("SoundPlay",e.getMessage());
            scanning = false;
        }
    }

    /**
     * Plays soundName from the local directory on a loop and stops it after period seconds; if the
     * file is missing, nothing happens.
     */
    public static void playSound(String soundName, long period){
        String soundFilePath = localSoundDir+"/"+soundName;
        File soundFile = new File(soundFilePath);
        if (soundFile.exists()){
            // Releasing first keeps only one player alive at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null when it cannot prepare the file; the calls below
            // then throw and land in the catch.
            mediaPlayer = MediaPlayer.create(CmaSipPhoneHelper.getInstance().getContext(), Uri.fromFile(soundFile));
            try {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                //在period秒之后停止播放
                final MediaPlayer player = mediaPlayer;
                // Each call gets its own Timer and timer thread, which the task cancels once it
                // has run.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Stops only the player this call started; a later call has already
                        // released it and left its own sound to its own timer.
                        if (mediaPlayer == player && player.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        timer.cancel();
                    }
                },period*1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
