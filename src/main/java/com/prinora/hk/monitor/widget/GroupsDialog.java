/*
 * Shows a single-choice list of groups read from the SIP phone helper and, on confirm, switches
 * the phone to the chosen group. Every field is static, including one shared ButtonOnClick. As a
 * result, each call to createGroupsDialog resets that shared state, and the latest dialog owns it.
 */
package com.prinora.hk.monitor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.StringUtil;

import java.util.ArrayList;

public class GroupsDialog {

    private static ArrayList<String> allGroups;
    private static int currentIndex;
    private static String groupId = "";
    private static String groupName = "";
    private static ButtonOnClick buttonOnClick = new ButtonOnClick(0);


    public static void createGroupsDialog(Context context, String gName, String gId) {
        groupName = gName;
        groupId = gId;
        allGroups = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择所在组");
        String[] name = new String[allGroups.size()];
        currentIndex = -1;
        for (int j = 0; j < allGroups.size(); j++) {
            // Each entry is read as "name,id", so for "A,7" the name is "A" and the id is "7". The
            // list shows the name after delHead.
            String groupsName = allGroups.get(j).split(",")[0];
            String groupsId = allGroups.get(j).split(",")[1];
            name[j] = StringUtil.delHead(groupsName);
            // Matching compares the name with its head removed, plus the id. If nothing matches,
            // currentIndex stays -1 and no item is selected.
            if ((name[j] + groupsId).equals(StringUtil.delHead(gName) + gId)) {
                currentIndex = j;
            }
        }

        // Resets the shared listener's pending choice to the current group, so a tap left over
        // from an earlier cancelled dialog is not applied.
        buttonOnClick.index = currentIndex;
        builder.setSingleChoiceItems(name, currentIndex, buttonOnClick);//第三个参数为选中的checkBox
        builder.setPositiveButton("确定", buttonOnClick);
        builder.setNegativeButton("取消", buttonOnClick);
        builder.show();
    }

    private static class ButtonOnClick implements DialogInterface.OnClickListener {
        private int index;

        public ButtonOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Non-negative which values are list rows: a tap only records the row, and the group
            // changes on confirm.
            if (which >= 0) {
                index = which;
                return;
            }
            // The negative button, and a confirm with no row chosen (index -1), change nothing.
            // groupName stores the name without delHead applied.
            if (which == DialogInterface.BUTTON_POSITIVE && index >= 0) {
                currentIndex = index;
                groupName = allGroups.get(index).split(",")[0];
                groupId = allGroups.get(index).split(",")[1];
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(allGroups.get(index).split(",")[0], groupId);
            }
        }
    }


}
