/*
 * Lays out the local preview and the remote rendering surfaces and starts one of three media
 * paths, chosen in setup(): an ONVIF session when the stored onvifUri is non-empty, the native
 * VideoStreamer in soft-encode mode, or the hardware path. On that path the CameraGLView's surface
 * callback creates an RTP session and starts recording, while the render surface's holder callback
 * starts the VideoReceiver. setup() must run before any other call, since it fills the surfaces,
 * prefs and activityManager that the rest reads. stopStreaming() is the teardown shared by
 * onStop() and release(), and sessionId and mMuxer are the state the camera callbacks share with
 * it.
 */
package com.dordetia.mediastream;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dordetia.customization.common.HeadPiece_Utils.LaserLight;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.video.AndroidVideoWindowImpl;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import com.dordetia.onvif.OnvifManage;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.serenegiant.videoCameraUI.CameraGLView;

import java.io.File;

import mediacodec.com.libvideo.VideoReceiver;
import mediacodec.com.libvideo.rtpSender;

public class VideoFragmentManager implements SurfaceHolder.Callback{
	static String logTag = "MediastreamerVideoFragmentManager";
	VideoActivityManager activityManager = null;
	MediaRecorder recorder;
	/**
	 * Set in setup(): previewSurface is the plain SurfaceView in soft mode or the CameraGLView
	 * otherwise, and renderSurface is the GLSurfaceView or the overlay.
	 */
	SurfaceView renderSurface, previewSurface;
	VideoStreamer streamer;
	AndroidVideoWindowImpl videoWindow;
	/**
	 * Created only on the hardware path; started on renderSurface when that surface is created and
	 * stopped when it is destroyed or on teardown.
	 */
	private VideoReceiver encoder = null;
	/**
	 * Created only on the hardware path; surfaceListener uses it to open the sending session kept
	 * in sessionId, and stopStreaming() destroys that session.
	 */
	private rtpSender rtpSender = null;
	private SharedPreferences prefs;
	boolean isPreviewTop = true;
	OnvifManage onvifManager = null;

