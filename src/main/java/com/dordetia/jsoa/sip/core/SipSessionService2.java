/*
 * Runs one SIP phone session for the app: a lazily built singleton reads preferences to choose the
 * media engine and global flags, starts three handler threads and registers its broadcast
 * receivers. Events sent through sendMessage are dispatched on the message thread by
 * SipMessageHandler. That handler builds the SipManager on a register or offline-init event and
 * hands calls, messages and group operations to it. Hardware, configured and Bluetooth PTT
 * broadcasts go to onPttDown and onPttUp, which request and release the group floor on the SIP
 * handler thread. The static call-info list is shared by every reader: hangup walks it per
 * channel, sending BUSY, BYE or CANCEL and removing entries, while CallStateAction turns hang-ups
 * into call-log rows and action chains. Receivers beyond the first two are registered on the first
 * REGISTERED state, and destroy undoes everything.
 */
package com.dordetia.jsoa.sip.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.CallLogs;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jainsip.javax.sip.message.SIPRequest;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.broadcastreceiver.ConnectionChangeReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.EthnetStaticReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.HeadsetPlugReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.HomeKeyEventReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.MediaButtonBroadcastReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.RebootReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.SipConfigChangeReceiver;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.activity.utils.CallLogHelper;
import com.dordetia.jsoa.bluetooth.BluetoothServer;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.gps.BDGPSSerialPortReporter;
import com.dordetia.jsoa.sip.event.AnswerEvent;
import com.dordetia.jsoa.sip.event.AnswerVideoEvent;
import com.dordetia.jsoa.sip.event.ApplyForTalkingEvent;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.ChangeGroupEvent;
import com.dordetia.jsoa.sip.event.ChangeNetWork;
import com.dordetia.jsoa.sip.event.DtmfEvent;
import com.dordetia.jsoa.sip.event.FileTransferMsgEvent;
import com.dordetia.jsoa.sip.event.GetVideoMeetAudioStateEvent;
import com.dordetia.jsoa.sip.event.GpsMsgEvent;
import com.dordetia.jsoa.sip.event.GroupButtonUpEvent;
import com.dordetia.jsoa.sip.event.GroupCallEvent;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.IncomingCallEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.jsoa.sip.event.MediaChangeEvent;
import com.dordetia.jsoa.sip.event.NetWorkConnectEvent;
import com.dordetia.jsoa.sip.event.NetWorkDisconnect;
import com.dordetia.jsoa.sip.event.NetWorkDisconnectEvent;
import com.dordetia.jsoa.sip.event.OffLineInitEvent;
import com.dordetia.jsoa.sip.event.PlayerVideoEvent;
import com.dordetia.jsoa.sip.event.RegisterEvent;
import com.dordetia.jsoa.sip.event.SendMessageEvent;
import com.dordetia.jsoa.sip.event.SendMessageToSipServerEvent;
import com.dordetia.jsoa.sip.event.SendMsgEvent;
import com.dordetia.jsoa.sip.event.SendMsgTypeEvent;
import com.dordetia.jsoa.sip.event.SetMicrophoneMuteEvent;
import com.dordetia.jsoa.sip.event.SetResolutionEvent;
import com.dordetia.jsoa.sip.event.SetSpeakerModeEvent;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.jsoa.sip.event.SubScribeEvent;
import com.dordetia.jsoa.sip.event.SubscribeDynamicGroupEvent;
import com.dordetia.jsoa.sip.event.UnSubScribeEvent;
import com.dordetia.jsoa.sip.event.UnregisterEvent;
import com.dordetia.jsoa.sip.event.VideoInCallEvent;
import com.dordetia.jsoa.sip.event.VideoMeetAudioEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.jsoa.sip.media.AudioCallBase;
import com.dordetia.jsoa.sip.media.MyRingtoneManager;
import com.dordetia.mediastream.Mediastreamer;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.AudioRouteManager;
import com.dordetia.utils.BluetoothManagerControl;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.DataRecorder;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.LowBatteryMonitor;
import com.dordetia.utils.SipMessageDispatcher;
import com.dordetia.utils.WsdComReporter;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipAnalysisResolution;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoService;

import custom.javax.sip.TransactionState;
import custom.javax.sip.header.CallIdHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SipManager is created with this object as its listener, and it reports registration changes
 * back through onStateChanged. ActionManager chains carry call and state events to the UI and to
 * the two inner actions registered in the constructor.
 */
public class SipSessionService2 implements SipEventListener {

    /**
     * Static and set by PhoneStateReceiver: true while the telephony call state is ringing or
     * off-hook, false once it returns to idle. The screen-off receiver and isPhoneBusy read it.
     */
    public static boolean phoneBusy;
    /**
     * Last state reported by the SipManager or set on registration. changeState fires the old and
     * new values down the state-change chain, while setState replaces it silently.
     */
    private State state = State.NONE;
    private final Context context;
    /**
     * The point-to-point audio engine. onPttDown checks it for a busy one-to-one call, and the
     * DTMF, mute and speaker events act on it. Final because receivers lock on this instance.
     */
    private final AudioCall callMedia;
    /**
     * Checked by onPttDown to decide whether a group call is already busy. It is resumed or
     * rerouted whenever another call ends or a telephony call returns to idle.
     */
    private AudioCall groupMedia;
    /**
     * Returned by getMediaController. After a point-to-point or video call is hung up it is
     * resumed with the speaker on, but only if it was active and on hold.
     */
    private AudioCall auxMedia;
    /**
     * Static flags written when a telephony call arrives and read when it ends. They record
     * whether this service paused callMedia and whether its speaker was on, so the idle branch can
     * restore the earlier routing.
     */
    private static boolean callMediaPaused;
    private static boolean speakerWasOn;
    /**
     * State of the toggle-style PTT key: true means the next press counts as key-down. togglePtt
     * flips it on each broadcast, so presses alternate down, up, down.
     */
    static boolean pttToggleState = true;
    private static int shortTimeoutMs = 30000;
    private static int longTimeoutMs = 60000;

    private ConnectionChangeReceiver conr = null;
    /**
     * Static and copy-on-write, so receivers, handler threads and hangup can iterate it while
     * hangup removes finished entries. Every instance created after destroy sees the same list.
     */
    private static CopyOnWriteArrayList<CallInfoBean> callInfoList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by SIP Call-ID. hangup removes the entry of each call it rejects, cancels or ends, so
     * stale headers do not pile up.
     */
    private static Map<String, String> extraHeaders = new ConcurrentHashMap<>();
    /**
     * Null until the first RegisterEvent or OffLineInitEvent is handled, and replaced on each
     * later one. While it is null, the message handler discards every pending message.
     */
    private SipManager sipSession;
    /**
     * Three single-thread loopers. myHandler serializes PTT handling, delayed audio restores and
     * the org-structure sync; msgHandler runs SipMessageHandler; httpHandler is created and quit
     * alongside the other two.
     */
    private HandlerThread myHandlerThread;
    private Handler myHandler;
    private HandlerThread msgHandlerThread;
    private Handler msgHandler;
    private HandlerThread httpHandlerThread;
    private Handler httpHandler;
    /**
     * Set once an offline-mode SipManager has been built from the offline server address.
     */
    private boolean offLineSessionReady;

    /**
     * Initialised to the construction time, so a PTT press in the first second after construction
     * is dropped by the one-second debounce in onPttDown.
     */
    private long lastPttTime = System.currentTimeMillis();

    /**
     * Guards registerBroadcasts against a second registration on a later REGISTERED event. It also
     * tells destroy whether the PTT, phone-state, headset, media, network, reboot, screen and home
     * receivers need unregistering.
     */
    private boolean receiversRegistered = false;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile SipSessionService2 instance;
    private BDGPSSerialPortReporter gpsReporter;
    private ScheduledExecutorService scheduler;
    private Intent bluetoothServiceIntent = null;
    private SharedPreferences prefs;
    /**
     * Set while the data-record mode has sent its on message. A later PTT up then sends the off
     * message and clears the flag instead of releasing the floor.
     */
    public boolean dataRecordSmokeOn = false;

    /**
     * Double-checked lazy creation. The context is used only on the call that builds the instance;
     * later calls ignore their argument and return the existing object until destroy clears it.
     */
    public static SipSessionService2 getInstance(Context context) {
        if (instance == null) {
            synchronized (SipSessionService2.class) {
                if (instance == null) {
                    instance = new SipSessionService2(context);
                }
            }

        }

        return instance;
    }

    /**
     * Never returns null. When no instance exists, it builds one from the phone helper's stored
     * context.
     */
    public static SipSessionService2 getExistingInstance() {
        SipSessionService2 current = instance;
        return current != null ? current : getInstance(CmaSipPhoneHelper.getInstance().getContext());
    }

