package com.dordetia.entity;

/** 人脸抓拍Beacon缓存 */
public class STBeaconMessageBean {
}
