/*
 * Lists work sites by name and keeps one selected row, marked through the name view's selected
 * state. selectedIndex is shared by setSelectedIndex and the row click handler. Both save the old
 * index before changing it and then rebind just the old row and the new row. A row click also
 * reports the new position to the listener, which must be set before any click.
 */
package com.prinora.hk.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.SiteAndCameraDataBean;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    private final Context context;
    private List<SiteAndCameraDataBean.DataBean.WorkSiteListBean> beanList;
    private GroupOnClickListener listener;
    /**
     * -1 means that no site is selected yet.
     */
    private int selectedIndex = -1;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setBeanList(List<SiteAndCameraDataBean.DataBean.WorkSiteListBean> beanList) {
        this.beanList = beanList;
    }

    public void setListener(GroupOnClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // The old index is kept so that the row losing the selection is also redrawn.
        final int i = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(i);
        notifyItemChanged(selectedIndex);
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.tvGroupName.setText(beanList.get(position).getSampleName());
        // Only the row whose position equals selectedIndex is marked as selected; any row that was
        // selected before becomes unselected once it is rebound.
        holder.tvGroupName.setSelected(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        if (beanList == null) return 0;
        return beanList.size();
    }

    class GroupHolder extends RecyclerView.ViewHolder {

        private final TextView tvGroupName;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tv_group_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) return;
                    final int i = selectedIndex;
                    selectedIndex = getAdapterPosition();
                    notifyItemChanged(i);
                    notifyItemChanged(selectedIndex);
                    // The listener is called without a null check, so setListener must be called
                    // before rows can be clicked.
                    listener.onClick(selectedIndex);
                }
            });
        }
    }

    public interface GroupOnClickListener {
        void onClick(int position);
    }

}
