/*
 * Bridges a uni-app script layer to native camera monitoring screens. Each script-callable method
 * does one of three things: it launches an activity with intent extras, it forwards a JSON payload
 * to whichever activity AppManager reports as current, or it manages PlayerView overlays added to
 * the current activity's content view. The token saved by openHKMonitor is reused by
 * openVideoPlay, openVideo and openVideos. The single-view methods share hkPlayView and
 * openVideoBean. The multi-view methods share hkPlayViews and openVideoBeans, where each view's
 * tag is its index in that list. Public static fields carry the last callback, call type and talk
 * flag across module instances.
 */
package com.prinora.hk.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.activity.CreateTrackActivity;
import com.prinora.hk.monitor.activity.HelmetActivity;
import com.prinora.hk.monitor.activity.HelmetAudioActivity;
import com.prinora.hk.monitor.activity.HelmetVideoInterimActivity;
import com.prinora.hk.monitor.activity.MonitorListActivity;
import com.prinora.hk.monitor.activity.MonitorPlayActivity;
import com.prinora.hk.monitor.activity.TrackActivity;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.audio.RTSPStream;
import com.prinora.hk.monitor.bean.CameraListData;
import com.prinora.hk.monitor.bean.OpenVideoBean;
import com.prinora.hk.monitor.bean.OpenVideoListBean;
import com.prinora.hk.monitor.bean.SiteAndCameraDataBean;
import com.prinora.hk.monitor.utils.FileUtils;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.PermissionUtils;
import com.prinora.hk.monitor.utils.ToastUtils;
import com.prinora.hk.monitor.widget.PlayerView;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 海康监控模块
 */
public class HKMonitorModule extends UniModule {
    private static final String TAG = HKMonitorModule.class.getSimpleName();
    /**
     * Holds the callback from the most recent setHKCameraList or call invocation; each of those
     * calls overwrites it.
     */
    public static UniJSCallback callback;
    /**
     * Assigned only in startTest, so it stays null until the test page has been opened once.
     */
    public static HKMonitorModule hkMonitorModule;
    /**
     * Set by setShowTalk; getBoolean returns a boxed value that is unboxed here, so the payload
     * must contain isShowTalk.
     */
    public static boolean isShowTalk;
    /**
     * Last callType passed to call: 1 selects the video interim screen and any other value the
     * audio screen.
     */
    public static int callType;

    /**
     * Stays null until openHKMonitor runs; every later player or play screen receives whatever
     * value it holds then.
     */
    private String token; // 登录需要令牌

    /**
     * 应用启动
     */
    @UniJSMethod
    public void onStart() {
        // Logs the JVM's os.arch property, which names the device CPU architecture.
        LogUtils.e("onStart " + System.getProperty("os.arch"));
        // Registers the host page's activity with AppManager so currentActivity can resolve it;
        // the cast requires the uni context to be an Activity.
        AppManager.getAppManager().addActivity((Activity) mUniSDKInstance.getContext());
        FileUtils.initPath(mUniSDKInstance.getContext());
    }

