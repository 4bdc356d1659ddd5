/*
 * Bottom-sheet picker between two definitions, HD as 0 and SD as 1, reported through
 * OnCheckDefinitionListener. The selected states of the two text views hold the current choice.
 * setDefinition marks that choice before showing. A tap on the other option swaps the states,
 * notifies the listener and closes the dialog.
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

public class DefinitionDialog extends Dialog {

    /**
     * Exactly one of these is selected once setDefinition or a tap has run, and before that
     * neither is.
     */
    private TextView tvHD, tvSD;
    private OnCheckDefinitionListener listener;

    public DefinitionDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public DefinitionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_switch_definition, null);
        tvHD = view.findViewById(R.id.tv_hd);
        tvSD = view.findViewById(R.id.tv_sd);
        tvHD.setOnClickListener(v -> {
            // Tapping the option that is already selected does nothing and leaves the dialog open.
            if (!tvHD.isSelected()) {
                tvHD.setSelected(true);
                tvSD.setSelected(false);
                // The selected states change even with no listener set, so the dialog still shows
                // the new choice the next time it opens.
                if (listener != null) {
                    listener.onCheckDefinition(0);
                }
                dismiss();
            }

        });
        tvSD.setOnClickListener(v -> {
            if (!tvSD.isSelected()) {
                tvHD.setSelected(false);
                tvSD.setSelected(true);
                if (listener != null) {
                    listener.onCheckDefinition(1);
                }
                dismiss();
            }
        });

        View tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());
        setContentView(view);
    }


    public void setDefinition(int definition) {
        // Any value other than 0 selects SD, so 1, 2 and -1 all mark SD.
        if (definition == 0) {
            tvHD.setSelected(true);
            tvSD.setSelected(false);
        } else {
            tvSD.setSelected(true);
            tvHD.setSelected(false);
        }
    }


    public void setListener(OnCheckDefinitionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Full width and content height, pinned to the bottom edge.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_animation);
        }
    }

    public interface OnCheckDefinitionListener {
        void onCheckDefinition(int definition);
    }
}
