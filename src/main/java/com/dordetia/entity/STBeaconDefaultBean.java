package com.dordetia.entity;

/** Beacon命令 */
public class STBeaconDefaultBean {
}
