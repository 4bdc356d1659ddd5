/*
 * Base class for per-method SIP handlers. Subclasses name their method through getHandlerName and
 * override the request and response hooks, which here decline every event by returning false. A
 * transaction timeout is logged and, outside local mode, reported to the session service as
 * NETWORK_EXCEPTION. When a response carries a digest challenge, retryWithAuthorization copies the
 * challenged request, answers the challenge through buildAuthorizationHeader and sends the copy on
 * a new client transaction, and the client nonce used is kept for getCnonce. The handlers and the
 * header builder are synchronized on the instance, so one processor deals with one event at a
 * time.
 */
package com.dordetia.jsoa.sip.core;

import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.ClientTransaction;
import custom.javax.sip.InvalidArgumentException;
import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.address.SipURI;
import custom.javax.sip.header.AuthorizationHeader;
import custom.javax.sip.header.CSeqHeader;
import custom.javax.sip.header.ProxyAuthenticateHeader;
import custom.javax.sip.header.WWWAuthenticateHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

public abstract class MethodProcessor {

    /**
     * Client nonce from the last digest computed in buildAuthorizationHeader; it stays null until
     * a header has been built.
     */
    private String cnonce;
    protected final SipManager sipManager;
    /**
     * listener and sipSession are both set from the same constructor argument, so they always
     * refer to the same object.
     */
    protected final SipSessionService2 listener;
    protected final SipSessionService2 sipSession;

    public MethodProcessor(SipManager sipService, SipSessionService2 listener) {
        sipManager = sipService;
        this.listener = listener;
        this.sipSession = listener;
    }

    public abstract String getHandlerName();

    /** The SIP method this processor is registered for. */
    public String getMethod() {
        return getHandlerName();
    }

    /**
     * Default for subclasses: false tells the caller the request was not handled here.
     */
    public synchronized boolean handleRequest(RequestEvent event) {
        return false;
    }

    public synchronized boolean handleResponse(ResponseEvent event) {
        return false;
    }

    /**
     * Always returns false; in local mode the timeout is only logged and the listener is not told.
     */
    public synchronized boolean handleTimeout(TimeoutEvent event) {
        DordetiaLog.d("message", State.NETWORK_EXCEPTION.getCode());
        if(!sipManager.isLocalMode()){
            listener.onStateChanged(State.NETWORK_EXCEPTION);
        }
        return false;
    }

