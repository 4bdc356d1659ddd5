/*
 * Handles UPDATE traffic. Incoming UPDATE requests get 200 OK, and any response is only logged and
 * reported as handled. A timeout hangs up the video call when the listener reports one, otherwise
 * the audio call.
 */
package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.message.Response;

public class UpdateProcessor extends MethodProcessor
{
  public UpdateProcessor(SipManager paramSipSession, SipSessionService2 paramSipSessionService2)
  {
    super(paramSipSession, paramSipSessionService2);
  }

  public synchronized String getHandlerName()
  {
    return "UPDATE";
  }

  public synchronized boolean handleRequest(RequestEvent requestEvent)
  {
    return SipUtil.sendResponse(requestEvent,Response.OK);
  }

  public synchronized boolean handleResponse(ResponseEvent responseEvent)
  {
    DordetiaLog.d("update", "network is connect");

    return true;
  }

  public synchronized boolean handleTimeout(TimeoutEvent timeoutEvent){
    // The base class handler runs first. A failed hangup is logged, and true is still returned.
    super.handleTimeout(timeoutEvent);
    DordetiaLog.d("update", "process Timeout");

    try{
      if (this.listener.isVideoCall()){
        this.listener.hangup(new HangupEvent("videoCall"), false);
      }else{
        this.listener.hangup(new HangupEvent("audioCall"), false);
      }
    } catch (Exception e){
      DordetiaLog.e("update", "process Timeout", e);
    }
    return true;
  }
}
