/*
 * Lists messages of two kinds: msgType 1 shows a picture loaded from its capture URL, and msgType
 * 2 shows an online or offline icon with its label. Every row also shows its record time,
 * converted from the server pattern into yyyy-MM-dd HH:mm:ss. setRows replaces the whole list and
 * redraws all rows.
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
import com.prinora.hk.monitor.bean.MessageBean;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.LoadImage;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    /**
     * Starts as an empty list so that getItemCount works before setRows is called.
     */
    private List<MessageBean.RowsDTO> rows = new ArrayList<>();
    private LoadImage loadImage;
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
        loadImage = new LoadImage(context);
    }

    public void setRows(List<MessageBean.RowsDTO> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        // Rows with any other msgType keep whatever text and visibility the recycled holder had
        // from its previous row.
        if (rows.get(position).getMsgType() == 1) {
            holder.tvMessage.setText("抓拍时间");
            holder.ivPic.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
            loadImage.getImage(rows.get(position).getCaptureUrl(), holder.ivPic);
        } else if (rows.get(position).getMsgType() == 2) {
            holder.ivPic.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
            // An onlineState of 0 means offline; any other value gets the online label and icon.
            holder.tvMessage.setText(rows.get(position).getOnlineState() == 0 ? "离线" : "上线");
            holder.ivIcon.setImageResource(rows.get(position).getOnlineState() == 0 ?
                    R.mipmap.message_offline : R.mipmap.message_live);
        }

        String recordTime = rows.get(position).getRecordTime();
        // The pattern quotes the milliseconds and offset as fixed text, so the record time must
        // end in exactly that suffix to match.
        long time = DateUtils.str2Long(recordTime, "yyyy-MM-dd'T'HH:mm:ss.'000+08:00'");
        String strs = DateUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss");
        holder.tvTime.setText(strs);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Static holder that only finds the row's views; rows here take no clicks.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {

        private final TextView tvMessage;
        private final TextView tvTime;
        private final ImageView ivPic;
        private final ImageView ivIcon;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivPic = itemView.findViewById(R.id.iv_pic);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
