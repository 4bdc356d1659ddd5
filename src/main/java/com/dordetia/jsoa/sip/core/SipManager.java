/*
 * Acts as the SIP listener for one provider built on a caller-supplied stack: it sends
 * registration, call, group-call, subscription and message requests, and routes every incoming
 * request, response and timeout to the MethodProcessor list kept for that SIP method. The
 * constructor binds a listening point and provider, attaches itself as listener and fills the
 * handler table. register then starts the periodic refresh tasks, and destroy stops them and
 * detaches everything from the stack, so calls must follow that order. Call records live in the
 * callContext call list, which outgoing calls append to and hang-up paths remove from. Group
 * lists, the default group and the talk-request flag live in static GroupCall fields, and
 * subscription templates, send times and the registration interval are static here, so they
 * outlive any one instance.
 */
package com.dordetia.jsoa.sip.core;

import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jainsip.javax.sip.DialogTimeoutEvent;
import com.dordetia.jainsip.javax.sip.SipListenerExt;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.processor.AckProcessor;
import com.dordetia.jsoa.sip.processor.ByeHandler;
import com.dordetia.jsoa.sip.processor.ByeProcessor;
import com.dordetia.jsoa.sip.processor.CancelProcessor;
import com.dordetia.jsoa.sip.processor.InfoHandler;
import com.dordetia.jsoa.sip.processor.InfoProcessor;
import com.dordetia.jsoa.sip.processor.InviteProcessor;
import com.dordetia.jsoa.sip.processor.InviteResponseHandler;
import com.dordetia.jsoa.sip.processor.MessageProcessor;
import com.dordetia.jsoa.sip.processor.NotifyHandler;
import com.dordetia.jsoa.sip.processor.RegisterResponseHandler;
import com.dordetia.jsoa.sip.processor.SubscribeProcessor;
import com.dordetia.jsoa.sip.processor.UpdateProcessor;
import com.dordetia.jsoa.sip.event.ApplyForTalkingEvent;
import com.dordetia.jsoa.sip.event.DynamicGroupCommand;
import com.dordetia.jsoa.sip.event.GroupEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.InfoCallEvent;
import com.dordetia.jsoa.sip.event.OutPreferGroupEvent;
import com.dordetia.jsoa.sip.event.RegisterEvent;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.text.UnicodeEscaper;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.Dialog;
import custom.javax.sip.DialogTerminatedEvent;
import custom.javax.sip.IOExceptionEvent;
import custom.javax.sip.InvalidArgumentException;
import custom.javax.sip.ListeningPoint;
import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.ServerTransaction;
import custom.javax.sip.SipException;
import custom.javax.sip.SipProvider;
import custom.javax.sip.SipStack;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.Transaction;
import custom.javax.sip.TransactionState;
import custom.javax.sip.TransactionTerminatedEvent;
import custom.javax.sip.address.Address;
import custom.javax.sip.address.SipURI;
import custom.javax.sip.header.CSeqHeader;
import custom.javax.sip.header.CallIdHeader;
import custom.javax.sip.header.ContentTypeHeader;
import custom.javax.sip.header.ExpiresHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stack callbacks and application calls can overlap; only methods declared synchronized, such as
 * processRequest, processResponse and the call-starting methods, lock this instance, while the
 * rest touch the shared call list and GroupCall state without that lock.
 */
public class SipManager implements SipListenerExt {

	/**
	 * Set only by the constructor, when the profile port is 12345; in that mode the listener binds
	 * 5060, and callee and Contact URIs are built with a bare "number:port" host and no domain.
	 */
	private boolean localMode;
	/**
	 * Address from SipUtil.determineLocalIp for the profile's domain and port; it is both the bind
	 * address of the listening point and, in local mode, the Contact host.
	 */
	private String localIp;
	private SipProfile profile;
	/**
	 * Created once in the constructor and released only by destroy, which removes it from the
	 * provider before deleting it from the stack.
	 */
	private final ListeningPoint listeningPoint; // Local
	/**
	 * Every request in this class goes out through this provider, and this instance is its only
	 * registered listener, so all responses and timeouts for those requests come back to the
	 * process* methods below.
	 */
	private final SipProvider sipProvider;
	/**
	 * Supplies the shared call list, media objects, extra-header map and message queue, and
	 * receives the call-state and group-state changes fired here.
	 */
	private 	 SipSessionService2 callContext;
	/**
	 * Maps a SIP method name to its processors in the order they were added; each dispatch method
	 * stops at the first processor that returns true, so the order inside a list decides which
	 * processor wins.
	 */
	private final Hashtable<String, List<MethodProcessor>> messageHandlers = new Hashtable<>();
	/**
	 * Seconds; static and overwritten by every constructor from the "timespace" preference
	 * (default 3600), then used as the REGISTER expiry, the refresh period and the expiry given to
	 * INVITE requests.
	 */
	public static int registerInterval ;/*注册间隔 秒*/
	/**
	 * Built on the first register call and then reused, with only CSeq and Expires rewritten each
	 * time; a clone is what gets sent, so the template stays editable for the next refresh or
	 * unregister.
	 */
	private Request registerRequest;
	/**
	 * Created by the first successful pass through register and set back to null by
	 * stopRegisterExecutor, which lets a later register schedule the refresh task again.
	 */
	private ScheduledExecutorService registerExecutor;
	
	/**
	 * Exists only while the "isInviteUpdate" preference was true at register time;
	 * stopInviteUpdate clears it.
	 */
	private ScheduledExecutorService inviteUpdateExecutor;
	/**
	 * Period of ReInviteTask: 45000 ms is one attempt every 45 seconds, with the first one 45
	 * seconds after scheduling.
	 */
	private static int inviteUpdateInterval = 45000;/*会话刷新间隔 ms*/
	/**
	 * When true, subscribeOrg sends nothing; unregister resets it to false so the next
	 * registration cycle can subscribe again.
	 */
	private boolean hasOrg = false;
	private static Map<String, Map<String, String>> paramCache = new HashMap<String, Map<String,String>>();
	private static List<Map<String, String>> groupMapList = new ArrayList<Map<String,String>>();
	/**
	 * Call-ID of a sent MESSAGE mapped to the caller-supplied send time; sendTextMessage always
	 * records, sendMessage only for "cmt/vp" with a positive time.
	 */
	private static Map<String, Long> callSendTimes = new HashMap<String, Long>();
	/**
	 * SUBSCRIBE templates keyed by callee number, or by the own user name for subscribeOrg; a
	 * cached template is resent with a fresh CSeq and Expires instead of being rebuilt.
	 */
	private static Map<String, Request> subscribeRequests = new HashMap<String, Request>();
	
