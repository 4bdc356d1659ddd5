/*
 * Shows a floating overlay with local camera preview and remote video during a SIP video call, and
 * runs the media through one of two pipelines chosen by SipVideoDataModel.isSoftEncode. The start
 * action loads the shared model, builds the overlay once, then either starts a VideoStreamer tied
 * to an AndroidVideoWindowImpl or creates a VideoSender and VideoReceiver. In the second mode this
 * service is the SurfaceHolder callback, so surfaceCreated starts and surfaceDestroyed stops the
 * sender and receiver. The stop action releases the media and stops the service, and onDestroy
 * releases again and removes the overlay view.
 */
package com.dordetia.jsoa.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.mediastream.Version;
import com.dordetia.mediastream.VideoStreamer;
import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

import mediacodec.com.libvideo.VideoReceiver;
import mediacodec.com.libvideo.VideoSender;

@SuppressLint("NewApi")
public class SipFloatingService  extends Service implements SurfaceHolder.Callback {

	private  WindowManager windowManager;
	private  LinearLayout rootLayout;
	private  WindowManager.LayoutParams windowParams;
	private  SurfaceView captureSurface;
	private  GLSurfaceView renderSurface;
	private  SurfaceView recorderSurface;
	private  SipVideoDataModel dataModel;
	/**
	 * Used only in soft-encode mode; videoSender and videoRecorder are used only in the other
	 * mode.
	 */
	private  VideoStreamer videoStream;
	private  VideoSender videoSender = null;
	private  VideoReceiver videoRecorder = null;
	private  AndroidVideoWindowImpl videoWindow = null;
	private  String callNumber;
	private   State currentState = State.IDLE;
	private   State callState = State.IDLE;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		callNumber=intent.getStringExtra("callNum");
		currentState = (State)intent.getSerializableExtra("currentState");
		callState =(State)intent.getSerializableExtra("callState");
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent!=null) {
            String action = intent.getAction();
            DordetiaLog.d("SipFloatingService","onStartCommand, action:"+action);
            if("com.dordetia.jsoa.start_sipfloatindservice".equals(action)){
            	// Must run before createFloatingView, which picks the layout from
            	// dataModel.isSoftEncode.
            	loadDataModel();

            	// A repeated start action reuses the overlay already added to the window manager.
            	if(windowManager == null || rootLayout == null){
	            	createFloatingView();
				}

				if(dataModel.isSoftEncode){
					// Creates a new stream when none exists or a stop action has released the
					// previous one.
					if (videoStream == null || videoStream.isReleased()) {
						startVideoStream();
					}

				}else if(videoSender == null){
					// Created once; neither is started here, and both wait for their surface to be
					// created.
					videoSender = new VideoSender();
					videoRecorder=new VideoReceiver();

					// Routes the two surfaces' creation and destruction to surfaceCreated and
					// surfaceDestroyed below.
					if(captureSurface.getHolder()!=null){
						captureSurface.getHolder().addCallback(this);
					}
					if(recorderSurface.getHolder()!=null){
						recorderSurface.getHolder().addCallback(this);
					}
				}

            }else if("com.dordetia.jsoa.stop_sipfloatindservice".equals(action)){
            	// Only releases media and stops the service; the overlay is removed in onDestroy.
            	releaseResources();
            }
        }
    	return START_STICKY;
    }

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("InflateParams")
	private void createFloatingView(){
		windowParams = new WindowManager.LayoutParams();

		// 获取的是WindowManager
		windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		DordetiaLog.i("SipFloatingService","mWindowManager--->" +windowManager);

		// 设置window type
		if (Version.sdkAboveOrEqual(19)){
			if(Version.sdkAboveOrEqual(26)){
				windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}else if(Version.sdkStrictlyAbove(24)){
				windowParams.type = 2002;
			}else{
				windowParams.type = 2005;
			}
		} else {
			windowParams.type = 2002;
		}

		// 设置图片格式
		windowParams.format = 11;
		windowParams.flags = 8;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// 设置浮动窗口初始位置
		windowParams.x = 0;
		windowParams.y = 0;
		// 设置悬浮窗口长宽数据
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// The soft path renders into a GLSurfaceView, while the other path gives the receiver a
		// plain SurfaceView; both share the capture surface id.
		if(dataModel.isSoftEncode){
			rootLayout = (LinearLayout) inflater.inflate(R.layout.video_floating, null);
			captureSurface = (SurfaceView) rootLayout.findViewById(R.id.video_capture_surface_float);
			renderSurface = (GLSurfaceView) rootLayout.findViewById(R.id.video_surface_float);
			// Push-buffers type is set only for the soft path's camera preview surface.
			captureSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}else{
			 rootLayout = (LinearLayout) inflater.inflate(R.layout.video_recorder_floating,null);
             captureSurface=(SurfaceView)rootLayout.findViewById(R.id.video_capture_surface_float);
             recorderSurface=(SurfaceView) rootLayout.findViewById(R.id.video_surface_float);
		}
		// 添加悬浮窗布局
		windowManager.addView(rootLayout, windowParams);
		// UNSPECIFIED specs with size 0 let the layout measure to its natural content size.
		rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

		// An empty listener makes the root clickable, so taps are taken by the overlay without any
		// action.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void loadDataModel(){
		dataModel = SipVideoDataModel.getInstance();
	}

	/**
	 * Starts sending and receiving at once with the model's camera, size, frame rate, ports, bit
	 * rate and payload toward BackResult.serverback. The preview and render surfaces are attached
	 * to the stream only when the video window reports each one ready.
	 */
	void startVideoStream(){
		videoStream = new VideoStreamer();

		// 屏幕方向
		int rotation = Utility.rotationToAngle(windowManager.getDefaultDisplay().getRotation());
		boolean dscpEnabled = SipUtil.dscpEnabled(getApplicationContext());
		// 是否启用丢帧模式
		boolean videoDiscardmodeEnabled = SipUtil.videoDiscardmodeEnabled(getApplicationContext());
		videoStream.startStreaming(dataModel.cameraId, dataModel.weith,
				dataModel.hight, dataModel.frameRate, rotation,
				dataModel.localPort, BackResult.serverback, dataModel.remotePort, dataModel.bitRate,
				dataModel.payLoad, "video/H264/90000", dscpEnabled, videoDiscardmodeEnabled);

		videoWindow = new AndroidVideoWindowImpl(renderSurface, captureSurface);
		videoWindow.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {

			public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surface) {
				videoStream.setPreviewWindow(captureSurface);
				AndroidVideoApi9JniWrapper.haveReadyStartPreview();
			}

			public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surface) {
				videoStream.setVideoWindow(videoWindow);
				// Rotation is re-applied from the display unless the shared preference
				// isVirtualCamera is true.
				if(!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isVirtualCamera", false))
					videoStream.setRotation(Utility.rotationToAngle(windowManager.getDefaultDisplay().getRotation()));
			}

			public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {

			}

			public void onVideoPreviewSurfaceDestroyed(
					AndroidVideoWindowImpl vw) {

			}
		});
		videoWindow.init();
	}

	/**
	 * 释放SipFloatingService所占用的资源，包括：视频流、视频收发、SurfaceHolder回调；停止SipFloatingService服务
	 */
	private void releaseResources(){
		// The stream and its window are released together, and only while the stream is live, so
		// the second call from onDestroy skips them.
		if (videoStream != null && !videoStream.isReleased()) {
			this.videoStream.release();
			this.videoWindow.release();
		}
		// The sender and receiver references are kept after stop, so a later start action in this
		// mode skips the creation branch.
		if (this.videoSender != null) {
			this.videoSender.stop();
		}
		if (this.videoRecorder != null) {
			this.videoRecorder.stop();
		}
		 // 反注册SurfaceHolder.Callback 回调函数
		if (captureSurface!=null&&captureSurface.getHolder()!=null){
			captureSurface.getHolder().removeCallback(this);
		}
		 if(recorderSurface!=null&&recorderSurface.getHolder()!=null)
			 recorderSurface.getHolder().removeCallback(this);

		// 停止服务
		stopForeground(true);
		// stopSelf leads to onDestroy, which calls this method again before removing the view.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		releaseResources();

		// The view is removed only if createFloatingView ran.
		if (windowManager != null && rootLayout != null) {
			// 移除悬浮窗口
			windowManager.removeView(rootLayout);
		}

		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) { }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == captureSurface.getHolder() && videoSender != null ) {
			DordetiaLog.d("SipFloatingService", "m_videoSender.start");
			videoSender.start(dataModel.cameraId, dataModel.rotation, dataModel.weith,
					dataModel.hight, dataModel.frameRate, dataModel.bitRate * 1024,
					BackResult.serverback, dataModel.remotePort + "", dataModel.payLoad,
					"0.0.0.0", dataModel.localPort + "", dataModel.remotePort + "",
					captureSurface);
			videoSender.setDisplayDegrees(dataModel.rotation);
		}
		if(holder==recorderSurface.getHolder()&&videoRecorder!=null){
			DordetiaLog.d("SipFloatingService", "m_videoSender.start");
			videoRecorder.start("0.0.0.0",dataModel.remotePort + "", recorderSurface);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops only the side whose surface went away, mirroring surfaceCreated.
		if (holder == captureSurface.getHolder()) {
			videoSender.stop();
		}
		if (holder==recorderSurface.getHolder()){
			videoRecorder.stop();
		}

	}

}
