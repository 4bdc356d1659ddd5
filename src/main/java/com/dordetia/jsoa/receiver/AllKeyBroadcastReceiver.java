/*
 * Handles key broadcasts for SOS, one-key audio and video calls, and group switching. SOS
 * key-downs are counted and a call is placed on every second one. The call uses a configured SOS
 * number as audio, or falls back to a number found in the organisation structure as video. The
 * volume-long actions step the preferred outgoing group forward or backward through a list rebuilt
 * on each switch.
 */
package com.dordetia.jsoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理sos按键、一键音视频呼叫及组呼切换广播
 */
public class AllKeyBroadcastReceiver extends BroadcastReceiver {
    String TAG = "AllKeyBroadcastReceiver";
    /**
     * Counts every SOS ACTION_DOWN this receiver instance sees.
     */
    int sosPressCount = 0;
    /**
     * Cached after the first successful search, so later presses reuse it without scanning again.
     */
    private String sosNumber = "";
    private ArrayList<String> groupList;
    SharedPreferences preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();

    @Override
    public void onReceive(Context context, Intent intent) {
        DordetiaLog.d(TAG, intent.getAction());
        // The SOS action name comes from preferences, so it is configurable.
        if (intent.getAction().equals(preferences.getString("sosAction",""))) {
            // Reads the key event from the intent's EXTRA_KEY_EVENT extra.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            boolean longPress = event.isLongPress();

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d(TAG, "KeyEvent.ACTION_UP");
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    DordetiaLog.d(TAG, "sos key down");
                    ++sosPressCount;
                    // 每按两次才发起呼叫
                    if (sosPressCount % 2 == 0) {
                        DordetiaLog.d(TAG, "sos key down call" + sosPressCount);
                        // A configured SOS number takes priority and is dialled as an audio call.
                        if (CmaCustomDefaultConfig.strSosNumber != null && !CmaCustomDefaultConfig.strSosNumber.equals("")) {
                            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(CmaCustomDefaultConfig.strSosNumber);
                        } else {
                            // Otherwise the organisation structure is searched and the match is
                            // dialled as a video call.
                            findSosNumber();
                            if (sosNumber != null && !sosNumber.equals("")) {
                                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(sosNumber);
                            }
                        }
                    }
                    if (longPress) {
                        DordetiaLog.d(TAG, "longPress" + event.getRepeatCount());
                    }
                }
                // Stops here so the SOS action never falls through to the other branches.
                return;
        }else if (intent.getAction().equals("com.zdzt.ONE_KEY_AUDIO")) {
            // The one-key audio and video targets come from preferences, with an empty-string
            // default.
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(preferences.getString("oneKeyAudioNumber", ""));
        } else if (intent.getAction().equals("com.zdzt.ONE_KEY_VIDEO")) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(preferences.getString("oneKeyVideoNumber", ""));
        } else if (intent.getAction().equals("com.zdzt.VOLUME_LONG_ADD")) {
            //+ 组呼切换
            switchGroup(1);
        } else if (intent.getAction().equals("com.zdzt.VOLUME_LONG_RED")) {
            //- 组呼切换
            switchGroup(0);
        }
    }

    /**
     * 组呼切换
     *
     * @param direction 1:下一个
     *                  0:上一个
     */
    private void switchGroup(int direction) {
        // Rebuilt on every switch so group changes since the last press are included.
        groupList = Utility.merge("", JsoaGlobalVar.dynamicGroups);
        String outPreferGroup = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOutPreferGroup();
        String group = null;
        if (1 == direction) {//正向切换
            // Wraps around: with [A,B,C] and current C, the next group is A. If the current group
            // is absent, indexOf gives -1, so the next group is index 0.
            if (groupList.indexOf(outPreferGroup) == (groupList.size() - 1)) {
                group = groupList.get(0);
            } else {
                group = groupList.get(groupList.indexOf(outPreferGroup) + 1);
            }
        } else {//反向切换
            // The reverse case also wraps: with [A,B,C] and current A, or current absent (-1), the
            // previous group is C.
            if (groupList.indexOf(outPreferGroup) <= 0) {
                group = groupList.get(groupList.size() - 1);
            } else {
                group = groupList.get(groupList.indexOf(outPreferGroup) - 1);
            }
        }
        if (null != group) {
            // The group entry is split by GroupCall into the name and number that changeGroup
            // expects.
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().
                    changeGroup(GroupCall.getGroupName(group), GroupCall.getGroupNum(group));
        }
    }

    /**
     * 从组织结构中查找sipType为2的号码作为sos号码
     */
    private void findSosNumber() {
        // Searches only while no number is cached.
        if (sosNumber == null || sosNumber.equals("")) {
            Map<String, OrgElement> mapOrgStruct = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getMapOrgStruct();
            if (mapOrgStruct != null && mapOrgStruct.size() > 0) {
                Iterator<Map.Entry<String, OrgElement>> it = mapOrgStruct.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, OrgElement> entry = it.next();
                    OrgElement value = entry.getValue();
                    // Takes the first entry with sipType 2 in the map's iteration order and stops
                    // searching.
                    if (value.getSipType() == 2) {
                        sosNumber = value.getSipNum();
                        break;
                    }
                }
            }
        }
    }
}
