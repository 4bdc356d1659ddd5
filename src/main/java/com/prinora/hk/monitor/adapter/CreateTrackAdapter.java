/*
 * Holds the editable list of points for the cruise track being built, and shows each point's
 * number, preset name and speed. Clicking a row's name or speed stores that row in nowIndex and
 * calls the listener. The caller then writes the chosen value back through setNowIndexPresetName
 * or setNowIndexSpeed, so those setters must follow such a click. The list is shared by reference:
 * setBeanList keeps the caller's list, and getTracks returns that same list with every point
 * added, removed or edited here.
 */
package com.prinora.hk.monitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.CruiseInfoBean;

import java.util.ArrayList;
import java.util.List;

public class CreateTrackAdapter extends RecyclerView.Adapter<CreateTrackAdapter.CreateTrackHolder> {

    private final Context context;
    private List<CruiseInfoBean.Data.Points> beanList;
    private OnCreateTrackClickListener listener;
    /**
     * Is -1 until a name or speed cell is clicked; the two setters use it as an index, so they
     * need a click on a row first.
     */
    private int nowIndex = -1;

    public CreateTrackAdapter(Context context) {
        this.context = context;
    }

    public void setBeanList(List<CruiseInfoBean.Data.Points> beanList) {
        this.beanList = beanList;
        // A null list starts a new track with three blank points, which show as rows 1, 2 and 3
        // with placeholder text.
        if (beanList == null) {
            this.beanList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                this.beanList.add(new CruiseInfoBean.Data.Points());
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(OnCreateTrackClickListener listener) {
        this.listener = listener;
    }

    public void setNowIndexPresetName(String name, Integer presetIndex) {
        beanList.get(nowIndex).setPositionName(name);
        beanList.get(nowIndex).setPresetPointIndex(presetIndex);
        notifyItemChanged(nowIndex);
    }

    public void setNowIndexSpeed(String speed) {
        // The speed string must parse as an int; text that is not a number throws
        // NumberFormatException.
        beanList.get(nowIndex).setSpeed(Integer.parseInt(speed));
        notifyItemChanged(nowIndex);
    }

    public void addItem() {
        // Does nothing until setBeanList has given the adapter a list.
        if (beanList != null) {
            beanList.add(new CruiseInfoBean.Data.Points());
            notifyItemInserted(beanList.size() - 1);
        }
    }

    public List<CruiseInfoBean.Data.Points> getTracks() {
        return beanList;
    }

    @NonNull
    @Override
    public CreateTrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CreateTrackHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_create_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CreateTrackHolder holder, int position) {
        // The row number is computed from the position on each bind, so it is 1-based and follows
        // removals.
        holder.tvNumber.setText(String.valueOf(position + 1));

        CruiseInfoBean.Data.Points data = beanList.get(position);
        // An empty or null name shows the placeholder text in color_999999; a set name uses
        // color_333333.
        if (TextUtils.isEmpty(data.getPositionName())) {
            holder.tvPresetName.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            holder.tvPresetName.setText("请选择");
        } else {
            holder.tvPresetName.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            holder.tvPresetName.setText(data.getPositionName());
        }
        // A speed of 0 counts as not yet chosen and shows the placeholder instead of a number.
        if (data.getSpeed() == 0) {
            holder.tvSpeed.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            holder.tvSpeed.setText("请选择");
        } else {
            holder.tvSpeed.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            holder.tvSpeed.setText(data.getSpeed() + "");
        }
    }

    @Override
    public int getItemCount() {
        if (beanList == null) return 0;
        return beanList.size();
    }

    class CreateTrackHolder extends RecyclerView.ViewHolder {

        private final TextView tvNumber;
        private final TextView tvPresetName;
        private final TextView tvSpeed;

        public CreateTrackHolder(@NonNull View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvPresetName = itemView.findViewById(R.id.tv_preset_name);
            tvSpeed = itemView.findViewById(R.id.tv_speed);

            itemView.findViewById(R.id.tv_action).setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                // Ignores clicks on a row that no longer has a valid adapter position, so no other
                // point is removed by mistake.
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                beanList.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                // Rebinding every row renumbers them; removing row 2 of 4 makes the old row 3 show
                // 2 and the old row 4 show 3.
                notifyItemRangeChanged(0, beanList.size());
            });

            tvPresetName.setOnClickListener(v -> {
                nowIndex = getAdapterPosition();
                if (listener != null) {
                    listener.onPresetNameClick();
                }
            });
            tvSpeed.setOnClickListener(v -> {
                nowIndex = getAdapterPosition();
                if (listener != null) {
                    listener.onSpeedClick();
                }
            });
        }
    }

    public interface OnCreateTrackClickListener {
        void onPresetNameClick();

        void onSpeedClick();
    }

}