    /**
     * Returns true only when the copy with credentials was handed to a new client transaction
     * without an exception. A missing original request, a CSeq that cannot be set, a challenge
     * with no realm, a build failure or a send error all give false, and in each of those cases
     * nothing is sent.
     */
    public synchronized boolean retryWithAuthorization(SipManager sipService, ResponseEvent event) {

        Response response = event.getResponse();
        ClientTransaction clientTrans = event.getClientTransaction();
        Request currentRequest = clientTrans.getRequest();

        if(currentRequest == null) {
            DordetiaLog.w("MethodProcessor", "The request has not been retrieved. Ignore it!");
            return false;
        }

        // The challenged request serves as the template, and all changes are made to the clone.
        Request clonedRquest = (Request) currentRequest.clone();

        CSeqHeader cSeqHeader = (CSeqHeader) clonedRquest.getHeader(CSeqHeader.NAME);
        try {
            // A request resent with credentials needs a fresh sequence number, taken from
            // SipUtil.getSeq, so that the server does not take it for the challenged request.
            cSeqHeader.setSeqNumber(SipUtil.getSeq());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }

        AuthorizationHeader authHeader = buildAuthorizationHeader(sipService, response);

        if(authHeader == null) {
            DordetiaLog.w("MethodProcessor", "Authorization header is null, the request is not resent.");
            return false;
        }

        clonedRquest.setHeader(authHeader);
        // The old Via carries the branch of the challenged transaction; removing it keeps that
        // branch from being reused by the new transaction.
        clonedRquest.removeHeader("Via");

        SipURI newSipURI = (SipURI) clonedRquest.getRequestURI();
        SipURI originSipURI = (SipURI)currentRequest.getRequestURI();
       

        DordetiaLog.v("MethodProcessor", "clonedRquest port:"+newSipURI.getPort());
        DordetiaLog.v("MethodProcessor", "origin Rquest port:"+originSipURI.getPort());

        // When the original request URI had no port (-1), the resent URI is given the default SIP
        // port 5060 explicitly.
        if(originSipURI.getPort() == -1){
            newSipURI.setPort(5060);        	
        }
        
        try {
        	DordetiaLog.d("MethodProcessor","clonedRequest:"+clonedRquest);
            sipService.getSipProvider().getNewClientTransaction(clonedRquest).sendRequest();
            return true;
        } catch (Exception e) {
            DordetiaLog.w("MethodProcessor", "Sent authorization request failed.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when neither challenge header gives a realm or when any step throws. Otherwise
     * it returns an Authorization header for a WWW-Authenticate challenge, or a
     * Proxy-Authorization header for a Proxy-Authenticate challenge. When both are present,
     * WWW-Authenticate is checked first and wins.
     */
    private synchronized AuthorizationHeader buildAuthorizationHeader(SipManager sipService, Response response) {
    	
        SipProfile account = sipService.getProfile();
        AuthorizationHeader ahead = null;

        try {
            WWWAuthenticateHeader wwwAhead = (WWWAuthenticateHeader) response.getHeader(WWWAuthenticateHeader.NAME);
            ProxyAuthenticateHeader pwwwAhead = (ProxyAuthenticateHeader) response.getHeader(ProxyAuthenticateHeader.NAME);
            CSeqHeader cSeqHeader = (CSeqHeader) response.getHeader(CSeqHeader.NAME);

            // The digest uri is built from the profile, not from the request URI: a server address
            // host and port 5060 give "sip:host:5060". The same string goes into the header's uri
            // parameter, so the server can recompute the same digest.
            String uri = "sip:"+account.getServerAddress()+":"+account.getPort();
            // The method comes from the response's CSeq, which names the method of the request
            // being answered, for example REGISTER.
            String method = cSeqHeader.getMethod();

            String nonce = null;
            String realm = null;
            String cnonce = null;
            String qop = null;

            if(wwwAhead != null) {
                qop = wwwAhead.getParameter("qop");
                nonce = wwwAhead.getNonce();
                realm = wwwAhead.getRealm();
                cnonce = wwwAhead.getParameter("cnonce");
            } else if (pwwwAhead != null) {
                qop = pwwwAhead.getParameter("qop");
                nonce = pwwwAhead.getNonce();
                realm = pwwwAhead.getRealm();
                cnonce = pwwwAhead.getParameter("cnonce");
            }

            // This branch is also taken when the response has neither challenge header, since
            // realm then stays null.
            if(realm == null) {
                DordetiaLog.w("MethodProcessor", "The realm is not part of the "+response.getStatusCode()+" response!");
                return null;
            }
            // The digest covers method and uri only, so a challenge with qop is answered with qop
            // auth, a nonce of the client's own and the first nonce count.
            if(qop != null) {
                qop = "auth";
                cnonce = null;
            }

            // The calculator takes realm, user, uri, nonce, password, method, cnonce, algorithm
            // and qop; its results are read afterwards through getResponse and getCnonce.
            DigestCalculator calculator =
                    new DigestCalculator();
            if(wwwAhead != null) {
                ahead = SipUtil.HEADER_FACTORY.createAuthorizationHeader(wwwAhead.getScheme());
                ahead.setParameter("algorithm", wwwAhead.getAlgorithm());

                calculator.calculate(realm, account.getUserName(),
                        uri, nonce,account.getPassword(), method, cnonce, wwwAhead.getAlgorithm(), qop);
            } else if (pwwwAhead != null) {
                ahead =SipUtil.HEADER_FACTORY.createProxyAuthorizationHeader(pwwwAhead.getScheme());
                ahead.setParameter("algorithm", pwwwAhead.getAlgorithm());

                calculator.calculate(realm, account.getUserName(),
                        uri, nonce, account.getPassword(), method, cnonce, pwwwAhead.getAlgorithm(), qop);
            }


            ahead.setParameter("username", account.getUserName());
            ahead.setParameter("realm", realm);
            ahead.setParameter("uri", uri);
            // One of the two challenge headers is non-null here, because a null realm has already
            // returned. An absent opaque is written as an empty value.
            String opaque = wwwAhead != null ? wwwAhead.getParameter("opaque") : pwwwAhead.getParameter("opaque");
            ahead.setParameter("opaque", opaque != null ? opaque : "");
            ahead.setParameter("nonce", nonce);

            String response2 = calculator.getResponse();
            ahead.setParameter("response", response2);
            // Kept on the instance so that getCnonce reports the nonce this header carries.
            this.cnonce = calculator.getCnonce();

            // qop, with the cnonce and nc that the digest covers, only when the challenge offered one.
            if(qop != null) {
                ahead.setParameter("qop", qop);
                ahead.setCNonce(this.cnonce);
                ahead.setNonceCount(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ahead;
    }

    public String getCnonce() {
        return this.cnonce;
    }

}
