/*
 * Keeps one process-wide SIP stack, created and started from the profile passed to the first
 * successful getInstance call, and at most one current SipManager bound to that stack.
 * createSipManager destroys the previous manager against the stack before it builds a new one from
 * the given profile and listener. destroySipManager tears down the manager it is given and clears
 * it as current only when it is the current one. Stack settings come from createSipStack, which
 * also adds an outbound proxy built from the profile when the profile has one.
 */
package com.dordetia.jsoa.sip.core;

import android.text.TextUtils;

import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.SipException;
import custom.javax.sip.SipFactory;
import custom.javax.sip.SipStack;

import java.util.Properties;

public final class SipSessionFactory {

    private static SipSessionFactory instance;

    private SipStack sipStack = null;
    private SipManager sipManager = null;

    /**
     * Throws SipException if the stack cannot be created or started; getInstance then logs the
     * error and returns null.
     */
    private SipSessionFactory(SipProfile profile) throws SipException {
        sipStack = createSipStack(profile);
        sipStack.start();
        DordetiaLog.v("SipSessionFactory", "sipStack start");
    }
    
    /**
     * Later calls return the existing instance and ignore their profile. If construction fails,
     * instance stays null, so the next call tries again.
     */
    public static SipSessionFactory getInstance(SipProfile profile){
    	
		try{
		    if(instance == null){
			    instance = new SipSessionFactory(profile);
		    }
		    return instance; 
		}catch(Exception t){
			DordetiaLog.e("SipSessionFactory",t.toString());
			return null;
		}
    	
    }

    public SipManager createSipManager(final SipProfile profile, final SipEventListener sipEventListener) {

        // The previous manager is destroyed first; if that fails, the error is logged and the new
        // manager is still built.
        if(sipManager != null){
            try {
                sipManager.destroy(sipStack);
            } catch (Exception e) {
                DordetiaLog.e("SipSessionFactory", e.toString(), e);
            }
        }

        try {
            // The listener must be a SipSessionService2. Any other type throws ClassCastException
            // here, which is caught below, and null is returned.
            sipManager = new SipManager(profile, sipStack, (SipSessionService2) sipEventListener);
        } catch (Exception e) {
            DordetiaLog.e("SipSessionFactory", e.toString(), e);
            return null;
        }
        DordetiaLog.v("SipSessionFactory", "create SipManager");
        return sipManager;
    }

    public void destroySipManager(SipManager sipManager) {
    	
        try {
        	
           if(sipManager != null){
               // The field is cleared only when the argument is the current manager, so destroying
               // an older manager leaves the current one in place.
               if(this.sipManager == sipManager){
                   this.sipManager = null;
               }
               sipManager.destroy(sipStack);
           }
           
        } catch (Exception e) {
            DordetiaLog.e("SipSessionFactory", e.toString());
        }
    }

    private SipStack createSipStack(SipProfile profile) throws SipException {
		
		SipFactory sipFactory = null;
		SipStack sipStack;
		sipFactory = SipFactory.getInstance();
		// The stack is relocated to com.dordetia.jainsip (see the build), and so are its property keys.
		sipFactory.setPathName("com.dordetia.jainsip");

		Properties properties = new Properties();

		properties.setProperty("custom.javax.sip.STACK_NAME", generateStackName());
		// The stack runs with a single pool thread, aggressive cleanup, and 2048-byte UDP send and
		// receive buffers.
		properties.setProperty("com.dordetia.jainsip.javax.sip.THREAD_POOL_SIZE", "1");
		properties.setProperty("com.dordetia.jainsip.javax.sip.AGGRESSIVE_CLEANUP", "true");

		properties.setProperty("com.dordetia.jainsip.javax.sip.RECEIVE_UDP_BUFFER_SIZE", "2048");
		properties.setProperty("com.dordetia.jainsip.javax.sip.SEND_UDP_BUFFER_SIZE", "2048");
		String outboundProxy = profile.getOutboundProxy();
		
		if(!TextUtils.isEmpty(outboundProxy)){
			
			DordetiaLog.v("SipSessionFactory", "outboundProxy is " + outboundProxy);
			// The proxy is written as "address:port/transport"; for example, host with port 5060
			// and UDP gives "host:5060/UDP".
			final StringBuffer proxyProperty = new StringBuffer(outboundProxy).append(":").append(profile.getPort()).append("/").append(profile.getTransport());
			
			// no outbound proxy is set for port 12345
			if(profile.getPort() != 12345){
				properties.setProperty("custom.javax.sip.OUTBOUND_PROXY", proxyProperty.toString());
			}
		}
		
	    sipStack = sipFactory.createSipStack(properties);
	    
	    return sipStack;
    }

    private String generateStackName() {
    	
    	// The time suffix gives each stack a distinct name, e.g. "dordetia-stack-123456".
    	return new StringBuilder("dordetia").append("-stack-").append(System.currentTimeMillis()).toString();
    
    }
	
}
