package com.prinora.hk.monitor.bean;

/**
 * One member of the selected SIP group in the helmet list: its number, the camera name it is
 * shown by, and its state from the group's presence.
 */
public class GroupListBean {
    private String id;
    private String devName;
    private String status;

    public GroupListBean(String id, String devName, String status) {
        this.id = id;
        this.devName = devName;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