	/**
	 * Package-private; any failure here leaves no usable manager, because the listening point and
	 * provider are final and assigned only inside this try block.
	 */
	SipManager(SipProfile profile, SipStack stack,SipSessionService2 callContext) throws SipException, IOException {
		super();
		this.profile = profile;
		this.callContext = callContext;
		// This parse runs outside the try, so a non-numeric "timespace" value surfaces as a
		// NumberFormatException from the constructor.
		registerInterval = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "timespace", "3600"));
		try {
			// A port is allocated first and replaced only in local mode, e.g. a profile port of
			// 12345 discards the allocated port and binds 5060.
			int port = SipUtil.allocateLocalPort();
			if(profile.getPort() == 12345){
				localMode = true;//本地模式
				port = 5060;
			}
			localIp = SipUtil.determineLocalIp(profile.getSipDomain(), profile.getPort());
			// The profile's protocol picks the transport of the listening point, so every request
			// sent through this provider uses it.
			listeningPoint = stack.createListeningPoint(localIp, port, profile.getProtocol());
			sipProvider = stack.createSipProvider(listeningPoint);
			// A TooManyListenersException here, thrown when the provider already has a listener,
			// is rethrown as SipException.
			sipProvider.addSipListener(this);
			DordetiaLog.d("SipSession", "listen port is;" + listeningPoint.getPort());
		} catch (InvalidArgumentException e) {
			// Invalid port or address arguments reach the caller as IOException, keeping only the
			// message text.
			throw new IOException(e.getMessage());
		} catch (TooManyListenersException e) {
			throw new SipException("SipSessionGroup constructor", e);
		}
		initMessageHandlers();
		// The cached SUBSCRIBE templates carry the previous manager's Contact and Via (its local
		// port), so a new manager starts without them.
		subscribeRequests.clear();
	}
	
	
	/** 按 SIP 方法注册请求/响应处理器 */
	private void initMessageHandlers(){
		// Processors that report the same SIP method are tried in the order added here, so moving
		// a line changes which processor gets the first chance to claim a message.
		addMessageHandler(new RegisterResponseHandler(this,callContext));
		addMessageHandler(new InviteResponseHandler(this,callContext));
		addMessageHandler(new ByeHandler(this, callContext));
		addMessageHandler(new SubscribeProcessor(this,callContext));
		addMessageHandler(new NotifyHandler(this,callContext));
		addMessageHandler(new InfoHandler(this,callContext));
		
		addMessageHandler(new InviteProcessor(this,callContext));
		
		addMessageHandler(new AckProcessor(this,callContext));//处理Ack请求
		
		addMessageHandler(new CancelProcessor(this,callContext));
		addMessageHandler(new ByeProcessor(this,callContext));
		addMessageHandler(new InfoProcessor(this,callContext));
		addMessageHandler(new UpdateProcessor(this,callContext));
		addMessageHandler(new MessageProcessor(this,callContext));
	}
	
	/** 向服务器注册，并启动注册刷新和会话刷新定时任务 */
	public void register(boolean isnewregist) {
		// Called both by the app and, through the RegisterEvent posted by RegisterExpiresTask, for
		// periodic refreshes.
		DordetiaLog.d("message", "register isNewRegister "+isnewregist);
		// A call made while the state is still REGISTERING is dropped, so overlapping register
		// calls send only one REGISTER; whoever handles the response must move the state on before
		// another attempt can go out.
		if(callContext.getState() == State.REGISTERING){
			return;
		}
		callContext.changeState(State.REGISTERING);
			try {
				// First call builds the template with registerInterval as expiry; later calls keep
				// its Call-ID and other headers and only take a new CSeq from SipUtil.getSeq and
				// the current interval.
				if(registerRequest == null){
					registerRequest = SipUtil.getRequest(this, "REGISTER", profile.getUri(), "REGISTER",
							registerInterval);//注册时长默认1小时
				}else{
					((CSeqHeader)registerRequest.getHeader("CSeq")).setSeqNumber(SipUtil.getSeq());//设置CSeq
					((ExpiresHeader)registerRequest.getHeader("Expires")).setExpires(registerInterval);
				}
				// The template is reused, so the header left by an earlier new registration or by
				// unregister is stripped first; it is then present only when isnewregist is true,
				// and refreshes go out without it.
				registerRequest.removeHeader("Ptt-Extension");//移除报头的PTT扩充
				if(isnewregist){
					SipHeader pttHeader = new SipHeader("Ptt-Extension");//注册
					pttHeader.setHeaderValue("dordetia register");
					registerRequest.addHeader(pttHeader);
				}
				SipUtil.sendRequest(sipProvider, (Request) registerRequest.clone(), 100);//发送注册信息
				// The refresh task is scheduled once per executor; with the default 3600 seconds
				// it first runs after 3,600,000 ms and then every 3,600,000 ms, and later register
				// calls do not reschedule it.
				if(getRegisterExecutor() == null){//第一次注册 进入
					setRegisterExecutor(Executors.newSingleThreadScheduledExecutor());//注册计时器
					getRegisterExecutor().scheduleAtFixedRate(new RegisterExpiresTask(),
							registerInterval * 1000, registerInterval * 1000,
							TimeUnit.MILLISECONDS);
				}
				if(getInviteUpdateExecutor() == null){
					// The preference is checked each time register runs while no executor exists,
					// so turning it on later takes effect at the next registration.
					if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isInviteUpdate", false)){
						setInviteUpdateExecutor(Executors.newSingleThreadScheduledExecutor());
						getInviteUpdateExecutor().scheduleAtFixedRate(new ReInviteTask(),
								inviteUpdateInterval,
								inviteUpdateInterval,
								TimeUnit.MILLISECONDS);
					}
				}
		} catch (Exception e) {
			// Any failure while building or sending marks the registration failed; an executor
			// created before the failure keeps running.
			callContext.changeState(State.REGISTERED_FAIL);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the reused REGISTER template with Expires 0 and the Ptt-Extension header, then stops
	 * only the register executor; the invite update executor and the callContext state are left as
	 * they are.
	 */
	public void unregister(){
		try {
			// Without an earlier register there is no template, so nothing is sent, but the
			// executor is still stopped and hasOrg still reset.
			if(registerRequest != null){
				((CSeqHeader)registerRequest.getHeader("CSeq")).setSeqNumber(SipUtil.getSeq());//设置CSeq
				((ExpiresHeader)registerRequest.getHeader("Expires")).setExpires(0);
				SipHeader pttHeader = new SipHeader("Ptt-Extension");
				pttHeader.setHeaderValue("dordetia register");
				registerRequest.addHeader(pttHeader);
				SipUtil.sendRequest(sipProvider, (Request) registerRequest.clone(), 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopRegisterExecutor();
		setHasOrg(false);
	}
	
	/**
	 * 注册刷新任务
	 */
	public class RegisterExpiresTask implements Runnable {
		/**
		 * Builds a fresh profile from saved preferences each period and posts it as a
		 * RegisterEvent with false, so the refresh runs wherever callContext handles that message
		 * rather than on this scheduler thread.
		 */
		@Override
		public void run() {
			DordetiaLog.d("message", "RegisterExpiresTask" );
			try {
				int port = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "port_config", "5060"));
				// Builds the form "sip:user:password@server"; with username 1001, password pw and
				// server host it yields "sip:1001:pw@host", and empty preferences give empty
				// parts.
				String sipProfileStr = "sip:" + 
						SipUtil.getSharedPreferences(callContext.getContext(), "username", "") + ":" +
						SipUtil.getSharedPreferences(callContext.getContext(), "password", "") + "@" + 
						SipUtil.getSharedPreferences(callContext.getContext(), "server", "");
				SipProfile profile = new SipProfile.Builder(sipProfileStr).setPort(port).build();
				Message message = Message.obtain(null, 0, new RegisterEvent(profile,false));
				callContext.sendMessage(message);
			}catch(Exception e){
				// Exceptions are caught inside run because an exception escaping a
				// scheduleAtFixedRate task cancels all its later runs.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the periodic re-INVITE, but only while callContext reports an incoming audio call or a
	 * video player call; otherwise the period passes without a request.
	 */
	public class ReInviteTask implements Runnable {
		@Override
		public void run() {
			if(!callContext.hasIncomingAudioCall() && !callContext.hasVideoPlayerCall()){
				return;
			}
			sendReInvite();
		}
	}

	
	
	/**
	 * 发起语音呼叫
	 * @param callee
	 * @param channel
	 */
	public synchronized void makeAudioCall(String callee, String channel) throws Exception {
			// Builds the INVITE, records the call as OUTBOUND in the shared call list and fires
			// that state before the request is actually sent.
			DordetiaLog.v("SipSession", "语音呼叫");
			String callNumber = callee;
			// Strips a trailing marker from the dial string: "8001urgent" is cut at its first 'u'
			// to "8001", "8001sos" at its first 's'; the original callee string still drives the
			// call-type headers added below.
			if (callNumber.contains("urgent")) {
				callNumber = callNumber.substring(0,
						callNumber.indexOf("u"));
			} else if (callNumber.contains("sos")) {
				callNumber = callNumber.substring(0,
						callNumber.indexOf("s"));
			}
			SipURI uri;
			if(localMode){
				// Local mode addresses the callee as host "number:port" on this device's listening
				// port, e.g. "8001:5060"; otherwise the URI is user at profile domain with the
				// "port_config" port.
				uri = SipUtil.ADDRESS_FACTORY.createSipURI(null, callNumber + ":" + getListeningPoint().getPort());
			}else{
				int port = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "port_config", "5060"));
				uri = new SipProfile.Builder(callNumber, profile.getSipDomain())
									.setPort(port)
									.build()
									.getUri();
			}
			CallManager.phoneNum = uri.toString();
			// "CALL" and registerInterval are passed to SipUtil.getRequest; the Call-ID key it
			// yields becomes the call record's key.
			Request request = SipUtil.getRequest(this, "INVITE", uri, "CALL" ,registerInterval);
			String callId = SipUtil.getKey(request);
			CallInfoBean callInfoBean = new CallInfoBean(callId,channel,profile.getUserName(),callNumber);
			callInfoBean.setRequest(request);
			callInfoBean.setCallState(State.OUTBOUND);
			callContext.fireCallState(State.OUTBOUND, "audioCall", callInfoBean.getRemoteNumber());
			// Audio calls use callContext's call media, while video calls below use its group
			// media and group calls its aux media.
			callInfoBean.setMedia(callContext.getCallMedia());
			callContext.getCallInfoList().add(callInfoBean);
			
			if (callee.contains("urgent")) {
				request.addHeader(SipUtil.getCallTypeHeader("urgent"));
			}
			if (callee.contains("sos")) {
				request.addHeader(SipUtil.getCallTypeHeader("sos"));
			}
			SipURI sipuri=null;
			if(localMode){
				// In local mode the host and port are set on the URI returned by the profile, and
				// the Contact uses local IP and port so the peer can reach this device directly.
				profile.getUri().setHost(getLocalIp());
				profile.getUri().setPort(getListeningPoint().getPort());
				sipuri=SipUtil.ADDRESS_FACTORY.createSipURI(null, getLocalIp() + ":" + getListeningPoint().getPort());
			}else{
				sipuri=profile.getUri();
			}

			Address fromAddress = SipUtil.ADDRESS_FACTORY.createAddress(sipuri);
			request.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(fromAddress));
			// The SDP body is built from this manager and the new call record, so the record must
			// exist before this line.
			request.setContent(SipUtil.createVoidSDP(this, callInfoBean).encode(), SipUtil.HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			SipUtil.sendRequest(sipProvider, request, 100);
	}
	
	
	/*视频通话发起呼叫*/
	public synchronized void makeVideoCall(String callee,String channel) throws Exception {
			// Same flow as makeAudioCall without the urgent/sos handling: the record starts in
			// OUT_WAIT_PLAYER_VIDEO, fires that state on "videoCall" and uses the group media.
			DordetiaLog.v("SipSession", "视频呼叫");
			SipURI uri;
			if(localMode){
				uri = SipUtil.ADDRESS_FACTORY.createSipURI(null, callee + ":" + getListeningPoint().getPort());
			}else{
				int port = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "port_config", "5060"));
				uri = new SipProfile.Builder(callee, profile.getSipDomain())
								.setPort(port)
								.build()
								.getUri();
			}
			CallManager.phoneNum = uri.toString();
			Request videoCallInviteRequest = SipUtil.getRequest(this, "INVITE", uri, "VIDEO_CALL" ,registerInterval);
			String callId = SipUtil.getKey(videoCallInviteRequest);
			CallInfoBean callInfoBean = new CallInfoBean(callId,channel,profile.getUserName(),callee);
			callInfoBean.setRequest(videoCallInviteRequest);
			callInfoBean.setCallState(State.OUT_WAIT_PLAYER_VIDEO);
			callContext.fireCallState(State.OUT_WAIT_PLAYER_VIDEO, "videoCall", callInfoBean.getRemoteNumber());
			callInfoBean.setMedia(callContext.getGroupMedia());
			callContext.getCallInfoList().add(callInfoBean);
			SipURI sipuri=null;
			if(localMode){
				profile.getUri().setHost(getLocalIp());
				profile.getUri().setPort(getListeningPoint().getPort());
				sipuri=SipUtil.ADDRESS_FACTORY.createSipURI(null, getLocalIp() + ":" + getListeningPoint().getPort());
			}else{
				sipuri=profile.getUri();
			}
			Address fromAddress = SipUtil.ADDRESS_FACTORY.createAddress(sipuri);
			videoCallInviteRequest.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(fromAddress));
			// Unlike the audio path, the video SDP is built from the manager alone and not from
			// the call record.
			videoCallInviteRequest.setContent(SipUtil.createVoidSDPVideo(this).encode(), SipUtil.HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			SipUtil.sendRequest(sipProvider, videoCallInviteRequest, 100);
	}
	
	
	/**
	 * 申请组呼讲话权，没有进行中的组呼时发起组呼
	 */
	public synchronized void requestGroupCall(String group, String channel) {
		// Nothing happens until both the group list and the default group are non-empty; a
		// non-empty but blank group argument is used as given.
		if ("".equals(getGroup())||getGroup()==null||
				"".equals(getDefaultGroup())||getDefaultGroup()==null) {
			return;
		}
		if (group == null || "".equals(group)) {
			// An empty or null group argument falls back to the number of the default group.
			group = GroupCall.getGroupNum(getDefaultGroup());
		}

		// groupCalledFlag blocks repeat requests until cancelGroupCallRequest, endGroupCall or
		// joinGroupCall clears it.
		if (!GroupCall.groupCalledFlag) {
			List<CallInfoBean> list = SipUtil.getCallInfoBeanListByChannel(callContext.getCallInfoList(), "audioCall");
			CallInfoBean callInfoBean = null;
			// The loop keeps overwriting, so the last audio-channel call that is not on hold is
			// chosen.
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).isOnHold()) {
					callInfoBean = list.get(i);
				}
			}
			
			// An existing call whose group state is not IDLE gets a talk request over INFO;
			// otherwise a new group call is created with an INVITE.
			if (callInfoBean != null && callInfoBean.getGroupState() != State.IDLE) {//有组呼请求
				DordetiaLog.v("SipSession", "!=null");
				sendCallInfo(new InfoCallEvent("ceictptt request"), channel);
			} else {
				DordetiaLog.v("SipSession","callInfoBean == null || callInfoBean.getGroupState() == State.IDLE");
				startGroupCall(group, channel);
			}
			// The flag is set on both paths, including when startGroupCall failed and fell back to
			// IDLE.
			GroupCall.groupCalledFlag = true;
		}
	}

	/**
	 * 取消组呼讲话申请
	 */
	public void cancelGroupCallRequest() {
		// Sends the cancel INFO only while a request is pending, then clears the flag so
		// requestGroupCall can run again.
		if (GroupCall.groupCalledFlag) {
			sendCallInfo(new InfoCallEvent("ceictptt cancel"),"audioCall");
			GroupCall.groupCalledFlag = false;
		}
	}
	
	/**
	 * 结束组呼讲话
	 */
	public void endGroupCall(boolean group){
		// Same cancel INFO as cancelGroupCallRequest but gated by the argument instead of the
		// flag; false makes this a no-op.
		if(group){
			sendCallInfo(new InfoCallEvent("ceictptt cancel"),"audioCall");
			GroupCall.groupCalledFlag = false;
		}
	}
	
	/**
	 * 开始组呼叫
	 */
	public void startGroupCall(String group, String channel) {
		// Sends a "ceictptt create" INVITE to the group number, records it as OUT_WAIT_GROUP_CALL
		// with the aux media, and moves the group state to TALK_APPLYING after sending.
		try {
			
			// Only the group string "99999" sets isGroupCaller; any other group clears it, and a
			// null group throws into the catch below, which resets the group state to IDLE.
			if (group.equals("99999")) {
				//creator
				GroupCall.isGroupCaller = true;
			}else {
				//caller
				GroupCall.isGroupCaller = false;
			}
			int port = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "port_config", "5060"));
			SipURI sipUri = new SipProfile.Builder(group, profile.getSipDomain())
							.setPort(port)
							.build()
							.getUri();
			Request groupcallCreateRequest = SipUtil.getRequest(this, "INVITE", sipUri, "GROUPCALL-CREATE",registerInterval);
			String callId = SipUtil.getKey(groupcallCreateRequest);
			CallInfoBean callInfoBean = new CallInfoBean(callId,channel,profile.getUserName(), group);
			callInfoBean.setCallState(State.OUT_WAIT_GROUP_CALL);
			callInfoBean.setRequest(groupcallCreateRequest);
			callInfoBean.setMedia(callContext.getAuxMedia());
			callContext.getCallInfoList().add(callInfoBean);
			// The Contact always comes from the profile URI here; the local-mode substitution of
			// the one-to-one call paths is not applied.
			Address fromAddress = SipUtil.ADDRESS_FACTORY.createAddress(profile.getUri());
			groupcallCreateRequest.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(fromAddress));
			groupcallCreateRequest.setContent(SipUtil.createVoidSDP(this, callInfoBean).encode(), SipUtil.HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			groupcallCreateRequest.addHeader(SipUtil.getPttHeader("ceictptt create"));
			SipUtil.sendRequest(sipProvider, groupcallCreateRequest, 100);
			
			// 发起组呼时修改组呼状态和讲话申请标志
			callContext.fireGroupStateChange(State.TALK_APPLYING);
			callInfoBean.setGroupApplying();// 修改is_group_applying
			DordetiaLog.i("groupcall", "groupcall:::: group call call state:" + callInfoBean.getCallState());
		} catch (Exception e) {
			// Any failure, including a send failure after the call record was added, reports the
			// group state as IDLE.
			callContext.fireGroupStateChange(State.IDLE);
			e.printStackTrace();
		}
	}
	/** 是否能够申请讲话权利*/
	public boolean canRequestTalk(){
		// With no audio-channel call at all the answer is true; otherwise only NO_RIGHT and
		// HAVE_RIGHT group states allow a request.
		boolean canRequest=false;
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
		if(callInfoBean==null){
			return true;
		}
		if(callInfoBean.getGroupState()==State.NO_RIGHT||
				callInfoBean.getGroupState()==State.HAVE_RIGHT){
			canRequest=true;
		}
		return canRequest;
	}
	/** 判断是否能够退出groupcall*/
	public boolean shouldQuitGroupCall() {
		// Answers whether the current talk attempt is over; isTalkingAborted returns the same
		// result.
		boolean shouldQuit = false;
		
			// No audio call, or a cleared groupCalledFlag (as joinGroupCall leaves it), counts as
			// quit.
			CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
			if (callInfoBean == null) {
				// 不存在呼叫
				shouldQuit = true;
				DordetiaLog.i("groupCallEnforceQuit", "groupCallEnforceQuit: not callInfoBean");
				return shouldQuit;
			}
			if (GroupCall.groupCalledFlag == false) {
				shouldQuit = true;
				DordetiaLog.i("groupCallEnforceQuit", "groupCalledFlag is false, joingroupcall may occured");
				return shouldQuit;
			}
			DordetiaLog.i("groupCallEnforceQuit", "groupCallEnforceQuit: CallState is:"+callInfoBean.getCallState());
			DordetiaLog.i("groupCallEnforceQuit",  "groupCallEnforceQuit: applyRejected is:" +callInfoBean.isApplyRejected());
			
			// Evaluated as (state is none of OUT_GROUP_CALL, OUT_WAIT_GROUP_CALL, IN_GROUP_CALL)
			// or applyRejected or quitRequested; e.g. IN_GROUP_CALL with neither flag set gives
			// false, while the same state with applyRejected gives true.
			shouldQuit = callInfoBean.getCallState() != State.OUT_GROUP_CALL
								&& callInfoBean.getCallState() != State.OUT_WAIT_GROUP_CALL
								&& callInfoBean.getCallState() != State.IN_GROUP_CALL
								|| callInfoBean.isApplyRejected()
								|| callInfoBean.isQuitRequested();	
		return shouldQuit;
	}
	
	/**
	 * 向当前组呼对话发送 INFO 操作，如 "ceictptt request"、"ceictptt cancel"
	 */
	public  void sendCallInfo(InfoCallEvent infoCallEvent, String channel)
	{
		try {
			// The target is always the last non-held call on the "audioCall" channel.
			List<CallInfoBean> list = SipUtil.getCallInfoBeanListByChannel(callContext.getCallInfoList(), "audioCall");
			CallInfoBean callInfoBean = null;
			for (int i = 0; i < list.size(); i++) {
				if (! list.get(i).isOnHold()) {
					callInfoBean = list.get(i);
				}
			}
			if (callInfoBean != null) {
				DordetiaLog.d("message", infoCallEvent.getOpertion() + callInfoBean.getCallState() +callInfoBean.isOnHold() );
				// A group call that came in uses the dialog of its server transaction; one this
				// side created uses the dialog of its stored response event, as each dialog
				// belongs to the side that holds it.
				if (callInfoBean.getCallState() == State.IN_GROUP_CALL) {
					Dialog dialog = callInfoBean.getServerTransaction().getDialog();
					Request infoRequest = dialog.createRequest("INFO");
					// Any Ptt-Extension header on the new request is removed first, so the INFO
					// carries only this operation's header.
					infoRequest.removeHeader("Ptt-Extension");
					infoRequest.addHeader(SipUtil.getPttHeader(infoCallEvent.getOpertion()));
					callInfoBean.getServerTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(sipProvider, infoRequest, 100));
					DordetiaLog.i("groupcall", "groupinfo call:::: groupinfo call  被叫");
				}else if (callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
					Dialog dialog = callInfoBean.getResponseEvent().getDialog();
					Request infoRequest = dialog.createRequest("INFO");
					infoRequest.removeHeader("Ptt-Extension");
					infoRequest.addHeader(SipUtil.getPttHeader(infoCallEvent.getOpertion()));
					callInfoBean.getResponseEvent().getDialog().sendRequest(SipUtil.getClientTransaction(sipProvider, infoRequest, 100));
					DordetiaLog.i("groupcall", "groupinfo call:::: groupinfo call  主叫");
				}
				// The group state changes even when the call is in neither group state and no INFO
				// was sent: cancel reports HAVE_RIGHT, request reports TALK_APPLYING and marks the
				// record applying.
				if ("ceictptt cancel".equals(infoCallEvent.getOpertion())) {//取消讲话申请
					callContext.fireGroupStateChange(State.HAVE_RIGHT);
					return;
				} else if ("ceictptt request".equals(infoCallEvent.getOpertion())) {//申请讲话权利
					callContext.fireGroupStateChange(State.TALK_APPLYING);
					callInfoBean.setGroupApplying();// 修改is_group_applying
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to SipUtil.sendPttInfo with arguments reordered; synchronized so it does not
	 * overlap the other locked methods of this instance.
	 */
	public synchronized void sendPttInfo(CallInfoBean callInfoBean,String operation,boolean holdVideo){
		SipUtil.sendPttInfo(callInfoBean, holdVideo, operation, sipProvider);
	}
	
	/**
	 * 会议申请发言
	 * @param operation
	 */
	public synchronized void sendApplyForTalking(ApplyForTalkingEvent operation, String channel) {
		// Sends a meet-me INFO only for a call on the given channel that is in IN_PLAYER_VIDEO and
		// has a non-empty meet-me id; every other case returns silently.
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), channel);
		if (callInfoBean == null) {
			return;
		}
		DordetiaLog.d("message", operation.getOperation() );
		if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO) {//播放视频
			if (!"".equals(callInfoBean.getMeetMeId())) {
				try {
					Dialog dialog = callInfoBean.getServerTransaction().getDialog();
					Request meetGroupRequest = dialog.createRequest("INFO");
					meetGroupRequest.addHeader(SipUtil.getMeetMeHeader(callInfoBean.getMeetMeId(), operation.getOperation()));
					callInfoBean.getServerTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(sipProvider, meetGroupRequest, 100));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 订阅动态组
	 * @param expires
	 * @param isGroupCall
	 */
	public void subscribeDynamicGroup(int expires, boolean isGroupCall) {
		// Subscribes to the own URI with Event "ptt-server"; the expiry is set by getRequest and
		// again on the Expires header, so both carry the argument.
		try {
			Request subRequest= SipUtil.getRequest(this, "SUBSCRIBE",
					getProfile().getUri(), "SUBSCRIBE", expires);
			subRequest.addHeader(SipUtil.HEADER_FACTORY.createEventHeader("ptt-server"));
			subRequest.getExpires().setExpires(expires);
			SipUtil.sendRequest(sipProvider, subRequest, 100);
			DordetiaLog.i("SipSession", "request of subscribing dynamic group is sent");
		} catch (Exception e) {
			DordetiaLog.i("SipSession", " sending request of subscribing dynamic group encounter a problem");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 加入新默认组的组呼
	 * @param isGroupCall 为 false 时先挂断当前组呼
	 */
	public void joinGroupCall(boolean isGroupCall){
		// Moves the audio channel to the current target group: optionally hangs up an active group
		// call, resolves the callee from GroupCall fields, then sends a "ceictptt join" INVITE.
		try {
			if (GroupCall.defaultGroup == null || GroupCall.defaultGroup.equals(""))//组号不存在
				return;
			
			CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
			if (callInfoBean != null) {
				State curState = callInfoBean.getGroupState();
				// Only a call in one of these group states is hung up, and only when isGroupCall
				// is false; other calls on the channel are left alone.
				if (curState==State.HAVE_RIGHT ||
						curState==State.NO_RIGHT ||
						curState==State.TALK_APPLYING||
						curState==State.IN_WAIT_GROUP_CALL ||
						curState==State.OUT_WAIT_GROUP_CALL ||
						curState==State.IN_GROUP_CALL ||
						curState==State.OUT_GROUP_CALL){
					if(!isGroupCall){
						HangupEvent hangupEvent = new HangupEvent("audioCall");
						hangupEvent.setGroupHangup(true);
						callContext.hangup(hangupEvent,false);
					}
				}
			}
			if (GroupCall.group == null || "".equals(GroupCall.group)) {
				return;
			}
			//判断新的默认组是否在group中，如果不在，默认组改为assign_group
			boolean isNewDefaultGroupInGroup = GroupCall.group.contains(GroupCall.newDefaultGroup);
			if (! isNewDefaultGroupInGroup) {
				for (int i = 0; i < GroupCall.dynamicGroups.size(); i++) {
					DynamicGroup dynGroup = GroupCall.dynamicGroups.get(i);
					String newDefaultGroupTmp = dynGroup.getName() + "," + dynGroup.getNum();
					if (GroupCall.newDefaultGroup.equals(newDefaultGroupTmp)) {
						isNewDefaultGroupInGroup = true;
						break;
					}
				}
			}

			// An empty target or one found in neither place falls back to the assigned group,
			// which also becomes the new target.
			if (GroupCall.newDefaultGroup == null || "".equals(GroupCall.newDefaultGroup)|| !isNewDefaultGroupInGroup) {
				GroupCall.callee = GroupCall.getGroupNum(GroupCall.assignedGroup);
				GroupCall.newDefaultGroup = GroupCall.assignedGroup;
			} else {
				String groupNum = GroupCall.getGroupNum(GroupCall.newDefaultGroup);
				// The group number is preferred as callee; when it is empty the group name is
				// dialed instead.
				if (!"".equals(groupNum)){
					GroupCall.callee = groupNum;
				} else {
					GroupCall.callee =GroupCall.getGroupName(GroupCall.newDefaultGroup);
				}
				
			}
			// Joining clears any pending talk request, so shouldQuitGroupCall reports true until
			// requestGroupCall sets the flag again.
			GroupCall.groupCalledFlag = false;
			int port = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "port_config", "5060"));
			SipURI sipUri = new SipProfile.Builder(GroupCall.callee, profile.getSipDomain())
										.setPort(port)
										.build()
										.getUri();
			Request groupcallJoinRequest = SipUtil.getRequest(this, "INVITE", sipUri, "GROUPCALL-JOIN",registerInterval);
			
			String callId = SipUtil.getKey(groupcallJoinRequest);
			// The join record is created for "audioCall" whatever channel the previous call used,
			// and starts in OUT_WAIT_GROUP_CALL with the aux media.
			CallInfoBean groupCallInfoBean = new CallInfoBean(callId,"audioCall",profile.getUserName(), GroupCall.callee);
			groupCallInfoBean.setCallState(State.OUT_WAIT_GROUP_CALL);
			groupCallInfoBean.setMedia(callContext.getAuxMedia());
			callContext.getCallInfoList().add(groupCallInfoBean);
			Address fromAddress = SipUtil.ADDRESS_FACTORY.createAddress(profile.getUri());
			groupcallJoinRequest.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(fromAddress));
			groupcallJoinRequest.setContent(SipUtil.createVoidSDP(this, groupCallInfoBean).encode(), SipUtil.HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			groupcallJoinRequest.addHeader(SipUtil.getPttHeader("ceictptt join"));
			SipUtil.sendRequest(sipProvider, groupcallJoinRequest, 100);
		} catch (Exception e) {
			DordetiaLog.e("SipSession", "groupJoinCall:"+e.toString());
			e.printStackTrace();
		}
	}
	
	
	

	/**
	 * When SipUtil.sendInviteOK reports failure, an audio HangupEvent is posted to callContext so
	 * the call is torn down through the normal message path.
	 */
	public synchronized void acceptAudioCall() {
		boolean success = SipUtil.sendInviteOK(this);
		if (!success) {
			HangupEvent hangupEvent = new HangupEvent("audioCall");
			Message message = Message.obtain(null, 0, hangupEvent);
			callContext.sendMessage(message);
		}
	}
	
	
	/**
	 * Video twin of acceptAudioCall: failure posts a "videoCall" HangupEvent.
	 */
	public synchronized void acceptVideoCall() {
		boolean success = SipUtil.sendInviteVideoOK(this);
		if (!success) {
			HangupEvent hangupEvent = new HangupEvent("videoCall");
			Message message = Message.obtain(null, 0, hangupEvent);
			callContext.sendMessage(message);
		}
	}

	/** 订阅sip*/
	public void subscribe(String callee, String eventName,String accept,int expires) {
		try {
			// The first subscribe for a callee builds the template; later ones resend the same
			// headers, Call-ID included, with only CSeq and Expires changed, until a new manager
			// clears the cache.
			if(subscribeRequests.get(callee) == null){
				int port = Integer.parseInt(SipUtil.getSharedPreferences(callContext.getContext(), "port_config", "5060"));
				SipURI sipUri = new SipProfile.Builder(callee, profile.getSipDomain())
												.setPort(port)
												.build()
												.getUri();
				Request request = SipUtil.getRequest(this, "SUBSCRIBE", sipUri,
						"SUBSCRIBE", expires);
				SipHeader acceptHeader = new SipHeader("Accept");
				acceptHeader.setHeaderValue(accept);
				request.addHeader(acceptHeader);
				request.addHeader(SipUtil.HEADER_FACTORY.createEventHeader(eventName));
				request.addHeader(SipUtil.getPttHeader("ceictptt subscribe"));
				subscribeRequests.put(callee, request);
			}else{
				((CSeqHeader)subscribeRequests.get(callee).getHeader("CSeq")).setSeqNumber(SipUtil.getSeq());
				((ExpiresHeader)subscribeRequests.get(callee).getHeader("Expires")).setExpires(expires);
			}
			// A clone of the template is sent, so the cached request is never the one the stack
			// holds.
			SipUtil.sendRequest(sipProvider,(Request) subscribeRequests.get(callee).clone(),5000);
			DordetiaLog.d("message", "send subscribe num:"+callee );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Subscribes to the own URI for the "dordetia-struct" event with a "dordetia/binary" content
	 * type, caching the template under the own user name.
	 */
	public void subscribeOrg(int expires){
		try {
			// hasOrg is set from outside through setHasOrg and cleared by unregister; while it is
			// true this method sends nothing.
			if(hasOrg){
				DordetiaLog.d("message", "hasorg true don't send subscribeORG" );
				return;
			}
			
			if(subscribeRequests.get(getProfile().getUserName()) == null){
				Request request=SipUtil.getRequest(this, "SUBSCRIBE",getProfile().getUri(), "SUBSCRIBE", expires);
				request.addHeader(SipUtil.HEADER_FACTORY.createEventHeader("dordetia-struct"));
				request.addHeader(SipUtil.HEADER_FACTORY.createContentTypeHeader("dordetia", "binary"));
				subscribeRequests.put(getProfile().getUserName(), request);
			}else{
				((CSeqHeader)subscribeRequests.get(getProfile().getUserName()).getHeader("CSeq")).setSeqNumber(SipUtil.getSeq());
				((ExpiresHeader)subscribeRequests.get(getProfile().getUserName()).getHeader("Expires")).setExpires(expires);
			}
			SipUtil.sendRequest(sipProvider,(Request) subscribeRequests.get(getProfile().getUserName()).clone(),5000);
			DordetiaLog.d("message", "send subscribeORG num:"+getProfile().getUserName() );
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * message
	 * @param message 消息内容
	 * @param from 被叫
	 * @param smsType 消息类别
	 * @param timeSend 开始时间
	 */
	public void sendMessage(String message, SipURI from, String smsType,long timeSend) {
		// Sends a MESSAGE whose content type comes from smsType, e.g. "cmt/vp" gives type cmt and
		// subtype vp; a value with no '/' throws inside the try, so nothing is sent.
		try {
			SipURI to = from;
			// Local mode readdresses the recipient to host "user:port" on this device's listening
			// port, as makeAudioCall does for calls.
			if(localMode){
				to = SipUtil.ADDRESS_FACTORY.createSipURI(null, from.getUser() + ":" + getListeningPoint().getPort());
			}
			
			Request smsRequest = SipUtil.getRequest(this, "MESSAGE", to, "MESSAGE",null);
			SipHeader sms_extHeader = new SipHeader("Sms-Extension");
			// Text after the first ';' moves into the Sms-Extension header: "{text:hi;x:1}" gives
			// header "{sms_type:normalMessage;x:1}" and body "{text:hi}".
			if(message.contains(";")){
				String ext_message = message.substring(message.indexOf(";"));//	截取从位置;开始到结束的字符串
				String extValue = "{sms_type:normalMessage" + ext_message;//		构造报文
				sms_extHeader.setHeaderValue(extValue);
				smsRequest.addHeader(sms_extHeader);
				String[] tempString = message.split(";");
				message = tempString[0]+"}";
			}

			String[] smsType2 = smsType.split("/");//smsType:cmt/vp
			ContentTypeHeader header = SipUtil.HEADER_FACTORY.createContentTypeHeader(smsType2[0], smsType2[1]);//分割成cmt   vp
			// The GB2312 preference changes only the charset parameter of the content type here;
			// sendTextMessage also converts the text to half width.
			if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isGB2312", false)){
				header.setParameter("charset", "GB2312");
			}
			smsRequest.setContent(message, header);
			// Send times are kept only for voice messages with a positive time, keyed by Call-ID,
			// so a later event for that Call-ID can find them.
			if(timeSend>0 && "cmt/vp".equals(smsType)){
				String callid = ((CallIdHeader)smsRequest.getHeader("Call-ID")).getCallId();
				callSendTimes.put(callid, timeSend);
			}
			
			SipUtil.sendRequest(sipProvider, smsRequest, 100);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 发送文本
	 * @param message 消息内容
	 * @param from 被叫
	 * @param timeSend 开始时间
	 */
	public void sendTextMessage(String message, SipURI from,long timeSend,String smsType,String id,int time) {
		// Sends a text/plain MESSAGE whose Sms-Extension header is chosen by smsType; the send
		// time is always recorded under the request's Call-ID.
		try {
			SipURI to = from;
			if(localMode){
				to = SipUtil.ADDRESS_FACTORY.createSipURI(null, from.getUser() + ":" + getListeningPoint().getPort());
			}
			Request smsRequest = SipUtil.getRequest(this, "MESSAGE", to, "MESSAGE",null);

			ContentTypeHeader header = SipUtil.HEADER_FACTORY.createContentTypeHeader("text", "plain");
			if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isGB2312", false)){
				header.setParameter("charset", "GB2312");
				message = UnicodeEscaper.toHalfWidth(message);
			}

			SipHeader hearder = new SipHeader("Sms-Extension");
			String ext = "";
			if(smsType!=null){
				// Checks run in this order and match by substring; e.g. smsType
				// "readed_timing_destroy", id 7, time 30 gives
				// "{sms_type:readed_timing_destroy;id:7;content_type:text;time:30}".
				if(smsType.contains("normalMessage")||smsType.contains("receiptMessage")||smsType.contains("readed_destroy")){//留言消息  已读销毁
					ext = "{sms_type:"+smsType+";id:"+id+";content_type:text}";
				}else if(smsType.contains("readed_timing_destroy")){//已读定时销毁
					ext = "{sms_type:readed_timing_destroy;id:"+id+";content_type:text;time:"+time+"}";
				}else if(smsType.contains("Receipt")||smsType.contains("ReadDestroyed")||smsType.contains("TimingDestroyed")|| smsType.contains("recoverMessage")){//收据 阅读销毁定时销毁 恢复消息
					ext = "{sms_type:"+smsType+";id:"+id+"}";
				}
			}
			// A null or unmatched smsType still adds the header, with an empty value.
			hearder.setHeaderValue(ext);//向报文头添加参数
			smsRequest.addHeader(hearder);
			smsRequest.setContent(message, header);
			
			String callid = ((CallIdHeader)smsRequest.getHeader("Call-ID")).getCallId();
			callSendTimes.put(callid, timeSend);
			SipUtil.sendRequest(sipProvider, smsRequest, 100);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 发送语音信息
	 * @param message
	 */
	public void sendVoiceMessage(String message,SipURI from,long timeSend) {
		// Goes through sendMessage as "cmt/vp", so local-mode readdressing applies and the send
		// time is stored only when positive.
		sendMessage(message,from,"cmt/vp",timeSend);//发送信息
	}
	
	/**
	 * np类型的信息
	 */
	public void sendNpMessage(String message,SipURI from) {
		// Sends the message body as "cmt/np" straight to the given URI; there is no local-mode
		// rewrite and no send time is stored.
		try {
			Request smsRequest = SipUtil.getRequest(this, "MESSAGE", from, "MESSAGE",null);
			smsRequest.setContent(message, SipUtil.HEADER_FACTORY.createContentTypeHeader("cmt", "np"));
			SipUtil.sendRequest(sipProvider, smsRequest, 500);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Vp信息
	 */
	public void sendVpMessage(String message,SipURI from){
		// Same as sendNpMessage with content type "cmt/vp"; it skips the send-time bookkeeping of
		// sendVoiceMessage.
		try {
			Request smsRequest = SipUtil.getRequest(this, "MESSAGE", from, "MESSAGE",null);
			smsRequest.setContent(message, SipUtil.HEADER_FACTORY.createContentTypeHeader("cmt", "vp"));
			SipUtil.sendRequest(sipProvider, smsRequest, 100);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * reinvite
	 */
	public void sendReInvite(){
		try {
			// Runs from ReInviteTask on its scheduler thread; failures are printed so the
			// fixed-rate schedule keeps running.
			SipUtil.sendReInvite(this,"update");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/** 停止注册刷新定时任务 */
	public void stopRegisterExecutor(){
		// shutdownNow cancels the pending refresh and interrupts a running one; clearing the field
		// lets the next register create a fresh executor.
		if(registerExecutor != null){
			registerExecutor .shutdownNow();
			registerExecutor = null;
		}
	}
	/**
	 * 挂断指定通道上的所有呼叫
	 * @param channel
	 */
	public void hangupChannelCalls(String channel) {
		// Updates local call state and media for each call on the channel and removes every one
		// from the shared list; apart from the group INVITE that joinGroupCall can send, no SIP
		// request goes out from here.
		List<CallInfoBean> callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(callContext.getCallInfoList(), channel);
		for (int i = 0; i < callInfoBeanList.size(); i++) {
			CallInfoBean callInfoBean =  callInfoBeanList.get(i);
			// A held call only has its media stopped; it fires no state and is removed below like
			// the rest.
			if (callInfoBean.isOnHold()) {
				callInfoBean.getMedia().stop();
			} else if (callInfoBean != null) { //判断呼叫的状态
				
				// Ringing calls get INCOMING_HANG_UP or INCOMING_VIDEO_HANG_UP, and their extra
				// headers are dropped by the Call-ID of the original request.
				if (callInfoBean.getCallState() == State.INCOMING || callInfoBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {// 响铃 等待视频
					if (callInfoBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {// 等待视频
						callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);// 视频请求挂断
						callContext.fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", callInfoBean.getRemoteNumber());
					} else {
						callInfoBean.setCallState(State.INCOMING_HANG_UP);// 被叫挂断
						callContext.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getRemoteNumber());
					}
					//移除该通话
					Request request = callInfoBean.getRequestEvent().getRequest();
					callContext.getExtraHeaders().remove(((CallIdHeader) request.getHeader("Call-ID")).getCallId());
					callContext.getCallInfoList().remove(callInfoBean);
				} else if (callInfoBean.getCallState() == State.IN_INCOMING_CALL || callInfoBean.getCallState() == State.IN_GROUP_CALL) {
					if (callInfoBean.getCallState() == State.IN_GROUP_CALL) {//组呼通话
						callInfoBean.setCallState(State.GROUP_HANG_UP);
						callInfoBean.setGroupState(State.IDLE);
						callContext.fireGroupStateChange(State.IDLE);
					} else if (callInfoBean.getCallState() == State.IN_INCOMING_CALL){
						callInfoBean.setCallState(State.INCOMING_HANG_UP);
						callContext.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getRemoteNumber());
					}
					// When this call's media is running, the group media is released if started
					// and this call's media is muted rather than released.
					if (callInfoBean.getMedia().isStarted()) {
						if (callContext.getGroupMedia().isStarted()) {
							callContext.getGroupMedia().release();
						}
						callInfoBean.getMedia().setMute(true);
					}
				} else if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO) {// 正在播放视频
					callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);
					callContext.fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", callInfoBean.getRemoteNumber());
					if (callContext.getGroupMedia().isStarted()) {
						if (callInfoBean.getMedia().isStarted()) {
							callInfoBean.getMedia().release();// 回收
						}
						callContext.getGroupMedia().setMute(true);
					}
				} else if (callInfoBean.getCallState() == State.OUTBOUND || callInfoBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {/*主动呼叫*/
					if (callInfoBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {//等待视频请求
						callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
						callContext.fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", callInfoBean.getRemoteNumber());
					} else {
						// Hanging up a one-to-one outgoing audio call first rejoins the default
						// group, forcing any active group call down through the hangup path.
						joinGroupCall(false);
						callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
						callContext.fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getRemoteNumber());
					}
					DordetiaLog.d("message", "netdisconnect" + callInfoBean + callInfoBean.getResponseEvent());
					// An outgoing call may have no response yet, so extra headers are removed only
					// when a response event was stored.
					if (callInfoBean.getResponseEvent() != null) {
						Response response = callInfoBean.getResponseEvent().getResponse();
						callContext.getExtraHeaders().remove(((CallIdHeader) response.getHeader("Call-ID")).getCallId());
					}
				} else if (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
					if (callInfoBean.getCallState() == State.OUT_GROUP_CALL) {//组呼叫状态
						callInfoBean.setCallState(State.GROUP_HANG_UP);
						callInfoBean.setGroupState(State.IDLE);
						callContext.fireGroupStateChange(State.IDLE);
					} else if (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL) {
						// An established one-to-one outgoing call also triggers a group rejoin
						// before its state is fired.
						joinGroupCall(false);
						callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
						callContext.fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getRemoteNumber());
					}
					if (callInfoBean.getMedia().isStarted()) {
						if (callContext.getGroupMedia().isStarted()) {
							callContext.getGroupMedia().release();
						}
						callInfoBean.getMedia().setMute(true);
					}
				} else if (callInfoBean.getCallState() == State.OUT_PLAYER_VIDEO) {//主动呼叫（视频）
					callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);// 状态改变
					callContext.fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", callInfoBean.getRemoteNumber());
					if (callContext.getGroupMedia().isStarted()) {
						if (callInfoBean.getMedia().isStarted()) {
							callInfoBean.getMedia().release();
						}
						callContext.getGroupMedia().setMute(true);
					}
				}
			}
			callContext.getCallInfoList().remove(callInfoBean);//移除呼叫
		}
	}
	
	/**
	 * 按处理器的 SIP 方法登记处理器
	 * @param messageProcessor
	 */
	public void addMessageHandler(MethodProcessor messageProcessor) {
		// Lists are created on first use per method; adding the same processor twice leaves it in
		// the list twice.
		String method = messageProcessor.getMethod();
		List<MethodProcessor> processors = messageHandlers.get(method);
		if (processors == null) {
			processors = new LinkedList<>();
			messageHandlers.put(method, processors);
		}
		
		processors.add(messageProcessor);
	}
	
	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
		// Reacts only to dialogs that match a known call: the Call-ID must find a record and the
		// dialog id must equal that of the record's stored response or request event.
		DordetiaLog.d("message", "dialog terminated" );//dialog中断
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(callContext.getCallInfoList(), event.getDialog().getCallId().getCallId());
		if(callInfoBean == null){
			return;
		}
		// Evaluated as (response event present and ids differ) or (request event present and ids
		// differ); a record with neither event stored passes through.
		if(callInfoBean.getResponseEvent() != null && ! event.getDialog().getDialogId().equals(callInfoBean.getResponseEvent().getDialog().getDialogId()) ||
				callInfoBean.getRequestEvent() != null && ! event.getDialog().getDialogId().equals(callInfoBean.getRequestEvent().getDialog().getDialogId())){
			return;
		}
		try {
			// A BYE is sent on the ended dialog, then every call on the record's channel is hung
			// up locally and the record removed.
			Request request = event.getDialog().createRequest("BYE");// 建立新的request
			event.getDialog().sendRequest(SipUtil.getClientTransaction(sipProvider, request, 100));
			hangupChannelCalls(callInfoBean.getChannel());//挂断该通道的呼叫
			callContext.getCallInfoList().remove(callInfoBean);//移除通话集合
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void processIOException(IOExceptionEvent event) {
		DordetiaLog.d("message", "io exception" );
	}
	
	/**
	 * 基础报文处理
	 */
	@Override
	public synchronized void processRequest(RequestEvent requestEvent) {
		// Each processor's handleRequest returns true to claim the request; the first claim ends
		// dispatch.
		Request request = requestEvent.getRequest();//获取报文内容
		String method = request.getMethod();//请求的种类
		List<MethodProcessor> processors = messageHandlers.get(method);
		if (processors != null) {
			DordetiaLog.d("SipSession", "Found "
					+ processors.size()
					+ " processRequest(s) for method " + method);
			try {
				for (MethodProcessor processor : processors) {
					if (processor.handleRequest(requestEvent)) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//没有处理器处理该请求时回复501
		try {
			// Answers unclaimed requests with 501; a request for which no transaction can be found
			// or created is only logged.
			ServerTransaction transaction = SipUtil.getOrCreateServerTransaction(requestEvent);
			if (transaction == null) {
				DordetiaLog.w("SipSession","Could not create a transaction for a non-supported method "+ method);
				return;
			}
			TransactionState state = transaction.getState();//获取当前事物的状态
			// Only a transaction still in TRYING gets the 501, so a request that a processor
			// already answered is not answered again.
			if (TransactionState.TRYING.equals(state)) {
				transaction.sendResponse(SipUtil.MESSAGE_FACTORY.createResponse(501, request));
			}
		} catch (Throwable e) {
			DordetiaLog.e("SipSession","Could not respond to a non-supported method " + method, e);
		}
	}
	
	@Override
	public synchronized void processResponse(ResponseEvent responseEvent) {
		// Responses with no client transaction, such as stray retransmissions, are dropped before
		// dispatch.
		if (responseEvent.getClientTransaction() == null) {
			DordetiaLog.d("SipSession",  "Ignoring a transactionless response");
			return;
		}
		Response response = responseEvent.getResponse();
		// Responses are routed by the method in their CSeq, so a 200 to a REGISTER reaches the
		// REGISTER processors; one that no processor claims is dropped with no reply.
		String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME))
				.getMethod();//获取该信息的种类
		List<MethodProcessor> processors = messageHandlers.get(method);
		if (processors != null) {
			DordetiaLog.d("SipSession", "Found "
					+ processors.size()
					+ " processResponse(s) for method " + method);
			for (MethodProcessor processor : processors) {
				if (processor.handleResponse(responseEvent)) {
					return;
				}
			}
		}
	}
	
	@Override
	public void processTimeout(TimeoutEvent timeoutEvent) {
		Request request;
		// The method comes from the timed-out transaction's own request, taken from whichever side
		// the event reports.
		if (timeoutEvent.isServerTransaction()) {
			request = timeoutEvent.getServerTransaction().getRequest();
		}else{
			request = timeoutEvent.getClientTransaction().getRequest();
		}
		String method = ((CSeqHeader) request.getHeader("CSeq")).getMethod();
		DordetiaLog.d("message", "process message timeout:" + method );
		List<MethodProcessor> processors = messageHandlers.get(method);
		if (processors != null) {
			DordetiaLog.d("SipSession","Found "+processors.size()+" processTimeout(s) for method "+method);
			// Processors are tried until one returns true from handleTimeout; unclaimed timeouts
			// are only logged.
			for (MethodProcessor processor : processors) {
				if (processor.handleTimeout(timeoutEvent)) {
					break;
				}
			}
		}
	}
	
	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
		// Only server INVITE transactions matter here: when one ends while its call is still
		// ringing (INCOMING) or waiting for video (IN_WAIT_PLAYER_VIDEO), a HangupEvent for that
		// channel is posted.
		if (event.isServerTransaction()) {
			Transaction transaction = event.getServerTransaction();
			Request request = transaction.getRequest();
			Dialog dialog = transaction.getDialog();
			String callId = "";
			// A server transaction without a dialog is ignored, not even logged.
			if(dialog != null){
				callId = dialog.getCallId().getCallId();
				DordetiaLog.d("message", "transaction(server) terminated. method:"+request.getMethod() +",state:"+ transaction.getState() +",dialog state:"+ (dialog != null ? dialog.getState() : "NONE") +",callID:"+ callId );
				if("INVITE".equals(request.getMethod())){
					CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(callContext.getCallInfoList(), callId);
					if(callInfoBean == null){
						return;
					}
					if(callInfoBean.getCallState() == State.INCOMING){
						HangupEvent hangupEvent = new HangupEvent("audioCall");
						Message mHangup = Message.obtain(null, 0, hangupEvent);
						callContext.sendMessage(mHangup);
						DordetiaLog.d("message", "hangup audio call" );
					}else if(callInfoBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO){
						HangupEvent hangupEvent = new HangupEvent("videoCall");
						Message mHangup = Message.obtain(null, 0, hangupEvent);
						callContext.sendMessage(mHangup);
						DordetiaLog.d("message", "hangup video call" );
					}
				}
			}
		} else {
			// Client transaction endings are only logged.
			Transaction transaction = event.getClientTransaction();
			Request request = transaction.getRequest();
			Dialog dialog = transaction.getDialog();
			String callId = "";
			if(dialog != null){
				callId = dialog.getCallId().getCallId();
			}
			DordetiaLog.d("message", "transaction(client) terminated. method:"+request.getMethod() +",state:"+ transaction.getState() +",dialog state:"+ (dialog != null ? dialog.getState() : "NONE") +",callID:"+ callId );
		}
	}
	
	@Override
	public void processDialogTimeout(DialogTimeoutEvent event) {
		DordetiaLog.d("message", "dialog timeout" );
	}
	
	/**
	 * Returns -1 while another audio or video call is active or ringing, 1 during a group call
	 * when JsoaGlobalVar.groupCallPrefer is set, and 0 otherwise.
	 */
	public int getCallPriority() {
		List<CallInfoBean> list = SipUtil.getCallInfoBeanListByChannel(callContext.getCallInfoList(), "audioCall");
		// A single held audio call returns 0 before any video check; two or more audio calls
		// return -1 at once.
		if( list.size() == 1 && list.get(0).isOnHold()){
			
			return 0;
		}else if(list.size() > 1){
			return -1;
		}
		// Any video call still waiting for or playing video gives -1.
		CallInfoBean vBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "videoCall");
		if (vBean != null && ( 
				 vBean.getCallState() == State.IN_PLAYER_VIDEO || 
				 vBean.getCallState() == State.OUT_PLAYER_VIDEO || 
				 vBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO|| 
				 vBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO)) {
			return -1;
		}
		// One-to-one audio in INCOMING, IN_INCOMING_CALL, IN_OUTBOUND_CALL or OUTBOUND gives -1.
		CallInfoBean aBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
		if (aBean != null && ( 
				aBean.getCallState() == State.INCOMING  || 
				aBean.getCallState() == State.IN_INCOMING_CALL || 
				aBean.getCallState() == State.IN_OUTBOUND_CALL || 
				aBean.getCallState() == State.OUTBOUND )) {
			return -1;
		}
		
		if (aBean != null && ( 
				 aBean.getCallState() == State.IN_GROUP_CALL || aBean.getCallState() == State.OUT_GROUP_CALL) && JsoaGlobalVar.groupCallPrefer) {
			DordetiaLog.v("SipSession", "正在组呼!!!!");
			return 1;
		}
		return 0;
	}
	
	/*对网络状态具有一定的要求*/
	public int getCallPriorityOnNetwork() {
		// Same checks as getCallPriority except that a network error returns 5 before anything
		// else, and a group call gives 0 whatever groupCallPrefer says.
		if(JsoaGlobalVar.network_error){
			return 5;
		}
		
		List<CallInfoBean> list = SipUtil.getCallInfoBeanListByChannel(callContext.getCallInfoList(), "audioCall");
		if( list.size() == 1 && list.get(0).isOnHold()){
			
			return 0;
		}else if(list.size() > 1){
			return -1;
		}
		CallInfoBean vBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "videoCall");
		if (vBean != null && ( 
				 vBean.getCallState() == State.IN_PLAYER_VIDEO || 
				 vBean.getCallState() == State.OUT_PLAYER_VIDEO || 
				 vBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO|| 
				 vBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO)) {
			return -1;
		}
		CallInfoBean aBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
		if (aBean != null && ( 
				aBean.getCallState() == State.INCOMING  || 
				aBean.getCallState() == State.IN_INCOMING_CALL || 
				aBean.getCallState() == State.IN_OUTBOUND_CALL || 
				aBean.getCallState() == State.OUTBOUND )) {
			return -1;
		}
		
		if (aBean != null && ( 
				 aBean.getCallState() == State.IN_GROUP_CALL || aBean.getCallState() == State.OUT_GROUP_CALL)) {
			DordetiaLog.v("SipSession", "正在组呼可以拨打视频");
		}
		return 0;
	}
	
	
	/**
	 * Stops both executors, detaches this listener, then removes the listening point from the
	 * provider before deleting it and the provider from the stack; afterwards the provider cannot
	 * be used.
	 */
	public void destroy(SipStack stack) throws SipException {
		try {
			stopRegisterExecutor();
			stopInviteUpdate();
			sipProvider.removeSipListener(this);
			sipProvider.removeListeningPoint(listeningPoint);
			stack.deleteListeningPoint(listeningPoint);
			stack.deleteSipProvider(sipProvider);
		} catch (Throwable throwable) {
			throw throwable;
		}
	}
	public SipProvider getSipProvider() {
		return sipProvider;
	}
	
	/**
	 * Returns the live profile, so changes to it, such as the local-mode host and port set on its
	 * URI, show up in later requests.
	 */
	public SipProfile getProfile() {
		return profile;
	}
	
	public ListeningPoint getListeningPoint() {
		return listeningPoint;
	}

	/** 解析组信息内容，更新组列表和默认组 */
	public void handleGroupContent(byte[] groupContent) {
		// A null content is ignored; otherwise the bytes are decoded with the platform default
		// charset.
		if (groupContent != null) {
			String temp = new String(groupContent);
			DordetiaLog.d("message", "groupContent:" + temp );
			// Expects "group:<list>\r\ndefault:<entry>\r\n"; since '.' matches no line terminator,
			// each capture stays within its line, and text that does not match leaves GroupCall
			// unchanged.
			Matcher matcher = matchPattern("group:(.*)\\r\\ndefault:(.*)\\r\\n", temp);
			if(matcher.find()) {
				// The "tmp_" markers are stripped from both captures before they are stored.
				GroupCall.group = matcher.group(1).replaceAll("tmp_", "");
				GroupCall.defaultGroup = matcher.group(2).replaceAll("tmp_", "");
				// A default with a comma but an empty group name is treated as no default.
				if(GroupCall.defaultGroup.contains(",") && "".equals(GroupCall.getGroupName(GroupCall.defaultGroup))) {
					GroupCall.defaultGroup =  "";
				}
				DordetiaLog.d("message", "group:" + GroupCall.group + ",defaultGroup:" + GroupCall.defaultGroup );
				// With no default, the last entry becomes default, or the one before it when the
				// last contains 99999 and there are two or more; "A,1;B,2;C,99999" gives "B,2".
				if("".equals(GroupCall.defaultGroup) && !"".equals(GroupCall.group)) {
					String[] gs = GroupCall.group.split(";");
					if(gs[gs.length-1].contains("99999") && gs.length>1) {
						GroupCall.defaultGroup = gs[gs.length-2];
					} else {
						GroupCall.defaultGroup = gs[gs.length-1];
					}
				} 
				// Derived group fields are rebuilt before listeners are told, so they see the new
				// lists.
				GroupCall.initGroupVars();
				ActionManager.getInstance().fireGroupOnRegisterdChain(
						new GroupEvent(GroupCall.group, GroupCall.defaultGroup));
			}else {
				DordetiaLog.d("message", "no group!" );
			}
		}
	}
	
	
	/**
	 * 字符串进行匹配的方法
	 * @param content
	 * @return
	 */
	public Matcher matchPattern(String regexStr,String content){
		// The regex is compiled on every call, and the caller must call find or matches before
		// reading groups.
		Pattern localPattern=Pattern.compile(regexStr);
		Matcher localMatcher=localPattern.matcher(content);
		return localMatcher;
	}

///////////////////Getter / Setter////////////////////
	
	public ScheduledExecutorService getRegisterExecutor() {
		return registerExecutor;
	}
	public void setRegisterExecutor(ScheduledExecutorService registerExecutor) {
		this.registerExecutor = registerExecutor;
	}
	
	public ScheduledExecutorService getInviteUpdateExecutor() {
		return inviteUpdateExecutor;
	}
	public void setInviteUpdateExecutor(
			ScheduledExecutorService inviteUpdateExecutor) {
		this.inviteUpdateExecutor = inviteUpdateExecutor;
	}
	public String getDefaultGroup() {
		return GroupCall.defaultGroup;
	}

	
	public void setDefaultGroup(String defaultGroup) {
		GroupCall.defaultGroup = defaultGroup;
	}
	
	public String getNewDefaultGroup() {
		return GroupCall.newDefaultGroup;
	}
	
	public void setNewDefaultGroup(String newDefaultGroup) {
		GroupCall.newDefaultGroup = newDefaultGroup;
	}

	public String getGroup() {
		return GroupCall.group;
	}
	
	public String getTalkNum() {
		return GroupCall.talkNum;
	}
	
	public void setTalkNum(String talkNum) {
		GroupCall.talkNum = talkNum;
	}
	
	public  void setProfile(SipProfile profile) {
		this.profile = profile;
	}

	/**
	 * Returns the static cache itself, so changes made through it affect later subscribe and
	 * subscribeOrg calls.
	 */
	public Map<String, Request> getSubscribeRequests() {
		return subscribeRequests;
	}

	public List<Map<String, String>> getGroupMapList() {
		return groupMapList;
	}

	public void setGroupMapList(List<Map<String, String>> mapList) {
	}

	/**
	 * Live static map shared with the message methods; entries are added there and never removed
	 * in this class.
	 */
	public Map<String, Long> getCallSendTimes() {
		return callSendTimes;
	}
	public void setHasOrg(boolean hasOrg) {
		this.hasOrg = hasOrg;
	}
	
	/**
	 * Stores only the second-to-last character: "abc1;" saves "1"; a value shorter than two
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public void saveChangePwdPermission(String value){ 
		
		value =  value.charAt(value.length()-2) + "";
		SipUtil.saveSharedPreference(callContext.getContext(),"changePwdPermission",value);
	}


	public void setOldGroup(String oldGroup) {
		GroupCall.oldGroup = oldGroup;
	}


	public void setClickGroupName(String clickGroupName) {
		GroupCall.clickGroupName = clickGroupName;
	}

	public String getUnchangedDefaultGroup() {
		return GroupCall.unchangedDefaultGroup;
	}

	public void setPreviousGroup(String previousGroup) {
		GroupCall.previousGroup = previousGroup;
	}

	/**
	 * Stores the name and then fires the out-prefer-group chain with it.
	 */
	public void setOutPreferGroup(String name) {
		GroupCall.outPreferGroup = name;
		ActionManager.getInstance().fireOutPreferGroupSetChain(new OutPreferGroupEvent(name));
		
	}
	
	/**
	 * Replaces the dynamic entry with the same number, renames its entry in the group string, or
	 * adds it when the group string does not contain the number, then fires UPDATE.
	 */
	public void updateDynamicGroup(DynamicGroup group){
		if (group != null) {
			for (int i = 0; i < GroupCall.dynamicGroups.size(); i++) {
				if (GroupCall.dynamicGroups.get(i).getNum().equals(group.getNum())) {
					GroupCall.dynamicGroups.set(i, group);
					break;
				}
			}
			DynamicGroupCommand dyncmd = new DynamicGroupCommand(DynamicGroupCommand.Command.UPDATE);
			dyncmd.setNum(group.getNum());
			dyncmd.setName(group.getName());
			// Renaming swaps the "name,num" text in place: if getGroupNum yields 5 for "Old,5",
			// "A,1;Old,5" becomes "A,1;New,5".
			if (GroupCall.group.contains(group.getNum())) {
				String[] gs = GroupCall.group.split(";");
				for (int i = 0; i < gs.length; i++) {
					String num = GroupCall.getGroupNum(gs[i]);
					if (group.getNum().equals(num)) {
						GroupCall.group = GroupCall.group.replace(gs[i], group.getName() + "," + group.getNum());
						break;
					}
				}
			}else {
				// The add path fires its own ADD command, so listeners then receive ADD followed
				// by UPDATE.
				addDynamicGroup(group);
			}
			ActionManager.getInstance().firedynamicGroupCmdChain(dyncmd);
		}
	}

	/**
	 * A number already present anywhere in the group string, even as a substring, blocks the add.
	 */
	public void addDynamicGroup(DynamicGroup group) {
		if (group != null && !GroupCall.group.contains(group.getNum())) {
			DordetiaLog.i("SipSession", "add dynamic group: " + group.getName());
			DynamicGroupCommand dyncmd = new DynamicGroupCommand(DynamicGroupCommand.Command.ADD);
			dyncmd.setNum(group.getNum());
			dyncmd.setName(group.getName());
			GroupCall.dynamicGroups.add(group);
			// The new group always becomes the target group, but only an empty group list triggers
			// an immediate join.
			GroupCall.newDefaultGroup = group.getName() + "," + group.getNum();
			if (GroupCall.group.equals("")) {
				GroupCall.group += group.getName() + "," + group.getNum();
				GroupCall.defaultGroup = GroupCall.group;
				GroupCall.initGroupVars();
				joinGroupCall(false);
			}else {
				// Appended after a ';', keeping the "name,num;name,num" layout the other methods
				// split on.
				GroupCall.group += ";" + group.getName() + "," + group.getNum();
			}
			ActionManager.getInstance().firedynamicGroupCmdChain(dyncmd);
		}
	}
	
	public ArrayList<DynamicGroup> getDynamicGroups() {
		return GroupCall.dynamicGroups;
	}


	/**
	 * Joins the dynamic groups as "A,1;B,2" with no trailing ';', or returns "" when there are
	 * none.
	 */
	public String getDynamicGroupsString() {
		String dyn = "";
		for (int i = 0; i < GroupCall.dynamicGroups.size(); i++) {
			DynamicGroup g = GroupCall.dynamicGroups.get(i);
			dyn += g.getName() + "," + g.getNum() + ";";
		}
		if ("".equals(dyn)) {
			return "";
		}
		return dyn.substring(0, dyn.length() - 1);
	}
	

	/**
	 * The dynamic list is checked first, but a matching entry in the group string overrides it;
	 * with no match the result is "".
	 */
	public String getDynamicGroupName(String groupNum){
		String groupName = "";
		for (int i = 0; i < GroupCall.dynamicGroups.size(); i++) {
			if (groupNum.equals(GroupCall.dynamicGroups.get(i).getNum())) {
				groupName = GroupCall.dynamicGroups.get(i).getName();
				break;
			}
		}
		if (GroupCall.group.contains(groupNum)) {
			String[] gs = GroupCall.group.split(";");
			for (int i = 0; i < gs.length; i++) {
				String num = GroupCall.getGroupNum(gs[i]);
				if (groupNum.equals(num)) {
					groupName = GroupCall.getGroupName(gs[i]);
					break;
				}
			}
		}
		return groupName;
	}
	

	/**
	 * Removes the group from the dynamic list and the group string, recomputes the default as
	 * handleGroupContent does, rejoins, then fires DELETE with a fallback group when a name was
	 * found.
	 */
	public void removeDynamicGroup(String groupNum) {
		String groupName = "";
		for (int i = 0; i < GroupCall.dynamicGroups.size(); i++) {
			if (groupNum.equals(GroupCall.dynamicGroups.get(i).getNum())) {
				groupName = GroupCall.dynamicGroups.get(i).getName();
				DordetiaLog.i("SipSession", "delete dynamic group in dynamic group: " + groupName);
				GroupCall.dynamicGroups.remove(i);
				break;
			}
		}
		if(GroupCall.group.contains(groupNum)){
			String[] gs = GroupCall.group.split(";");
			for (int i = 0; i < gs.length; i++) {
				String num = GroupCall.getGroupNum(gs[i]);
				if (groupNum.equals(num)) {
					groupName = GroupCall.getGroupName(gs[i]);
					// Removal keeps the separators valid: from "A,1;B,2;C,3" removing 3 gives
					// "A,1;B,2", removing 2 gives "A,1;C,3", and removing the only entry gives "".
					if (i == gs.length - 1) {
						if (gs.length > 1) {
							GroupCall.group = GroupCall.group.replace(";"+gs[i], "");
						}else {
							GroupCall.group = GroupCall.group.replace(gs[i], "");
						}
						GroupCall.group = GroupCall.group.replace(gs[i], "");
					}else {
						GroupCall.group = GroupCall.group.replace(gs[i] + ";", "");
					}
					DordetiaLog.i("SipSession", "delete dynamic group in ptt group: " + groupName);
					break;
				}
			}
		}
		
		// An emptied list clears both default and target; otherwise the default is recomputed and
		// a join is sent even if the removed group was not the default.
		if ("".equals(GroupCall.group)) {
			GroupCall.defaultGroup = "";
			GroupCall.newDefaultGroup = "";
			GroupCall.initGroupVars();
		}else {
			String[] gs = GroupCall.group.split(";");
			if(gs[gs.length-1].contains("99999") && gs.length>1) {
				GroupCall.defaultGroup = gs[gs.length-2];
			} else {
				GroupCall.defaultGroup = gs[gs.length-1];
			}
			GroupCall.newDefaultGroup = GroupCall.defaultGroup;
			GroupCall.initGroupVars();
			joinGroupCall(false);
		}
		if (! "".equals(groupName)) {
			DynamicGroupCommand dyncmd = new DynamicGroupCommand(DynamicGroupCommand.Command.DELETE, groupNum, groupName, "");
			String g = "";
			try {
				// getDynamicGroupName returns "" when the previous group is no longer known; that
				// empty result makes the assigned group the fallback.
				g = getDynamicGroupName(GroupCall.getGroupNum(GroupCall.previousGroup));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if("".equals(g)){
				GroupCall.previousGroup = GroupCall.assignedGroup;
			}
			
			// When the default still contains the removed number, the command's fallback is the
			// assigned or previous group; otherwise it is the current default.
			if (GroupCall.defaultGroup.indexOf(groupNum) > -1) {
				if ("".equals(g)) {
					dyncmd.setPreviousGroup(GroupCall.assignedGroup);
				}else {
					dyncmd.setPreviousGroup(GroupCall.previousGroup);
				}
			}else{
				dyncmd.setPreviousGroup(GroupCall.defaultGroup);
			}
			
			ActionManager.getInstance().firedynamicGroupCmdChain(dyncmd);
			// In that same case the target moves to the previous group, or to the assigned group
			// when the previous one contains 99999 or is unknown, and a second join follows.
			if (GroupCall.defaultGroup.indexOf(groupNum) > -1) {
				if (GroupCall.previousGroup.indexOf("99999") > -1 || "".equals(g)) {
					GroupCall.previousGroup = GroupCall.assignedGroup;
				}
				GroupCall.newDefaultGroup = GroupCall.previousGroup;
				joinGroupCall(false);
			}
		}
		
	}

	public String getLocalIp() {
		return localIp;
	}

	public boolean isLocalMode() {
		return localMode;
	}
	

	/**
	 * Stops the re-INVITE schedule; register can start it again only after this has cleared the
	 * field.
	 */
	public void stopInviteUpdate() {
		if (inviteUpdateExecutor != null) {
			inviteUpdateExecutor.shutdownNow();
			inviteUpdateExecutor = null;
		}
	}

	/** 当前组呼是否可以释放话权 */
	public boolean canReleaseTalking() {
		// Delegates to the current audio call record; no call means false.
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
		return callInfoBean != null && callInfoBean.isGroupCallCanReleaseTalking();
	}

	/** 释放话权 */
	public void releaseTalking() {
		// Marks the talk released on the record when a call exists, then always sends the cancel
		// INFO and clears groupCalledFlag through endGroupCall(true).
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(callContext.getCallInfoList(), "audioCall");
		if (callInfoBean != null) {
			callInfoBean.getGroupCallStatus().setTalkReleased(true);
		}
		endGroupCall(true);
	}

	public boolean isTalkingAborted() {
		return shouldQuitGroupCall();
	}

	public void setCurrentGroup(String group) {
		GroupCall.newDefaultGroup = group;
	}

	public String getCurrentGroup() {
		return GroupCall.newDefaultGroup;
	}

	public void setCurrentGroupName(String name) {
		GroupCall.clickGroupName = name;
	}

	/**
	 * Only true has an effect: it points the target group back at the default; false leaves the
	 * target as it is.
	 */
	public void setInDefaultGroup(boolean inDefaultGroup) {
		if (inDefaultGroup) {
			GroupCall.newDefaultGroup = GroupCall.defaultGroup;
		}
	}

	/** 组号码列表，以","分隔 */
	public String getGroupNumbers() {
		// Lists the number of each non-empty entry with a trailing comma, e.g. two groups give
		// "n1,n2,"; an empty group string gives "".
		StringBuilder sb = new StringBuilder();
		for (String g : GroupCall.group.split(";")) {
			if (!"".equals(g)) {
				sb.append(GroupCall.getGroupNum(g)).append(',');
			}
		}
		return sb.toString();
	}

	public void setActiveGroup(String group) {
		GroupCall.defaultGroup = group;
	}

	public void setGroupCreating(boolean creating) {
		GroupCall.isGroupCaller = creating;
	}

	/**
	 * Forwards to sendPttInfo with holdVideo false.
	 */
	public void sendPttRequest(CallInfoBean callInfoBean, String operation, String callId) {
		sendPttInfo(callInfoBean, operation, false);
	}
}
