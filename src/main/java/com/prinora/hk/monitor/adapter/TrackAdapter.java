/*
 * Lists cruise tracks, each row with a name and a play switch, and reports play, edit and delete
 * actions by row position to an optional OnTrackClickListener. At most one row shows as playing.
 * playIndex holds that row: it is found from the data when a list is set, and switch taps move it.
 * onBindViewHolder checks a row's switch only when its position equals playIndex. Deletion is left
 * to the listener, and a delete tap does not change the list here.
 */
package com.prinora.hk.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.CruiseBean;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackHolder> {

    private Context context;
    private OnTrackClickListener listener;
    private List<CruiseBean.Data> dataBeans;
    /**
     * Row whose switch is drawn checked, or -1 when no row is playing.
     */
    private int playIndex = -1;

    public TrackAdapter(Context context){
        this.context = context;
    }

    /**
     * Picks the first entry whose play status is 1 and ignores any later entries with status 1.
     * For statuses [0, 1, 1], playIndex becomes 1 and only row 1 is drawn checked.
     */
    public void setDataBeans(List<CruiseBean.Data> dataBeans) {
        this.dataBeans = dataBeans;
        playIndex = -1;
        if (dataBeans != null){
            for (int i = 0; i < dataBeans.size(); i++) {
                final CruiseBean.Data dataBean = dataBeans.get(i);
                if (dataBean.getPlayStatus() == 1){
                    playIndex = i;
                    break;
                }
            }
        }

    }

    public void setListener(OnTrackClickListener listenr) {
        this.listener = listenr;
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(context).inflate(R.layout.item_track,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {

        holder.tvTrackName.setText(dataBeans.get(position).getCruiseName());
        // Only the row at playIndex is checked, whatever each bean's own play status is.
        holder.switchCompat.setChecked(playIndex == position);
    }

    @Override
    public int getItemCount() {
        return dataBeans == null ? 0 : dataBeans.size();
    }

    class TrackHolder extends RecyclerView.ViewHolder{

        private final TextView tvTrackName;
        private SwitchCompat switchCompat;
        public TrackHolder(@NonNull View itemView) {
            super(itemView);
            tvTrackName = itemView.findViewById(R.id.tv_track_name);
            switchCompat = itemView.findViewById(R.id.switch_view);

            itemView.findViewById(R.id.tv_track_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   final int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    // Only the position is reported; the list and the rows stay unchanged here.
                    if (listener != null){
                        listener.onDelete(adapterPosition);
                    }
                }
            });

            switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The switch has already toggled when this listener runs, so isChecked gives
                    // the new state.
                    final boolean checked = switchCompat.isChecked();
                    final int play = checked ? 1 : 0;
                    final int adapterPosition = getAdapterPosition();
                    dataBeans.get(adapterPosition).setPlayStatus(play);
                    // Switching a row off clears playIndex. Switching on moves it here, and the
                    // previously playing row is set to 0 and redrawn unchecked.
                    if (play == 1 && playIndex != -1 && playIndex != adapterPosition) {
                        dataBeans.get(playIndex).setPlayStatus(0);
                        notifyItemChanged(playIndex);
                    }
                    playIndex = play == 1 ? adapterPosition : -1;
                    if (listener != null){
                        listener.onPlay(adapterPosition,play);
                    }
                }
            });

            itemView.setOnClickListener(view -> {
                if (listener != null){
                    listener.onAmend(getAdapterPosition());
                }
            });


        }
    }

    public interface OnTrackClickListener{
        void onPlay(int position,int playStatus);
        void onAmend(int position);
        void onDelete(int position);

    }
}
