/*
 * Shows the device's media in a grid, lets the user pick up to a limit and hands the picks back to
 * the caller. onCreate reads the limit and pick mode from the Intent, wires the views and starts
 * loadMedia, which fills albums on a background thread, sorts the first album newest first and
 * posts message 0 or 1 to messageHandler. On 0 the main thread builds the grid and the album
 * popup; choosing an album in the popup swaps in a new MediaAdapter while carrying the current
 * picks over. Picks are kept in the adapter's selected list, saved in the instance state across
 * recreation and returned as a result extra under the same key.
 */
package com.dordetia.image.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.jsoa.R;
import com.dordetia.utils.FileOpenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自定义相册选择界面：
 *
 * 1.整个相册分为相册选择和相册浏览功能，这两个功能都需要Loader拿到数据后才会执行；
 * 2.相册选择是通过弹出窗口选择之后，再重新加载数据浏览相册；
 */

public class GridViewSelectActivity extends Activity implements View.OnClickListener, AlbumPopupWindow.OnAlbumSelectListener {

    /**
     * The bottom view to display the current catalog information, click it to
     * bring up the Popup window, display the user to select the directory
     */
    private RelativeLayout bottomLayout;

    private Button commitButton, backButton;

    private GridView gridView;

    private TextView chooseDirText, totalCountText, titleText;

    /**
     * Full display height in pixels, read in onCreate; the album popup takes 70% of it, so a
     * height of 1920 gives a 1344-pixel popup.
     */
    private int screenHeight;

    private ProgressDialog loadingDialog;

    /**
     * Whether the user can select media; when false the commit button is hidden
     */
    private boolean isSelectPicture;

    /**
     * The maximum number of pictures that can be selected
     */
    private int maxSelectCount = 9;

    private ItemSelectionListener itemSelectionListener;

    private ItemOpenListener itemOpenListener;

    private MediaLoader mediaLoader;

    /**
     * Written by the loader thread; index 0 is treated as the combined album whose list fills the
     * first grid.
     */
    List<AlbumEntity> albums;

    private MediaAdapter mediaAdapter;

    /**
     * Selection saved before the screen was recreated; shown once the grid's adapter exists.
     */
    private List<BaseMedia> restoredMedia;

    private AlbumPopupWindow albumPopup;

