/*
 * Bridges this app and an H232 device through an H232Connection. Each send method obtains a
 * request with a numeric id, fills its parcel and hands it to the connection; replies for ids 1 to
 * 10 and 12 come back through processSolicited, which decodes the result. Events the device starts
 * itself, codes 1001 to 1020, arrive in processUnsolicited. It decodes the payload and posts an
 * AsyncResult to every Handler that was added through the matching registerFor method. Handlers
 * must be registered before the events they care about arrive, and both processing methods throw
 * on ids they do not recognise.
 */
package com.dordetia.customization.common.h232;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Registrant;
import android.os.RegistrantList;
import android.util.Log;

import com.dordetia.customization.common.sipstate.connection.H232Connection;
import com.dordetia.customization.common.sipstate.connection.H232Request;

public class H232Command implements H232Connection.ResponseHandler {
    /**
     * Created in the constructor with this object as its ResponseHandler, so decoding of replies
     * and events is routed back into this class.
     */
    H232Connection connection = null;

    /**
     * Each list holds the Handlers for one unsolicited event code, and the registerFor methods
     * append to it. No method in this class removes entries.
     */
    protected RegistrantList dialRegistrants = new RegistrantList();
    protected RegistrantList hangupRegistrants = new RegistrantList();
    protected RegistrantList pickupRegistrants = new RegistrantList();
    protected RegistrantList setMuteRegistrants = new RegistrantList();
    protected RegistrantList setModeRegistrants = new RegistrantList();
    protected RegistrantList groupCallApplyRegistrants = new RegistrantList();
    protected RegistrantList groupCallReleaseRegistrants = new RegistrantList();
    protected RegistrantList groupChangeRegistrants = new RegistrantList();
    protected RegistrantList groupSetModeRegistrants = new RegistrantList();
    protected RegistrantList videoDialRegistrants = new RegistrantList();
    protected RegistrantList videoHangupRegistrants = new RegistrantList();
    protected RegistrantList videoPickupRegistrants = new RegistrantList();
    protected RegistrantList videoSetSourceRegistrants = new RegistrantList();
    protected RegistrantList videoSetFormatRegistrants = new RegistrantList();
    protected RegistrantList shortMessageRegistrants = new RegistrantList();
    protected RegistrantList loginRequestRegistrants = new RegistrantList();
    protected RegistrantList logoutRequestRegistrants = new RegistrantList();
    protected RegistrantList volumeSetRegistrants = new RegistrantList();
    protected RegistrantList locationQueryRegistrants = new RegistrantList();
    protected RegistrantList micEnableRegistrants = new RegistrantList();


    /**
     * Field initializers run before this body, so every registrant list already exists when the
     * connection is created and given this handler.
     */
    public H232Command(Context context) {

        connection = new H232Connection(context, this);
    }

    /*--------------------------- 发送消息接口 ---------------------------*/
    /**
     * 发送登录回复结果
     */
    public void sendLoginResult(int result, Message response) {
        // Request id 9 matches case 9 in processSolicited and requestToString. The payload is an
        // int count of values followed by those values, here a single int.
        H232Request rr = connection.obtainRequest(9, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + result);

        //参数个数+内容
        rr.parcel.writeInt(1);
        rr.parcel.writeInt(result);

        connection.send(rr);
    }

    /**
     * 发送注销回复结果
     */
    public void sendLogoutResult(int result, Message response) {
        // Request id 10 uses the same single-int layout as the login result.
        H232Request rr = connection.obtainRequest(10, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + result);

        //参数个数+内容
        rr.parcel.writeInt(1);
        rr.parcel.writeInt(result);

        connection.send(rr);
    }

