package com.prinora.hk.monitor.bean;

/**
 * The helmet's SIP account the page hands to queryByUserId: code, data{hatAccount, hatPwd,
 * serverIp, serverPort, dataPort}.
 */
public class HelmetAccBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String hatAccount;
        private String hatPwd;
        private String serverIp;
        private int serverPort;
        private int dataPort;

        public String getHatAccount() {
            return hatAccount;
        }

        public void setHatAccount(String hatAccount) {
            this.hatAccount = hatAccount;
        }

        public String getHatPwd() {
            return hatPwd;
        }

        public void setHatPwd(String hatPwd) {
            this.hatPwd = hatPwd;
        }

        public String getServerIp() {
            return serverIp;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public int getServerPort() {
            return serverPort;
        }

        public void setServerPort(int serverPort) {
            this.serverPort = serverPort;
        }

        public int getDataPort() {
            return dataPort;
        }

        public void setDataPort(int dataPort) {
            this.dataPort = dataPort;
        }
    }
}