    /**
     * Order matters here: the media engine may be initialised before the AudioCall objects are
     * created, the handler threads must run before any receiver or action can post to them, and
     * receivers come last.
     */
    private SipSessionService2(final Context context) {
        DordetiaLog.v("SipSessionServiceCompany", "new SipSessionService");
        this.context = context;
        // Both paths sit under the app's private files directory and are published through global
        // fields for other components.
        JsoaGlobalVar.hardPath = context.getFilesDir().getAbsolutePath() + "/camera_hard.txt";
        JsoaGlobalVar.softPath = context.getFilesDir().getAbsolutePath() + "/camera_soft.txt";

        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        boolean useOldSoundCard = prefs.getBoolean("old_sound_card", false);
        DordetiaLog.v("SipSessionController", "MyApplication old_sound_card:" + useOldSoundCard);
        boolean useOpenH264 = prefs.getBoolean("openh264", false);
        DordetiaLog.v("SipSessionController", "openh264 choice:" + useOpenH264);
        boolean isInitSoftEncode = prefs.getBoolean("isInitSoftEncode", false);
        // Flag bits for the media engine: the old-sound-card preference sets 0x1 and the openh264
        // preference sets 0x10, so both on gives 0x11. The value is passed only when soft encoding
        // is enabled; otherwise the engine is not initialised here.
        int mediaStreamerFlig = 0;
        mediaStreamerFlig |= useOldSoundCard ? 0x1 : 0;
        mediaStreamerFlig |= useOpenH264 ? 0x10 : 0;
        if (isInitSoftEncode) {
            Mediastreamer.mediastreamerInit(mediaStreamerFlig);
        }


        SipAnalysisResolution.getInstance();

        SipVideoDataModel.getInstance().getMediaRecorderParameter();
        SipVideoService.init(context);

        boolean androidSysLib = prefs.getBoolean("android_sys_lib", false);
        // Default calls are used only when soft encoding is initialised and the system-library
        // preference is off. Any other combination creates plain audio calls, and all three media
        // objects are always of the same kind.
        if (isInitSoftEncode && !androidSysLib) {
            callMedia = AudioCallBase.createDefaultCall(context);
            groupMedia = AudioCallBase.createDefaultCall(context);
            auxMedia = AudioCallBase.createDefaultCall(context);
        } else {
            callMedia = AudioCallBase.createAudioCall(context);
            groupMedia = AudioCallBase.createAudioCall(context);
            auxMedia = AudioCallBase.createAudioCall(context);
        }

        // Copies preferences into global flags once, at construction. Changing these preferences
        // later has no effect until a new instance is built.
        JsoaGlobalVar.groupCallPrefer = prefs.getBoolean("groupCallPrefer", false);
        JsoaGlobalVar.vibrateRinger = prefs.getBoolean("vibrateRinger", false);
        JsoaGlobalVar.bringToForeground = prefs.getBoolean("bringOutMainUI", true);
        JsoaGlobalVar.isOfflineSupported = prefs.getBoolean("isOfflineSupported", false);
        JsoaGlobalVar.talkingRightTone = prefs.getBoolean("ptt_talk_right_tone", true);

        // Defaults to 200 ms when the key is absent. An empty value is replaced by "1" so that
        // parseInt does not throw; any other non-numeric value still throws here and aborts
        // construction.
        String groupDelayString = prefs.getString("group_release_delay", "200");
        if ("".equals(groupDelayString)) {
            groupDelayString = "1";
        }
        JsoaGlobalVar.GROUP_RELEASE_DELAY = Integer.parseInt(groupDelayString);

        // Each HandlerThread must be started before getLooper, which blocks until its looper
        // exists. The Handler is then bound to that background looper instead of the caller's
        // thread.
        myHandlerThread = new HandlerThread("myHandlerThread");
        myHandlerThread.start();
        myHandler = new Handler(myHandlerThread.getLooper());

        msgHandlerThread = new HandlerThread("msgHandlerThread");
        msgHandlerThread.start();
        msgHandler = new SipMessageHandler(msgHandlerThread.getLooper());

        httpHandlerThread = new HandlerThread("httpHandlerThread");
        httpHandlerThread.start();
        httpHandler = new Handler(httpHandlerThread.getLooper());

        // The number of PTT downs needed before a group call is requested; the default "1" means
        // every press counts. A non-numeric value throws NumberFormatException during
        // construction.
        JsoaGlobalVar.pttSetting =
                Integer.parseInt(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("pttSetting", "1"));

        // Registered at construction, unlike the receivers in registerBroadcasts, so destroy
        // unregisters it without checking receiversRegistered.
        conr = new ConnectionChangeReceiver(context);
        context.registerReceiver(conr, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Bluetooth setup and beacon scanning are skipped when the handheld-version preference is
        // on. destroy stops the scan and tears down Bluetooth regardless.
        boolean isHandleVersion = prefs.getBoolean("isHandleVersion", false);
        if (!isHandleVersion) {
            BluetoothManagerControl.initBluetooth(context);
            BluetoothManagerControl.startIBeaconScan(context);
        }

        // Both inner actions capture this instance. StateChangeAction starts receiver registration
        // on REGISTERED, and CallStateAction writes call logs on hang-ups.
        ActionManager.getInstance().addStateChangeAction(new StateChangeAction(),
                "SipSessionServiceCompanyStateChangeAction");
        ActionManager.getInstance().addCallStateActionFirst(new CallStateAction(),
                "SipSessionServiceCompanyCallStateAction");

        boolean haveEleGpio = prefs.getBoolean("haveEleGpio", false);
        if (haveEleGpio) {
            // The low-battery monitor is started only when the GPIO preference is on and the
            // device file's content contains "1".
            if (FileRwUtils.getFileContent("/dev/gpio14_value").contains("1")) {
                new LowBatteryMonitor(context);
            }
        }
        boolean haveWsdCom = prefs.getBoolean("haveWsdCom", false);
        if (haveWsdCom) {
            new WsdComReporter(context);
        }
        boolean haveDataRecord = prefs.getBoolean("haveDataRecord", false);
        if (haveDataRecord) {
            new DataRecorder(context);
        }
        boolean haveBDGPSCom = prefs.getBoolean("haveBDGPSCom", false);
        if (haveBDGPSCom) {
            // Kept in a field so setGpsComParameter can reach it; it stays null when the
            // preference is off.
            gpsReporter = new BDGPSSerialPortReporter(context);
        }
        boolean haveBluetooth = prefs.getBoolean("haveBluetooth", false);
        if (haveBluetooth) {
            // The intent is kept so destroy can stop the same service and then drop the reference.
            bluetoothServiceIntent = new Intent(context, BluetoothServer.class);
            context.startService(bluetoothServiceIntent);
        }

        DordetiaLog.d("SipSessionController", "Build.MODEL:" + Version.model());
        DordetiaLog.d("SipSessionController", "Build.VERSION.SDK_INT:" + Version.sdk());
        DordetiaLog.d("SipSessionController", "Build.DISPLAY:" + Version.display());
        // Writes device-specific picture-rotation and audio-mode preferences with commit, which is
        // synchronous, so later reads in this constructor and in setCommunicationMode see them.
        if (Version.buildModelContainsVersion("CH2000")) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("takePictureRotation", 270);
            ed.putBoolean("mode_communication", true);
            ed.commit();
        } else if (Version.display().contains("CMS_T1")) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("takePictureRotation", 0);
            ed.commit();
            JsoaConst.termVersionName = Version.display();
        }

