/*
 * Lists cameras grouped by work site in a two-column staggered grid, built from the CameraListData
 * singleton. setData flattens either one site or all of them into ezCameraBeanList through
 * addSite, as site header rows followed by camera rows, and hands the list to EZCameraAdapter. A
 * drop-down popup lets the user choose one site or all. The choice is staged in groupIndex and
 * applied only on OK, while oldGroupIndex keeps the last applied choice for Cancel. Tapping a
 * camera of type 1 or 2 opens MonitorPlayActivity with the token; type 3 is reported through
 * HKMonitorModule.callback instead. The token also initialises HKVideoPlayer, which is logged out
 * on destroy.
 */
package com.prinora.hk.monitor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.EZCameraAdapter;
import com.prinora.hk.monitor.adapter.GroupAdapter;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.CameraListData;
import com.prinora.hk.monitor.bean.EZCameraBean;
import com.prinora.hk.monitor.bean.SiteAndCameraDataBean;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.WindowManagerUtils;
import com.prinora.hk.monitor.video.HKVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class MonitorListActivity extends BaseActivity {

    /**
     * One flat list holding both header and camera rows, passed as-is to the adapter. Click
     * indexes and decoration positions therefore index straight into it.
     */
    private final List<EZCameraBean> ezCameraBeanList = new ArrayList<>();

    public EZCameraAdapter ezCameraAdapter;
    private PopupWindow sitePopupWindow;
    private View viewShield;
    private TextView tvGroupAll;
    private TextView tvSite;
    private GroupAdapter groupAdapter;
    /**
     * Read from the "token" intent extra; used both to log the player in and to pass on to
     * MonitorPlayActivity.
     */
    private String token;

    /**
     * Set when the staged popup selection changes; OK only rebuilds the list while it is true.
     */
    private boolean isRefresh;

    /**
     * -1 means all sites; any other value is an index into getWorkSiteList. Pickers in the popup
     * update it before OK.
     */
    private int groupIndex = -1;
    /**
     * The last selection applied by OK; Cancel restores groupIndex from it.
     */
    private int oldGroupIndex = -1;
    /**
     * The row last tapped, rebound in onResume.
     */
    private int cameraIndex;

    @Override
    protected int setLayout() {
        return R.layout.activity_monitor_list;
    }

    @Override
    protected void setView() {
        // The title bar is 44 dp tall, with a top margin equal to the status bar height so it sits
        // below the status bar.
        LinearLayout.LayoutParams viewDesc = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(this, 44));
        viewDesc.setMargins(0, WindowManagerUtils.getStatusBarHeight(), 0, 0);
        findViewById(R.id.rl_title).setLayoutParams(viewDesc);

        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra("token");
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        RecyclerView rvMonitor = findViewById(R.id.rv_monitor);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvMonitor.setLayoutManager(gridLayoutManager);
        rvMonitor.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = DisplayUtils.dip2px(MonitorListActivity.this, 8);
                outRect.right = DisplayUtils.dip2px(MonitorListActivity.this, 8);

                int index = parent.getChildAdapterPosition(view);
                // Rows of view type 0 get 16 dp above and 6 dp below. Other rows get 12 dp below,
                // except the last row of the list, which gets 16 dp.
                if (ezCameraAdapter.getItemViewType(index) == 0) {
                    outRect.top = DisplayUtils.dip2px(MonitorListActivity.this, 16);
                    outRect.bottom = DisplayUtils.dip2px(MonitorListActivity.this, 6);
                } else {
                    if (index == ezCameraBeanList.size() - 1) {
                        outRect.bottom = DisplayUtils.dip2px(MonitorListActivity.this, 16);
                    } else {
                        outRect.bottom = DisplayUtils.dip2px(MonitorListActivity.this, 12);
                    }
                }
            }
        });

        ivBack.setOnClickListener(v -> AppManager.getAppManager().finishActivity());

        ezCameraAdapter = new EZCameraAdapter(this);
        // The index is a position in ezCameraBeanList. Types 1 and 2 open the player. Type 3 sends
        // {name: "itemClick", index, hkCameraId} through invokeAndKeepAlive, so the callback can
        // be used again. Other types do nothing, but the index is still recorded below.
        ezCameraAdapter.setListener(index -> {
            switch (ezCameraBeanList.get(index).getCameraType()) {
                case 1:
                case 2: {
                    Intent intent1 = new Intent(MonitorListActivity.this, MonitorPlayActivity.class);
                    intent1.putExtra("siteId", ezCameraBeanList.get(index).getSiteId());
                    intent1.putExtra("hkCameraId", ezCameraBeanList.get(index).getHkCameraId());
                    intent1.putExtra("token", token);
                    startActivity(intent1);
                    break;
                }
                case 3: {
                    if (HKMonitorModule.callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", "itemClick");
                        jsonObject.put("index", index);
                        jsonObject.put("hkCameraId", ezCameraBeanList.get(index).getHkCameraId());
                        HKMonitorModule.callback.invokeAndKeepAlive(jsonObject);
                    }
                    break;
                }
            }

            // Kept so onResume can rebind this row after returning from the player.
            this.cameraIndex = index;
        });
        rvMonitor.setAdapter(ezCameraAdapter);

        //登录ezviz sdk
        HKVideoPlayer.getInstance().init(getApplication(), token);

        tvSite = findViewById(R.id.tv_site);
        tvSite.setText("全部");
        tvSite.setOnClickListener(v -> showSitePopup());

        viewShield = findViewById(R.id.view_shield);
        viewShield.setOnClickListener(v -> showSitePopup());

        // The first fill shows every site, matching the "全部" label set above.
        setData(-1);
    }

    /**
     * The list is always cleared first, so a missing data bean leaves it empty. With no sites, all
     * cameras are listed without headers. Otherwise index -1 adds every site in order, and any
     * other index adds only that site; for example, with three sites, index 1 matches only i == 1.
     * An index outside the range adds nothing.
     */
    private void setData(int index) {
        ezCameraBeanList.clear();
        if (CameraListData.getInstance().getDataBean() != null) {
            if ((CameraListData.getInstance().getDataBean().getWorkSiteList() == null) || (CameraListData.getInstance().getDataBean().getWorkSiteList().isEmpty())) {
                addSite(-1);
            } else {
                if (tvSite.getVisibility() == View.GONE) {
                    tvSite.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < CameraListData.getInstance().getDataBean().getWorkSiteList().size(); i++) {
                    if (index == -1) {
                        addSite(i);
                    } else if (index == i) {
                        addSite(index);
                    }
                }
            }
        }

        ezCameraAdapter.setBeanList(ezCameraBeanList);
        ezCameraAdapter.notifyDataSetChanged();
    }

    /**
     * Index -1 adds no header and no site filter, so cameras from every group are added. Otherwise
     * a header for that site is added first, followed by cameras from groups whose siteId equals
     * the site's workSiteId.
     */
    private void addSite(int index) {
        EZCameraBean siteBean = null;
        SiteAndCameraDataBean.DataBean.WorkSiteListBean siteListBean = null;
        //site
        if (index != -1) {
            siteListBean = CameraListData.getInstance().getDataBean().getWorkSiteList().get(index);

            siteBean = new EZCameraBean();
            siteBean.setIsSite(true);
            siteBean.setSiteSampleName(siteListBean.getSampleName());
            ezCameraBeanList.add(siteBean);
        }
        //内容
        for (int a = 0; a < CameraListData.getInstance().getDataBean().getCameraList().size(); a++) {
            SiteAndCameraDataBean.DataBean.CameraListBean cameraListBean = CameraListData.getInstance().getDataBean().getCameraList().get(a);
            // Groups belonging to other sites are skipped when a site is given.
            if ((siteListBean != null) && (siteListBean.getWorkSiteId() != cameraListBean.getSiteId())) {
                continue;
            }
            // A matching group with no cameras drops the header added above, so the site does not
            // appear as an empty section.
            if ((cameraListBean.getList() == null) || cameraListBean.getList().isEmpty()) {
                if (siteBean != null) {
                    ezCameraBeanList.remove(siteBean);
                }
                continue;
            }
            for (int i = 0; i < cameraListBean.getList().size(); i++) {
                SiteAndCameraDataBean.DataBean.CameraListBean.ListBean bean = cameraListBean.getList().get(i);
                EZCameraBean cameraBean = new EZCameraBean();
                cameraBean.setHkCameraName(bean.getHkCameraName());
                cameraBean.setHkCameraId(bean.getHkCameraId());
                cameraBean.setIsOnline(bean.getIsOnline());
                // The camera name is also stored as the sample name, the same field that header
                // rows use for the site name.
                cameraBean.setSiteSampleName(bean.getHkCameraName());
                cameraBean.setSiteId(bean.getSiteId());
                cameraBean.setCameraType(bean.getCameraType());
                ezCameraBeanList.add(cameraBean);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showSitePopup() {
        if (sitePopupWindow == null) {
            View popupView = getLayoutInflater().inflate(R.layout.layout_site_filter, null);
            sitePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Dismissing, by any path, hides the shield. Since a click on the shield calls this
            // method again, tapping outside the popup closes it.
            sitePopupWindow.setOnDismissListener(() -> viewShield.setVisibility(View.GONE));

            groupAdapter = new GroupAdapter(this);
            groupAdapter.setBeanList(CameraListData.getInstance().getDataBean().getWorkSiteList());
            // Picking a different site only stages it and clears the "all" highlight. Picking the
            // current one again changes nothing.
            groupAdapter.setListener(index -> {
                if (groupIndex != index) {
                    isRefresh = true;
                    groupIndex = index;
                    tvGroupAll.setSelected(false);
                }
            });
            RecyclerView rvGroup = popupView.findViewById(R.id.rv_group);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            rvGroup.setLayoutManager(gridLayoutManager);
            rvGroup.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adapter positions are shifted by one, so positions 1, 4, 7 and so on get 8
                    // dp side margins; for example, position 4 gives 3 % 3 == 0. Position 0 gives
                    // -1, and -1 % 3 is -1 in Java, so it gets none.
                    int index = parent.getChildAdapterPosition(view) - 1;
                    if (index % 3 == 0) {
                        outRect.left = DisplayUtils.dip2px(MonitorListActivity.this, 8);
                        outRect.right = DisplayUtils.dip2px(MonitorListActivity.this, 8);
                    }
                }
            });
            rvGroup.setAdapter(groupAdapter);

            tvGroupAll = popupView.findViewById(R.id.tv_group_all);
            tvGroupAll.setSelected(groupIndex == -1);
            // Only acts when "all" is not already chosen, staging -1 and clearing the site
            // highlight.
            tvGroupAll.setOnClickListener(v -> {
                if (!v.isSelected()) {
                    tvGroupAll.setSelected(true);
                    isRefresh = true;
                    groupIndex = -1;
                    groupAdapter.setSelectedIndex(-1);
                }
            });

            TextView tvCancel = popupView.findViewById(R.id.tv_cancel);
            // Discards the staged choice by restoring the last applied one and re-syncing both
            // highlights.
            tvCancel.setOnClickListener(v -> {
                sitePopupWindow.dismiss();
                groupIndex = oldGroupIndex;
                tvGroupAll.setSelected(groupIndex == -1);
                groupAdapter.setSelectedIndex(groupIndex);
            });

            TextView tvOk = popupView.findViewById(R.id.tv_ok);
            // Applies the staged choice. The label becomes "全部" or the site's sample name, the
            // list is rebuilt for that site, and the choice is recorded as the new one for Cancel
            // to return to.
            tvOk.setOnClickListener(v -> {
                sitePopupWindow.dismiss();
                if (isRefresh) {
                    if (groupIndex == -1) {
                        tvSite.setText("全部");
                    } else {
                        tvSite.setText(CameraListData.getInstance().getDataBean().getWorkSiteList().get(groupIndex).getSampleName());
                    }
                    setData(groupIndex);

                    oldGroupIndex = groupIndex;
                    tvGroupAll.setSelected(groupIndex == -1);
                    groupAdapter.setSelectedIndex(groupIndex);
                }
            });
        }

        if (sitePopupWindow != null) {
            if (!sitePopupWindow.isShowing()) {
                viewShield.setVisibility(View.VISIBLE);
                sitePopupWindow.showAsDropDown(findViewById(R.id.rl_title), Gravity.BOTTOM, 0, 0);
            } else {
                sitePopupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds just the last tapped row; with an empty list no row is notified.
        if (!ezCameraBeanList.isEmpty()) {
            ezCameraAdapter.notifyItemChanged(cameraIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The logout pairs with the init in setView. The final callback uses invoke rather than
        // invokeAndKeepAlive, as the closing notice to the module.
        HKVideoPlayer.getInstance().logout();
        if (HKMonitorModule.callback != null) {
            HKMonitorModule.callback.invoke(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the popup open only closes the popup and consumes the key; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sitePopupWindow != null) {
                if (sitePopupWindow.isShowing()) {
                    sitePopupWindow.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }



}
