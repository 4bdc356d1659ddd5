/*
 * Builds a fixed directory tree under the storage root and creates its folders. It also saves
 * bitmaps as JPEG files that are announced to the media scanner and encodes bitmaps as Base64.
 * initPath must run before createFile, since the path fields are null until then.
 */
package com.prinora.hk.monitor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.prinora.hk.monitor.app.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Each step in createFile overwrites this, so it reports only the last directory handled, the
     * video folder.
     */
    private static boolean isMkdir=false;
    public static String SD_PATH;
    public static String PATH;
    public static String PATH_IMAGE;
    public static String PATH_VIDEO;
    private static boolean isInit;

    public static void initPath(Context context){
        // Only the first call counts; later calls keep the first paths even with another context.
        if(isInit){
            return;
        }
        isInit = true;
        // Below Android 10 the shared external storage root is used; from Android 10 the app's own
        // external files directory is used, and getExternalFilesDir can return null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        }else {
            SD_PATH = context.getExternalFilesDir(null).getAbsolutePath();
        }

        PATH = SD_PATH+"/jwwdzhgd/monitor";
        PATH_IMAGE = PATH + "/image";
        PATH_VIDEO = PATH + "/video";
    }

    public static void createFile(){
        // mkdir creates one level only, so parents are created first and the order of these steps
        // matters.
        File file = new File(SD_PATH+"/jwwdzhgd");
        if(file.exists()){
            isMkdir = true;
        }else {
            isMkdir = file.mkdir();
        }

        File monitor = new File(PATH);
        if(monitor.exists()){
            isMkdir = true;
        }else {
            isMkdir = monitor.mkdir();
        }

        File nomedia = new File(PATH + "/.~");
        if(nomedia.exists()){
            isMkdir = true;
        }else {
            isMkdir = nomedia.mkdir();
        }

        File image = new File(PATH_IMAGE);
        if(image.exists()){
            isMkdir = true;
        }else {
            isMkdir = image.mkdir();
        }

        File video = new File(PATH_VIDEO);
        if(video.exists()){
            isMkdir = true;
        }else {
            isMkdir = video.mkdir();
        }
    }

    public static boolean isMkdir(){
        return isMkdir;
    }

    public static String saveBitmap(Bitmap mBitmap, String bitName)  {
        // bitName is the full target path, not just a file name.
        File file = new File(bitName);
        String filePath="";
        try {
            filePath = file.getPath();
            if (file.exists()) {
                // An existing file is deleted before it is written again.
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);

            // 格式为 JPEG

            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);


            out.flush();

            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan broadcast is sent through the current activity even if writing failed.
        AppManager.getAppManager().currentActivity().sendBroadcast(
                new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://"+file.getAbsolutePath())
                ));

        // The path is returned even when the write failed.
        return filePath;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks; a null bitmap returns null.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
