package com.prinora.hk.monitor.bean;

import java.util.List;

/**
 * The month's messages the page hands to setMessage: rows[] of captures (msgType 1) and on/offline events (2).
 */
public class MessageBean {
    private List<RowsDTO> rows;

    public List<RowsDTO> getRows() {
        return rows;
    }

    public void setRows(List<RowsDTO> rows) {
        this.rows = rows;
    }

    public static class RowsDTO {
        private int msgType;
        private String captureUrl;
        private int onlineState;
        private String recordTime;

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public String getCaptureUrl() {
            return captureUrl;
        }

        public void setCaptureUrl(String captureUrl) {
            this.captureUrl = captureUrl;
        }

        public int getOnlineState() {
            return onlineState;
        }

        public void setOnlineState(int onlineState) {
            this.onlineState = onlineState;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(String recordTime) {
            this.recordTime = recordTime;
        }
    }
}
