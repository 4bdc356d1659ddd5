/*
 * Collects a preset name in a full-width dialog and hands it to an OnAddPresetListener. init
 * inflates the layout and wires the confirm button once, at construction. onCreate then widens the
 * window. A listener must be set through setListener before confirm can do anything beyond
 * validating the input.
 */
package com.prinora.hk.monitor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.utils.ToastUtils;

public class AddPresetDialog extends Dialog {

    private OnAddPresetListener listener;
    private EditText etPresetName;

    public AddPresetDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public AddPresetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_preset, null);
        etPresetName = view.findViewById(R.id.et_preset_name);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(v -> {
            // Trimming means input made only of spaces counts as empty, so it is rejected with a
            // short toast and the dialog stays open.
            String presetName = etPresetName.getText().toString().trim();
            if (TextUtils.isEmpty(presetName)) {
                ToastUtils.toastShort("请输入预置位名称");
                return;
            }
            // With no listener set, confirm stops here, so the text stays and the dialog stays
            // open. With one, the field is cleared after the callback so a reused dialog opens
            // empty.
            if (listener != null) {
                listener.add(presetName);
                etPresetName.setText("");
                dismiss();
            }
        });

        setContentView(view);
    }

    public void setListener(OnAddPresetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Only width and height are changed here, so the dialog's vertical position is left to
            // the theme.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /***
     * 添加
     */
    public interface OnAddPresetListener {
        void add(String presetName);
    }
}
