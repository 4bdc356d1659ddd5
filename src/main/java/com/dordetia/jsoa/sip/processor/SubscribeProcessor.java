/*
 * Handles SUBSCRIBE traffic. Incoming SUBSCRIBE requests get 200 OK. Responses to the device's own
 * subscriptions are retried with credentials on 401 or 407, and a 200 for "dordetia-struct"
 * schedules the next subscribeOrg on the listener's SIP handler, which keeps that subscription
 * refreshing. Timed-out "presence" and "dordetia-struct" subscriptions are resent later through
 * the same handler. handleResponse and handleTimeout always return false, and exceptions in them
 * are only printed.
 */
package com.dordetia.jsoa.sip.processor;

import android.net.sip.SipProfile;

import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.header.EventHeader;
import custom.javax.sip.header.ToHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

public class SubscribeProcessor extends MethodProcessor
{

  public SubscribeProcessor(SipManager paramSipSession, SipSessionService2 paramSipSessionService2)
  {
    super(paramSipSession, paramSipSessionService2);
  }

  @Override
  public  synchronized boolean handleResponse(ResponseEvent responseEvent)
  {
    try
    {
      int statusCode = responseEvent.getResponse().getStatusCode();
      // The Event header is read from the original request of the client transaction, not from the
      // response, because the event type decides how a 200 is treated.
      EventHeader eventHeader = (EventHeader)responseEvent.getClientTransaction().getRequest().getHeader("Event");
      if ((statusCode == 401) || (statusCode == 407)) {
        retryWithAuthorization(this.sipManager, responseEvent);
      }else if (statusCode == 200 && (eventHeader.getEventType().equals("presence")))
    {
      return false;
    }else if (statusCode == 200 && (eventHeader.getEventType().equals("dordetia-struct")))
    {
      // A 200 for dordetia-struct schedules the next refresh after registerInterval seconds, e.g. 60
      // becomes 60,000 ms.
      this.sipManager.setHasOrg(true);
      this.listener.getSipHandler().postDelayed(new Runnable()
      {
        public void run()
        {
          SubscribeProcessor.this.sipManager.subscribeOrg(SipManager.registerInterval);
        }
      }, SipManager.registerInterval * 1000);
    }else if (statusCode == 200 && (eventHeader.getEventType().equals("ptt-server"))){
      DordetiaLog.i("SubscribeProcessor", "subscribe dynamic group success");
    }
  }catch (Exception e){
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public  synchronized boolean handleRequest(RequestEvent requestEvent)
  {
    // Every incoming SUBSCRIBE is answered 200 OK, and the result of SipUtil.sendResponse is
    // returned as-is.
    return SipUtil.sendResponse(requestEvent,Response.OK);
  }

  @Override
  public  synchronized boolean handleTimeout(TimeoutEvent timeoutEvent){
    // The base class timeout handling runs first and its result is ignored.
    super.handleTimeout(timeoutEvent);
    try{
    if (!timeoutEvent.isServerTransaction()){
      // The To user name is the key into sipManager.getSubscribeRequests() for the original
      // request, and that request's Event header selects the retry. A missing entry makes the
      // request null, the resulting exception is caught, and nothing is retried.
      final ToHeader toHeader = (ToHeader)timeoutEvent.getClientTransaction().getRequest().getHeader("To");
      String str = new SipProfile.Builder(toHeader.getAddress().getURI().toString()).build().getUserName();
      Request request = (Request)this.sipManager.getSubscribeRequests().get(str);
      final EventHeader eventHeader1 = (EventHeader)request.getHeader("Event");
      // Presence and dordetia-struct subscriptions are retried after 30 s; other event types are not
      // retried.
      if (eventHeader1.getEventType().equals("presence")){
        this.listener.getSipHandler().postDelayed(new Runnable()
        {
          public void run()
          {
            try
            {
              // The To header is read again from the timed-out transaction when the task runs.
              // Here eventType holds the To user name, which is passed as the first argument of
              // subscribe with the presence content types and registerInterval.
              ToHeader toHeader = (ToHeader)timeoutEvent.getClientTransaction().getRequest().getHeader("To");
              String eventType = new SipProfile.Builder(toHeader.getAddress().getURI().toString()).build().getUserName();
              SubscribeProcessor.this.sipManager.subscribe(eventType, "presence", "multipart/related, application/rlmi+xml, application/pidf+xml", SipManager.registerInterval);
              return;
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
        }
                , 30 * 1000L);
      }else if (eventHeader1.getEventType().equals("dordetia-struct")){
        this.listener.getSipHandler().postDelayed(new Runnable()
        {
          public void run()
          {
            SubscribeProcessor.this.sipManager.subscribeOrg(SipManager.registerInterval);
          }
        }
        ,30 * 1000L);
      }
      }
    }catch (Exception e){
        e.printStackTrace();
    }
    return false;
  }

  @Override
  public  synchronized String getHandlerName(){
    return "SUBSCRIBE";
  }
}
