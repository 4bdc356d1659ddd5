/*
 * Turns each phone call-in into an event message sent to the running SipSessionService2, or into a
 * Runnable posted to its SIP handler, so callers never drive the SIP stack directly. The
 * constructor registers the state-change, org, call-state, message and network-disconnect actions
 * and builds the group and single-call PTT helpers; those actions later write mSipPhoneState and
 * call mSipPhoneListener. Login saves the account to shared preferences and BackResult before a
 * RegisterEvent is sent. Nearly every method assumes SipSessionService2.getExistingInstance()
 * returns a live service, and results mostly come back later through the listener.
 */
package com.dordetia.sip.implement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.gps.GPSConfigModel;
import com.dordetia.jsoa.mci.AsteriskConnectionManager;
import com.dordetia.jsoa.mci.ForwardSipManager;
import com.dordetia.jsoa.mci.PttControlAction;
import com.dordetia.jsoa.sip.SipLoginListener;
import com.dordetia.jsoa.sip.core.SipProfile;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.event.AnswerEvent;
import com.dordetia.jsoa.sip.event.AnswerVideoEvent;
import com.dordetia.jsoa.sip.event.DtmfEvent;
import com.dordetia.jsoa.sip.event.FileTransferMsgEvent;
import com.dordetia.jsoa.sip.event.GpsMsgEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.RegisterEvent;
import com.dordetia.jsoa.sip.event.SendMsgEvent;
import com.dordetia.jsoa.sip.event.SendMsgTypeEvent;
import com.dordetia.jsoa.sip.event.SetMicrophoneMuteEvent;
import com.dordetia.jsoa.sip.event.SetSpeakerModeEvent;
import com.dordetia.jsoa.sip.event.UnregisterEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.SignalStrengthMonitor;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SipPhoneImpl implements SipPhone {
	private static final String TAG = "SipPhoneImpl";
	private Context mContext;
	/**
	 * Stays -1 until the first state change; StateChangeProcess then sets 0 registering, 1
	 * registered, 2 failed or timed out, 4 unregistered, or 7 timed out with auto_login_offline
	 * on.
	 */
	int mSipPhoneState = -1;
	/**
	 * May be null; every place in the shown code that calls it checks for null first.
	 */
	SipPhoneListener mSipPhoneListener = null;
	SipPhoneConfig mSipPhoneConfig = null;
	AsteriskConnectionManager mci;
	GroupActionsProcess gap = null;
	GroupCall groupCall=null;
	SingleCallPtt singleCallPtt=null;
	/**
	 * Static so the static multipleNotify method can reach it without an instance; the last
	 * setMultipleNotify call on any instance replaces it.
	 */
	static MultipleNotify multipleNotify;

	public SipPhoneImpl(Context context) {
		mContext = context;
		// The helper gets the context before anything else, and its shared preferences are read at
		// the end of this constructor to build the manager connection.
		CmaSipPhoneHelper.getInstance().setContext(mContext);
		StateChangeProcess.registerActions(this);
		SipLoginListener.registerListeners();
		OrgParseOKAction.registerActions(this);

		// StateChangeProcess calls mPhone.groupCall on registering and registered events, so
		// groupCall must be set before such events reach this phone.
		gap = new GroupActionsProcess(this);
		groupCall=new GroupCall(this);
		singleCallPtt=new SingleCallPtt(this);
		CallStateProcess.registerActions(this);
		SipMsgProcess.registerActions(this);
		NetWorkDisconnectProcess.registerActions(this);
		mSipPhoneConfig = new SipPhoneConfigImpl();
		mci = new AsteriskConnectionManager(CmaSipPhoneHelper.getInstance()
				.getSharedPreferences());
	}

	@Override
	public void setSipPhoneListener(SipPhoneListener l) {
		this.mSipPhoneListener = l;
	}

	@Override
	public void login(String sipnum, String password, String serverIP,
			int sipPort, int orgPort) {
		// Copied into finals so the anonymous Runnable below can capture them.
		final String phone = sipnum;
		final String passwd = password;
		final String serverIPT = serverIP;
		final int port = sipPort;
		final int org_port = orgPort;

		final SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		// The name lookup and all saving run on the SIP handler thread; login returns at once and
		// the outcome arrives through the listener.
		sessionService.getSipHandler().post(new Runnable() {
			@Override
			public void run() {

				try {
					// Resolves a host name to its address text; a literal IP comes back unchanged.
					// If the result is not an IP address, nothing is saved or sent and the
					// listener hears nothing.
					String serverS = InetAddress.getByName(serverIPT)
							.getHostAddress();
					if (CommonUtil.isIPAddress(serverS)) {
						SharedPreferences preference = sessionService
								.getContext().getSharedPreferences(
										"com.dordetia.jsoa_preferences",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preference.edit();
						DordetiaLog.v(TAG, "SipPhoneImpl login:" + phone + ","
								+ serverS);
						editor.putString("username", phone);
						editor.putString("password", passwd);
						editor.putString("server", serverS);
						editor.putString("port_config", "" + port);
						editor.putString("org_port", "" + org_port);

						String serverhis = preference.getString("serverhis", "");
						String serverhisInput = "";
						serverhisInput = "".equals(serverhis) ? serverhis
								: serverhis + ",";
						if (!("," + serverhis + ",").contains("," + serverS + ","))
							editor.putString("serverhis", serverhisInput
									+ serverS);
						// commit writes synchronously, so the preferences are stored before the
						// register message is sent.
						editor.commit();
						BackResult.phone = phone;
						BackResult.loginPasswd = passwd;
						BackResult.serverback = serverS;
						BackResult.sipPort = "" + port;
						BackResult.orgPort = "" + org_port;

						// The URI carries user and password; the log line below leaves the
						// password out.
						String uriString = "sip:" + phone.trim() + ":" + passwd
								+ "@" + serverS.trim();
						DordetiaLog.v(TAG, "SipPhoneImpl uriString:" + "sip:"
								+ phone.trim() + "@" + serverS.trim());

						try {
							SipProfile account2 = new SipProfile.Builder(
									uriString).setPort(port).build();
							RegisterEvent event = new RegisterEvent(account2,
									true);
							// The event travels as the message obj with what 0, as in the other
							// sends here.
							Message msg = Message.obtain(null, 0, event);
							sessionService.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (UnknownHostException e) {
					// Result 8 reports a server name that could not be resolved.
					if (mSipPhoneListener != null) {
						mSipPhoneListener.onLoginResult(8);
					}
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void logout() {
		UnregisterEvent event = new UnregisterEvent();
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		sessionService.sendMessage(msg);
		// getOrgStruct returns null from now until the org list is set again.
		SipUtil.listOrg = null;
	}

	@Override
	public void destroy() {
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		if (sessionService != null) {
			sessionService.destroy();
		}
	}

	@Override
	public int getPhoneState() {
		return mSipPhoneState;
	}

	@Override
	public List<OrgElement> getOrgStruct() {
		return SipUtil.listOrg;
	}

	@Override
	public Map<String, OrgElement> getMapOrgStruct() {
		return SipUtil.listMapOrg;
	}

	@Override
	public void allowAcceptCall() {
		JsoaGlobalVar.hasLogin = true;
	}

	@Override
	public SipPhoneConfig getConfig() {
		return mSipPhoneConfig;
	}

	@Override
	public int call(String phonenum) {
		final String sipNum = phonenum;
		DordetiaLog.d(TAG, "call:" + sipNum);
		final SipManager sipSession = SipSessionService2
				.getExistingInstance().getSipSession();
		if (sipSession == null) {
			return 4;
		}
		if (JsoaGlobalVar.network_error) {
			return 5;
		}
		// A group number cannot be dialed as a single call; example: default group G whose
		// GroupCall.getGroupNum is "8000", so calling "8000" returns 2.
		if (sipSession.getDefaultGroup() != null
				&& !"".equals(sipSession.getDefaultGroup())
				&& sipNum.equals(GroupCall.getGroupNum(sipSession
						.getDefaultGroup()))) {
			return 2;
		}

		int priority=sipSession.getCallPriority();

		// Only priority 0 lets the call go ahead.
		if (priority == 0) {
			SipSessionService2.getExistingInstance().getSipHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							try {
								sipSession.makeAudioCall(sipNum,"audioCall");
							} catch (Exception e) {
								DordetiaLog.e(TAG, "call Exception:"
										+ e.toString(), e);
							}
						}
					});
			return 1;
		} else if (priority == 1 || priority == -1){
			return 3;
		}
		else
			return 4;
	}

	@Override
	public void takeCall() {
		AnswerEvent event = new AnswerEvent();
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2.getExistingInstance().sendMessage(msg);
	}

	@Override
	public void endCall() {
		HangupEvent event = new HangupEvent("audioCall");
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2.getExistingInstance().sendMessage(msg);
	}

	@Override
	public void setSpeakerMode(boolean modeSpeaker) {
		SetSpeakerModeEvent modelEvent = new SetSpeakerModeEvent(modeSpeaker);
		// Unlike the other sends, arg1 is set to 1 here.
		Message msg = Message.obtain(null, 0, 1, 0, modelEvent);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		sessionService.sendMessage(msg);
	}

	@Override
	public void setMute(boolean mute) {
		SetMicrophoneMuteEvent event = new SetMicrophoneMuteEvent(mute);
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		sessionService.sendMessage(msg);
	}

	// video
	@Override
	public int callVideo(String phonenum) {
		final String sipNum = phonenum;
		DordetiaLog.d(TAG, "video call phonenum: " + sipNum);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		final SipManager sipSession = sessionService.getSipSession();
		if (sipSession == null) {
			return 4;
		}
		if (sipSession.getDefaultGroup() != null
				&& !"".equals(sipSession.getDefaultGroup())
				&& sipNum.equals(GroupCall.getGroupNum(sipSession
						.getDefaultGroup()))) {
			DordetiaLog.d(TAG, "should return ");
			return 2;
		}
		int priority=sipSession.getCallPriorityOnNetwork();
		if (priority==5) {
			return 5;
		}else if (priority==-1) {
			return 3;
		}else if (priority==0) {
			SipSessionService2.getExistingInstance().getSipHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							try {
								sipSession.makeVideoCall(sipNum,"videoCall");
							} catch (Exception e) {
								DordetiaLog.e(TAG, "video call Exception:"
										+ e.toString(), e);
							}
						}
					});
			return 1;
		}else 
			return 4;	
	}

	@Override
	public void setVideoActivity(Class<?> cls) {
		SipVideoDataModel.getInstance().videoCls = cls;

	}

	@Override
	public void takeVideoCall() {
		AnswerVideoEvent event = new AnswerVideoEvent();
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		sessionService.sendMessage(msg);
	}

	@Override
	public void endVideoCall() {
		// The video side is closed before the hangup is queued.
		SipVideoHelper.getInstance().sendCloseMessage();
		HangupEvent event = new HangupEvent("videoCall");
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2.getExistingInstance().sendMessage(msg);
	}

	// group
	@Override
	public void changeGroup(final String currentGroup,
			final String targetGroup) {
		groupCall.changeGroup(currentGroup, targetGroup);
	}

	@Override
	public void subscribeGroupState(final String groupNumber) {
		groupCall.subscribeGroupState(groupNumber);
	}

	@Override
	public void unSubscribeGroupState(String groupNumber) {
		groupCall.unSubscribeGroupState(groupNumber);
	}

	@Override
	public void groupCallApply() {
		groupCall.groupCallApply();
	}

	@Override
	public void createDynamicGroup(String groupname, String[] phonelist) {

	}

	@Override
	public void deleteDynamicGroup(String groupname) {

	}

	@Override
	public void updateDynamicGroup(String groupname, String[] phonelist) {

	}

	@Override
	public void singleCallPttCallApply() {
		singleCallPtt.singleCallPttCallApply();
	}

	@Override
	public void singleCallPttrelease() {
		singleCallPtt.singleCallPttrelease();
	}


	@Override
	public void groupCallRelease() {
		groupCall.groupCallRelease();
	}

	@Override
	public void groupCallExit() {
		groupCall.exitGroupCall();
	}

	@Override
	public ArrayList<String> getGroup() {
		// GroupCall.group is a semicolon-separated list with empty entries dropped; example
		// "100;200;;300" gives [100, 200, 300]. Null or empty gives an empty list, never null.
		ArrayList<String> groups = new ArrayList<String>();
		String group = GroupCall.group;
		if (group == null || "".equals(group))
			return groups;
		else {
			for (String i : group.split(";")) {
				if (!"".equals(i))
					groups.add(i);
			}
			return groups;
		}
	}

	@Override
	public String getCurrentGroup() {

		return JsoaGlobalVar.currentGroup;
	}

	@Override
	public String getOutPreferGroup() {
		return JsoaGlobalVar.outPreferGroup;
	}
	
	@Override
	public String getDynamicGroups() {
		return JsoaGlobalVar.dynamicGroups;
	}

	// message
	/**
	 * 发送短信
	 */
	@Override
	public void sendSms(String snumber, String message) {
		// Sends plain text with no burn settings through sendSpecialSms, which also stores it; the
		// row id is dropped.
		sendSpecialSms(snumber, message, "text/plain", false, 0,
				0, 0);
	}

	@Override
	public void sendSms(String snumber, String type, String message) {
		SendMsgTypeEvent event = new SendMsgTypeEvent(snumber, type, message);
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2.getExistingInstance().sendMessage(msg);
	}

	@Override
	public long sendSpecialSms(String snumber, String content, String type,
			boolean needWad, int burnTime, int burnType, int from) {
		// spareId is the local phone, target and send time joined, e.g. "1001"+"1002"+t, then
		// hashed with SHA-1; if hashing throws, the raw joined text is kept.
		long sendtime = System.currentTimeMillis();
		String spareId = BackResult.phone + snumber + sendtime;
		try {
			spareId = CommonUtil.sha1(spareId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DBHelper dbHelper = DBHelper.getInstance();
		long _id = 0;
		// Without a DBHelper, _id stays 0 and the message is still sent and 0 returned.
		if (dbHelper != null) {
			_id = dbHelper.insertInformation(snumber, snumber,
					2, type,
					content, sendtime, needWad, burnTime, burnType, from, true,
					spareId, 1, null);
		}

		SendMsgEvent event = new SendMsgEvent(snumber, content, _id, type,
				spareId, burnType);
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		sessionService.sendMessage(msg);
		return _id;
	}

	@Override
	public void sendFile(String contact, String file_track, long _id) {

		FileTransferMsgEvent event = new FileTransferMsgEvent(contact,
				file_track, _id);
		Message msg = Message.obtain(null, 0, event);
		SipSessionService2 sessionService = SipSessionService2
				.getExistingInstance();
		sessionService.sendMessage(msg);
	}

	@Override
	public void sendGISMessage(String groupId, String longitude, String latitude) {
		sendGISMessage(groupId, longitude, latitude, "");

	}

	@Override
	public void sendGISMessage(String groupId, String longitude,
			String latitude, String altitude) {
		GPSConfigModel dataModel = GPSConfigModel.getInstance();
		String type = dataModel.type;
		String terminalType = dataModel.terminalType;
		String terminalAddr = dataModel.terminalAddress;
		// For terminal type "sn" the address is quoted so it becomes a JSON string; other types
		// insert it bare. Example lon "120.1", lat "30.2", altitude "":
		// ...,"lon":"120.1","lat":"30.2"}; altitude "5" appends ,"hig":"5" before the closing
		// brace.
		if ("sn".equals(terminalType)) {
			terminalAddr = '\"' + terminalAddr + '\"';
		}
		String msg = "$51{\"type\":\"" + type + "\",\"" + terminalType
				+ "\":" + terminalAddr + ",\"time\":"
				+ System.currentTimeMillis() + ",\"lon\":\"" + longitude
				+ "\",\"lat\":\"" + latitude
				+ (("".equals(altitude) ? "" : "\",\"hig\":\"" + altitude))
				+ "\"}";
		sendGISMessage(groupId, msg);
	}

	@Override
	public void sendGISMessage(String groupId, String msg) {
		// Messages are dropped, not queued, while network_error is set.
		if (JsoaGlobalVar.network_error) {
			return;
		} else {
			GpsMsgEvent event = new GpsMsgEvent(groupId, msg);
			Message message = Message.obtain(null, 0, event);
			SipSessionService2 sessionService = SipSessionService2
					.getExistingInstance();
			sessionService.sendMessage(message);
		}

	}

	/**
	 * Callable from anywhere without a phone reference; does nothing until setMultipleNotify has
	 * supplied a handler.
	 */
	public static void multipleNotify(String title, String content) {
		if (multipleNotify != null) {
			multipleNotify.newNotify(title, content);
		}
	}

	
	@Override
	public void setMultipleNotify(MultipleNotify notify) {
		multipleNotify = notify;
	}

	@Override
	public void setForwardSipNum(String sipNum) {
		ForwardSipManager.getInstance().setForward(sipNum);
	}

	@Override
	public void cancelForwardSipNum(String sipNum) {
		ForwardSipManager.getInstance().cancelForward(sipNum);
	}
	
	@Override
	public void createTemporaryGroup(String groupName, String groupLeader,
			String[] phoneList) {
	}

	@Override
	public void deleteTemporaryGroup(String groupName) {
	}

	@Override
	public void updateTemporaryGroupMembers(String groupName, String[] phoneList) {
	}

	@Override
	public ArrayList<String> getTemporaryGroups() {
		return null;
	}

	@Override
	public String getMembers(String groupName) {
		return null;
	}

	@Override
	public String[] getDefaultGroup() {
		return null;
	}
	
	@Override
	public String getSolidGroups() {
		return "";
	}

	@Override
	public boolean setOrgPort(int orgPort) {
		return false;
	}

	@Override
	public boolean setmciPort(int mciPort) {
		return false;
	}

	@Override
	public void getWifiAndGSMStrength() {
		SignalStrengthMonitor.getInstance().requestStrength();
	}
	
	@Override
	public void sendDtmf(String code) {
		// code must be a decimal integer string; otherwise parseInt throws NumberFormatException
		// to the caller and nothing is sent.
		DtmfEvent dtmfEvent = new DtmfEvent(Integer.parseInt(code));
		Message message=Message.obtain(null, 0, dtmfEvent);
		SipSessionService2.getExistingInstance().sendMessage(message);
	}

	@Override
	public void endGroupCallMci(final String groupId,final String siteNum) {
		// Builds a PttControlAction with the group as caller, the site number as channel, target
		// "MeetMeAdmin" and type "K", and sends it over the manager connection on the SIP handler
		// thread; any failure is only printed.
		SipSessionService2 sessionService = SipSessionService2.getExistingInstance();
		sessionService.getSipHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					PttControlAction kick=new PttControlAction();
		    		kick.setCaller(groupId);
		    		kick.setChannel(siteNum);
		    		kick.setTarget("MeetMeAdmin");
		    		kick.setType("K");
		    		kick.setActionId("2");
					mci.sendAction(kick);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		});
	}

}
