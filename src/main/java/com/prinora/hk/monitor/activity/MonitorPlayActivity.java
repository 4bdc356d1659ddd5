/*
 * Shows one camera's live or recorded video, with three tabs (real-time, playback, messages),
 * landscape menus, pan-tilt-zoom control, presets and a talk-back microphone. setView reads the
 * intent and picks the camera from the CameraListData singleton. It builds the tabs and the video
 * fragment, sets up the HKVideoPlayer singleton, then calls resetPlayData, which asks for that
 * day's recordings through SendJSMessageUtils. The public methods setRecord, setPresetList,
 * setMessage, startPlay(String) and broastcastStart parse the JSON strings or use the URLs they
 * are given. The shared field startTime picks the mode: empty means live, non-empty means playback
 * from that time once recordURL is known. MyHandler hides whichever menu is showing five seconds
 * after it was last shown.
 */
package com.prinora.hk.monitor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.BarHide;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.adapter.PresetAdapter;
import com.prinora.hk.monitor.adapter.TabFragmentPageAdapter;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.audio.RTSPStream;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.CameraListData;
import com.prinora.hk.monitor.bean.PresetListBean;
import com.prinora.hk.monitor.bean.RecordBean;
import com.prinora.hk.monitor.bean.SiteAndCameraDataBean;
import com.prinora.hk.monitor.fragment.MessageFragment;
import com.prinora.hk.monitor.fragment.MonitorPlayFragment;
import com.prinora.hk.monitor.fragment.PlaybackFragment;
import com.prinora.hk.monitor.fragment.RealTimeFragment;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.PermissionUtils;
import com.prinora.hk.monitor.utils.ScreenUtils;
import com.prinora.hk.monitor.utils.SendJSMessageUtils;
import com.prinora.hk.monitor.utils.ToastUtils;
import com.prinora.hk.monitor.utils.WindowManagerUtils;
import com.prinora.hk.monitor.video.HKVideoPlayer;
import com.prinora.hk.monitor.video.ScreenOrientationHelper;
import com.prinora.hk.monitor.video.VideoPlayCallBack;
import com.prinora.hk.monitor.widget.AddPresetDialog;
import com.prinora.hk.monitor.widget.CalenderDialog;
import com.prinora.hk.monitor.widget.DefinitionDialog;
import com.prinora.hk.monitor.widget.LandDefinitionDialog;
import com.prinora.hk.monitor.widget.PlaybackTimeBar2;
import com.prinora.hk.monitor.widget.PresetListDialog;
import com.prinora.hk.monitor.widget.SteeringWheelView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 视频播放页面
 */
public class MonitorPlayActivity extends BaseActivity implements View.OnClickListener, PresetAdapter.PresetItemClickListener, VideoPlayCallBack, PlaybackFragment.OnFragmentInteractionListener {
    /**
     * The pattern writes milliseconds and zone as fixed literal text, so every formatted time ends
     * in that suffix and parsing expects it. queryDeviceRecordFiles builds the same shape by hand
     * for its day range.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.'000+08:00'";

    private ViewPager tab_vp;
    private RealTimeFragment realTimeFragment;
    private PlaybackFragment playbackFragment;
    private MessageFragment messageFragment;

    private MonitorPlayFragment monitorPlayFragment;

    /**
     * Cameras of the selected site, filled once in setView; playIndex points at the camera being
     * shown.
     */
    private List<SiteAndCameraDataBean.DataBean.CameraListBean.ListBean> dataBeans;

    /**
     * Set true only in onPlaySuccess and cleared on stop, back and definition change; onStart
     * restarts the stream only while it is false.
     */
    private boolean isPlay;//是否有画面在播放

    private RelativeLayout rl_tab;

    private ConstraintLayout clMore;

    private ImageView ivPause, ivLandPause, ivLandControl, ivLandControlRecord, ivLandRecord, ivLandTalk;
    private PlaybackTimeBar2 landTimeBar;
    private TextView tvPlayTime, tvTitle;
    private RelativeLayout rlLandMenu;
    private RelativeLayout rlPlaybackLand;
    private View viewLandShield;
    private RelativeLayout rlPlay;

    private PopupWindow landControlPopupWindow;

    /**
     * Holds the one preset a delete request carries; it is cleared before each new removal and
     * whenever a fresh preset list arrives.
     */
    private JSONArray deletePresetArray;

    private DefinitionDialog definitionDialog;
    private LandDefinitionDialog landDefinitionDialog;
    private AddPresetDialog addPresetDialog;
    /**
     * Taken once in setView and never refreshed, so it serves as "today" and as the upper bound
     * for day stepping and the time bar.
     */
    private Calendar curDate;

    /**
     * Last direction sent with the start action, or null when the camera is not moving;
     * controlling uses it to skip repeats and to know which move to stop.
     */
    private String token, hkCameraId, nowCommand;

    private long siteId;

    /**
     * Posts the delayed menu-hide messages; onDestroy clears and nulls it.
     */
    private MyHandler handler;

    private String cameraId;

    /**
     * Chosen in the definition dialogs and passed to getPlayURL; value 0 marks both definition
     * icons as selected.
     */
    private int streamType = 1;

    /**
     * Stays -1 until resetPlayData copies the camera's channel, and onStart starts playing only
     * after that.
     */
    public int channel = -1;

    private ScreenOrientationHelper mScreenOrientationHelper;

    /**
     * Starts as portrait and is changed only in onConfigurationChanged, so it reflects the last
     * configuration change rather than a fresh query.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private Animation landEnterAnimation, landExitAnimation;

    /**
     * Delay in milliseconds before a shown menu is hidden again.
     */
    private final long MENU_HIDE_TIME = 5000;

    /**
     * Made false by dragging a time bar or by toTime in playback mode; while false, returning to
     * the first tab switches back to live.
     */
    private boolean isLive = true;
    /**
     * startTime empty or null means live; otherwise it is the playback position in TIME_FORMAT.
     * recordURL is set only by setRecord, and playback needs both.
     */
    private String startTime, recordURL;

    /**
     * Raw preset JSON kept so it can be handed unchanged to TrackActivity.
     */
    private String presetListJson;

    /**
     * Null until setPresetList runs; the preset button requests the list instead of opening the
     * dialog while it is null.
     */
    private List<PresetListBean.DataBean> presetList;

    private PresetListDialog presetListDialog;
    private CalenderDialog calenderDialog;

