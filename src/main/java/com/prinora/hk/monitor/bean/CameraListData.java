/*
 * Keeps one SiteAndCameraDataBean.DataBean in a single shared instance. One part of the app can
 * store it with setDataBean and another can read it with getDataBean; the value is null until it
 * is set.
 */
package com.prinora.hk.monitor.bean;

public class CameraListData {

    private CameraListData() {}
    public static CameraListData getInstance() {
        return CameraListDataInstance.instance;
    }
    // Holder class: the singleton is created on first use of getInstance()
    private static class CameraListDataInstance {
        private static final CameraListData instance = new CameraListData();
    }


    private SiteAndCameraDataBean.DataBean dataBean;


    //获取数据
    public SiteAndCameraDataBean.DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(SiteAndCameraDataBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }


}
