package com.prinora.hk.monitor.bean;

import java.util.List;

/**
 * One cruise track as the page hands it to setCruiseInfo: its name and points.
 */
public class CruiseInfoBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String cruiseName;
        private List<Points> points;

        public String getCruiseName() {
            return cruiseName;
        }

        public void setCruiseName(String cruiseName) {
            this.cruiseName = cruiseName;
        }

        public List<Points> getPoints() {
            return points;
        }

        public void setPoints(List<Points> points) {
            this.points = points;
        }

        public static class Points {
            private Integer presetPointIndex;
            private int speed;
            private String positionName;

            public Integer getPresetPointIndex() {
                return presetPointIndex;
            }

            public void setPresetPointIndex(Integer presetPointIndex) {
                this.presetPointIndex = presetPointIndex;
            }

            public int getSpeed() {
                return speed;
            }

            public void setSpeed(int speed) {
                this.speed = speed;
            }

            public String getPositionName() {
                return positionName;
            }

            public void setPositionName(String positionName) {
                this.positionName = positionName;
            }
        }
    }
}
