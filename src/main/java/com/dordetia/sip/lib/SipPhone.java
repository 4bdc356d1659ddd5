package com.dordetia.sip.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone API the screens and hosts use; SipPhoneImpl implements it.
 */
public interface SipPhone {

    void setSipPhoneListener(SipPhoneListener l);
    void login(String sipnum, String password, String serverIP, int sipPort, int orgPort);
    void logout();
    void destroy();
    int getPhoneState();
    List<OrgElement> getOrgStruct();
    Map<String, OrgElement> getMapOrgStruct();
    void allowAcceptCall();
    SipPhoneConfig getConfig();
    int call(String phonenum);
    void takeCall();
    void endCall();
    void setSpeakerMode(boolean modeSpeaker);
    void setMute(boolean mute);
    int callVideo(String phonenum);
    void setVideoActivity(Class<?> cls);
    void takeVideoCall();
    void endVideoCall();
    void changeGroup(String currentGroup, String targetGroup);
    void subscribeGroupState(String groupNumber);
    void unSubscribeGroupState(String groupNumber);
    void groupCallApply();
    void createDynamicGroup(String groupname, String[] phonelist);
    void deleteDynamicGroup(String groupname);
    void updateDynamicGroup(String groupname, String[] phonelist);
    void singleCallPttCallApply();
    void singleCallPttrelease();
    void groupCallRelease();
    void groupCallExit();
    ArrayList<String> getGroup();
    String getCurrentGroup();
    String getOutPreferGroup();
    String getDynamicGroups();
    void sendSms(String snumber, String message);
    void sendSms(String snumber, String type, String message);
    long sendSpecialSms(String snumber, String content, String type, boolean needWad, int burnTime, int burnType, int from);
    void sendFile(String contact, String file_track, long _id);
    void sendGISMessage(String groupId, String longitude, String latitude);
    void sendGISMessage(String groupId, String longitude, String latitude, String altitude);
    void sendGISMessage(String groupId, String msg);
    void setMultipleNotify(MultipleNotify notify);
    void setForwardSipNum(String sipNum);
    void cancelForwardSipNum(String sipNum);
    void createTemporaryGroup(String groupName, String groupLeader, String[] phoneList);
    void deleteTemporaryGroup(String groupName);
    void updateTemporaryGroupMembers(String groupName, String[] phoneList);
    ArrayList<String> getTemporaryGroups();
    String getMembers(String groupName);
    String[] getDefaultGroup();
    String getSolidGroups();
    boolean setOrgPort(int orgPort);
    boolean setmciPort(int mciPort);
    void getWifiAndGSMStrength();
    void sendDtmf(String code);
    void endGroupCallMci(String groupId,String siteNum);

    interface SipPhoneListener {
        void onLoginResult(int result);
        void onLogoutResult(int result);
        void onIncomingCall(String caller);
        void onIncomingVideoCall(String caller);
        void onIncomingCallCanceled(String caller);
        void onIncomingVideoCallCanceled(String caller);
        void onTakeAudioCallOK();
        void onTakeVideoCallOK(String caller);
        void onOutgoingCallCanceled(int reason);
        void onOutgoingVideoCallCanceled(int reason);
        void onOutgoingCallTook();
        void onOutgoingVideoCallTook();
        void onEndAudioCallOK();
        void onEndVideoCallOK();
        void onOutPreferGroup(String groupId, String desintation);
        void onJoinGroupOK(String groupId,String destination);
        void onGroupIdle();
        void onGroupListen(String desination);
        void onGroupTalk();
        void onGroupFree();
        void onGroupTalkApplying();
        void onHaveUpGroup(String groupId, boolean isInviteAdd);
        void haveExitGroup();
        void onGetGroupExtenState(Map<String, Map<String, String>> stateMap);
        void onGroupDestinationSet(Object result);
        void onGroupDestinationRemove(String group);
        void onSendMsgStatus(long id, int result);
        void onReceiveMsg(String from, String to, String content, long messageid, long time);
        void onFileTransport(String filename,int filesize,int id, String filepath,long MessageId);
        void onNewDynamicGroup(String groupId, String groupId1);
        void onUpdateDynamicGroup(String groupId, String groupId1);
        void onDeleteDynamicGroup(String groupId, String groupId1);
        void onPttCallState(int state);
        void onForwardSipResult(String result);
        void onWifiAndGSMResult(int result);
        void onNetWorkDisconnect();
    }

    interface SipPhoneConfig {
        void setCameraId(int cameraId);

        void setVideoSize(int width, int height);

        void setVideoBitrate(int bitrate);
    }

    interface MultipleNotify {
        void newNotify(String title, String content);
    }
}