    /**
     * Stays 0 when no camera in the list matches hkCameraId.
     */
    private int playIndex;

    /**
     * Set when TrackActivity is opened so the next onStop and onStart leave the stream alone;
     * onStart clears it.
     */
    private boolean isCreateTrack;

    @Override
    protected int setLayout() {
        return R.layout.activity_monitor_play;
    }

    /**
     * Reads the site, camera, token and optional start time from the intent. A non-zero startTime
     * extra makes the page open in playback, and the first query then covers that day rather than
     * today.
     */
    @Override
    protected void setView() {
        Intent intent = getIntent();
        if (intent != null) {
            siteId = intent.getLongExtra("siteId", 0L);
            hkCameraId = intent.getStringExtra("hkCameraId");
            token = intent.getStringExtra("token");
            long time = intent.getLongExtra("startTime", 0L);
            if (time != 0L) {
                startTime = DateUtils.formatTime(time, TIME_FORMAT);
            }
        }

        // Matches the site by its position in the work-site list and takes the camera group at the
        // same position in the camera list, so the two lists must be in the same order. With an
        // empty site list but data present it falls back to the first group; with no data at all
        // the activity finishes.
        if (CameraListData.getInstance().getDataBean() != null && CameraListData.getInstance().getDataBean().getWorkSiteList() != null && !CameraListData.getInstance().getDataBean().getWorkSiteList().isEmpty()) {
            for (int i = 0; i < CameraListData.getInstance().getDataBean().getWorkSiteList().size(); i++) {
                if (CameraListData.getInstance().getDataBean().getWorkSiteList().get(i).getWorkSiteId() == siteId) {
                    dataBeans = CameraListData.getInstance().getDataBean().getCameraList().get(i).getList();
                    break;
                }
            }
        } else {
            if (CameraListData.getInstance().getDataBean() == null) {
                AppManager.getAppManager().finishActivity();
                return;
            } else {
                dataBeans = CameraListData.getInstance().getDataBean().getCameraList().get(0).getList();
            }
        }
        // Reached when no site matched, or the matching group had no list; nothing below can run
        // without cameras.
        if (dataBeans == null) {
            ToastUtils.toastShort("未找到该工地！");
            finish();
            return;
        }
        for (int i = 0; i < dataBeans.size(); i++) {
            if (TextUtils.equals(dataBeans.get(i).getHkCameraId(), hkCameraId)) {
                playIndex = i;
                break;
            }
        }

        // The 44dp title bar is pushed down by the status bar height because the layout draws
        // under the status bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 44));
        lp.setMargins(0, WindowManagerUtils.getStatusBarHeight(), 0, 0);
        findViewById(R.id.rl_title).setLayoutParams(lp);
        tvTitle = findViewById(R.id.tv_title);
        rlLandMenu = findViewById(R.id.rl_land_more);
        rlPlaybackLand = findViewById(R.id.rl_playback_land);
        rlPlay = findViewById(R.id.rl_play);
        clMore = findViewById(R.id.cl_more);
        ivPause = findViewById(R.id.iv_pause);
        ivLandPause = findViewById(R.id.iv_land_pause);
        ivLandRecord = findViewById(R.id.iv_land_record);
        ivLandTalk = findViewById(R.id.iv_land_talk);
        ImageView ivMute = findViewById(R.id.iv_mute);
        landTimeBar = findViewById(R.id.history_time_bar_land);
        viewLandShield = findViewById(R.id.view_land_shield);
        tab_vp = findViewById(R.id.tab_vp);
        rl_tab = findViewById(R.id.rl_tab);
        // Each tab header is tagged with its own index, so a click moves the pager to the page at
        // the same position.
        for (int i = 0; i < rl_tab.getChildCount(); i++) {
            rl_tab.getChildAt(i).setTag(i);
            rl_tab.getChildAt(i).setOnClickListener(v -> {
                int tag = (int) v.getTag();
                tab_vp.setCurrentItem(tag);
            });
        }
        // Fragment order real-time, playback, message must match the order of the tab headers,
        // since both use the same index.
        TabFragmentPageAdapter mTabFragmentPageAdapter = new TabFragmentPageAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        realTimeFragment = new RealTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isControl", dataBeans.get(playIndex).getIsControl());
        bundle.putString("hkCameraId", hkCameraId);
        realTimeFragment.setArguments(bundle);
        playbackFragment = new PlaybackFragment();
        messageFragment = new MessageFragment();
        Bundle messageBundle = new Bundle();
        messageBundle.putString("cameraEquipId", dataBeans.get(playIndex).getCameraEquipId());
        messageFragment.setArguments(messageBundle);
        mTabFragmentPageAdapter.setmFragmentList(Arrays.asList(realTimeFragment, playbackFragment, messageFragment));
        tab_vp.setAdapter(mTabFragmentPageAdapter);
        // A limit of 3 keeps all three pages alive, so the fragments' state survives tab switches.
        tab_vp.setOffscreenPageLimit(3);
        rl_tab.getChildAt(0).setSelected(true);
        curDate = Calendar.getInstance();
        tab_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Any pan or tilt in progress is stopped on every tab change. Page 0 while in playback
            // returns to live at the current time, and page 2 loads messages for curDate's month
            // (Calendar.MONTH is zero-based, hence +1).
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < rl_tab.getChildCount(); i++) {
                    rl_tab.getChildAt(i).setSelected(i == position);
                }
                controlling(SteeringWheelView.STOP);
                if (position == 0 && !isLive) {
                    toTime(System.currentTimeMillis(), true, false);
                }
                if (position == 2) {
                    messageFragment.requestMessage(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH) + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The talk button is always hidden; playbackHideBtn hides it again after each mode change.
        ivLandTalk.setVisibility(View.GONE);
        // Only children of the ViewGroups nested in the landscape menu get the click listener;
        // direct non-group children of the menu get none.
        for (int i = 0; i < rlLandMenu.getChildCount(); i++) {
            if (rlLandMenu.getChildAt(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) rlLandMenu.getChildAt(i)).getChildCount(); j++) {
                    ((ViewGroup) rlLandMenu.getChildAt(i)).getChildAt(j).setOnClickListener(this);
                }
            }
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivLandControl = findViewById(R.id.iv_land_control);
        ivPause.setOnClickListener(this);
        ivMute.setOnClickListener(this);
        findViewById(R.id.iv_definition).setOnClickListener(this);
        viewLandShield.setOnClickListener(this);
        // Video surface fragment placed in fl_video. This activity receives VideoPlayCallBack
        // calls from both the fragment and the player singleton.
        monitorPlayFragment = new MonitorPlayFragment();
        monitorPlayFragment.setVideoPlayCallBack(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_video, monitorPlayFragment);
        fragmentTransaction.commit();
        // The player must be given the token before any startPlay call reaches it.
        HKVideoPlayer.getInstance().init(getApplication(), token);
        HKVideoPlayer.getInstance().setCallBack(this);
        tvPlayTime = findViewById(R.id.tv_play_time_land);
        landTimeBar = findViewById(R.id.history_time_bar_land);
        // Milliseconds since midnight. For 14:30:05 this is 50,400,000 + 1,800,000 + 5,000 =
        // 52,205,000; the bar gets that as "now", 1,805,000 as the within-hour part, and the
        // current time minus it as the day's start.
        int hour = curDate.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        int minutes = curDate.get(Calendar.MINUTE) * 60 * 1000;
        int second = curDate.get(Calendar.SECOND) * 1000;
        long time = hour + minutes + second;
        tvPlayTime.setText(DateUtils.formatTime(curDate.getTimeInMillis(), "HH:mm:ss"));
        landTimeBar.setNowTime(time);
        landTimeBar.setNowSecond(minutes + second);
        landTimeBar.setCurrentDate(curDate.getTimeInMillis() - time);
        // Scrolling only updates the label; the seek happens when the drag stops.
        landTimeBar.setOnScrollListener(new PlaybackTimeBar2.OnScrollListener() {
            @Override
            public void onScrollChanged(PlaybackTimeBar2 timeBar, long minTime, long nowTime) {
                tvPlayTime.setText(DateUtils.formatTime(nowTime, "HH:mm:ss"));
            }

            @Override
            public void onStartDragScroll(PlaybackTimeBar2 timeBar) {

            }

            @Override
            public void onStopDragScroll(PlaybackTimeBar2 timeBar) {
                timeBarStopDragScroll(timeBar.getPositionTime());
            }

            @Override
            public void onStartZoom(PlaybackTimeBar2 timeBar) {

            }

            @Override
            public void onStopZoom(PlaybackTimeBar2 timeBar) {

            }
        });