    /**
     * 发送个人电话号码簿到H232
     */
    public void sendContacts(String info, Message response) {
        // Request id 1. The text is sent as one GB2312 byte array rather than as a parcel string.
        H232Request rr = connection.obtainRequest(1, response);
        //字节数组，GB2312编码
        try {
            // The appended NUL marks the end of the text for the receiver. If encoding throws, the
            // exception is printed and the request is still sent without this byte array.
            String temp = info + '\0';
            rr.parcel.writeByteArray(temp.getBytes("GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logging happens after the payload is written here, whereas the int-based senders log
        // before writing.
        log(rr.serialString() + "> " + requestToString(rr.request));
        connection.send(rr);
    }


    /**
     * 发送群组电话号码簿到H232
     */
    public void sendGroupContacts(String info, Message response) {
        // Request id 2, with the same NUL-terminated GB2312 encoding as sendContacts.
        H232Request rr = connection.obtainRequest(2, response);
        //字节数组，GB2312编码
        try {
            String temp = info + '\0';
            rr.parcel.writeByteArray(temp.getBytes("GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        log(rr.serialString() + "> " + requestToString(rr.request));
        connection.send(rr);
    }

    /**
     * 发送位置查询结果到H232
     */
    public void sendLocationQueryResult(String info, Message response) {
        // Request id 12. Id 11 is absent from every switch in this class.
        H232Request rr = connection.obtainRequest(12, response);
        //字节数组，GB2312编码
        try {
            String temp = info + '\0';
            rr.parcel.writeByteArray(temp.getBytes("GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        log(rr.serialString() + "> " + requestToString(rr.request));
        connection.send(rr);
    }


    /**
     * 发送呼入通话状态
     */
    public void sendIncomingCallState(String name, int cmd, Message response) {
        // Request id 3. The payload is a count of 2, then the name, then cmd as a decimal string;
        // for example cmd 5 is sent as "5".
        H232Request rr = connection.obtainRequest(3, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + cmd);
        rr.parcel.writeInt(2);
        rr.parcel.writeString(name);
        rr.parcel.writeString("" + cmd);
        connection.send(rr);
    }

    /**
     * 发送外呼通话状态
     */
    public void sendOutcallingState(String name, int cmd, Message response) {
        // Request id 4, with the same name-then-state layout as the incoming call state.
        H232Request rr = connection.obtainRequest(4, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + cmd);
        rr.parcel.writeInt(2);
        rr.parcel.writeString(name);
        rr.parcel.writeString("" + cmd);

        connection.send(rr);
    }

    /**
     * 发送组呼通话状态
     */
    public void sendGroupCallState(int substate, String name, Message response) {
        // Request id 5. The order is reversed here, with the substate string first and the name
        // second.
        H232Request rr = connection.obtainRequest(5, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + substate);
        rr.parcel.writeInt(2);
        rr.parcel.writeString("" + substate);
        rr.parcel.writeString(name);

        connection.send(rr);
    }

    /**
     * 发送 视频电话呼入通话状态
     */
    public void sendVideoIncomingCallState(String name, int cmd, Message response) {
        // Request id 6, laid out as name then state string.
        H232Request rr = connection.obtainRequest(6, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + cmd);
        rr.parcel.writeInt(2);
        rr.parcel.writeString(name);
        rr.parcel.writeString("" + cmd);

        connection.send(rr);
    }


    /**
     * 发送 视频电话外呼通话状态
     */
    public void sendVideoOutCallState(String name, int cmd, Message response) {
        // Request id 7, laid out as name then state string.
        H232Request rr = connection.obtainRequest(7, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + cmd);
        rr.parcel.writeInt(2);
        rr.parcel.writeString(name);
        rr.parcel.writeString("" + cmd);

        connection.send(rr);
    }

    /**
     * 发送短消息到H232设备，内容为 name_message
     */
    public void sendShortMessage(String name, String message, Message response) {
        // Request id 8. The message text is logged, but the name is not.
        H232Request rr = connection.obtainRequest(8, response);

        log(rr.serialString() + "> " + requestToString(rr.request) + " " + message);
        try {
            // Name and message are joined by an underscore and NUL-terminated; for example name
            // "A" and message "hi" become "A_hi\0" before GB2312 encoding.
            String test = name + "_" + message + '\0';
            rr.parcel.writeByteArray(test.getBytes("GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.send(rr);
    }


    /**
     * 处理请求的应答数据
     */
    @Override
    public Object processSolicited(int request, Parcel p) {

        // Called by the connection with the id of the request a reply belongs to; the returned
        // object is the decoded reply.
        Object ret = null;

        // Every accepted id is decoded the same way with readResult. The case list fixes exactly
        // which ids are accepted.
        switch (request) {
            case 1:
                ret = connection.readResult(p);
                break;
            case 2:
                ret = connection.readResult(p);
                break;
            case 3:
                ret = connection.readResult(p);
                break;
            case 4:
                ret = connection.readResult(p);
                break;
            case 5:
                ret = connection.readResult(p);
                break;
            case 6:
                ret = connection.readResult(p);
                break;
            case 7:
                ret = connection.readResult(p);
                break;
            case 8:
                ret = connection.readResult(p);
                break;
            case 9:
                ret = connection.readResult(p);
                break;
            case 10:
                ret = connection.readResult(p);
                break;
            case 12:
                ret = connection.readResult(p);
                break;
        }
        // An unknown id leaves ret null, and so does a known id whose decode returns null; both
        // raise a RuntimeException.
        if (ret == null) {
            throw new RuntimeException("Unrecognized solicited response: " + request);
        }
        return ret;
    }


    /**
     * 处理H232主动发来的事件，并通知已注册的Handler
     */
    @Override
    public Object processUnsolicited(int response, Parcel p) {
        // Handles events the device sends on its own. Each code decodes its payload and then
        // notifies the Handlers registered for that event.
        Object ret = null;
        log("HanxCommand:processUnsolicitedResponse--request:" + response);
        // The decoder depends on the code: readString for dial, hangup and pickup and their video
        // forms; readResult for mute, mode, group, video source and format, volume and mic
        // settings; readMessage for 1015; and readRequest for login, logout and location query.
        switch (response) {
            case 1001:
                ret = connection.readString(p);
                if (dialRegistrants != null) {
                    log("HanxCommand:processUnsolicitedResponse -- dial:" + ret + " -- about to call mDialRegistrants.notifyRegistrants");
                    // Each Handler registered in the list receives a message with its registered
                    // what code, carrying the decoded payload as the result.
                    dialRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1002:
                ret = connection.readString(p);
                if (hangupRegistrants != null) {
                    hangupRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1003:
                ret = connection.readString(p);
                if (pickupRegistrants != null) {
                    pickupRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1004:
                ret = connection.readResult(p);
                if (setMuteRegistrants != null) {
                    setMuteRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1005:
                ret = connection.readResult(p);
                if (setModeRegistrants != null) {
                    setModeRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1006:
                // Code 1006 carries no payload, so Handlers get a null result. The early return
                // skips the null check below, so a null from readVoid does not throw.
                ret = connection.readVoid(p);
                if (groupCallApplyRegistrants != null) {
                    groupCallApplyRegistrants.notifyRegistrants(new AsyncResult(null, null, null));
                }
                return ret;
            case 1007:
                // Code 1007 is handled like 1006: no payload, a null result and an early return.
                ret = connection.readVoid(p);
                if (groupCallReleaseRegistrants != null) {
                    groupCallReleaseRegistrants.notifyRegistrants(new AsyncResult(null, null, null));
                }
                return ret;
            case 1008:
                ret = connection.readResult(p);
                if (groupChangeRegistrants != null) {
                    groupChangeRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1009:
                ret = connection.readResult(p);
                if (groupSetModeRegistrants != null) {
                    groupSetModeRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1010:
                ret = connection.readString(p);
                if (videoDialRegistrants != null) {
                    videoDialRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1011:
                ret = connection.readString(p);
                if (videoHangupRegistrants != null) {
                    videoHangupRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1012:
                ret = connection.readString(p);
                if (videoPickupRegistrants != null) {
                    videoPickupRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1013:
                ret = connection.readResult(p);
                if (videoSetSourceRegistrants != null) {
                    videoSetSourceRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1014:
                ret = connection.readResult(p);
                if (videoSetFormatRegistrants != null) {
                    videoSetFormatRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1015:
                // Code 1015 is the only event decoded with readMessage.
                ret = connection.readMessage(p);
                if (shortMessageRegistrants != null) {
                    shortMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1016:
                // Codes 1016, 1017 and 1019 are decoded with readRequest.
                ret = connection.readRequest(p);
                if (loginRequestRegistrants != null) {
                    loginRequestRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1017:
                ret = connection.readRequest(p);
                if (logoutRequestRegistrants != null) {
                    logoutRequestRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1018:
                ret = connection.readResult(p);
                if (volumeSetRegistrants != null) {
                    volumeSetRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1019:
                ret = connection.readRequest(p);
                if (locationQueryRegistrants != null) {
                    locationQueryRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
            case 1020:
                ret = connection.readResult(p);
                if (micEnableRegistrants != null) {
                    micEnableRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                }
                break;
        }
        log("ret" + ret);
        // Registrants of a known code are notified before this check runs, so a null decode result
        // still reaches them before the exception is thrown.
        if (ret == null) {
            throw new RuntimeException("Unrecognized unsol response: " + response);
        }
        return ret;
    }

    /**
     * 请求编号对应的描述
     */
    @Override
    public String requestToString(int requestId) {
        // Used by the send methods to label their log lines. The ids match those passed to
        // obtainRequest; any other id, including 11, yields "<unknown request>".
        switch (requestId) {
            case 1:
                return "send contacts to h232";
            case 2:
                return "send group contacts to h232";
            case 3:
                return "send incoming call state to h232";
            case 4:
                return "send outcalling state to h232";
            case 5:
                return "send group call state to h232";
            case 6:
                return "send video incoming call state to h232";
            case 7:
                return "send video out call state to h232";
            case 8:
                return "send short message to h232";
            case 9:
                return "send login result to h232";
            case 10:
                return "send logout result to h232";
            case 12:
                return "send location query result to h232";
        }
        return "<unknown request>";
    }


    /**
     * Maps event codes 1001 to 1020 to readable text, and any other code to "<unknown reponse>".
     * It is static, so it can be called without an instance.
     */
    public static String getUnsolicitedDescription(int response) {
        switch (response) {
            case 1001:
                return "H232 dial";
            case 1002:
                return "H232 hangup";
            case 1003:
                return "H232 pickup";
            case 1004:
                return "H232 set mute";
            case 1005:
                return "H232 set mode";
            case 1006:
                return "H232 group call apply";
            case 1007:
                return "H232 group call release";
            case 1008:
                return "H232 group change";
            case 1009:
                return "H232 group set mode";
            case 1010:
                return "H232 video dial";
            case 1011:
                return "H232 video hangup";
            case 1012:
                return "H232 video pickup";
            case 1013:
                return "H232 video set source";
            case 1014:
                return "H232 video set format";
            case 1015:
                return "H232 send short message";
            case 1016:
                return "H232 request login message";
            case 1017:
                return "H232 requet logout message";
            case 1018:
                return "H232 requet volume set message";
            case 1019:
                return "H232 requet location query message";
            case 1020:
                return "H232 requet mic enable message";
        }
        return "<unknown reponse>";
    }

    /**
     * Registers the handler when H.232 开始拨号
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForDial(Handler h, int wat) {
        // The null third argument means no extra user object travels with notifications, so a
        // Handler tells events apart by wat. This list receives code 1001, a string payload.
        Registrant r = new Registrant(h, wat, null);
        dialRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始挂断
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForHangup(Handler h, int wat) {
        // Receives code 1002, a string payload.
        Registrant r = new Registrant(h, wat, null);
        hangupRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始接听
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForPickup(Handler h, int wat) {
        // Receives code 1003, a string payload.
        Registrant r = new Registrant(h, wat, null);
        pickupRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始设置静音
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForSetMute(Handler h, int wat) {
        // Receives code 1004, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        setMuteRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始设置模式
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForSetMode(Handler h, int wat) {
        // Receives code 1005, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        setModeRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始发送组呼申请
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForGroupCallApply(Handler h, int wat) {
        // Receives code 1006, which always notifies with a null result.
        Registrant r = new Registrant(h, wat, null);
        groupCallApplyRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始发送组呼释放
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForGroupCallRelease(Handler h, int wat) {
        // Receives code 1007, which always notifies with a null result.
        Registrant r = new Registrant(h, wat, null);
        groupCallReleaseRegistrants.add(r);
    }

    /**
     * Registers the handler when H.232 开始组切换
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForGroupChange(Handler h, int wat) {
        // Receives code 1008, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        groupChangeRegistrants.add(r);
    }

    /**
     * Registers the handler when 设置组呼模式
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForGroupSetMode(Handler h, int wat) {
        // Receives code 1009, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        groupSetModeRegistrants.add(r);
    }

    /**
     * Registers the handler when 开始发送视频拨号命令
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForVideoDial(Handler h, int wat) {
        // Receives code 1010, a string payload.
        Registrant r = new Registrant(h, wat, null);
        videoDialRegistrants.add(r);
    }

    /**
     * Registers the handler when 开始发送视频挂断命令
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForVideoHangup(Handler h, int wat) {
        // Receives code 1011, a string payload.
        Registrant r = new Registrant(h, wat, null);
        videoHangupRegistrants.add(r);
    }

    /**
     * Registers the handler when 开始发送视频接听命令
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForVideoPickup(Handler h, int wat) {
        // Receives code 1012, a string payload.
        Registrant r = new Registrant(h, wat, null);
        videoPickupRegistrants.add(r);
    }

    /**
     * Registers the handler when 开始设置视频源
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForVideoSetSource(Handler h, int wat) {
        // Receives code 1013, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        videoSetSourceRegistrants.add(r);
    }

    /**
     * Registers the handler when 开始设置视频格式
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForVideoSetFormat(Handler h, int wat) {
        // Receives code 1014, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        videoSetFormatRegistrants.add(r);
    }

    /**
     * Registers the handler when 开始发送短消息
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForShortMessage(Handler h, int wat) {
        // Receives code 1015, decoded with readMessage.
        Registrant r = new Registrant(h, wat, null);
        shortMessageRegistrants.add(r);
    }

    /**
     * Registers the handler when 登陆
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForLoginRequest(Handler h, int wat) {
        // Receives code 1016, decoded with readRequest. The reply is sent with sendLoginResult.
        Registrant r = new Registrant(h, wat, null);
        loginRequestRegistrants.add(r);
    }

    /**
     * Registers the handler when 注销
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForLogoutRequest(Handler h, int wat) {
        // Receives code 1017, decoded with readRequest. The reply is sent with sendLogoutResult.
        Registrant r = new Registrant(h, wat, null);
        logoutRequestRegistrants.add(r);
    }

    /**
     * Registers the handler when 设置音量
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForVolumeSet(Handler h, int wat) {
        // Receives code 1018, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        volumeSetRegistrants.add(r);
    }

    /**
     * Registers the handler when 位置服务查询
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForLocationQuery(Handler h, int wat) {
        // Receives code 1019, decoded with readRequest. The reply is sent with
        // sendLocationQueryResult.
        Registrant r = new Registrant(h, wat, null);
        locationQueryRegistrants.add(r);
    }

    /**
     * Registers the handler when MIC 开启/关闭
     *
     * @param h   Handler that receives the notification message
     * @param wat User-defined message code
     */
    public void registerForMicEnable(Handler h, int wat) {
        // Receives code 1020, decoded with readResult.
        Registrant r = new Registrant(h, wat, null);
        micEnableRegistrants.add(r);
    }

    /**
     * Every log line in this class goes to the debug level under the tag "JCCJ".
     */
    private void log(String txt) {
        Log.d("JCCJ", txt);
    }
}
