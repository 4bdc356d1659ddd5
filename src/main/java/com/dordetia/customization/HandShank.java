/*
 * Bridges an H232 command client and the SIP phone in both directions. Requests from the client
 * (dial, hang up, group calls, video, short messages, login, logout, volume, location, microphone)
 * arrive as Messages on a dedicated handler thread, where MessageHandler unpacks each AsyncResult
 * and calls the SIP phone or the platform. SIP listener callbacks go the other way, turning call,
 * group, login and message events into send calls on the client, each paired with a reply Message
 * whose result the same handler only logs. The client, handler and initialized flag are static and
 * set up once, so later instances reuse them. Call direction and peer number live in fields
 * written when a call starts and read when it is taken, canceled or ended.
 */
package com.dordetia.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.customization.common.sipstate.SipGlobals;
import com.dordetia.customization.common.h232.H232Command;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.media.MyWaitingtoneManager;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards H232 handset requests to the SIP phone and reports SIP phone events
 * back through the H232 command client.
 */

public class HandShank
        implements GlobalSipPhoneListener.LoginResultListener, GlobalSipPhoneListener.LogoutResultListener,
        GlobalSipPhoneListener.GroupCallListener, GlobalSipPhoneListener.MessageStateListener, GlobalSipPhoneListener.OnCallStateChangedListener,
        GlobalSipPhoneListener.DynamicGroupListener {
    private static String TAG = "Test-jsoasdkNanjing";
    /**
     * Absolute path of the login info file. initSipPhone reads byte 36 of it, and
     * AutoLoginChangeBroadcastReceiver rewrites that byte.
     */
    private final String loginInfoPath = "/sdcard/loginInfo";
    /**
     * Static, so every instance shares it. It is null until initHandlerThread runs, and every
     * listener callback below dereferences it.
     */
    static H232Command requestClient;
    /**
     * Set true in onIncomingCall and false by an H232 dial request. onEndAudioCallOK reads it to
     * choose between the incoming and the outgoing state report.
     */
    boolean audioCallIncoming; // indicate that audio call is  incoming
    /**
     * Set true in onIncomingVideoCall and false by an H232 video dial request. onEndVideoCallOK
     * reads it to pick the incoming or outgoing video report.
     */
    boolean videoCallIncoming; // indicate that video call is incoming
    /**
     * Taken from the dial request or parsed from the caller URI in onIncomingCall. Every audio
     * state report sends it until the next call overwrites it.
     */
    String audioCallNumber; // the sipNum of audio call
    String videoCallNumber; // the sipNum of video call
    /**
     * Runs on the looper of the thread started in initHandlerThread, so H232 requests and reply
     * results are handled one at a time on that thread. MessageHandler is an inner class, so this
     * static handler stays bound to the instance that created it.
     */
    static MessageHandler handler; // handler of message associate to requestClient
    static int retryCount;

    /**
     * Assigned only in initSipPhone, which runs only while initialized is false. An instance built
     * after the first therefore keeps null here.
     */
    private SipPhone sipPhone = null;
    Context context;
    SharedPreferences preferences;
    AutoLoginChangeBroadcastReceiver autoLoginReceiver;
    /**
     * Kept from the last H232 login request so that onLoginResult can save it once login succeeds.
     * Indexes 0 to 3 are the user name, password, server and port passed to login.
     */
    String[] loginParams;
    /**
     * Static: it guards the one-time listener registration and handler thread setup across all
     * instances.
     */
    static boolean initialized; // is service already been initialized?

    /**
     * Takes the context and preferences from the helper and registers the auto-login receiver for
     * the "auto_login_change" action. The receiver is registered on every construction, while
     * initService does its setup only once.
     */
    public HandShank() {
        context = CmaSipPhoneHelper.getInstance().getContext();
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        autoLoginReceiver = new AutoLoginChangeBroadcastReceiver();
        IntentFilter autoLoginFilter = new IntentFilter();
        autoLoginFilter.addAction("auto_login_change");
        CmaSipPhoneHelper.getInstance().getContext().registerReceiver(autoLoginReceiver, autoLoginFilter);
        initService();
    }

    /**
     * Does its setup at most once, in a fixed order: SIP phone and listeners first, then the
     * handler thread and H232 client. Every call, including repeats, sends a logout result with
     * state 1 to the client. That send needs requestClient and handler, which the first call
     * creates before reaching it.
     */
    public void initService() {
        if (!initialized) { // if have not been initialized

            DordetiaLog.v(TAG, "to init service ******");

            // initialize SipPhone
            initSipPhone();
            DordetiaLog.v(TAG, "sipPhone init OK");

            initialized = true;

            // initHandler
            initHandlerThread();

        }
        // always report state 1
        requestClient.sendLogoutResult(1, handler.obtainMessage(34482));
    }

    /**
     * Gets the SIP phone and adds this object to six listener groups on the shared global
     * listener. It then copies the auto-login flag from the login info file into
     * SharedPreferences.
     */
    private void initSipPhone() {
        sipPhone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();

        // add listeners
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addMessageStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addDynamicGroupListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLogoutResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);

        // byte 36 of the login info file holds the auto-login flag (1 = disabled)
        String logiinInfo = FileRwUtils.getFileContent(loginInfoPath);
        // An empty result leaves the stored auto_login value untouched.
        if (!logiinInfo.equals("")) {
            // getBytes uses the platform default charset, which is UTF-8 on Android, so index 36
            // is a byte offset rather than a character index. The receiver writes the file back as
            // UTF-8.
            byte[] logiinInfoB = logiinInfo.getBytes();
            DordetiaLog.v(TAG, "logiinInfoB.length:" + logiinInfoB.length);
            // Content shorter than 37 bytes has no byte 36 and is ignored. Example: if the byte at
            // 36 is 1, auto_login becomes false. Any other value, such as 0 or 49 (the character
            // '1'), makes it true.
            if (logiinInfoB.length >= 37) {
                SharedPreferences.Editor edit = preferences.edit();
                if ((int) logiinInfoB[36] == 1) {
                    DordetiaLog.v(TAG, "关闭自动登录");
                    edit.putBoolean("auto_login", false);
                } else {
                    DordetiaLog.v(TAG, "开启自动登录");
                    edit.putBoolean("auto_login", true);
                }
                // commit writes synchronously, so the flag is stored before initService goes on.
                edit.commit();
                DordetiaLog.v(TAG, "logiinInfoB[36]:" + logiinInfoB[36]);
            }
        }
    }

    /**
     * Removes this object from the six listener groups that initSipPhone added it to. The
     * broadcast receiver and the handler thread are left as they are.
     */
    public void unregisterListeners() {
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeMessageStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeDynamicGroupListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLogoutResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
    }

    /**
     * Starts a looper thread, binds the static handler to it, then creates the H232 client. It
     * registers the handler for each request type under its own what code. Those codes must match
     * the cases in MessageHandler.handleMessage; a code with no case is dropped without any log
     * beyond the generic one.
     */
    private void initHandlerThread() {
        DordetiaLog.v(TAG, "initHC");
        // Nothing in this class quits this thread.
        HandlerThread hThread = new HandlerThread("JCC Handler Thread");
        hThread.start();
        handler = new MessageHandler(hThread.getLooper());

        requestClient = new H232Command(context);

        // register reguests events
        requestClient.registerForDial(handler, 34464);
        requestClient.registerForHangup(handler, 34465);
        requestClient.registerForPickup(handler, 34466);
        requestClient.registerForSetMute(handler, 34467);
        requestClient.registerForSetMode(handler, 34468);
        requestClient.registerForGroupCallApply(handler, 34469);
        requestClient.registerForGroupCallRelease(handler, 34470);
        requestClient.registerForGroupChange(handler, 34471);
        requestClient.registerForGroupSetMode(handler, 34472);
        requestClient.registerForVideoDial(handler, 34473);
        requestClient.registerForVideoHangup(handler, 34474);
        requestClient.registerForVideoPickup(handler, 34475);
        requestClient.registerForVideoSetSource(handler, 34476);
        requestClient.registerForVideoSetFormat(handler, 34477);
        requestClient.registerForShortMessage(handler, 34478);
        requestClient.registerForLoginRequest(handler, 34479);
        requestClient.registerForLogoutRequest(handler, 34480);
        requestClient.registerForVolumeSet(handler, 34483);
        requestClient.registerForLocationQuery(handler, 34484);
        requestClient.registerForMicEnable(handler, 34485);

    }

    /**
     * Switches on msg.what. Request cases use the codes registered in initHandlerThread and read
     * ar.result: a String number for dial and video requests, an int[] for modes and levels, a
     * String[] for message and login fields. Result cases use the codes passed with send calls and
     * only log status[0]. Each case returns early when ar.exception is set, so a failed request
     * has no effect.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DordetiaLog.v(TAG, "msg:" + msg.toString());

            AsyncResult ar;
            int status[];
            String[] strs;
            switch (msg.what) {

                case 34464: // dial
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 dial request");
                        return;
                    }

                    // The tone started here stops on this request's hang-up, or when
                    // onOutgoingCallTook or onOutgoingCallCanceled fires. The call itself goes
                    // through the helper's phone, not the sipPhone field, so dialing works even
                    // where sipPhone is null.
                    MyWaitingtoneManager.getInstance(context).start();
                    String sipNum = (String) ar.result;

                    // set the sipNum of audio call target as sipNum
                    audioCallNumber = sipNum;

                    // audioCallIncoming = false indicate that it is outgoing call.
                    // audioCallIncoming is checked in onEndAudioCallOK.
                    audioCallIncoming = false;
                    // make a call
                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(sipNum);
                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1001)
                            + " ret:" + sipNum);
                    break;

                case 34465: // hang up
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 hangup request");
                        return;
                    }

                    // The tone is stopped in case the call is still ringing out. endCall runs only
                    // when this instance holds a sipPhone.
                    MyWaitingtoneManager.getInstance(context).stop();
                    if (sipPhone != null)
                        sipPhone.endCall();
                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1002));
                    break;

                case 34466: // pick up
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 pickup request");
                        return;
                    }

                    // Stops any tone before answering. takeCall runs only when sipPhone is set.
                    MyWaitingtoneManager.getInstance(context).stop();
                    // 接听电话
                    if (sipPhone != null)
                        sipPhone.takeCall();
                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1003));
                    break;

                case 34467: // set mute (only logged)
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 set mute request");
                        return;
                    }

                    // Only the first element is read and logged. No mute is applied here; the mic
                    // enable request changes the microphone.
                    int[] mutes = (int[]) ar.result;

                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1001)
                            + " ret:" + mutes[0]);
                    break;

                case 34468: // set mode (only logged)
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 set mode request");
                        return;
                    }

                    // Only the first element is read, and it is only logged.
                    int[] modes = (int[]) ar.result;

                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1005)
                            + " ret:" + modes[0]);
                    break;

                case 34469:// group call apply, there is no param
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group apply");
                        return;
                    }

                    // Like the other group cases, this does nothing beyond the log when sipPhone
                    // is null.
                    if (sipPhone != null)
                        sipPhone.groupCallApply();

                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1006));
                    break;

                case 34470: // group call release
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group release request");
                        return;
                    }

                    if (sipPhone != null)
                        sipPhone.groupCallRelease();

                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1007));
                    break;

                case 34471:// group change
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group set request");
                        return;
                    }

                    // ints[0] is the requested group number. SipGlobals.currentNumber, filled at
                    // login, holds ';'-separated group entries, and the loop keeps the last entry
                    // whose GroupCall.getGroupNum equals that number as text. Example:
                    // currentNumber "A;B" where getGroupNum("B") is "12" and ints[0] is 12 selects
                    // "B". With no match, or a null list, no group change is made.
                    int[] ints = (int[]) ar.result;
                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1008)
                            + " ret:" + ints[0]);

                    String temp = SipGlobals.currentNumber;
                    String groupNums[] = temp == null ? new String[0] : temp.split(";");
                    String changeGroupNum = null;
                    for (int i = 0; i < groupNums.length; i++) {
                        if (GroupCall.getGroupNum(groupNums[i]).equals(String.valueOf(ints[0]))) {
                            changeGroupNum = groupNums[i];
                        }
                    }
                    if (sipPhone != null && changeGroupNum != null)
                        sipPhone.changeGroup(GroupCall.getGroupName(changeGroupNum), GroupCall.getGroupNum(changeGroupNum));
                    break;

                case 34472:// group set mode
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group_set_mode request");
                        return;
                    }

                    // ints was declared in the group change case. The cases of one switch share a
                    // scope, so it is reused here without a declaration.
                    ints = (int[]) ar.result;
                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1009)
                            + " ret:" + ints[0]);
                    break;

                case 34473: // video dial

                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 videodial request");
                        return;
                    }

                    MyWaitingtoneManager.getInstance(context).start();

                    // sipNum was declared in the dial case and is reassigned here. Like dial, the
                    // call goes through the helper's phone.
                    sipNum = (String) ar.result;
                    videoCallNumber = sipNum;

                    // set this false indicate that the videocall is outgoing call.
                    videoCallIncoming = false;
                    // start the video call
                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(sipNum);
                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1010) + " ret:"
                                    + sipNum);
                    break;

                case 34474: // video hang up
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 videohangup request");
                        return;
                    }

                    MyWaitingtoneManager.getInstance(context).stop();

                    // ar.result is read only for the log line; endVideoCall takes no number.
                    sipNum = (String) ar.result;

                    // 挂断视频电话
                    sipPhone.endVideoCall();

                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1011) + " ret:"
                                    + sipNum);
                    break;

                case 34475: // video pickup
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 videopickup request");
                        return;
                    }

                    MyWaitingtoneManager.getInstance(context).stop();

                    // The number is read only for logging; takeVideoCall answers whichever video
                    // call is ringing.
                    sipNum = (String) ar.result;

                    // Take the video call
                    sipPhone.takeVideoCall();

                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1012) + " ret:"
                                    + sipNum);
                    break;

                case 34476: // video set source (only logged)
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 video_set_source request");
                        return;
                    }

                    // Logged only; no video source is changed here.
                    ints = (int[]) ar.result;

                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1013)
                            + " ret:" + ints[0]);
                    break;

                case 34477: // video set format (only logged)
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 video_set_format request error");
                        return;
                    }

                    // Logged only; no video format is changed here.
                    ints = (int[]) ar.result;

                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1014)
                            + " ret:" + ints[0]);
                    break;

                case 34478: // send short message
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 sms request error");
                        return;
                    }

                    // strs[0] is the target SIP number and strs[1] the text, in the order sendSms
                    // takes them.
                    strs = (String[]) ar.result;
                    // 发送短消息
                    if (sipPhone != null)
                         sipPhone.sendSms(strs[0],strs[1]);

                    DordetiaLog.i(TAG, "strs[0]:" + strs[0] + ",strs[1]:" + strs[1]);
                    DordetiaLog.v(TAG, H232Command.getUnsolicitedDescription(1015)
                            + " ret:" + "sip-" + strs[0] + ";" + "sms-" + strs[1]);
                    break;

                case 34479: // log in
                    ar = (AsyncResult) msg.obj;

                    // This log line runs before the exception check, so failed login requests are
                    // logged too.
                    DordetiaLog.v(TAG, "login:" + msg.obj.toString());
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "MSG_SMS_h232_DordetiaLogin_request handle error");
                        return;
                    }

                    // Stored before the call so that onLoginResult can persist them.
                    // Integer.parseInt throws NumberFormatException when index 3 is not a decimal
                    // number, and that exception is not caught in this case.
                    loginParams = (String[]) ar.result;
                    // login(userName, password, servIP, port, 80)
                    if (sipPhone != null)
                         sipPhone.login(loginParams[0], loginParams[1],
                                 loginParams[2], Integer.parseInt(loginParams[3]),80);

                    // The log masks the password and prints the other three fields.
                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1016) + " ret:" + "sip="
                                    + loginParams[0] + ";" + "passwd=***" + ";" + "ip=" + loginParams[2]
                                    + ";" + "port=" + loginParams[3]);
                    break;

                case 34480: // log out
                    DordetiaLog.v(TAG, "MSG_SMS_h232_DordetiaLogout_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 DordetiaLogout request error");
                        return;
                    }

                    // After logout, the app relaunches its own launch activity. A separate thread
                    // waits 500 ms, then starts the package's launch intent with
                    // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance
                    // of it. Sleeping there keeps the handler thread free for other requests.
                    if (sipPhone != null) {
                        DordetiaLog.v(TAG, "logout()");
                        sipPhone.logout();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent i = context.getPackageManager().getLaunchIntentForPackage(
                                            context.getPackageName());
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(i);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    }

                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1017));
                    break;

                case 34483: // set volume
                    DordetiaLog.v(TAG, "MSG_SMS_h232_volume_set_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 volume set request error");
                        return;
                    }

                    ints = (int[]) ar.result;
                    // Sets the voice-call stream to ints[0] with no UI flags (0). AudioManager
                    // expects an index from the stream's minimum up to getStreamMaxVolume.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, ints[0], 0);

                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1018) + " ret:"
                                    + ints[0]);
                    break;

                case 34484: // location query request
                    DordetiaLog.v(TAG, "MSG_SMS_h232_location_query_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 location query request error");
                        return;
                    }

                    // Replies at once with the current GPS model fields. Example: lon 118.8, lat
                    // 32.0 and time T give "lon:118.8,lat:32.0,time:T". The send status comes back
                    // under the location query result case.
                    String location = "lon:" + GPSDataModel.getInstance().lon + ",lat:" + GPSDataModel.getInstance().lat + ",time:" + GPSDataModel.getInstance().time;
                    requestClient.sendLocationQueryResult(location, handler
                            .obtainMessage(34486));

                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1019));

                    break;

                case 34485: // mic enable request
                    DordetiaLog.v(TAG, "MSG_SMS_h232_mic_enable_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 mic enable request error");
                        return;
                    }

                    ints = (int[]) ar.result;
                    // 1 unmutes and 0 mutes the call media; any other value changes nothing. This
                    // goes through the existing SipSessionService2 instance, not sipPhone.
                    switch (ints[0]) {
                        case 1:
                            SipSessionService2.getExistingInstance().getCallMedia().setMute(false);
                            break;
                        case 0:
                            SipSessionService2.getExistingInstance().getCallMedia().setMute(true);
                            break;
                    }

                    DordetiaLog.v(TAG,
                            H232Command.getUnsolicitedDescription(1020) + " ret:"
                                    + ints[0]);
                    break;

                // below is the result field and async result

                case 34456: // contacts result
                    // Result cases from here on: each what code was attached to a send call
                    // elsewhere in this class. Handling is limited to logging status[0] beside the
                    // request name for that send's index.
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad contacts res");
                        return;
                    }

                    status = (int[]) ar.result;

                    DordetiaLog.v(TAG, requestClient.requestToString(1)
                            + " ret:" + status[0]);
                    break;

                case 34457: // group contacts result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad group contacts res");
                        return;
                    }

                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG, requestClient
                            .requestToString(2)
                            + " ret:" + status[0]);
                    break;

                case 34458: // incoming call state result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "badxxxx");
                        return;
                    }

                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG,
                            requestClient.requestToString(3) + " ret:"
                                    + status[0]);
                    break;

                case 34459: // outgoing call state result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad out call state res");
                        return;
                    }

                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG, requestClient.requestToString(4)
                            + " ret:" + status[0]);
                    break;

                case 34460: // group call state result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad group call state res");
                        return;
                    }

                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG,
                            requestClient.requestToString(5) + " ret:"
                                    + status[0]);
                    break;

                case 34461: // incoming video call state result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad video incoming call state res");
                        return;
                    }

                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG, requestClient
                            .requestToString(6) + " ret:"
                            + status[0]);
                    break;

                case 34462: // outgoing video call state result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad video out call state res");
                        return;
                    }

                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG, requestClient
                            .requestToString(7) + " ret:"
                            + status[0]);
                    break;

                case 34463: // sms result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad sms res");
                        return;
                    }

                    status = (int[]) ar.result;

                    DordetiaLog.v(TAG, requestClient.requestToString(8)
                            + " ret:" + status[0]);
                    break;

                case 34486: // location query result
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad out call state res");
                        return;
                    }

                    // Result of sendLocationQueryResult from the location query request case.
                    status = (int[]) ar.result;
                    DordetiaLog.v(TAG, requestClient
                            .requestToString(12) + " ret:" + status[0]);
                    break;

            }

        }

    }

    @Override
    public void onFileTransport(String from, int type, int fromId, String filePath, long fileSize) {
        // Only logs; no file transfer is handled.
        DordetiaLog.v(TAG, "onFileTransport, state: " + fromId);
    }
    //delete dynamic group

    @Override
    public void onDeleteDynamicGroup(String groupName, String groupSipNum) {
        // Only currentStatus is refreshed. currentNumber, which the group change request searches,
        // keeps the list read at login.
        SipGlobals.currentStatus = sipPhone.getCurrentGroup();
        DordetiaLog.v(TAG,
                "delete group, name: " + groupName + " num" + groupSipNum);
    }

    //add dynamic group

    @Override
    public void onNewDynamicGroup(String groupName, String groupSipNum) {
        // As with deletion, only currentStatus is refreshed; the group list read at login is kept.
        SipGlobals.currentStatus = sipPhone.getCurrentGroup();
        DordetiaLog.v(TAG,
                "add group, name: " + groupName + " num" + groupSipNum);
    }

    //update dynamic group

    @Override
    public void onUpdateDynamicGroup(String groupName, String groupSipNum) {
        // Only logged; the cached group fields are not updated.
        DordetiaLog.v(TAG,
                "update group, name: " + groupName + " num" + groupSipNum);
    }

    /**
     * Callback received with login and org struct results.
     *
     * @param state
     */
    @Override
    public void onLoginResult(int state) {
        // Branches on state as its log lines name them: 0 login failed, 1 success, 2 timeout, 3
        // organization structure ready, 4 organization structure failed. Only 1 and 3 send data to
        // the client.
        DordetiaLog.v(TAG, "onLoginResult: " + state);
        if (state == 0) {
            DordetiaLog.v(TAG, "DordetiaLogin fail");
        } else if (state == 1) {
            // Credentials are saved only when an H232 login request supplied them. A login started
            // elsewhere leaves loginParams null, and saving is skipped.
            if (loginParams != null && loginParams.length >= 4) {
                SharedPreferences.Editor edit = preferences.edit();
                //保存登陆信息
                edit.putString("username", loginParams[0]);
                edit.putString("password", loginParams[1]);
                edit.putString("server", loginParams[2]);
                edit.putString("port_config", "" + loginParams[3]);
                edit.commit();

                DordetiaLog.v(TAG, "save logininfo to SharedPreferences");
            }
            // The login result is sent before the group list, so the client gets them in that
            // order.
            requestClient.sendLoginResult(state, handler.obtainMessage(34481));

            //获取当前组列表GROUP LIST
            SipGlobals.currentStatus = sipPhone.getCurrentGroup();
            SipGlobals.currentNumber = sipPhone.getDynamicGroups();
            SipGlobals.currentName = sipPhone.getOutPreferGroup();
            // Gives the group list, then '&', then the current group, or "no group" when the list
            // is empty. Example: list "g1;g2" and current "g1" give "g1;g2&g1".
            String groupContactsStr = SipGlobals.currentNumber.length() > 0 ? SipGlobals.currentNumber + "&" + SipGlobals.currentStatus :
                    "no group";
            DordetiaLog.v(TAG, "groupContactsStr:-->" + groupContactsStr);
            // The GB2312 steps only build hex dumps for the log; the client receives
            // groupContactsStr itself. Each byte becomes at most two hex digits: byte -42 gives
            // "ffffffd6", trimmed to "d6", while 5 stays "5". Any exception in this block, such as
            // an unsupported charset, skips sending the group list.
            try {
                byte[] b = groupContactsStr.getBytes("GB2312");
                String str = "";
                for (int i = 0; i < b.length; i++) {
                    Integer k = new Integer(b[i]);
                    String temp1 = Integer.toHexString(b[i]);
                    if (temp1.length() > 2)
                        temp1 = temp1.substring(temp1.length() - 2);
                    str += temp1 + " ";
                }
                DordetiaLog.v(TAG, "str " + str);
                String s2 = new String(b, "GB2312");
                DordetiaLog.v(TAG, "s2 " + s2);
                byte[] b2 = s2.getBytes("GB2312");
                String strrr = "";
                for (int i = 0; i < b2.length; i++) {
                    Integer k = new Integer(b[i]);
                    String temp1 = Integer.toHexString(b2[i]);
                    if (temp1.length() > 2)
                        temp1 = temp1.substring(temp1.length() - 2);
                    strrr += temp1 + " ";
                }
                DordetiaLog.v(TAG, "strrr " + strrr);

                requestClient.sendGroupContacts(groupContactsStr,
                        handler.obtainMessage(34457));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (state == 2) {
            DordetiaLog.v(TAG, "DordetiaLogin timeout");
        }
        else if (state == 3) {
            DordetiaLog.v(TAG, "org struct get OK");
            // Builds the contact string from organization elements of type "user" and keeps the
            // first element for each SIP number. The format is the count, ':', then
            // "sipType,title,sipNum" entries joined by ';'. Example: users (1,T1,100) and
            // (1,T2,101) give "2:1,T1,100;1,T2,101".
            List<OrgElement> orglist = sipPhone.getOrgStruct();
            String contactsStr = null;
            if (orglist.size() > 0) {
                int len = orglist.size();
                ArrayList<String[]> contactList = new ArrayList<String[]>();

                for (int i = 0; i < len; i++) {
                    OrgElement element = orglist.get(i);
                    if (element.getType().equals("user")) {
                        String info[] = new String[3];
                        info[0] = "" + element.getSipType();
                        info[1] = element.getOutlineTitle();
                        info[2] = element.getSipNum();
                        int temp = 0;
                        // temp reaches contactList.size() only when no earlier entry has this SIP
                        // number. The search is linear, so the whole build is quadratic in the
                        // number of users.
                        for (; temp < contactList.size(); temp++) {
                            if (contactList.get(temp)[2].equals(element.getSipNum())) {
                                break;
                            }
                        }
                        if (temp == contactList.size())
                            contactList.add(info);
                    }
                }

                // The string is built by repeated concatenation. A non-empty organization list
                // with no "user" elements also yields "no contacts".
                if (contactList.size() > 0) {
                    contactsStr = contactList.size() + ":";
                    contactsStr += contactList.get(0)[0] + "," + contactList.get(0)[1] + "," + contactList.get(0)[2];
                    for (int i = 1; i < contactList.size(); i++) {
                        contactsStr += ";" + contactList.get(i)[0] + "," + contactList.get(i)[1] + "," + contactList.get(i)[2];
                    }
                } else {
                    contactsStr = "no contacts";
                }
            } else {
                contactsStr = "no contacts";
            }
            DordetiaLog.v(TAG, "---contacts------:" + contactsStr);

            // The send result comes back under the contacts result case. Exceptions are printed
            // and swallowed.
            try {
                requestClient.sendContacts(contactsStr,
                        handler.obtainMessage(34456));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (state == 4) {
            DordetiaLog.v(TAG, "org struct get fail");
        }
    }

    /**
     * Callback received when logout is completed.
     *
     * @param state
     */
    @Override
    public void onLogoutResult(int state) {
        // Forwards every logout state to the client. The first logout result of any state also
        // sets JsoaGlobalVar.exitSet and calls onReady on the custom activity; later results only
        // report.
        DordetiaLog.v(TAG, "onLogoutResult: " + state);
        requestClient.sendLogoutResult(state,
                handler.obtainMessage(34482));
        if (state == 1) {
            DordetiaLog.d(TAG, "LOGOUT_SUCCESS!");
        }
        if (!JsoaGlobalVar.exitSet) {
            JsoaGlobalVar.exitSet = true;
            CustomFragmentActivity.getInstance().onReady();
        }
    }

    @Override
    public void onPttCallState(int state) {
        DordetiaLog.v(TAG, "onPttCallState: state：" + state);
    }

    /**
     * This method will be called when an outgoing audio call has been canceled.
     *
     * @param statusCode 取消时的状态码
     */
    @Override
    public void onOutgoingCallCanceled(int statusCode) {
        // Outgoing audio states sent to the client: 1 canceled (here), 2 taken, 3 ended. Each is
        // sent with audioCallNumber from the last dial request.
        DordetiaLog.v(TAG, "onOutgoingCallCanceled--statusCode:" + statusCode);
        MyWaitingtoneManager.getInstance(context).stop();
        requestClient.sendOutcallingState(audioCallNumber, 1,
                handler.obtainMessage(34459));
    }

    @Override
    public void onJoinGroupOK(String groupNum, String groupName) {
        // Stores "num,name" in both currentStatus and currentName. The group state callbacks pass
        // currentName to GroupCall.getGroupNum to name the group.
        DordetiaLog.v(TAG, "onJoinGroupOK-groupName:" + groupNum + ",groupID=" + groupName);
        SipGlobals.currentStatus = groupNum + "," + groupName;
        SipGlobals.currentName = SipGlobals.currentStatus;
    }

    @Override
    public void onHaveUpGroup(String preGroup, boolean isActive) {
        // Only logged; no group state is cached or sent.
        DordetiaLog.v(TAG, "onHaveUpGroup--groupName:" + preGroup + ",isUp:" + isActive);
    }

    @Override
    public void onOutPreferGroup(String groupNum, String groupName) {
        // Only logged; currentName is not changed by this callback.
        DordetiaLog.v(TAG, "onOutPreferGroup-groupName:" + groupNum + ",groupID=" + groupName);
    }

    @Override
    public void onSendMsgStatus(long id, int state) {
        // Delivery state is only logged and is not reported to the H232 client.
        DordetiaLog.v(TAG, "onSendMsgStatus-id=" + id + ",state=" + state);
    }

    /**
     * 接收短消息
     */

    @Override
    public void onReceiveMsg(String fromSipNum, String fromSipName, String info, long sendDate, long receiveDate) {
        // info must be non-null, because contains is called on it.
        DordetiaLog.v(TAG, "onReceiveMsg--fromSipNum:" + fromSipNum + ",mimeType:" + fromSipName + ",msg:" + info);
        // messages containing '$' are not forwarded
        if (!info.contains("$")) {
            // The sender's SIP number and the text go to the client, and the send status returns
            // under the SMS result case. fromSipName and both dates are not forwarded.
            requestClient.sendShortMessage(fromSipNum, info, handler.obtainMessage(34463));
        }
    }

    /**
     * This method will be called when then out going video call is taken.
     */
    @Override
    public void onOutgoingVideoCallTook() {
        // Outgoing video states mirror audio: 1 canceled, 2 taken (here), 3 ended, all sent with
        // videoCallNumber.
        DordetiaLog.v(TAG, "onOutgoingVideoCallTook");
        MyWaitingtoneManager.getInstance(context).stop();
        requestClient.sendVideoOutCallState(videoCallNumber, 2,
                handler.obtainMessage(34462));
    }

    /**
     * This method will be called when the phone is applying talking permission.
     */
    @Override
    public void onGroupTalkApplying() {
        DordetiaLog.v(TAG, "onGroupTalkApplying");
        // Group states sent to the client: 1 applying, 2 listening, 3 talking, 4 idle, 5 free.
        // Each one except onGroupListen derives the group number from SipGlobals.currentName,
        // which login or onJoinGroupOK sets.
        requestClient.sendGroupCallState(1,
                GroupCall.getGroupNum(SipGlobals.currentName), handler.obtainMessage(34460));
    }

    @Override
    public void onGroupTalk() {
        DordetiaLog.v(TAG, "onGroupTalk");
        // State 3: this phone holds the talk right in the current group.
        requestClient.sendGroupCallState(3,
                GroupCall.getGroupNum(SipGlobals.currentName), handler.obtainMessage(34460));
    }

    /**
     * This method will be called when the group server is idle.
     */
    @Override
    public void onGroupFree() {
        DordetiaLog.v(TAG, "onGroupFree");
        // State 5 uses the same currentName lookup as the other group states.
        requestClient.sendGroupCallState(5,
                GroupCall.getGroupNum(SipGlobals.currentName), handler.obtainMessage(34460));
    }

    /**
     * This method will be called when the phone is listening to the group on
     * server.
     */
    @Override
    public void onGroupListen(String groupNum) {
        DordetiaLog.v(TAG, "onGroupListen--sipNum:" + groupNum);
        // Unlike the other group states, this one sends the group number the phone supplies, not
        // the one derived from currentName.
        requestClient.sendGroupCallState(2,
                groupNum, handler.obtainMessage(34460));
    }

    /**
     * This method will be called when the phone is in idle state.
     */
    @Override
    public void onGroupIdle() {
        DordetiaLog.v(TAG, "onGroupIdle");
        // State 4 uses the same currentName lookup.
        requestClient.sendGroupCallState(4,
                GroupCall.getGroupNum(SipGlobals.currentName), handler.obtainMessage(34460));
    }

    /**
     * This method will be called when a video call has ended.
     */
    @Override
    public void onEndVideoCallOK() {
        // Logged under two tags; the report below depends only on videoCallIncoming.
        DordetiaLog.v("video", "onEndVideoCallOK");
        DordetiaLog.v(TAG, "onEndVideoCallOK");
        // Incoming video calls end with state 4 on the incoming channel, outgoing ones with state
        // 3 on the outgoing channel. This matches the audio call states.
        if (videoCallIncoming) {
            requestClient.sendVideoIncomingCallState(videoCallNumber,
                    4,
                    handler.obtainMessage(34461));
        } else {
            requestClient.sendVideoOutCallState(videoCallNumber,
                    3,
                    handler.obtainMessage(34462));
        }
    }

    /**
     * This method will be called when an outgoing video call has been canceled.
     *
     * @param statusCode
     */
    @Override
    public void onOutgoingVideoCallCanceled(int statusCode) {
        DordetiaLog.v("video", "onOutgoingVideoCallCanceled");
        DordetiaLog.v(TAG, "onOutgoingVideoCallCanceled");
        // The tone is stopped because this ends the ringing-out started by the video dial request.
        MyWaitingtoneManager.getInstance(context).stop();
        requestClient.sendVideoOutCallState(videoCallNumber,
                1,
                handler.obtainMessage(34462));
    }

    /**
     * This method will be called when an audio call has ended.
     */
    @Override
    public void onEndAudioCallOK() {
        DordetiaLog.v(TAG, "onEndAudioCallOK");
        // Incoming audio states: 1 ringing, 2 canceled, 3 taken, 4 ended (here). Outgoing ones end
        // with 3.
        if (audioCallIncoming) {
            requestClient.sendIncomingCallState(audioCallNumber,
                    4,
                    handler.obtainMessage(34458));
        } else {
            requestClient.sendOutcallingState(audioCallNumber,
                    3, handler.obtainMessage(34459));
        }
    }

    /**
     * This method will be called when the out going call is taken.
     */
    @Override
    public void onOutgoingCallTook() {
        DordetiaLog.v(TAG, "onOutgoingCallTook");
        // State 2 tells the client the callee answered the outgoing audio call.
        MyWaitingtoneManager.getInstance(context).stop();
        requestClient.sendOutcallingState(audioCallNumber,
                2, handler.obtainMessage(34459));
    }

    /**
     * This method will be called when the incoming video call is taken.
     */
    @Override
    public void onTakeVideoCallOK(String callerSipNum) {
        DordetiaLog.v(TAG, "onTakeVideoCallOK");
        MyWaitingtoneManager.getInstance(context).stop();
        // Reports videoCallNumber, set by onIncomingVideoCall, rather than callerSipNum.
        requestClient.sendVideoIncomingCallState(videoCallNumber, 3,
                handler.obtainMessage(34461));
    }

    /**
     * This method will be called when the incoming call is taken.
     */
    @Override
    public void onTakeAudioCallOK() {
        DordetiaLog.v(TAG, "onTakeAudioCallOK");
        // Unlike the video case, no waiting tone is stopped here.
        requestClient.sendIncomingCallState(audioCallNumber, 3,
                handler.obtainMessage(34458));
    }

    /**
     * This method will be called when the incoming video call has been canceled.
     */
    @Override
    public void onIncomingVideoCallCanceled(String arg0) {
        DordetiaLog.v(TAG, "onIncomingVideoCallCanceled");
        // Ignores arg0 and reports the number stored by onIncomingVideoCall.
        requestClient.sendVideoIncomingCallState(videoCallNumber,
                2,
                handler.obtainMessage(34461));
    }

    @Override
    public void onOutgoingRinging() {
    }

    /**
     * This method will be called when a video call comes in.
     *
     * @param callingSipNum 来电方的sip地址
     */
    @Override
    public void onIncomingVideoCall(String callingSipNum) {
        // The parsing assumes a "scheme:number@host" URI: split on ':' and take part 1, then split
        // on '@' and take part 0. Example: "sip:1001@host" gives "1001". Input without ':' makes
        // temp[1] throw ArrayIndexOutOfBoundsException before any state is sent.
        DordetiaLog.v(TAG, "onIncomingVideoCall--callingSipNum：" + callingSipNum);

        // Set this sipNum of the videocall target.
        videoCallIncoming = true;

        // get the sipNum of the call
        String[] temp = callingSipNum.split(":");
        temp = temp[1].split("@");

        videoCallNumber = temp[0];

        requestClient.sendVideoIncomingCallState(videoCallNumber, 1,
                handler.obtainMessage(34461));
    }

    /**
     * This method will be called when the incoming call has been canceled.
     *
     * @param callingSipNum
     */
    @Override
    public void onIncomingCallCanceled(String callingSipNum) {
        DordetiaLog.v(TAG, "onIncomingCallCanceled");
        // Ignores callingSipNum and reports audioCallNumber, which onIncomingCall stored.
        requestClient.sendIncomingCallState(audioCallNumber, 2,
                handler.obtainMessage(34458));
    }

    /**
     * This method will be called when a call comes in.
     *
     * @param callingSipNum 来电方的sip地址
     */
    @Override
    public void onIncomingCall(String callingSipNum) {
        DordetiaLog.v(TAG, "onIncomingCall--callingSipNum:" + callingSipNum);
        audioCallIncoming = true;
        // Set this sipNum of the audiocall target.
        // get the sipNum of the call
        String[] temp = callingSipNum.split(":");
        // Same parsing as onIncomingVideoCall. Example: "sip:2002@host:5060" splits on ':' into
        // three parts; part 1 "2002@host" then gives "2002".
        temp = temp[1].split("@");
        audioCallNumber = temp[0];
        // State 1 announces the incoming call before it is answered or canceled.
        requestClient.sendIncomingCallState(audioCallNumber, 1,
                handler.obtainMessage(34458));
    }

    @Override
    public void haveExitGroup() {
    }

    /**
     * Mirrors the auto_login preference into byte 36 of the login info file when the
     * auto_login_change broadcast arrives. The onReceive parameter named context shadows the outer
     * field of the same name.
     */
    public class AutoLoginChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            String logiinInfo = FileRwUtils.getFileContent(loginInfoPath);
            byte[] newloginInfoB;
            // Empty content is replaced by a fresh 37-byte array, so a 37-byte file is written
            // with only byte 36 set from the preference.
            if (!logiinInfo.equals("")) {
                newloginInfoB = logiinInfo.getBytes();
            } else {
                newloginInfoB = new byte[37];
            }
            // Non-empty content shorter than 37 bytes is written back unchanged.
            if (newloginInfoB.length >= 37) {

                // getBoolean defaults to false, so a missing preference writes 1. In initSipPhone,
                // a 1 at byte 36 reads back as auto_login false.
                newloginInfoB[36] = (byte) (preferences.getBoolean("auto_login", false) == false ? 1 : 0);
                DordetiaLog.v(TAG, "auto_login:" + (preferences.getBoolean("auto_login", false) == false ? 1 : 0));
            }
            try {
                // saveFileContent takes text, so the bytes are decoded as UTF-8 first. Exceptions
                // from decoding or saving are logged and swallowed.
                String newLoginInfo = new String(newloginInfoB, "UTF-8");
                DordetiaLog.v(TAG, "newLoginInfos:" + newLoginInfo);
                FileRwUtils.saveFileContent(loginInfoPath, newLoginInfo);
            } catch (Exception e) {
                DordetiaLog.v(TAG, "auto_login Exception");
                e.printStackTrace();
            }
        }

    }

}
