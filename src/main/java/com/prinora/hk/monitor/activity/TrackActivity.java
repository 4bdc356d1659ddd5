/*
 * Screen that lists the cruise tracks of one camera and lets the user create, edit, play or delete
 * them. setView reads the preset list JSON and the camera id from the intent extras, sends the
 * request for the cruise list, and binds a TrackAdapter. The reply arrives later through
 * setCruise, which stores the list and refreshes the adapter. The row callbacks index into that
 * same cruiseList, so they depend on setCruise having stored a list first. Both the create button
 * and the edit callback open CreateTrackActivity with the preset list and camera id.
 */
package com.prinora.hk.monitor.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.TrackAdapter;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.CruiseBean;
import com.prinora.hk.monitor.utils.SendJSMessageUtils;
import com.prinora.hk.monitor.utils.WindowManagerUtils;

import java.util.List;

public class TrackActivity extends BaseActivity implements TrackAdapter.OnTrackClickListener {

    private TrackAdapter trackAdapter;
    private RecyclerView rvTracks;

    private String hkCameraId;
    /**
     * Stays null until setCruise gets a successful reply, so the adapter may first be given null.
     */
    private List<CruiseBean.Data> cruiseList;
    private String presetListJson;

    @Override
    protected int setLayout() {
        return R.layout.activity_track;
    }

    @Override
    protected void setView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            presetListJson = bundle.getString("presetListJson");
            hkCameraId = bundle.getString("hkCameraId");
            // The request is sent only when extras exist; its answer comes back asynchronously
            // through setCruise.
            SendJSMessageUtils.getCruise(hkCameraId);
        }

        findViewById(R.id.group).setPadding(0, WindowManagerUtils.getStatusBarHeight(), 0, 0);

        findViewById(R.id.iv_back).setOnClickListener(v -> AppManager.getAppManager().finishActivity());

        findViewById(R.id.tv_create).setOnClickListener(v -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("presetList", presetListJson);
            bundle1.putString("cameraIndexCode", hkCameraId);
            bundle1.putInt("type", 0);
            AppManager.getAppManager().toOtherActivity(CreateTrackActivity.class, "bundle", bundle1, 0);
        });
        rvTracks = findViewById(R.id.rv_tracks);
        rvTracks.setLayoutManager(new LinearLayoutManager(this));
        trackAdapter = new TrackAdapter(this);
        // The list may still be null at this point; setCruise hands the adapter the list once the
        // reply arrives.
        trackAdapter.setDataBeans(cruiseList);
        trackAdapter.setListener(this);
        rvTracks.setAdapter(trackAdapter);
    }

    public void setCruise(String result) {
        CruiseBean cruiseBean = JSONObject.parseObject(result, CruiseBean.class);
        // Only a parsed reply whose code is 1000 replaces the list; any other code, or JSON that
        // parses to null, leaves the current list as it is.
        if (cruiseBean != null && cruiseBean.getCode() == 1000) {
            cruiseList = cruiseBean.getData();
            // The reply can arrive before setView has built the adapter; the list is then kept and
            // handed over when setView creates it.
            if (trackAdapter != null) {
                trackAdapter.setDataBeans(cruiseList);
                trackAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAmend(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("presetList", presetListJson);
        bundle.putLong("cruisePathId", cruiseList.get(position).getCruisePathId());
        bundle.putString("cruiseName", cruiseList.get(position).getCruiseName());
        bundle.putString("cameraIndexCode", hkCameraId);
        // Carries the same keys as the create button plus the chosen path's id, name and index,
        // with type 1 instead of 0.
        bundle.putInt("cruiseIndex", cruiseList.get(position).getCruiseIndex());
        bundle.putInt("type", 1);
        AppManager.getAppManager().toOtherActivity(CreateTrackActivity.class, "bundle", bundle, 0);
    }

    @Override
    public void onPlay(int position, int playStatus) {
        // Posted to the RecyclerView's queue, so every row is rebound after this click handler has
        // returned.
        rvTracks.post(() -> trackAdapter.notifyItemRangeChanged(0, cruiseList.size()));

        SendJSMessageUtils.controlCruise(cruiseList.get(position).getCruisePathId(), hkCameraId,
                cruiseList.get(position).getCruiseIndex(), playStatus);
    }

    @Override
    public void onDelete(int position) {
        // Guards only the empty list; position must still be a valid index into cruiseList.
        if (cruiseList.isEmpty()) return;
        SendJSMessageUtils.deleteCruise(cruiseList.get(position).getCruisePathId());
        cruiseList.remove(position);
        // The playing row is found again from the play states, as the rows below move up.
        trackAdapter.setDataBeans(cruiseList);
        trackAdapter.notifyItemRemoved(position);
        // After a removal, each later row moves up by one index, so rebinding from 0 makes every
        // row show the data at its new position.
        trackAdapter.notifyItemRangeChanged(0, cruiseList.size());
    }
}