	public void setup(VideoActivityManager activityManager, boolean isPreviewTop,
					  GLSurfaceView glSurfaceView, SurfaceView overlaySurfaceView, SurfaceView surfaceView, CameraGLView cameraView) {
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		this.activityManager = activityManager;
		this.isPreviewTop = isPreviewTop;
		DordetiaLog.d(logTag, "onCreateView");
		// params is the small floating window from createLayoutParams(), pinned to the right edge,
		// and renderParam fills the parent; the two are assigned to preview and render according
		// to isPreviewTop.
		RelativeLayout.LayoutParams params = createLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams renderParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The fragment fills only one view of each pair, so the non-null one is taken here and for
		// the render side below.
		previewSurface = surfaceView;
		if (previewSurface == null)
			previewSurface = cameraView;
		// The push-buffer type is set on the preview only when a GLSurfaceView was given, which
		// happens only in the soft-encode layout.
		renderSurface = glSurfaceView;
		if (renderSurface == null)
			renderSurface = overlaySurfaceView;
		else
			previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// In monitor mode the render surface is hidden; otherwise the laser light is opened when
		// Version.display() contains that string, and release() closes it under the same check.
		if (JsoaGlobalVar.isVideoMonitor) {
			renderSurface.setVisibility(View.INVISIBLE);
		}
		else if (Version.display().contains("CMS_T1_V2"))
			LaserLight.getInstance().open();
		
		//坐席监控不需要打开预览surface
		if (JsoaGlobalVar.isVideoDispatch || !SipVideoDataModel.getInstance().isOpenCameraPreview) {
			if (activityManager.mDataModel.isSoftEncode)
				previewSurface.setVisibility(View.INVISIBLE);
			else {
				// A hardware preview is shrunk to 1x1 instead of hidden, so its surface keeps
				// existing for the capture callback. Only the layout params that go to the preview
				// are shrunk, whichever window it occupies.
				RelativeLayout.LayoutParams previewParams = this.isPreviewTop ? params : renderParam;
				previewParams.width = 1;
				previewParams.height = 1;
			}
		}
		// The view in the small window gets the click listener that swaps the views and is raised
		// in Z order so it draws over the full-size one; the else branch mirrors this with the
		// roles swapped.
		if (this.isPreviewTop) {
			previewSurface.setLayoutParams(params);
			renderSurface.setLayoutParams(renderParam);
			previewSurface.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityManager.switchView(!activityManager.isPlayerTop);
				}
			});
			renderSurface.setZOrderOnTop(false);
			previewSurface.setZOrderOnTop(true);
			previewSurface.setZOrderMediaOverlay(true);
		}
		else {
			previewSurface.setLayoutParams(renderParam);
			renderSurface.setLayoutParams(params);
			renderSurface.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityManager.switchView(!activityManager.isPlayerTop);
				}
			});
			renderSurface.setZOrderOnTop(true);
			previewSurface.setZOrderOnTop(false);
			renderSurface.setZOrderMediaOverlay(true);
		}

		//关闭大画面悬浮窗
		if (activityManager.ma != null) {
			// startService() is skipped when getExplicitIntent() returns null, and the application
			// context is used rather than the activity.
			Intent sopfInService = CommonUtil.getExplicitIntent(activityManager.ma.getApplicationContext(), new Intent("com.dordetia.jsoa.stop_sipfloatindservice"));
			if (sopfInService != null) {
				Context context = activityManager.ma.getApplicationContext();
				context.startService(sopfInService);
			}
		}

		// The empty string is the default, so ONVIF runs only when the preference holds a value,
		// and it then takes precedence over both encode modes.
		if (!prefs.getString("onvifUri", "").equals("")) {
			startOnvif();
		} else if (activityManager.mDataModel.isSoftEncode) {
			startSoftwareStreaming();
		} else {
			// Hardware path: previewSurface must be a CameraGLView, as the cast requires, and no
			// streaming starts here; it begins later in surfaceListener and in surfaceCreated() on
			// the render holder.
			encoder = new VideoReceiver();
			rtpSender = new rtpSender();
			if (previewSurface != null && previewSurface.getHolder() != null) {
				CameraGLView cameraView1 = (CameraGLView)previewSurface;
				cameraView1.setCameraId(activityManager.cameraId);
				cameraView1.a(activityManager.width, activityManager.height);
				cameraView1.setSurfaceListener(surfaceListener);
			}
			if (renderSurface != null && renderSurface.getHolder() != null) {
				renderSurface.getHolder().addCallback(this);
			}
		}
	}

	public void onResume() {
		DordetiaLog.d(logTag, "onResume");
	}

	public void onPause() {
		DordetiaLog.d(logTag, "onPause");
	}

	/**
	 * Streaming is stopped at onStop rather than onPause, and onResume does not start it again.
	 */
	public void onStop() {
		DordetiaLog.d(logTag, "onStop");
		
		stopStreaming();
	}

	public void release() {
		if (Version.display().contains("CMS_T1_V2"))
			LaserLight.getInstance().close();

		stopStreaming();
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		
		if (onvifManager != null)
			onvifManager.onvifClose();
	}

	/**
	 * Runs from both onStop() and release(), so it must tolerate a second call. The streamer is
	 * guarded by isReleased(), and videoWindow is released only together with it. sessionId is
	 * 0 until the camera surface callback has created a session, and again once it is destroyed.
	 */
	void stopStreaming() {
		if (streamer != null && !streamer.isReleased()) {
			streamer.release();
			videoWindow.release();
		}
		if (rtpSender != null && sessionId != 0){
			rtpSender.destory(sessionId);
			sessionId = 0;
		}
		// encoder.stop() is called whenever the receiver exists, even if surfaceDestroyed() has
		// already stopped it.
		if (encoder != null){
			encoder.stop();
		}
		// Removing the holder callback keeps a later surfaceCreated() from starting the receiver
		// again after teardown.
		if (renderSurface != null && renderSurface.getHolder() != null) {
			renderSurface.getHolder().removeCallback(this);
		}
		stopRecording();
	}

	/**
	 * In soft mode previewSurface is a plain SurfaceView, so the cast throws ClassCastException;
	 * it is caught, and null is returned.
	 */
	Camera getCamera() {
		CameraGLView cameraView = null;
		try {
			cameraView = (CameraGLView)previewSurface;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cameraView != null)
			return cameraView.getHardCamera();

		return null;
	}

	/**
	 * The native stream starts first and the window wrapper is created after it, so streamer is
	 * already set when the listener callbacks hand it the surfaces.
	 */
	void startSoftwareStreaming() {
		streamer = new VideoStreamer();

		// On that model the cameraOrientation preference (default "0") overwrites
		// activityManager.rotation; a non-numeric value makes parseInt throw
		// NumberFormatException.
		if (Version.buildModelContainsVersion("Hisense Z1")) {
			activityManager.rotation = Integer.parseInt(prefs.getString("cameraOrientation", "0"));
		}

		boolean isEnable = SipUtil.dscpEnabled(activityManager.ma);
		boolean isDiscardmodeEnable = SipUtil.videoDiscardmodeEnabled(activityManager.ma);
		// The payload string names H264 with a 90000 Hz RTP clock rate.
		streamer
				.startStreaming(activityManager.cameraId,
						activityManager.width, activityManager.height, activityManager.fps,
						activityManager.rotation, activityManager.localPort,
						activityManager.remoteIp, activityManager.remotePort,
						activityManager.bitrate, activityManager.ptnumber,
						"video/H264/90000", isEnable, isDiscardmodeEnable);

		videoWindow = new AndroidVideoWindowImpl(renderSurface, previewSurface);
		videoWindow
				.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {

					@Override
					public void onVideoPreviewSurfaceReady(
							AndroidVideoWindowImpl vw, SurfaceView sv) {
						streamer.setPreviewWindow(previewSurface);
						AndroidVideoApi9JniWrapper.haveReadyStartPreview();
					}

					@Override
					public void onVideoPreviewSurfaceDestroyed(
							AndroidVideoWindowImpl vw) {
					}

					// Device rotation is pushed only when isVirtualCamera is false; the display's
					// rotation constant goes through Utility.rotationToAngle() first.
					@Override
					public void onVideoRenderingSurfaceReady(
							AndroidVideoWindowImpl vw, SurfaceView sv) {
						streamer.setVideoWindow(vw);
						if (!CmaSipPhoneHelper.getInstance().getSharedPreferences()
								.getBoolean("isVirtualCamera", false))
							streamer.setRotation(Utility.rotationToAngle(activityManager.ma
									.getWindowManager().getDefaultDisplay()
									.getRotation()));
					}

					@Override
					public void onVideoRenderingSurfaceDestroyed(
							AndroidVideoWindowImpl vw) {
					}
				});

		videoWindow.init();
	}

	/**
	 * Soft mode detaches the preview window before the camera change and attaches it again
	 * afterwards, then signals preview start as onVideoPreviewSurfaceReady does; hardware mode
	 * re-applies the layout with the unchanged isPlayerTop.
	 */
	void applyRotation(int rotation) {
		if (activityManager.mDataModel.isSoftEncode) {
			if (streamer != null) {
				streamer.setPreviewWindow(null);
				streamer.switchCamera(rotation);
				streamer.setPreviewWindow(previewSurface);
				AndroidVideoApi9JniWrapper.haveReadyStartPreview();
			}
		}
		else {
			activityManager.switchView(activityManager.isPlayerTop);
		}
	}

	/**
	 * Gives a 4:3 window one fifth of the display: on tablets 1/5 of the width wide and 0.75 of
	 * that high, otherwise 1/5 of the height high and 0.75 of that wide; for example a 1080x1920
	 * phone gives 288 wide by 384 high.
	 */
	@SuppressWarnings("deprecation")
	RelativeLayout.LayoutParams createLayoutParams() {
		Display display = activityManager.ma.getWindowManager()
				.getDefaultDisplay();
		if (Utility.isTablet(activityManager.ma)) {
			double width = display.getWidth() / 5.0;
			return new RelativeLayout.LayoutParams((int) width, (int) (0.75 * width));
		} else {
			double height = display.getHeight() / 5.0;
			return new RelativeLayout.LayoutParams((int) (0.75 * height), (int) height);
		}
	}

	/**
	 * Hides the local preview and passes the call's addresses, ports and payload number to
	 * OnvifManage; release() ends the session with onvifClose().
	 */
	private void startOnvif() {
		onvifManager = new OnvifManage();
		previewSurface.setVisibility(SurfaceView.INVISIBLE);
		onvifManager.onvifStart(activityManager.remoteIp, activityManager.remotePort, activityManager.ptnumber, activityManager.localPort);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (previewSurface != null && holder == previewSurface.getHolder()) {
			DordetiaLog.d(logTag, "m_videoSender.start");
		}
		if (renderSurface != null && holder == renderSurface.getHolder()) {
			DordetiaLog.d(logTag, "m_videoRecver.start");

			encoder.start("0.0.0.0", "" + activityManager.remotePort, renderSurface);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderSurface != null && holder == renderSurface.getHolder()) {
			encoder.stop();
		}
	}

	/**
	 * Static, so it binds to the Looper of the thread that initializes the class; it is used only
	 * to hide the camera view after a delay.
	 */
	private static Handler handler = new Handler();

	/**
	 * 录制编码器的状态回调
	 * */
	private final com.serenegiant.b.b.a encoderListener = new com.serenegiant.b.b.a() {

		// Attaches the encoder to the CameraGLView through setVideoEncoder() when it is a
		// com.serenegiant.b.d; b() detaches it again by passing null.
		@Override
		public void a(com.serenegiant.b.b encoder) {
			DordetiaLog.d(logTag, "onPrepared:encoder=" + encoder);
			if (encoder instanceof com.serenegiant.b.d) {
				CameraGLView cameraGLView = (CameraGLView) previewSurface;
				cameraGLView.setVideoEncoder((com.serenegiant.b.d)encoder);
			}
		}

		@Override
		public void b(com.serenegiant.b.b encoder) {
			DordetiaLog.d(logTag, "onStopped:encoder=" + encoder);
			if (encoder instanceof com.serenegiant.b.d) {
				CameraGLView cameraGLView = (CameraGLView) previewSurface;
				cameraGLView.setVideoEncoder(null);
			}
		}
	};

	/**
	 * On the first callback the RTP session must be created before startRecording(), because the
	 * recorder is given rtpSender and sessionId.
	 */
	private final CameraGLView.d surfaceListener = new CameraGLView.d() {
		@Override
		public void a(final CameraGLView view) {
			view.b(activityManager.width, activityManager.height);
			sessionId = rtpSender.create("0.0.0.0", "" + activityManager.localPort, "" + activityManager.remotePort, activityManager.remoteIp, ""+ activityManager.remotePort, activityManager.ptnumber);
			startRecording();

			// hide the camera view asynchronously
			if (JsoaGlobalVar.isVideoDispatch) {
				DordetiaLog.d(logTag, "surfaceChanged, isVideoDispatch");
				// In dispatch mode the view is hidden 5000 ms later on the static handler, after
				// the session and recording have started.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (view != null) {
							view.setVisibility(View.INVISIBLE);
						}
					}
				}, 5000);
			}
		}

		@Override
		public void b(final CameraGLView view) {
		}

		@Override
		public void c(final CameraGLView view) {
			// Ends recording only; the RTP session stays open until stopStreaming() destroys it.
			stopRecording();
		}
	};

	/**
	 * 0 means no sending session; set by surfaceListener and reset by stopStreaming().
	 */
	private int sessionId;

	/**
	 * 开始录制
	 * */
	private void startRecording() {
		DordetiaLog.d(logTag, "startRecording:");
		try {
			// The file goes in DOWNLOAD_MOVIES_PATH, which is created if missing, named from
			// makeFileHeadName(), "_remote_" and the remote SIP number; any Throwable is only
			// logged, and streaming continues.
			File dir = new File(JsoaConst.DOWNLOAD_MOVIES_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String remoteNum = SipUri.getSipNumBySipUri(CallManager.phoneNum);
			final String path = JsoaConst.DOWNLOAD_MOVIES_PATH + File.separatorChar + StringUtil.makeFileHeadName()+"_remote_"+remoteNum+".mp4";
			mMuxer = new com.serenegiant.b.c(path);

			// for video capturing
			new com.serenegiant.b.d(mMuxer, encoderListener, rtpSender, sessionId, ((CameraGLView)previewSurface).getVideoWidth(),((CameraGLView)previewSurface).getVideoHeight());

			mMuxer.a();
			mMuxer.b();

		} catch (final Throwable e) {
			DordetiaLog.e(logTag, "startCapture:", e);
		}
	}

	/**
	 * 录制使用的muxer
	 * */
	private com.serenegiant.b.c mMuxer;
	/**
	 * Returns false when no muxer exists; otherwise it defers to the muxer.
	 */
	boolean isRecordingMP4() {
		DordetiaLog.d(logTag, "startRecordingMP4:mMuxer=" + mMuxer);
		if (mMuxer != null)
			return mMuxer.e();
		else
			return false;
	}

	/**
	 * Leaves the muxer alone and only re-applies the layout through switchView() with the current
	 * isPlayerTop.
	 */
	void stopRecordingMP4() {
		DordetiaLog.d(logTag, "stopRecordingMP4:mMuxer=" + mMuxer);
		if (activityManager != null)
			activityManager.switchView(activityManager.isPlayerTop);
	}
	
	/**
	 * 停止录制
	 * */
	private void stopRecording() {
		DordetiaLog.d(logTag, "stopRecording:mMuxer=" + mMuxer);
		//停止录制后启动视频上传服务
		if (mMuxer != null) {
			// Clearing mMuxer makes a second stopRecording() do nothing, so the upload service
			// starts once per recording.
			mMuxer.c();
			mMuxer = null;

			CommonUtil.startVideoUpLoadServer(CmaSipPhoneHelper.getInstance().getContext());
		}
	}
}
