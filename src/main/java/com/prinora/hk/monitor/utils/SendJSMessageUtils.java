/*
 * Turns native camera-control events into JSON requests for the JavaScript side. Every public
 * method builds a fastjson JSONObject whose "name" field identifies the request, adds its
 * arguments under the keys the receiver expects, and passes it to sendJSMessage. That method logs
 * the JSON and forwards it through HKMonitorModule.callback with invokeAndKeepAlive; when no
 * callback is set, the message is only logged and then dropped. No method here waits for or
 * returns a reply.
 */
package com.prinora.hk.monitor.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.HKMonitorModule;

public class SendJSMessageUtils {

    /**
     * Sends the same name and key as presetList, so either entry point produces an identical
     * message.
     */
    public static void getPresetList(String hkCameraId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "presetList");
        jsonObject.put("hkCameraId", hkCameraId);
        sendJSMessage(jsonObject);
    }

    public static void getCruise(String cameraIndexCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "getCruise");
        jsonObject.put("cameraIndexCode", cameraIndexCode);
        sendJSMessage(jsonObject);
    }

    public static void getMessage(String equipId, String startTime, String endTime) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "getMessage");
        jsonObject.put("equipId", equipId);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        sendJSMessage(jsonObject);
    }


    /**
     * The deviceCode argument travels under the key "deviceSerial", not "cameraIndexCode" as in
     * most other requests.
     */
    public static void getVideoTime(String deviceCode, int channelNo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "getVideoTime");
        jsonObject.put("deviceSerial", deviceCode);
        jsonObject.put("channelNo", channelNo);
        sendJSMessage(jsonObject);
    }

    /**
     * Time bounds pass through as unchanged strings; the receiver sees them as beginTime and
     * endTime.
     */
    public static void getRecord(String code, String tmpStart, String tmpEnd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "getRecord");
        jsonObject.put("cameraIndexCode", code);
        jsonObject.put("beginTime", tmpStart);
        jsonObject.put("endTime", tmpEnd);
        sendJSMessage(jsonObject);
    }


    public static void presetList(String hkCameraId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "presetList");
        jsonObject.put("hkCameraId", hkCameraId);
        sendJSMessage(jsonObject);
    }

    public static void getPreset(String deviceCode, int positionIndex) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "getPreset");
        jsonObject.put("cameraIndexCode", deviceCode);
        jsonObject.put("positionIndex", positionIndex);
        sendJSMessage(jsonObject);
    }

    /**
     * presetName is sent as "positionName"; no position index is included, unlike getPreset.
     */
    public static void setPreset(String deviceCode, int channelNo, String presetName) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "setPreset");
        jsonObject.put("cameraIndexCode", deviceCode);
        jsonObject.put("channelNo", channelNo);
        jsonObject.put("positionName", presetName);
        sendJSMessage(jsonObject);
    }

    /**
     * The JSONArray is nested as-is under "delete", so its elements serialize inside this message.
     */
    public static void deletePreset(String code, int mChannelNo, JSONArray delete) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "deletePreset");
        jsonObject.put("cameraIndexCode", code);
        jsonObject.put("channelNo", mChannelNo);
        jsonObject.put("delete", delete);
        sendJSMessage(jsonObject);
    }

    /**
     * Unlike the other preset calls, the camera code goes under "cameraId"; position is a boxed
     * Integer, so a null can be passed through.
     */
    public static void removePreset(String code, long id, Integer position, long siteId, String name) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "removePreset");
        jsonObject.put("id", id);
        jsonObject.put("cameraId", code);
        jsonObject.put("positionIndex", position);
        jsonObject.put("siteId", siteId);
        jsonObject.put("positionName", name);
        sendJSMessage(jsonObject);
    }

    /**
     * Both the cruise path id and the cruise index are sent, together with playStatus as the raw
     * int.
     */
    public static void controlCruise(long mCruiseId, String code, int mCruiseNo, int playStatus) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "controlCruise");
        jsonObject.put("cruisePathId", mCruiseId);
        jsonObject.put("cameraIndexCode", code);
        jsonObject.put("cruiseIndex", mCruiseNo);
        jsonObject.put("playStatus", playStatus);
        sendJSMessage(jsonObject);
    }

    public static void deleteCruise(long mCruiseId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "deleteCruise");
        jsonObject.put("cruisePathId", mCruiseId);
        sendJSMessage(jsonObject);
    }

    /**
     * command and action are forwarded as given; no validation or mapping happens here.
     */
    public static void ptzsControl(String code, String command, int action) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "ptzsControl");
        jsonObject.put("cameraIndexCode", code);
        jsonObject.put("command", command);
        jsonObject.put("action", action);
        sendJSMessage(jsonObject);
    }

    /**
     * Start and stop points go out as four ints, with the stop point renamed to endX and endY.
     */
    public static void threeDAmplifier(String indexCode, int startX, int startY, int stopX, int stopY) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "threeDAmplifier");
        jsonObject.put("cameraIndexCode", indexCode);
        jsonObject.put("startX", startX);
        jsonObject.put("startY", startY);
        jsonObject.put("endX", stopX);
        jsonObject.put("endY", stopY);
        sendJSMessage(jsonObject);
    }

    public static void broastcastStart(String listRadio) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "broastcastStart");
        jsonObject.put("listRadio", listRadio);
        sendJSMessage(jsonObject);
    }

    /**
     * Reuses the "listRadio" key, so start and end requests carry their argument under the same
     * field name.
     */
    public static void broastcastEnd(String broastcastEnd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "broastcastEnd");
        jsonObject.put("listRadio", broastcastEnd);
        sendJSMessage(jsonObject);
    }

    /**
     * index is sent under the key "streamType".
     */
    public static void getPlayURL(int index, String indexCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "getPlayURL");
        jsonObject.put("streamType", index);
        jsonObject.put("cameraIndexCode", indexCode);
        sendJSMessage(jsonObject);
    }

    /**
     * Carries only the name, with no camera identifier.
     */
    public static void stopPlay() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "stopPlay");
        sendJSMessage(jsonObject);
    }

    /**
     * The JSON string for the log is built on every call, even when no callback is present.
     */
    private static void sendJSMessage(JSONObject jsonObject) {
        LogUtils.d("sendJSMessage >>> " + jsonObject.toString());
        if (HKMonitorModule.callback != null) {
            HKMonitorModule.callback.invokeAndKeepAlive(jsonObject);
        }
    }

}