    /**
     * 应用关闭
     */
    @UniJSMethod
    public void onStop() {
        LogUtils.e("onStop");
        // Undoes the registration made in onStart, so the host activity is no longer tracked.
        AppManager.getAppManager().removeActivity((Activity) mUniSDKInstance.getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results on to PermissionUtils so requests made through it, such as the one in
        // setHKCameraList, can complete.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 跳转原生模块
     */
    private void startActivity(Intent intent) {
        // Every launch in this class uses the uni instance's context rather than a stored
        // activity.
        mUniSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 打开海康威视
     */
    @UniJSMethod
    public void openHKMonitor(JSONObject jsonObject) {
        token = jsonObject.getString("token"); // 令牌（跳转前任务要有令牌）
        String hkCameraId = jsonObject.getString("hkCameraId");
        // getLongValue yields 0 for a missing siteId, so the camera list can open without one.
        long siteId = jsonObject.getLongValue("siteId");
        LogUtils.i(TAG, token + " " + hkCameraId + " " + siteId);
        Intent intent;
        // Missing or empty hkCameraId opens the camera list with only the token; otherwise the
        // play screen also gets the camera and site. For example, {token:"t", hkCameraId:"c1"}
        // opens the play screen with siteId 0.
        if (TextUtils.isEmpty(hkCameraId)) {
            intent = new Intent(mUniSDKInstance.getContext(), MonitorListActivity.class);
            intent.putExtra("token", token);
        } else {
            intent = new Intent(mUniSDKInstance.getContext(), MonitorPlayActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("hkCameraId", hkCameraId);
            intent.putExtra("siteId", siteId);
        }
        startActivity(intent);
    }

    /**
     * 打开海康威视监控测试页面
     */
    @UniJSMethod
    public void startTest() {
        // Publishes this instance through the static field before the test page is started.
        hkMonitorModule = this;
        startActivity(new Intent(mUniSDKInstance.getContext(), Test.class));
    }

    /**
     * 获取海康威视的监控列表
     */
    @UniJSMethod
    public void setHKCameraList(JSONObject jsonObject, final UniJSCallback callback) {
        LogUtils.i(jsonObject.toString());
        // Kept in the static field as well as captured by the lambda, so code reading
        // HKMonitorModule.callback sees the latest one.
        HKMonitorModule.callback = callback;
        // The payload is turned into a string up front, so the permission lambda captures only
        // that string.
        final String json = jsonObject.toString();
        PermissionUtils.checkSelfPermission(() -> {
            // 成功回调
            SiteAndCameraDataBean siteAndCameraDataBean = JSONObject.parseObject(json, SiteAndCameraDataBean.class);
            // A parsed bean puts its data into the CameraListData singleton; whether or not
            // parsing succeeds, the callback still receives the start event.
            if (siteAndCameraDataBean != null) {
                CameraListData.getInstance().setDataBean(siteAndCameraDataBean.getData());
            } else {
                ToastUtils.toastShort("未获取权限！");
            }
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("name", "start");
                // invokeAndKeepAlive leaves the callback usable, so the same script function can
                // be invoked again later.
                callback.invokeAndKeepAlive(data);
            }
        }, PermissionUtils.monitorPermissions);
    }

    /**
     * 设置是否显示对讲功能
     */
    @UniJSMethod
    public void setShowTalk(JSONObject jsonObject) {
        isShowTalk = jsonObject.getBoolean("isShowTalk");
    }

    /**
     * 设置播放URL
     */
    @UniJSMethod
    public void setPlayURL(JSONObject jsonObject) {
        String url = jsonObject.getString("data");
        Activity activity = AppManager.getAppManager().currentActivity();
        LogUtils.d(jsonObject.toString());
        // Like the forwarding methods below, this acts only when the current activity is the
        // expected screen; on any other screen the payload is silently dropped.
        if (activity instanceof MonitorPlayActivity) {
            ((MonitorPlayActivity) activity).startPlay(url);
        }
    }

    /**
     * 设置录像
     */
    @UniJSMethod
    public void setRecord(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        LogUtils.d(jsonObject.toString());
        // The whole payload is handed over as a JSON string for the play screen to parse.
        if (activity instanceof MonitorPlayActivity) {
            ((MonitorPlayActivity) activity).setRecord(jsonObject.toString());
        }
    }

    /**
     * 设置预置点列表
     */
    @UniJSMethod
    public void presetList(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity instanceof MonitorPlayActivity) {
            ((MonitorPlayActivity) activity).setPresetList(jsonObject.toString());
        }
    }

    /**
     * 获取预置点
     */
    @UniJSMethod
    public void getPreset(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // Sends the same data to setPresetList as presetList does.
        if (activity instanceof MonitorPlayActivity) {
            ((MonitorPlayActivity) activity).setPresetList(jsonObject.toString());
        }
    }

    /**
     * 设置巡航列表
     */
    @UniJSMethod
    public void setCruise(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // Cruise data only reaches the track screen; the create screen uses setCruiseInfo instead.
        if (activity instanceof TrackActivity) {
            ((TrackActivity) activity).setCruise(jsonObject.toString());
        }
    }

    /**
     * 设置巡航信息
     */
    @UniJSMethod
    public void setCruiseInfo(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity instanceof CreateTrackActivity) {
            ((CreateTrackActivity) activity).setCruiseInfo(jsonObject.toString());
        }
    }

    /**
     * 设置Message
     */
    @UniJSMethod
    public void setMessage(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity instanceof MonitorPlayActivity) {
            ((MonitorPlayActivity) activity).setMessage(jsonObject.toString());
        }
    }

