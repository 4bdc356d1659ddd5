package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.prinora.hk.monitor.R;

/**
 * The HD/SD choice in landscape: the same dialog, at the right edge and sliding in from it.
 */
public class LandDefinitionDialog extends DefinitionDialog {

    public LandDefinitionDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.END);
            window.setWindowAnimations(R.style.dialog_animation_land);
        }
    }
}
