package com.dordetia.jsoa.sip.event;

/**
 * One step of a file transfer (progress or final state), fired into the fileTransStepUpdate chain.
 */
public class FileTransferStepUpdateEvent {

    private String fileName;
    private int type;
    private String userRefer;
    private int state;
    private String reason;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserRefer() {
        return userRefer;
    }

    public void setUserRefer(String userRefer) {
        this.userRefer = userRefer;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
