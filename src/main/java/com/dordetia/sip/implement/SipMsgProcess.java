/*
 * Turns SIP messaging events into listener calls on the given SipPhoneImpl and into updates
 * through DBHelper. registerActions adds four callbacks to ActionManager, each under a fixed name.
 * Incoming messages get a sender name and an inferred mime type, and message status codes are
 * reduced to 2 or 5. Not-notify messages are forwarded as "text/np". File transfer steps update
 * the stored record by direction, and a finished upload sends a file command. The callbacks read
 * lPhone.mSipPhoneListener when each event arrives, so the listener may be set after registration.
 */
package com.dordetia.sip.implement;

import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.FileTransferStepUpdateEvent;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.jsoa.sip.event.UpdateMsgStatus;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;

public class SipMsgProcess {
	/**
	 * These four names are the keys each callback is registered under in ActionManager.
	 */
	private final static String UpdateMsgStatusActionName = "SipMsgProcessUpdateMsgStatusAction";
	private final static String MsgReceiverActionName = "SipMsgProcessMsgReceiverAction";
	private final static String MsgNotNotifyActionName = "SipMsgProcessMsgNotNotifyAction";
	private final static String FileTransStepUpdateActionName = "SipMsgProcessFileTransStepUpdateAction";
	private final static String TAG = "SipMsgProcess";
	public static void registerActions(final  SipPhoneImpl lPhone) {

		// Fetched once at registration and shared by all four callbacks.
		final DBHelper dbHelper = DBHelper.getInstance();

		ActionManager.getInstance().addMsgReceiverActionFirst(new Action() {

			@Override
			public void run(Object object) {
				DordetiaLog.d(TAG, "process receiverMsgEvent");
				if (object instanceof ReceiverMsgEvent) {
					ReceiverMsgEvent receiverMsgEvent=(ReceiverMsgEvent)object;
					// The text before "@" is cut at ":" and the second field kept, e.g.
					// "sip:1001@host" gives "sip:1001" and then "1001".
					String fromNumberName = receiverMsgEvent.getFromCaller().toString().split("@")[0].split(":")[1];
					String escapaName = receiverMsgEvent.getGroupNumber();
					String mimetype = receiverMsgEvent.getSmsExtension();
					String content = receiverMsgEvent.getMessage();
					long receiverTime = receiverMsgEvent.getDate();
					long id = receiverMsgEvent.getId();
					String sender = fromNumberName;
					// A group number that is not null, empty or a single space makes the sender
					// "group-senderNumber", e.g. "g1-1001".
					if(escapaName!=null&&!escapaName.equals("")&&!escapaName.equals(" ")){
						sender=escapaName+ "-"+receiverMsgEvent.getSenderNumber();
					}
					// Inference runs only for an empty extension; null or non-empty values pass
					// through unchanged. A "$$f{" prefix means file, the listed command prefixes
					// mean safety, and anything else is plain text.
					if (mimetype != null && mimetype.equals("")) {
						if (content.startsWith("$$f{")) {
							mimetype = "file";
						} else if (content.startsWith("$$showLock{")
								|| content.startsWith("$$deblocking{")
								|| content.startsWith("$$alarm{")
								|| content.startsWith("$$getLocation{")
								|| content.startsWith("$$replyLocation{")) {
							mimetype = "safety";
						} else {
							mimetype = "text/plain";
						}
					}
					if (lPhone.mSipPhoneListener != null) {
						lPhone.mSipPhoneListener.onReceiveMsg(sender,
								mimetype, content, id, receiverTime);				
					}

				}
				
			}
		},MsgReceiverActionName);
		
		ActionManager.getInstance().addUpdateMsgStatusActionFirst(new Action() {
			
			@Override
			public void run(Object object) {
				if(object instanceof UpdateMsgStatus){
					DordetiaLog.d(TAG, "UpdateMsgStatusAction");
					UpdateMsgStatus messageStatus=(UpdateMsgStatus)object;
					long id = messageStatus.getId();
					int statusCode = messageStatus.getStatusCode();
					// Codes 200 and 202 map to 2 and any other code maps to 5, e.g. 404 gives 5.
					// The raw code is stored as well.
					int totStatus = 2;
					if ((statusCode != 200) && (statusCode != 202)) {
						totStatus = 5;
					}
					if (lPhone.mSipPhoneListener != null) {
						lPhone.mSipPhoneListener.onSendMsgStatus(id, totStatus);
					}
					if (dbHelper != null) {
						dbHelper.updateInformationSendStatus(id, totStatus,
								statusCode);
					}
				}
				
			}
		}, UpdateMsgStatusActionName);
		
		ActionManager.getInstance().addNotNotifyMsgFirst(new Action() {
			
			@Override
			public void run(Object object) {
				DordetiaLog.d(TAG, "process NotNotifyMsg");
				ReceiverMsgEvent receiverMsgEvent=(ReceiverMsgEvent)object;
				// The sender is derived the same way as for received messages, but a group prefix
				// is never added.
				String fromNumberName = receiverMsgEvent.getFromCaller().toString().split("@")[0].split(":")[1];
				receiverMsgEvent.getGroupNumber();
				receiverMsgEvent.getSmsExtension();
				String content = receiverMsgEvent.getMessage();
				long receiverTime = receiverMsgEvent.getDate();
				long id = receiverMsgEvent.getId();
				String sender = fromNumberName;
				// The mime type is fixed rather than inferred from the content.
				String notEatNotifyType = "text/np";
				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onReceiveMsg(sender,
							notEatNotifyType, content, id, receiverTime);
				}
			}
		}, MsgNotNotifyActionName);
		
