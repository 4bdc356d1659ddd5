/*
 * Receives messages from SipVideoService and turns each message code into a call on the
 * VideoActivityManager. The constructor registers its own handler with the service, so incoming
 * messages reach routeMessage() on that handler's thread until unregisterHandler() removes it.
 * registerStartCommands() posts two messages to the service itself. Codes with no case are
 * ignored.
 */
package com.dordetia.mediastream;

import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.VideoConstant;
import com.dordetia.videoclient.SipVideoService;

public class VideoMessageRouter {

	private Handler handler = null;
	private VideoActivityManager activityManager = null;

	public VideoMessageRouter(VideoActivityManager activityManager) {
		super();
		this.activityManager = activityManager;
		// Handler() binds to the constructing thread's Looper, so the router must be built on a
		// thread that has one, or the constructor throws.
		handler = new MessageHandler();
		SipVideoService.instance.addClientHandler(handler);
	}

	public void registerStartCommands(){
		// Both messages carry only a what code and no target handler; the service sends them to
		// itself.
		Message register = Message.obtain(null, 6);
		SipVideoService.instance.sendMessageToSelf(register);
		Message topActivity = Message.obtain(null, 20);
		SipVideoService.instance.sendMessageToSelf(topActivity);
	}
	
	public void unregisterHandler(){
		SipVideoService.instance.removeClientHandler(handler);
	}
	
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			routeMessage(msg);
		}
		
	}
	
	public void routeMessage(Message msg) {
		switch (msg.what) {
		// call ended: restart requested and close the activity
		case 4:
			// Cases 4 and 12 both clear the streamer and finish the activity; only 4 sets
			// pleaseRestart.
			activityManager.pleaseRestart = true;
			activityManager.setVideoStreamerNULL();
			activityManager.ma.finish();
			break;
		case 12:
			activityManager.setVideoStreamerNULL();
			activityManager.ma.finish();
			break;

		case 33:
			activityManager.changeCamera();
			break;

		case 34:
			// Any nonzero arg1 turns the flash on.
			if (msg.arg1 == 0) {
				activityManager.setFlashMode(false);
			} else {
				activityManager.setFlashMode(true);
			}
			break;

		case 32:
			activityManager.setFocusMode();
			break;

		case 35:
			// obj is cast to String, so a message with a non-string payload throws
			// ClassCastException.
			activityManager.sendCameraInfos((String) msg.obj);
			break;

		// These codes only set the remote take-picture button to a VideoConstant flag, while 37
		// and 39 start and stop MP4 recording.
		case 30:
			activityManager
					.setRemoteTakePictureButtonStatus(VideoConstant.video_flag11);
			break;

		case 31:
			activityManager
					.setRemoteTakePictureButtonStatus(VideoConstant.video_flag136);
			break;

		case 36:
			activityManager
					.setRemoteTakePictureButtonStatus(VideoConstant.video_flag140);
			break;

		case 37:
			activityManager.startRecordingMP4();
			break;

		case 38:
			activityManager
					.setRemoteTakePictureButtonStatus(VideoConstant.video_flag142);
			break;

		case 39:
			activityManager.stopRecordingMP4();
			break;

		case 40:
			activityManager
					.setRemoteTakePictureButtonStatus(VideoConstant.video_flag144);
			break;

		default:
			break;
		}
	}
}
