package com.dordetia.jsoa.bluetooth;

public class IBeaconData {

    public static class DataBean {
    }
}