		ActionManager.getInstance().addFileTransStepUpdateChainFirst(new Action() {

			@Override
			public void run(Object object) {
				
				DordetiaLog.d(TAG, "process FileTransferStepUpdateEvent");
				if (object instanceof FileTransferStepUpdateEvent) {
					FileTransferStepUpdateEvent infoBean = (FileTransferStepUpdateEvent) object;
					// The id stays 0 for types other than 0 and 1, and that 0 is what the listener
					// receives.
					long messageId = 0;
					int state = infoBean.getState();
					int type = infoBean.getType();
					String userReferData = infoBean.getUserRefer();
					String fileName = infoBean.getFileName();
					String reason = infoBean.getReason();
					DordetiaLog.d(TAG,
							"FileTransferStepUpdateEvent," + " fileName :" + fileName + " state :"
									+ state + " type :" + type);
					
					// Set only by the state-100 upload step; a non-empty value later triggers the
					// path rewrite.
					String fileMsg = "";
					if (type == 1) {// 接收
						// For type 1 (receive), the user-refer text is the numeric id of the
						// stored message.
						messageId = Long.parseLong(userReferData);
						SipInformation sipInformation = null;
						if (dbHelper != null) {
							sipInformation = dbHelper
									.getSipInformationById(messageId);
						}
						if (sipInformation != null) {
							String type_mime_type = sipInformation
									.getMime_type();
							// A stored mime type containing "thumbnail" is updated under
							// "thumbnail", otherwise under "download". A null reason stores the
							// state with an empty reason, and a reason containing "success" stores
							// both.
							if (type_mime_type.contains("thumbnail")) {
								if (reason == null) {
									dbHelper.updateMimetypeById(messageId,
											"thumbnail", state, "");
								} else {
									if (reason.contains("success")) {// 成功
										dbHelper.updateMimetypeById(messageId,
												"thumbnail", state, reason);
									} else {
										// For a failure reason, the third "_"-separated field of
										// the stored mime type is used as the state, e.g.
										// "thumbnail_x_42" gives 42. With fewer than three fields,
										// nothing is written.
										if (type_mime_type.split("_").length > 2) {
											long type2 = Long
													.parseLong(type_mime_type
															.split("_")[2]);
											dbHelper.updateMimetypeById(
													messageId, "thumbnail",
													type2, reason);
										}

									}
								}
							} else {
								if (reason == null) {
									dbHelper.updateMimetypeById(messageId,
											"download", state, "");
								} else {
									if (reason.contains("success")) {// 成功
										dbHelper.updateMimetypeById(messageId,
												"download", state, reason);
									} else {
										if (type_mime_type.split("_").length > 2) {
											long type2 = Long
													.parseLong(type_mime_type
															.split("_")[2]);
											dbHelper.updateMimetypeById(
													messageId, "download",
													type2, reason);
										}

									}
								}
							}

						}

					} else if (type == 0) { // 发送
						// Thumbnail sends return here, so there is no database update and no
						// listener callback.
						if (userReferData.contains("thumbnail")) {// 缩略图不处理
							return;
						}
						messageId = Long.parseLong(userReferData);
						// The log marks state 100 as upload success, and only that state sends the
						// file command.
						if (state == 100) {
							SipInformation sipInformation = null;
							if (dbHelper != null) {
								sipInformation = dbHelper
										.getSipInformationById(messageId);
							}
							if (sipInformation != null) {
								fileMsg = sipInformation.getContent();
								String file_type = "file";
								// Audio, video and picture are checked in that order, and the type
								// falls back to "file".
								if (sipInformation.getMime_type()
										.contains("audio")) {
									file_type = "audio";
								} else if (sipInformation.getMime_type()
										.contains("video")) {
									file_type = "video";
								} else if (sipInformation.getMime_type()
										.contains("picture")) {
									file_type = "picture";
								}
								String messageNum = sipInformation
										.getIdentitying_id();
								// Builds a command such as "$$f{a.jpg;id:7;content_type:picture}".
								// Its "$$f{" prefix is the one the receive path above classifies
								// as a file.
								String fileOrder = "$$f{" + fileName + ";id:"
										+ messageNum + ";content_type:"
										+ file_type + "}";
								DordetiaLog.d(TAG, "上传成功，发送指令 "+ fileOrder);
								CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
										.sendFile(sipInformation.getSender(),
												fileOrder, messageId);

							}
						}
						if (reason == null) {
							if (dbHelper != null) {
								dbHelper.updateMimetypeById(messageId, "send",
										state, "");
							}
						} else {
							if (reason.contains("success")) {
								if (dbHelper != null) {
									dbHelper.updateMimetypeById(messageId,
											"send", state, reason);
								}
								// After a successful upload, the stored body becomes the directory
								// part of the old content, as returned by
								// FileRwUtils.getPathFromFilePath, joined with the transferred
								// fileName.
								if (!"".equals(fileMsg)) {
									// 如果是发送的上传就修改现在的path
									String filePathNow = FileRwUtils
											.getPathFromFilePath(fileMsg)
											+ File.separatorChar + fileName;
									if (dbHelper != null) {
										dbHelper.updateBodyById(messageId,
												filePathNow);
									}
								}

							} else {
								// On a failed send, the record is read again and the third "_"
								// field of its mime type becomes the stored state, as on the
								// receive side.
								SipInformation sipInformation = null;
								if (dbHelper != null) {
									sipInformation = dbHelper
											.getSipInformationById(messageId);
								}
								if (sipInformation != null) {
									String allData = sipInformation
											.getMime_type();
									if (allData.split("_").length > 2) {
										long type2 = Long.parseLong(allData
												.split("_")[2]);
										dbHelper.updateMimetypeById(messageId,
												"send", type2, reason);
									}
								}

							}
						}
					}

					// Reached for receive and for non-thumbnail sends, with the id parsed above.
					if (lPhone.mSipPhoneListener != null) {
						lPhone.mSipPhoneListener.onFileTransport(fileName,
								type, state, reason, messageId);
					}
				}

			}
		}, FileTransStepUpdateActionName);
	}
}
