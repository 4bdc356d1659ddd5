/*
 * Sends fixed talk-group create, modify and delete requests and reports each outcome to a
 * caller-supplied Handler. Each public method posts its work onto the SIP session service's
 * handler and returns at once. On that thread, create and modify build a comma-separated member
 * list that always includes the local phone (BackResult.phone), then call the HttpClientUtils
 * singleton. The singleton runs the request synchronously and calls back. The callback wraps the
 * result or the exception text in a Message whose what code is one of the constants below.
 */
package com.dordetia.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.lib.OrgElement;

import java.util.Map;

public class GroupOperation {

    /**
     * Message.what codes for the caller's Handler. The methods here send only CREATE_GROUP,
     * CREATE_GROUP_NETWORK_TOAST, MODIFY_GROUP, MODIFY_GROUP_NETWORK_TOAST, DELETE_GROUP and
     * DELETE_GROUP_NETWORK_TOAST.
     */
    public static final int CREATE_GROUP              = 0;     //创建组
    public static final int CREATE_GROUP_TOAST        = 1;     //创建组Toast
    public static final int CREATE_GROUP_NETWORK_TOAST= 2;     //创建组，组服务器创建失败Toast
    public static final int DELETE_GROUP              = 3;     //删除组
    public static final int DELETE_GROUP_TOAST        = 4;     //删除组Toast
    public static final int DELETE_GROUP_NETWORK_TOAST= 5;     //删除组，网络删除失败Toast
    public static final int INIT_DATA                 = 6;     //初始化数据
    public static final int MODIFY_GROUP              = 7;     //修改组员
    public static final int MODIFY_GROUP_NETWORK_TOAST= 8;     //修改组员失败Toast
    public static final int CHANGE_GROUP              = 9;     //切换对讲组
    public static final int CHANGE_GROUP_NETWORK_TOAST= 10;    //切换对讲组失败


    /**
     * 创建固定组
     *
     * @param groupName
     *          组名
     * @param members
     *          固定组成员
     */
    public static void createGroup(final String groupName, final Map<OrgElement,Boolean> members, final Handler handler, final boolean isCreate){
        // Posting to the SIP handler means the blocking HTTP call in HttpClientUtils runs on that
        // handler's thread, not the caller's. Both callbacks run there too.
        SipSessionService2.getExistingInstance().getSipHandler().post(new Runnable() {
            @Override
            public void run() {
                // The name is limited through CommonUtil.cutByteByUtf8 with a limit of 60 before
                // the "tmp_" prefix is added for the server.
                String name = CommonUtil.cutByteByUtf8(groupName, 60);
                String memberStr = "";
                // Only the map keys are read. Each member contributes its SIP number, or its phone
                // number when the SIP number is null or empty.
                for (Map.Entry<OrgElement,Boolean> entry : members.entrySet()){
                    String sipNum = entry.getKey().getSipNum();
                    if (null == sipNum || "".equals(sipNum)){
                        sipNum = entry.getKey().getPhoneNum();
                    }
                    memberStr = memberStr + sipNum + ",";
                }
                // Wrapping both sides in commas matches whole numbers only. With members 1001,1002
                // and phone 1003, ",1001,1002," lacks ",1003,", so the list becomes
                // "1001,1002,1003,". With phone 1002, nothing is added.
                if (!("," + memberStr).contains("," + BackResult.phone + ",")){
                    memberStr = memberStr + BackResult.phone + ",";
                }
                // Dropping the last character is safe because the list always ends with a comma
                // here. Even an empty member map yields "phone," and then "phone".
                memberStr = memberStr.substring(0,memberStr.length() - 1);

                // Calls the add operation with number "0" and the prefixed name. HttpClientUtils
                // URL-encodes the name and member list into a GET request.
                HttpClientUtils.getInstance().addGroupUnLogin("0", "tmp_" + name, memberStr, new HttpClientUtils.ResaultCallBack() {
                    @Override
                    public void resCallBack(String result) {
                        // With a null handler, the server result is dropped without notice.
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = CREATE_GROUP;
                            Bundle data = new Bundle();
                            data.putString("res", result);
                            // The receiver gets the shortened name with any "tmp_" text removed,
                            // not the prefixed name sent to the server.
                            data.putString("groupName",name.replace("tmp_",""));

                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void resCallErroyBack(Exception e) {
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = CREATE_GROUP_NETWORK_TOAST;
                            Bundle data = new Bundle();
                            // Only the exception's toString text is passed, so the receiver sees
                            // the class name and message, not the exception object.
                            data.putString("exception", e.toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 修改组成员
     *
     * @param groupName
     *          组名
     * @param members
     *          固定组成员
     */
    public static void modifyGroup(final String number, final String groupName, final Map<OrgElement,Boolean> members, final Handler handler, final boolean isCreate){
        // Builds the member list the same way as createGroup, including the local phone. It then
        // targets the existing group identified by number through the modify operation.
        SipSessionService2.getExistingInstance().getSipHandler().post(new Runnable() {
            @Override
            public void run() {
                String name = CommonUtil.cutByteByUtf8(groupName, 60);
                String memberStr = "";
                for (Map.Entry<OrgElement,Boolean> entry : members.entrySet()){
                    String sipNum = entry.getKey().getSipNum();
                    if (null == sipNum || "".equals(sipNum)){
                        sipNum = entry.getKey().getPhoneNum();
                    }
                    memberStr = memberStr + sipNum + ",";
                }
                if (!("," + memberStr).contains("," + BackResult.phone + ",")){
                    memberStr = memberStr + BackResult.phone + ",";
                }
                // 去掉末尾的逗号
                memberStr = memberStr.substring(0,memberStr.length() - 1);
                // Sends the same "tmp_" prefixed, shortened name as createGroup, so the group
                // keeps that naming after a modify.
                HttpClientUtils.getInstance().modifyGroupUnLogin(number, "tmp_" + name, memberStr, new HttpClientUtils.ResaultCallBack() {
                    @Override
                    public void resCallBack(String result) {
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = MODIFY_GROUP;
                            Bundle data = new Bundle();
                            data.putString("res", result);
                            data.putString("groupName",name.replace("tmp_",""));

                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void resCallErroyBack(Exception e) {
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = MODIFY_GROUP_NETWORK_TOAST;
                            Bundle data = new Bundle();
                            data.putString("exception", e.toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除组
     *
     * @param parentPttNumber
     *          对讲组号
     */
    public static void deleteGroup(final String parentPttNumber, final String level, final Handler handler, final boolean isCreate){
        // Needs no member list. The level argument travels as the "level" query parameter, and a
        // success Bundle carries only "res".
        SipSessionService2.getExistingInstance().getSipHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpClientUtils.getInstance().deleteGroupUnLogin(parentPttNumber, level, new HttpClientUtils.ResaultCallBack() {
                    @Override
                    public void resCallBack(String result) {
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = DELETE_GROUP;
                            Bundle data = new Bundle();
                            data.putString("res", result);

                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void resCallErroyBack(Exception e) {
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = DELETE_GROUP_NETWORK_TOAST;
                            Bundle data = new Bundle();
                            data.putString("exception", e.toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }
}
