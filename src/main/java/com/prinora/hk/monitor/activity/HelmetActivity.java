/*
 * Runs a push-to-talk group screen and a list of helmet devices, and drives both from messages
 * that the Helmet singleton delivers to handleMessage once setView registers this activity as a
 * listener. Login, power, listen and call-end messages update the talk button, hint, speaker name
 * and a call timer. The timer keeps going by reposting WHAT_TIME on Helmet's call handler every
 * second while isSpeak or isListen is true. queryByUserId logs sipPhone in, getBySiteIdAndDevType
 * stores the device list, and setGroup joins that list with Helmet's group map to fill the
 * adapter. Tapping a row opens CallModeDialog, whose audio or video callback calls that row's
 * device and opens a call screen.
 */
package com.prinora.hk.monitor.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.PersonageAdapter;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.GroupListBean;
import com.prinora.hk.monitor.bean.HelmetAccBean;
import com.prinora.hk.monitor.bean.HelmetGroupBean;
import com.prinora.hk.monitor.helmet.Helmet;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.PermissionUtils;
import com.prinora.hk.monitor.utils.WindowManagerUtils;
import com.prinora.hk.monitor.widget.CallModeDialog;
import com.prinora.hk.monitor.widget.GroupsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelmetActivity extends BaseActivity implements View.OnClickListener, Helmet.MsgListener, CallModeDialog.CallModeListener {
    /**
     * The values selectMenu accepts: 0 shows the device list tab and 1 shows the group talk tab.
     */
    private static final int VALUE_PERSONAGE = 0;
    private static final int VALUE_GROUP = 1;
    private ImageView ivRecord;
    private TextView tvHint;
    private TextView tvTime;
    private TextView tvGroup;
    private TextView tvPersonage;
    private TextView tvLookGroup;
    private TextView tvSpeaker;
    /**
     * True from an accepted ACTION_DOWN until the matching ACTION_UP or ACTION_CANCEL. It keeps
     * the WHAT_TIME chain alive while this side is talking.
     */
    private boolean isSpeak;
    /**
     * Set by the first WHAT_GROUP_LISTEN and cleared only by WHAT_GROUP_CALL_END. While it is
     * true, the touch listener ignores presses on ivRecord.
     */
    private boolean isListen;
    private LinearLayout llGroup;
    private RecyclerView rvPersonage;
    private boolean isLogin;
    /**
     * Elapsed call time in milliseconds. Each WHAT_TIME tick adds 1000, and only
     * WHAT_GROUP_CALL_END resets it to 0.
     */
    private long speak_time;
    private TextView tvTitle;
    /**
     * This user's own helmet account, taken from queryByUserId. setGroup leaves this id out of the
     * list.
     */
    private String hatAccount;
    /**
     * Device list from getBySiteIdAndDevType. It maps a camera id to a display name, both for the
     * listening speaker and for the rows in setGroup.
     */
    private List<HelmetGroupBean.DataBean> groupBeans;

    private PersonageAdapter personageAdapter;
    /**
     * Rows currently shown. audio() and video() index into it with clickIndex.
     */
    private List<GroupListBean> groupListBeans;
    /**
     * Set once a device list with code 1000 arrives. setGroup does nothing until it is true.
     */
    private boolean isGetDev;
    private CallModeDialog callModeDialog;
    /**
     * Position of the last tapped row. It stays at -1 until the first tap.
     */
    private int clickIndex = -1;

    /**
     * Only WHAT_LOGIN with arg1 == 1 sets isLogin. Until then the touch listener swallows every
     * press on ivRecord.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Helmet.WHAT_LOGIN:
                if (msg.arg1 == 1) {
                    tvHint.setVisibility(View.VISIBLE);
                    ivRecord.setImageResource(R.mipmap.mo_helmet_record_unselected);
                    isLogin = true;
                }
                break;
            // Only the hint text changes here; the button image and the flags stay as they are.
            case Helmet.WHAT_POWER:
                tvHint.setText(getString(R.string.power));
                break;
            case Helmet.WHAT_POWER_SUCCEED:
                // The timer is started only if this side is still holding the button. Sending
                // WHAT_TIME starts the one-second tick chain below, unless a tick is already pending.
                if (isSpeak) {
                    tvTime.setVisibility(View.VISIBLE);
                    tvHint.setText(getString(R.string.line_is_busy));
                    if (!Helmet.getInstance().getCallHandler().hasMessages(Helmet.WHAT_TIME)) {
                        Helmet.getInstance().getCallHandler().sendEmptyMessage(Helmet.WHAT_TIME);
                    }
                }
                break;
            case Helmet.WHAT_GROUP_CALL_END:
                // Only the listen state is reset here, not isSpeak. Because speak_time goes back
                // to zero, the next talk or listen counts from 00:00.
                speak_time = 0;
                isListen = false;
                tvSpeaker.setVisibility(View.INVISIBLE);
                ivRecord.setImageResource(R.mipmap.mo_helmet_record_unselected);
                tvTime.setVisibility(View.INVISIBLE);
                tvHint.setText(getString(R.string.press_speech));
                tvTime.setText(getString(R.string.time_zero));
                break;
            case Helmet.WHAT_GROUP_LISTEN:
                // Each pass past this guard sends another WHAT_TIME. Without it, a repeated
                // WHAT_GROUP_LISTEN would run a second tick chain, and the timer would advance twice
                // per second.
                if (isListen) {
                    break;
                }
                isListen = true;
                ivRecord.setImageResource(R.mipmap.mo_helmet_listen_unselected);
                tvHint.setText(getString(R.string.listen));
                tvSpeaker.setVisibility(View.VISIBLE);
                // The sender's id arrives in msg.obj. If groupBeans has a matching camera id, the
                // name is shown instead; otherwise the raw id is shown.
                String devName = msg.obj.toString();
                LogUtils.d("devName = " + devName);
                if (groupBeans != null) {
                    for (HelmetGroupBean.DataBean dataBean : groupBeans) {
                        if (TextUtils.equals(dataBean.getHkCameraId(),devName)) {
                            devName = dataBean.getHkCameraName();
                            break;
                        }
                    }
                }
                tvSpeaker.setText(getString(R.string.listen_speaker, devName));
                tvTime.setVisibility(View.VISIBLE);
                // No hasMessages check is needed here, because the isListen guard above already
                // lets only one chain start per listen.
                Helmet.getInstance().getCallHandler().sendEmptyMessage(Helmet.WHAT_TIME);
                break;
            case Helmet.WHAT_TIME:
                // 通话计时，每秒刷新一次
                if (isSpeak || isListen) {
                    // The current value is shown before it is incremented, so the first tick shows
                    // zero. After three ticks, the screen shows 2000 ms and speak_time holds 3000.
                    tvTime.setText(DateUtils.formatTime(speak_time,getString(R.string.time_format)));
                    Message msg1 = Message.obtain();
                    msg1.what = Helmet.WHAT_TIME;
                    speak_time = speak_time + 1000;
                    // The chain ends by itself: a tick that finds both flags false neither updates
                    // the text nor reposts.
                    Helmet.getInstance().getCallHandler().sendMessageDelayed(msg1, 1000);
                }
                break;
            case Helmet.WHAT_GROUP_STATE:
                setGroup();
                break;
            default:
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_helmet;
    }

    @Override
    protected void setView() {
        immersionBar.statusBarDarkFont(true).init();
        // The title bar is given a fixed 44dp height, and its top margin equals the status bar
        // height so it sits below the status bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 44));
        lp.setMargins(0, WindowManagerUtils.getStatusBarHeight(), 0, 0);
        findViewById(R.id.rl_title).setLayoutParams(lp);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvLookGroup = findViewById(R.id.tv_look_group);
        llGroup = findViewById(R.id.ll_group);
        ivRecord = findViewById(R.id.iv_record);
        tvHint = findViewById(R.id.tv_hint);
        tvTime = findViewById(R.id.tv_time);
        tvSpeaker = findViewById(R.id.tv_speaker);
        tvGroup = findViewById(R.id.tv_group);
        rvPersonage = findViewById(R.id.rv_personage);
        tvPersonage = findViewById(R.id.tv_personage);
        rvPersonage.setLayoutManager(new LinearLayoutManager(this));
        // Returning true for every event consumes the whole gesture. Presses before login or while
        // listening are swallowed and never reach groupCallApply.
        ivRecord.setOnTouchListener((v, event) -> {
            if (!isLogin) {
                return true;
            }
            if (isListen) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The !isSpeak check keeps a repeated ACTION_DOWN from applying twice. A null
                    // sipPhone leaves the button unchanged.
                    if (!isSpeak&&Helmet.getInstance().sipPhone!=null) {
                        isSpeak = true;
                        Helmet.getInstance().sipPhone.groupCallApply();
                        ivRecord.setImageResource(R.mipmap.mo_helmet_record_selected);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture releases the same way a lift does, so a press cut off by the
                // system still calls groupCallRelease.
                case MotionEvent.ACTION_CANCEL:
                    if (isSpeak&&Helmet.getInstance().sipPhone!=null) {
                        isSpeak = false;
                        Helmet.getInstance().sipPhone.groupCallRelease();
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
        /* 顶部栏点击事件 */
        ivBack.setOnClickListener(this);
        tvGroup.setOnClickListener(this);
        tvPersonage.setOnClickListener(this);
        // The list tab starts out selected, which matches the initial panel state that back and
        // onBackPressed test.
        tvPersonage.setSelected(true);
        tvLookGroup.setOnClickListener(this);

        setData();
    }

    private void setData() {
        // The row callback stores the position first and only then shows the single, lazily
        // created dialog. audio() and video() rely on clickIndex being set by the time the dialog
        // reports a choice.
        personageAdapter = new PersonageAdapter(this, position -> {
            clickIndex = position;
            if (callModeDialog == null) {
                callModeDialog = new CallModeDialog(HelmetActivity.this);
                callModeDialog.setListener(HelmetActivity.this);
            }
            callModeDialog.show();
        });
        rvPersonage.setAdapter(personageAdapter);
        // Registration here pairs with removeListener in onDestroy. Without it, no Helmet messages
        // reach handleMessage.
        Helmet.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helmet.getInstance().removeListener(this);
        Helmet.getInstance().onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon behaves like onBackPressed: on the group tab it returns to the list tab,
        // and only on the list tab does it finish the activity.
        if (id == R.id.iv_back) {
            if (!tvPersonage.isSelected()) {
                selectMenu(0);
            } else {
                AppManager.getAppManager().finishActivity(this);
            }
        } else if (id == R.id.tv_group) {
            if (!tvGroup.isSelected()) {
                selectMenu(1);
            }
        } else if (id == R.id.tv_personage) {
            if (!tvPersonage.isSelected()) {
                selectMenu(0);
            }
        } else if (id == R.id.tv_look_group) {
            GroupsDialog.createGroupsDialog(HelmetActivity.this, Helmet.getInstance().getSelectGroupName(), Helmet.getInstance().getSelectGroupNum());
        }
    }

    @Override
    public void onBackPressed() {
        if (!tvPersonage.isSelected()) {
            selectMenu(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swaps which panel is visible and changes the title, and shows tv_look_group only on the list
     * tab. A value other than 0 or 1 changes nothing.
     */
    private void selectMenu(int valueMenu) {
        if (valueMenu == VALUE_GROUP) {
            tvGroup.setSelected(true);
            tvPersonage.setSelected(false);
            llGroup.setVisibility(View.VISIBLE);
            rvPersonage.setVisibility(View.GONE);
            tvTitle.setText("呼叫视频安全帽");
            tvLookGroup.setVisibility(View.GONE);
        } else if (valueMenu == VALUE_PERSONAGE) {
            tvGroup.setSelected(false);
            tvPersonage.setSelected(true);
            llGroup.setVisibility(View.GONE);
            rvPersonage.setVisibility(View.VISIBLE);
            tvTitle.setText("视频安全帽列表");
            tvLookGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a response code of 1000 leads to login. Any other code leaves hatAccount unset, and the
     * button then stays locked because WHAT_LOGIN never sets isLogin.
     */
    public void queryByUserId(String result) {
        HelmetAccBean helmetAcc = JSONObject.parseObject(result, HelmetAccBean.class);
        if (helmetAcc.getCode() == 1000) {
            HelmetAccBean.DataBean dataBean = helmetAcc.getData();
            hatAccount = dataBean.getHatAccount();
            // From Android 12 on, login is passed as the callback to the location and Bluetooth
            // permission check instead of running directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionUtils.checkSelfPermission(() -> {
                    LogUtils.d("Permission BLUETOOTH_CONNECT");
                    Helmet.getInstance().sipPhone.login(dataBean.getHatAccount(), dataBean.getHatPwd(), dataBean.getServerIp(), dataBean.getServerPort(), dataBean.getDataPort());
                }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_ADVERTISE);
            } else {
                Helmet.getInstance().sipPhone.login(dataBean.getHatAccount(), dataBean.getHatPwd(), dataBean.getServerIp(), dataBean.getServerPort(), dataBean.getDataPort());
            }
        }
    }

    /**
     * A code other than 1000 leaves groupBeans and isGetDev as they were, so setGroup keeps
     * waiting.
     */
    public void getBySiteIdAndDevType(String result) {
        LogUtils.d(result);
        HelmetGroupBean helmetGroupBean = JSONObject.parseObject(result, HelmetGroupBean.class);
        // WHAT_GROUP_STATE makes setGroup run through the call handler. setGroup also needs
        // Helmet.isGroupOk(), so the list fills once both are ready.
        if (helmetGroupBean.getCode() == 1000) {
            groupBeans = helmetGroupBean.getData();
            isGetDev = true;
            Helmet.getInstance().getCallHandler().sendEmptyMessage(Helmet.WHAT_GROUP_STATE);
        }
    }

    /**
     * Builds the member rows for the selected group from Helmet's map. Only keys containing '<'
     * count, and each row id is the text before the first '<'; for example, "A12<x>" gives "A12".
     * The local isGroupOk is unrelated to Helmet.isGroupOk(). It turns true once any row is added
     * or any status changes, and only then is the adapter refreshed.
     */
    private void setGroup() {
        boolean isGroupOk = false;
        if (isGetDev && Helmet.getInstance().isGroupOk()) {
            ArrayList<GroupListBean> groupList = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> entry : Helmet.getInstance().getGroupMap().entrySet()) {
                LogUtils.e(Helmet.getInstance().getSelectGroupName() + "----" + entry.getKey());
                if(TextUtils.equals(Helmet.getInstance().getSelectGroupName(),entry.getKey())) {
                    for (Map.Entry<String, String> entry1 : entry.getValue().entrySet()) {
                        if (entry1.getKey().contains("<")) {
                            boolean isAdd = true;
                            for (int i = 0; i < groupList.size(); i++) {
                                // A later key with the same id does not add a second row. It
                                // overwrites the earlier row's status when the value differs.
                                String id = entry1.getKey().substring(0, entry1.getKey().indexOf("<"));
                                // A key whose id was already collected updates that
                                // entry's status instead of adding a new one.
                                if (TextUtils.equals(id, groupList.get(i).getId())) {
                                    isAdd = false;
                                    if (!TextUtils.equals(groupList.get(i).getStatus(), entry1.getValue())) {
                                        groupList.get(i).setStatus(entry1.getValue());
                                        if (!isGroupOk) {
                                            isGroupOk = true;
                                        }
                                    }
                                }
                            }
                            if (isAdd) {
                                if (!isGroupOk) {
                                    isGroupOk = true;
                                }
                                groupList.add(new GroupListBean(entry1.getKey().substring(0, entry1.getKey().indexOf("<")), null, entry1.getValue()));
                            }
                        }
                        LogUtils.e("key1= " + entry1.getKey() + " and value1= " + entry1.getValue());
                    }
                }
            }

            // The list object is created once, then cleared and refilled in place on each call.
            if (groupListBeans==null) {
                groupListBeans = new ArrayList<>();
            }
            groupListBeans.clear();
            // Rows follow the order of groupBeans, and each device takes at most one row. Member
            // ids with no matching device are dropped, and so is the user's own hatAccount. The
            // device name is copied onto each kept row.
            for (HelmetGroupBean.DataBean dataBean : groupBeans) {
                for (GroupListBean bean : groupList) {
                    if (TextUtils.equals(dataBean.getHkCameraId(), bean.getId())) {
                        if (!TextUtils.equals(bean.getId(), hatAccount)) {
                            LogUtils.e(bean.getId() + "===" + hatAccount);
                            bean.setDevName(dataBean.getHkCameraName());
                            groupListBeans.add(bean);
                            break;
                        }
                    }
                }
            }
            // When no member key was found, the adapter is not notified.
            if (isGroupOk) {
                personageAdapter.setGroupListBeans(groupListBeans);
                personageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Calls the device in the row stored by the last tap and passes its name under "name" to the
     * audio call screen. Nothing happens if sipPhone is null.
     */
    @Override
    public void audio() {
        if (Helmet.getInstance().sipPhone!=null) {
            Helmet.getInstance().sipPhone.call(groupListBeans.get(clickIndex).getId());
            Bundle bundle = new Bundle();
            bundle.putString("name", groupListBeans.get(clickIndex).getDevName());
            AppManager.getAppManager().toOtherActivity(HelmetAudioActivity.class, bundle);
        }
    }

    /**
     * Same as audio(), except that it starts a video call and opens HelmetVideoInterimActivity.
     */
    @Override
    public void video() {
        if (Helmet.getInstance().sipPhone!=null) {
            Helmet.getInstance().sipPhone.callVideo(groupListBeans.get(clickIndex).getId());
            Bundle bundle = new Bundle();
            bundle.putString("name", groupListBeans.get(clickIndex).getDevName());
            AppManager.getAppManager().toOtherActivity(HelmetVideoInterimActivity.class, bundle);
        }
    }
}
