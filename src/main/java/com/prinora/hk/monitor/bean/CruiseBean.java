package com.prinora.hk.monitor.bean;

import java.util.List;

/**
 * The cruise tracks the page hands to setCruise: code (1000 = ok) and data[].
 */
public class CruiseBean {
    private int code;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private long cruisePathId;
        private String cruiseName;
        private int cruiseIndex;
        private int playStatus;

        public long getCruisePathId() {
            return cruisePathId;
        }

        public void setCruisePathId(long cruisePathId) {
            this.cruisePathId = cruisePathId;
        }

        public String getCruiseName() {
            return cruiseName;
        }

        public void setCruiseName(String cruiseName) {
            this.cruiseName = cruiseName;
        }

        public int getCruiseIndex() {
            return cruiseIndex;
        }

        public void setCruiseIndex(int cruiseIndex) {
            this.cruiseIndex = cruiseIndex;
        }

        public int getPlayStatus() {
            return playStatus;
        }

        public void setPlayStatus(int playStatus) {
            this.playStatus = playStatus;
        }
    }
}
