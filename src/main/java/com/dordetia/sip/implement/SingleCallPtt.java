/*
 * Handles the press and release of a push-to-talk button during a single audio call. Both handlers
 * act only while CallManager reports an incoming or outbound call. Each one fetches the SIP
 * session and the call record on channel "audioCall" again and keeps them in fields. A press asks
 * for the talk right unless the call already holds it. A release cancels the right only if the
 * call reports PTT as held, and otherwise flags the call as needing release. When the "duplexHalf"
 * preference is false, an incoming call is set to half duplex before any request is sent.
 */
package com.dordetia.sip.implement;

import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

/** 单呼pttcall实现类
 */
public class SingleCallPtt {
    private static String TAG = "DordetiaSipPhone--SingleCallPtt";
    /**
     * Replaced on every press and release, so it only holds the session seen by the latest handler
     * call.
     */
    private SipManager sipSession;
    private SharedPreferences sp;

    private CallInfoBean callInfoBean;
    boolean networkException = false;
    private SipPhoneImpl mPhoneImpl;

    public SingleCallPtt(SipPhoneImpl mPhoneImpl) {
        this.mPhoneImpl = mPhoneImpl;
        // The preferences object is fetched once here, but "duplexHalf" is read again on each
        // press and release.
        sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    /**
     * 点击时的事件响应函数
     */
    public void singleCallPttCallApply() {
        // Any other call state, such as no call at all, makes the press do nothing.
        if (CallManager.getAudioCallState() == State.IN_INCOMING_CALL || CallManager.getAudioCallState() == State.IN_OUTBOUND_CALL) {
            sipSession = SipSessionService2.getExistingInstance().getSipSession();
            callInfoBean = SipUtil.getCallInfoBeanOneByChannel(SipSessionService2.getExistingInstance().getCallInfoList(), "audioCall");
            DordetiaLog.v("singleCallTest:", "down:" + (callInfoBean == null));
            if (sipSession != null && callInfoBean != null) {
                // A missing key counts as false (full duplex); in that case only incoming calls
                // are switched to half duplex, and outbound calls keep their setting.
                if (!sp.getBoolean("duplexHalf", false)) {//FULL
                    if (callInfoBean != null) {
                        if (callInfoBean.getCallDirection() == State.IN_INCOMING_CALL) {
                            callInfoBean.setHalfDuplex(true);
                        }
                    }
                }
                // Only SC_HAVE_RIGHT stops the request, so a call still in SC_APPLYING sends
                // another request on a second press.
                if (callInfoBean.getPttState() != State.SC_HAVE_RIGHT)
                {
                    // 只在没有拿到权利时发送申请
                    sipSession.sendPttRequest(callInfoBean, "ceictptt request", callInfoBean.getCallId());
                    DordetiaLog.v("singleCallTest:", "发送request请求");
                    callInfoBean.setPttState(State.SC_APPLYING);
                }
            }
        }
    }

    /**
     * 松开时的事件响应函数
     */
    public void singleCallPttrelease() {
        if (CallManager.getAudioCallState() == State.IN_INCOMING_CALL || CallManager.getAudioCallState() == State.IN_OUTBOUND_CALL) {
            sipSession = SipSessionService2.getExistingInstance().getSipSession();
            callInfoBean = SipUtil.getCallInfoBeanOneByChannel(SipSessionService2.getExistingInstance().getCallInfoList(), "audioCall");
            DordetiaLog.v("singleCallTest:", "up:" + (callInfoBean == null));
            // Captured before the cancel branch runs, so it decides the needRelease step below.
            boolean heldAtRelease = callInfoBean != null && callInfoBean.isPttHeld();
            if (sipSession != null) {
                if (callInfoBean != null && callInfoBean.isPttHeld()) {
                    if (!sp.getBoolean("duplexHalf", false)) {
                        if (callInfoBean != null) {
                            if (callInfoBean.getCallDirection() == State.IN_INCOMING_CALL) {
                                callInfoBean.setHalfDuplex(true);
                            }
                        }
                    }
                    // The cancel goes out only when the call reports PTT as held.
                    sipSession.sendPttRequest(callInfoBean, "ceictptt cancel", callInfoBean.getCallId());
                    DordetiaLog.v("singleCallTest:", "发送cancel请求");
                    callInfoBean.setPttState(State.SC_HAVENOT_RIGHT);
                }
            }
            // If the button comes up while PTT is not held, the call is flagged with needRelease.
            // This happens even when no session was found.
            if (callInfoBean != null && !heldAtRelease) {
                callInfoBean.setNeedRelease(true);
            }
        }
    }
}
