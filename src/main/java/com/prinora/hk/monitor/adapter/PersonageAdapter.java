/*
 * Lists GroupListBean entries, each showing a name and a status text, and reports row clicks by
 * position to the listener given to the constructor. setGroupListBeans only swaps the list
 * reference, so the caller must notify the adapter afterwards. A null list shows no rows.
 */
package com.prinora.hk.monitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.GroupListBean;

import java.util.List;

public class PersonageAdapter extends RecyclerView.Adapter<PersonageAdapter.PersonageHolder> {

    private Context context;
    private List<GroupListBean> groupListBeans;
    private PersonageItemClickListener listener;

    public PersonageAdapter(Context context, PersonageItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setGroupListBeans(List<GroupListBean> groupListBeans) {
        this.groupListBeans = groupListBeans;
    }

    @NonNull
    @Override
    public PersonageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PersonageHolder(LayoutInflater.from(context).inflate(R.layout.item_personage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PersonageHolder holder, int position) {
        String devName = groupListBeans.get(position).getDevName();
        if (TextUtils.isEmpty(devName)) {
            // When devName is null or empty, the entry's id is shown as its name instead.
            holder.tvName.setText(groupListBeans.get(position).getId());
        } else {
            holder.tvName.setText(devName);
        }
        // The status is shown exactly as the bean returns it, with no mapping.
        holder.tvStatus.setText(groupListBeans.get(position).getStatus());
    }

    @Override
    public int getItemCount() {
        if (groupListBeans == null) return 0;
        return groupListBeans.size();
    }

    class PersonageHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvStatus;

        PersonageHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvStatus = itemView.findViewById(R.id.tv_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is passed exactly as RecyclerView reports it at click time,
                        // and can be NO_POSITION (-1) while the row is changing.
                        listener.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface PersonageItemClickListener {
        void onClick(int position);
    }
}
