/*
 * Keeps one map destination (description, latitude, longitude) per group number, stored as a JSON
 * array string under one key in the app's shared preferences. processMsg and processMsgRemove
 * parse incoming text, update the store and notify ActionManager; getGroupGisDest reads one entry
 * back; checkToDeleteDest drops entries whose group is no longer listed. Each writer does
 * read-modify-write of the whole string under the class lock, either as a static synchronized
 * method or in a block on GroupGisDestination.class. Every access gets its Context from
 * SipSessionService2.getExistingInstance().
 */
package com.dordetia.jsoa.activity.ptt;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupGisDestination {
    public final static String GroupNum = "group_no";
    public final static String Description = "dest_desc";
    public final static String Latitude = "latitude";
    public final static String Longitude = "longitude";
    private static final String SharedKey = "GroupGisDestinationJson";
    private static final String TAG = "GroupGisDestination";
    private static final String GroupOnRegisteredActionName="GroupGisDestinationGroupOnRegisteredAction";
    public String groupNo = "";
    public String desc = "";
    public String latitude = "";
    public String longitude = "";

    /**
     * Skips the first nine characters and keeps the text up to the first '}', whose
     * comma-separated fields are description, latitude, longitude and group number, e.g.
     * "Gate,31.2,121.5,8001" gives desc "Gate" and groupNo "8001". Without a '}' the substring
     * call throws, and a description containing a comma yields more than four parts and is
     * rejected.
     */
    public static void processMsg(String gMsg) {
        int prefixPosi=9;
        String msg = gMsg.substring(prefixPosi, gMsg.indexOf('}'));
        DordetiaLog.v(TAG, "content:" + msg);
        String[] parts = msg.split(",");
        if (parts.length == 4) {
            GroupGisDestination groupGisDest = new GroupGisDestination();
            groupGisDest.desc = parts[0].trim();
            groupGisDest.latitude = parts[1].trim();
            groupGisDest.longitude = parts[2].trim();
            groupGisDest.groupNo = parts[3].trim();
            DordetiaLog.v(TAG, "groupNo:" + groupGisDest.groupNo);
            GroupGisDestination.saveGroupDestination(groupGisDest);
            DordetiaLog.v(TAG, "insert OK");
            ActionManager.getInstance().fireGroupDestinationSetChain(groupGisDest);
        } else {
            DordetiaLog.v(TAG, "not 4 part,error!");
        }
    }

    /**
     * Same framing as processMsg, but the whole trimmed content is the group number to remove.
     */
    public static void processMsgRemove(String gMsg) {
        int prefixPosi=9;
        String msg = gMsg.substring(prefixPosi, gMsg.indexOf('}')).trim();
        deleteGroupGisDest(msg);
        ActionManager.getInstance().fireGroupDestinationRemoveChain(msg);
    }

    /**
     * Rebuilds the array without entries whose group_no matches and writes it back even when
     * nothing matched; commit() writes synchronously.
     */
    public static synchronized void deleteGroupGisDest(String groupNo) {
        DordetiaLog.v(TAG, "deleteGroupGisDest,groupno:" + groupNo);
        SipSessionService2 ss = SipSessionService2.getExistingInstance();
        Context context = ss.getContext();
        SharedPreferences shp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        String destJsonStr = shp.getString(SharedKey, "[]");
        try {
            if (!destJsonStr.equals("")) {
                JSONArray destArray = new JSONArray();
                JSONArray jsonLastArray = new JSONArray(destJsonStr);
                for (int i = 0; i < jsonLastArray.length(); i++) {
                    JSONObject tObj = jsonLastArray.getJSONObject(i);
                    String group_no = tObj.getString(GroupNum);
                    if (!group_no.equals(groupNo)) {
                        destArray.put(tObj);
                    }
                }
                SharedPreferences.Editor e = shp.edit();
                e.putString(SharedKey, destArray.toString());
                e.commit();
                DordetiaLog.v(TAG, shp.getString(SharedKey, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new object for the first matching group, or null when none matches. If a field
     * lookup fails after a match, the partly filled object is returned from the catch.
     */
    public static GroupGisDestination getGroupGisDest(String groupNo) {
        DordetiaLog.v(TAG, "getGroupGisDest,groupno:" + groupNo);
        SipSessionService2 ss = SipSessionService2.getExistingInstance();
        Context context = ss.getContext();
        SharedPreferences shp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        String destJsonStr = shp.getString(SharedKey, "[]");
        DordetiaLog.v(TAG, "destJsonStr:" + destJsonStr);
        GroupGisDestination metd = null;
        try {
            if (!destJsonStr.equals("")) {
                JSONArray jsonLastArray = new JSONArray(destJsonStr);
                for (int i = 0; i < jsonLastArray.length(); i++) {
                    JSONObject tObj = jsonLastArray.getJSONObject(i);
                    String group_no = tObj.getString(GroupNum);
                    if (group_no.equals(groupNo)) {
                        metd = new GroupGisDestination();
                        metd.groupNo = groupNo;
                        metd.desc = tObj.getString(Description);
                        metd.latitude = tObj.getString(Latitude);
                        metd.longitude = tObj.getString(Longitude);
                        return metd;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return metd;
        }
        return null;
    }

    /**
     * Inserts or replaces by group number: a matching entry is overwritten in place and the loop
     * breaks, so i reaches the array length only when no match was found and the item is appended.
     */
    static synchronized void saveGroupDestination(GroupGisDestination dest) {
        SipSessionService2 ss = SipSessionService2.getExistingInstance();
        Context context = ss.getContext();
        SharedPreferences shp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        String destJsonStr = shp.getString(SharedKey, "[]");
        try {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put(GroupNum, dest.groupNo);
            jsonItem.put(Description, dest.desc);
            jsonItem.put(Latitude, dest.latitude);
            jsonItem.put(Longitude, dest.longitude);
            JSONArray jsonLastArray = new JSONArray(destJsonStr);
            int i = 0;
            for (; i < jsonLastArray.length(); i++) {
                JSONObject tObj = jsonLastArray.getJSONObject(i);
                String group_no = tObj.getString(GroupNum);
                if (group_no.equals(dest.groupNo)) {
                    jsonLastArray.put(i, jsonItem);
                    break;
                }
            }
            if (i == jsonLastArray.length()) {
                jsonLastArray.put(jsonItem);
            }
            SharedPreferences.Editor e = shp.edit();
            e.putString(SharedKey, jsonLastArray.toString());
            e.commit();
            DordetiaLog.v(TAG, shp.getString(SharedKey, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only stored entries whose group number equals GroupCall.getGroupNum of one of the
     * semicolon-separated items; e.g. "a;b" is checked as keys a, b and the appended 000000. Null
     * or empty input returns without pruning, and the work runs on a new thread.
     */
    public static void checkToDeleteDest(String existDatas) {
        if ("".equals(existDatas) || existDatas == null) {
            return;
        }
        existDatas += ";000000";
        final String deleteKeyText = existDatas;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SipSessionService2 ss = SipSessionService2.getExistingInstance();
                Context context = ss.getContext();
                SharedPreferences shp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
                // Locks the same class monitor as the static synchronized methods so this rewrite
                // cannot interleave with a save or delete.
                synchronized (GroupGisDestination.class) {
                String destJsonStr = shp.getString(SharedKey, "[]");
                String[] keyArray = deleteKeyText.split(";");
                try {
                    if (!destJsonStr.equals("")) {
                        JSONArray destArray = new JSONArray();
                        JSONArray jsonLastArray = new JSONArray(destJsonStr);
                        for (int i = 0; i < jsonLastArray.length(); i++) {
                            JSONObject tObj = jsonLastArray.getJSONObject(i);
                            String group_no = tObj.getString(GroupNum);
                            for (int j = 0; j < keyArray.length; j++) {
                                DordetiaLog.v(TAG, "check:" + keyArray[j]);
                                if (GroupCall.getGroupNum(keyArray[j]).equals(group_no)) {
                                    destArray.put(tObj);
                                    break;
                                }
                            }
                        }
                        SharedPreferences.Editor e = shp.edit();
                        e.putString(SharedKey, destArray.toString());
                        e.commit();
                        DordetiaLog.v(TAG, shp.getString(SharedKey, ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        }).start();
    }
}
