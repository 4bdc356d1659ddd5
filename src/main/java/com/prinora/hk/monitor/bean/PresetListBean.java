package com.prinora.hk.monitor.bean;

import java.util.List;

/**
 * The preset list the page hands to presetList / getPreset: data[].
 */
public class PresetListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private long id;
        private Integer positionIndex;
        private String positionName;
        private String imgUrl;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public Integer getPositionIndex() {
            return positionIndex;
        }

        public void setPositionIndex(Integer positionIndex) {
            this.positionIndex = positionIndex;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
