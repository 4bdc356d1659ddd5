/*
 * Handles an incoming ACK by deciding whether the call it confirms may take its media channel,
 * then establishing the call. Audio and video follow opposite rules set by
 * JsoaGlobalVar.groupCallPrefer. Group-status info saved on the call is announced. In half-duplex
 * mode the call gives up talk right at once, and INFO requests queued on the call before the ACK
 * are replayed in order.
 */
package com.dordetia.jsoa.sip.processor;

import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;

public class AckProcessor extends MethodProcessor {

	public AckProcessor(SipManager sipSession, SipSessionService2 sipSessionService2) {
		super(sipSession, sipSessionService2);
	}

	@Override
	public boolean handleRequest(RequestEvent event) {
		boolean passed = true;

		DordetiaLog.v("AckProcessor", " 收到ACK请求，建立通话");
		
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(sipSession.getCallInfoList(), SipUtil.getKey(event.getRequest()));
        if (callInfoBean.getChannelType().equals("audio")) {
            // With group calls preferred, a busy audio channel is released for this call;
            // otherwise a busy channel or a pending group call marks it not passed.
            if(JsoaGlobalVar.groupCallPrefer)
            {
            	if(sipSession.getCallMedia().isBusy())
            	{
            		sipSession.getCallMedia().release();
            	}
            }
            else if (sipSession.getCallMedia().isBusy() || callInfoBean.isGroupCallPending()) {
            	passed = false;
            }

            GroupStatueEvent event2 = callInfoBean.getGroupStatueEvent();
            if (event2 != null) {
            	//收到呼叫成功消息，保存当前发言人
            	sipManager.setTalkNum(event2.getNum());
                ActionManager.getInstance().fireGroupStatueInfoChain(event2);
            }

            if (callInfoBean.getState() == State.IN_GROUP_CALL
					&& !callInfoBean.isGroupCallPending()) {
                ActionManager.getInstance().fireInGroupCallChain(null);
            }

            DordetiaLog.v("AckProcessor", "建立audio   通话");

        } else {
            // 视频通话
            DordetiaLog.v("AckProcessor", "建立audiovideo  通话");
			// The reverse of audio: with group calls preferred a busy aux channel refuses this
			// call; otherwise the busy one is released.
			if(JsoaGlobalVar.groupCallPrefer)
			{
				if(sipSession.getAuxMedia().isBusy())
				{
					passed = false;
				}
			}
			else
			{
				if(sipSession.getAuxMedia().isBusy())
				{
					sipSession.getAuxMedia().release();
				}
			}

        }

        // passed only changes how the call is established; the method returns true either way.
        SipUtil.establishCall(sipManager, event, passed);

		// 单双工模式下，收到新的通话时发送cancel信息
		SharedPreferences prefs = CmaSipPhoneHelper.getInstance()
				.getSharedPreferences();
		if (prefs.getBoolean("duplexHalf", false)) {
			// Marked pending before the INFO is sent, and afterwards the call holds no talk right.
			callInfoBean.setCancelPending(true);  
			SipSessionService2.getExistingInstance().getSipSession().sendPttInfo(callInfoBean, "ceictptt cancel", true);
			callInfoBean.setRightState(State.SC_HAVENOT_RIGHT);			
			DordetiaLog.v("AckProcessor", "被叫时（true）发送INFO消息");
		}

		// Replayed only after establishCall, so queued INFO requests act on the established call;
		// polling until null empties the queue.
		RequestEvent pendingRequestEvent = callInfoBean.pollPendingInfo();
		while(pendingRequestEvent != null) {
			
			DordetiaLog.v("AckProcessor", "handle pending info request event " + pendingRequestEvent.toString());
			sipManager.processRequest(pendingRequestEvent);
			pendingRequestEvent = callInfoBean.pollPendingInfo();
		}
		return true;
	}

	@Override
	public String getHandlerName() {
		return "ACK";
	}
}