    /**
     * 根据用户id查询
     */
    @UniJSMethod
    public void queryByUserId(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // Checks the three helmet screens in order and forwards to the first that matches the
        // current activity.
        if (activity instanceof HelmetActivity) {
            ((HelmetActivity) activity).queryByUserId(jsonObject.toString());
        } else if (activity instanceof HelmetVideoInterimActivity) {
            ((HelmetVideoInterimActivity) activity).queryByUserId(jsonObject.toString());
        } else if (activity instanceof HelmetAudioActivity) {
            ((HelmetAudioActivity) activity).queryByUserId(jsonObject.toString());
        }
    }

    /**
     * 获取可以打电话的对象
     */
    @UniJSMethod
    public void getBySiteIdAndDevType(JSONObject jsonObject) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // Only the helmet screen handles this query; the video and audio helmet screens ignore it.
        if (activity instanceof HelmetActivity) {
            ((HelmetActivity) activity).getBySiteIdAndDevType(jsonObject.toString());
        }
    }

    /**
     * 呼叫安全帽
     */
    @UniJSMethod
    public void call(JSONObject jsonObject, final UniJSCallback callback) {
        HKMonitorModule.callback = callback;
        // getIntValue yields 0 when callType is missing, which takes the audio branch below.
        callType = jsonObject.getIntValue("callType");
        LogUtils.e(jsonObject.toString());
        String hatNum = jsonObject.getString("hatNum");
        String hatName = jsonObject.getString("hatName");
        Bundle bundle = new Bundle();
        bundle.putString("id", hatNum);
        bundle.putString("name", hatName);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // callType 1 opens the video interim screen; 0, 2 or any other value opens the audio
        // screen, both with the hat number and name as extras.
        if (callType == 1) {
            intent.setClass(mUniSDKInstance.getContext(), HelmetVideoInterimActivity.class);
        } else {
            intent.setClass(mUniSDKInstance.getContext(), HelmetAudioActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 打开视频播放
     */
    @UniJSMethod
    public void openVideoPlay(JSONObject jsonObject) {
        LogUtils.i(TAG, jsonObject.toString());
        String hkCameraId = jsonObject.getString("hkCameraId");
        // getLongValue yields 0 for a missing siteId or startTime, as in openHKMonitor.
        long siteId = jsonObject.getLongValue("siteId");
        long startTime = jsonObject.getLongValue("startTime");
        Intent intent = new Intent(mUniSDKInstance.getContext(), MonitorPlayActivity.class);
        // Uses the token stored by the last openHKMonitor, which is null if that method never ran.
        intent.putExtra("token", token);
        intent.putExtra("hkCameraId", hkCameraId);
        intent.putExtra("siteId", siteId);
        intent.putExtra("startTime", startTime);
        startActivity(intent);
    }

    /**
     * 喊话开始广播
     */
    @UniJSMethod
    public void broastcastStart(JSONObject jsonObject) {
        int code = jsonObject.getIntValue("code");
        // Any code other than 1000, including a missing code read as 0, does nothing.
        if (code == 1000) {
            Activity activity = AppManager.getAppManager().currentActivity();
            String url = jsonObject.getString("url");
            // The play screen runs the broadcast itself; on any other screen the RTSPStream
            // singleton pushes microphone audio to the url.
            if (activity instanceof MonitorPlayActivity) {
                ((MonitorPlayActivity) activity).broastcastStart(url);
            } else {
                RTSPStream.getInstance().startMicPush(url);
            }
        }
    }

    /**
     * 喊话结束广播
     */
    @UniJSMethod
    public void broastcastEnd(JSONObject jsonObject) {
        int code = jsonObject.getIntValue("code");
        // Mirrors broastcastStart: the end request is dropped unless the code is 1000, and the
        // same screen check picks who stops the push.
        if (code == 1000) {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity instanceof MonitorPlayActivity) {
                ((MonitorPlayActivity) activity).broastcastEnd();
            } else {
                RTSPStream.getInstance().stopMicPush();
            }
        }
    }

    /**
     * 显示Toast
     */
    @UniJSMethod
    public void showToast(JSONObject jsonObject) {
        String msg = jsonObject.getString("msg");
        // Missing or empty messages show nothing.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.toastShort(msg);
        }
    }

    /**
     * 获取存储路径
     */
    @UniJSMethod
    public void getStoragePath(UniJSCallback callback) {
        // With no callback the path is not reported at all; otherwise it is sent once under the
        // key path.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("path", FileUtils.SD_PATH);
            callback.invoke(data);
        }
    }

    /**
     * 打开海康威视视频
     */
    @UniJSMethod
    public void openVideo(JSONObject jsonObject) {
        LogUtils.i(TAG, jsonObject.toString());
        // The parsed bean must have both its react and videoParam parts, since they are
        // dereferenced without checks.
        openVideoBean = JSONObject.parseObject(jsonObject.toString(), OpenVideoBean.class);
        int x = openVideoBean.getReact().getX();
        int y = openVideoBean.getReact().getY();
        int w = openVideoBean.getReact().getW();
        int h = openVideoBean.getReact().getH();
        // A width or height of 0 becomes MATCH_PARENT (-1). For example, react {x:0, y:200, w:0,
        // h:400} yields a full-width view 400 tall, 200 from the top.
        if (w == 0) {
            w = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        if (h == 0) {
            h = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        // One view is reused across openVideo calls until exitVideo. init runs only when the view
        // is created, so token, isOnline and is3dControl from later calls are not applied.
        if (hkPlayView == null) {
            hkPlayView = new PlayerView(mUniSDKInstance.getContext());
            hkPlayView.init(token, openVideoBean.getVideoParam().getIsOnline(), openVideoBean.getVideoParam().getIs3dControl());
        }
        hkPlayView.startPlay(openVideoBean.getVideoParam().getUrl(), openVideoBean.getVideoParam().getHkCameraId());
        // The x and y values become left and top margins, so the view is placed relative to the
        // content view's top-left corner.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(w, h);
        linearParams.leftMargin = x;
        linearParams.topMargin = y;
        hkPlayView.setLayoutParams(linearParams);

        // The player is laid over the current activity's android.R.id.content view, not a layout
        // owned by this module.
        ViewGroup view = (ViewGroup)AppManager.getAppManager().currentActivity().getWindow()
                .getDecorView().findViewById(android.R.id.content);
        LogUtils.e("开始添加视图");
        view.addView(hkPlayView);
        LogUtils.e("视图添加完成");
    }

    private OpenVideoBean openVideoBean; // 打开视频的实体类
    /**
     * Entries of the last openVideos or changeVideos list; views look up their entry by tag index.
     */
    private List<OpenVideoBean> openVideoBeans = new ArrayList<>(); // 打开视频的实体类
    /**
     * Views created by openVideos, removed and emptied only by exitVideos.
     */
    private List<PlayerView> hkPlayViews = new ArrayList<>(); // 海康威视视频视图
    private PlayerView hkPlayView; // 海康威视视频视图
    /**
     * 打开列表多个视频
     */
    @UniJSMethod
    public void openVideos(JSONObject jsonObject) {
        LogUtils.i(TAG, jsonObject.toString());
        OpenVideoListBean openVideoListBean = JSONObject.parseObject(jsonObject.toString(), OpenVideoListBean.class);
        // Tears down views from an earlier call first, so openVideos replaces the grid instead of
        // adding to it.
        exitVideos(jsonObject);
        openVideoBeans = openVideoListBean.getVideos();
        for (int i = 0; i < openVideoBeans.size(); i++) {
            OpenVideoBean openVideoBean = openVideoBeans.get(i);
            // Only entries whose videoFrom is "1" or "3" get a view; the others are skipped but
            // keep their index. For example, [A from "2", B from "1"] creates one view tagged 1.
            if (TextUtils.equals(openVideoBean.getVideoParam().getVideoFrom(), "1") || TextUtils.equals(openVideoBean.getVideoParam().getVideoFrom(), "3")) {
                int x = openVideoBean.getReact().getX();
                int y = openVideoBean.getReact().getY();
                int w = openVideoBean.getReact().getW();
                int h = openVideoBean.getReact().getH();
                if (w == 0) {
                    w = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                if (h == 0) {
                    h = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
                PlayerView hkPlayView = new PlayerView(mUniSDKInstance.getContext());
                // Unlike openVideo, every view here is new, so each one is initialised with its
                // own entry's settings.
                hkPlayView.init(token, openVideoBean.getVideoParam().getIsOnline(), openVideoBean.getVideoParam().getIs3dControl());
                hkPlayView.startPlay(openVideoBean.getVideoParam().getUrl(), openVideoBean.getVideoParam().getHkCameraId());
                hkPlayViews.add(hkPlayView);
                // The tag is the entry's position in the full list, not in hkPlayViews;
                // changeVideos and resumeVideos rely on it.
                hkPlayView.setTag(i);
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(w, h);
                linearParams.leftMargin = x;
                linearParams.topMargin = y;
                hkPlayView.setLayoutParams(linearParams);

                ViewGroup view = (ViewGroup)AppManager.getAppManager().currentActivity().getWindow()
                        .getDecorView().findViewById(android.R.id.content);
                // Each view is added to the current activity's content view, in list order.
                view.addView(hkPlayView);
            }
        }
    }

    /**
     * 切换所有列表视频
     */
    @UniJSMethod
    public void changeVideos(JSONObject jsonObject) {
        OpenVideoListBean openVideoListBean = JSONObject.parseObject(jsonObject.toString(), OpenVideoListBean.class);
        openVideoBeans = openVideoListBean.getVideos();
        // Each view is restarted with the entry at its tag index in the new list, so the new list
        // must keep the layout given to openVideos.
        if (!hkPlayViews.isEmpty()) {
            for (int i = 0; i < hkPlayViews.size(); i++) {
                // The tag holds a boxed int set in openVideos, so the cast and the list lookup
                // both depend on that call having run.
                int index = (Integer) hkPlayViews.get(i).getTag();
                hkPlayViews.get(i).stopPlay();
                // Each view is stopped before restarting with its new url and camera id.
                hkPlayViews.get(i).startPlay(openVideoBeans.get(index).getVideoParam().getUrl(), openVideoBeans.get(index).getVideoParam().getHkCameraId());
            }
        }
    }

    /**
     * 暂停视频
     */
    @UniJSMethod
    public void pauseVideo(JSONObject jsonObject) {
        // Stops the single view but keeps it attached, so resumeVideo can restart it.
        if (hkPlayView != null) {
            hkPlayView.stopPlay();
        }
    }

    /**
     * 暂停所有视频
     */
    @UniJSMethod
    public void pauseVideos(JSONObject jsonObject) {
        // Stops every view from openVideos; the views stay attached and listed.
        for (PlayerView hkPlayView : hkPlayViews) {
            hkPlayView.stopPlay();
        }
    }

    /**
     * 恢复视频
     */
    @UniJSMethod
    public void resumeVideo(JSONObject jsonObject) {
        if (hkPlayView != null) {
            // Shows the progress indicator, then restarts with the url and camera id from the last
            // openVideo or changeVideo payload.
            hkPlayView.showProgress(true);
            hkPlayView.startPlay(openVideoBean.getVideoParam().getUrl(), openVideoBean.getVideoParam().getHkCameraId());
        }
    }

    /**
     * 恢复所有视频
     */
    @UniJSMethod
    public void resumeVideos(JSONObject jsonObject) {
        for (int i = 0; i < hkPlayViews.size(); i++) {
            // Pairs each view with the entry at its tag index in the list stored by the last
            // openVideos or changeVideos call.
            int index = (Integer) hkPlayViews.get(i).getTag();
            hkPlayViews.get(i).startPlay(openVideoBeans.get(index).getVideoParam().getUrl(), openVideoBeans.get(index).getVideoParam().getHkCameraId());
        }
    }

    /**
     * 切换视频
     */
    @UniJSMethod
    public void changeVideo(JSONObject jsonObject) {
        // The stored bean is replaced even when no view exists, so a later resumeVideo plays this
        // entry.
        openVideoBean = JSONObject.parseObject(jsonObject.toString(), OpenVideoBean.class);
        if (hkPlayView != null) {
            hkPlayView.stopPlay();
            // The view keeps its position and size; only the stream source changes.
            hkPlayView.startPlay(openVideoBean.getVideoParam().getUrl(), openVideoBean.getVideoParam().getHkCameraId());
        }
    }

    /**
     * 退出视频
     */
    @UniJSMethod
    public void exitVideo(JSONObject jsonObject) {
        if (hkPlayView != null) {
            // The field is cleared after removal, so a later openVideo creates and initialises a
            // new view.
            hkPlayView.exit(true);
            if (hkPlayView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup)hkPlayView.getParent();
                viewGroup.removeView(hkPlayView);
            }
            hkPlayView = null;
        }
    }

    /**
     * 退出所有视频
     */
    @UniJSMethod
    public void exitVideos(JSONObject jsonObject) {
        for (int i = 0; i < hkPlayViews.size(); i++) {
            PlayerView hkPlayView = hkPlayViews.get(i);
            // Same teardown as exitVideo, applied to each view in the list.
            hkPlayView.exit(true);
            if (hkPlayView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup)hkPlayView.getParent();
                viewGroup.removeView(hkPlayView);
            }
        }
        // Clearing both lists drops the module's references, so resumeVideos and pauseVideos do
        // nothing until openVideos runs again.
        openVideoBeans.clear();
        hkPlayViews.clear();
    }
}
