/*
 * Keeps one Asterisk Manager connection shared by every instance of the class and sends manager
 * actions over it. Each send goes through getConnection, which logs in again whenever the stored
 * connection is missing or not connected. Server address, port, username and password are read
 * from the SharedPreferences given to whichever instance triggers the reconnect. Every failure is
 * rethrown as an unchecked RuntimeException.
 */
package com.dordetia.jsoa.mci;

import android.content.SharedPreferences;

import java.io.IOException;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.ManagerConnectionState;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.ManagerAction;
import org.asteriskjava.manager.response.ManagerResponse;

public final class AsteriskConnectionManager {
    /**
     * Static, so all instances share one connection, guarded by the class lock in getConnection.
     */
    private static ManagerConnection connection;
    private SharedPreferences preferences = null;

    public AsteriskConnectionManager(SharedPreferences preferences){
        this.preferences = preferences;
    }

	public ManagerResponse sendAction(ManagerAction action) {
		// The default timeout is 60000 ms, which is 60 seconds.
		return sendActionWithTimeout(action,60000);
	}

	public ManagerResponse sendActionWithTimeout(ManagerAction action,long timeout) {
		// Goes through getConnection with event mask "on", so a dropped connection is rebuilt
		// before sending.
		ManagerConnection connection = this.getConnection("on");
		ManagerResponse response;
		try {
			response = connection.sendAction(action,timeout);
		} catch (Exception e) {
			// Checked and unchecked send failures alike reach the caller as RuntimeException.
			throw new RuntimeException(e);
		}
		return response;
	}

    /**
     * 获取属于客户端SIP编程接口连接Asterisk服务器的管理器实例，未连接时重新创建并登录
     */
    public ManagerConnection getConnection(String eventMask) {
		// Locks on the class rather than the instance because the connection field is static.
		synchronized (AsteriskConnectionManager.class) {
		// Any state other than CONNECTED, not only null, causes a fresh connection and login.
		if (connection == null || connection.getState() != ManagerConnectionState.CONNECTED) {
			ManagerConnectionFactory factory = this.createConnectionFactory();
			// The new connection is stored before login, so a failed login leaves a not-connected
			// object that the next call replaces.
			connection = factory.createManagerConnection();
			try {
				connection.login(eventMask);
			} catch (TimeoutException e) {
				throw new RuntimeException("Connect server timeout.", e);
			} catch (AuthenticationFailedException e) {
				throw new RuntimeException("Username and password are incorrect, please reconfiguration config.properties.",e);
			} catch (IllegalStateException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return connection;
		}
	}

    /**
     * 创建AsteriskManager的连接工厂
     */
    private ManagerConnectionFactory createConnectionFactory() {
		// Missing settings fall back to empty strings.
		String defaultServer = preferences.getString("serverIp","");
		// The port is stored as text; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int port = Integer.parseInt(preferences.getString("mci.port", "5038"));
		String username = preferences.getString("mci.username", "");
		String password = preferences.getString("mci.password", "");
		ManagerConnectionFactory factory = new ManagerConnectionFactory(defaultServer, port, username, password);
		return factory;
	}
}
