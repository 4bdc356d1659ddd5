/*
 * Shows a list of presets, each row with an image and a name, and passes row taps and delete taps
 * to the PresetItemClickListener given at construction. The list is held by reference from
 * setDataBeans. A delete tap removes the entry from that same list and animates the removal. A row
 * tap reports the entry's position index rather than its row number.
 */
package com.prinora.hk.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.PresetListBean;
import com.prinora.hk.monitor.utils.LoadImage;
import com.prinora.hk.monitor.widget.AsyncImageView;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetHolder>{

    private Context context;
    private PresetItemClickListener listener;
    /**
     * Null until setDataBeans is called, and getItemCount treats null as an empty list.
     */
    private List<PresetListBean.DataBean> dataBeans;
    private LoadImage loadImage;

    public PresetAdapter(Context context,PresetItemClickListener listener){
        this.context = context;
        this.listener = listener;
        this.loadImage = new LoadImage(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, so deletions made here also shrink the caller's
     * list.
     */
    public void setDataBeans(List<PresetListBean.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }


    @NonNull
    @Override
    public PresetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PresetHolder(LayoutInflater.from(context).inflate(R.layout.item_preset,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull PresetHolder holder, int position) {
        // Passes the bean's image URL and the row's image view to the single LoadImage instance
        // built in the constructor.
        loadImage.getImage(dataBeans.get(position).getImgUrl(),holder.ivPreset,36);

        holder.tvName.setText(dataBeans.get(position).getPositionName());
    }

    @Override
    public int getItemCount() {
        return dataBeans == null ? 0 : dataBeans.size();
    }

    public class PresetHolder extends RecyclerView.ViewHolder{

        private final AsyncImageView ivPreset;
        private final TextView tvName;
        private final ImageView ivDelete;

        public PresetHolder(@NonNull View itemView) {
            super(itemView);
            ivPreset = itemView.findViewById(R.id.iv_preset);
            tvName = itemView.findViewById(R.id.tv_name);
            ivDelete = itemView.findViewById(R.id.iv_delete);

            // The listener is told before the bean is removed, so it still receives the entry.
            // With no listener set, the tap does nothing and the row stays. A row that is already
            // being removed reports NO_POSITION and is ignored.
            ivDelete.setOnClickListener(view -> {
                if (listener != null){
                    final int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    final PresetListBean.DataBean dataBean = dataBeans.get(pos);
                    listener.onRemove(dataBean);
                    dataBeans.remove(dataBean);
                    notifyItemRemoved(pos);
                }
            });

            itemView.setOnClickListener(view -> {
                if (listener != null){
                    listener.onClick(dataBeans.get(getAdapterPosition()).getPositionIndex());
                }
            });

        }
    }

    public interface PresetItemClickListener{
        void onClick(int index);
        void onRemove(PresetListBean.DataBean dataBean);
        void onReset(PresetListBean.DataBean dataBean);
    }
}
