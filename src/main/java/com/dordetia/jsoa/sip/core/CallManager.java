package com.dordetia.jsoa.sip.core;

import com.dordetia.domian.BackResult;
import com.dordetia.sip.implement.GroupCall;

import java.util.List;

/**
 * Static view of the calls SipSessionService2 holds and of the group values GroupCall keeps, plus
 * the peer of the current one-to-one call (number, name, start time).
 */
public class CallManager {

    public static String phoneNum = "";
    public static String callName = "";
    public static long callStart = 0;

    private static SipSessionService2 service() {
        return SipSessionService2.getExistingInstance();
    }

    private static List<CallInfoBean> calls() {
        return service().getCallInfoList();
    }

    public static int getCallNumber() {
        return service().countActiveCalls();
    }

    public static boolean isSingleCallActive() {
        for (CallInfoBean cib : calls()) {
            if ("audioCall".equals(cib.getChannel()) && !cib.isGroupCall()
                    && (cib.getCallState() == State.IN_INCOMING_CALL || cib.getCallState() == State.IN_OUTBOUND_CALL
                    || cib.getCallState() == State.INCOMING || cib.getCallState() == State.OUTBOUND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoActive() {
        return service().hasVideoPlayerCall();
    }

    public static boolean isGroupCallActive() {
        return service().hasGroupAudioCall();
    }

    public static String getUserName() {
        SipManager session = service().getSipSession();
        if (session != null && session.getProfile() != null) {
            return session.getProfile().getUserName();
        }
        return BackResult.phone;
    }

    public static String getTalkNum() {
        return GroupCall.talkNum;
    }

    public static String getDefaultGroup() {
        return GroupCall.defaultGroup;
    }

    /** The dynamic groups as "name,num;" entries, each closed by its ';'. */
    public static String getDynamicGroups() {
        StringBuilder sb = new StringBuilder();
        for (DynamicGroup g : GroupCall.dynamicGroups) {
            sb.append(g.getName()).append(',').append(g.getNum()).append(';');
        }
        return sb.toString();
    }

    public static String getGroup() {
        return GroupCall.group;
    }

    /** The floor state of the group call on the audio channel. */
    public static State getGroupState() {
        return service().getAudioCallState();
    }

    public static State getAudioCallState() {
        return service().getChannelState("audioCall");
    }
}
