/*
 * Publishes a local JPEG or MP4 file to the shared media collection. Each save method builds
 * ContentValues from the file and one current timestamp, then inserts them into the external
 * Images or Video collection. Only when both the device SDK and the app's targetSdkVersion are at
 * least 30 does it stream the file's bytes into the returned Uri and mark the source for deletion
 * at exit. A media-scanner broadcast for the new Uri follows, and any exception is printed and
 * turned into a false result.
 */
package com.prinora.hk.monitor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class SaveUtils {
    /**
     * Log tag shared by both save methods.
     */
    private static final String TAG = "SaveImagevideoUtils";


    /**
     * 保存图片到相册
     *
     * @param context   全局参数用来通过{@link ContentResolver}插入照片到系统相册
     * @param imagePath 保存图片到本地的路径
     * @return true Or false 是否保存成功
     */
    public static boolean saveImgToAlbum(final Context context, final String imagePath) {
        Log.d(TAG, "saveImgToAlbum() imageFile = [" + imagePath + "]");
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            File imageFile = new File(imagePath);
            // One millisecond timestamp from currentTimeMillis fills DATE_TAKEN, DATE_MODIFIED and
            // DATE_ADDED alike, so all three columns of the new row hold the same value.
            ContentValues localContentValues = getImageContentValues(imageFile, System.currentTimeMillis());
            // insert returns the Uri of the new MediaStore row; on API 30+ the RELATIVE_PATH set
            // by getImageContentValues places it under Pictures/jwwdzhgd/monitor/image.
            Uri localUri = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    localContentValues);
            //Android 11及以上拷贝图片到相册
            copyFileAfterQ(context, localContentResolver, imageFile, localUri);
            // 通知相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
            // Reached only when insert, copy and broadcast all finished without throwing; any
            // exception, including an IOException from the copy, lands in the catch below.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取图片相关信息
     *
     * @param targetImageFile  目标图片文件
     * @param localCurrentTime 生成的图片的时间
     * @return ContentValues 图片的相关属性
     */
    public static ContentValues getImageContentValues(File targetImageFile, long localCurrentTime) {
        // SIZE comes from File.length(), which is 0 for a missing file, so a wrong path still
        // yields values here rather than an error.
        ContentValues values = new ContentValues();
        //图片内容URI相对路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Set only on API 30+; on older releases the row is located solely by the absolute
            // DATA path put below.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/jwwdzhgd/monitor/image");
        }
        //图片 标题
        values.put(MediaStore.Images.Media.TITLE, targetImageFile.getName());
        //图片的显示名称  aaa.jpg
        values.put(MediaStore.Images.Media.DISPLAY_NAME, targetImageFile.getName());
        //图片类型
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        //图片拍摄时间 也就是保存本地时间
        values.put(MediaStore.Images.Media.DATE_TAKEN, localCurrentTime);
        // 图片最后一次修改时间
        values.put(MediaStore.Images.Media.DATE_MODIFIED, localCurrentTime);
        // 图片保存的时间
        values.put(MediaStore.Images.Media.DATE_ADDED, localCurrentTime);
        //方向
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        //文件完整路径
        values.put(MediaStore.Images.Media.DATA, targetImageFile.getAbsolutePath());
        //文件长度
        values.put(MediaStore.Images.Media.SIZE, targetImageFile.length());
        return values;
    }

    /**
     * 保存视频到相册
     *
     * @param context   全局参数用来通过{@link ContentResolver}插入视频到系统相册
     * @param videoPath 视频文件在本地的路径
     * @return true Or false 是否保存成功
     */
    public static boolean saveVideoToAlbum(final Context context, final String videoPath) {
        Log.d(TAG, "saveVideoToAlbum() videoFile = [" + videoPath + "]");
        // Both numbers are logged because copyFileAfterQ copies only when each of them is at least
        // 30.
        Log.d(TAG, "Version=" + Build.VERSION.SDK_INT + " targetSdkVersion=" + context.getApplicationInfo().targetSdkVersion);
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            File videoFile = new File(videoPath);
            ContentValues localContentValues = getVideoContentValues(videoFile, System.currentTimeMillis());
            Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    localContentValues);
            //Android 11及以上拷贝视频到相册
            copyFileAfterQ(context, localContentResolver, videoFile, localUri);
            // 通知相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 适配Android 11及以上拷贝文件
     *
     * @param context               上下文
     * @param localContentResolver  用于打开目标Uri的输出流
     * @param localUri              文件需要保存的Uri
     * @param downloadedVideoFile   源文件
     * @throws IOException io异常
     */
    private static void copyFileAfterQ(Context context, ContentResolver localContentResolver, File downloadedVideoFile,
                                       Uri localUri) throws IOException {
        //判断版本 大于等于Android 11并且targetSdkVersion 大于等于30
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.getApplicationInfo().targetSdkVersion >= 30) {
            // 打开URI的输出流
            OutputStream os = localContentResolver.openOutputStream(localUri, "w");
            // Runs only when device SDK and targetSdkVersion are both 30 or more; otherwise
            // nothing is written to the Uri. The finally closes the stream even if Files.copy
            // throws, and the exception still reaches the caller, which then returns false. After
            // a successful copy the source is only scheduled for deletion at normal VM exit, so it
            // stays on disk while the process runs.
            try {
                // 拷贝
                Files.copy(downloadedVideoFile.toPath(), os);
            } finally {
                // 关闭流
                os.close();
            }
            // 退出时删除源文件
            downloadedVideoFile.deleteOnExit();
        }
    }

    /**
     * 获取视频相关信息
     *
     * @param targetVideoFile  从目标路径获取的视频
     * @param localCurrentTime 生成的视频的时间
     * @return ContentValues 视频的相关属性
     */
    public static ContentValues getVideoContentValues(File targetVideoFile, long localCurrentTime) {
        // Mirrors getImageContentValues with the video MIME type and folder but no ORIENTATION;
        // DATE_ADDED is keyed through the Audio constant, which is the same column name inherited
        // from MediaColumns.
        ContentValues values = new ContentValues();
        //视频内容URI相对路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Videos land in a video subfolder beside the image one, again only on API 30+.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/jwwdzhgd/monitor/video");
        }
        //视频 标题
        values.put(MediaStore.Video.Media.TITLE, targetVideoFile.getName());
        //视频的显示名称  aaa.mp4
        values.put(MediaStore.Video.Media.DISPLAY_NAME, targetVideoFile.getName());
        //视频类型
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        //视频拍摄时间 也就是保存本地时间
        values.put(MediaStore.Video.Media.DATE_TAKEN, localCurrentTime);
        // 视频最后一次修改时间
        values.put(MediaStore.Video.Media.DATE_MODIFIED, localCurrentTime);
        // 视频保存的时间
        values.put(MediaStore.Audio.Media.DATE_ADDED, localCurrentTime);
        //文件完整路径
        values.put(MediaStore.Video.Media.DATA, targetVideoFile.getAbsolutePath());
        //文件长度
        values.put(MediaStore.Video.Media.SIZE, targetVideoFile.length());
        return values;
    }
}
