/*
 * Hosts the surface for live video. setView finds the TextureView and the ShieldView, gives the
 * TextureView to the shared HKVideoPlayer instance, and then reports onLoadOver to the callback.
 * Taps on the video or shield, and rectangles drawn on the shield, are forwarded to
 * VideoPlayCallBack only if one is set. The shield appears only when control is enabled, so
 * setIsControl should be called before the visibility methods.
 */
package com.prinora.hk.monitor.fragment;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.base.BaseFragment;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.video.HKVideoPlayer;
import com.prinora.hk.monitor.video.VideoPlayCallBack;
import com.prinora.hk.monitor.widget.ShieldView;

public class MonitorPlayFragment extends BaseFragment {
    private TextureView textureView;

    private ProgressBar progress;

    private ImageView ivPauseImg;
    private ShieldView shieldView;

    /**
     * Stores the requested progress visibility so that a showProgress call made before the view
     * exists still takes effect in setView.
     */
    private boolean isShow = true;

    private VideoPlayCallBack videoPlayCallBack;
    private boolean isControl;

    @Override
    protected int setLayout() {
        return R.layout.fragment_monitor_play;
    }

    @Override
    protected void setView(View view) {
        textureView = view.findViewById(R.id.hk_player_view);
        progress = view.findViewById(R.id.progress);
        // Applies any state saved by earlier showProgress calls.
        progress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivPauseImg = view.findViewById(R.id.iv_pause_img);
        shieldView = view.findViewById(R.id.view_shield);
        textureView.setOnClickListener(v -> {
            if (videoPlayCallBack != null) videoPlayCallBack.onVideoClick();
        });
        shieldView.setRectangleListener(new ShieldView.RectangleListener() {
            @Override
            public void onRectangle(float startX, float startY, float stopX, float stopY) {
                if (videoPlayCallBack != null) {
                    LogUtils.d(startX + " " + startY + " " + stopX + " " + stopY);
                    // The coordinates are cut down to int, so 10.7 becomes 10.
                    videoPlayCallBack.onRectangle((int) startX, (int) startY, (int) stopX, (int) stopY);
                }
            }

            @Override
            public void onClick() {
                if (videoPlayCallBack != null) videoPlayCallBack.onVideoClick();
            }
        });

        init();
    }

    /**
     * The player is bound to the surface first, and then the callback hears onLoadOver. If
     * setVideoPlayCallBack has not been called by this point, that event is not sent.
     */
    private void init() {
        initDevices();
        if (videoPlayCallBack != null) videoPlayCallBack.onLoadOver();
    }

    public void initDevices() {
        HKVideoPlayer.getInstance().initPlayer(textureView);
    }

    public void setVideoPlayCallBack(VideoPlayCallBack videoPlayCallBack) {
        this.videoPlayCallBack = videoPlayCallBack;
    }

    public void showProgress(boolean show) {
        isShow = show;
        // A call made before setView only records the value in isShow.
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showPauseImg(boolean show) {
    }

    /**
     * When control is off, the call is ignored and the shield keeps its current visibility.
     */
    public void setShieldViewVisible(int visible) {
        if (isControl)
            shieldView.setVisibility(visible);
    }

    public void setIsControl(boolean control) {
        isControl = control;
    }

    /**
     * The shield is shown only in landscape with control enabled, and hidden in every other case.
     */
    public void setControlStatus(boolean isLandscape) {
        shieldView.setVisibility(isLandscape && isControl ? View.VISIBLE : View.GONE);
    }
}
