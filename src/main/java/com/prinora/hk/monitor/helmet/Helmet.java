/*
 * Keeps one shared SIP phone bridge that registers itself with the SIP library's global listener
 * once the monitor permissions are granted, then turns call, login and group-call callbacks into
 * Handler messages tagged with the WHAT_ codes below. Every message goes through callHandler to
 * each MsgListener in the shared list, so screens subscribe with addListener and read the selected
 * group and member states through the getters. Call-end and cancel callbacks close the audio or
 * video activities directly. onDestroy undoes the registration, stops the handler and clears the
 * singleton, so the next getInstance builds and registers a fresh object.
 */
package com.prinora.hk.monitor.helmet;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.Utility;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.activity.HelmetAudioActivity;
import com.prinora.hk.monitor.activity.HelmetVideoActivity;
import com.prinora.hk.monitor.activity.HelmetVideoInterimActivity;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Helmet implements GlobalSipPhoneListener.OnCallStateChangedListener, GlobalSipPhoneListener.LoginResultListener, GlobalSipPhoneListener.LogoutResultListener,
        GlobalSipPhoneListener.GroupCallListener, GlobalSipPhoneListener.GroupExtenStateListener {

    /**
     * Message.what codes sent through callHandler; only WHAT_LOGIN carries arg1 (always 1) and
     * only WHAT_GROUP_LISTEN carries obj (the string from onGroupListen).
     */
    public static final int WHAT_LOGIN = 0;
    public static final int WHAT_POWER = 1;
    public static final int WHAT_POWER_SUCCEED = 2;
    public static final int WHAT_GROUP_CALL_END=3;//组呼结束
    public static final int WHAT_GROUP_LISTEN=4;//组呼收听
    public static final int WHAT_GROUP_IDLE=5;//组呼空闲
    public static final int WHAT_AUDIO_SUCCEED=6;//语音通话成功
    public static final int WHAT_GROUP_STATE=7;//成员状态更新
    public static final int WHAT_TIME=-1;

    /**
     * Set back to null by onDestroy, so getInstance after a destroy creates a new Helmet and asks
     * for permissions again.
     */
    private static Helmet instance = null;

    private Handler callHandler;

    public SipPhone sipPhone;
    private String selectGroupName;//选择的组名称
    private String selectGroupNum;//选择的组号码
    /**
     * Becomes true on the first group member state callback and is never set back to false by this
     * class.
     */
    private boolean isGroupOk;//是否初始化成功
    /**
     * Replaced as a whole on each onGetGroupExtenState call; listeners read it through getGroupMap
     * after WHAT_GROUP_STATE.
     */
    private Map<String, Map<String, String>> groupMap;//组在线状态数据
    private List<MsgListener> msgListeners;//信息监听器列表
    /**
     * True only after the permission callback has finished registering; onDestroy does nothing
     * while it is false.
     */
    private boolean isRegister;

    /**
     * Double-checked locking, so only one Helmet is built even if two threads race on the first
     * call.
     */
    public static Helmet getInstance() {
        if (instance == null) {
            synchronized (Helmet.class) {
                if (instance == null) {
                    instance = new Helmet();
                }
            }
        }
        return instance;
    }

    /**
     * 添加消息监听器
     *
     * @param listener
     */
    public void addListener(MsgListener listener) {
        // ArrayList allows duplicates, so adding the same listener twice makes it receive every
        // message twice.
        msgListeners.add(listener);
    }

    /**
     * 移除消息监听器
     *
     * @param listener
     */
    public void removeListener(MsgListener listener) {
        // Removes only the first matching entry.
        msgListeners.remove(listener);
    }

    private Helmet() {
        init();
    }

    public Handler getCallHandler() {
        return callHandler;
    }

    private void init() {
        LogUtils.d("Helmet init");
        // 弱引用消息
        msgListeners = new ArrayList<>();
        // The handler gets the same list object, so later add and remove calls change who is
        // dispatched to without rebuilding the handler. The no-argument Handler constructor binds
        // it to the Looper of the thread that first calls getInstance.
        callHandler = new CallHandler(msgListeners);

        LogUtils.d("Helmet checkSelfPermission");
        // Everything in this lambda runs only after the permissions are granted; until then
        // sipPhone is null and no SIP callbacks reach this object.
        PermissionUtils.checkSelfPermission(() -> {
            Activity currentActivity = AppManager.getAppManager().currentActivity();
            JsoaGlobalVar.isLibraryProject = true;
            try {
                // A failure here is only printed; JsoaGlobalVar.versionName keeps whatever value
                // it had.
                PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
                JsoaGlobalVar.versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            CmaSipPhoneHelper.getInstance().setContext(currentActivity.getApplicationContext());
            Utility.listResolution(currentActivity);

            // On Android 10 and later the library's card path is moved to the app's external cache
            // directory; requireNonNull throws if that directory is unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CommonUtil.resetSDCardPath(Objects.requireNonNull(currentActivity.getExternalCacheDir()).getAbsolutePath());
            }
            // sipPhone is set only here, which is why onLoginResult checks it for null.
            sipPhone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
            sipPhone.setVideoActivity(HelmetVideoActivity.class);
            // 添加语音和视频回调
            CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
            // 添加登录和失败监听
            CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
            CmaSipPhoneHelper.getInstance().getGlobalListener().addLogoutResultListener(this);
            //添加组呼回调
            CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
            //添加新组成员状态回调
            CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupExtenStateListener(this);
            if (HKMonitorModule.callback != null) {
                HKMonitorModule.callback.invoke("voice");
            }
            LogUtils.d("Helmet checkSelfPermission finish");
            // Set last, so onDestroy only tears down after every listener above was added.
            isRegister = true;

        }, getPermissions());
    }

    private String[] getPermissions() {
        // Android 13 and later use their own permission list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.monitorPermissionsAPI33;
        }
        return PermissionUtils.monitorPermissions;
    }

    public void onDestroy() {
        if (isRegister) {
            // Unsubscribes the current group before the listeners are removed.
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().unSubscribeGroupState(selectGroupNum);
            // 销毁语音视频回调
            CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
            // 销毁登录和失败监听
            CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
            CmaSipPhoneHelper.getInstance().getGlobalListener().removeLogoutResultListener(this);
            //销毁组呼回调
            CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
            //销毁成员状态回调
            CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupExtenStateListener(this);
            sipPhone.destroy();
            if (callHandler != null) {
                // Drops pending messages such as a delayed WHAT_GROUP_STATE; callbacks arriving
                // later see null and send nothing.
                callHandler.removeCallbacksAndMessages(null);
                callHandler = null;
            }
            isRegister = false;
            instance = null;
        }
    }

    /**
     * Static so it holds no reference to Helmet; it reaches the listener list only through a
     * WeakReference.
     */
    private static class CallHandler extends Handler {
        private WeakReference<List<MsgListener>> weakReference;

        CallHandler(List<MsgListener> list) {
            super();
            weakReference = new WeakReference<>(list);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches in the order listeners were added; adding or removing a listener from
            // inside handleMessage changes the list during iteration, and ArrayList's iterator
            // then throws ConcurrentModificationException.
            for (MsgListener listener : weakReference.get()) {
                listener.handleMessage(msg);
            }
        }
    }

    /**
     * 信息回调
     */
    public interface MsgListener {
        void handleMessage(Message msg);
    }

    public String getSelectGroupName() {
        return selectGroupName;
    }

    public String getSelectGroupNum() {
        return selectGroupNum;
    }

    public boolean isGroupOk() {
        return isGroupOk;

    }

    public Map<String, Map<String, String>> getGroupMap() {
        return groupMap;
    }

    @Override
    public void onGetGroupExtenState(Map<String, Map<String, String>> map) {
        LogUtils.d("onGetGroupExtenState " + map);
        if (!isGroupOk) {
            isGroupOk = true;
        }
        groupMap = map;
        if(callHandler!=null) {
            LogUtils.d("sendEmptyMessage " + map.entrySet().size());
            if (callHandler.hasMessages(WHAT_GROUP_STATE)) {
                callHandler.removeMessages(WHAT_GROUP_STATE);
            }
            callHandler.sendEmptyMessageDelayed(WHAT_GROUP_STATE, 50);
        }

    }

    @Override
    public void onGroupDestinationSet(Object tGroupMember) {
        LogUtils.e(tGroupMember.toString());
    }

    @Override
    public void onGroupDestinationRemove(String iNewDstUri) {
        LogUtils.e(iNewDstUri);
    }


    @Override
    public void onIncomingCall(String iPhone) {
        LogUtils.e(iPhone);
    }

    @Override
    public void onIncomingVideoCall(String iPhone) {
        LogUtils.e(iPhone);

    }

    @Override
    public void onIncomingCallCanceled(String iPhone) {
        LogUtils.e(iPhone);

    }

    @Override
    public void onIncomingVideoCallCanceled(String iPhone) {
        LogUtils.e(iPhone);

    }

    @Override
    public void onTakeAudioCallOK() {
        LogUtils.e("onTakeAudioCallOK");

    }

    @Override
    public void onTakeVideoCallOK(String iPhone) {
        LogUtils.e("onTakeVideoCallOK");
    }

    @Override
    public void onOutgoingRinging() {
        LogUtils.e("onOutgoingRinging");

    }

    @Override
    public void onOutgoingCallCanceled(int errorCode) {
        LogUtils.e(errorCode + "");
        // A cancelled outgoing audio call closes the audio screen.
        AppManager.getAppManager().finishActivity(HelmetAudioActivity.class);
    }

    @Override
    public void onOutgoingVideoCallCanceled(int errorCode) {
        LogUtils.e("onOutgoingVideoCallCanceled==" + errorCode);
        // Video uses two screens, so both are closed.
        AppManager.getAppManager().finishActivity(HelmetVideoActivity.class);
        AppManager.getAppManager().finishActivity(HelmetVideoInterimActivity.class);
    }

    @Override
    public void onOutgoingCallTook() {
        LogUtils.e("onOutgoingCallTook");
        if(callHandler!=null){
            // The answered outgoing audio call is reported as WHAT_AUDIO_SUCCEED.
            callHandler.sendEmptyMessage(WHAT_AUDIO_SUCCEED);
        }
    }

    @Override
    public void onOutgoingVideoCallTook() {
        LogUtils.e("onOutgoingVideoCallTook");

    }

    @Override
    public void onEndAudioCallOK() {
        LogUtils.e("onEndAudioCallOK");
        AppManager.getAppManager().finishActivity(HelmetAudioActivity.class);

    }

    @Override
    public void onEndVideoCallOK() {
        LogUtils.e("onEndVideoCallOK");
        AppManager.getAppManager().finishActivity(HelmetVideoActivity.class);
        AppManager.getAppManager().finishActivity(HelmetVideoInterimActivity.class);

    }

    @Override
    public void onPttCallState(int state) {
        LogUtils.e(state + "");

    }

    //登录成功
    @Override
    public void onLoginResult(int result) {
        // Only results 0, 1 and 6 are treated as a successful login; any other result sends
        // nothing.
        if (result == 0 || result == 1 || result == 6) {
            if (sipPhone != null) {
                // Incoming calls are allowed before listeners are told about the login.
                sipPhone.allowAcceptCall();
            }
            if (callHandler != null) {
                Message msg = Message.obtain();
                msg.what = WHAT_LOGIN;
                msg.arg1 = 1;
                callHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onJoinGroupOK(String groupName, String groupNum) {

    }

    @Override
    public void onLogoutResult(int result) {

    }

    @Override
    public void onOutPreferGroup(String arg0, String arg1) {
        LogUtils.e(arg0 + "----" + arg1);
    }

    @Override
    public void onGroupIdle() {
        if(callHandler!=null){
            callHandler.sendEmptyMessage(WHAT_GROUP_IDLE);
        }
    }

    @Override
    public void onGroupFree() {

        if (callHandler != null) {
            callHandler.sendEmptyMessage(WHAT_GROUP_CALL_END);
        }
    }

    @Override
    public void onGroupListen(String arg0) {
        LogUtils.d(arg0);
        if (callHandler != null) {
            Message msg = Message.obtain();
            msg.what = WHAT_GROUP_LISTEN;
            // obj carries the string passed to onGroupListen.
            msg.obj = arg0;
            callHandler.sendMessage(msg);
        }
    }

    @Override
    public void onGroupTalk() {
        //组呼成功
        if (callHandler != null) {
            // Talk granted is sent as WHAT_POWER_SUCCEED, while onGroupTalkApplying sends
            // WHAT_POWER for a pending request.
            callHandler.sendEmptyMessage(WHAT_POWER_SUCCEED);
        }
    }

    @Override
    public void onGroupTalkApplying() {
        if (callHandler != null) {
            callHandler.sendEmptyMessage(WHAT_POWER);
        }
    }

    @Override
    public void onHaveUpGroup(String groupUri, boolean flag) {

        // The selection comes from getOutPreferGroup, not from the arguments; the text is split on
        // commas, so "GroupA,8001" gives name GroupA and number 8001. With fewer than two parts
        // the selection stays as it was, and parts after the second are ignored.
        String preferGroup = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOutPreferGroup();
        String[] split = preferGroup.split(",");
        if (split.length > 1) {
            //首选组
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().unSubscribeGroupState(selectGroupNum);
            selectGroupName = split[0];
            selectGroupNum = split[1];
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().subscribeGroupState(selectGroupNum);
        }
    }

    @Override
    public void haveExitGroup() {

    }


}
