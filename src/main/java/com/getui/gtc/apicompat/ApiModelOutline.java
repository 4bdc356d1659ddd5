/*
 * Static pass-through helpers that each build or call one Android platform API. They cover a
 * NotificationChannel, an ExifInterface read from a file descriptor or stream, the preferred
 * colour space on bitmap decode options, and the permission request and rationale calls on a
 * UtilsTransActivity. No state is kept between calls.
 */
package com.getui.gtc.apicompat;

import android.app.NotificationChannel;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;

import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class ApiModelOutline {

    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ExifInterface createExifInterfaceFromDescriptor(FileDescriptor fileDescriptor)
            throws IOException {
        // Both ExifInterface helpers pass on the IOException the constructor throws when the
        // source cannot be read.
        return new ExifInterface(fileDescriptor);
    }

    public static ExifInterface createExifInterfaceFromStream(InputStream inputStream)
            throws IOException {
        return new ExifInterface(inputStream);
    }

    public static void setInPreferredColorSpace(
            BitmapFactory.Options options, ColorSpace colorSpace) {
        // Only records the choice on the options object; it takes effect when those options are
        // later passed to a BitmapFactory decode call.
        options.inPreferredColorSpace = colorSpace;
    }

    public static void requestActivityPermissions(UtilsTransActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowPermissionRationale(UtilsTransActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
