/*
 * Static helpers for a SIP softphone. They build requests, responses and SDP bodies on the JAIN
 * SIP stack, find calls in the service's call list by channel or Call-ID, drive call setup and
 * audio routing, and parse group-presence notifications and organisation trees. Call handling
 * reads and updates the CallInfoBean entries held by SipSessionService2, keyed by the Call-ID that
 * getKey extracts, and reports progress through fireCallState and posted messages. Many methods
 * are static synchronized and share the SipUtil class lock, which the group-state watchdog thread
 * also takes. Group and extension states collect in the static groupExtenState map, and
 * organisation lookups read the static listOrg and listMapOrg.
 */
package com.dordetia.jsoa.sip.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.rtp.AudioCodec;
import android.net.rtp.AudioStream;

import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jainsip.javax.sip.SipProviderImpl;
import com.dordetia.jainsip.javax.sip.address.AddressFactoryEx;
import com.dordetia.jainsip.javax.sip.address.AddressFactoryImpl;
import com.dordetia.jainsip.javax.sip.header.HeaderFactoryExt;
import com.dordetia.jainsip.javax.sip.header.HeaderFactoryImpl;
import com.dordetia.jainsip.javax.sip.header.Supported;
import com.dordetia.jainsip.javax.sip.header.extensions.MinSE;
import com.dordetia.jainsip.javax.sip.header.extensions.SessionExpiresHeader;
import com.dordetia.jainsip.javax.sip.message.MessageFactoryExt;
import com.dordetia.jainsip.javax.sip.message.MessageFactoryImpl;
import com.dordetia.jainsip.javax.sip.stack.SIPDialog;
import com.dordetia.jsoa.sip.event.GroupChangedEvent;
import com.dordetia.jsoa.sip.event.MediaChangeEvent;
import com.dordetia.jsoa.sip.event.PlayerVideoEvent;
import com.dordetia.jsoa.sip.media.SessionDescription;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.AudioRouteManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.RtpQosUtils;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.ClientTransaction;
import custom.javax.sip.Dialog;
import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.ServerTransaction;
import custom.javax.sip.SipProvider;
import custom.javax.sip.TransactionState;
import custom.javax.sip.address.Address;
import custom.javax.sip.address.SipURI;
import custom.javax.sip.header.CSeqHeader;
import custom.javax.sip.header.CallIdHeader;
import custom.javax.sip.header.ContactHeader;
import custom.javax.sip.header.FromHeader;
import custom.javax.sip.header.Header;
import custom.javax.sip.header.MaxForwardsHeader;
import custom.javax.sip.header.SubjectHeader;
import custom.javax.sip.header.ToHeader;
import custom.javax.sip.header.ViaHeader;
import custom.javax.sip.message.Message;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class SipUtil {
    private static final String TAG = "SipUtil";
    public static final String AUDIO_CALL = "audioCall";
    public static final String VIDEO_CALL = "videoCall";
    /**
     * Shared factories used by every builder below; requests, headers and addresses in this class
     * all come from these three instances.
     */
    public static final MessageFactoryExt MESSAGE_FACTORY = new MessageFactoryImpl();
    public static final HeaderFactoryExt HEADER_FACTORY = new HeaderFactoryImpl();
    public static final AddressFactoryEx ADDRESS_FACTORY = new AddressFactoryImpl();
    /**
     * Retransmission timer in milliseconds, passed to setRetransmitTimer by the in-dialog senders
     * below.
     */
    public static final int RETRANSMIT_TIMER = 100;
    private static final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * CSeq counter for out-of-dialog requests; getSeq hands it out and wraps it, always under the
     * class lock.
     */
    protected static long seq = 1;
    /**
     * Organisation list consulted by the number and priority lookups below; it stays null until
     * assigned from outside this class, and those lookups guard or depend on that.
     */
    public static List<OrgElement> listOrg = null;
    /**
     * Index of organisation elements filled by parsejsonobj, keyed by SIP number or by id plus
     * name; insertion order follows the tree walk.
     */
    public static Map<String, OrgElement> listMapOrg = new LinkedHashMap<String, OrgElement>();

    /**
     * Builds a string of the given length from the 62 letters and digits in base, drawing each
     * character independently with a fresh Random; getRequest uses length 8 for the From tag, and
     * a length of 0 gives an empty string.
     */
    public static synchronized String getRandomString(int length) {
        // 产生随机数
        String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer(base);
        StringBuffer result = new StringBuffer();
        Random rand = new Random();
        int max = sb.length();
        for (int i = 0; i < length; i++) {
            int index = rand.nextInt(max);
            result.append(sb.charAt(index));
        }
        return result.toString();
    }

    /**
     * Returns the current value and then increments it, so values run 1, 2, ... 99999999; on the
     * call after that the stored value is 100000000, which is reset to 1, so the returned values
     * restart at 1.
     */
    public static synchronized long getSeq() {
        if (seq > 99999999) {
            seq = 1;
        }
        return seq++;
    }

    /**
     * Finds which local address the OS would use to reach the target: connecting a UDP socket
     * sends no packet but binds it to the routed interface, and getLocalAddress then reports that
     * interface.
     */
    public static synchronized String determineLocalIp(String targetIpAddress, int targetPort) {
        String localIpAddress;
        DatagramSocket dgramSocket = null;
        try {
            dgramSocket = new DatagramSocket();
            dgramSocket.connect(InetAddress.getByName(targetIpAddress), targetPort);
            localIpAddress = dgramSocket.getLocalAddress().getHostAddress();

            // The socket is only needed for the route lookup, so it is closed before the address
            // is checked; the catch block closes it on the failure path.
            dgramSocket.close();

            // Check ipv6 format
            if ("::".equals(localIpAddress)) {
                // will be return null string if ::
                return null;
            }
            // Any resolution or socket failure is logged and turned into null, so callers must
            // handle a null address.
            return localIpAddress;
        } catch (Exception e) {
            DordetiaLog.e(TAG, "determineLocalIp()", e);
            if (dgramSocket != null) dgramSocket.close();
            return null;
        }
    }

    /**
     * Binding to port 0 lets the OS choose a free ephemeral port. The socket is closed before
     * returning, so the number is not held for the caller. IOException, which includes
     * SocketException, is rethrown unchecked.
     */
    public synchronized static int allocateLocalPort() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(0);
            int localPort = socket.getLocalPort();
            socket.close();
            return localPort;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param callInfoBeanList 所有通话
     * @param channel          关键字
     */
    public static List<CallInfoBean> getCallInfoBeanListByChannel(List<CallInfoBean> callInfoBeanList, String channel) {
        // Filters the calls to those whose channel equals the given one, such as AUDIO_CALL or
        // VIDEO_CALL. Null entries are skipped with a log line, and a null channel logs every
        // entry and returns an empty Vector.
        List<CallInfoBean> callInfoBeanTemp = new Vector<CallInfoBean>();
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            CallInfoBean callInfoBean = callInfoBeanList.get(i);
            if (channel != null && callInfoBean != null) {
                if (channel.equals(callInfoBean.getChannel())) {
                    callInfoBeanTemp.add(callInfoBean);
                }
            } else {
                DordetiaLog.v(TAG, "channel ==null || callInfoBean == null  此处需检测");
            }

        }
        return callInfoBeanTemp;
    }

    /**
     * Picks the matching call with the latest start time; on equal start times the earlier list
     * entry is kept. With start times 10, 30 and 20 on the same channel, the entry at 30 is
     * returned. Null is returned when nothing matches.
     */
    public static CallInfoBean getCallInfoBeanOneByChannel(List<CallInfoBean> callInfoBeanList, String channel) {
        CallInfoBean callInfoBeanTemp = null;
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            CallInfoBean callInfoBean = callInfoBeanList.get(i);
            if (channel.equals(callInfoBean.getChannel())) {
                if (callInfoBeanTemp == null) {
                    callInfoBeanTemp = callInfoBean;
                } else {
                    if (callInfoBean.getStartTime() > callInfoBeanTemp.getStartTime()) {
                        callInfoBeanTemp = callInfoBean;
                    }
                }
            }
        }
        return callInfoBeanTemp;
    }

    /**
     * The first matching call is taken as is, whether answered or not. A later match replaces it
     * only if it started later and is not yet answered. With A at 10 (answered) and B at 20
     * (unanswered), B is returned; with only A, A is returned.
     */
    public static CallInfoBean getCallInfoBeanOneByAnswer(List<CallInfoBean> callInfoBeanList, String channel) {
        CallInfoBean callInfoBeanTemp = null;
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            CallInfoBean callInfoBean = callInfoBeanList.get(i);
            if (channel.equals(callInfoBean.getChannel())) {
                if (callInfoBeanTemp == null) {
                    callInfoBeanTemp = callInfoBean;
                } else {
                    if (callInfoBean.getStartTime() > callInfoBeanTemp.getStartTime() && !callInfoBean.isAnswered()) {
                        callInfoBeanTemp = callInfoBean;
                    }
                }
            }
        }
        return callInfoBeanTemp;
    }

    /**
     * Returns the first call whose key equals the given Call-ID, which is how the establishCall
     * variants map a SIP event back to its call; it returns null when none matches.
     */
    public static CallInfoBean getCallInfoBeanByKey(List<CallInfoBean> callInfoBeanList, String key) {
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            CallInfoBean callInfoBean = callInfoBeanList.get(i);
            if (key.equals(callInfoBean.getKey())) {
                return callInfoBean;
            }
        }
        return null;
    }

    /**
     * The Call-ID is the call key: requests and responses of one call carry the same value, so
     * either side of a transaction finds the same CallInfoBean.
     */
    public static String getKey(Request request) {
        return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    public static String getKey(Response response) {
        return ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
    }

    /**
     * Every preference helper here reads the same private preferences file. DSCP marking of RTP
     * defaults to off.
     */
    public static boolean dscpEnabled(Context context) {
        return context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).getBoolean("qos_dscp", false);
    }

    /**
     * Unlike DSCP, this flag defaults to on when the key has never been saved.
     */
    public static boolean videoDiscardmodeEnabled(Context context) {
        return context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).getBoolean("discardmode", true);
    }

    public static synchronized String getSharedPreferences(Context context, String name, String defaultValue) {
        SharedPreferences share = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        return share.getString(name, defaultValue);
    }

    public static synchronized void saveSharedPreference(Context context, String name, String value) {
        // 写入
        SharedPreferences share = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before this method returns and the
        // class lock is released.
        SharedPreferences.Editor editor = share.edit();//取得编辑器
        editor.putString(name, value);
        editor.commit();//提交刷新数据
    }

    /**
     * @param sipProvider
     * @param request
     * @param transRelbTimer
     */
    // send request
    public synchronized static void sendRequest(SipProvider sipProvider, Request request, int transRelbTimer) {
        try {
            // Each call opens a new client transaction, so this is meant for requests outside an
            // existing dialog. Checked exceptions from the stack pass through sneakyThrow
            // unwrapped.
            ClientTransaction clientTransaction = getClientTransaction(sipProvider, request, transRelbTimer);
            clientTransaction.sendRequest();
        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }
    }

    public synchronized static ClientTransaction getClientTransaction(SipProvider sipProvider, Request request, int transRelbTimer) {
        ClientTransaction ctx;
        try {
            // The provider creates and tracks the transaction; its timer is set before any send,
            // which is why callers get the transaction back unsent.
            ctx = sipProvider.getNewClientTransaction(request);
            // Transaction response retransmission timer (in ms)
            ctx.setRetransmitTimer(transRelbTimer);
        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }
        return ctx;
    }

    public synchronized static ServerTransaction getOrCreateServerTransaction(RequestEvent requestEvent) {
        // A request that matched no existing transaction arrives with a null server transaction.
        // In that case one is created on the provider that raised the event, so responses can
        // always be sent through a transaction.
        ServerTransaction serverTransaction = requestEvent.getServerTransaction();

        if (serverTransaction == null) {
            SipProvider sipProvider = (SipProvider) requestEvent.getSource();
            try {
                serverTransaction = sipProvider.getNewServerTransaction(requestEvent.getRequest());
            } catch (Throwable t) {
                throw SipUtil.<RuntimeException>sneakyThrow(t);
            }
        }
        return serverTransaction;

    }

    public synchronized static boolean sendResponse(RequestEvent requestEvent, int responseCode) {
        try {
            // The response is built from the request so it copies the request's Call-ID, CSeq,
            // From, To and Via. Each Supported option tag of the request is echoed back. Any
            // failure is logged and reported as false.
            Response response = MESSAGE_FACTORY.createResponse(responseCode, requestEvent.getRequest());

            // add Supported header here
            ListIterator li = requestEvent.getRequest().getHeaders(Supported.NAME);
            while (li != null && li.hasNext()) {
                response.addHeader(HEADER_FACTORY.createSupportedHeader(((Supported) li.next()).getOptionTag()));
            }

            ServerTransaction serverTransaction = getOrCreateServerTransaction(requestEvent);
            serverTransaction.sendResponse(response);
            DordetiaLog.d(TAG, "Reply " + responseCode + " for " + requestEvent.getRequest().getMethod());
        } catch (Exception e) {
            DordetiaLog.e(TAG, "Failed to send response.", e);
            return false;
        }

        return true;
    }

    public synchronized static boolean sendInviteOK(SipManager sipSession) {
        try {
            // Before answering, the ringtone is stopped if any audio call in the list is already
            // answered and the ringtone is still playing.
            List<CallInfoBean> mCallInfoBeanList = SipSessionService2.getExistingInstance().getCallInfoList();
            List<CallInfoBean> mCallInfoBeans = getCallInfoBeanListByChannel(mCallInfoBeanList, SipUtil.AUDIO_CALL);
            for (int i = 0; i < mCallInfoBeans.size(); i++) {
                if (mCallInfoBeans.get(i).isAnswered() && SipSessionService2.getExistingInstance().getRingtonePlayer().isPlaying()) {
                    SipSessionService2.getExistingInstance().getRingtonePlayer().stop();
                }
            }

            // The call to answer is chosen by getCallInfoBeanOneByAnswer, which prefers the newest
            // unanswered audio call. With no audio call at all, nothing is sent and false is
            // returned.
            CallInfoBean callInfoBean = getCallInfoBeanOneByAnswer(mCallInfoBeanList, "audioCall");
            if (callInfoBean == null) {
                return false;
            }
            Response response = MESSAGE_FACTORY.createResponse(Response.OK, callInfoBean.getRequestEvent().getRequest());
            SipURI sipURI;
            // In local mode the Contact is the bare local IP and listening port with no user part;
            // otherwise the profile URI is used.
            if (sipSession.isLocalMode()) {
                sipURI = ADDRESS_FACTORY.createSipURI(null, sipSession.getLocalIp() + ":" + sipSession.getListeningPoint().getPort());
            } else {
                sipURI = sipSession.getProfile().getUri();
            }
            Address contactAddress = ADDRESS_FACTORY.createAddress(sipURI);

            SessionExpiresHeader sessionExpires = (SessionExpiresHeader) callInfoBean.getRequestEvent().getRequest().getHeader(SessionExpiresHeader.NAME);
            if (sessionExpires != null) {
                // Session-Expires is echoed with the interval the caller offered, and Supported
                // tags are copied, so the answer agrees to the same session-timer terms.
                response.addHeader(HEADER_FACTORY.createSessionExpiresHeader(sessionExpires.getExpires()));
            }
            // add Supported header here
            ListIterator li = callInfoBean.getRequestEvent().getRequest().getHeaders(Supported.NAME);
            while (li != null && li.hasNext()) {
                response.addHeader(HEADER_FACTORY.createSupportedHeader(((Supported) li.next()).getOptionTag()));
            }

            ContactHeader contactHeader = HEADER_FACTORY.createContactHeader(contactAddress);

            response.addHeader(contactHeader);

            // createVoidSDP also stores the local SDP and the new audio stream on the same bean.
            // If it cannot build them it returns null, the getContent call then throws, and the
            // catch turns that into false.
            SessionDescription sdp = SipUtil.createVoidSDP(sipSession, callInfoBean);
            response.setContent(sdp.getContent(), HEADER_FACTORY.createContentTypeHeader("application", "sdp"));

            // The 200 goes through the server transaction saved on the bean when the INVITE
            // arrived, not through a newly looked-up one.
            ServerTransaction serverTransaction = callInfoBean.getServerTransaction();
            serverTransaction.sendResponse(response);

        } catch (Exception e) {
            DordetiaLog.e(TAG, "Failed sendInviteOK", e);
            return false;
        }
        return true;
    }

    public synchronized static boolean sendInviteVideoOK(SipManager sipSession) {
        try {
            List<CallInfoBean> mCallInfoBeanList = SipSessionService2.getExistingInstance().getCallInfoList();

            // The newest video call is answered. createVoidSDPVideo selects its call with the same
            // lookup on the same list, so the SDP and its ports are stored on this bean.
            CallInfoBean callInfoBean = getCallInfoBeanOneByChannel(mCallInfoBeanList, "videoCall");
            if (callInfoBean == null) {
                return false;
            }
            Response response = MESSAGE_FACTORY.createResponse(Response.OK, callInfoBean.getRequestEvent().getRequest());
            // Unlike the audio answer, the Contact here is always the profile URI, with no
            // local-mode branch.
            Address contactAddress = ADDRESS_FACTORY.createAddress(sipSession.getProfile().getUri());
            ContactHeader contactHeader = HEADER_FACTORY.createContactHeader(contactAddress);
            response.addHeader(contactHeader);

            SessionExpiresHeader sessionExpires = (SessionExpiresHeader) callInfoBean.getRequestEvent().getRequest().getHeader(SessionExpiresHeader.NAME);
            if (sessionExpires != null) {
                response.addHeader(HEADER_FACTORY.createSessionExpiresHeader(sessionExpires.getExpires()));
            }
            // add Supported header here
            ListIterator li = callInfoBean.getRequestEvent().getRequest().getHeaders(Supported.NAME);
            while (li != null && li.hasNext()) {
                response.addHeader(HEADER_FACTORY.createSupportedHeader(((Supported) li.next()).getOptionTag()));
            }

            SessionDescription sdp = SipUtil.createVoidSDPVideo(sipSession);
            response.setContent(sdp.getContent(), HEADER_FACTORY.createContentTypeHeader("application", "sdp"));

            ServerTransaction serverTransaction = callInfoBean.getServerTransaction();
            serverTransaction.sendResponse(response);

        } catch (Exception e) {
            DordetiaLog.e(TAG, "Failed sendInviteVideoOK", e);
            return false;
        }
        return true;
    }

    public synchronized static void sendInviteBusyHere(RequestEvent requestEvent) {
        try {
            Request request = requestEvent.getRequest();
            Response response = MESSAGE_FACTORY.createResponse(Response.BUSY_HERE, request);
            ServerTransaction serverTransaction = getOrCreateServerTransaction(requestEvent);
            // If the transaction has already completed, a final response was already sent, so no
            // 486 is sent again. Failures are ignored on purpose: the method has no result to
            // report.
            if (serverTransaction.getState() != TransactionState.COMPLETED) {
                serverTransaction.sendResponse(response);
            }
        } catch (Exception e) {

        }
    }

    public synchronized static ServerTransaction sendRinging(RequestEvent requestEvent) {
        ServerTransaction serverTransaction = null;
        try {
            Request request = requestEvent.getRequest();
            serverTransaction = getOrCreateServerTransaction(requestEvent);
            Response response = MESSAGE_FACTORY.createResponse(Response.RINGING, request);
            ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
            // Math.random is in [0, 1), so the To tag is a decimal integer from 0 to 4294967295
            // (2^32 - 1). The tag lets later messages identify the early dialog.
            toHeader.setTag(String.valueOf((long) (Math.random() * 4.294967296E9)));
            response.addHeader(toHeader);
            serverTransaction.sendResponse(response);
        } catch (Exception e) {
            // A null result tells the caller that the 180 was not sent; on success the caller gets
            // the transaction to keep for the final response.
            return null;
        }

        return serverTransaction;
    }

    // send ack
    public synchronized static boolean sendAck(ResponseEvent responseEvent) {

        try {
            Response response = responseEvent.getResponse();
            // The ACK is built by the dialog with the CSeq number of the 2xx being acknowledged,
            // as a 2xx ACK has to match its INVITE's sequence.
            long sequence_number = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
            Request request = (responseEvent.getDialog()).createAck(sequence_number);

            String headerTemp = response.getHeader("to").toString();
            // A To header with no "@" has no user part, and the Request-URI is then rebuilt from
            // the text between "sip:" and ">": for To: <sip:h:5060>;tag=1 the URI becomes
            // sip:h:5060.
            if (!headerTemp.contains("@")) {
                SipURI sipURI = ADDRESS_FACTORY.createSipURI(null, headerTemp.substring(headerTemp.indexOf("sip:") + 4, headerTemp.indexOf(">")));
                request.setRequestURI(sipURI);
            }

            DordetiaLog.e(TAG, "send ack:" + request);
            (responseEvent.getDialog()).sendAck(request);
        } catch (Exception e) {

            // Any failure, including a To header without "sip:" or ">", ends here and is reported
            // as false.
            DordetiaLog.e(TAG, "Failed to create an incoming OPTIONS request", e);

            return false;
        }
        return true;
    }

    public static ClientTransaction getClientTransaction(SipManager sipSession, SIPDialog sipDialog, String callSdp) {
        ClientTransaction clientTransaction;
        try {

            // createRequest on the dialog fills the dialog's Call-ID, tags, route set and next
            // CSeq, so the re-INVITE stays within the existing call.
            Request request = sipDialog.createRequest("INVITE");

            request.setContent(callSdp, HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
            // viaHeader.setRPort 参考 RFC3581
            ViaHeader viaHeader = (ViaHeader) request.getHeader(ViaHeader.NAME);
            if (viaHeader != null) {
                // rport asks the next hop to send responses back to the port the request came
                // from.
                viaHeader.setRPort();
            }

            FromHeader from = (FromHeader) request.getHeader(FromHeader.NAME);
            if (from != null) {
                // From is rewritten to the profile user name at the current listening IP and port,
                // in line with the Contact added below.
                from.setAddress(ADDRESS_FACTORY.createAddress(ADDRESS_FACTORY.createSipURI(sipSession.getProfile().getUserName(), sipSession.getListeningPoint().getIPAddress() + ":" + sipSession.getListeningPoint().getPort())));
            }

            // establishCall(SipManager, ResponseEvent, ...) checks for this exact subject to tell
            // a media change from a new call.
            request.addHeader(HEADER_FACTORY.createSubjectHeader("Media change"));
            request.addHeader((ContactHeader) getContactHeader(sipSession));
            DordetiaLog.e(TAG, "send re-invite: " + request);
            // The transaction is returned unsent; sendReInvite decides whether it is sent through
            // the dialog or directly.
            clientTransaction = getClientTransaction(sipSession.getSipProvider(), request, RETRANSMIT_TIMER);
        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }

        return clientTransaction;
    }

    public static ClientTransaction getUpdateClientTransaction(SipManager sipSession, SIPDialog sipDialog, String callSdp) {
        ClientTransaction clientTransaction;
        try {

            // An UPDATE in the dialog; sendReInvite passes a null body, and with null no SDP
            // content is attached.
            Request request = sipDialog.createRequest("UPDATE");

            if (callSdp != null)
                request.setContent(callSdp, HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
            // viaHeader.setRPort refer RFC3581
            ViaHeader viaHeader = (ViaHeader) request.getHeader(ViaHeader.NAME);
            if (viaHeader != null) {
                viaHeader.setRPort();
            }

            // If the dialog-built request already carries Supported headers, each tag is added
            // once more; otherwise the timer and replaces tags are advertised.
            ListIterator li = request.getHeaders(Supported.NAME);
            if (li != null && li.hasNext()) {
                while (li.hasNext()) {
                    request.addHeader(HEADER_FACTORY.createSupportedHeader(((Supported) li.next()).getOptionTag()));
                }
            } else {
                // add Supported header here
                request.addHeader(HEADER_FACTORY.createSupportedHeader("timer"));
                request.addHeader(HEADER_FACTORY.createSupportedHeader("replaces"));
            }

            // Session-Expires and Min-SE are copied when present and default to 90 seconds each
            // otherwise.
            SessionExpiresHeader sessionExpires = (SessionExpiresHeader) request.getHeader(SessionExpiresHeader.NAME);
            if (sessionExpires != null) {
                request.addHeader(HEADER_FACTORY.createSessionExpiresHeader(sessionExpires.getExpires()));
            } else {
                request.addHeader(HEADER_FACTORY.createSessionExpiresHeader(90));
            }

            MinSE minSE = (MinSE) request.getHeader(MinSE.NAME);
            if (minSE != null) {
                request.addHeader(HEADER_FACTORY.createHeader(minSE.getName(), minSE.getExpires() + ""));
            } else {
                request.addHeader(HEADER_FACTORY.createHeader(MinSE.NAME, "90"));
            }
            // The subject differs from "Media change", so the string check in establishCall does
            // not treat a response to this UPDATE as a media change.
            request.addHeader(HEADER_FACTORY.createSubjectHeader("Media update"));

            request.addHeader((ContactHeader) getContactHeader(sipSession));

            DordetiaLog.e(TAG, "send update: " + request);
            clientTransaction = getClientTransaction(sipSession.getSipProvider(), request, RETRANSMIT_TIMER);

        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }

        return clientTransaction;
    }

    public static void sendReInvite(SipManager sipSession, String type) {

        CallInfoBean tempCallInfoBean = null;
        ClientTransaction clientTransaction = null;
        SIPDialog sipDialog = null;
        // Sends a re-INVITE or UPDATE on every call that has a dialog, so all active calls move to
        // the current SIP provider and listening address.
        List<CallInfoBean> mCallInfoBeanList = SipSessionService2.getExistingInstance().getCallInfoList();
        DordetiaLog.d(TAG, "sendReInvite, callList:" + mCallInfoBeanList.size());

        if (mCallInfoBeanList.size() > 0) {

            for (int i = 0; i < mCallInfoBeanList.size(); i++) {
                tempCallInfoBean = mCallInfoBeanList.get(i);

                try {
                    ResponseEvent responseEvent = null;
                    // Calls this side placed take their dialog from the stored response event;
                    // calls this side answered take it from the saved server transaction; calls in
                    // any other state are skipped.
                    if (tempCallInfoBean.getState() == State.IN_OUTBOUND_CALL ||
                            tempCallInfoBean.getState() == State.OUT_PLAYER_VIDEO) {
                        responseEvent = tempCallInfoBean.getResponseEvent();
                        sipDialog = (SIPDialog) responseEvent.getDialog();

                    } else if (tempCallInfoBean.getState() == State.IN_INCOMING_CALL ||
                            tempCallInfoBean.getState() == State.IN_PLAYER_VIDEO) {
                        sipDialog = (SIPDialog) tempCallInfoBean.getServerTransaction().getDialog();
                    } else {
                        continue;
                    }

                    // If the transaction has no dialog yet, the dialog stored on the bean is used,
                    // and a call with no dialog at all is skipped.
                    if (sipDialog == null) {
                        // 通话状态是 Trying ,但还没走到 Ringing， 使用如下方法判断
                        sipDialog = (SIPDialog) tempCallInfoBean.getDialog();
                        if (sipDialog == null) {
                            continue;
                        }
                    }

                    // The call type is recorded in the service's extra-headers map under the
                    // dialog's Call-ID, as getRequest does for new INVITEs; calls on any other
                    // channel are skipped before anything is sent.
                    if (AUDIO_CALL.equals(tempCallInfoBean.getChannel())) {
                        SipSessionService2.getExistingInstance().getExtraHeaders().put(sipDialog.getCallId().getCallId(), "CALL");
                    } else if (VIDEO_CALL.equals(tempCallInfoBean.getChannel())) {
                        SipSessionService2.getExistingInstance().getExtraHeaders().put(sipDialog.getCallId().getCallId(), "VIDEO_CALL");
                    } else {
                        continue;
                    }
                    // The dialog is attached to the session's current provider so the new request
                    // leaves through its listening point.
                    sipDialog.setSipProvider((SipProviderImpl) sipSession.getSipProvider());
                    if ("reinvite".equals(type)) {
                        // A re-INVITE repeats the SDP already stored on the call, while an UPDATE
                        // carries no body.
                        clientTransaction = getClientTransaction(sipSession, sipDialog, tempCallInfoBean.getLocalSdp().getContent());
                    } else if ("update".equals(type)) {
                        clientTransaction = getUpdateClientTransaction(sipSession, sipDialog, null);
                    }
                    if (clientTransaction != null) {
                        // With no stored response event (the answered side), the request goes
                        // through the dialog's own send; otherwise the transaction is sent
                        // directly.
                        if (responseEvent == null) {
                            sipDialog.sendRequest(clientTransaction, false);
                        } else {
                            clientTransaction.sendRequest();
                        }
                    }
                } catch (Exception e) {
                    // A failure on one call is logged and the loop moves on to the next call.
                    DordetiaLog.e(TAG, e.toString(), e);
                }
            }
        }

    }

    public synchronized static SessionDescription createVoidSDP(SipManager sipSession, CallInfoBean callInfoBean) {

        if (callInfoBean == null) {
            return null;
        }
        SessionDescription sessionDescription;
        AudioStream audioStream = null;
        try {

            // The AudioStream binds an RTP socket on the listening IP, and its local port becomes
            // the port in the audio media line.
            audioStream = new AudioStream(InetAddress.getByName(sipSession.getListeningPoint().getIPAddress()));
            /** Set the DSCP bytes for RTP packet */
            if (dscpEnabled(SipSessionService2.getExistingInstance().getContext())) {
                RtpQosUtils.applyDscp(audioStream, 46);
            }
            // Origin and connection use the stream's bound address, and the current time in
            // milliseconds is passed to the SessionDescription constructor.
            sessionDescription = new SessionDescription(System.currentTimeMillis(), audioStream.getLocalAddress().getHostAddress());
            SessionDescription.MediaDescription mediaAudio = sessionDescription.addMedia("audio", audioStream.getLocalPort(), 1, "RTP/AVP");
            // The encoding preference defaults to the GSM rtpmap. An empty value offers GSM only;
            // otherwise each codec whose rtpmap appears anywhere in the text is offered, in
            // AudioCodec.getCodecs order. For example, "PCMU/8000 GSM/8000" offers both of those
            // codecs.
            String encodingConfig = getSharedPreferences(SipSessionService2.getExistingInstance().getContext(), "encoding_config", AudioCodec.GSM.rtpmap);
            if ("".equals(encodingConfig)) {
                mediaAudio.addFormat(AudioCodec.GSM.type,
                        AudioCodec.GSM.rtpmap,
                        AudioCodec.GSM.fmtp);
            } else {
                for (AudioCodec codec : AudioCodec.getCodecs()) {
                    if (encodingConfig.indexOf(codec.rtpmap) > -1) {
                        mediaAudio.addFormat(codec.type,
                                codec.rtpmap,
                                codec.fmtp);
                    }
                }
            }
            // Payload 127 is always added for telephone-event, events 0 to 15, so DTMF can be sent
            // whatever codecs are chosen.
            mediaAudio.addFormat(127,
                    "telephone-event/8000",
                    "0-15");

            // On success the bean owns the SDP and the open stream; on failure the stream is
            // released so its port is not left bound.
            callInfoBean.setLocalSdp(sessionDescription);
            callInfoBean.setAudioStream(audioStream);

        } catch (Exception e) {
            if (audioStream != null) {
                audioStream.release();
            }

            try {
                // A failure ends the call: an incoming call goes to INCOMING_HANG_UP and an
                // outgoing one to OUTBOUND_HANG_UP (after a one-second sleep that holds the class
                // lock), and both are fired to listeners. Any other state is only set to
                // GROUP_HANG_UP, with no event.
                if (callInfoBean.getState() == State.INCOMING) {
                    callInfoBean.setState(State.INCOMING_HANG_UP);
                    SipSessionService2.getExistingInstance().fireCallState(State.INCOMING_HANG_UP, SipUtil.AUDIO_CALL, callInfoBean.getRemoteNumber());
                } else if (callInfoBean.getState() == State.OUTBOUND) {
                    Thread.sleep(1000);
                    callInfoBean.setState(State.OUTBOUND_HANG_UP);
                    SipSessionService2.getExistingInstance().fireCallState(State.OUTBOUND_HANG_UP, SipUtil.AUDIO_CALL, callInfoBean.getRemoteNumber());
                } else {
                    callInfoBean.setState(State.GROUP_HANG_UP);
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            e.printStackTrace();
            return null;
        }
        return sessionDescription;
    }

    public synchronized static SessionDescription createVoidSDPVideo(SipManager sipSession) {
        List<CallInfoBean> mCallInfoBeanList = SipSessionService2.getExistingInstance().getCallInfoList();
        // Prepares the SDP for the newest video call; with no video call it returns null before
        // opening anything.
        CallInfoBean callInfoBeanOld = getCallInfoBeanOneByChannel(mCallInfoBeanList, "videoCall");
        if (callInfoBeanOld == null) {
            return null;
        }
        SessionDescription sessionDescription;
        try {

            // The AudioStream only reserves a port number for video and is released at once, so
            // the port is not held until the video player binds it.
            AudioStream audioStream = new AudioStream(InetAddress.getByName(sipSession.getListeningPoint().getIPAddress()));
            int port = audioStream.getLocalPort();
            audioStream.release();
            DordetiaLog.v(TAG, "video allocateLocalPort:" + port);

            sessionDescription = new SessionDescription(System.currentTimeMillis(), sipSession.getListeningPoint().getIPAddress());

            SessionDescription.MediaDescription mediaDescription;

            mediaDescription = sessionDescription.addMedia("video", port, 1, "RTP/AVP");
            // Video is offered only as H264 at 90 kHz on payload type 114, with no fmtp.
            mediaDescription.addFormat(114, "H264/90000", null);

            // addAudioSDP catches its own failures, so this SDP can come back without a complete
            // audio line and without an audio stream on the bean.
            addAudioSDP(sipSession, callInfoBeanOld, sessionDescription);

            callInfoBeanOld.setLocalSdp(sessionDescription);
            callInfoBeanOld.setVideoPort(port);
            // The "video_audio" media type is what establishCall checks before it also starts
            // audio for a video call.
            callInfoBeanOld.setMediaType("video_audio");

        } catch (Exception e) {
            // Any failure ends the call as OUTBOUND_VIDEO_HANG_UP on the video channel, whatever
            // its direction.
            callInfoBeanOld.setState(State.OUTBOUND_VIDEO_HANG_UP);
            SipSessionService2.getExistingInstance().fireCallState(State.OUTBOUND_VIDEO_HANG_UP, SipUtil.VIDEO_CALL, callInfoBeanOld.getRemoteNumber());
            e.printStackTrace();
            return null;
        }
        return sessionDescription;

    }

    /**
     * Adds the same audio media line as createVoidSDP, with the same codec rules, to an SDP that
     * already has video, and keeps the stream on the bean.
     */
    private synchronized static void addAudioSDP(SipManager sipSession, CallInfoBean callInfoBean, SessionDescription sessionDescription) {

        AudioStream audioStream = null;
        try {
            audioStream = new AudioStream(InetAddress.getByName(sipSession.getListeningPoint().getIPAddress()));
            /** Set the DSCP bytes for RTP packet */
            if (dscpEnabled(SipSessionService2.getExistingInstance().getContext())) {
                RtpQosUtils.applyDscp(audioStream, 46);
            }

            SessionDescription.MediaDescription mediaAudio = sessionDescription.addMedia("audio", audioStream.getLocalPort(), 1, "RTP/AVP");
            String encodingConfig = getSharedPreferences(SipSessionService2.getExistingInstance().getContext(), "encoding_config", AudioCodec.GSM.rtpmap);
            if ("".equals(encodingConfig)) {
                mediaAudio.addFormat(AudioCodec.GSM.type,
                        AudioCodec.GSM.rtpmap,
                        AudioCodec.GSM.fmtp);
            } else {
                for (AudioCodec codec : AudioCodec.getCodecs()) {
                    if (encodingConfig.indexOf(codec.rtpmap) > -1) {
                        mediaAudio.addFormat(codec.type,
                                codec.rtpmap,
                                codec.fmtp);
                    }
                }
            }
            mediaAudio.addFormat(127,
                    "telephone-event/8000",
                    "0-15");

            callInfoBean.setAudioStream(audioStream);

        } catch (Exception e) {
            if (audioStream != null) {
                audioStream.release();
            }
        }
    }


    public synchronized static SessionDescription createSDP(Message SdpSource) {
        // The raw body bytes are decoded with the platform's default charset before being parsed
        // as SDP.
        SessionDescription sessionDescription = new SessionDescription(new String(SdpSource.getRawContent()));
        return sessionDescription;
    }

    public synchronized static void establishCall(SipManager sipSession, RequestEvent requestEvent, boolean useloudspeaker) {
        // Completes a call from a received request: the call is found by Call-ID, and nothing
        // happens if it is no longer in the list.
        CallInfoBean callInfoBean = getCallInfoBeanByKey(SipSessionService2.getExistingInstance().getCallInfoList(), getKey(requestEvent.getRequest()));
        if (callInfoBean == null) return;
        callInfoBean.setEstablished(true);
        if (callInfoBean.getMediaType().equals("audio")) {

            // One-to-one audio calls move to IN_INCOMING_CALL and are reported; group states and
            // calls flagged as group calls become IN_GROUP_CALL without an event.
            if (callInfoBean.getState() != State.IN_GROUP_CALL &&
                    callInfoBean.getState() != State.OUT_GROUP_CALL &&
                    callInfoBean.getState() != State.OUT_WAIT_GROUP_CALL &&
                    callInfoBean.getState() != State.IN_WAIT_GROUP_CALL && !callInfoBean.isGroupCall()) {
                callInfoBean.setState(State.IN_INCOMING_CALL);
                SipSessionService2.getExistingInstance().fireCallState(State.IN_INCOMING_CALL, SipUtil.AUDIO_CALL, callInfoBean.getRemoteNumber());
            } else {
                callInfoBean.setState(State.IN_GROUP_CALL);
            }
            establishCall(callInfoBean, useloudspeaker);
        } else {

            callInfoBean.setState(State.IN_PLAYER_VIDEO);
            SipSessionService2.getExistingInstance().fireCallState(State.IN_PLAYER_VIDEO, SipUtil.VIDEO_CALL, callInfoBean.getRemoteNumber());
            // Audio is started for a video call only when its media type contains "_", as the
            // "video_audio" set by createVoidSDPVideo does.
            if (callInfoBean.getMediaType().contains("_")) {
                establishCall(callInfoBean, useloudspeaker);
            }
            PlayerVideoEvent playerVideoEvent = new PlayerVideoEvent(callInfoBean.getVideoPort(), callInfoBean.getRemoteSdp(), callInfoBean.getLocalSdp(), callInfoBean.getRemoteIp(), callInfoBean.getRemoteNumber());
            if (sipSession.isLocalMode()) {
                String temp = requestEvent.getRequest().getHeader("from").toString();
                // In local mode the peer address is the text between "sip:" and the last colon of
                // the From header: From: <sip:h:5060>;tag=1 gives h.
                playerVideoEvent.setFromIP(temp.substring(temp.indexOf("sip:") + 4, temp.lastIndexOf(":")));
            }
            SipSessionService2.getExistingInstance().sendMessage(android.os.Message.obtain(null, 0, playerVideoEvent));
        }
    }


    public synchronized static void establishCall(SipManager sipSession, ResponseEvent responseEvent, boolean useloudspeaker) {

        // Completes a call from a received response, such as the 200 to an INVITE or re-INVITE,
        // found by its Call-ID.
        CallInfoBean callInfoBean = getCallInfoBeanByKey(SipSessionService2.getExistingInstance().getCallInfoList(), getKey(responseEvent.getResponse()));
        if (callInfoBean == null) return;
        callInfoBean.setEstablished(true);

        // The subject comes from the request this response answers; "Media change" marks a
        // re-INVITE built by getClientTransaction.
        SubjectHeader subjectHeader = ((SubjectHeader) responseEvent.getClientTransaction().getRequest().getHeader(SubjectHeader.NAME));
        String subject = null;
        if (subjectHeader != null) {

            try {
                subject = subjectHeader.getSubject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean mediaChanged = "Media change".equals(subject);
        if ("audio".equals(callInfoBean.getMediaType())) {
            // An audio re-INVITE's response changes nothing beyond marking the call established; a
            // first answer moves non-group calls to IN_OUTBOUND_CALL and starts audio.
            if (!mediaChanged) {
                if (callInfoBean.getState() != State.IN_GROUP_CALL &&
                        callInfoBean.getState() != State.OUT_GROUP_CALL) {
                    callInfoBean.setState(State.IN_OUTBOUND_CALL);
                    SipSessionService2.getExistingInstance().fireCallState(State.IN_OUTBOUND_CALL, SipUtil.AUDIO_CALL, callInfoBean.getRemoteNumber());
                }
                establishCall(callInfoBean, useloudspeaker);
            }

        } else {
            // For video, a media change posts only a MediaChangeEvent, while a first answer moves
            // the call to OUT_PLAYER_VIDEO and starts audio when the type is "video_audio".
            if (mediaChanged) {
                MediaChangeEvent mediaChangeEvent = new MediaChangeEvent();
                SipSessionService2.getExistingInstance().sendMessage(android.os.Message.obtain(null, 0, mediaChangeEvent));
            } else {

                callInfoBean.setState(State.OUT_PLAYER_VIDEO);
                SipSessionService2.getExistingInstance().fireCallState(State.OUT_PLAYER_VIDEO, SipUtil.VIDEO_CALL, callInfoBean.getRemoteNumber());
                if ("video_audio".equals(callInfoBean.getMediaType())) {
                    establishCall(callInfoBean, useloudspeaker);
                }
            }
            // The player event is posted unless this is a media change with no pending number in
            // JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER; that number is then cleared, so it
            // triggers a restart only once.
            if (!mediaChanged || !"".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER)) {
                DordetiaLog.d(TAG, "Media not change");
                SipSessionService2.getExistingInstance().sendMessage(android.os.Message.obtain(null, 0, new PlayerVideoEvent(callInfoBean.getVideoPort(), callInfoBean.getRemoteSdp(), callInfoBean.getLocalSdp(), callInfoBean.getRemoteIp(), callInfoBean.getRemoteNumber())));

                JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER = "";

            }
        }

    }


    private synchronized static void establishCall(CallInfoBean callInfoBean, boolean useloudspeaker) {
        // A receive-only call marks the remote SDP's first media line recvonly before the call is
        // started.
        if (callInfoBean.isReceiveOnly()) {
            callInfoBean.getRemoteSdp().getMedia()[0].setAttribute("recvonly", "");
        }
        // An active call is resumed, while an inactive or receive-only call is started again with
        // the stored stream and both SDPs.
        if (callInfoBean.getAudioCall().isCallActive() && !callInfoBean.isReceiveOnly()) callInfoBean.getAudioCall().resume();
        if (!callInfoBean.getAudioCall().isCallActive() || callInfoBean.isReceiveOnly()) {
            callInfoBean.getAudioCall().startCall(callInfoBean.getAudioStream(), callInfoBean.getLocalSdp(), callInfoBean.getRemoteSdp(), useloudspeaker);
        }
        // While the phone is busy the call is put on hold; a held call or video monitoring leaves
        // the audio route untouched.
        if (SipSessionService2.isPhoneBusy()) {
            callInfoBean.getAudioCall().hold();
        } else {
            if (callInfoBean.getAudioCall().isHold() || JsoaGlobalVar.isVideoMonitor) {
                return;
            } else {
                String connectType = "";
                // Group calls switch the audio call into group mode; one-to-one calls are marked
                // for routing, and any other state gets no routing.
                if (callInfoBean.getState() == State.OUT_GROUP_CALL || callInfoBean.getState() == State.IN_GROUP_CALL) {
                    callInfoBean.getAudioCall().setGroupMode(true);
                    connectType = "group";
                } else if (callInfoBean.getState() == State.IN_OUTBOUND_CALL || callInfoBean.getState() == State.IN_INCOMING_CALL) {
                    connectType = "audio";
                }

                // A headset turns the speaker off; otherwise group calls are always routed, and
                // one-to-one calls only when the speakMode preference is on.
                if (JsoaGlobalVar.isHeadset) {
                    callInfoBean.getAudioCall().setSpeakerMode(false);
                } else {
                    if (!"".equals(connectType)) {
                        if ("audio".equals(connectType)) {
                            if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("speakMode", false))
                                AudioRouteManager.routeAudioWithBluetoothRetry(SipSessionService2.getExistingInstance().getContext(), SipSessionService2.getExistingInstance().getSipHandler(), callInfoBean.getAudioCall());
                        } else if ("group".equals(connectType)) {
                            AudioRouteManager.routeAudioWithBluetoothRetry(SipSessionService2.getExistingInstance().getContext(), SipSessionService2.getExistingInstance().getSipHandler(), callInfoBean.getAudioCall());
                        }
                    }
                }

            }
        }

    }


    public synchronized static Header getPttHeader(String headerValue) {

        // Custom header whose value carries the push-to-talk data sent in INFO requests.
        SipHeader pttHeader = new SipHeader("Ptt-Extension");
        pttHeader.setHeaderValue(headerValue);

        return (Header) pttHeader;
    }

    public synchronized static Header getCallTypeHeader(String headerValue) {
        // Custom Call-Type header with the caller-supplied value.
        SipHeader callTypeHeader = new SipHeader("Call-Type");
        callTypeHeader.setHeaderValue(headerValue);
        return (Header) callTypeHeader;
    }


    public synchronized static void sendPttInfo(CallInfoBean callInfoBean, boolean isSender, String pttValue, SipProvider sipProvider) {
        try {
            Dialog dialog = null;

            Request request = null;
            // The side that received the INVITE takes the dialog from its server transaction; the
            // side that sent it takes it from the stored response.
            if (isSender) {

                dialog = callInfoBean.getServerTransaction().getDialog();

                request = dialog.createRequest("INFO");

            } else {

                dialog = callInfoBean.getResponseEvent().getDialog();
                request = dialog.createRequest("INFO");

            }
            // Any Ptt-Extension already on the request is removed first, so the INFO carries
            // exactly one.
            request.removeHeader("Ptt-Extension");
            request.addHeader(getPttHeader(pttValue));

            ClientTransaction clientTransaction = getClientTransaction(sipProvider, request, RETRANSMIT_TIMER);
            // The INFO is sent through the dialog; failures are only printed, so the caller is not
            // told.
            dialog.sendRequest(clientTransaction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Header getMeetMeHeader(String fromNumber, String roomNum) {
        // The value is "Conf", the room and the caller, space-separated: room 8001 and caller 1001
        // give "Conf 8001 1001".
        SipHeader pttHeader = new SipHeader("Dordetia-Hdr");
        pttHeader.setHeaderValue("Conf " + roomNum + " " + fromNumber);
        return (Header) pttHeader;
    }

    /**
     * Builds a request outside any dialog, with a new Call-ID; the caller still has to send it.
     */
    public synchronized static Request getRequest(SipManager sipSession, String method, SipURI requestURI, String callType, Integer expire) {
        Request request;
        try {
            SipURI from;
            if (sipSession.isLocalMode()) {
                // Local mode also rewrites the shared profile URI to the local IP and port with no
                // user part, so later reads of getProfile().getUri() see these values.
                sipSession.getProfile().getUri().setUser(null);
                sipSession.getProfile().getUri().setHost(sipSession.getLocalIp());
                sipSession.getProfile().getUri().setPort(sipSession.getListeningPoint().getPort());
                from = ADDRESS_FACTORY.createSipURI(null, sipSession.getLocalIp() + ":" + sipSession.getListeningPoint().getPort());
            } else {
                from = sipSession.getProfile().getUri();
            }
            // The From tag is eight random characters and the To header has no tag, as a request
            // that opens a dialog needs.
            FromHeader fromHeader = HEADER_FACTORY.createFromHeader(ADDRESS_FACTORY.createAddress(from), getRandomString(8));

            ToHeader toHeader = HEADER_FACTORY.createToHeader(
                    ADDRESS_FACTORY.createAddress(requestURI), null);
            // Max-Forwards is 70 and the CSeq comes from the wrapping counter above.
            MaxForwardsHeader maxForwardsHeader = HEADER_FACTORY.createMaxForwardsHeader(70);
            CSeqHeader cSeqHeader = HEADER_FACTORY.createCSeqHeader(getSeq(), method);

            CallIdHeader callIdHeader = sipSession.getSipProvider().getNewCallId();

            request = MESSAGE_FACTORY.createRequest(
                    requestURI, method, callIdHeader, cSeqHeader, fromHeader, toHeader, getViaHeaderList(sipSession), maxForwardsHeader);

            // Both headers are added with addFirst, so Allow, added second, ends up before
            // User-Agent at the top of the request.
            request.addFirst(HEADER_FACTORY.createUserAgentHeader(getAgentList()));
            // The Allow value is the method list joined with ", ", from ACK through SUBSCRIBE.
            request.addFirst(
                    HEADER_FACTORY.createAllowHeader(StringUtils.join(getMethodList(), ", ")));

            // Expires is added only when the caller passes one, such as for REGISTER or SUBSCRIBE.
            if (expire != null) request.addHeader(HEADER_FACTORY.createExpiresHeader(expire));
            request.addHeader(getContactHeader(sipSession));

            // For an INVITE the call type is recorded under the new Call-ID in the service's
            // extra-headers map, which sendReInvite also updates.
            if (method.equals(Request.INVITE)) SipSessionService2.getExistingInstance().getExtraHeaders().put(callIdHeader.getCallId(), callType);

        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }
        return request;
    }


    private static Header getContactHeader(SipManager sipSession) {
        try {
            // The stack's no-argument createContactHeader() is the wildcard "*" with expires=0 (remove
            // all bindings), so the contact is built from its address.
            ContactHeader contactHeader = HEADER_FACTORY.createContactHeader(ADDRESS_FACTORY.createAddress(ADDRESS_FACTORY.createSipURI(sipSession.getProfile().getUserName(), sipSession.getListeningPoint().getIPAddress() + ":" + sipSession.getListeningPoint().getPort())));
            return contactHeader;
        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }

    }

    private static List<ViaHeader> getViaHeaderList(SipManager sipSession) {
        try {
            List<ViaHeader> list = new ArrayList<ViaHeader>();
            // One Via for the listening point's IP, port and transport, with no branch given here;
            // rport is set as in the other builders.
            ViaHeader viaHeader = HEADER_FACTORY.createViaHeader(sipSession.getListeningPoint().getIPAddress(), sipSession.getListeningPoint().getPort(), sipSession.getListeningPoint().getTransport(), null);
            viaHeader.setRPort();
            list.add(viaHeader);
            return list;
        } catch (Throwable t) {
            throw SipUtil.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Returns a one-entry list, the form the User-Agent header factory takes.
     */
    private static List<String> getAgentList() {
        List<String> agentList = new ArrayList<String>();
        // User-Agent value is "Dordetia-JSOA;" followed by the app version name.
        agentList.add("Dordetia-JSOA;" + JsoaGlobalVar.versionName);
        return agentList;
    }

    private static List<String> getMethodList() {
        List<String> methodList = new ArrayList<String>();
        methodList.add("ACK");
        methodList.add("BYE");
        methodList.add("CANCEL");
        methodList.add("INFO");
        methodList.add("INVITE");
        methodList.add("MESSAGE");
        methodList.add("OPTIONS");
        methodList.add("NOTIFY");
        methodList.add("PUBLISH");
        methodList.add("REGISTER");
        methodList.add("SUBSCRIBE");
        return methodList;
    }

    //解析身份文本节点，以便生成树
    public synchronized static List<Map<String, String>> parseORG(SipManager sipSession, String result) {
        // Input without "$i;" gives an empty list. Otherwise the text is scanned one character at
        // a time: ';', '[' and ']' only move the start of the next name, '<' opens a department,
        // '>' closes it, and '}' ends a user.
        if (result.indexOf("$i;") < 0) return new ArrayList<Map<String, String>>();
        char[] temp_char = result.toCharArray();//将json解析成单个字符；

        List<Map<String, String>> li = new ArrayList<Map<String, String>>();
        List<String> tempIndex = new ArrayList<String>();//用来存放字符$i层中的索引
        // Start of the text between the last delimiter and the current character.
        int tempIndex3 = 0;//循环字符串中标志的索引

        // Current nesting depth; entries are stored with this level as text.
        int temp5 = 0; // 标志层次关系；
        // Stack of open department names; the "0" at the bottom is the parent of top-level
        // departments.
        tempIndex.add(String.valueOf(temp5));

        String name;
        String upIndex;//父节点索引
        String level;//文本节点层次
        String type;//节点类型目前有文本节点和用户节点
        String userId;

        String mobile;//手机号
        String sip;//sip号码
        String userType;//用户类型
        for (int i = 0; i < temp_char.length; i++) {
            Map<String, String> members = new HashMap<String, String>();//每个元素的属性信息；
            if (temp_char[i] == ';') {
                tempIndex3 = i + 1;//取i+1，在substring(i,j)时，取i,j之间的字符（不包含j）
            }
            if (temp_char[i] == '<') {
                // A department is recorded unless its name span is exactly one character; either
                // way its name is pushed as the parent for what follows and the depth grows. For
                // "$i;Dept<" the entry is Dept with upIndex "0" and level 0.
                if (tempIndex3 + 1 != i) {
                    name = result.substring(tempIndex3, i);
                    upIndex = tempIndex.get(tempIndex.size() - 1);
                    level = String.valueOf(temp5);
                    type = "dep";
                    members.put("name", name);
                    members.put("upIndex", upIndex);
                    members.put("level", level);
                    members.put("type", type);
                    li.add(members);
                }
                tempIndex.add(result.substring(tempIndex3, i));//每一个文本节点都是下一层次父节点的索引
                temp5 += 1;//用来标志层次关系
                tempIndex3 = i + 1;
            }
            if (temp_char[i] == '[') {
                tempIndex3 = i + 1;//同$i部分
            }
            if (temp_char[i] == '}') {
                if (tempIndex3 + 1 != i) {
                    String result1 = result.substring(tempIndex3, i);//将每个用户的值取出
                    // A user is "id{field=value,...,}": the id comes before '{', and the fields
                    // between '{' and the last comma are split on commas. Indexes 0, 1, 3 and 5
                    // give name, sip, mobile and userType, and a field with no '=' value gives
                    // null.
                    userId = result1.substring(0, result1.indexOf("{"));
                    String[] s = result1.substring(result1.indexOf("{"), result1.lastIndexOf(",")).split(",");
                    //以字符‘,’截成填充name,sip,..集合信息，用字符.length()>1过滤掉空值
                    name = s[0].split("=").length > 1 ? s[0].split("=")[1] : null;
                    sip = s[1].split("=").length > 1 ? s[1].split("=")[1] : null;
                    mobile = s[3].split("=").length > 1 ? s[3].split("=")[1] : null;
                    userType = s[5].split("=").length > 1 ? s[5].split("=")[1] : null;
                    members.put("userId", userId);//用户的ID
                    members.put("name", name);
                    members.put("sip", sip);
                    members.put("mobile", mobile);
                    members.put("userType", userType);
                    // The parent is the innermost open department, or the one below it when that
                    // name is empty; it is stored as the department's name, which CreateTree later
                    // turns into an id.
                    members.put("upIndex", tempIndex.get(tempIndex.size() - 1).equals("") ? tempIndex.get(tempIndex.size() - 2) : tempIndex.get(tempIndex.size() - 1));//用户分层放在那个层次
                    level = String.valueOf(temp5);
                    members.put("level", level);
                    type = "user";
                    members.put("type", type);
                    li.add(members);
                }
            }
            if (temp_char[i] == ']') {
                tempIndex3 = i + 1;
            }
            if (temp_char[i] == '>') {
                temp5 -= 1;
                // Closing a department pops its name and lowers the depth, so the next entries
                // attach to the outer department.
                tempIndex.remove(tempIndex.size() - 1);//除对应最后一个文本节点以便出现下一个文本节点时将其添加到集合左后
                tempIndex3 = i + 1;
            }
        }
        return li;
    }

    public synchronized static List<OrgElement> CreateTree(List<Map<String, String>> list) {
        try {
            // Removes duplicates: departments match on level and name, users on level, userId and
            // parent. The first entry is added before the inner scan, which then finds it equal to
            // itself, so it is not added twice.
            List<Map<String, String>> li = new ArrayList<Map<String, String>>();
            for (Map<String, String> li2 : list) {
                if (li.size() == 0) {
                    li.add(li2);
                }
                boolean temp = true;
                for (Map<String, String> member : li) {
                    if (li2.get("type").equals("dep") && member.get("type").equals("dep")) {
                        if (li2.get("level").equals(member.get("level")) && li2.get("name").equals(member.get("name"))) {
                            temp = false;
                            break;
                        }
                    } else if (li2.get("type").equals("user") && member.get("type").equals("user")) {
                        if (li2.get("level").equals(member.get("level")) && li2.get("userId").equals(member.get("userId")) && li2.get("upIndex").equals(member.get("upIndex"))) {
                            temp = false;
                            break;
                        }
                    }

                }
                if (temp) {
                    li.add(li2);
                }
            }
            List<OrgElement> members = new ArrayList<OrgElement>();
            // Ids are assigned as 1, 2, 3 ... in list order after duplicates are removed.
            int index = 1;
            // parseORG gives no sipType or priority: as in parseORGJson, a missing sip type is 0, and a
            // department's priority is -1 (a user's 0).
            for (Map<String, String> member : li) {
                if (member.get("type").equals("dep")) {
                    OrgElement tempMember = new OrgElement(String.valueOf(index), member.get("name"), false, true, member.get("upIndex"), Integer.parseInt(member.get("level")), false, null, null, member.get("type"), member.get("sipType") == null ? 0 : Integer.parseInt(member.get("sipType")), member.get("priority") == null ? -1 : Integer.parseInt(member.get("priority")));
                    members.add(tempMember);
                    index += 1;
                } else {
                    OrgElement tempMember = new OrgElement(String.valueOf(index), member.get("name"), true, false, member.get("upIndex"), Integer.parseInt(member.get("level")), false, member.get("mobile"), member.get("sip"), member.get("type"), member.get("sipType") == null ? 0 : Integer.parseInt(member.get("sipType")), member.get("priority") == null ? 0 : Integer.parseInt(member.get("priority")));
                    members.add(tempMember);
                    index += 1;
                }
            }

            // Parents are resolved from names to ids: an element at level L gets the id of a level
            // L-1 element whose title equals its parent name. Top-level departments keep the
            // parent "0" because nothing sits at level -1.
            for (OrgElement member : members) {
                for (OrgElement member2 : members) {
                    if (member.getLevel() == member2.getLevel() + 1) {
                        if (member.getParent().equals(member2.getOutlineTitle())) {
                            member.setParent(member2.getId());
                        }
                    }
                }
            }
            return members;
        } catch (Exception e) {
            // A failure such as a missing map key or a non-numeric level gives an empty tree
            // instead of an exception.
            DordetiaLog.v(TAG, "CreateTree excepiton");
            return new ArrayList<OrgElement>();
        }
    }

    /**
     * Listener told whenever the group state map is updated or a notification brings nothing to
     * apply; null means no callback.
     */
    public static FinishGroupExtenStateListener finishGroupExtenStateInterf = null;
    /**
     * Group name mapped to extension number and status label, plus a "status" key for the group
     * itself; it builds up across notifications until reSubscribe clears it.
     */
    public static Map<String, Map<String, String>> groupExtenState = new HashMap<String, Map<String, String>>();

    public interface FinishGroupExtenStateListener {
        void onGroupExtenStateFinished(Map<String, Map<String, String>> result);
    }

    /**
     * Applies one group-state JSON notification to groupExtenState and reports the shared map to
     * the listener.
     */
    public static synchronized void parseJson(final SipManager sipSession, String json) {

        try {
            DordetiaLog.d(TAG, "parseJson:" + json);
            String groupStr = sipSession.getGroup();

            // Group numbers map to names from the ';'-separated group string, with the dynamic
            // groups added on top; a group number missing from both is not stored.
            final Map<String, String> groupNum = new HashMap<String, String>();
            String[] groupTemp = groupStr.split(";");
            for (String aGroupTemp : groupTemp) {
                groupNum.put(GroupCall.getGroupNum(aGroupTemp), GroupCall.getGroupName(aGroupTemp));
            }
            //获取临时组和设置的自定义组
            int resultSize = sipSession.getDynamicGroups().size();
            for (int j = 0; j < resultSize; j++) {
                DynamicGroup temp = (DynamicGroup) sipSession.getDynamicGroups().get(j);
                groupNum.put(temp.getGroupNum(), temp.getGroupName());
            }

            if (json == null || "".equals(json)) {
                // Empty input returns early only when a listener is set, after reporting the
                // unchanged map.
                if (finishGroupExtenStateInterf != null) {
                    finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
                    return;
                }
            }
            final Map m = objectMapper.readValue(json, Map.class);
            if (m.get("groupno") == null || m.get("groupstate") == null) {
                if (finishGroupExtenStateInterf != null) {
                    finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
                    return;
                }
            }
            if (m.get("more") != null) {
                // more=1 marks one part of a series. Each part resets preTime, and a watchdog
                // thread starts once per series: every second it checks whether two seconds have
                // passed since the last part and, if so, ends the series and resubscribes.
                if (1 == Integer.parseInt(m.get("more").toString())) {//more:{1 ,0}
                    preTime = System.currentTimeMillis();
                    if (!startCalculateTimeOut) {
                        startCalculateTimeOut = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (SipUtil.startCalculateTimeOut) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The watchdog takes the same class lock as parseJson, so its
                                    // timeout check never runs during a notification.
                                    synchronized (SipUtil.class) {
                                        if (System.currentTimeMillis() - preTime >= 2 * 1000) {
                                            SipUtil.startCalculateTimeOut = false;
                                            localDelta = 0;
                                            reSubscribe(m);
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                    // Parts must arrive with delta 0, 1, 2, ... in order: a match advances the
                    // expected value, and anything else resets it and resubscribes. With parts 0
                    // and 1 already seen, delta 3 triggers a resubscribe.
                    if (m.get("delta") != null) {//delta:{0 ,...n} consider idempotence
                        if (localDelta == Integer.parseInt(m.get("delta").toString())) {
                            localDelta++;
                        } else {
                            localDelta = 0;
                            reSubscribe(m);
                        }
                    }
                } else if (0 == Integer.parseInt(m.get("more").toString())) {
                    // more=0 ends the series: the expected delta goes back to 0, and the watchdog
                    // loop exits at its next check.
                    localDelta = 0;
                    startCalculateTimeOut = false;
                }
            }


            String group = groupNum.get(m.get("groupno").toString());
            int groupstate = Integer.parseInt(m.get("groupstate").toString());
            String groupstate_str = "";
            if (group != null) {
                if (groupExtenState.get(group) == null) {
                    groupExtenState.put(group, new HashMap<String, String>());
                }
                // Group state codes become labels: 64 and 128 are the not-started and started
                // states and 8192 means the group changed, while any other code stores an empty
                // label.
                switch (groupstate) {
                    case 64:
                        groupstate_str = "未呼起";
                        break;
                    case 128:
                        groupstate_str = "已呼起";
                        break;
                    case 8192:
                        groupstate_str = "组状态发生变化";
                        break;
                    default:
                        break;

                }
                groupExtenState.get(group).put("status", groupstate_str);

                // A changed group also posts a GroupChangedEvent carrying the group name.
                if (8192 == groupstate) {
                    SipSessionService2.getExistingInstance().sendMessage(android.os.Message.obtain(null, 0, new GroupChangedEvent(group)));
                }
            }
            Map extensionsMap = null;
            // The extension map comes from "extensions", or from "tmp_extensions" when the first
            // is absent.
            if (m.containsKey("extensions")) {
                extensionsMap = (Map) m.get("extensions");
            } else if (m.containsKey("tmp_extensions")) {
                extensionsMap = (Map) m.get("tmp_extensions");
            }

            if (extensionsMap == null) {
                if (finishGroupExtenStateInterf != null) {
                    finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
                }
                return;
            }

            for (Object o : extensionsMap.keySet()) {
                String extensionNum = o.toString();
                if (extensionsMap.get(extensionNum) == null) continue;
                String extensionStatus = "";
                // Extension codes 256, 512, 1024, 2048 and 4096 map to the five member-state
                // labels that parseXml also uses; other codes store an empty label, and a
                // non-numeric code throws into the catch below, which skips the listener.
                switch (Integer.parseInt(extensionsMap.get(extensionNum).toString())) {
                    case 256:
                        extensionStatus = "不在线";
                        break;
                    case 512:
                        extensionStatus = "不可呼";
                        break;
                    case 1024:
                        extensionStatus = "可呼";
                        break;
                    case 2048:
                        extensionStatus = "听讲中";
                        break;
                    case 4096:
                        extensionStatus = "话权中";
                        break;
                    default:
                        break;
                }
                // Extension states are stored only for a known group, but the listener is still
                // called either way.
                if (group != null) {
                    groupExtenState.get(group).put(extensionNum, extensionStatus);
                }
            }

            if (finishGroupExtenStateInterf != null) {
                finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next delta expected in the current multi-part notification series.
     */
    public static int localDelta = 0; //idempotence
    /**
     * Keeps the watchdog thread running; parseJson sets and clears it.
     */
    public static boolean startCalculateTimeOut = false;//start timeout timer
    /**
     * Time in milliseconds of the last part with more=1; the watchdog measures its two-second
     * timeout from this value.
     */
    public static long preTime = 0;

    /**
     * 重新订阅组状态
     *
     * @param json
     */
    private static void reSubscribe(Map json) {

        // Subscribes with expiry 0 to drop the current subscription, clears the collected states
        // so stale entries are gone, then subscribes again with the normal interval so a fresh
        // full state arrives.
        if (SipSessionService2.getExistingInstance().getSipSession() != null) {
            SipSessionService2.getExistingInstance().getSipSession().subscribe(json.get("groupno").toString(), "presence", "multipart/related, application/rlmi+xml, application/pidf+xml", 0);
            groupExtenState.clear();
            SipSessionService2.getExistingInstance().getSipSession().subscribe(json.get("groupno").toString(), "presence", "multipart/related, application/rlmi+xml, application/pidf+xml", SipManager.registerInterval);
        }
    }


    /**
     * The groupExtenState parameter hides the static field, so this fills the caller's map and
     * returns it.
     */
    public synchronized static Map<String, Map<String, String>> parseXml(SipManager sipSession, String xmlDoc, Map<String, Map<String, String>> groupExtenState) {
        try {
            String groupStr = sipSession.getGroup();//取出组列表进行解析

            Map<String, String> groupNum = new HashMap<String, String>();
            String[] groupTemp = groupStr.split(";");
            for (String aGroupTemp : groupTemp) {
                groupNum.put(GroupCall.getGroupNum(aGroupTemp), GroupCall.getGroupName(aGroupTemp));
            }
            ByteArrayInputStream xmlDocIs = new ByteArrayInputStream(xmlDoc.getBytes());  //将字符串转化为字节数据
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder(); //解析Xml方式
            // External entities are never resolved
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            org.w3c.dom.Document xml = builder.parse(xmlDocIs);//开始解析Xml节点报文
            NodeList tupleNodeList = xml.getElementsByTagName("tuple");//找到组的一级节点tuple


            for (int i = 0; i < tupleNodeList.getLength(); i++) {//循环获取该组的节点样式
                org.w3c.dom.Node tupleNode = tupleNodeList.item(i);//循环获取每个tuple节点
                // The tuple id is looked up as a group number; an id missing from the group string
                // gives a null name, and its states are then stored under the null key.
                String tupleId = tupleNode.getAttributes().getNamedItem("id").getNodeValue();
                String groupTempStr = groupNum.get(tupleId);

                if (groupExtenState.get(groupTempStr) == null) {
                    groupExtenState.put(groupTempStr, new HashMap<String, String>());
                }

                NodeList childNodeList = tupleNode.getChildNodes();
                for (int j = 0; j < childNodeList.getLength(); j++) {
                    org.w3c.dom.Node childNode = childNodeList.item(j);
                    if (childNode.getNodeName().equals("status")) {
                        String status = "";
                        // Group status is matched by substring and the first match wins; text with
                        // none of the markers stores an empty label.
                        if (childNode.getTextContent().indexOf("PTT_AVAILABLE") > -1) {
                            status = "已呼起";
                        } else if (childNode.getTextContent().indexOf("PTT_UNAVAILABLE") > -1) {
                            status = "未呼起";
                        } else if (childNode.getTextContent().indexOf("PTT_CHANGED") > -1) {
                            status = "组状态发生变化";
                        }
                        // PTT_CHANGED also posts a GroupChangedEvent for the group.
                        groupExtenState.get(groupTempStr).put("status", status);

                        if (childNode.getTextContent().indexOf("PTT_CHANGED") > -1) {
                            SipSessionService2.getExistingInstance().sendMessage(android.os.Message.obtain(null, 0, new GroupChangedEvent(groupTempStr)));
                        }
                    }
                    if (childNode.getNodeName().equals("ex:exten")) {
                        org.w3c.dom.Node exId = childNode.getAttributes().getNamedItem("id");
                        NodeList childChildNodeList = childNode.getChildNodes();
                        for (int k = 0; k < childChildNodeList.getLength(); k++) {
                            org.w3c.dom.Node childChildNode = childChildNodeList.item(k);
                            // Each es:status under an ex:exten is stored under that extension's id
                            // attribute, using the same labels as the numeric codes in parseJson.
                            if (childChildNode.getNodeName().equals("es:status")) {
                                String status = "";
                                if (childChildNode.getTextContent().indexOf("PTT_EXT_UNAVAILABLE") > -1) {
                                    status = "不在线";
                                } else if (childChildNode.getTextContent().indexOf("PTT_EXT_INVALID") > -1) {
                                    status = "不可呼";
                                } else if (childChildNode.getTextContent().indexOf("PTT_EXT_VALID") > -1) {
                                    status = "可呼";
                                } else if (childChildNode.getTextContent().indexOf("PTT_EXT_LISTENING") > -1) {
                                    status = "听讲中";
                                } else if (childChildNode.getTextContent().indexOf("PTT_EXT_TALKING") > -1) {
                                    status = "话权中";
                                }
                                groupExtenState.get(groupTempStr).put(exId.getNodeValue(), status);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops processing, and the map is returned with whatever was stored
            // before the error.
            e.printStackTrace();
        }
        return groupExtenState;
    }


    // 解析获取通讯录用到的
    public static boolean parsejsonobj(JSONObject jsonObj, List<OrgElement> list, int lvl, String parentid)//parentid 父id
    {
        // Recursively flattens a JSON organisation tree into list and listMapOrg; a node with a
        // children array is a department and any other node is a user.
        try {
            String strOutlineTitle = jsonObj.getString("deptName");//部门或者用户在组织结构树里面的名字
            String id = jsonObj.getString("deptId");
            boolean bHave = false;
            // Only the root, at level 0, gets false in the third constructor argument; every
            // deeper node gets true.
            if (lvl > 0) {
                bHave = true;
            }
            JSONArray obj = jsonObj.optJSONArray("children");
            if (obj == null) {
                //取得用户相关数据。
                String sipnum = jsonObj.getString("sipAccount");
                int lvl2 = jsonObj.getInt("lvl");//用户等级
                String phonenum = null;
                if (jsonObj.has("mobilePhone"))
                    phonenum = jsonObj.getString("mobilePhone");
                int sipType = 0;
                String temp = Utility.getJsonString(jsonObj, "sipType");
                if (temp != null) {
                    try {
                        sipType = Integer.parseInt(temp);
                    } catch (Exception e) {
                    }
                }

                // The JSON lvl of a user becomes its priority, the last constructor argument,
                // which comparePriority compares.
                OrgElement member = new OrgElement(id, strOutlineTitle, bHave,
                        false, parentid, lvl, false, phonenum, sipnum, "user", sipType, lvl2);
                list.add(member);
                // Users are indexed by SIP number, or by id plus name when the number is empty, so
                // two users with the same number keep only the later one in the map.
                if (sipnum == null || sipnum.equals("")) {
                    listMapOrg.put(id + strOutlineTitle, member);
                } else {
                    listMapOrg.put(sipnum, member);
                }
            } else//此处是具有children的 ，所以不是真正的人物，放入部门数据
            {
                // Departments get type "dep", sip type 0 and priority -1, and are indexed by id
                // plus name.
                OrgElement member = new OrgElement(id, strOutlineTitle, bHave,
                        true, parentid, lvl, false, null, null, "dep", 0, -1);
                list.add(member);
                listMapOrg.put(id + strOutlineTitle, member);
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject localObj = (JSONObject) obj.opt(i);

                    // Children are one level deeper and take this department's id as their parent.
                    parsejsonobj(localObj, list, lvl + 1, id);//递归遍历所有的用户描述，并形成树形结构
                }
            }

        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public synchronized static List<OrgElement> parseORGJson(JSONObject jsonObjALL) {
        List<OrgElement> lstmember = new ArrayList<OrgElement>();
        // The index is cleared first so it holds only this tree; the root is level 0 with parent
        // "0".
        listMapOrg.clear();
        parsejsonobj(jsonObjALL, lstmember, 0, "0");
        return lstmember;
    }

    /**
     * 权限比较
     *
     * @param leftNum
     * @param rightNum
     * @param rightNum1
     * @return leftNum 的权限是否高于另外两个号码
     */
    public static boolean comparePriority(String leftNum, String rightNum, String rightNum1) {

        // Scans listOrg for all three numbers and returns as soon as all three are found, so later
        // entries with the same numbers are ignored. The result is true only if the left priority
        // is strictly higher than both others. Priorities 5, 3, 4 give true; 5, 5, 1 give false; a
        // number that is not found gives false.
        int size = listOrg.size();

        DordetiaLog.i("priority", leftNum + " Vs " + rightNum + "and" + rightNum1);

        OrgElement leftOrgEl = null, rightOrgEl = null, rightOrgEl1 = null;

        for (int i = 0; i < size; i++) {

            if (leftNum.equals(listOrg.get(i).getSipNum())) {

                leftOrgEl = listOrg.get(i);

                DordetiaLog.i("priority", leftOrgEl.getSipNum() + ":" + leftOrgEl.getPriority());

            }

            if (rightNum.equals(listOrg.get(i).getSipNum())) {

                rightOrgEl = listOrg.get(i);

                DordetiaLog.i("priority", rightOrgEl.getSipNum() + ":" + rightOrgEl.getPriority());

            }

            if (rightNum1.equals(listOrg.get(i).getSipNum())) {

                rightOrgEl1 = listOrg.get(i);

                DordetiaLog.i("priority", rightOrgEl1.getSipNum() + ":" + rightOrgEl1.getPriority());

            }

            if (leftOrgEl != null && rightOrgEl != null && rightOrgEl1 != null) {

                return (leftOrgEl.getPriority() - rightOrgEl.getPriority() > 0 && leftOrgEl.getPriority() - rightOrgEl1.getPriority() > 0) ? true : false;
            }

        }
        return false;

    }


    /**
     * Returns the first element with this SIP number, or null when listOrg is null, empty, or has
     * no match.
     */
    public static OrgElement getOrgElementByNum(String temp) {
        List<OrgElement> temp_member = SipUtil.listOrg;
        if (temp_member != null && temp_member.size() >= 1) {
            for (OrgElement item : temp_member) {
                if (temp.equals(item.getSipNum())) {
                    return item;
                }
            }
        }
        return null;
    }

    public static OrgElement getAllOrgElementByNum(String temp, String type) {
        // Local contacts are checked first and must match both the SIP number and the type against
        // the contact's display name; otherwise the organisation list is searched by number alone.
        List<OrgElement> temp_member = addLocalContact(new ArrayList<OrgElement>());
        for (OrgElement item : temp_member) {
            if (temp.equals(item.getSipNum()) && type != null && type.equals(item.getOutlineTitle())) {
                return item;
            }
        }
        return getOrgElementByNum(temp);
    }

    /**
     * Each local contact saved for the current phone becomes a user element with parent "-2",
     * level 1, and its SIP number as both phone and SIP number.
     */
    private static List<OrgElement> addLocalContact(List<OrgElement> lstmember) {
        DBHelper dbHelper = DBHelper.getInstance();
        List<LocalContacts> contactList = null;
        if (dbHelper != null) {
            contactList = dbHelper.getLocalContactsByAddSipNumber(BackResult.phone);
        }
        if (contactList != null) {
            for (LocalContacts aContactList : contactList) {
                OrgElement member = new OrgElement(aContactList.getId() + "", aContactList.getNAME(), true, false, "-2", 1, false, aContactList.getSIPNUMBER(), aContactList.getSIPNUMBER(), "user", 0, 0, aContactList.getDEPTNAME(), aContactList.getOFFICENAME());
                lstmember.add(member);
            }
        }
        return lstmember;
    }

    public static String matchSipName(String result) {
        // A name stored in the local database wins; otherwise the first organisation element whose
        // SIP or phone number matches gives its title, and with no match the number is returned
        // unchanged.
        DBHelper dbHelper = DBHelper.getInstance();
        String localName = null;
        if (dbHelper != null) {
            localName = dbHelper.getSipNameBySipNum(result, BackResult.phone);
        }
        if (localName != null) {
            return localName;
        }
        List<OrgElement> temp_member = SipUtil.listOrg;
        if (temp_member != null && temp_member.size() >= 1) {
            for (OrgElement item : temp_member) {
                if (result.equals(item.getSipNum()) || result.equals(item.getPhoneNum())) {
                    result = item.getOutlineTitle();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
     * is none or the interfaces cannot be read.
     */
    public static String getLocalIpAddress() {
        //获取所有网络接口枚举类的实例，通过这个网络接口就可以查找获取ip
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            // 获取网络接口的下级枚举类（表示此接口关联的 IP 地址）
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addrs = networkInterface
                        .getInetAddresses();
                while (addrs.hasMoreElements()) {
                    final InetAddress address = addrs.nextElement();
                    boolean isLoopbackAddress = address.isLoopbackAddress();
                    //InetAddress 的两个子类：Inet4Address(IPv4),Inet6Address(IPv6)
                    //判断是否为IPv4
                    if (!isLoopbackAddress && address instanceof Inet4Address) {
                        DordetiaLog.v("message", "ip is:"
                                + address.getHostAddress().toString());
                        return address.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    public static boolean getSharedPreferenceBoolean(Context context, String name, boolean defaultValue) {
        SharedPreferences share = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
        return share.getBoolean(name, defaultValue);
    }

    public static String matchGroupSipName(String result) {
        // Same lookup order as matchSipName, except that a non-empty group name from CommonUtil is
        // tried before the organisation list.
        DBHelper dbHelper = DBHelper.getInstance();
        String localName = null;
        if (dbHelper != null) {
            localName = dbHelper.getSipNameBySipNum(result, BackResult.phone);
        }
        if (localName != null) {
            return localName;
        }
        String tempResult = CommonUtil.getNameByGroupNum(result);
        if (tempResult != null && !"".equals(tempResult)) {
            return tempResult;
        }
        List<OrgElement> temp_member = SipUtil.listOrg;
        if (temp_member != null && temp_member.size() >= 1) {
            for (OrgElement item : temp_member) {
                if (result.equals(item.getSipNum()) || result.equals(item.getPhoneNum())) {
                    result = item.getOutlineTitle();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the single listener; null turns the callbacks off.
     */
    public static void setFinishGroupExtenStateInterf(FinishGroupExtenStateListener finishGroupExtenStateInterf) {
        SipUtil.finishGroupExtenStateInterf = finishGroupExtenStateInterf;
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so checked exceptions need no throws
        // clause, yet the original throwable is the one thrown. The caller's "throw" never
        // completes; it is there only so the compiler sees the path end.
        throw (T) thrown;
    }
}