        // Fill-after keeps the bar at the animation's end position instead of snapping back.
        landEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_enter_land);
        landEnterAnimation.setFillAfter(true);
        landExitAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit_land);
        landExitAnimation.setFillAfter(true);

        // Hides the portrait menu five seconds after the page opens.
        handler = new MyHandler(this);
        handler.sendEmptyMessageDelayed(MyHandler.MSG_HIDE_MORE, MENU_HIDE_TIME);
        //实例化DisplayMetrics对象
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Wires the full-screen and landscape back buttons and lets the sensor rotate the screen.
        mScreenOrientationHelper = new ScreenOrientationHelper(this, findViewById(R.id.iv_full_screen), findViewById(R.id.iv_land_back));
        mScreenOrientationHelper.enableSensorOrientation();

        resetPlayData();
    }

    /**
     * Copies the camera at playIndex into cameraId and channel, shows or hides the pan-tilt
     * controls, and asks for presets only for controllable cameras. It then sets the title and
     * asks for recordings of today, or of startTime's day in playback. startPlay(String) calls it
     * again before each live start.
     */
    private void resetPlayData() {
        SiteAndCameraDataBean.DataBean.CameraListBean.ListBean listBean = dataBeans.get(playIndex);
        cameraId = listBean.getHkCameraId();
        channel = listBean.getChannelNum();
        String title = listBean.getHkCameraName();
        listBean.getDeviceSerial();
        //控制该摄像头是否有云台操作 1有-0无
        if (listBean.getIsControl() == 1) {
            if (realTimeFragment != null) {
                realTimeFragment.showPlatform(View.VISIBLE);
            }
            ivLandControl.setVisibility(View.VISIBLE);
            SendJSMessageUtils.getPresetList(cameraId);
        } else {
            realTimeFragment.showPlatform(View.GONE);
            ivLandControl.setVisibility(View.GONE);
        }

        tvTitle.setText(title);

        // In the today branch the Calendar month is zero-based and needs +1. The startTime branch
        // splits "yyyyMMdd" into 4, 2 and 2 digits, already one-based, so 07 becomes month 7.
        if (TextUtils.isEmpty(startTime)) {
            queryDeviceRecordFiles(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH) + 1, curDate.get(Calendar.DATE));
        } else {
            String time = DateUtils.formatTime(DateUtils.str2Long(startTime, TIME_FORMAT), "yyyyMMdd");
            com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
            calendar.setYear(Integer.parseInt(time.substring(0, 4)));
            calendar.setMonth(Integer.parseInt(time.substring(4, 6)));
            calendar.setDay(Integer.parseInt(time.substring(6)));
            queryDeviceRecordFiles(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        }
    }

    /**
     * Drops from the playback tab's time bar are handled exactly like drops on the landscape bar.
     */
    @Override
    public void fmTimeBarStopDragScroll(long positionTime) {
        timeBarStopDragScroll(positionTime);
    }

    /**
     * Moves playback to the dropped position. While a type-1 stream is playing it seeks inside
     * that stream and shows progress. Otherwise it exits the player, restarts through startPlay
     * (which plays recordings once recordURL is known) and hides the control and talk buttons.
     */
    private void timeBarStopDragScroll(long positionTime) {
        isLive = false;
        tvPlayTime.setText(DateUtils.formatTime(positionTime, "HH:mm:ss"));
        startTime = DateUtils.formatTime(positionTime, TIME_FORMAT);
        LogUtils.d(startTime);
        if (isPlay && HKVideoPlayer.getInstance().getType() == 1) {
            monitorPlayFragment.showProgress(true);
            HKVideoPlayer.getInstance().seekPlayback(DateUtils.formatTime(positionTime, TIME_FORMAT));
        } else {
            HKVideoPlayer.getInstance().exit(true);
            startPlay();
            playbackHideBtn(true);
        }
    }

    //横屏菜单
    private void showLandControlPopup(boolean show) {
        if (landControlPopupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.layout_land_control, null);
            landControlPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this));
            landControlPopupWindow.setFocusable(false);
            landControlPopupWindow.setTouchable(true);
            landControlPopupWindow.setOutsideTouchable(false);
            landControlPopupWindow.setClippingEnabled(false);
            landControlPopupWindow.setAnimationStyle(R.style.dialog_animation);
            landControlPopupWindow.setOnDismissListener(() -> {
                ivLandControl.setSelected(false);
                controlling(SteeringWheelView.STOP);
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    rlLandMenu.setVisibility(View.GONE);
                } else {
                    rlLandMenu.setVisibility(View.VISIBLE);
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(MyHandler.MSG_HIDE_MORE_FULL, MENU_HIDE_TIME);
                }
            });
            contentView.findViewById(R.id.iv_close_land_control).setOnClickListener(v -> landControlPopupWindow.dismiss());
            contentView.findViewById(R.id.iv_land_control_back).setOnClickListener(v -> {
                landControlPopupWindow.dismiss();
                mScreenOrientationHelper.portrait();
            });
            SteeringWheelView steeringWheelView = contentView.findViewById(R.id.steeringWheelView);
            ImageView ivLandControlEnlargement = contentView.findViewById(R.id.iv_land_control_enlargement);
            ImageView ivLandControlShrink = contentView.findViewById(R.id.iv_land_control_shrink);
            ImageView ivLandControlCapture = contentView.findViewById(R.id.iv_land_control_capture);
            ivLandControlRecord = contentView.findViewById(R.id.iv_land_control_record);
            // The record state is copied from the landscape record button when the popup is built;
            // onClick keeps the two in step afterwards.
            ivLandControlRecord.setSelected(ivLandRecord.isSelected());
            // Wheel directions go through controlling, where STOP and any non-direction value stop
            // the current move.
            steeringWheelView.listener((wheelView, x, y, direction) -> controlling(direction));
            // Tags 0 and 1 make controlOnClick send zoom-in and zoom-out respectively.
            ivLandControlEnlargement.setTag(0);
            ivLandControlShrink.setTag(1);
            ivLandControlEnlargement.setOnTouchListener(new ControlOnTouchListener());
            ivLandControlShrink.setOnTouchListener(new ControlOnTouchListener());
            ivLandControlCapture.setOnClickListener(this);
            ivLandControlRecord.setOnClickListener(this);
        }
        if (landControlPopupWindow != null) {
            if (show) {
                // The landscape menu is hidden while the popup covers the screen.
                landControlPopupWindow.showAsDropDown(getWindow().getDecorView());
                rlLandMenu.setVisibility(View.GONE);
            } else {
                landControlPopupWindow.dismiss();
            }
        }
    }

    //时间框
    private void showCalenderDialog(boolean show) {
        if (calenderDialog == null) {
            calenderDialog = new CalenderDialog(this);
            calenderDialog.setListener(calendar -> {
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    ToastUtils.toastShort("未找到录像文件");
                    return;
                }
                calenderDialog.dismiss();
                queryDeviceRecordFiles(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                setTime(DateUtils.str2Long(calendar.toString(), "yyyyMMdd"), false, false);
            });
        }
        if (calenderDialog != null) {
            if (show) {
                calenderDialog.setLand(mOrientation == Configuration.ORIENTATION_LANDSCAPE);
                calenderDialog.show();
            } else {
                calenderDialog.dismiss();
            }
        }
    }

    //时间选择条
    private void showLandTimeBar(boolean show) {
        if (show) {
            rlPlaybackLand.startAnimation(landEnterAnimation);
            viewLandShield.setVisibility(View.VISIBLE);
            rlPlaybackLand.setVisibility(View.VISIBLE);
        } else {
            if (viewLandShield.getVisibility() == View.VISIBLE) {
                rlPlaybackLand.startAnimation(landExitAnimation);
                rlPlaybackLand.postDelayed(() -> rlPlaybackLand.setVisibility(View.GONE), 200);
                viewLandShield.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central switch between live and playback: updates the playback tab, the time bar, startTime
     * and the buttons, then exits and restarts the player. The isLive parameter shadows the field
     * and the field is not changed here; toTime sets it. If time is on a different day from
     * curDate, the bar's "now" limit becomes 23:59:59, that is 82,800,000 + 3,540,000 + 59,000 =
     * 86,399,000 ms.
     */
    private void setTime(long time, boolean isLive, boolean isCloud) {
        playbackFragment.setTime(time, isLive, isCloud);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        int hour = curDate.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        int minutes = curDate.get(Calendar.MINUTE) * 60 * 1000;
        int second = curDate.get(Calendar.SECOND) * 1000;
        long nowTime = hour + minutes + second;
        if (cal.get(Calendar.YEAR) != curDate.get(Calendar.YEAR) || cal.get(Calendar.MONTH) != curDate.get(Calendar.MONTH) || cal.get(Calendar.DATE) != curDate.get(Calendar.DATE)) {
            hour = 23 * 60 * 60 * 1000;
            minutes = 59 * 60 * 1000;
            second = 59 * 1000;
            nowTime = hour + minutes + second;
        }
        landTimeBar.setNowTime(nowTime);
        landTimeBar.setNowSecond(minutes + second);
        LogUtils.d("lc", time + "--" + cal.getTimeInMillis());
        // Live clears startTime so startPlay asks for a live URL.
        if (isLive) {
            landTimeBar.setCurrentDate(time);
            landTimeBar.scrollTimeTo(time);
            startTime = null;
            playbackHideBtn(false);
            monitorPlayFragment.setShieldViewVisible(View.VISIBLE);
        } else {
            // For cloud records the day start is time minus its own hours, minutes and seconds,
            // and the bar scrolls to time itself. Otherwise time is taken as midnight and the bar
            // scrolls to the day's last millisecond, time + 86,400,000 - 1.
            if (isCloud) {
                long hourT = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
                long minutesT = cal.get(Calendar.MINUTE) * 60 * 1000;
                long secondT = cal.get(Calendar.SECOND) * 1000;
                landTimeBar.setCurrentDate(time - hourT - minutesT - secondT);
                landTimeBar.scrollTimeTo(time);
            } else {
                landTimeBar.setCurrentDate(time);
                landTimeBar.scrollTimeTo(time + 24 * 60 * 60 * 1000 - 1);
            }
            startTime = DateUtils.formatTime(time, TIME_FORMAT);
            playbackHideBtn(true);
            String month = Objects.toString(cal.get(Calendar.MONTH) < 9 ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1));
            String day = Objects.toString(cal.get(Calendar.DATE) < 10 ? "0" + cal.get(Calendar.DATE) : cal.get(Calendar.DATE));
            monitorPlayFragment.setShieldViewVisible(View.GONE);
        }
        // The old stream is torn down before startPlay opens the new one.
        HKVideoPlayer.getInstance().exit(false);
        startPlay();
    }

    /**
     * Created only when asked to show; every call refreshes its list from presetList, which may
     * still be null.
     */
    private void showPresetListDialog(boolean show) {
        if (presetListDialog == null && show) {
            presetListDialog = new PresetListDialog(this);
            presetListDialog.setListener(this);
        }
        if (presetListDialog != null) {
            presetListDialog.setPresetList(presetList);
            if (show) {
                presetListDialog.show();
            } else {
                presetListDialog.dismiss();
            }
        }
    }

    /**
     * Picking a definition marks both definition icons, clears isPlay and restarts through
     * startPlay, which in live mode asks for a URL of the new stream type.
     */
    private void showDefinitionDialog(boolean show) {
        if (definitionDialog == null && show) {
            definitionDialog = new DefinitionDialog(this);
            definitionDialog.setListener(definition -> {
                this.streamType = definition;
                findViewById(R.id.iv_definition).setSelected(this.streamType == 0);
                findViewById(R.id.iv_land_definition).setSelected(this.streamType == 0);
                isPlay = false;
                startPlay();
            });
        }
        if (definitionDialog != null) {
            definitionDialog.setDefinition(streamType);
            if (show) {
                definitionDialog.show();
            } else {
                definitionDialog.dismiss();
            }
        }
    }

    /**
     * Same flow as the portrait dialog, so both dialogs end with the same stream type and icon
     * state.
     */
    private void showLandDefinitionDialog(boolean show) {
        if (landDefinitionDialog == null && show) {
            landDefinitionDialog = new LandDefinitionDialog(this);
            landDefinitionDialog.setListener(definition -> {
                this.streamType = definition;
                findViewById(R.id.iv_definition).setSelected(this.streamType == 0);
                findViewById(R.id.iv_land_definition).setSelected(this.streamType == 0);
                isPlay = false;
                startPlay();
            });
        }
        if (landDefinitionDialog != null) {
            landDefinitionDialog.setDefinition(streamType);
            if (show) {
                landDefinitionDialog.show();
            } else {
                landDefinitionDialog.dismiss();
            }
        }
    }

    /**
     * A name already present in presetList is rejected with a toast; with no list loaded yet no
     * duplicate check is possible.
     */
    private void showAddPresetDialog() {
        if (addPresetDialog == null) {
            addPresetDialog = new AddPresetDialog(this);
            addPresetDialog.setListener(positionName -> {
                if (presetList != null) {
                    for (PresetListBean.DataBean bean : presetList) {
                        if (TextUtils.equals(bean.getPositionName(), positionName)) {
                            ToastUtils.toastShort("预置位名称重复");
                            return;
                        }
                    }
                }
                SendJSMessageUtils.setPreset(hkCameraId, channel, positionName);
            });
        }
        addPresetDialog.show();
    }

    /**
     * Only a non-empty recording list updates both time bars and recordURL and starts playback. An
     * empty or unparsable reply leaves recordURL as it was, so live stays live.
     */
    public void setRecord(String json) {
        RecordBean recordBean = JSONObject.parseObject(json, RecordBean.class);
        if (recordBean != null && recordBean.getData() != null && recordBean.getData().getList() != null && !recordBean.getData().getList().isEmpty()) {
            playbackFragment.setCloudFile(recordBean.getData().getList());
            landTimeBar.setCloudFile(recordBean.getData().getList());
            recordURL = recordBean.getData().getUrl();
            startPlayback();
        }
    }

    /**
     * Message JSON is handed unchanged to the message tab.
     */
    public void setMessage(String json) {
        messageFragment.setMessage(json);
    }

    /**
     * Needs both a position and a recording URL; the call goes through toTime as cloud playback,
     * so the bar keeps the exact time rather than the day's end.
     */
    private void startPlayback() {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(recordURL))
            return;
        toTime(DateUtils.str2Long(startTime, TIME_FORMAT), false, true);
    }

    /**
     * Keeps the raw JSON for the track page, refreshes an open dialog, and clears the pending
     * delete array since the list now reflects it.
     */
    public void setPresetList(String json) {
        presetListJson = json;
        PresetListBean presetListBean = JSONObject.parseObject(json, PresetListBean.class);
        if (presetListBean != null) {
            presetList = presetListBean.getData();
            if (presetListDialog != null) {
                LogUtils.d("lic", presetListBean.getData().size() + " " + Thread.currentThread());
                presetListDialog.setPresetList(presetList);
            }
        }
        if (deletePresetArray != null) {
            deletePresetArray.clear();
        }
    }

    /**
     * After returning from TrackActivity, the flag set when it was opened skips the restart and is
     * cleared. Otherwise the status bar is hidden again in landscape, and the stream restarts if
     * it is not playing and a channel has been assigned.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mScreenOrientationHelper != null) {
            mScreenOrientationHelper.postOnStart();
        }
        if (!isCreateTrack) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            }
            if (!isPlay) {
                if (channel != -1)
                    startPlay();
            }
        } else {
            isCreateTrack = false;
        }
    }

    /**
     * Unless TrackActivity is opening, a playing stream is exited and stopped, but not while the
     * user has it paused. An active talk-back is ended both remotely and locally.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mScreenOrientationHelper != null) {
            mScreenOrientationHelper.postOnStop();
        }
        if (!isCreateTrack) {
            if (!ivPause.isSelected()) {
                if (isPlay) {
                    HKVideoPlayer.getInstance().exit(false);
                    HKVideoPlayer.getInstance().stopPlay();
                    isPlay = false;
                }
            }
            if (ivLandTalk.isSelected()) {
                stopTalk();
                broastcastEnd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScreenOrientationHelper = null;
        // Pending hide messages are dropped before the handler is released. There is none when
        // setView left early for want of camera data.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        SendJSMessageUtils.stopPlay();
    }

    /**
     * Returning to portrait during playback selects the playback tab. Dialogs and popups sized for
     * the old orientation are closed, and the base class is called last.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        mOrientation = newConfig.orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT && !TextUtils.isEmpty(startTime)) {
            tab_vp.setCurrentItem(1);
        }
        setRealPlaySvLayout();
        if (definitionDialog != null && definitionDialog.isShowing()) {
            showDefinitionDialog(false);
        }
        if (landDefinitionDialog != null && landDefinitionDialog.isShowing()) {
            showLandDefinitionDialog(false);
        }
        showLandTimeBar(false);
        if (calenderDialog != null && calenderDialog.isShowing()) {
            showCalenderDialog(false);
        }
        if (landControlPopupWindow != null && landControlPopupWindow.isShowing()) {
            landControlPopupWindow.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape fills the screen, hides the status bar, swaps to the landscape menu and restarts
     * its hide timer. Portrait uses a 210dp area below the 44dp title bar plus the status bar and
     * restarts the portrait timer.
     */
    private void setRealPlaySvLayout() {
        RelativeLayout.LayoutParams relativeLayoutParams;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            clMore.setVisibility(View.GONE);
            rlLandMenu.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MyHandler.MSG_HIDE_MORE_FULL, MENU_HIDE_TIME);
        } else {
            relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(210));
            relativeLayoutParams.topMargin = DisplayUtils.dip2px(44) + WindowManagerUtils.getStatusBarHeight();
            immersionBar.hideBar(BarHide.FLAG_SHOW_BAR).init();
            rlLandMenu.setVisibility(View.GONE);
            clMore.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MyHandler.MSG_HIDE_MORE, MENU_HIDE_TIME);
        }
        rlPlay.setLayoutParams(relativeLayoutParams);
    }

    /**
     * The pan-tilt controls change only for controllable cameras; the talk button is hidden in
     * both modes.
     */
    private void playbackHideBtn(boolean isHide) {
        int visibility = isHide ? View.GONE : View.VISIBLE;
        if (dataBeans.get(playIndex).getIsControl() == 1) {
            realTimeFragment.showPlatform(visibility);
            ivLandControl.setVisibility(visibility);
        }
        ivLandTalk.setVisibility(View.GONE);
    }

    /**
     * Routes every button by id, from both orientations, so portrait and landscape twins must be
     * kept in the same state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.itv_capture || id == R.id.iv_land_capture
                || id == R.id.iv_land_control_capture || id == R.id.iv_capture_playback) {
            capturePic();
        } else if (id == R.id.itv_record || id == R.id.iv_land_record
                || id == R.id.iv_land_control_record || id == R.id.iv_record_playback) {
            // The selected state becomes whatever closeRecord or openRecord returns, and all
            // record buttons copy it.
            boolean isSelected;
            if (v.isSelected()) {
                isSelected = HKVideoPlayer.getInstance().closeRecord();
            } else {
                isSelected = HKVideoPlayer.getInstance().openRecord();
            }
            v.setSelected(isSelected);
            ivLandRecord.setSelected(isSelected);
            if (ivLandControlRecord != null) {
                ivLandControlRecord.setSelected(isSelected);
            }
        } else if (id == R.id.iv_land_control) {
            if (v.isSelected()) {
                showLandControlPopup(false);
                v.setSelected(false);
            } else {
                showLandControlPopup(true);
                v.setSelected(true);
            }
        } else if (id == R.id.itv_talk || id == R.id.iv_land_talk) {
            if (v.isSelected()) {
                stopTalk();
            } else {
                startTalk();
            }
        } else if (id == R.id.iv_definition) {
            showDefinitionDialog(true);
        } else if (id == R.id.iv_land_definition) {
            showLandDefinitionDialog(true);
        } else if (id == R.id.iv_back) {
            isPlay = false;
            HKVideoPlayer.getInstance().exit(true);
            AppManager.getAppManager().finishActivity();
        } else if (id == R.id.iv_pause || id == R.id.iv_land_pause) {
            boolean isPause = v.isSelected();
            if (isPause) {
                if (!TextUtils.isEmpty(startTime))
                    HKVideoPlayer.getInstance().resumePlay();
                else
                    startPlay();
            } else {
                if (!TextUtils.isEmpty(startTime))
                    HKVideoPlayer.getInstance().pausePlay();
                else {
                    monitorPlayFragment.showPauseImg(true);
                    HKVideoPlayer.getInstance().stopPlay();
                }
            }
            ivPause.setSelected(!isPause);
            ivLandPause.setSelected(!isPause);
        } else if (id == R.id.iv_mute || id == R.id.iv_land_mute) {
            boolean isSelected2 = v.isSelected();
            LogUtils.d("iv_mute isSelected=" + isSelected2);
            if (isSelected2) {
                HKVideoPlayer.getInstance().openSound();
            } else {
                HKVideoPlayer.getInstance().closeSound();
            }
            findViewById(R.id.iv_mute).setSelected(!isSelected2);
            findViewById(R.id.iv_land_mute).setSelected(!isSelected2);
        } else if (id == R.id.tv_calendar) {
            showCalenderDialog(true);
        } else if (id == R.id.iv_land_calendar) {
            showLandTimeBar(true);
        } else if (id == R.id.iv_before || id == R.id.iv_after) {
            long millis;
            if (TextUtils.isEmpty(startTime)) {
                if (v.getId() == R.id.iv_after) {
                    return;
                } else {
                    startTime = DateUtils.formatTime(curDate.getTimeInMillis(), TIME_FORMAT);
                }
            }
            if (v.getId() == R.id.iv_before) {
                millis = DateUtils.str2Long(startTime.substring(0, 10), "yyyy-MM-dd") - 24 * 60 * 60 * 1000;
            } else {
                millis = DateUtils.str2Long(startTime.substring(0, 10), "yyyy-MM-dd") + 24 * 60 * 60 * 1000;
                // A next day whose midnight is after curDate is refused, so stepping stops at
                // today.
                if (millis > curDate.getTimeInMillis()) {
                    return;
                }
            }
            String time = DateUtils.formatTime(millis, "yyyyMMdd");
            com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
            calendar.setYear(Integer.parseInt(time.substring(0, 4)));
            calendar.setMonth(Integer.parseInt(time.substring(4, 6)));
            calendar.setDay(Integer.parseInt(time.substring(6)));
            queryDeviceRecordFiles(calendar.getYear(), calendar.getMonth(), calendar.getDay());
            setTime(millis, false, false);
        } else if (id == R.id.view_land_shield) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                showLandTimeBar(false);
            }
        } else if (id == R.id.itv_collecting) {
            showAddPresetDialog();
        } else if (id == R.id.itv_preset) {
            // With no list yet this only sends a request, and a later click opens the dialog.
            if (presetList == null) {
                SendJSMessageUtils.presetList(hkCameraId);
            } else {
                showPresetListDialog(true);
            }
        } else if (id == R.id.itv_track) {
            // Keeps onStop and onStart from stopping and restarting the stream while the track
            // page is in front.
            isCreateTrack = true;
            Bundle bundle = new Bundle();
            bundle.putString("presetListJson", presetListJson);
            bundle.putString("hkCameraId", hkCameraId);
            AppManager.getAppManager().toOtherActivity(TrackActivity.class, bundle);
        } else if (id == R.id.tv_platform) {
            if (v.isSelected()) {
                v.setSelected(false);
                ((TextView) v).setText("指尖云台：关");
                monitorPlayFragment.setControlStatus(false);
            } else {
                v.setSelected(true);
                ((TextView) v).setText("指尖云台：开");
                monitorPlayFragment.setControlStatus(true);
            }
        }
    }

    //回放时间
    private void toTime(long time, boolean isLive, boolean isCloud) {
        this.isLive = isLive;
        String time1 = DateUtils.formatTime(time, "yyyyMMdd");
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(Integer.parseInt(time1.substring(0, 4)));
        calendar.setMonth(Integer.parseInt(time1.substring(4, 6)));
        calendar.setDay(Integer.parseInt(time1.substring(6)));
        setTime(time, isLive, isCloud);
        if (calenderDialog != null) {
            calenderDialog.scrollToCalendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        }
    }

    //开流
    public void startPlay() {
        monitorPlayFragment.showProgress(true);
        HKVideoPlayer.getInstance().removeOSDTimeMessage();
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(recordURL)) {
            findViewById(R.id.iv_definition).setVisibility(View.GONE);
            findViewById(R.id.iv_land_definition).setVisibility(View.GONE);

            String endTime;
            long time = DateUtils.str2Long(startTime, TIME_FORMAT);
            if ((System.currentTimeMillis() - time) > (24 * 60 * 60 * 1000)) {
                endTime = DateUtils.formatTime(time + 24 * 60 * 60 * 1000, TIME_FORMAT);
            } else {
                endTime = DateUtils.formatTime(System.currentTimeMillis(), TIME_FORMAT);
            }
            if (monitorPlayFragment.isAdded())
                HKVideoPlayer.getInstance().startPlay(recordURL, cameraId, startTime, endTime);
        } else {
            findViewById(R.id.iv_definition).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_land_definition).setVisibility(View.VISIBLE);
            SendJSMessageUtils.getPlayURL(streamType, hkCameraId);
        }
    }

    /**
     * After the permission check: in live it reapplies the camera data, which also re-queries
     * recordings, hides the pause image, clears the menu toggles and plays url. In playback url is
     * ignored and startPlayback runs instead.
     */
    public void startPlay(String url) {
        PermissionUtils.checkSelfPermission(() -> {
            LogUtils.e("startPlay time=" + startTime);
            if (TextUtils.isEmpty(startTime)) {
                resetPlayData();
                monitorPlayFragment.showPauseImg(false);
                uncheck();
                HKVideoPlayer.getInstance().startPlay(url, cameraId);
            } else {
                startPlayback();
            }
        }, PermissionUtils.monitorPermissions);
    }

    //截图
    private void capturePic() {
        PermissionUtils.checkSelfPermission(() -> HKVideoPlayer.getInstance().capturePic(), PermissionUtils.monitorPermissions);
    }

    //查询录像
    private void queryDeviceRecordFiles(int year, int month, int day) {
        String month1 = month < 10 ? "-0" + month : "-" + month;
        String day1 = day < 10 ? "-0" + day : "-" + day;
        SendJSMessageUtils.getRecord(hkCameraId, year + month1 + day1 + "T00:00:00.000+08:00", year + month1 + day1 + "T23:59:59.000+08:00");
    }

    /**
     * A tapped preset sends its index for the camera to move there.
     */
    @Override
    public void onClick(int index) {
        SendJSMessageUtils.getPreset(hkCameraId, index);
    }

    /**
     * The array is cleared before each removal, so one request carries exactly this preset.
     */
    @Override
    public void onRemove(PresetListBean.DataBean bean) {
        if (deletePresetArray == null) {
            deletePresetArray = new JSONArray();
        } else {
            deletePresetArray.clear();
        }
        JSONObject json = new JSONObject();
        json.put("positionIndex", bean.getPositionIndex());
        json.put("id", bean.getId());
        deletePresetArray.add(json);
        SendJSMessageUtils.deletePreset(hkCameraId, channel, deletePresetArray);
    }

    @Override
    public void onReset(PresetListBean.DataBean bean) {
        SendJSMessageUtils.removePreset(hkCameraId, bean.getId(), bean.getPositionIndex(), siteId, bean.getPositionName());
    }

    /**
     * Values 0 to 7 map to eight directions, from RIGHT going anticlockwise; anything else means
     * stop. An unchanged command sends nothing, so repeated wheel events don't repeat the request.
     * A stop sends action 1 for the last direction, and a new direction sends action 0 without a
     * separate stop.
     */
    private void controlling(int index) {
        String command = null;
        switch (index) {
            case 0:
                command = "RIGHT";
                break;
            case 1:
                command = "RIGHT_UP";
                break;
            case 2:
                command = "UP";
                break;
            case 3:
                command = "LEFT_UP";
                break;
            case 4:
                command = "LEFT";
                break;
            case 5:
                command = "LEFT_DOWN";
                break;
            case 6:
                command = "DOWN";
                break;
            case 7:
                command = "RIGHT_DOWN";
                break;
        }
        if (TextUtils.equals(nowCommand, command))
            return;
        if (command == null) {
            SendJSMessageUtils.ptzsControl(hkCameraId, nowCommand, 1);
        } else {
            SendJSMessageUtils.ptzsControl(hkCameraId, command, 0);
        }
        nowCommand = command;
    }

    /**
     * Clears toggles on the real-time tab and the landscape menu, except the talk button, whose
     * selected state records whether the microphone push is running.
     */
    private void uncheck() {
        realTimeFragment.uncheck();
        for (int i = 0; i < rlLandMenu.getChildCount(); i++) {
            if (rlLandMenu.getChildAt(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) rlLandMenu.getChildAt(i)).getChildCount(); j++) {
                    if (((ViewGroup) rlLandMenu.getChildAt(i)).getChildAt(j).getId() != R.id.iv_land_talk)
                        ((ViewGroup) rlLandMenu.getChildAt(i)).getChildAt(j).setSelected(false);
                }
            }
        }
    }

    /**
     * Action 0 starts and action 1 stops the zoom, as sent by the touch listener.
     */
    private void controlOnClick(int position, int action) {
        switch (position) {
            case 0:
                SendJSMessageUtils.ptzsControl(hkCameraId, "ZOOM_IN", action);
                break;
            case 1:
                SendJSMessageUtils.ptzsControl(hkCameraId, "ZOOM_OUT", action);
                break;
            default:
                break;
        }
    }

    /**
     * Press starts and release or cancel stops the zoom chosen by the view's tag. Touches on
     * cameras without control do nothing but are still consumed.
     */
    public class ControlOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (dataBeans.get(playIndex).getIsControl() == 1) {
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        controlOnClick(position, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        controlOnClick(position, 1);
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Shows the menu for the current orientation and restarts its five-second hide timer, so taps
     * keep it visible.
     */
    @Override
    public void onVideoClick() {
        handler.removeMessages(MyHandler.MSG_HIDE_MORE);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            handler.removeMessages(MyHandler.MSG_HIDE_MORE_FULL);
            rlLandMenu.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MyHandler.MSG_HIDE_MORE_FULL, MENU_HIDE_TIME);
        } else {
            clMore.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MyHandler.MSG_HIDE_MORE, MENU_HIDE_TIME);
        }
    }

    /**
     * The drawn rectangle's corners are forwarded as a 3D zoom request.
     */
    @Override
    public void onRectangle(int sx, int sy, int ex, int ey) {
        SendJSMessageUtils.threeDAmplifier(hkCameraId, sx, sy, ex, ey);
    }

    /**
     * Rectangle selection is enabled only for cameras whose is3dControl is 1.
     */
    @Override
    public void onLoadOver() {
        monitorPlayFragment.setIsControl(dataBeans.get(playIndex).getIs3dControl() == 1);
    }

    /**
     * Each new stream gets the current mute setting before the progress is hidden and isPlay set.
     */
    @Override
    public void onPlaySuccess() {
        if (findViewById(R.id.iv_mute).isSelected()) {
            HKVideoPlayer.getInstance().closeSound();
        } else {
            HKVideoPlayer.getInstance().openSound();
        }
        monitorPlayFragment.showProgress(false);
        isPlay = true;
    }

    /**
     * Driven by the stream's on-screen time. Characters 11 to 19 of the formatted time are
     * HH:mm:ss. In playback startTime follows the stream, so a later restart resumes there, and
     * the bar follows unless the user is holding it. In live the bar's "now" limit and day move
     * with the stream.
     */
    @Override
    public void onPlayTime(Calendar oSDTime) {
        playbackFragment.onPlayTime(oSDTime, startTime);
        String time = DateUtils.formatTime(oSDTime.getTimeInMillis(), TIME_FORMAT);
        long allTime = oSDTime.getTimeInMillis();
        int hour = oSDTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        int minutes = oSDTime.get(Calendar.MINUTE) * 60 * 1000;
        int second = oSDTime.get(Calendar.SECOND) * 1000;
        long oSDTimeLong = hour + minutes + second;
        String oSDTimeStr = time.substring(11, 19);
        if (!landTimeBar.isDown())
            tvPlayTime.setText(oSDTimeStr);
        if (!TextUtils.isEmpty(startTime)) {
            startTime = time;
            if (!landTimeBar.isDown())
                landTimeBar.scrollTimeTo2(oSDTimeLong);
        } else {
            landTimeBar.setNowTime(oSDTimeLong);
            landTimeBar.setNowSecond(minutes + second);
            landTimeBar.setCurrentDate(allTime - oSDTimeLong);
        }
    }

    /**
     * Recording is closed and every record button cleared when the stream ends.
     */
    @Override
    public void onPlayFinish() {
        HKVideoPlayer.getInstance().closeRecord();
        if (realTimeFragment != null)
            realTimeFragment.onPlayFinish();
        ivLandRecord.setSelected(false);
        if (ivLandControlRecord != null)
            ivLandControlRecord.setSelected(false);
    }

    //开启广播麦-推流
    private void startTalk() {
        LogUtils.d("startTalk callback=" + HKMonitorModule.callback);
        SendJSMessageUtils.broastcastStart(JSONObject.toJSONString(dataBeans.get(playIndex).getListRadio()));
    }

    //关闭广播麦
    private void stopTalk() {
        SendJSMessageUtils.broastcastEnd(JSONObject.toJSONString(dataBeans.get(playIndex).getListRadio()));
    }

    //广播麦开始推流
    public void broastcastStart(String url) {
        LogUtils.d("broastcastStart callback=" + HKMonitorModule.callback);
        if (!ivLandTalk.isSelected()) {
            LogUtils.d("startMicPush url=" + url);
            RTSPStream.getInstance().startMicPush(url);
            realTimeFragment.setViewSelected(R.id.itv_talk, true);
            ivLandTalk.setSelected(true);
        }
    }

    //广播麦结束
    public void broastcastEnd() {
        if (ivLandTalk.isSelected()) {
            RTSPStream.getInstance().stopMicPush();
            realTimeFragment.setViewSelected(R.id.itv_talk, false);
            ivLandTalk.setSelected(false);
        }
    }

    /**
     * Back first closes the control popup, then leaves landscape, and only from portrait with no
     * popup stops the player and lets the activity close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (landControlPopupWindow != null && landControlPopupWindow.isShowing()) {
                landControlPopupWindow.dismiss();
                return true;
            }
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                mScreenOrientationHelper.portrait();
                return true;
            }
            isPlay = false;
            HKVideoPlayer.getInstance().exit(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main looper and holds the activity weakly; each message hides one menu.
     */
    private static class MyHandler extends Handler {
        public static final int MSG_HIDE_MORE = 0;
        public static final int MSG_HIDE_MORE_FULL = 1;

        private final WeakReference<MonitorPlayActivity> weakReference;

        public MyHandler(MonitorPlayActivity activity) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            MonitorPlayActivity activity = weakReference.get();
            switch (msg.what) {
                case MSG_HIDE_MORE:
                    activity.clMore.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_MORE_FULL:
                    activity.rlLandMenu.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
