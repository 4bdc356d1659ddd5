package com.dordetia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.VideoSurfaceUtilsActivity;

import java.io.File;

/**
 * Opens a local media file: pictures and audio in the viewer the system offers for ACTION_VIEW,
 * videos in the app's own player.
 */
public class FileOpenUtil {

    /**
     * @param fileType "picture" or "audio"
     * @param mimeType the MIME type to view as; null takes image/* or audio/* from fileType
     */
    public static void openFile(String fileType, String filePath, Context context, String mimeType) {
        if (mimeType == null) {
            mimeType = "audio".equals(fileType) ? "audio/*" : "image/*";
        }
        // A file:// Uri may not leave the app from Android 7 on, so the file goes out through the
        // app's FileProvider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DordetiaLog.w("FileOpenUtil", "no viewer for " + mimeType + ": " + filePath);
        }
    }

    public static void playVideoFile(Context context, String filePath) {
        Intent intent = new Intent(context, VideoSurfaceUtilsActivity.class);
        intent.putExtra("vedioPlayPath", filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
