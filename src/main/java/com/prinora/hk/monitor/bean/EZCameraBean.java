/*
 * Carries the fields of one camera record as a plain mutable bean. Each getter and setter stores
 * or returns its value unchanged, with no validation, conversion or cross-field checks. Primitive
 * fields start at 0 or false, while Long, Integer, String, Object and List fields start as null,
 * so callers must test the boxed ones before unboxing. Its listRadio list is typed with the
 * ListRadioBean nested in CameraListBean.DataBean. The static ListRadioBean declared at the bottom
 * of this class is a separate class.
 */
package com.prinora.hk.monitor.bean;

import java.util.List;

public class EZCameraBean {

    /**
     * Boxed Long, so an unset id is null rather than 0, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long id;
    private String hkAreaId;
    /**
     * Primitive long, so a record with no site id reads as 0, which cannot be told apart from a
     * real id of 0.
     */
    private long siteId;
    private String tempPic;
    /**
     * Times are kept as text exactly as set; nothing here parses or orders them.
     */
    private String updateTime;
    private String createTime;
    /**
     * Plain int that defaults to 0 when never set; no set of allowed values is enforced here.
     */
    private int isOnline;
    private String deviceSerial;
    private int cameraType;
    private String hkCameraName;
    private String hkCameraId;
    /**
     * Username and password are stored and returned as plain String. HelmetGroupBean.DataBean
     * types the same-named fields as Object, so moving values between the two needs a cast or
     * toString.
     */
    private String username;
    private String password;
    /**
     * Object-typed, like jxsbId and hkVcrName, so any value (a String, a number or null) can be
     * stored, and the reader must check its runtime type before use.
     */
    private Object towerId;
    private String devSupId;
    /**
     * devType, clientSupPort and isControl are boxed Integer and may be null.
     * HelmetGroupBean.DataBean and OpenVideoBean.VideoParamBean hold devType as a primitive int,
     * so copying a null devType across throws NullPointerException on unboxing.
     */
    private Integer devType;
    private String clientSupId;
    /**
     * Coordinates are strings. Converting them to numbers, e.g. Double.parseDouble(latitude), is
     * left to callers and throws on null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    private String hkVcrId;
    private String siteSampleName;
    private String clientSupIp;
    /**
     * Primitive long here, whereas HelmetGroupBean.DataBean holds channelNum as Object and
     * OpenVideoBean.VideoParamBean holds it as long.
     */
    private long channelNum;
    private Integer clientSupPort;
    private String area;
    private Integer isControl;
    private Object jxsbId;
    /**
     * Elements are CameraListBean.DataBean.ListRadioBean, not the ListRadioBean nested below. The
     * getter returns the stored list itself, so changes made through it are seen by this bean.
     */
    private List<CameraListBean.DataBean.ListRadioBean> listRadio;
    private Object hkVcrName;
    /**
     * int here, whereas HelmetGroupBean.DataBean and OpenVideoBean.VideoParamBean keep videoFrom
     * as String, so moving it between them needs Integer.parseInt or String.valueOf.
     */
    private int videoFrom;
    /**
     * Defaults to false when setIsSite is never called.
     */
    private boolean isSite;

    public boolean isSite() {
        return isSite;
    }

    public void setIsSite(boolean isSite) {
        this.isSite = isSite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public Integer getDevType() {
        return devType;
    }

    public void setDevType(Integer devType) {
        this.devType = devType;
    }

    public String getHkVcrId() {
        return hkVcrId;
    }

    public void setHkVcrId(String hkVcrId) {
        this.hkVcrId = hkVcrId;
    }

    public Object getHkVcrName() {
        return hkVcrName;
    }

    public void setHkVcrName(Object hkVcrName) {
        this.hkVcrName = hkVcrName;
    }

    public int getVideoFrom() {
        return videoFrom;
    }

    public void setVideoFrom(int videoFrom) {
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

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public long getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(long channelNum) {
        this.channelNum = channelNum;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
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

    public String getTempPic() {
        return tempPic;
    }

    public void setTempPic(String tempPic) {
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientSupId() {
        return clientSupId;
    }

    public void setClientSupId(String clientSupId) {
        this.clientSupId = clientSupId;
    }

    public String getDevSupId() {
        return devSupId;
    }

    public void setDevSupId(String devSupId) {
        this.devSupId = devSupId;
    }

    public String getClientSupIp() {
        return clientSupIp;
    }

    public void setClientSupIp(String clientSupIp) {
        this.clientSupIp = clientSupIp;
    }

    public Integer getClientSupPort() {
        return clientSupPort;
    }

    public void setClientSupPort(Integer clientSupPort) {
        this.clientSupPort = clientSupPort;
    }

    public Object getTowerId() {
        return towerId;
    }

    public void setTowerId(Object towerId) {
        this.towerId = towerId;
    }

    public Integer getIsControl() {
        return isControl;
    }

    public void setIsControl(Integer isControl) {
        this.isControl = isControl;
    }

    public Object getJxsbId() {
        return jxsbId;
    }

    public void setJxsbId(Object jxsbId) {
        this.jxsbId = jxsbId;
    }

    public List<CameraListBean.DataBean.ListRadioBean> getListRadio() {
        return listRadio;
    }

    public void setListRadio(List<CameraListBean.DataBean.ListRadioBean> listRadio) {
        this.listRadio = listRadio;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Standalone radio record, not the element type of listRadio. Most of its fields are Object,
     * so any value type is accepted, while equipSn, longitude and latitude are String.
     */
    public static class ListRadioBean {

        private Object radioId;
        private Object siteId;
        private Object siteName;
        private String equipSn;
        private Object equipName;
        private Object cameraId;
        private String longitude;
        private String latitude;
        private Object createDate;
        private Object updateDate;
        /**
         * Boxed Integer, so an unset volume is null; no range is enforced.
         */
        private Integer volume;
        private Object hkCameraName;

        public Object getRadioId() {
            return radioId;
        }

        public void setRadioId(Object radioId) {
            this.radioId = radioId;
        }

        public Object getSiteId() {
            return siteId;
        }

        public void setSiteId(Object siteId) {
            this.siteId = siteId;
        }

        public Object getSiteName() {
            return siteName;
        }

        public void setSiteName(Object siteName) {
            this.siteName = siteName;
        }

        public String getEquipSn() {
            return equipSn;
        }

        public void setEquipSn(String equipSn) {
            this.equipSn = equipSn;
        }

        public Object getEquipName() {
            return equipName;
        }

        public void setEquipName(Object equipName) {
            this.equipName = equipName;
        }

        public Object getCameraId() {
            return cameraId;
        }

        public void setCameraId(Object cameraId) {
            this.cameraId = cameraId;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public Object getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Object createDate) {
            this.createDate = createDate;
        }

        public Object getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(Object updateDate) {
            this.updateDate = updateDate;
        }

        public Integer getVolume() {
            return volume;
        }

        public void setVolume(Integer volume) {
            this.volume = volume;
        }

        public Object getHkCameraName() {
            return hkCameraName;
        }

        public void setHkCameraName(Object hkCameraName) {
            this.hkCameraName = hkCameraName;
        }
    }
}
