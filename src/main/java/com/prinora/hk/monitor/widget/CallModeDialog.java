/*
 * Bottom-sheet dialog offering a voice call, a video call or cancel, and reporting the choice to a
 * CallModeListener. init builds the view and click handlers at construction. onCreate stretches
 * the window across the bottom of the screen and applies the shared dialog animation.
 */
package com.prinora.hk.monitor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prinora.hk.monitor.R;

public class CallModeDialog extends Dialog {

    private CallModeListener listener;
    /**
     * Kept for inflating the layout in init.
     */
    private Context context;

    public CallModeDialog(@NonNull Context context) {
        this(context, R.style.Dialog);

    }

    public CallModeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    public void setListener(CallModeListener listener) {
        this.listener = listener;
    }

    private void init() {
        // Back presses and outside touches cannot close the dialog, so only the three buttons do.
        setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call, null);
        TextView tvAudio = view.findViewById(R.id.tv_voice);
        TextView tvVideo = view.findViewById(R.id.tv_video);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With no listener set, the tap
                // just closes it.
                dismiss();
                if (listener != null) {
                    listener.audio();
                }
            }
        });

        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.video();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Width matches the screen and height wraps the content, with the window pinned to the
            // bottom edge.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_animation);
        }
    }


    /**
     * A voice tap calls audio and a video tap calls video, while cancel calls neither.
     */
    public interface CallModeListener {
        void audio();

        void video();
    }
}
