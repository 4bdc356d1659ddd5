/*
 * Models a response envelope: msg, code, success and throwable describe the outcome, and data
 * carries a list of DataBean records. Each member is a plain field with a getter and setter.
 * Nothing here ties code to success or checks that data is present, so a reader should test
 * success (or code) and a null data list separately. DataBean shares many field names with
 * EZCameraBean but types several of them differently, often as Object.
 */
package com.prinora.hk.monitor.bean;

import java.util.List;

public class HelmetGroupBean {

    /**
     * Object-typed, so a text message or any other value is stored as-is.
     */
    private Object msg;
    /**
     * Primitive int, defaulting to 0 if the response never sets it; no status values are defined
     * here.
     */
    private int code;
    /**
     * Defaults to false, so a missing flag reads the same as an explicit false.
     */
    private boolean success;
    /**
     * Declared as Object, not Throwable, so whatever value is set is stored as-is and must be
     * type-checked before use.
     */
    private Object throwable;
    /**
     * Null until set, and the getter hands back this same list, so callers iterating it should
     * guard against both null and an empty list.
     */
    private List<DataBean> data;

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getThrowable() {
        return throwable;
    }

    public void setThrowable(Object throwable) {
        this.throwable = throwable;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One entry of data. Primitive id, siteId, devType and isOnline read as 0 when absent, while
     * the Object and String fields stay null.
     */
    public static class DataBean {

        private long id;
        private String hkAreaId;
        private long siteId;
        private Object tempPic;
        private String updateTime;
        private String createTime;
        private int isOnline;
        private String hkCameraName;
        private String hkCameraId;
        /**
         * username and password are Object here but String in EZCameraBean, so copying them across
         * needs a null check and then a cast or toString.
         */
        private Object username;
        private Object password;
        private Object towerId;
        private Object devSupId;
        /**
         * Primitive int, so assigning EZCameraBean.getDevType() here unboxes it and throws
         * NullPointerException when that Integer is null.
         */
        private int devType;
        private Object clientSupId;
        private String latitude;
        private String longitude;
        private Object hkVcrId;
        private Object hkVcrName;
        private String siteSampleName;
        private Object clientSupIp;
        /**
         * channelNum and clientSupPort are Object, so numbers arrive in whatever type was stored.
         * For example, getting a long needs ((Number) channelNum).longValue() after checking the
         * runtime type.
         */
        private Object channelNum;
        private Object clientSupPort;
        /**
         * String here but int in EZCameraBean. For example, the text "1" must go through
         * Integer.parseInt, which throws on null or non-numeric text.
         */
        private String videoFrom;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getHkAreaId() {
            return hkAreaId;
        }

        public void setHkAreaId(String hkAreaId) {
            this.hkAreaId = hkAreaId;
        }

        public long getSiteId() {
            return siteId;
        }

        public void setSiteId(long siteId) {
            this.siteId = siteId;
        }

        public int getDevType() {
            return devType;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public Object getHkVcrId() {
            return hkVcrId;
        }

        public void setHkVcrId(Object hkVcrId) {
            this.hkVcrId = hkVcrId;
        }

        public Object getHkVcrName() {
            return hkVcrName;
        }

        public void setHkVcrName(Object hkVcrName) {
            this.hkVcrName = hkVcrName;
        }

        public String getVideoFrom() {
            return videoFrom;
        }

        public void setVideoFrom(String videoFrom) {
            this.videoFrom = videoFrom;
        }

        public String getHkCameraId() {
            return hkCameraId;
        }

        public void setHkCameraId(String hkCameraId) {
            this.hkCameraId = hkCameraId;
        }

        public String getHkCameraName() {
            return hkCameraName;
        }

        public void setHkCameraName(String hkCameraName) {
            this.hkCameraName = hkCameraName;
        }

        public Object getChannelNum() {
            return channelNum;
        }

        public void setChannelNum(Object channelNum) {
            this.channelNum = channelNum;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public Object getTempPic() {
            return tempPic;
        }

        public void setTempPic(Object tempPic) {
            this.tempPic = tempPic;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getSiteSampleName() {
            return siteSampleName;
        }

        public void setSiteSampleName(String siteSampleName) {
            this.siteSampleName = siteSampleName;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(int isOnline) {
            this.isOnline = isOnline;
        }

        public Object getUsername() {
            return username;
        }

        public void setUsername(Object username) {
            this.username = username;
        }

        public Object getPassword() {
            return password;
        }

        public void setPassword(Object password) {
            this.password = password;
        }

        public Object getClientSupId() {
            return clientSupId;
        }

        public void setClientSupId(Object clientSupId) {
            this.clientSupId = clientSupId;
        }

        public Object getDevSupId() {
            return devSupId;
        }

        public void setDevSupId(Object devSupId) {
            this.devSupId = devSupId;
        }

        public Object getClientSupIp() {
            return clientSupIp;
        }

        public void setClientSupIp(Object clientSupIp) {
            this.clientSupIp = clientSupIp;
        }

        public Object getClientSupPort() {
            return clientSupPort;
        }

        public void setClientSupPort(Object clientSupPort) {
            this.clientSupPort = clientSupPort;
        }

        public Object getTowerId() {
            return towerId;
        }

        public void setTowerId(Object towerId) {
            this.towerId = towerId;
        }
    }
}
