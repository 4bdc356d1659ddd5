package com.dordetia.jsoa.sip.core;

import android.net.rtp.AudioStream;

import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.jsoa.sip.media.SessionDescription;

import custom.javax.sip.Dialog;
import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.ServerTransaction;
import custom.javax.sip.message.Request;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One call or dialog: its Call-ID, channel ("audioCall"/"videoCall"), the two numbers, its states,
 * the SIP objects of its dialog and its media.
 */
public class CallInfoBean {

    private final String callId;
    private final String channel;
    private final String localNumber;
    private final String remoteNumber;
    private final long startTime = System.currentTimeMillis();

    private State callState = State.NONE;
    private State groupState = State.IDLE;
    private State scPttState = State.IDLE;
    private State callDirection = State.NONE;
    private State extraState = State.NONE;
    private GroupStatueEvent groupStatueEvent;

    private boolean scPttRequesting;
    private boolean needRelease;
    private boolean halfDuplex;
    private boolean cancelPending;
    private boolean groupApplying;
    private boolean applyRejected;
    private boolean established;
    private boolean tiptone;

    private Request request;
    private RequestEvent requestEvent;
    private ResponseEvent responseEvent;
    private ServerTransaction serverTransaction;
    private Dialog dialog;
    private final ConcurrentLinkedQueue<RequestEvent> pendingInfos = new ConcurrentLinkedQueue<>();

    private AudioCall media;
    private AudioStream audioStream;
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    private Object localMediaInfo;
    private String mediaType = "audio";
    private int videoPort;
    private String videoMeetCommand;
    private final GroupCallStatus groupCallStatus = new GroupCallStatus();

    public CallInfoBean(String callId, String channel, String localNumber, String remoteNumber) {
        this.callId = callId;
        this.channel = channel;
        this.localNumber = localNumber;
        this.remoteNumber = remoteNumber;
    }

    /** The floor state of a group call: released (not talking), active, finished. */
    public static class GroupCallStatus {
        private boolean talkReleased = true;
        private boolean finished;

        public void setTalkReleased(boolean talkReleased) {
            this.talkReleased = talkReleased;
        }

        public boolean isTalkReleased() {
            return talkReleased;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public boolean isActive() {
            return !finished;
        }
    }

    public String getCallId() {
        return callId;
    }

    public String getKey() {
        return callId;
    }

