/*
 * Shows a bottom-anchored, full-width dialog that lists presets in a three-column RecyclerView
 * grid backed by PresetAdapter. The view tree and adapter are built in the constructor, before any
 * list is supplied, so setPresetList later pushes data into the existing adapter. The dialog
 * registers itself as the adapter's click listener. It forwards each click, remove and reset to
 * the listener given through setListener and drops these events when none is set. The tv_exit view
 * dismisses the dialog.
 */
package com.prinora.hk.monitor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.PresetAdapter;
import com.prinora.hk.monitor.bean.PresetListBean;
import com.prinora.hk.monitor.utils.DisplayUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PresetListDialog extends Dialog implements PresetAdapter.PresetItemClickListener {

    private PresetAdapter.PresetItemClickListener listener;

    private PresetAdapter presetAdapter;
    /**
     * Null until setPresetList runs, so the adapter first receives null.
     */
    private List<PresetListBean.DataBean> presetList;

    public PresetListDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public PresetListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * The list is copied into a CopyOnWriteArrayList, which throws NullPointerException for a null
     * list, so later changes to the caller's list do not reach the dialog. The adapter is then
     * told that the first size items changed.
     */
    public void setPresetList(List<PresetListBean.DataBean> list){
        presetList = new CopyOnWriteArrayList<>(list);
        if (presetAdapter != null){
            presetAdapter.setDataBeans(presetList);
            presetAdapter.notifyItemRangeChanged(0,presetList.size());
        }
    }

    public void setListener(PresetAdapter.PresetItemClickListener listener){
        this.listener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preset_list, null);
        view.findViewById(R.id.tv_exit).setOnClickListener(view1 -> dismiss());

        RecyclerView rvPreset = view.findViewById(R.id.rv_preset);
        rvPreset.setLayoutManager(new GridLayoutManager(getContext() , 3));
        rvPreset.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Example: adapter positions 2, 5 and 8 leave remainder 2, so those items get
                // margins on both sides while the others get only a left one. Every item gets the
                // bottom gap.
                int position = parent.getChildAdapterPosition(view);
                outRect.left = DisplayUtils.dip2px(12);
                outRect.bottom = DisplayUtils.dip2px(20);
                // last column of the 3-column grid also gets a right margin
                if (position % 3 == 2){
                    outRect.right = DisplayUtils.dip2px(12);
                }
            }
        });
        // The dialog passes itself, so item events go through its forwarding methods below.
        presetAdapter = new PresetAdapter(getContext(),this);
        presetAdapter.setDataBeans(presetList);
        rvPreset.setAdapter(presetAdapter);

        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing is applied here, when the dialog is first created on show, and overrides
        // the theme's default size and position.
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_animation);
        }
    }

    @Override
    public void onClick(int presetIndex) {
        if (listener != null){
            listener.onClick(presetIndex);
        }
    }

    @Override
    public void onRemove(PresetListBean.DataBean bean) {
        if (listener != null){
            listener.onRemove(bean);
        }
    }

    @Override
    public void onReset(PresetListBean.DataBean bean) {
        if (listener != null){
            listener.onReset(bean);
        }
    }
}
