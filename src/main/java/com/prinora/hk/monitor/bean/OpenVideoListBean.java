/*
 * Wraps a list of OpenVideoBean entries; the list stays null until setVideos is called.
 */
package com.prinora.hk.monitor.bean;

import java.util.List;

public class OpenVideoListBean {

    private List<OpenVideoBean> videos;

    public List<OpenVideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<OpenVideoBean> videos) {
        this.videos = videos;
    }

}
