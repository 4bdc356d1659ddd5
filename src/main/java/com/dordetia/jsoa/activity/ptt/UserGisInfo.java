/*
 * One member's position record: sip number, coordinates, timestamps and optional id, together with
 * the map bitmap and marker that display it.
 */
package com.dordetia.jsoa.activity.ptt;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONObject;

public class UserGisInfo {
	private static final String TAG = "UserGisInfo";
	public String sipnum;
	public double lat;
	public double lon;
	public int userId;
	public String type;
	public long time;
	public long serverTime;
	public String name;
	public boolean online;
	public BitmapDescriptor bd;
	public Marker marker;
	
	public UserGisInfo(String sipnum,String name,boolean online){
		this.sipnum = sipnum;
		this.online = online;
		this.name = name;
	}
	
	public UserGisInfo(String sipnum){
		this.sipnum = sipnum;
	}
	
	/**
	 * Recycles the bitmap and removes the marker, then nulls both so a second call does nothing.
	 */
	public void clearMarkerBD() {
		if (bd != null) {
			DordetiaLog.v(TAG, "clearMarkerBD");
			bd.recycle();
			bd = null;
		}
		if (marker != null) {
			marker.remove();
			marker = null;
		}
	}
	
	/**
	 * userId is optional and stays 0 when absent; lat and lon arrive as strings and are parsed. On
	 * any failure the fields read so far are kept and the rest keep their defaults.
	 */
	public UserGisInfo(JSONObject obj){
		try {
			type = obj.getString("type");
			sipnum = obj.getString("user");
			time = obj.getLong("time");
			if(obj.has("userId")) {
			    userId = obj.getInt("userId");
			}
			serverTime = obj.getLong("serverTime");
			lat = Double.parseDouble(obj.getString("lat"));
			lon = Double.parseDouble(obj.getString("lon"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the fields in a fixed order, e.g. sipnum "8001" with no userId gives
	 * "8001,0,<type>,<serverTime>,<time>,<lat>,<lon>".
	 */
	public String cToString(){
		return sipnum + "," + userId + "," + type + "," + serverTime + ","+ time + "," + lat+"," + lon;
	}
}