    public String getCallKey() {
        return callId;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelType() {
        return mediaType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public String getPhoneNum() {
        return remoteNumber;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public String getForeignNum() {
        return remoteNumber;
    }

    public State getCallState() {
        return callState;
    }

    public void setCallState(State callState) {
        if (callDirection == State.NONE && (callState == State.INCOMING || callState == State.OUTBOUND)) {
            callDirection = callState;
        }
        this.callState = callState;
    }

    public State getState() {
        return callState;
    }

    public void setState(State state) {
        setCallState(state);
    }

    public State getCallDirection() {
        return callDirection;
    }

    public State getExtraState() {
        return extraState;
    }

    public State getGroupState() {
        return groupState;
    }

    public void setGroupState(State groupState) {
        this.groupState = groupState;
    }

    public State getTalkState() {
        return groupState;
    }

    public void setTalkState(State talkState) {
        this.groupState = talkState;
    }

    public State getPttState() {
        return groupState;
    }

    public void setPttState(State pttState) {
        this.groupState = pttState;
    }

    public State getScPttState() {
        return scPttState;
    }

    public void setScPttState(State scPttState) {
        this.scPttState = scPttState;
    }

    public void setRightState(State rightState) {
        this.scPttState = rightState;
    }

    public void setScPttRequesting(boolean scPttRequesting) {
        this.scPttRequesting = scPttRequesting;
    }

    public boolean isPttHeld() {
        return scPttState == State.SC_HAVE_RIGHT || groupState == State.HAVE_RIGHT;
    }

    public void setNeedRelease(boolean needRelease) {
        this.needRelease = needRelease;
    }

    public void setHalfDuplex(boolean halfDuplex) {
        this.halfDuplex = halfDuplex;
    }

    public void setCancelPending(boolean cancelPending) {
        this.cancelPending = cancelPending;
    }

    public void setGroupApplying() {
        groupApplying = true;
        applyRejected = false;
        groupState = State.TALK_APPLYING;
    }

    public boolean isGroupApplying() {
        return groupApplying;
    }

    public void setGroupApplyOK() {
        groupApplying = false;
        groupState = State.HAVE_RIGHT;
    }

    public void setGroupApplyFailed() {
        groupApplying = false;
        groupState = State.IDLE;
    }

    public void setGroupApplyRejected() {
        groupApplying = false;
        applyRejected = true;
        groupState = State.NO_RIGHT;
    }

    public boolean isApplyRejected() {
        return applyRejected;
    }

    public boolean isQuitRequested() {
        return needRelease;
    }

    public boolean isGroupCallPending() {
        return isGroupCall() && !established;
    }

    /** This terminal talks: the server's status named it and it has not released since. */
    public boolean isGroupCallCanReleaseTalking() {
        return isGroupCall() && !groupApplying && !groupCallStatus.isTalkReleased();
    }

    public boolean isGroupCall() {
        return callState == State.IN_GROUP_CALL || callState == State.OUT_GROUP_CALL
                || callState == State.IN_WAIT_GROUP_CALL || callState == State.OUT_WAIT_GROUP_CALL;
    }

    public GroupCallStatus getGroupCallStatus() {
        return groupCallStatus;
    }

    public GroupStatueEvent getGroupStatueEvent() {
        return groupStatueEvent;
    }

    public void setGroupStatueEvent(GroupStatueEvent groupStatueEvent) {
        this.groupStatueEvent = groupStatueEvent;
    }

    public void setTiptone(boolean tiptone) {
        this.tiptone = tiptone;
    }

    public boolean isOnHold() {
        return media != null && media.isHold();
    }

    public boolean isListenCall() {
        return halfDuplex && groupState != State.HAVE_RIGHT;
    }

    public boolean isAnswered() {
        return established;
    }

    public boolean isReceiveOnly() {
        return halfDuplex && scPttState != State.SC_HAVE_RIGHT;
    }

    public boolean isSharedCall() {
        return false;
    }

    public AudioCall getSharedChannel() {
        return media;
    }

    public void setEstablished(boolean established) {
        this.established = established;
    }

    public void onEstablished() {
        established = true;
    }

    public void onFailed() {
        established = false;
        groupCallStatus.setFinished(true);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Request getInviteRequest() {
        return request;
    }

    public RequestEvent getRequestEvent() {
        return requestEvent;
    }

    public void setRequestEvent(RequestEvent requestEvent) {
        this.requestEvent = requestEvent;
    }

    public ResponseEvent getResponseEvent() {
        return responseEvent;
    }

    public void setResponseEvent(ResponseEvent responseEvent) {
        this.responseEvent = responseEvent;
    }

    public ServerTransaction getServerTransaction() {
        return serverTransaction;
    }

    public void setServerTransaction(ServerTransaction serverTransaction) {
        this.serverTransaction = serverTransaction;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void addPendingInfo(RequestEvent info) {
        pendingInfos.add(info);
    }

    public RequestEvent pollPendingInfo() {
        return pendingInfos.poll();
    }

    public AudioCall getMedia() {
        return media;
    }

    public void setMedia(AudioCall media) {
        this.media = media;
    }

    public AudioCall getAudioCall() {
        return media;
    }

    public AudioStream getAudioStream() {
        return audioStream;
    }

    public void setAudioStream(AudioStream audioStream) {
        this.audioStream = audioStream;
    }

    public SessionDescription getLocalSdp() {
        return localSdp;
    }

    public void setLocalSdp(SessionDescription localSdp) {
        this.localSdp = localSdp;
    }

    public SessionDescription getRemoteSdp() {
        return remoteSdp;
    }

    public void setSdp(SessionDescription remoteSdp) {
        this.remoteSdp = remoteSdp;
    }

    public void setLocalMediaInfo(Object localMediaInfo) {
        this.localMediaInfo = localMediaInfo;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public String getRemoteIp() {
        if (remoteSdp == null) {
            return null;
        }
        return remoteSdp.getAddress();
    }

    public String getMeetAudioState() {
        return videoMeetCommand;
    }

    public void setVideoMeetCommand(String videoMeetCommand) {
        this.videoMeetCommand = videoMeetCommand;
    }

    public String getMeetMeId() {
        return remoteNumber;
    }

    public String getVideoMeetId() {
        return remoteNumber;
    }
}
