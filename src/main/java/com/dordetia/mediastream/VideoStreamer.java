/*
 * Wraps one native Mediastreamer session identified by an integer handle. startStreaming() builds
 * an argument list in command-line form, gets a default handle, parses the arguments into it and
 * sets up the streams. The setters then act on that handle, and release() clears the session and
 * resets the handle to 0, so isReleased() is true both before start and after release.
 */
package com.dordetia.mediastream;

import android.content.SharedPreferences;
import android.view.SurfaceView;

import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

public class VideoStreamer{
	
	static String logTag = "VideoStreamer";
	
	/**
	 * 0 means no native session.
	 */
	int handle = 0;
	public void startStreaming(int cameraId, int width, int height, int fps, int rotation, int localPort, String remoteIp, int remotePort, int bitrate, int ptnumber, String payload, boolean isEnable, boolean isDisMode){
		DordetiaLog.w(logTag, "call mediastreamer video setup");

		SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();

		// Camera id 2 without a virtual camera takes its size from the uvcSupportW and uvcSupportH
		// preferences, default 640x480, replacing the size passed in.
		if (cameraId == 2 && !prefs.getBoolean("isVirtualCamera", false)) {
			width = Integer.parseInt(prefs.getString("uvcSupportW", "640"));
			height = Integer.parseInt(prefs.getString("uvcSupportH", "480"));
		}
		
		List<String> argsList = new ArrayList<String>();
		// The first element holds the program-name slot, as argv does.
		argsList.add("prog_name");
		argsList.add("--no-rtcp");
		argsList.add("--local");
		argsList.add(Integer.toString(localPort));
		argsList.add("--remote");
		argsList.add(remoteIp + ":" + remotePort);
		argsList.add("--jitter");
		argsList.add(prefs.getString("video_jitterbuffer_level", "200"));
		argsList.add("--payloadnumber");
		argsList.add(ptnumber + "");
		argsList.add("--payload");
		argsList.add(payload);
		argsList.add("--camera");
		argsList.add("Android" + cameraId);
		argsList.add("--device-rotation");
		argsList.add(Integer.toString(rotation));
		argsList.add("--bitrate");
		// bitrate arrives in thousands and is multiplied by 1000, so 512 becomes "512000".
		argsList.add(Integer.toString(bitrate * 1000));
		argsList.add("--width");
		argsList.add(width + "");
		argsList.add("--height");
		argsList.add(height + "");
		argsList.add("--fps");
		argsList.add(Integer.toString(fps));
		if (isEnable){
			argsList.add("--dscp");
		}
		if (isDisMode){
			argsList.add("--discard-mode");
		}
		// --rc is added unless the adaptive jitter buffer preference is false; its default is
		// true.
		if (prefs.getBoolean("video_auto_adaptive_jitterbuffer", true))
			argsList.add("--rc");
		
		handle = Mediastreamer.initDefaultArgs();
		// toArray() fills this pre-sized array, and the list size is passed as the argument count.
		String[] args = new String[argsList.size()];
		Mediastreamer.parseArgs(argsList.size(), argsList.toArray(args), handle);
		Mediastreamer.setupMediaStreams(handle);
	}
	
	public void setVideoWindow(AndroidVideoWindowImpl vw){
		Mediastreamer.setVideoWindowId(vw, handle);
	}
	
	public void setPreviewWindow(SurfaceView sw){
		Mediastreamer.setVideoPreviewWindowId(sw, handle);
	}
	
	public void setRotation(int rotation){
		Mediastreamer.setDeviceRotation(rotation, handle);
	}

	public void switchCamera(int cameraId){
		Mediastreamer.changeCamera(cameraId, handle);
	}
	
	/**
	 * A second call would pass handle 0 to clear(), so callers check isReleased() first.
	 */
	public void release() {
		Mediastreamer.clear(handle);
		handle = 0;
	}
	
	public boolean isReleased() {
		return handle == 0;
	}
}
