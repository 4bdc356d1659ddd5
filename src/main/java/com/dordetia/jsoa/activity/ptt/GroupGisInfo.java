/*
 * Holds a group's member location entries in insertion order, finds them by sip number with a
 * linear search, and releases each member's map resources before emptying the list.
 */
package com.dordetia.jsoa.activity.ptt;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public class GroupGisInfo {
	private static final String TAG = "GroupGisInfo";
	ArrayList<UserGisInfo> members = new ArrayList<UserGisInfo>();
	

	/**
	 * Entries with a null sipnum are skipped; add does not check for duplicates, so lookups by sip
	 * number only see the first match.
	 */
	public boolean containsSipnum(String user) {
	    int cnt=members.size();
	    for(int i=0;i<cnt;i++){
	        UserGisInfo ugi=members.get(i);
			if (ugi.sipnum!=null && ugi.sipnum.equals(user)) {
				return true;
			}
		}

		return false;
	}

	public UserGisInfo get(String user) {
	    int cnt=members.size();
        for(int i=0;i<cnt;i++){
            UserGisInfo ugi=members.get(i);
            if (ugi.sipnum!=null && ugi.sipnum.equals(user)) {
                return ugi;
            }
        }

		return null;
	}

	public void add(String sipnum, String name, boolean online) {
		UserGisInfo maAppItem = new UserGisInfo(sipnum, name, online);
		members.add(maAppItem);
	}

	public void add(UserGisInfo maAppItem) {
		members.add(maAppItem);
	}

	public int size() {
		return members.size();
	}

	public UserGisInfo get(int index) {
		return members.get(index);
	}

	/**
	 * Each member's bitmap and marker are released before the list is dropped, so the map holds no
	 * markers for removed members.
	 */
	public void clear() {
	    //清除地图资源
		int cnt = members.size();
		for (int i = 0; i < cnt; i++) {
		    DordetiaLog.v(TAG, "clear i:"+i);
			UserGisInfo user = members.get(i);
			user.clearMarkerBD();
		}
		members.clear();
	}
}
