/*
 * Plays a local video whose path comes from the "vedioPlayPath" intent extra. onCreate sets the
 * data source and marks the player as needing preparation. surfaceCreated attaches the display and
 * starts one async prepare for mp4 or 3gp files, and rejects other types. onPrepared shrinks the
 * surface to fit the screen and starts playback. Completion finishes the activity, and onDestroy
 * releases the player.
 */
package com.dordetia.videoclient;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetia.jsoa.R;
import com.dordetia.utils.logUtils.DordetiaLog;

public class VideoSurfaceUtilsActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private String videoPath = "";
	private int videoWidth;
	private int videoHeight;
	private Display display;
	private boolean needPrepare = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_surface_play);
		videoPath = this.getIntent().getStringExtra("vedioPlayPath");

		surfaceView = (SurfaceView) this
				.findViewById(R.id.video_surface_play);
		surfaceView.getHolder().addCallback(this);
		surfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		DordetiaLog.v("VideoSurfaceUtils", "Begin:surfaceDestroyed called");
		try {
			mediaPlayer.setDataSource(this, Uri.parse(videoPath));
			DordetiaLog.v("VideoSurfaceUtils", "Next:surfaceDestroyed called");
			// Set only after setDataSource succeeds, so prepareAsync never runs without a source.
			// Cleared once used, so a recreated surface does not prepare again.
			needPrepare = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
		display = getWindowManager().getDefaultDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		DordetiaLog.v("VideoSurfaceUtils", "Surface Change:surfaceChanged called");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);// 设置预览的显示
		// The extension is the text after the last '.', lowercased, so "clip.MP4" gives "mp4". A
		// path with no '.' yields the whole path, which is then rejected.
		String videoExtends = videoPath.substring(
				videoPath.lastIndexOf(".") + 1, videoPath.length())
				.toLowerCase();// 获取视频扩展名
		if ("mp4".equals(videoExtends) || "3gp".equals(videoExtends)) {
			if (needPrepare) {
				needPrepare = false;
				mediaPlayer.prepareAsync();// 在播放前对播放源进行初始化操作;
			}
		} else {

			Toast.makeText(this, "暂不支持其他格式视频", Toast.LENGTH_SHORT).show();
			this.finish();

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DordetiaLog.v("VideoSurfaceUtils", "Surface Destory:surfaceDestroyed called");

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		DordetiaLog.v("VideoSurfaceUtils",
				"Video Size Change:onVideoSizeChanged called");

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		DordetiaLog.v("VideoSurfaceUtils",
				"Seek Completion:onSeekComplete called");

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// Only videos larger than the screen are resized, scaled by the larger of the two ratios
		// to keep the aspect ratio. For example, 1920x1080 on a 1280x720 display gives ratio 1.5
		// and a 1280x720 surface. Smaller videos keep the layout size.
		if (videoWidth > display.getWidth() || videoHeight > display.getHeight()) {
			float heightRatio = (float) videoHeight
					/ (float) display.getHeight();
			float widthRatio = (float) videoWidth / (float) display.getWidth();
			float ratio = Math.max(heightRatio, widthRatio);
			videoHeight = (int) Math.ceil((float) videoHeight / (float) ratio);
			videoWidth = (int) Math.ceil((float) videoWidth / (float) ratio);

			surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth,
					videoHeight));
		}

		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DordetiaLog.v("VideoSurfaceUtils", "Play Error:onError called");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			DordetiaLog.v("VideoSurfaceUtils", "Play Error:MEDIA_ERROR_SERVER_DIED");
			
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			DordetiaLog.v("VideoSurfaceUtils", "Play Error:MEDIA_ERROR_UNKNOWN");
			
			break;
		default:
			break;
		}

		// Returning false makes MediaPlayer call onCompletion after the error, which finishes the
		// activity.
		return false;

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DordetiaLog.v("VideoSurfaceUtils", "Play Over:onComletion called");
		this.finish();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during playback stops and resets the player before super handles the key and
		// finishes the activity. When not playing, back goes straight to super.
		if (keyCode == event.KEYCODE_BACK && mediaPlayer != null
				&& mediaPlayer.isPlaying()) {// 处理返回键时需要对播放状态进行处理，如果正在播放，则停止播放
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		return super.onKeyDown(keyCode, event);
	}
}
