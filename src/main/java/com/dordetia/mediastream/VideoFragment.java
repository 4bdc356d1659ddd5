/*
 * Hosts the video call's views in a fragment and passes its lifecycle and control calls on to a
 * VideoFragmentManager. setup() must store the activity manager and the layout and view ids first,
 * because onCreateView() inflates layoutId and then picks views by the soft-encode flag: a plain
 * preview SurfaceView with a GLSurfaceView, or a CameraGLView with an overlay SurfaceView. The two
 * views it finds, with the other two left null, go to a new manager. Every later call checks for a
 * null manager, so calls made before the view exists do nothing or return null or false.
 */
package com.dordetia.mediastream;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dordetia.utils.logUtils.DordetiaLog;
import com.serenegiant.videoCameraUI.CameraGLView;

public class VideoFragment extends Fragment {
	static String logTag = "MediastreamerVideoFragment";
	VideoActivityManager activityManager = null;
	VideoFragmentManager manager = null;
	private GLSurfaceView glSurfaceView = null;
	private SurfaceView overlaySurfaceView = null;
	boolean isPreviewTop = true;

	/**
	 * Resource ids given to setup(); surfaceId names the preview view and otherViewId the second
	 * view, whose class depends on the soft-encode flag.
	 */
	int layoutId, surfaceId, otherViewId;
	SurfaceView surfaceView;
	CameraGLView cameraView;

	// must be called before onCreateView()
	public void setup(VideoActivityManager activityManager,
			boolean isPreviewTop, int layoutId, int surfaceId, int otherViewId) {
		this.activityManager = activityManager;
		this.isPreviewTop = isPreviewTop;
		this.layoutId = layoutId;
		this.surfaceId = surfaceId;
		this.otherViewId = otherViewId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DordetiaLog.v(logTag, "onCreateView");
		View view = inflater.inflate(layoutId, container, false);
		// Only one pair of view fields is filled here; the other pair stays null, and the manager
		// picks whichever of each pair is non-null.
		if (activityManager.mDataModel.isSoftEncode) {
			surfaceView = (SurfaceView) view.findViewById(surfaceId);
			glSurfaceView = (GLSurfaceView) view.findViewById(otherViewId);
		} else {
			cameraView = (CameraGLView) view.findViewById(surfaceId);
			overlaySurfaceView = (SurfaceView) view.findViewById(otherViewId);
		}

		// A new manager is built for each inflated view and receives all four view fields, two of
		// which are null.
		manager = new VideoFragmentManager();
		manager.setup(activityManager, isPreviewTop, glSurfaceView, overlaySurfaceView, surfaceView, cameraView);
		return view;
	}

	@Override
	public void onResume() {
		DordetiaLog.v(logTag, "onResume");

		if (manager != null) {
			manager.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		DordetiaLog.d(logTag, "onPause");
		if (manager != null) {
			manager.onPause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		DordetiaLog.d(logTag, "onStop");
		if (manager != null) {
			manager.onStop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// release() runs stopStreaming() again after onStop() already did; stopStreaming()
		// tolerates the repeat.
		if (manager != null) {
			manager.release();
		}
		super.onDestroy();
	}

	/**
	 * In soft-encode mode the manager passes this value on to the streamer's switchCamera(); in
	 * hardware mode it only re-applies the layout.
	 */
	void setDeviceRotation(int rotation) {
		if (manager != null) {
			manager.applyRotation(rotation);
		}
	}

	/**
	 * Stops streaming but keeps the manager, unlike onDestroy(), which also releases the recorder
	 * and the ONVIF session.
	 */
	void releaseResources() {
		if (manager != null) {
			manager.stopStreaming();
		}
	}

	Camera getCamera() {
		if (manager != null) {
			return manager.getCamera();
		} else {
			return null;
		}
	}

	boolean isRecordingMP4() {
		if (manager != null) {
			return manager.isRecordingMP4();
		} else {
			return false;
		}
	}

	void stopRecordingMP4() {
		if (manager != null) {
			manager.stopRecordingMP4();
		}
	}
	
	/**
	 * Toggles only the preview side, surfaceView or cameraView; whichever is null in the current
	 * mode is skipped.
	 */
	void hideVideoViews() {
		if (surfaceView != null) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
		if (cameraView != null) {
			cameraView.setVisibility(View.INVISIBLE);
		}
	}
	
	void showVideoViews() {
		if (surfaceView != null) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		if (cameraView != null) {
			cameraView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same pattern for the rendering side, glSurfaceView or overlaySurfaceView.
	 */
	void hideGlViews() {
		if (glSurfaceView != null)
			glSurfaceView.setVisibility(View.INVISIBLE);
		if (overlaySurfaceView != null)
			overlaySurfaceView.setVisibility(View.INVISIBLE);
	}
	
	void showGlViews() {
		if (glSurfaceView != null)
			glSurfaceView.setVisibility(View.VISIBLE);
		if (overlaySurfaceView != null)
			overlaySurfaceView.setVisibility(View.VISIBLE);
	}

}
