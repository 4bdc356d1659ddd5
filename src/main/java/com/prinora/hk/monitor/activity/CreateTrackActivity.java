/*
 * A screen that creates or edits a camera's cruise track, which is an ordered list of preset
 * points with speeds shown in a CreateTrackAdapter. setData reads the camera, the preset list and
 * the mode from the intent extras, and in edit mode asks the JS side for the existing track
 * through HKMonitorModule.callback. setCruiseInfo fills the adapter and the name field from a
 * cruise-info JSON string. Row clicks open single-choice dialogs for a preset or a speed. Confirm
 * validates the form, sends an addCruise or updateCruise message through the same static callback,
 * which must be set, and closes the screen.
 */
package com.prinora.hk.monitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.CreateTrackAdapter;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.CruiseInfoBean;
import com.prinora.hk.monitor.bean.PresetListBean;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.ToastUtils;
import com.prinora.hk.monitor.utils.WindowManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateTrackActivity extends BaseActivity implements View.OnClickListener, CreateTrackAdapter.OnCreateTrackClickListener {
    /**
     * These speed values are paired by index with speedTextList labels, so the label at index 1
     * sends "25".
     */
    private final String[] speedList = {"10", "25", "40"};
    private final String[] speedTextList = {"慢速", "中速", "快速"};
    private EditText etName;
    private RecyclerView rvTracks;
    private CreateTrackAdapter createTrackAdapter;
    private List<PresetListBean.DataBean> presetList;
    /**
     * Holds labels parallel to presetList, so a dialog choice index selects both a name and its
     * preset.
     */
    private String[] names;
    private String[] durationList;
    private String cameraIndexCode;
    private int cruiseIndex;
    private long cruisePathId;
    /**
     * A value of 0 means create, and any other value, including the -1 default when the extra is
     * missing, means edit.
     */
    private int type;

    @Override
    protected int setLayout() {
        return R.layout.activity_create_track;
    }

    @Override
    protected void setView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(this, 44));
        // The 44dp title bar gets a top margin of the status bar height, so it sits below the
        // status bar.
        layoutParams.setMargins(0, WindowManagerUtils.getStatusBarHeight(), 0, 0);
        findViewById(R.id.rl_title).setLayoutParams(layoutParams);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        etName = findViewById(R.id.et_name);
        etName.requestFocus();
        rvTracks = findViewById(R.id.rv_tracks);
        rvTracks.setLayoutManager(new LinearLayoutManager(this));
        createTrackAdapter = new CreateTrackAdapter(this);
        createTrackAdapter.setListener(this);
        rvTracks.setAdapter(createTrackAdapter);
        setData();
    }

    private void setData() {
        Intent intent = getIntent();
        durationList = new String[86];

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                cameraIndexCode = bundle.getString("cameraIndexCode");
                cruiseIndex = bundle.getInt("cruiseIndex");
                // If parsing yields null, an empty list is used, so names gets length 0 and the
                // preset dialog is empty.
                PresetListBean bean = JSONObject.parseObject(bundle.getString("presetList"), PresetListBean.class);
                if (bean != null) {
                    presetList = bean.getData();
                } else {
                    presetList = new ArrayList<>();
                }


                type = bundle.getInt("type", -1);

                // type 0 creates a new track, otherwise the existing one is requested from JS
                if (type == 0) {
                    createTrackAdapter.setBeanList(null);
                } else {
                    // cruisePathId is only read in edit mode, and it is sent both in this request
                    // and later with updateCruise.
                    cruisePathId = bundle.getLong("cruisePathId");
                    JSONObject object = new JSONObject();
                    object.put("name","getCruiseInfo");
                    object.put("cruisePathId",cruisePathId);
                    sendJSMessage(object);
                }
            }
        }

        // presetList is only assigned when the intent carries extras, and this loop relies on
        // that.
        names = new String[presetList.size()];

        for (int i = 0; i < presetList.size(); i++) {
            names[i] = presetList.get(i).getPositionName();
        }

        // Durations from 15s upward
        for (int i = 0; i < durationList.length; i++) {
            // Index 0 gives "15s" and index 85 gives "100s", covering 86 entries.
            durationList[i] = (i + 15) + "s";
        }
    }

    private void showAlertDialog(String[] names, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateTrackActivity.this);
        builder.setTitle("请选择");
        // Item 0 is preselected, and each listener dismisses the dialog on the first choice.
        builder.setSingleChoiceItems(names, 0, listener);
        builder.show();
    }

    public void setCruiseInfo(String parms) {
        CruiseInfoBean bean = JSONObject.parseObject(parms, CruiseInfoBean.class);
        // The reply is applied only when it parses and its code equals 1000; otherwise the adapter
        // and name stay unchanged.
        if (bean != null && bean.getCode() == 1000) {
            List<CruiseInfoBean.Data.Points> data = bean.getData().getPoints();
            if (createTrackAdapter != null) {
                createTrackAdapter.setBeanList(data);
            }

            etName.setText(bean.getData().getCruiseName());
            // Places the cursor after the loaded name.
            etName.setSelection(etName.length());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            AppManager.getAppManager().finishActivity();
        } else if (view.getId() == R.id.tv_add) {
            createTrackAdapter.addItem();
            // Scrolls toward the end so the newly added row is brought into view.
            rvTracks.smoothScrollToPosition(createTrackAdapter.getItemCount());
        } else if (view.getId() == R.id.tv_confirm) {
            if (verify()) {
                JSONObject object = new JSONObject();

                if (type == 0) {
                    object.put("name", "addCruise");
                } else {
                    object.put("name", "updateCruise");
                    object.put("cruiseIndex", cruiseIndex);
                    object.put("cruisePathId", cruisePathId);
                }
                object.put("cruiseName", etName.getText().toString());
                object.put("cameraIndexCode", cameraIndexCode);
                object.put("points", getJsonArray());

                // The message goes to the JS side through the static callback, and the screen
                // closes without waiting for a reply.
                HKMonitorModule.callback.invokeAndKeepAlive(object);
                AppManager.getAppManager().finishActivity();
            }
        }
    }

    private JSONArray getJsonArray() {
        JSONArray array = new JSONArray();
        for (CruiseInfoBean.Data.Points point : createTrackAdapter.getTracks()) {
            JSONObject object = new JSONObject();
            object.put("presetPointIndex", point.getPresetPointIndex());
            object.put("speed", point.getSpeed());
            // Every point gets a fixed standing time of 15, whatever the durations list holds.
            object.put("standingTime", 15);
            array.add(object);
        }

        return array;
    }

    private boolean verify() {
        if (TextUtils.isEmpty(etName.getText())) {
            ToastUtils.toastShort("请输入巡航轨迹名称");
            return false;
        }

        List<CruiseInfoBean.Data.Points> tracks = createTrackAdapter.getTracks();

        if (tracks.isEmpty()) {
            ToastUtils.toastShort("请添加预置位");
            return false;
        }

        for (CruiseInfoBean.Data.Points points : tracks) {
            if (TextUtils.isEmpty(points.getPositionName())) {
                ToastUtils.toastShort("请选择预置位");
                return false;
            }

            // A speed of 0 means no speed has been chosen, since the speed values sent are 10, 25
            // or 40.
            if (points.getSpeed() == 0) {
                ToastUtils.toastShort("请选择巡航速度");
                return false;
            }
        }


        return true;
    }

    @Override
    public void onPresetNameClick() {
        showAlertDialog(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                // The choice index selects both the label and the preset's positionIndex, which
                // works because names was built from presetList in the same order.
                createTrackAdapter.setNowIndexPresetName(names[which],presetList.get(which).getPositionIndex());
            }
        });
    }

    @Override
    public void onSpeedClick() {
        showAlertDialog(speedTextList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                createTrackAdapter.setNowIndexSpeed(speedList[which]);
            }
        });
    }

    private void sendJSMessage(JSONObject object) {
        LogUtils.d("  >>> " + object.toString());
        // invokeAndKeepAlive leaves the callback usable afterwards, which lets the later addCruise
        // or updateCruise message reuse it.
        HKMonitorModule.callback.invokeAndKeepAlive(object);
    }
}
