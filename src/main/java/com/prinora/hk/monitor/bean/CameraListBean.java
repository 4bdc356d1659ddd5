package com.prinora.hk.monitor.bean;

/**
 * Holds only the radio type EZCameraBean's listRadio names: the same as the site list's radio.
 */
public class CameraListBean {
    public static class DataBean {
        public static class ListRadioBean extends SiteAndCameraDataBean.DataBean.CameraListBean.ListBean.ListRadioBean {
        }
    }
}
