/*
 * Adapter for media rows whose root layout must be a MediaItemLayout, since bindView casts the
 * item view to it. Each row is tagged with its media and wired to the external item click
 * listener. When checks are shown, the row draws its check state from the media's own selected
 * flag. Check taps go through one shared listener that only reports the row and media to the
 * OnMediaClickListener; the adapter changes nothing itself. The selected list is kept separately
 * for callers to read and replace.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dordetia.jsoa.R;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseListAdapter<BaseMedia>{

    private Context context2;

    /**
     * Separate from each media's isSelected flag, which is the value bindView actually draws.
     */
    private List<BaseMedia> selectedItems;

    private CheckClickListener checkClickListener;

    private boolean showCheck;

    private View.OnClickListener itemClickListener;

    private OnMediaClickListener mediaClickListener;

    public interface OnMediaClickListener{
        void onMediaClick(View view, BaseMedia media);
    }

    public MediaAdapter(Context context, List<BaseMedia> items, int layoutId, boolean showCheck) {
        super(context, items, layoutId);
        this.context2 = context;
        this.showCheck = showCheck;
        this.selectedItems = new ArrayList<>();
        this.checkClickListener = new CheckClickListener();
    }

    @Override
    public void bindView(ViewHolder holder, BaseMedia media) {
        MediaItemLayout mediaItemLayout = (MediaItemLayout) holder.getItemView();
        mediaItemLayout.setTag(R.id.media_layout,media);
        // The row carries its media under the media_layout key, and receives itemClickListener
        // even when that is null.
        mediaItemLayout.setOnClickListener(itemClickListener);
        mediaItemLayout.bindMedia(holder,media);
        if(mediaItemLayout.getCheckImg()!=null) {
            ImageView checkImage = mediaItemLayout.getCheckImg();
            checkImage.setVisibility(showCheck ? View.VISIBLE : View.GONE);
            if(showCheck) {
                mediaItemLayout.setChecked(media.isSelected());
                // The check image stores its row under media_item_check and the media as its plain
                // tag; CheckClickListener reads both back from the tapped view.
                checkImage.setTag(R.id.media_item_check,mediaItemLayout);
                checkImage.setTag(media);
                checkImage.setOnClickListener(checkClickListener);
            }
        }
    }

    public void  setItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    public void setMediaClickListener(OnMediaClickListener listener){
        this.mediaClickListener = listener;
    }

    /**
     * @return selected items
     * */
    public List<BaseMedia> getSelectedItems(){
        return this.selectedItems;
    }

    /**
     * Copies into the existing list, so a list returned earlier by getSelectedItems sees the new
     * contents. A null argument is ignored.
     */
    public void setSelectedItems(List<BaseMedia> items){
        if(items!=null){
            selectedItems.clear();
            selectedItems.addAll(items);
        }
    }

    private class CheckClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The callback gets the whole row layout rather than the check image that was tapped.
            MediaItemLayout mediaItemLayout = (MediaItemLayout) v.getTag(R.id.media_item_check);
            BaseMedia media = (BaseMedia) v.getTag();
            if(mediaClickListener!=null){
                mediaClickListener.onMediaClick(mediaItemLayout, media);
            }
        }
    }
}
