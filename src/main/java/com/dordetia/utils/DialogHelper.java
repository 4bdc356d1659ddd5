package com.dordetia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Builders for the app's small dialogs.
 */
public class DialogHelper {

    /**
     * A builder showing the given view; theme 0 takes the context's own dialog theme.
     */
    public static AlertDialog.Builder createBuilder(Context ctx, int theme, View content) {
        AlertDialog.Builder builder = theme == 0 ? new AlertDialog.Builder(ctx) : new AlertDialog.Builder(ctx, theme);
        if (content != null) {
            builder.setView(content);
        }
        return builder;
    }
}
