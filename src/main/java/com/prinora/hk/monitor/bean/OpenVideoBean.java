/*
 * Pairs two pieces of data for one opened video: ReactBean holds four int values x, y, w and h,
 * and VideoParamBean holds camera record fields plus a url. Both nested classes are plain mutable
 * beans whose accessors store and return values unchanged. Neither reference is created by
 * default, so getReact and getVideoParam return null until set. OpenVideoListBean groups several
 * of these in a list.
 */
package com.prinora.hk.monitor.bean;

public class OpenVideoBean {

    private ReactBean react;
    private VideoParamBean videoParam;

    public ReactBean getReact() {
        return react;
    }

    public void setReact(ReactBean react) {
        this.react = react;
    }

    public VideoParamBean getVideoParam() {
        return videoParam;
    }

    public void setVideoParam(VideoParamBean videoParam) {
        this.videoParam = videoParam;
    }

    /**
     * All four values default to 0 and are not checked, so nothing stops a negative or zero w or
     * h.
     */
    public static class ReactBean {

        private int x;
        private int y;
        private int w;
        private int h;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }
    }

    /**
     * Repeats many EZCameraBean fields with its own types: hkVcrId and hkVcrName are String,
     * channelNum is long and videoFrom is String. devType and isOnline are primitive ints that
     * read 0 when unset.
     */
    public static class VideoParamBean {

        private long id;
        private String hkAreaId;
        /**
         * Primitive long, read as 0 if never set.
         */
        private long siteId;
        private Object tempPic;
        /**
         * updateTime and createTime are kept as text; no parsing happens here.
         */
        private String updateTime;
        private String createTime;
        private int isOnline;
        /**
         * The only String field here with no counterpart in EZCameraBean; it is stored as given,
         * with no format check.
         */
        private String url;
        private String hkCameraName;
        private String hkCameraId;
        private int devType;
        private String latitude;
        private String longitude;
        private String hkVcrId;
        private String hkVcrName;
        private String siteSampleName;
        /**
         * long here, so EZCameraBean.getChannelNum() can be copied without conversion, but the
         * Object channelNum of HelmetGroupBean.DataBean must be converted first.
         */
        private long channelNum;
        private String videoFrom;
        /**
         * is3dControl and isControl are boxed Integer, so null means never set and must be checked
         * before comparing with an int. EZCameraBean.getIsControl() can be copied directly because
         * both are Integer.
         */
        private Integer is3dControl;
        private Integer isControl;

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

        public String getHkVcrId() {
            return hkVcrId;
        }

        public void setHkVcrId(String hkVcrId) {
            this.hkVcrId = hkVcrId;
        }

        public String getHkVcrName() {
            return hkVcrName;
        }

        public void setHkVcrName(String hkVcrName) {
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

        public long getChannelNum() {
            return channelNum;
        }

        public void setChannelNum(long channelNum) {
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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getIsControl() {
            return isControl;
        }

        public void setIsControl(Integer isControl) {
            this.isControl = isControl;
        }

        public Integer getIs3dControl() {
            return is3dControl;
        }

        public void setIs3dControl(Integer is3dControl) {
            this.is3dControl = is3dControl;
        }
    }
}
