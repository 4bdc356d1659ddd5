/*
 * Sets or clears a call-forward number by writing or deleting an Asterisk database entry in family
 * "nightserver", keyed by the stored username. Before each send it registers ForwardSipEvent and
 * adds itself as a listener on the current connection. onManagerEvent then hands the event's
 * result to the app's global listener.
 */
package com.dordetia.jsoa.mci;

import android.content.SharedPreferences;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerEventListener;
import org.asteriskjava.manager.action.DbDelAction;
import org.asteriskjava.manager.action.DbPutAction;
import org.asteriskjava.manager.event.ManagerEvent;
import org.asteriskjava.manager.response.ManagerResponse;

public class ForwardSipManager implements ManagerEventListener {

    /**
     * Read once from the helper when the class loads; it supplies both getInstance's argument and
     * the database key.
     */
    private static SharedPreferences preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    private static ForwardSipManager instance;
    private AsteriskConnectionManager connectionManager;

    public static ForwardSipManager getInstance(){
        if(instance == null){
            // The constructor's preferences only feed the connection manager; the database key
            // always comes from the static field.
            instance = new ForwardSipManager(preferences);
        }
        return instance;
    }

    public ForwardSipManager(SharedPreferences preferences){
        connectionManager = new AsteriskConnectionManager(preferences);
    }

	/**
	 * 设置重定向号码
	 */
	public ManagerResponse setForward(String forwardNumber){
		try{
			DbPutAction action = new DbPutAction();
            DordetiaLog.e("SipForwardEvent:","发送设置Action");
			action.setFamily("nightserver");
			action.setKey(preferences.getString("username",""));
			// The database entry holds nightserver/<username> = forwardNumber.
			action.setVal(forwardNumber);
			ManagerConnection connection = connectionManager.getConnection("on");
			// Done on every call because getConnection may return a newly created connection that
			// has no registrations yet.
			connection.registerUserEventClass(ForwardSipEvent.class);
			connection.addEventListener(this);
			return connection.sendAction(action);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	
	}
	
	/**
	 * 注销设置
	 */
	public ManagerResponse cancelForward(String forwardNumber){
		try{
			DbDelAction action = new DbDelAction();
            DordetiaLog.e("SipForwardEvent:","发送取消Action");
			action.setFamily("nightserver");
			action.setKey(preferences.getString("username",""));
			// Uses the same family and key as setForward, so this removes the entry that
			// setForward wrote.
			ManagerConnection connection = connectionManager.getConnection("on");
			connection.registerUserEventClass(ForwardSipEvent.class);
			connection.addEventListener(this);
			return connection.sendAction(action);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	  /**
	  * 处理ForwardSipEvent事件，将结果通知全局监听
	  */
	public void onManagerEvent(ManagerEvent event) {
		// Every other manager event on the connection is ignored.
		if (event instanceof ForwardSipEvent) {
			ForwardSipEvent forwardSipEvent = (ForwardSipEvent) event;
			String result = forwardSipEvent.getResult();
            // The result string may be null if the event carried none.
            CmaSipPhoneHelper.getInstance().getGlobalListener().onForwardSipResult(result);
		}
	}
}
