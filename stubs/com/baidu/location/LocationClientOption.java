// Stand-in for the Baidu location SDK (not served by any registry): the options the app sets.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
