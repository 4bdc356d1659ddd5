/*
 * Holds one disaster report as a plain mutable bean: a Long id, longitude and latitude kept as
 * strings, a Long time value, a description, SIP and server strings, a server id and an Integer
 * upload status. The four constructors fill nothing, only the id, every field but the server id,
 * or every field. Each getter and setter reads or writes one field with no checks, so any field
 * can be null until set.
 */
package com.dordetia.db.entity;

/**
 * 灾情上报实体类
 */
public class DisasterRecord {
    /**
     * Boxed Long so a record can exist without an id; the no-argument constructor leaves it null.
     */
    private Long id;
    private String LON;
    private String LAT;
    private Long DATETIME;
    private String DESINFO;
    private String SIP;
    private String SERVER;
    private Integer UPLOADSTATUS;
    private String SERVERID;

    public DisasterRecord() {
    }

    public DisasterRecord(Long id) {
        this.id = id;
    }

    /**
     * Leaves SERVERID null. The upload status is the last argument here and also in the
     * nine-argument form, where serverid sits just before it.
     */
    public DisasterRecord(Long id, String lon, String lat,
                          Long datetime, String desinfo, String sip, String server, Integer uploadStatus) {
        this.id = id;
        this.LON = lon;
        this.LAT = lat;
        this.DATETIME = datetime;
        this.DESINFO = desinfo;
        this.SIP = sip;
        this.SERVER = server;
        this.UPLOADSTATUS = uploadStatus;
    }

    public DisasterRecord(Long id, String lon, String lat,
                          Long datetime, String desinfo, String sip, String server, String serverid, Integer uploadStatus) {
        this.id = id;
        this.LON = lon;
        this.LAT = lat;
        this.DATETIME = datetime;
        this.DESINFO = desinfo;
        this.SIP = sip;
        this.SERVER = server;
        this.SERVERID = serverid;
        this.UPLOADSTATUS = uploadStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLON() {
        return LON;
    }

    public void setLON(String lon) {
        this.LON = lon;
    }

    public String getLAT() {
        return LAT;
    }

    public void setLAT(String lat) {
        this.LAT = lat;
    }

    public Long getDATETIME() {
        return DATETIME;
    }

    public void setDATETIME(Long dateTime) {
        this.DATETIME = dateTime;
    }

    public String getDESINFO() {
        return DESINFO;
    }

    public void setDESINFO(String desinfo) {
        this.DESINFO = desinfo;
    }

    public String getSIP() {
        return SIP;
    }

    public void setSIP(String sip) {
        this.SIP = sip;
    }

    public String getSERVER() {
        return SERVER;
    }

    public void setSERVER(String server) {
        this.SERVER = server;
    }

    public String getSERVERID() {
        return SERVERID;
    }

    public void setSERVERID(String serverid) {
        this.SERVERID = serverid;
    }

    public Integer getUPLOADSTATUS() {
        return UPLOADSTATUS;
    }

    public void setUPLOADSTATUS(Integer uploadStatus) {
        this.UPLOADSTATUS = uploadStatus;
    }

}