    /**
     * Runs on the main thread and receives the loader thread's result: 0 means the first album has
     * media, 1 means nothing was found. A message that arrives after the loading dialog is gone is
     * dropped, so nothing is drawn once onDestroy has dismissed it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                    showMediaGrid();
                    showAlbumPopup();
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                    Toast.makeText(getApplicationContext(), R.string.image_gallery_NoImageView_text, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    /**
     * Builds the first grid from album 0. Restored picks are objects rebuilt from the saved state,
     * so each grid entry whose path matches one is replaced by it; the grid then shows their
     * selected flags and toggles the same objects the adapter's selected list holds.
     */
    private void showMediaGrid() {

        if (albums.get(0).imageList.size() == 0) {
            Toast.makeText(getApplicationContext(), "没扫描到图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 使用适配器将拿到的文件数据传递到GridView中进行展示
        mediaAdapter = new MediaAdapter(this, albums.get(0).imageList,
                R.layout.layout_media_gridview_item,
                isSelectPicture);
        mediaAdapter.setItemClickListener(itemOpenListener);
        mediaAdapter.setMediaClickListener(itemSelectionListener);
        if (restoredMedia != null) {
            mediaAdapter.setSelectedItems(restoredMedia);
            for (int i = 0; i < mediaAdapter.getCount(); i++) {
                for (BaseMedia media : restoredMedia) {
                    if (media.getPath().equals(mediaAdapter.getItem(i).getPath())) {
                        mediaAdapter.items.set(i, media);
                    }
                }
            }
            // Refreshes the commit button so a restored selection shows its count straight away.
            onSelectionChanged(mediaAdapter.getSelectedItems());
        }
        gridView.setAdapter(mediaAdapter);
        totalCountText.setText(albums.get(0).imageList.size() + "张");
    }

    private void showAlbumPopup() {
        // 初始化弹出窗
        albumPopup = new AlbumPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7),
                albums, LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_list_dir, null));
        // onClick dims the window to 0.3 alpha when the popup opens; this listener restores full
        // opacity however the popup closes.
        albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        albumPopup.setOnAlbumSelectListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview_select);
        //获取当前手机分辨率的高
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;

        readIntentExtras();

        findViews();

        // The listeners must exist before showMediaGrid hands them to the adapter; that holds
        // because the loader's message is handled on the main thread only after onCreate returns.
        bindListeners();

        // Null on a fresh start; after recreation it holds the list onSaveInstanceState stored.
        ArrayList<BaseMedia> selectedMedia = getSelectedMediaFromBundle(savedInstanceState);

        loadMediaWithSelection(selectedMedia);

        if (!isSelectPicture) {
            commitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Without mounted external storage the method returns before showing the dialog or starting
     * the thread, so the grid stays empty and albumPopup stays null.
     */
    private void loadMedia() {
        //首先判断当前是否有可用的存储设备
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = ProgressDialog.show(this, null, "正在加载...");
        mediaLoader = new MediaLoader(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                albums = mediaLoader.loadAlbums(getContentResolver());
                // Only a non-empty first album counts as success; an empty album list and an empty
                // first album both post message 1.
                if (albums.size() > 0 && albums.get(0).imageList.size() > 0) {
                    // Newest first by the date kept as id. A missing or unreadable date sorts last.
                    Collections.sort(albums.get(0).imageList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareMedia((BaseMedia) o1, (BaseMedia) o2);
                        }

                        public int compareMedia(BaseMedia lhs, BaseMedia rhs) {
                            return Long.compare(dateMillis(rhs), dateMillis(lhs));
                        }

                        // Images and videos carry DATE_TAKEN in ms, audio DATE_MODIFIED in s.
                        private long dateMillis(BaseMedia media) {
                            try {
                                long date = Long.parseLong(media.getId());
                                // Scaling audio to milliseconds lets both kinds compare: an audio
                                // id of 5 becomes 5000 and sorts ahead of an image id of 4000.
                                return media.getType() == BaseMedia.MediaType2.AUDIO ? date * 1000 : date;
                            } catch (NumberFormatException e) {
                                // Long.MIN_VALUE is the smallest possible value, so in this
                                // descending order such entries end up at the tail.
                                return Long.MIN_VALUE;
                            }
                        }
                    });
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void bindListeners() {
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        itemOpenListener = new ItemOpenListener();
        itemSelectionListener = new ItemSelectionListener();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        isSelectPicture = intent.getBooleanExtra("isSelectPic", true);
        int nowSelectedNumber = intent.getIntExtra("nowLength", 0);
        // Reduces the limit by what the caller already holds: nowLength 3 leaves 6 of 9, nowLength
        // 9 leaves 0 so no pick is allowed, and any count above 9 leaves the limit at 9.
        maxSelectCount = nowSelectedNumber <= maxSelectCount ? (maxSelectCount - nowSelectedNumber) : maxSelectCount;

    }

    private void findViews() {

        // 相册展示View
        gridView = (GridView) findViewById(R.id.id_gridView);
        // 顶部标题
        titleText = (TextView) findViewById(R.id.page_title);
        // 选择后的相册目录
        chooseDirText = (TextView) findViewById(R.id.id_choose_dir);
        // 选择后的总数
        totalCountText = (TextView) findViewById(R.id.id_total_count);
        // 底部点击栏
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        // 选择完成按钮
        commitButton = (Button) findViewById(R.id.id_selectCommit_btn);
        // 后退按钮
        backButton = (Button) findViewById(R.id.id_selectPic_back);
    }

    /**
     * Chooses the list by display name: the combined album reuses album 0 already loaded, the
     * special video and audio albums are queried fresh from the loader, and any other album loads
     * the images of its bucket id. The audio case compares against the same literal
     * createAllAudioAlbum uses, while the other two compare against string resources.
     */
    @Override
    public void onAlbumSelected(AlbumEntity entity) {
        List<BaseMedia> selectMediaList;

        if (entity.bucketName.equals(getString(R.string.all_images_videos))) {
            mediaAdapter = new MediaAdapter(
                    this, albums.get(0).imageList,
                    R.layout.layout_media_gridview_item, isSelectPicture);
            applyAlbum(mediaAdapter, albums.get(0).imageList.size() + "", entity.bucketName);
            return;
        }

        if (entity.bucketName.equals(getString(R.string.all_videos))) {
            selectMediaList = mediaLoader.loadVideos(getContentResolver(), 0);
            mediaAdapter = new MediaAdapter(
                    this, selectMediaList,
                    R.layout.layout_media_gridview_item, isSelectPicture);
            applyAlbum(mediaAdapter, selectMediaList.size() + "", entity.bucketName);
            return;
        }

        if (entity.bucketName.equals("所有音频")) {
            selectMediaList = mediaLoader.loadAudios(getContentResolver(), 0);
            mediaAdapter = new MediaAdapter(
                    this, selectMediaList,
                    R.layout.layout_media_gridview_item, isSelectPicture);
            applyAlbum(mediaAdapter, selectMediaList.size() + "", entity.bucketName);
            return;
        }

        selectMediaList = mediaLoader.loadImages(getContentResolver(), 0, entity.bucketId);

        mediaAdapter = new MediaAdapter(
                this, selectMediaList,
                R.layout.layout_media_gridview_item, isSelectPicture);
        applyAlbum(mediaAdapter, selectMediaList.size() + "", entity.bucketName);
    }

    /**
     * Every caller sets mediaAdapter to adapter first, so the listener calls on the field reach
     * the new adapter. Picks from the grid's current adapter are handed to the new one, and each
     * entry with a matching path is swapped for the picked object so its selected flag shows; if
     * the grid has no adapter yet, instanceof is false and nothing carries over.
     */
    private void applyAlbum(MediaAdapter adapter, String count, String name) {
        // Picks made in the album shown so far carry over: the new list shows the picked objects.
        if (gridView.getAdapter() instanceof MediaAdapter) {
            List<BaseMedia> picked = ((MediaAdapter) gridView.getAdapter()).getSelectedItems();
            adapter.setSelectedItems(picked);
            for (int i = 0; i < adapter.getCount(); i++) {
                for (BaseMedia media : picked) {
                    if (media.getPath().equals(adapter.getItem(i).getPath())) {
                        adapter.items.set(i, media);
                    }
                }
            }
        }
        mediaAdapter.setItemClickListener(itemOpenListener);
        mediaAdapter.setMediaClickListener(itemSelectionListener);
        gridView.setAdapter(adapter);
        titleText.setText(name);
        chooseDirText.setText(name);
        totalCountText.setText(count + "张");
        albumPopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击底部栏，弹出相册分类，然后在分类之间重新浏览图片
            case R.id.id_bottom_ly:
                // albumPopup is null until the loader reports media, so taps before then do
                // nothing.
                if (albumPopup == null) {
                    break;
                }
                albumPopup.setAnimationStyle(R.style.anim_popup_dir);
                albumPopup.showAsDropDown(bottomLayout, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
                break;
            case R.id.id_selectCommit_btn:
                // Before the first grid exists there is nothing to return, so the tap is ignored.
                if (mediaAdapter == null) {
                    break;
                }
                finishWithResult(mediaAdapter.getSelectedItems());
                break;
            case R.id.id_selectPic_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class ItemOpenListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BaseMedia media = (BaseMedia) v.getTag(R.id.media_layout);
            if (media.getType() == BaseMedia.MediaType2.IMAGE) {
                FileOpenUtil.openFile("picture", media.getPath(), v.getContext(), null);
            } else if (media.getType() == BaseMedia.MediaType2.VIDEO) {
                FileOpenUtil.playVideoFile(v.getContext(), media.getPath());
            } else if (media.getType() == BaseMedia.MediaType2.AUDIO) {
                FileOpenUtil.openFile("audio", media.getPath(), v.getContext(), null);
            }
        }
    }

    private void onSelectionChanged(List<BaseMedia> selectedItems) {
        updateCommitButton(selectedItems);
    }

    private void updateCommitButton(List<BaseMedia> selectedItems) {
        if (commitButton == null || selectedItems == null) {
            return;
        }
        // The button is enabled only for one to maxSelectCount picks: with a limit of 6, four
        // picks show both numbers through the send format, while 0 or 7 picks show the plain send
        // label.
        boolean isCanSend = selectedItems != null && selectedItems.size() > 0 && selectedItems.size() <= maxSelectCount;
        commitButton.setEnabled(isCanSend);

        String text = isCanSend ?
                getString(R.string.media_image_select_send_fmt,
                        String.valueOf(selectedItems.size()),
                        String.valueOf(maxSelectCount)) :
                getString(R.string.send);

        commitButton.setText(text);
        if (isCanSend) {
            commitButton.setBackgroundResource(R.drawable.divider);
        } else {
            commitButton.setBackgroundResource(R.color.media_colorPrimaryAlpha);
        }
    }

    /**
     * restoredMedia must be set before loadMedia, because the grid that applies it is only built
     * when the loader reports back.
     */
    private void loadMediaWithSelection(List<BaseMedia> selectedMedia) {
        // The adapter is made when the loader reports back, so showMediaGrid applies the selection.
        restoredMedia = selectedMedia;
        loadMedia();
        if (mediaAdapter != null) {
            // 恢复已选择的媒体文件
            mediaAdapter.setSelectedItems(selectedMedia);
        }
    }

    private ArrayList<BaseMedia> getSelectedMediaFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getParcelableArrayList(
                    "com.dordetia.jsoa.selected_media");
        }
        return null;
    }

    private class ItemSelectionListener implements MediaAdapter.OnMediaClickListener {

        /**
         * Toggles one item. Adding is refused with a hint once the list already holds
         * maxSelectCount items, and contains keeps an item from being added twice, matching
         * ImageMedia by path through its equals. The list from getSelectedItems is edited
         * directly, then the media's flag, the view's check mark and the button are set to match.
         */
        @Override
        public void onMediaClick(View view, BaseMedia media) {
            final boolean currentIsSelected = media.isSelected();
            final boolean yesIsSelected = !currentIsSelected;
            MediaItemLayout item = (MediaItemLayout) view;
            List<BaseMedia> selectedItems = mediaAdapter.getSelectedItems();
            if (!currentIsSelected) {
                if (selectedItems.size() >= maxSelectCount) {
                    String hint = getString(R.string.media_too_many_picture_fmt, maxSelectCount);
                    Toast.makeText(item.getContext().getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 设置文件添加到已选中的文件集中
                if (!selectedItems.contains(media)) {
                    selectedItems.add(media);
                }
            } else {
                // 设置文件从已选文件集中删除
                if (selectedItems.size() >= 1) {
                    if (selectedItems.contains(media)) {
                        selectedItems.remove(media);
                    }
                }
            }
            media.setSelected(yesIsSelected);
            item.setChecked(yesIsSelected);
            onSelectionChanged(selectedItems);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a grid exists; the copy stored here is read back by
        // getSelectedMediaFromBundle under the same key.
        if (mediaAdapter != null) {
            outState.putParcelableArrayList("com.dordetia.jsoa.selected_media",
                    new ArrayList<>(mediaAdapter.getSelectedItems()));
        }
    }

    /**
     * Returns the picks as RESULT_OK under the key also used for the saved state; the cast
     * succeeds only if the list is an ArrayList.
     */
    private void finishWithResult(List<BaseMedia> selectedItems) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(
                "com.dordetia.jsoa.selected_media",
                (ArrayList<? extends android.os.Parcelable>) selectedItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Clears any pending loader message so none is handled after the screen is gone.
        messageHandler.removeCallbacksAndMessages(null);
        if (mediaLoader != null) {
            // 释放加载的文件资源
            mediaLoader.release();
        }
    }
}
