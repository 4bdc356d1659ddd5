/*
 * Handles SIP INFO traffic for a call held in the listener's shared call list, using the text of
 * the Ptt-Extension header or a custom header to drive talk-right (push-to-talk) state and
 * video-meeting mute commands. handleRequest finds the call bean, branches on its call state,
 * answers with OK where it acts, updates the bean and notifies listeners or action chains.
 * handleResponse and handleTimeout deal with replies to, or timeouts of, INFO requests sent from
 * this side, mostly talk-right applications, and both finish by delegating to the base class. All
 * three handlers are synchronized on the processor, so they never run at the same time.
 */
package com.dordetia.jsoa.sip.processor;

import android.content.SharedPreferences;

import com.dordetia.jainsip.javax.sip.message.SIPRequest;
import com.dordetia.jainsip.javax.sip.message.SIPResponse;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.jsoa.sip.event.VideoMeetAudioEvent;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.SipException;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.header.Header;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

import java.util.regex.Matcher;

public class InfoProcessor extends MethodProcessor {
	private SharedPreferences mPreferences;
	/**
	 * Holds the account name from shared preferences; it is the test for whether a talk-right
	 * status line names this user.
	 */
	private String username="";
	public InfoProcessor(final SipManager sipSession, final SipSessionService2 listener) {
		super(sipSession, listener);
		mPreferences=CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	@Override
	public synchronized boolean handleRequest(final RequestEvent requestEvent) {
		DordetiaLog.v("InfoProcessor", "processRequest: " + requestEvent);
		// Read again on every request, so a changed account name is used without rebuilding the
		// processor.
		username = mPreferences.getString("username","");
		final SIPRequest sipRequest = (SIPRequest) requestEvent.getRequest();
		final String key = SipUtil.getKey(sipRequest);
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(this.listener.getCallInfoList(), key);
		if (null == callInfoBean) {
			// When no bean matches the request's key, an audio-channel call is used instead, so a
			// point-to-point INFO still reaches the active call.
			callInfoBean = SipUtil.getCallInfoBeanOneByChannel(this.listener.getCallInfoList(), "audioCall");
		}
		DordetiaLog.v("InfoProcessor", "callInfoBean:" + (callInfoBean == null));
		if (callInfoBean != null) {
			DordetiaLog.v("InfoProcessor", callInfoBean.getCallState().toString());
		}
		if (null == callInfoBean) {
			// With no call at all, false reports the request as unhandled and no response is sent.
			return false;
		} else {
			if ((callInfoBean.getCallState() == State.IN_INCOMING_CALL) || (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL)) {
				//简单呼叫
				SipUtil.sendResponse(requestEvent, Response.OK);
				final Header callerNumber = sipRequest.getHeader("Ptt-Extension");
				// Single-call talk right: status 0 means the right was released; status 1 without
				// this username means another party holds it; status 1 containing this username
				// means this user holds it. Each branch passes its own code (0, 1 or 3) to the
				// global listener.
				if(callerNumber!=null && callerNumber.toString().indexOf("ceictptt status 0")>0){
					DordetiaLog.v("singleCallTest:","收到INFO(释放话权)");
					DordetiaLog.v("singleCallTest:","设置监听");
					CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(0);
					//设置状态为 未获取话权
					callInfoBean.setScPttState(State.SC_HAVENOT_RIGHT);
					
				}else if(callerNumber!=null && callerNumber.toString().indexOf("ceictptt status 1")>0
						&& !callerNumber.toString().contains(username)){
					DordetiaLog.v("singleCallTest:","收到请求话权INFO, scPttState:"+callInfoBean.getScPttState());
					CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(1);
					//设置状态为 未获取话权
					callInfoBean.setScPttState(State.SC_HAVENOT_RIGHT);
					
				}else if(callerNumber!=null && callerNumber.toString().indexOf("ceictptt status 1")>0
						&& callerNumber.toString().contains(username)){
					CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(3);
					callInfoBean.setScPttState(State.SC_HAVE_RIGHT);
				}
			} else if (callInfoBean.getCallState() == State.IN_WAIT_GROUP_CALL || callInfoBean.getCallState() == State.INCOMING || callInfoBean.getCallState() == State.OUTBOUND) {

				DordetiaLog.v("InfoProcessor", "add info request to pending info list, state is " + callInfoBean.getCallState());
				// No response is sent in this branch; the request is kept on the bean while the
				// call is still being set up.
				callInfoBean.addPendingInfo(requestEvent);
			} else if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO || callInfoBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {
				// The video branches answer with OK.
				SipUtil.sendResponse(requestEvent, Response.OK);
				final Header header = sipRequest.getHeader("Dordetia-Hdr");
				if (header != null) {
					final String headerValue = header.toString();
					// A command is acted on only when the header text contains this call's meeting
					// id.
					if (!"".equals(headerValue) && !"".equals(callInfoBean.getVideoMeetId())) {
						if (headerValue.indexOf(callInfoBean.getVideoMeetId()) != -1) {
							// unmute must be tested first because "mute" is contained in "unmute";
							// with the order reversed every unmute would be taken as mute.
							if (headerValue.indexOf("unmute") != -1) {
								ActionManager.getInstance().fireVideoMeetAudioChain(new VideoMeetAudioEvent("unmute"));
								callInfoBean.setVideoMeetCommand("unmute");
								DordetiaLog.d("InfoProcessor", "video meet command: unmute");
							} else if (headerValue.indexOf("mute") != -1) {
								ActionManager.getInstance().fireVideoMeetAudioChain(new VideoMeetAudioEvent("mute"));
								callInfoBean.setVideoMeetCommand("mute");
								DordetiaLog.d("InfoProcessor", "video meet command: mute");
							}
						}
					}
				}

			} else if (callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
				SipUtil.sendResponse(requestEvent, Response.OK);
				final Header callerNumber = sipRequest.getHeader("Ptt-Extension");
				// Group call: accept sets NO_RIGHT; reject first ends this user's talk if the bean
				// allows it, then sets HAVE_RIGHT.
				if (callerNumber != null && callerNumber.toString().indexOf("ceictptt accept") > 0) {
					callInfoBean.setGroupState(State.NO_RIGHT);
					this.listener.fireGroupStateChange(State.NO_RIGHT);
				} else if (callerNumber != null && callerNumber.toString().indexOf("ceictptt reject") > 0) {
					DordetiaLog.v("InfoProcessor", "processRequest, ceictptt reject");
					this.releaseTalkingIfNeeded(callInfoBean.isGroupCallCanReleaseTalking());
					callInfoBean.setGroupState(State.HAVE_RIGHT);
					this.listener.fireGroupStateChange(State.HAVE_RIGHT);
				} else if (callerNumber != null && callerNumber.toString().indexOf("ceictptt status") > 0) {
					// Status lines carry two fields; capture 1 becomes the status and capture 2
					// the talker's number in the event.
					final Matcher m = this.sipManager.matchPattern(".*ceictptt status (.*) (.*)", callerNumber.toString());
					if (m.find()) {
						final GroupStatueEvent event = new GroupStatueEvent(m.group(1), m.group(2));
						// Status 0, or any status while the bean allows releasing talk, is handled
						// as a release: HAVE_RIGHT is set and the chain fired only when the number
						// is the recorded talker, and this user's own talk is marked released when
						// the number is the profile's.
						if ("0".equals(event.getStatue()) || callInfoBean.isGroupCallCanReleaseTalking()) {
							this.releaseTalkingIfNeeded(callInfoBean.isGroupCallCanReleaseTalking());
							if (event.getNum().equals(this.sipManager.getTalkNum())) {
								ActionManager.getInstance().fireGroupStatueInfoChain(event);
								callInfoBean.setGroupState(State.HAVE_RIGHT);
								this.listener.fireGroupStateChange(State.HAVE_RIGHT);
							}
							if (event.getNum().equals(this.sipManager.getProfile().getNumber())) {
								callInfoBean.getGroupCallStatus().setTalkReleased(true);
							}
						} else {
							// Any other status records the number as the current talker, marks
							// this user's talk as not released when it is them, sets NO_RIGHT,
							// then fires the chain.
							this.sipManager.setTalkNum(event.getNum());
							if (event.getNum().equals(this.sipManager.getProfile().getNumber())) {
								callInfoBean.getGroupCallStatus().setTalkReleased(false);
							}

							callInfoBean.setGroupState(State.NO_RIGHT);
							this.listener.fireGroupStateChange(State.NO_RIGHT);

							ActionManager.getInstance().fireGroupStatueInfoChain(event);
						}
					} else {
						// Status text without the two fields resets to HAVE_RIGHT and clears the
						// global group-called flag.
						callInfoBean.setGroupState(State.HAVE_RIGHT);
						this.listener.fireGroupStateChange(State.HAVE_RIGHT);
						GroupCall.groupCalledFlag = false;
					}
				} else if (callerNumber != null && callerNumber.toString().indexOf("ceictptt forcecancel") > 0) {
					callInfoBean.setGroupState(State.HAVE_RIGHT);
					this.listener.fireGroupStateChange(State.HAVE_RIGHT);
				} else if (callerNumber != null && callerNumber.toString().indexOf("ceictptt mute") > 0) {
					// A mute line with one number is handled like status "1" for that number.
					final Matcher m = this.sipManager.matchPattern(".*ceictptt mute (.*)", callerNumber.toString());
					if (m.find()) {
						final GroupStatueEvent event = new GroupStatueEvent("1", m.group(1));
						this.sipManager.setTalkNum(event.getNum());
						if (event.getNum().equals(this.sipManager.getProfile().getNumber())) {
							callInfoBean.getGroupCallStatus().setTalkReleased(false);
						}

						callInfoBean.setGroupState(State.NO_RIGHT);
						this.listener.fireGroupStateChange(State.NO_RIGHT);

						ActionManager.getInstance().fireGroupStatueInfoChain(event);
					}
				}
			} else {
				DordetiaLog.d("InfoProcessor", "else >>> callInfoBean.getCallState():" + callInfoBean.getCallState());
				try {
					// Any other call state: the client transaction kept on the bean is cancelled,
					// then the call is removed from the list and its extra headers. If creating or
					// sending fails, the exception is printed, the bean stays in the list, and
					// true is still returned.
					final Request cancelRequest = callInfoBean.getResponseEvent().getClientTransaction().createCancel();
					SipUtil.sendRequest(this.sipManager.getSipProvider(), cancelRequest, Response.TRYING);
					callInfoBean.setCallState(State.GROUP_HANG_UP);
					callInfoBean.setGroupState(State.IDLE);
					this.listener.fireGroupStateChange(State.IDLE);
					this.listener.getExtraHeaders().remove(callInfoBean.getCallKey());
					this.listener.getCallInfoList().remove(callInfoBean);
				} catch (final SipException e2) {
					e2.printStackTrace();
				} catch (final Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Ends this user's group talk only when the caller allows a release and the SIP manager
	 * reports that a talk can be requested.
	 */
	private void releaseTalkingIfNeeded(final boolean groupCallCanReleaseTalking) {
		if (groupCallCanReleaseTalking) {
			DordetiaLog.d("InfoProcessor", "re-releaseTalking");

			if (this.sipManager.canRequestTalk()) {
				DordetiaLog.d("InfoProcessor", "re-releaseTalking, groupCallCanReleaseTalking == true");
				this.sipManager.endGroupCall(true);
			}
		}
	}

	@Override
	public synchronized boolean handleResponse(final ResponseEvent responseEvent) {
		final SIPResponse sipResponse = (SIPResponse) responseEvent.getResponse();
		final String key = SipUtil.getKey(sipResponse);
		// Responses are matched by key; one with no known call goes straight to the base class.
		final CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(this.listener.getCallInfoList(), key);
		if (callInfoBean == null) {
			return super.handleResponse(responseEvent);
		}
		final int responseCode = sipResponse.getStatusCode();
		if (responseCode == 200) {
			// A 200 on a single call: accept passes code 2 and sets SC_HAVE_RIGHT; reject clears
			// the requesting flag, passes code 4 and sets SC_HAVENOT_RIGHT.
			if ((callInfoBean.getCallState() == State.IN_INCOMING_CALL) || (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL)) {
				if (sipResponse.toString().indexOf("ceictptt accept") > 0) {
					DordetiaLog.v("InfoProcessor", "收到申请话权成功INFO");
					CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(2);
					//设置状态为 已获取话权
					callInfoBean.setScPttState(State.SC_HAVE_RIGHT);
				} else if (sipResponse.toString().indexOf("ceictptt reject") > 0) {
					DordetiaLog.v("InfoProcessor", "收到申请话权失败INFO");
					callInfoBean.setScPttRequesting(false);
					CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(4);
					//设置状态为 未获取话权
					callInfoBean.setScPttState(State.SC_HAVENOT_RIGHT);
					
				}
			} else {

				// For other call states a 200 whose text contains reject still means the
				// application failed: the bean is marked rejected, talk is released if allowed,
				// and listening resumes with the current audio call state.
				if (sipResponse.toString().indexOf("ceictptt reject") > 0) {

					callInfoBean.setGroupApplyRejected();
					// apply failed
					this.releaseTalkingIfNeeded(true);
					GroupCall.groupCalledFlag = false;
					final ResumeListeningEvent event = new ResumeListeningEvent(this.listener.getAudioCallState());
					ActionManager.getInstance().fireResumeListeningChain(event);
				} else {
					// apply OK
					if (callInfoBean.isGroupApplying()) {
						DordetiaLog.v("InfoProcessor", "setGroupApplyOK");
						callInfoBean.setGroupApplyOK();
					}
				}

			}
		} else if (responseCode == 481) {
			DordetiaLog.v("InfoProcessor", "CALL_OR_TRANSACTION_DOES_NOT_EXIST setGroupApplyFailed");
			// 481 means the peer no longer knows the call: it is set to GROUP_HANG_UP with IDLE
			// group state, removed from the list and extra headers, its active group status
			// finished, and joinGroupCall(false) is called.
			callInfoBean.setCallState(State.GROUP_HANG_UP);
			callInfoBean.setGroupState(State.IDLE);
			this.listener.fireGroupStateChange(State.IDLE);
			this.listener.getCallInfoList().remove(callInfoBean);
			this.listener.getExtraHeaders().remove(callInfoBean.getCallKey());

			if (callInfoBean.getGroupCallStatus().isActive()) {
				callInfoBean.getGroupCallStatus().setFinished(true);
			}

			this.sipManager.joinGroupCall(false);
		} else {
			DordetiaLog.v("InfoProcessor", "setGroupApplyFailed");
			// Any status code other than 200 and 481 counts as a failed application.
			callInfoBean.setGroupApplyFailed();
			GroupCall.groupCalledFlag = false;
		}

		return super.handleResponse(responseEvent);
	}

	@Override
	public synchronized boolean handleTimeout(final TimeoutEvent timeoutEvent) {
		DordetiaLog.d("InfoProcessor", timeoutEvent.toString());
		String key = "";
		// The key comes from whichever transaction timed out, server or client.
		if (timeoutEvent.isServerTransaction()) {
			key = SipUtil.getKey(timeoutEvent.getServerTransaction().getRequest());
		} else {
			key = SipUtil.getKey(timeoutEvent.getClientTransaction().getRequest());
		}
		final CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(this.listener.getCallInfoList(), key);

		if (callInfoBean != null) {
			switch (callInfoBean.getGroupState()) {
			// A timeout while the group state is still IDLE marks the call GROUP_NOT_ESTABLISHED;
			// other group states leave the call state as it is.
			case IDLE:
				DordetiaLog.d("INFO processor", "Set to " + State.GROUP_NOT_ESTABLISHED);
				callInfoBean.setCallState(State.GROUP_NOT_ESTABLISHED);
				break;
			default:
				DordetiaLog.d("INFO processor", "other state ");
				break;

			}
			// A timed-out application is handled like a rejected one: marked failed, talk released
			// if allowed, and listening resumed.
			if (callInfoBean.isGroupApplying()) {
				DordetiaLog.d("INFO processor", "group apply failed, resume event ");
				callInfoBean.setGroupApplyFailed();
				this.releaseTalkingIfNeeded(true);
				GroupCall.groupCalledFlag = false;
				final ResumeListeningEvent event = new ResumeListeningEvent(this.listener.getAudioCallState());
				ActionManager.getInstance().fireResumeListeningChain(event);
			}
		}
		return super.handleTimeout(timeoutEvent);
	}

	@Override
	public synchronized String getHandlerName() {
		return "INFO";
	}

}
