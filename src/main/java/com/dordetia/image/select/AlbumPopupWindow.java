/*
 * Shows a focusable popup that lists albums and reports which one the user taps. The base
 * constructor calls initView to fill the list with one row per album, then initListeners to hook
 * row clicks. A listener set later through setOnAlbumSelectListener receives the tapped
 * AlbumEntity.
 */
package com.dordetia.image.select;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordetia.jsoa.R;

import java.util.List;

public class AlbumPopupWindow extends BasePopupWindow<AlbumEntity> {
    private ListView listView;
    private OnAlbumSelectListener listener;

    public interface OnAlbumSelectListener {
        void onAlbumSelected(AlbumEntity album);
    }

    public AlbumPopupWindow( int width, int height, List<AlbumEntity> albumList, View contentView) {
        super(contentView, width, height, true, albumList);
    }


    @Override
    public void initView() {
        listView = (ListView) findView(R.id.id_popupwindow_list_dir);
        // Rows bind to the same items list the base class stored, so the click position indexes
        // the album shown in that row.
        listView.setAdapter(new BaseListAdapter<AlbumEntity>(context, items, R.layout.popupwindow_list_dir_item) {
            @Override
            public void bindView(ViewHolder holder, AlbumEntity item) {
                holder.setText(R.id.id_dir_item_name, item.bucketName);
                // An album with no images sets only its name. Otherwise the count gets the 张
                // suffix, and the first image's path goes to setImage together with pictures_no.
                if (item.imageList.size() > 0) {
                    holder.setText(R.id.id_dir_item_count, item.imageList.size() + "张");
                    holder.setImage(R.id.id_dir_item_image, R.drawable.pictures_no, item.imageList.get(0).getPath());
                }
            }
        });
    }

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }


    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before a listener is set are dropped.
                if(listener!=null){
                    listener.onAlbumSelected(items.get(position));
                }
            }
        });
    }

    @Override
    protected void setExtras(Object... objects) {

    }

    @Override
    public void initData() {

    }
}
