package com.dordetia.image;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Picture/video capture commands for the video service. Placeholder of the SIP branch: it logs each
 * command; the media work brings the real one.
 */
public class SipImageStateHelper {

    private static final SipImageStateHelper instance = new SipImageStateHelper();

    public static SipImageStateHelper getInstance() {
        return instance;
    }

    public void sendTakePictureMessageToVideoService(String user, String body) {
        DordetiaLog.d("SipImageStateHelper", "sendTakePictureMessageToVideoService");
    }

    public void sendSetUploadPictureSuccessMessageToVideoService(String body) {
        DordetiaLog.d("SipImageStateHelper", "sendSetUploadPictureSuccessMessageToVideoService");
    }

    public void sendDownloadPictureMessageToVideoService(String user, String content) {
        DordetiaLog.d("SipImageStateHelper", "sendDownloadPictureMessageToVideoService");
    }

    public void sendSetUploadPictureManualSuccessMessageToVideoService() {
        DordetiaLog.d("SipImageStateHelper", "sendSetUploadPictureManualSuccessMessageToVideoService");
    }

    public void sendSetCanTakePictureMessageToVideoService(String body) {
        DordetiaLog.d("SipImageStateHelper", "sendSetCanTakePictureMessageToVideoService");
    }

    public void serverReplyManualPictureUploadSuccessful() {
        DordetiaLog.d("SipImageStateHelper", "serverReplyManualPictureUploadSuccessful");
    }

    public void serverReplyManualPictureUploadTimeOut() {
        DordetiaLog.d("SipImageStateHelper", "serverReplyManualPictureUploadTimeOut");
    }

    public void receivedRemoteTakingPicture() {
        DordetiaLog.d("SipImageStateHelper", "receivedRemoteTakingPicture");
    }

    public void receivedRemoteTakingPictureClientSuccessful() {
        DordetiaLog.d("SipImageStateHelper", "receivedRemoteTakingPictureClientSuccessful");
    }

    public void receivedRemoteTakeVideo() {
        DordetiaLog.d("SipImageStateHelper", "receivedRemoteTakeVideo");
    }

    public void receivedRemoteTakingVideo() {
        DordetiaLog.d("SipImageStateHelper", "receivedRemoteTakingVideo");
    }

    public void receivedRemoteTakingVideoClientFinish() {
        DordetiaLog.d("SipImageStateHelper", "receivedRemoteTakingVideoClientFinish");
    }

    public void receivedRemoteTakingVideoClientSuccessful() {
        DordetiaLog.d("SipImageStateHelper", "receivedRemoteTakingVideoClientSuccessful");
    }

    public void sendSetFocusModeMessageToVideoService() {
        DordetiaLog.d("SipImageStateHelper", "sendSetFocusModeMessageToVideoService");
    }

    public void sendChangeCameraMessageToVideoService() {
        DordetiaLog.d("SipImageStateHelper", "sendChangeCameraMessageToVideoService");
    }

    public void sendSetFlashModeMessageToVideoService(int flag) {
        DordetiaLog.d("SipImageStateHelper", "sendSetFlashModeMessageToVideoService");
    }
}