        // One receiver handles both configuration actions. It is registered unconditionally here
        // and unregistered unconditionally in destroy.
        IntentFilter configIf = new IntentFilter();
        configIf.addAction("com.zdzt.SIPCONFIG");
        configIf.addAction("com.zdzt.onvif_config_action");
        context.registerReceiver(sipConfigReceiver, configIf);
    }

    /**
     * Posted on myHandler after each PTT up. It acts only when this device pressed the key
     * (keyDownFlag) and pushDownFlag is clear. If the session can release talking, or no group
     * call is flagged, it releases and clears the key flags. Otherwise it re-posts itself every 50
     * ms: with a 200 ms delay, attempts run at 200, 250, 300 ms and so on.
     */
    private Runnable releaseTalkingRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSipSession() != null && !JsoaGlobalVar.pushDownFlag && JsoaGlobalVar.keyDownFlag) {
                if (getSipSession().canReleaseTalking() || !GroupCall.groupCalledFlag) {
                    getSipSession().releaseTalking();
                    JsoaGlobalVar.keyDownFlag = false;
                    JsoaGlobalVar.pttKeyCanceled = true;
                } else {
                    DordetiaLog.d("SipSessionController", "not groupCallCanReleaseTalking, wait 50ms");
                    // Polling stops once talking has been aborted; the key flags are then cleared
                    // without calling releaseTalking.
                    if (!getSipSession().isTalkingAborted()) {
                        myHandler.postDelayed(this, 50);
                        return;
                    }
                    JsoaGlobalVar.keyDownFlag = false;
                    JsoaGlobalVar.pttKeyCanceled = true;
                    DordetiaLog.d("SipSessionController", "not groupCallCanReleaseTalking, wait 50ms, other things happen");
                }
            }
        }
    };

    /**
     * Each press increments pttDownCount, and the group call is requested only when the count
     * reaches pttSetting. onPttUp resets the count, so with pttSetting 2 a down-up-down sequence
     * counts 1, 0, 1 and never requests. The data-record and secret-video branches return after
     * the increment.
     */
    private void onPttDown() {
        pttDownCount++;
        DordetiaLog.d("groupcall", pttDownCount + " pttdown times");
        boolean haveDataRecord = prefs.getBoolean("haveDataRecord", false);
        // In data-record mode the first down sends the smoke-on message to the console numbers and
        // returns, so no group call is requested.
        if (haveDataRecord && !dataRecordSmokeOn) {
            sendSmsToConsole("$$5681:{\"smoke\":1}");
            dataRecordSmokeOn = true;
            return;
        }
        if (prefs.getBoolean("secret_video_mode", false)) {
            Toast.makeText(getContext(), R.string.tts_secret_video_default, Toast.LENGTH_SHORT).show();
            return;
        }
        // The count threshold and the 1000 ms debounce must both pass. lastPttTime advances only
        // when a request is posted: presses at 0 ms and 600 ms after the last accepted one are
        // dropped, while one at 1200 ms is accepted.
        if (pttDownCount >= JsoaGlobalVar.pttSetting) {
            if (System.currentTimeMillis() - lastPttTime > 1000) {
                // Runs on myHandler so the flag checks and the group-call request are serialized
                // with releaseTalkingRunnable, which runs on the same thread.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (JsoaGlobalVar.pushDownFlag == false
                                && JsoaGlobalVar.keyDownFlag == false
                                && getSipSession() != null) {
                            // canIssueGroupCall rejects the request when the latest non-listen
                            // audio call is in a talk state other than idle, have-right or
                            // no-right.
                            if (canIssueGroupCall()) {

                                // An active group call blocks a new request and shows the busy
                                // toast, unless group calls are preferred.
                                if (groupMedia.isCallActive() && !JsoaGlobalVar.groupCallPrefer) {
                                    Toast.makeText(getContext(), R.string.group_call_busy,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // An active point-to-point call also blocks the request. When
                                    // group calls are preferred, that call is hung up and the
                                    // method returns without requesting, so the user has to press
                                    // PTT again to start the group call.
                                    if (callMedia.isCallActive()) {
                                        if (JsoaGlobalVar.groupCallPrefer) {
                                            try {
                                                hangup(new HangupEvent("audioCall"), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        } else {
                                            Toast.makeText(getContext(),
                                                    R.string.group_call_busy, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // A null callee is passed. The key flags set afterwards let
                                    // the release runnable act on the next PTT up.
                                    getSipSession().requestGroupCall(null, "audioCall");
                                    JsoaGlobalVar.keyDownFlag = true;
                                    JsoaGlobalVar.pttKeyCanceled = false;
                                }
                            }
                        }

                    }
                });
                lastPttTime = System.currentTimeMillis();
            }
        } else {
            DordetiaLog.d("SipSessionController", pttDownCount + " pttdown< " + JsoaGlobalVar.pttSetting + " do nothing");
        }
    }

    /**
     * Reset to zero by onPttUp, except in the data-record branch, which returns before the reset.
     */
    private int pttDownCount = 0;

    /**
     * Places an ordinary call through the phone implementation. A null number, for example when no
     * SOS organisation entry exists, only logs.
     */
    private void callSosNumber(String sosNumber) {
        DordetiaLog.e("SipSessionController", "SOS key down, will call SOS number:" + sosNumber);
        if (sosNumber != null) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(sosNumber);
        }
    }

    /**
     * In data-record mode an up after the smoke-on message sends smoke-off and returns, with no
     * count reset and no floor release. Otherwise the release is scheduled after
     * GROUP_RELEASE_DELAY rather than run at once.
     */
    private void onPttUp() {
        if (prefs.getBoolean("haveDataRecord", false) && dataRecordSmokeOn) {
            sendSmsToConsole("$$5681:{\"smoke\":0}");
            dataRecordSmokeOn = false;
            return;
        }
        pttDownCount = 0;
        myHandler.postDelayed(releaseTalkingRunnable, JsoaGlobalVar.GROUP_RELEASE_DELAY);
    }

    /**
     * The console-number preference may hold a comma list: "100, 200" sends the same text to "100"
     * and "200", each trimmed. Without a comma the whole value is sent untrimmed, and the empty
     * default is passed as-is when the preference is missing.
     */
    private void sendSmsToConsole(String emergencyStr) {
        if (prefs.getString("dataRecordConsoleNumber", "").contains(",")) {
            String[] filter = prefs.getString("dataRecordConsoleNumber", "").split(",");
            for (int i = 0; i < filter.length; i++) {
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(filter[i].trim(), "cmt/np",
                        emergencyStr);
            }
        } else {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(
                    prefs.getString("dataRecordConsoleNumber", ""), "cmt/np", emergencyStr);
        }

    }

    /**
     * Kept as fields so the same instances passed to registerReceiver can later be passed to
     * unregisterReceiver in destroy.
     */
    private final BroadcastReceiver pttKeyReceiver = new PttKeyReceiver();

    private final BroadcastReceiver bluetoothPttReceiver = new BluetoothPttReceiver();

    /**
     * Registered only for the two Bluetooth PTT actions and maps them straight to onPttDown and
     * onPttUp, without the group-call-enabled checks that PttKeyReceiver applies.
     */
    private class BluetoothPttReceiver extends BroadcastReceiver {
        String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores the broadcast when the logged-in number equals the SOS number or the
            // ignore-user preference, when the lock screen preference is set, or for the key-event
            // action whose "key" extra is not "211".
            if (BackResult.phone.equals(CmaCustomDefaultConfig.strSosNumber)
                    || BackResult.phone.equals(prefs.getString("pttIgnoreUesr", ""))
                    || CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("showLock", false)
                    || (intent.getAction().equals("android.intent.action.ptyt.key") && !intent.getExtras().get("key").toString()
                    .equals("211"))) {
                return;
            }

            // The action is stored in a field on each broadcast; only the current value is read.
            action = intent.getAction();
            if (action.equals("BluetoothPTT_DOWN")) {
                DordetiaLog.d("SipSessionController", "按下蓝牙PTT键");
                onPttDown();
            } else if (action.equals("BluetoothPTT_UP")) {
                DordetiaLog.d("SipSessionController", "抬起蓝牙PTT键");
                onPttUp();
            }
        }
    }

    /**
     * Maps configured or default key broadcasts to PTT down, up or SOS. Its action matching
     * mirrors the filters chosen in registerPttReceivers.
     */
    private class PttKeyReceiver extends BroadcastReceiver {
        String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same ignore rules as the Bluetooth receiver: SOS number, ignore-user preference, or
            // lock screen.
            if (BackResult.phone.equals(CmaCustomDefaultConfig.strSosNumber)
                    || BackResult.phone.equals(prefs.getString("pttIgnoreUesr", ""))
                    || CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("showLock", false)) {
                return;
            }

            // Both group-call preferences must be off for the broadcast to be ignored; either one
            // on (both default to on) lets it through.
            if ((!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("menu_groupcall_enabled", true))
                    && (!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("groupcall_enabled", true))) {
                return;
            }

            if (intent.getAction().equals("android.intent.action.ptyt.key")
                    && !intent.getExtras().get("key").toString().equals("211")) {
                return;
            }

            action = intent.getAction();
            // With no configured actions the receiver is registered for the default ones.
            if (action.equals(CmaCustomDefaultConfig.strActionDown != null ? CmaCustomDefaultConfig.strActionDown : "com.zdzt.PTTKEY_DOWN")) {
                onPttDown();
            } else if (action.equals(CmaCustomDefaultConfig.strActionUp != null ? CmaCustomDefaultConfig.strActionUp : "com.zdzt.PTTKEY_UP")) {
                onPttUp();
            } else if (action.equals(CmaCustomDefaultConfig.strActionDownUp)) {
                if (CmaCustomDefaultConfig.strExtraDown != null) {
                    // With "true" a true boolean extra means down; with "false" the meaning is
                    // inverted; any other configured value is compared as text. For example, with
                    // down value "1", an extra of 1 becomes "1" and means down, while 0 means up.
                    if ("true".equals(CmaCustomDefaultConfig.strExtraDown)) {
                        if (intent.getExtras().getBoolean(CmaCustomDefaultConfig.strExtraKey)) {
                            onPttDown();
                        } else {
                            onPttUp();
                        }
                    } else if ("false".equals(CmaCustomDefaultConfig.strExtraDown)) {
                        if (intent.getExtras().getBoolean(CmaCustomDefaultConfig.strExtraKey) == false) {
                            onPttDown();
                        } else {
                            onPttUp();
                        }
                    } else {
                        if (intent.getExtras().get(CmaCustomDefaultConfig.strExtraKey).toString()
                                .equals(CmaCustomDefaultConfig.strExtraDown)) {
                            onPttDown();
                        } else {
                            onPttUp();
                        }
                    }
                } else if (CmaCustomDefaultConfig.strExtraNumKey != null) {
                    // getInt returns 0 when the extra is missing, so only 2 (down) and 3 (up) act;
                    // any other value is ignored.
                    int extroNum = intent.getExtras().getInt(CmaCustomDefaultConfig.strExtraNumKey);
                    DordetiaLog.d("SipSessionController", "extraNum:" + extroNum);
                    if (extroNum == 2) {
                        onPttDown();
                    } else if (extroNum == 3) {
                        onPttUp();
                    }
                } else if (CmaCustomDefaultConfig.strExtraAqmKey != null) {
                    // Value 22 is a PTT key whose direction comes from the hf_down extra, and a
                    // missing extra defaults to down. Value 24 calls the HTTP SOS number, or the
                    // first organisation entry of SIP type 2 when none is set.
                    int extroOrVKeyNum = intent.getExtras().getInt(CmaCustomDefaultConfig.strExtraAqmKey);
                    boolean downFlag = intent.getBooleanExtra("hf_down", true);
                    if (extroOrVKeyNum == 22) {
                        if (downFlag) {
                            onPttDown();
                        } else {
                            onPttUp();
                        }
                    } else if (extroOrVKeyNum == 24) {
                        String sosNum = CmaCustomDefaultConfig.httpSosNumber;
                        if (sosNum == null) {
                            sosNum = findSosOrgNumber();
                        }
                        callSosNumber(sosNum);
                    }

                } else {
                    // With no extra configured, each broadcast of the combined action flips
                    // between down and up.
                    togglePtt();
                }
            } else if (action.equals(CmaCustomDefaultConfig.strActionSos)) {
                callSosNumber(CmaCustomDefaultConfig.strSosNumber);
            }
        }

        /**
         * pttToggleState is static and starts true, so the first toggle after start-up acts as
         * down. It flips after every call whichever branch ran.
         */
        private void togglePtt() {
            if (pttToggleState) {
                onPttDown();
            } else {
                onPttUp();
            }
            pttToggleState = !pttToggleState;
        }

        /**
         * Returns the SIP number of the first organisation element with SIP type 2, in the map's
         * iteration order. Returns null for a null or empty map, or when no element matches.
         */
        private String findSosOrgNumber() {
            Map<String, OrgElement> orgMap = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getMapOrgStruct();
            if (orgMap != null && orgMap.size() > 0) {
                for (Map.Entry<String, OrgElement> entry : orgMap.entrySet()) {
                    OrgElement org = entry.getValue();
                    if (org.getSipType() == 2) {
                        return org.getSipNum();
                    }
                }
            }
            return null;
        }

    }

    public static boolean isPhoneBusy() {
        return phoneBusy;
    }

    private final BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    /**
     * Pauses this app's audio while a telephony call rings or is off-hook, and restores it one
     * second after the telephony state returns to idle. The restore runnables run on myHandler.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                phoneBusy = true;
                // Locks on the media object itself so the pause and restore steps do not
                // interleave with other code that locks the same AudioCall.
                synchronized (getCallMedia()) {
                    if (getCallMedia().isCallActive()) {
                        // Only a call that is active and not already on hold is paused. The pause
                        // and the earlier speaker state are recorded, the speaker is forced off,
                        // and Bluetooth SCO is dropped during a group call when audio is routed
                        // over a Bluetooth headset.
                        if (!getCallMedia().isHold()) {
                            callMediaPaused = true;
                            getCallMedia().stopListen();
                            if (getCallMedia().isSpeakerOn()) {
                                speakerWasOn = true;
                                getCallMedia().setSpeakerMode(false);
                            } else
                                speakerWasOn = false;
                            if (CallManager.isGroupCallActive()
                                    && BluetoothManagerControl.isBluetoothHeadsetAvailable(SipSessionService2.this.context)
                                    && BluetoothManagerControl.isUsingBluetoothAudioRoute(SipSessionService2.this.context))
                                BluetoothManagerControl.disableBluetoothSCO(SipSessionService2.this.context);
                        }
                    }
                }
                // An active, unheld group call is also silenced: listening stops, the speaker goes
                // off and Bluetooth SCO is released if in use. callMediaPaused is set to false
                // here.
                synchronized (getGroupMedia()) {
                    if (getGroupMedia().isCallActive()) {
                        if (!getGroupMedia().isHold()) {
                            callMediaPaused = false;
                            getGroupMedia().stopListen();
                            getGroupMedia().setSpeakerMode(false);
                            if (BluetoothManagerControl.isBluetoothHeadsetAvailable(SipSessionService2.this.context)
                                    && BluetoothManagerControl.isUsingBluetoothAudioRoute(SipSessionService2.this.context))
                                BluetoothManagerControl.disableBluetoothSCO(SipSessionService2.this.context);
                        }
                    }
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Locks groupMedia and then callMedia. In this branch nothing is resumed unless a
                // call is on hold, and an active, unheld group call is left as it is.
                phoneBusy = false;
                synchronized (getGroupMedia()) {
                    AudioCall groupCall = getGroupMedia();
                    if (groupCall.isCallActive()) {
                        if (groupCall.isHold()) {
                            synchronized (getCallMedia()) {
                                // A point-to-point call paused by this receiver and still held is
                                // resumed after 1000 ms. A plain resume is used when the speaker
                                // was off and no group call is running; otherwise audio is first
                                // rerouted, with Bluetooth retry during a group call or the
                                // speaker otherwise.
                                if (callMediaPaused && getCallMedia().isCallActive()) {
                                    if (getCallMedia().isHold()) {
                                        if (!speakerWasOn && !CallManager.isGroupCallActive()) {
                                            myHandler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    DordetiaLog.d("SipSessionController", "set normal later");
                                                    getCallMedia().resume();
                                                }
                                            }, 1000);
                                        } else {
                                            DordetiaLog.d("SipSessionController", "group call, try open speaker later");
                                            myHandler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    DordetiaLog.d("SipSessionController", "group call, now open speaker");
                                                    boolean isHeadset = JsoaGlobalVar.isHeadset;
                                                    if (!isHeadset) {
                                                        if (CallManager.isGroupCallActive()) {
                                                            AudioRouteManager.routeAudioWithBluetoothRetry(
                                                                    SipSessionService2.this.context, getSipHandler(), getCallMedia());
                                                        } else {
                                                            getCallMedia().setSpeakerMode(true);
                                                        }
                                                    }
                                                    getCallMedia().resume();
                                                }
                                            }, 1000);
                                        }
                                        speakerWasOn = false;
                                    }
                                } else {
                                    DordetiaLog.d("SipSessionController", "group call, try open speaker later");
                                    myHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            DordetiaLog.d("SipSessionController", "group call, now open speaker");
                                            boolean isHeadset = JsoaGlobalVar.isHeadset;
                                            if (!isHeadset) {
                                                AudioRouteManager.routeAudioWithBluetoothRetry(
                                                        SipSessionService2.this.context, getSipHandler(), getGroupMedia());
                                            }
                                            getGroupMedia().resume();
                                        }
                                    }, 1000);
                                }
                            }

                        }
                    } else {
                        // Without an active group call, any active held point-to-point call is
                        // restored with the same speaker-or-reroute rule. callMediaPaused is not
                        // checked on this path.
                        synchronized (getCallMedia()) {
                            AudioCall callMedia = getCallMedia();
                            if (callMedia.isCallActive() && callMedia.isHold()) {
                                if (!speakerWasOn && !CallManager.isGroupCallActive()) {
                                    myHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            DordetiaLog.d("SipSessionController", "set normal later");
                                            getCallMedia().resume();
                                        }
                                    }, 1000);
                                } else {
                                    DordetiaLog.d("SipSessionController", "group call, try open speaker later");
                                    myHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            DordetiaLog.d("SipSessionController", "group call, now open speaker");
                                            boolean isHeadset = JsoaGlobalVar.isHeadset;
                                            if (!isHeadset) {
                                                if (CallManager.isGroupCallActive()) {

                                                    AudioRouteManager.routeAudioWithBluetoothRetry(
                                                            SipSessionService2.this.context, getSipHandler(), getCallMedia());
                                                } else {
                                                    getCallMedia().setSpeakerMode(true);
                                                }
                                            }
                                            getCallMedia().resume();
                                        }
                                    }, 1000);
                                }
                                speakerWasOn = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in the constructor and fed every CallStateEvent. Hang-ups become call-log rows
     * and end, canceled or missed chains; answered calls start the call timer and fire the took
     * chains. CallManager's number, name and start time are cleared after each logged hang-up.
     */
    class CallStateAction implements Action {
        @Override
        public void run(Object arg) {
            if (arg instanceof CallStateEvent) {
                final CallStateEvent event = (CallStateEvent) arg;
                DordetiaLog.i("SipSessionController", "-----------> + CallState:" + event.getState());

                // The state comes from the event itself, not from this service's state field.
                State currentState = event.getState();

                if (CallManager.phoneNum == null || "".equals(CallManager.phoneNum)) {
                    DordetiaLog.i("SipSessionController", "-----------> + phone num is null, CallState:"
                            + event.getState());
                }

                DordetiaLog.v("SipSessionController", "currentState = " + currentState + ";OldState = "
                        + event.getState());
                // The log is written only when CallManager still holds a number, so a second
                // hang-up event after the fields were cleared does nothing.
                if (currentState == State.INCOMING_HANG_UP || currentState == State.OUTBOUND_HANG_UP) {

                    if (CallManager.phoneNum != null) {
                        CallLogs cl = CallLogHelper.logValuesForCall(context, currentState, CallManager.callStart,
                                event.getPhoneNum(), CallManager.callName);
                        DBHelper dbHelper = DBHelper.getInstance();
                        if (dbHelper != null) {
                            // The row is read back by its new id, and its newcall flag decides the
                            // chain: 1 fires the incoming-canceled chain for either direction.
                            long id = dbHelper.insertCallLog(cl);
                            if (JsoaGlobalVar.onCallLogChangeListener != null) {
                                JsoaGlobalVar.onCallLogChangeListener.onCallLogChange();
                            }
                            CallLogs calllog = dbHelper.getCallLogsById(id);

                            Integer isnewcall = calllog.getNewcall();
                            if (isnewcall != null && isnewcall == 1) {
                                ActionManager.getInstance().fireIncomingCallCanceledChain(CallManager.phoneNum);
                            } else {
                                if (currentState == State.INCOMING_HANG_UP) {
                                    ActionManager.getInstance().fireIncomingCallEndChain(CallManager.phoneNum);
                                } else if (currentState == State.OUTBOUND_HANG_UP) {
                                    // callStart is set only when a call was answered, so an
                                    // outbound hang-up with start 0 fires the outgoing-canceled
                                    // chain with the raw event; any other outbound hang-up fires
                                    // the end chain.
                                    if (CallManager.callStart > 0) {
                                        ActionManager.getInstance().fireOutgoingCallEndChain(CallManager.phoneNum);
                                    } else {
                                        ActionManager.getInstance().fireOutgoingCallCanceledChain(arg);
                                    }
                                }
                            }
                        } else {
                            // Without a database helper the same direction and start-time rules
                            // fire their chains, but nothing is logged and no canceled-as-new
                            // check is made.
                            if (currentState == State.INCOMING_HANG_UP) {
                                ActionManager.getInstance().fireIncomingCallEndChain(CallManager.phoneNum);
                            } else if (currentState == State.OUTBOUND_HANG_UP) {
                                if (CallManager.callStart > 0) {
                                    ActionManager.getInstance().fireOutgoingCallEndChain(CallManager.phoneNum);
                                } else {
                                    ActionManager.getInstance().fireOutgoingCallCanceledChain(arg);
                                }
                            }
                        }

                        CallManager.phoneNum = null;
                        CallManager.callName = null;
                        CallManager.callStart = 0;
                    }
                } else if (currentState == State.OUTBOUND || currentState == State.INCOMING) {
                    // nothing to record until the call is taken or hung up
                } else if (currentState == State.IN_INCOMING_CALL || currentState == State.IN_OUTBOUND_CALL) {
                    // The answer time is stamped before the chains fire. The took chain is skipped
                    // when the most recently added audio entry is a listen call.
                    List<CallInfoBean> audioCallInfo = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                            "audioCall");
                    CallManager.callStart = System.currentTimeMillis();
                    if (!audioCallInfo.get(audioCallInfo.size() - 1).isListenCall()) {
                        if (currentState == State.IN_INCOMING_CALL) {
                            ActionManager.getInstance().fireIncomingCallTookChain(CallManager.phoneNum);
                        } else if (currentState == State.IN_OUTBOUND_CALL) {
                            ActionManager.getInstance().fireOutgoingCallTookChain(CallManager.phoneNum);
                        }
                    }
                } else if (currentState == State.IN_PLAYER_VIDEO || currentState == State.OUT_PLAYER_VIDEO) {
                    SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "videoCall");
                    // The video answer time is stamped the same way, and the took chain follows
                    // the direction.
                    CallManager.callStart = System.currentTimeMillis();
                    if (currentState == State.IN_PLAYER_VIDEO) {
                        ActionManager.getInstance().fireIncomingVideoCallTookChain(CallManager.phoneNum);
                    } else if (currentState == State.OUT_PLAYER_VIDEO) {
                        ActionManager.getInstance().fireOutgoingVideoCallTookChain(CallManager.phoneNum);
                    }
                } else if (currentState == State.OUTBOUND_VIDEO_HANG_UP
                        || currentState == State.INCOMING_VIDEO_HANG_UP) {
                    // Same logging and chain rules as audio hang-ups, but with no check that
                    // CallManager still holds a number before logging.
                    CallLogs cl = CallLogHelper.logValuesForCall(context, currentState, CallManager.callStart,
                            event.getPhoneNum(), CallManager.callName);
                    DBHelper dbHelper = DBHelper.getInstance();
                    if (dbHelper != null) {
                        long id = dbHelper.insertCallLog(cl);
                        if (JsoaGlobalVar.onCallLogChangeListener != null) {
                            JsoaGlobalVar.onCallLogChangeListener.onCallLogChange();
                        }
                        CallLogs calllog = dbHelper.getCallLogsById(id);
                        Integer isnewcall = calllog.getNewcall();
                        if (isnewcall != null && isnewcall == 1) {
                            DordetiaLog.v("SipSessionController", "show misssed videocall");
                            ActionManager.getInstance().fireIncomingVideoCallCanceledChain(CallManager.phoneNum);
                        } else {
                            if (currentState == State.INCOMING_VIDEO_HANG_UP) {
                                ActionManager.getInstance().fireIncomingVideoCallEndChain(CallManager.phoneNum);
                            } else if (currentState == State.OUTBOUND_VIDEO_HANG_UP) {
                                if (CallManager.callStart > 0) {
                                    ActionManager.getInstance().fireOutgoingVideoCallEndChain(CallManager.phoneNum);
                                } else {
                                    ActionManager.getInstance().fireOutgoingVideoCallCanceledChain(arg);
                                }
                            }
                        }

                    } else {
                        if (currentState == State.INCOMING_VIDEO_HANG_UP) {
                            ActionManager.getInstance().fireIncomingVideoCallEndChain(CallManager.phoneNum);
                        } else if (currentState == State.OUTBOUND_VIDEO_HANG_UP) {
                            if (CallManager.callStart > 0) {
                                ActionManager.getInstance().fireOutgoingVideoCallEndChain(CallManager.phoneNum);
                            } else {
                                ActionManager.getInstance().fireOutgoingVideoCallCanceledChain(arg);
                            }
                        }
                    }

                    CallManager.phoneNum = null;
                    CallManager.callName = null;
                    CallManager.callStart = 0;
                }
            }
        }
    }

    private final ScreenOffReceiver screenReceiver = new ScreenOffReceiver();

    /**
     * Registered for screen-on and screen-off but acts only on screen-off. It marks the home-key
     * flag and brings the grid activity forward when the app is not a library, the
     * bring-to-foreground preference is on, and no telephony call, video call or ringing or
     * connected audio call exists.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                JsoaGlobalVar.ifHomeKey = true;
                if (!JsoaGlobalVar.isLibraryProject
                        && JsoaGlobalVar.bringToForeground
                        && !isPhoneBusy()
                        && !hasVideoPlayerCall()
                        && !hasIncomingAudioCall()) {
                    Intent myIntent = new Intent(SipSessionService2.this.context, GridViewActivity.class);
                    // NEW_TASK is needed because this context may not be an activity, and the
                    // reset flag brings an existing task forward instead of stacking a copy.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    SipSessionService2.this.context.startActivity(myIntent);
                }
            }
        }
    }

    /**
     * The filters mirror PttKeyReceiver: a configured combined action takes precedence; separate
     * down and up actions are used only when both are configured, and the defaults otherwise. The
     * SOS filter is added only when configured, and the Bluetooth pair is always registered.
     */
    public void registerPttReceivers() {

        if (CmaCustomDefaultConfig.strActionDownUp != null) {
            DordetiaLog.d("SipSessionController", "register ptt action " + CmaCustomDefaultConfig.strActionDownUp);
            IntentFilter downUpFilter = new IntentFilter(CmaCustomDefaultConfig.strActionDownUp);
            context.registerReceiver(pttKeyReceiver, downUpFilter);
        } else {
            if (CmaCustomDefaultConfig.strActionDown != null
                    && CmaCustomDefaultConfig.strActionUp != null) {
                IntentFilter ptFilterDown = new IntentFilter(CmaCustomDefaultConfig.strActionDown);
                context.registerReceiver(pttKeyReceiver, ptFilterDown);
                IntentFilter ptFilterUp = new IntentFilter(CmaCustomDefaultConfig.strActionUp);
                context.registerReceiver(pttKeyReceiver, ptFilterUp);
            } else {
                IntentFilter ptFilterDown = new IntentFilter("com.zdzt.PTTKEY_DOWN");
                context.registerReceiver(pttKeyReceiver, ptFilterDown);
                IntentFilter ptFilterUp = new IntentFilter("com.zdzt.PTTKEY_UP");
                context.registerReceiver(pttKeyReceiver, ptFilterUp);
            }
        }

        if (CmaCustomDefaultConfig.strActionSos != null) {
            IntentFilter ptFilterSos = new IntentFilter(CmaCustomDefaultConfig.strActionSos);
            context.registerReceiver(pttKeyReceiver, ptFilterSos);
        }
        IntentFilter ptFilterBlueDown = new IntentFilter("BluetoothPTT_DOWN");
        context.registerReceiver(bluetoothPttReceiver, ptFilterBlueDown);
        IntentFilter ptFilterBlueUp = new IntentFilter("BluetoothPTT_UP");
        context.registerReceiver(bluetoothPttReceiver, ptFilterBlueUp);
    }

    /**
     * Called once on the first REGISTERED state. Setting receiversRegistered at the end stops
     * later REGISTERED events from registering the same receivers again, which would make
     * destroy's unregister calls unbalanced.
     */
    public void registerBroadcasts() {
        registerPttReceivers();

        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(phoneStateReceiver, intentFilter);

        IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        context.registerReceiver(headsetReceiver, headsetFilter);
        DordetiaLog.v("registerBroadcasts", "HEADSET_PLUG 注册插拔耳机广播");

        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        context.registerReceiver(mediaButtonReceiver, mediaFilter);

        IntentFilter ethnetStaticFilter = new IntentFilter("com.zdzt.ETHNET_STATIC");
        context.registerReceiver(ethnetStaticReceiver, ethnetStaticFilter);

        IntentFilter rebootFilter = new IntentFilter("com.zdzt.REBOOT");
        context.registerReceiver(rebootReceiver, rebootFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, screenFilter);

        IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeKeyFilter);
        receiversRegistered = true;
    }

    /**
     * Tears down in order: receivers, scheduler, SipManager, wake lock, Bluetooth service, media
     * engine, Bluetooth scanning, video service, handler threads. Clearing instance lets the next
     * getInstance build a new object.
     */
    public void destroy() {

        context.unregisterReceiver(conr);
        context.unregisterReceiver(sipConfigReceiver);
        // These receivers exist only after registerBroadcasts, so they are unregistered only when
        // that ran; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (receiversRegistered) {
            context.unregisterReceiver(pttKeyReceiver);
            context.unregisterReceiver(bluetoothPttReceiver);
            context.unregisterReceiver(phoneStateReceiver);
            context.unregisterReceiver(headsetReceiver);
            context.unregisterReceiver(mediaButtonReceiver);
            context.unregisterReceiver(ethnetStaticReceiver);
            context.unregisterReceiver(rebootReceiver);
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(homeKeyReceiver);
        }

        receiversRegistered = false;

        shutdownScheduler();
        if (getSipSession() != null) {
            getSipSession().stopInviteUpdate();

            // The factory is looked up by the session's profile so it can destroy the manager it
            // created.
            SipSessionFactory.getInstance(getSipSession().getProfile()).destroySipManager(getSipSession());
        }

        WakeLockManager.getInstance(getContext()).reset();


        if (bluetoothServiceIntent != null) {
            context.stopService(bluetoothServiceIntent);
            bluetoothServiceIntent = null;
        }
        JsoaGlobalVar.isOffLineMode = false;
        // Uses the same preference as the constructor, so the engine is uninitialised only when it
        // was initialised; that holds only if the preference did not change in between.
        if (prefs.getBoolean("isInitSoftEncode", false)) {
            Mediastreamer.mediastreamerUninit();
        }
        BluetoothManagerControl.stopIBeaconScan(context);
        BluetoothManagerControl.destroy(context);
        SipVideoService.destroy();
        // Quitting the loopers drops any queued or delayed work, including pending PTT release
        // polls and audio-restore runnables.
        msgHandlerThread.quit();
        myHandlerThread.quit();
        httpHandlerThread.quit();
        BackResult.isRegistered = false;
        instance = null;
    }

    /**
     * Synchronized with resetAudioMode on this object. With the preference on (default true),
     * MODE_IN_COMMUNICATION is set only above SDK 11 and only if not already set; with it off, the
     * mode goes to MODE_NORMAL.
     */
    public void setCommunicationMode() {
        synchronized (this) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (prefs.getBoolean("mode_communication", true)) {
                if (Version.sdkStrictlyAbove(11) && (am.getMode() != AudioManager.MODE_IN_COMMUNICATION)) {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            } else {
                am.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * Audio is reset only when countActiveCalls finds no connected audio or playing video call.
     * Ringing or waiting calls do not count, so a ringing call still leaves the mode normal. SCO
     * errors are printed and do not stop the mode change.
     */
    public void resetAudioMode() {
        synchronized (this) {
            int callNum = countActiveCalls();
            if (callNum == 0) {
                try {
                    BluetoothManagerControl.disableBluetoothSCO(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (callNum == 0)
                am.setMode(AudioManager.MODE_NORMAL);

        }
    }

    public AudioCall getCallMedia() {
        return callMedia;
    }

    public AudioCall getGroupMedia() {
        return groupMedia;
    }

    public AudioCall getAuxMedia() {
        return auxMedia;
    }

    /**
     * Synchronized on this service, so reads see the manager last assigned by the message handler.
     */
    public synchronized SipManager getSipSession() {
        return sipSession;
    }

    /**
     * Stops the group media only when active, passing true to stopCall.
     */
    public void resetGroupMedia() {
        if (groupMedia.isCallActive()) {
            groupMedia.stopCall(true);
        }
    }

    public void fireNetworkChange() {
        DordetiaLog.d("SipSessionController", "changeNetWorkNormal()");
        ActionManager.getInstance().fireChangeNetWorkChain(new ChangeNetWork());
    }

    /**
     * Reads the field once into a local and does nothing when no BD GPS reporter was created.
     */
    public void setGpsComParameter(String para) {
        BDGPSSerialPortReporter reporter = gpsReporter;
        if (reporter != null) {
            reporter.setComParameter(para);
        }
    }

    private final BroadcastReceiver ethnetStaticReceiver = new EthnetStaticReceiver();
    private final BroadcastReceiver rebootReceiver = new RebootReceiver();

    private final HomeKeyEventReceiver homeKeyReceiver = new HomeKeyEventReceiver();

    private final BroadcastReceiver mediaButtonReceiver = new MediaButtonBroadcastReceiver();
    private final BroadcastReceiver sipConfigReceiver = new SipConfigChangeReceiver();

    private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();

    /**
     * Returns myHandler, the thread used for PTT handling, release polling, delayed audio restores
     * and org sync. Other code posts audio rerouting to it.
     */
    public Handler getSipHandler() {
        return myHandler;
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    /**
     * Entry point for session events: the message's obj must be one of the event types
     * SipMessageHandler checks, and it is processed on msgHandlerThread in order.
     */
    public void sendMessage(Message m) {
        getMsgHandler().sendMessage(m);
    }

    /**
     * Dispatches by the type of msg.obj. Offline-init and register events are handled first. Then
     * come hangup, or, when no session exists, a purge of the queue. After that come independent
     * checks, so one message can match only the branch its type selects.
     */
    class SipMessageHandler extends Handler {

        public SipMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DordetiaLog.d("SipSessionController", "Start to handle " + msg.obj + ";current thread id:"
                    + Thread.currentThread().getId() + ",name: "
                    + Thread.currentThread().getName());
            if (msg.obj instanceof OffLineInitEvent) {
                // These synchronized blocks lock the handler instance, not the service.
                synchronized (this) {
                    SipProfile sipProfile = null;
                    try {
                        sipProfile = new SipProfile.Builder("sip:1:1@" + prefs.getString("offlineServerIp", "1.1.1.1")).setPort(12345).build();
                        sipSession = SipSessionFactory.getInstance(sipProfile)
                                .createSipManager(sipProfile, SipSessionService2.this);
                        offLineSessionReady = true;
                        // Offline mode is set before the event fires, so StateChangeAction
                        // registers receivers but skips the org-structure request.
                        JsoaGlobalVar.isOffLineMode = true;
                        OffLineUserHelper.getInstance();
                        ActionManager.getInstance().fireStateChangeChain(
                                new StateChangedEvent(State.REGISTERED_FAIL, State.REGISTERED));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Builds a fresh SipManager for each register event. The previous one's invite updates
            // and register executor are stopped first so two managers do not both refresh.
            if (msg.obj instanceof RegisterEvent) {
                DordetiaLog.v("SipSessionController", "Register : create sipSession and send register request");

                synchronized (this) {
                    RegisterEvent re = (RegisterEvent) msg.obj;

                    boolean newSipSession = re.isNewRegister();
                    if (getSipSession() != null) {
                        getSipSession().stopInviteUpdate();
                        getSipSession().stopRegisterExecutor();
                    }

                    // The current local IP is stored in preferences before the new manager is
                    // created.
                    SipUtil.saveSharedPreference(context, "ip", SipUtil.getLocalIpAddress());
                    try {
                        sipSession = SipSessionFactory.getInstance(re.getSipProfile()).createSipManager(
                                re.getSipProfile(), SipSessionService2.this);
                        // setState sets UNREACHABLE without firing a state-change event; the
                        // manager's own callbacks report the registration result later.
                        setState(State.UNREACHABLE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // A wake lock is held while registration runs; destroy resets the lock
                    // manager.
                    WakeLockManager.getInstance(getContext()).acquire(this);

                    if (getSipSession() != null) {
                        getSipSession().setProfile(re.getSipProfile());
                        BackResult.isRegistered = true;
                        getSipSession().register(newSipSession);
                        DordetiaLog.v("SipSessionController", "RegisterEvent:" + BackResult.phone);
                        // A successful register returns so the later checks in this method are
                        // skipped.
                        return;
                    } else {
                        // When no manager exists after creation, listeners get a REGISTERED_FAIL
                        // to REGISTERED_TIMEOUT change.
                        ActionManager.getInstance().fireStateChangeChain(
                                new StateChangedEvent(State.REGISTERED_FAIL, State.REGISTERED_TIMEOUT));
                    }
                }
            }
            if (msg.obj instanceof HangupEvent) {
                try {
                    HangupEvent he = (HangupEvent) msg.obj;
                    // A video hangup is dropped when the network-error-close-video constant is not
                    // empty.
                    if ("videoCall".equals(he.getCurrentChannel())
                            && !"".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER))
                        return;

                    // hangup can rethrow checked SIP exceptions unchanged, so both this catch and
                    // the outer one log anything it throws instead of letting it stop the looper.
                    try {
                        hangup(he, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (getState() == State.INCOMING || getState() == State.OUTBOUND
                            || getState() == State.IN_INCOMING_CALL || getState() == State.IN_OUTBOUND_CALL) {
                    } else {
                        State s = getState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getSipSession() == null) {
                DordetiaLog.e("SipSessionController", "getSipSession():" + getSipSession());
                try {
                    if (getMsgHandler() != null) {
                        getMsgHandler().removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", "getSipSession() == null", e);
                }
            } else if (msg.obj instanceof UnregisterEvent) {
                if (getSipSession() != null) {
                    getSipSession().unregister();
                }

            } else if (msg.obj instanceof SubscribeDynamicGroupEvent) {
                SubscribeDynamicGroupEvent sdge = (SubscribeDynamicGroupEvent) msg.obj;
                if (getSipSession() != null) {
                    getSipSession().subscribeDynamicGroup(sdge.getExpires(), sdge.isNew());
                }
            } else if (msg.obj instanceof NetWorkDisconnectEvent) {
                if (getSipSession() != null) {
                    getSipSession().stopInviteUpdate();
                }
                ActionManager.getInstance().fireNetWorkDisconnectChain(new NetWorkDisconnect());

            } else if (!(msg.obj instanceof NetWorkConnectEvent)) {
                // Unlike releaseTalkingRunnable, this path does not check or clear the PTT key
                // flags. It waits GROUP_RELEASE_DELAY, then polls every 50 ms until talking can be
                // released or has been aborted.
                if (msg.obj instanceof GroupButtonUpEvent) {
                    if (getSipSession() == null) {
                        return;
                    }
                    if (GroupCall.groupCalledFlag) {

                        myHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (getSipSession().canReleaseTalking()) {
                                    DordetiaLog.d("SipSessionController", "about to release group call");
                                    getSipSession().releaseTalking();
                                } else {
                                    DordetiaLog.d("SipSessionController",
                                            "not groupCallCanReleaseTalking, wait 50ms -- GroupButtonUpEvent");
                                    if (!getSipSession().isTalkingAborted()) {
                                        myHandler.postDelayed(this, 50);
                                        return;
                                    }

                                    DordetiaLog.d("SipSessionController",
                                            "not groupCallCanReleaseTalking, wait 50ms, other things happen -- GroupButtonUpEvent");
                                }
                            }
                        }, JsoaGlobalVar.GROUP_RELEASE_DELAY);
                    }
                }
                if (msg.obj instanceof GroupCallEvent) {
                    GroupCallEvent gce = (GroupCallEvent) msg.obj;
                    if (getSipSession() != null) {
                        getSipSession().requestGroupCall(gce.getCallee(), "audioCall");
                    }
                } else if (msg.obj instanceof IncomingCallEvent) {
                    final IncomingCallEvent ice = (IncomingCallEvent) msg.obj;
                    // An audio-listen call is accepted at once without the incoming-call chain.
                    // Any other incoming call stores the caller in CallManager first so the later
                    // hang-up can be logged.
                    if (ice.isAudioListen()) {
                        getSipSession().acceptAudioCall();
                    } else {
                        CallManager.phoneNum = ice.getCaller().toString();
                        ActionManager.getInstance().fireIncomingCallChain(msg.obj);
                    }

                } else if (msg.obj instanceof AnswerEvent) {
                    getSipSession().acceptAudioCall();
                } else if (msg.obj instanceof ChangeGroupEvent) {
                    ChangeGroupEvent cge = (ChangeGroupEvent) msg.obj;
                    ArrayList<DynamicGroup> list = getSipSession().getDynamicGroups();
                    for (int i = 0; i < list.size(); i++) {
                        if (cge.getCallee().equals(list.get(i).getNumber())) {
                            getSipSession().setCurrentGroup(cge.getClickGroupName() + "," + cge.getCallee());
                        }
                    }
                    String[] groupStr = getSipSession().getGroup().split(";");
                    for (String s : groupStr) {
                        if (cge.getCallee().equals(GroupCall.getGroupNum(s))) {
                            getSipSession().setCurrentGroup(s);
                            break;
                        }
                    }

                    getSipSession().setInDefaultGroup(false);
                    String groupName = cge.getClickGroupName();
                    if (groupName != null && !"".equals(groupName)) {
                        getSipSession().setCurrentGroupName(groupName);
                    }
                    getSipSession().joinGroupCall(false);
                } else if (msg.obj instanceof VideoInCallEvent) {
                    VideoInCallEvent ice = (VideoInCallEvent) msg.obj;
                    CallManager.phoneNum = ice.getCaller().toString();
                    ActionManager.getInstance().fireIncomingVideoCallChain(msg.obj);
                } else if (msg.obj instanceof AnswerVideoEvent) {
                    getSipSession().acceptVideoCall();
                } else if (msg.obj instanceof PlayerVideoEvent) {
                    final PlayerVideoEvent cae = (PlayerVideoEvent) msg.obj;
                    final SipMessageDispatcher messageDispatcher = SipMessageDispatcher.getInstance();
                    messageDispatcher.handleEvent(cae);
                }
                // Sends the current video peer the encoder settings: resolution "WxH" (default
                // "320x240") and the bitrate in hex. For "640x480" and bitrate "512", the body
                // after the fixed prefix reads " A:640*480,C:200,L:" followed by the size list.
                // Camera choice "1" lists one size, and any other choice lists four.
                if (msg.obj instanceof SetResolutionEvent) {
                    CallInfoBean callInfo = SipUtil.getCallInfoBeanOneByChannel(getCallInfoList(), "videoCall");
                    if (callInfo != null) {
                        String resolution = SipUtil.getSharedPreferences(context,
                                "resolutionSetting", "320x240");
                        String cameraDevice = CmaSipPhoneHelper.getInstance().getSharedPreferences()
                                .getString("cameraChoose", "0");
                        try {
                            if (cameraDevice.equals("1")) {
                                getSipSession().sendVpMessage(
                                        "$$000126{"
                                                + " A:"
                                                + Integer.parseInt(resolution.split("x")[0])
                                                + "*"
                                                + Integer.parseInt(resolution.split("x")[1])
                                                + ",C:"
                                                + Integer.toHexString(Integer.parseInt(SipUtil.getSharedPreferences(
                                        context, "bitSetting", "320")))
                                                + ",L:720*480,"
                                                + "}",
                                        new SipProfile.Builder(callInfo.getPhoneNum() + "@"
                                                + getSipSession().getProfile().getServerAddress())
                                                .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                        "port_config", "5060"))).build().getUri());
                            } else {
                                getSipSession().sendVpMessage(
                                        "$$000126{"
                                                + " A:"
                                                + Integer.parseInt(resolution.split("x")[0])
                                                + "*"
                                                + Integer.parseInt(resolution.split("x")[1])
                                                + ",C:"
                                                + Integer.toHexString(Integer.parseInt(SipUtil.getSharedPreferences(
                                        context, "bitSetting", "320")))
                                                + ",L:320*240,640*480,720*480,720*576,"
                                                + "}",
                                        new SipProfile.Builder(callInfo.getPhoneNum() + "@"
                                                + getSipSession().getProfile().getServerAddress())
                                                .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                        "port_config", "5060"))).build().getUri());
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (msg.obj instanceof SubScribeEvent) {
                    if (getSipSession() != null) {
                        String groupStr = ((SubScribeEvent) msg.obj).getCurGroupID();
                        // An empty group id means no default group, so nothing is subscribed. Both
                        // branches return, so later checks are skipped.
                        if ("".equals(groupStr)) {
                            DordetiaLog.v("SipSessionController", "user donot have default group info,no need to subscribe!");
                            return;
                        } else {
                            getSipSession()
                                    .subscribe(
                                            groupStr,
                                            "presence",
                                            "multipart/related, application/rlmi+xml, application/pidf+xml",
                                            SipManager.registerInterval);
                            return;
                        }

                    }
                } else if (msg.obj instanceof UnSubScribeEvent) {
                    // Unsubscribing needs at least two comma-separated group numbers: "100" splits
                    // to one part and returns, while "100,200" splits to two and continues.
                    String groupStr = getSipSession().getGroupNumbers();
                    if (groupStr.split(",").length < 2)
                        return;
                    String num = ((UnSubScribeEvent) msg.obj).groupNo;
                    if (num == null || num.equals(""))
                        return;
                    if (getSipSession() != null) {
                        // Per SIP event subscriptions, a SUBSCRIBE with expires 0 ends the
                        // presence subscription. The cached group extension states are then
                        // cleared.
                        getSipSession().subscribe(num, "presence",
                                "multipart/related, application/rlmi+xml, application/pidf+xml", 0);
                        SipUtil.groupExtenState.clear();
                    }
                }
                if (msg.obj instanceof SetMicrophoneMuteEvent) {
                    SetMicrophoneMuteEvent smme = (SetMicrophoneMuteEvent) msg.obj;
                    // The mute is applied to every media object that is active, so a
                    // point-to-point and a group call are muted together.
                    if (callMedia.isCallActive())
                        callMedia.setMute(smme.getMute());
                    if (groupMedia.isCallActive())
                        groupMedia.setMute(smme.getMute());
                } else if (msg.obj instanceof SetSpeakerModeEvent) {
                    SetSpeakerModeEvent ssme = (SetSpeakerModeEvent) msg.obj;
                    // arg1 == 1 forces the requested speaker mode even with a wired headset;
                    // otherwise a plugged headset keeps the speaker off.
                    if (msg.arg1 == 1)
                        callMedia.setSpeakerMode(ssme.getMode());
                    else {
                        if (JsoaGlobalVar.isHeadset) {
                            callMedia.setSpeakerMode(false);
                        } else {
                            callMedia.setSpeakerMode(ssme.getMode());
                        }
                    }
                } else if (msg.obj instanceof FileTransferMsgEvent) {
                    FileTransferMsgEvent ftme = (FileTransferMsgEvent) msg.obj;
                    try {
                        if (getSipSession() != null) {
                            // This and the next message branches all address the peer as
                            // "num@serverAddress" on the port_config port, default 5060. A
                            // ParseException drops the message.
                            getSipSession().sendVoiceMessage(
                                    ftme.getMegBody(),
                                    new SipProfile.Builder(ftme.getNum() + "@"
                                            + getSipSession().getProfile().getServerAddress())
                                            .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                    "port_config", "5060"))).build().getUri(),
                                    ftme.getId());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (msg.obj instanceof SendMsgTypeEvent) {
                    SendMsgTypeEvent sme = (SendMsgTypeEvent) msg.obj;
                    try {
                        if (getSipSession() != null) {
                            getSipSession().sendMessage(
                                    sme.getMegBody(),
                                    new SipProfile.Builder(sme.getNum() + "@"
                                            + getSipSession().getProfile().getServerAddress())
                                            .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                    "port_config", "5060"))).build().getUri(),
                                    sme.getSendMsgType(), sme.getId());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (msg.obj instanceof SendMsgEvent) {
                    SendMsgEvent sme = (SendMsgEvent) msg.obj;
                    DordetiaLog.v("SipSessionController", "num:" + sme.getNum() + "  id:" + sme.getId());
                    try {
                        if (getSipSession() != null) {
                            getSipSession().sendTextMessage(
                                    sme.getMegBody(),
                                    new SipProfile.Builder(sme.getNum() + "@"
                                            + getSipSession().getProfile().getServerAddress())
                                            .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                    "port_config", "5060"))).build().getUri(),
                                    sme.getId(), sme.getSpecialType(), sme.getSignId(), sme.getDestroy_time());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (msg.obj instanceof GpsMsgEvent) {
                    GpsMsgEvent gme = (GpsMsgEvent) msg.obj;
                    try {
                        if (getSipSession() != null) {
                            getSipSession().sendNpMessage(
                                    gme.getMegBody(),
                                    new SipProfile.Builder(gme.getNum() + "@"
                                            + getSipSession().getProfile().getServerAddress())
                                            .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                    "port_config", "5060"))).build().getUri());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (msg.obj instanceof SendMessageEvent) {
                    SendMessageEvent sendvp = (SendMessageEvent) msg.obj;
                    CallInfoBean callinfo = SipUtil.getCallInfoBeanOneByChannel(getCallInfoList(), "videoCall");
                    // Skips sending when there is no video call or when the video peer's number
                    // equals a fixed literal.
                    if (callinfo != null && !"ceictims".equals(callinfo.getPhoneNum())) {
                        try {
                            getSipSession().sendVpMessage(
                                    sendvp.getMessage(),
                                    new SipProfile.Builder(callinfo.getPhoneNum() + "@"
                                            + getSipSession().getProfile().getServerAddress())
                                            .setPort(Integer.parseInt(SipUtil.getSharedPreferences(context,
                                                    "port_config", "5060"))).build().getUri());
                            DordetiaLog.d("SipSessionController", "send msg: " + sendvp.getMessage());
                        } catch (Exception e) {
                            DordetiaLog.e("SipSessionController", "send msg failed: " + sendvp.getMessage(), e);
                        }
                    }
                } else if (msg.obj instanceof SendMessageToSipServerEvent) {
                    SendMessageToSipServerEvent sendToSip = (SendMessageToSipServerEvent) msg.obj;
                    try {
                        // Exceptions are swallowed, and the log line runs whether or not the send
                        // succeeded.
                        getSipSession().sendVpMessage(sendToSip.getMessage(), sendToSip.getUri());
                    } catch (Exception e) {
                    }
                    DordetiaLog.d("SipSessionController", "send msg to sipserver: " + sendToSip.getMessage());
                } else if (msg.obj instanceof ApplyForTalkingEvent) {
                    ApplyForTalkingEvent applyEvent = (ApplyForTalkingEvent) msg.obj;
                    // Floor requests go out on the video channel.
                    getSipSession().sendApplyForTalking(applyEvent, "videoCall");
                } else if (msg.obj instanceof GetVideoMeetAudioStateEvent) {
                    // Reports the video call's meet-audio state to listeners, and does nothing
                    // without a video call.
                    CallInfoBean callinfo = SipUtil.getCallInfoBeanOneByChannel(getCallInfoList(), "videoCall");
                    if (callinfo != null) {
                        ActionManager.getInstance().fireVideoMeetAudioChain(
                                new VideoMeetAudioEvent(callinfo.getMeetAudioState()));
                    }
                } else if (msg.obj instanceof DtmfEvent) {
                    DtmfEvent dtmfEvent = (DtmfEvent) msg.obj;
                    DordetiaLog.d("SipSessionController", "send dtmf value is: " + dtmfEvent.getValue());
                    // DTMF is always sent through the point-to-point media, whichever call is
                    // active.
                    callMedia.sendDtmf(dtmfEvent.getValue());
                } else if (msg.obj instanceof MediaChangeEvent) {
                    MediaChangeEvent mce = (MediaChangeEvent) msg.obj;
                    SipMessageDispatcher.getInstance().handleEvent(mce);
                }
            }

        }
    }

    /**
     * Stores login details in static BackResult fields. The PTT receivers compare BackResult.phone
     * against the SOS and ignore-user numbers.
     */
    public void saveLoginInfo(String serverback, String phone, String loginPasswd, String sipPort,
                              String orgPort) {

        BackResult.serverback = serverback;
        BackResult.phone = phone;
        BackResult.loginPasswd = loginPasswd;
        BackResult.sipPort = sipPort;
        BackResult.orgPort = orgPort;
    }

    public Context getContext() {
        return context;
    }

    /**
     * On each REGISTERED state it registers receivers once and requests the org structure when
     * online and none is loaded. A re-INVITE is then sent on the current session.
     */
    class StateChangeAction implements Action {
        @Override
        public void run(Object arg) {
            if (arg instanceof StateChangedEvent) {
                StateChangedEvent sta = (StateChangedEvent) arg;
                if (State.REGISTERED == sta.getNewState()) {
                    DordetiaLog.d("SipSessionController", "StateChangedEvent, event.getNewState():"
                            + sta.getNewState());
                    if (!receiversRegistered) {
                        registerBroadcasts();
                    }

                    if (!JsoaGlobalVar.isOffLineMode
                            && SipUtil.listOrg == null) {
                        requestOrgStructure();
                    }


                    if (getSipSession() != null) {
                        SipUtil.sendReInvite(getSipSession(), "reinvite");
                    }

                }
            }
        }

    }

    /**
     * Stamped in elapsed-realtime milliseconds on each REGISTERED state.
     */
    private long lastRegisteredTime = 0;


    /**
     * The contact sync runs on myHandler, so the caller, usually the action chain, is not blocked.
     */
    private void requestOrgStructure() {


        SipSessionService2.this.getSipHandler().post(new Runnable() {

            @Override
            public void run() {
                new ContactSyncManager().sync();
            }
        });


    }

    public void updateLastRegisteredTime() {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes.
        lastRegisteredTime = SystemClock.elapsedRealtime();
    }

    private void shutdownScheduler() {
        // Reads the field once so a concurrent shutdown cannot act on a null between the check and
        // the call.
        ScheduledExecutorService s = scheduler;
        if (s != null) {
            s.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Replaces the state without notifying anyone; use changeState when listeners must see the
     * transition.
     */
    public void setState(State state) {
        this.state = state;
    }

    /** The group floor state of the current group call, told to the group-state listeners. */
    public void setPttState(State state) {
        fireGroupStateChange(state);
    }

    /** The media of a running video call. */
    public AudioCall getMediaController() {
        return getAuxMedia();
    }

    public String getLocalMediaInfo() {
        // Null until a session exists.
        return getSipSession() == null ? null : getSipSession().getLocalIp();
    }

    public boolean isVideoCall() {
        return hasVideoPlayerCall();
    }

    public MyRingtoneManager getRingtonePlayer() {
        return MyRingtoneManager.getInstance(context);
    }

    @Override
    public void onStateChanged(State state) {
        // Callback from the SipManager, forwarded to changeState so the transition reaches the
        // state-change chain.
        changeState(state);
    }

    /**
     * A REGISTERED state stamps lastRegisteredTime before the event fires, and the event carries
     * the previous and the new state.
     */
    public void changeState(State newState) {
        if (newState == State.REGISTERED) {
            updateLastRegisteredTime();
        }
        State oldState = this.state;
        this.state = newState;
        ActionManager.getInstance().fireStateChangeChain(new StateChangedEvent(oldState, state));
    }

    public List<CallInfoBean> getCallInfoList() {
        return callInfoList;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }


    public void fireGroupStateChange(State state) {
        ActionManager.getInstance().fireGroupStateChangeChain(new GroupStateEvent(state));
    }

    public void fireCallState(State state, String channel, String phone) {
        ActionManager.getInstance().fireCallStateChain(new CallStateEvent(state, channel, phone));
    }

    public void fireCallStateEvent(CallStateEvent cse) {
        ActionManager.getInstance().fireCallStateChain(cse);
    }

    public State getState() {
        return state;
    }

    /**
     * Uses the single audio entry SipUtil returns for the channel and reports its talk state, or
     * NONE when there is none.
     */
    public State getAudioCallState() {
        CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callInfoList, "audioCall");
        return callInfoBean != null ? callInfoBean.getTalkState() : State.NONE;
    }

    public State getChannelState(String channel) {
        CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callInfoList, channel);
        return callInfoBean != null ? callInfoBean.getCallState() : State.NONE;

    }

    /**
     * Unlike the two getters above, a missing entry yields UNKNOWN rather than NONE.
     */
    public State getChannelExtraState(String channel) {
        CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callInfoList, channel);
        return callInfoBean != null ? callInfoBean.getExtraState() : State.UNKNOWN;
    }

    /**
     * Counts only connected calls: in and out point-to-point and group audio, plus playing video.
     * One IN_GROUP_CALL and one OUT_PLAYER_VIDEO give 2, while a lone INCOMING call gives 0.
     */
    public int countActiveCalls() {

        int count = 0;

        List<CallInfoBean> listCallInfoBean = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                "audioCall");
        DordetiaLog.v("SipSessionController", "audio callinfo size:" + listCallInfoBean.size());
        for (int i = 0; i < listCallInfoBean.size(); i++) {
            switch (listCallInfoBean.get(i).getCallState()) {
                case IN_INCOMING_CALL:
                case IN_GROUP_CALL:
                case IN_OUTBOUND_CALL:
                case OUT_GROUP_CALL:
                    count++;
                    break;

                default:
                    break;
            }
        }

        List<CallInfoBean> listCallInfoBeanVideo = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                "videoCall");
        DordetiaLog.v("SipSessionController", "video callinfo size:" + listCallInfoBeanVideo.size());
        for (int i = 0; i < listCallInfoBeanVideo.size(); i++) {
            switch (listCallInfoBeanVideo.get(i).getCallState()) {
                case IN_PLAYER_VIDEO:
                case OUT_PLAYER_VIDEO:
                    count++;
                    break;

                default:
                    break;
            }
        }
        DordetiaLog.v("SipSessionController", "call number:" + count);
        return count;
    }


    /**
     * True for any ringing or connected point-to-point audio call in either direction; group calls
     * do not count.
     */
    public boolean hasIncomingAudioCall() {

        List<CallInfoBean> listCallInfoBean = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                "audioCall");
        DordetiaLog.v("SipSessionController", "audio callinfo size:" + listCallInfoBean.size());
        for (int i = 0; i < listCallInfoBean.size(); i++) {
            switch (listCallInfoBean.get(i).getCallState()) {
                case IN_INCOMING_CALL:
                case IN_OUTBOUND_CALL:
                case INCOMING:
                case OUTBOUND:
                    return true;

                default:
                    break;
            }
        }
        return false;

    }

    /**
     * True for any group audio call that is connected or still waiting, in either direction.
     */
    public boolean hasGroupAudioCall() {
        List<CallInfoBean> listCallInfoBean = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                "audioCall");
        DordetiaLog.v("SipSessionController", "audio callinfo size:" + listCallInfoBean.size());
        for (int i = 0; i < listCallInfoBean.size(); i++) {
            switch (listCallInfoBean.get(i).getCallState()) {
                case IN_GROUP_CALL:
                case OUT_GROUP_CALL:
                case IN_WAIT_GROUP_CALL:
                case OUT_WAIT_GROUP_CALL:
                    return true;

                default:
                    break;
            }
        }
        return false;
    }

    /**
     * True for a video call that is playing or still waiting, in either direction.
     */
    public boolean hasVideoPlayerCall() {
        List<CallInfoBean> listCallInfoBean = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                "videoCall");
        DordetiaLog.v("SipSessionController", "video callinfo size:" + listCallInfoBean.size());
        for (int i = 0; i < listCallInfoBean.size(); i++) {
            switch (listCallInfoBean.get(i).getCallState()) {
                case IN_PLAYER_VIDEO:
                case OUT_PLAYER_VIDEO:
                case IN_WAIT_PLAYER_VIDEO:
                case OUT_WAIT_PLAYER_VIDEO:
                    return true;

                default:
                    break;
            }
        }
        return false;
    }


    /**
     * Looks at the last non-listen audio entry only. With none, or with a talk state of IDLE,
     * HAVE_RIGHT or NO_RIGHT, a new group call may be issued; any other talk state blocks it.
     */
    public boolean canIssueGroupCall() {

        List<CallInfoBean> listCallInfoBean = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(),
                "audioCall");
        CallInfoBean currentCall = null;
        for (int i = 0; i < listCallInfoBean.size(); i++) {
            if (listCallInfoBean.get(i).isListenCall() == false)
                currentCall = listCallInfoBean.get(i);
        }
        if (currentCall == null || currentCall.getTalkState() == State.IDLE
                || currentCall.getTalkState() == State.HAVE_RIGHT || currentCall.getTalkState() == State.NO_RIGHT) {
            DordetiaLog.v("SipSessionController", "can issue group call");
            return true;
        }

        DordetiaLog.v("SipSessionController", "cann't issue group call");
        return false;
    }

    /**
     * Synchronized and scoped to the event's channel. The group-hangup flag picks group entries or
     * point-to-point ones. Entries skipped by continue stay in the list, while every other entry
     * is removed at the end of its pass, whatever its state.
     */
    public synchronized void hangup(HangupEvent he, boolean forceReply) {
        try {
            DordetiaLog.d("SipSessionController", "Start hangup " + getState().getText());

            List<CallInfoBean> cibList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), he.getCurrentChannel());
            DordetiaLog.v("SipSessionController", "callinfo size:" + cibList.size());
            for (int i = 0; i < cibList.size(); i++) {

                CallInfoBean cib = cibList.get(i);
                DordetiaLog.v("SipSessionController", "callInfoBean : " + cib.getPhoneNum());

                // Listen calls are left alone unless the event is a logout; then their media is
                // released and they go through the state handling and removal like any other
                // entry.
                if (cib.isListenCall()) {
                    if (he.isLogout()) {
                        cib.getMedia().release();
                    } else {
                        continue;
                    }
                }

                // An unanswered incoming call is rejected with 486 Busy Here unless its server
                // transaction has already completed. A failure to send is logged and the entry is
                // still marked hung up and removed.
                if (cib.getCallState() == State.INCOMING) {
                    cib.setCallState(State.INCOMING_HANG_UP);
                    fireCallState(State.INCOMING_HANG_UP, "audioCall", cib.getPhoneNum());
                    Request r = cib.getRequestEvent().getRequest();

                    try {
                        if (cib.getServerTransaction().getState() != TransactionState.COMPLETED) {
                            Response respNew = SipUtil.MESSAGE_FACTORY.createResponse(Response.BUSY_HERE, r);
                            cib.getServerTransaction().sendResponse(respNew);
                        }
                    } catch (Exception e2) {
                        DordetiaLog.e("SipSessionController", e2.toString(), e2);
                    }
                    // The Call-ID of the original request keys the extra-headers map, so its entry
                    // is dropped with the call.
                    if (r != null)
                        getExtraHeaders().remove(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId());

                } else if (cib.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {
                    cib.setCallState(State.INCOMING_VIDEO_HANG_UP);
                    fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", cib.getPhoneNum());
                    Request r = cib.getRequestEvent().getRequest();

                    try {
                        if (cib.getServerTransaction().getState() != TransactionState.COMPLETED) {
                            Response respNew = SipUtil.MESSAGE_FACTORY.createResponse(Response.BUSY_HERE, r);
                            cib.getServerTransaction().sendResponse(respNew);
                        }
                    } catch (Exception e2) {
                        DordetiaLog.e("SipSessionController", e2.toString(), e2);
                    }
                    if (r != null)
                        getExtraHeaders().remove(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId());

                } else if (cib.getCallState() == State.IN_INCOMING_CALL) {
                    // A connected incoming point-to-point call is skipped on a group hangup.
                    // Otherwise a BYE is sent on its dialog before the state change, and paused
                    // group or held aux media are resumed once callMedia stops.
                    if (he.isGroupHangup())
                        continue;
                    Request bye = null;
                    try {

                        bye = cib.getServerTransaction().getDialog().createRequest(Request.BYE);
                        cib.getServerTransaction().getDialog().sendRequest(
                                SipUtil.getClientTransaction(getSipSession().getSipProvider(), bye, 100));
                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }

                    cib.setCallState(State.INCOMING_HANG_UP);
                    fireCallState(State.INCOMING_HANG_UP, "audioCall", cib.getPhoneNum());

                    if (callMedia.isCallActive()) {
                        callMedia.stopCall(true);
                        if (groupMedia.isCallActive()) {
                            groupMedia.resume();
                        }
                        if (auxMedia.isCallActive() && auxMedia.isHold()) {
                            auxMedia.setSpeakerMode(true);
                            auxMedia.resume();
                        }
                    }
                } else if (cib.getCallState() == State.IN_GROUP_CALL) {
                    // A connected incoming group call is ended only by a group hangup. It is
                    // marked GROUP_HANG_UP with talk state IDLE, and the group-state chain gets
                    // IDLE rather than a call-state event.
                    if (!he.isGroupHangup())
                        continue;
                    Request bye = null;
                    try {

                        bye = cib.getServerTransaction().getDialog().createRequest(Request.BYE);
                        cib.getServerTransaction().getDialog().sendRequest(
                                SipUtil.getClientTransaction(getSipSession().getSipProvider(), bye, 100));
                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }

                    cib.setCallState(State.GROUP_HANG_UP);
                    cib.setTalkState(State.IDLE);

                    if (cib.getMedia().isCallActive()) {
                        cib.getMedia().stopCall(true);
                        if (groupMedia.isCallActive()) {
                            // Re-applying each media object's own current speaker setting before
                            // resume keeps its routing unchanged.
                            groupMedia.setSpeakerMode(groupMedia.isSpeakerOn());
                            groupMedia.resume();
                        }
                        if (callMedia.isCallActive()) {
                            callMedia.setSpeakerMode(callMedia.isSpeakerOn());
                            callMedia.resume();
                        }
                    }

                    fireGroupStateChange(State.IDLE);

                } else if (cib.getCallState() == State.IN_PLAYER_VIDEO) {
                    // The video media is stopped before the BYE is sent. Held aux media is resumed
                    // and rerouted with Bluetooth retry unless a wired headset is plugged in.
                    cib.setCallState(State.INCOMING_VIDEO_HANG_UP);
                    if (cib.getMedia().isCallActive()) {
                        cib.getMedia().stopCall(true);
                        if (auxMedia.isCallActive() && auxMedia.isHold()) {
                            auxMedia.setSpeakerMode(true);
                            auxMedia.resume();
                            if (!JsoaGlobalVar.isHeadset)
                                AudioRouteManager.routeAudioWithBluetoothRetry(getContext(), getSipHandler(),
                                        auxMedia);

                        }
                    }
                    fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall",
                            cib.getPhoneNum());
                    Request bye = null;
                    try {

                        bye = cib.getServerTransaction().getDialog().createRequest(Request.BYE);
                        cib.getServerTransaction().getDialog().sendRequest(
                                SipUtil.getClientTransaction(getSipSession().getSipProvider(), bye, 100));
                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }
                } else if (cib.getCallState() == State.OUTBOUND || cib.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {
                    if (cib.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {
                        cib.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
                        fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall",
                                cib.getPhoneNum());
                    } else {
                        cib.setCallState(State.OUTBOUND_HANG_UP);
                        fireCallState(State.OUTBOUND_HANG_UP, "audioCall", cib.getPhoneNum());
                    }
                    Request cancel = ((SIPRequest) cib.getInviteRequest()).createCancelRequest();
                    try {
                        SipUtil.sendRequest(getSipSession().getSipProvider(), cancel, 100);
                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }
                    if (cancel != null)
                        getExtraHeaders().remove(((CallIdHeader) cancel.getHeader(CallIdHeader.NAME)).getCallId());
                } else if (cib.getCallState() == State.IN_OUTBOUND_CALL || cib.getCallState() == State.OUT_GROUP_CALL) {
                    Request bye = null;
                    // An outbound group call follows the same group-only rule as the incoming one,
                    // and an outbound point-to-point call is skipped on group hangups. Both then
                    // send a BYE on the response dialog.
                    if (cib.getCallState() == State.OUT_GROUP_CALL) {
                        if (!he.isGroupHangup())
                            continue;
                        cib.setCallState(State.GROUP_HANG_UP);
                        cib.setTalkState(State.IDLE);

                        if (cib.getMedia().isCallActive()) {
                            cib.getMedia().stopCall(true);
                            if (groupMedia.isCallActive()) {
                                groupMedia.setSpeakerMode(groupMedia.isSpeakerOn());
                                groupMedia.resume();
                            }
                            if (callMedia.isCallActive()) {
                                callMedia.setSpeakerMode(callMedia.isSpeakerOn());
                                callMedia.resume();
                            }
                        }

                        fireGroupStateChange(State.IDLE);

                    } else {
                        if (he.isGroupHangup())
                            continue;
                        cib.setCallState(State.OUTBOUND_HANG_UP);
                        fireCallState(State.OUTBOUND_HANG_UP, "audioCall", cib.getPhoneNum());

                        if (cib.getMedia().isCallActive()) {
                            cib.getMedia().stopCall(true);
                            if (groupMedia.isCallActive())
                                groupMedia.resume();
                            if (auxMedia.isCallActive() && auxMedia.isHold()) {
                                auxMedia.setSpeakerMode(true);
                                auxMedia.resume();
                            }
                        }
                    }
                    try {
                        bye = cib.getResponseEvent().getDialog().createRequest(Request.BYE);
                        // In local mode a To header with no '@' has its user part taken as the
                        // request URI. For "To: <sip:1001>" the text between "sip:" and ">" is
                        // "1001", giving a SIP URI with no host.
                        if (getSipSession().isLocalMode()) {
                            String to = cib.getResponseEvent().getResponse().getHeader("to").toString();
                            if (!to.contains("@")) {
                                bye.setRequestURI(
                                        SipUtil.ADDRESS_FACTORY.createSipURI(null, to.substring(to.indexOf("sip:") + "sip:".length(), to.indexOf(">"))));
                            }
                        }
                        cib.getResponseEvent().getDialog().sendRequest(
                                SipUtil.getClientTransaction(getSipSession().getSipProvider(), bye, 100));
                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }
                } else if (cib.getCallState() == State.OUT_PLAYER_VIDEO) {
                    // Same teardown as incoming video, but the BYE goes out on the response dialog
                    // with the local-mode URI rewrite.
                    cib.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
                    if (cib.getMedia().isCallActive()) {
                        cib.getMedia().stopCall(true);
                        if (auxMedia.isCallActive() && auxMedia.isHold()) {
                            auxMedia.setSpeakerMode(true);
                            auxMedia.resume();
                            if (!JsoaGlobalVar.isHeadset) {
                                AudioRouteManager.routeAudioWithBluetoothRetry(getContext(), getSipHandler(),
                                        auxMedia);
                            }
                        }
                    }
                    fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", cib.getPhoneNum());

                    Request bye = null;
                    try {
                        bye = cib.getResponseEvent().getDialog().createRequest(Request.BYE);
                        if (getSipSession().isLocalMode()) {
                            String to = cib.getResponseEvent().getResponse().getHeader("to").toString();
                            if (!to.contains("@")) {
                                bye.setRequestURI(
                                        SipUtil.ADDRESS_FACTORY.createSipURI(null, to.substring(to.indexOf("sip:") + "sip:".length(), to.indexOf(">"))));
                            }
                        }
                        cib.getResponseEvent().getDialog().sendRequest(
                                SipUtil.getClientTransaction(getSipSession().getSipProvider(), bye, 100));
                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }
                }

                DordetiaLog.d("message", "send bye num:" + cib.getPhoneNum());
                // For this one peer number, a group hangup moves the session back to its default
                // group when it is elsewhere and tells listeners with an auto-change join event.
                if ("99999".equals(cib.getPhoneNum())) {
                    try {
                        if (getSipSession() != null) {
                            if (he.isGroupHangup()
                                    && !getSipSession().getCurrentGroup().equals(getSipSession().getDefaultGroup())) {
                                getSipSession().setCurrentGroup(getSipSession().getDefaultGroup());
                                getSipSession().setInDefaultGroup(true);

                                JoinGroupOkEvent joe = new JoinGroupOkEvent(getSipSession().getDefaultGroup());
                                joe.setAutoChangeGroup(true);
                                ActionManager.getInstance().fireJoinGroupOkChain(joe);
                            }
                        }

                    } catch (Exception e1) {
                        DordetiaLog.e("SipSessionController", e1.toString(), e1);
                    }

                }

                // Removal is safe while the list is iterated, because the underlying list is
                // copy-on-write.
                getCallInfoList().remove(cib);
            }
        } catch (Throwable thrown) {
            // Any error, checked or not, leaves the method unwrapped; the message handler and
            // onPttDown catch it at their call sites.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the SIP stack unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is never checked at runtime, and the caller sees the thrown
        // object's real type.
        throw (T) thrown;
    }

}
