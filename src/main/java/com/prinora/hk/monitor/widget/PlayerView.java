/*
 * Wraps an HKVideoPlayer in a RelativeLayout whose children are built only when init runs. Those
 * children are a full-size TextureView the player renders into, a full-size ShieldView overlay
 * when shield is 1, and a centered ProgressBar when showProgress is 1. init must come before
 * startPlay, stopPlay and exit, which pass straight to the player it creates. Rectangles drawn on
 * the overlay arrive in onRectangle and are forwarded with the camera id remembered by startPlay,
 * as a JSON message through HKMonitorModule.callback.
 */
package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.video.HKVideoPlayer;
import com.prinora.hk.monitor.video.VideoPlayCallBack;

import java.util.Calendar;

public class PlayerView extends RelativeLayout implements ShieldView.RectangleListener {

    /**
     * Created in init and null until then, so startPlay, stopPlay and exit throw
     * NullPointerException if called first.
     */
    private HKVideoPlayer player;
    /**
     * Set only when init gets showProgress == 1, so every use checks for null.
     */
    private ProgressBar progressBar;

    /**
     * Set by startPlay and read by onRectangle; it is null until playback has been started.
     */
    private String hkCameraId;
    public PlayerView(Context context) {
        this(context,null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(String key ,int shield ,int showProgress){
        setBackgroundResource(R.color.color_04070D);
        TextureView textureView = new TextureView(getContext());
        textureView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
        addView(textureView);
        // Added after the TextureView, so it sits on top and gets touches over the video.
        if (shield == 1) {
            ShieldView shieldView = new ShieldView(getContext());
            shieldView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
            shieldView.setRectangleListener(this);
            addView(shieldView);
        }
        if (showProgress == 1){
            progressBar = new ProgressBar(getContext());
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParams);
            addView(progressBar);
        }

        player = new HKVideoPlayer();
        // The player is initialised with the Application of the activity that AppManager reports
        // as current, plus the key passed in.
        player.init(AppManager.getAppManager().currentActivity().getApplication(),key);
        player.initPlayer(textureView);
        player.setCallBack(new VideoPlayCallBack() {
            @Override
            public void onPlayTime(Calendar time) {

            }

            @Override
            public void onVideoClick() {

            }

            @Override
            public void onRectangle(int pointX, int pointY, int width, int height) {
            }

            @Override
            public void onPlaySuccess() {
                // The spinner stays visible from init until this first success, unless
                // showProgress hides it earlier.
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
            }

            @Override
            public void onLoadOver() {

            }

            @Override
            public void onPlayFinish() {

            }
        });
    }

    /**
     * The camera id is stored before playback starts, so later rectangle reports carry it.
     */
    public void startPlay(String record, String hkCameraId) {
        this.hkCameraId = hkCameraId;
        player.startPlay(record, hkCameraId);
    }

    public void stopPlay(){
        player.stopPlay();
    }

    public void exit(boolean stopLocalRecord){
        player.exit(stopLocalRecord);
    }

    public void showProgress(boolean show){
        if (progressBar != null) {
            progressBar.setVisibility(show ? VISIBLE :GONE);
        }
    }

    @Override
    public void onRectangle(float startX, float startY, float endX, float endY) {
        // These are the 0..255-scaled start and end corners from ShieldView; a tap arrives with
        // start equal to end. invokeAndKeepAlive is used so the same callback can fire again for
        // later rectangles.
        JSONObject data = new JSONObject();
        data.put("name","threeDAmplifier");
        data.put("cameraIndexCode",hkCameraId);
        data.put("startX",startX);
        data.put("startY",startY);
        data.put("endX",endX);
        data.put("endY",endY);
        HKMonitorModule.callback.invokeAndKeepAlive(data);
    }

    @Override
    public void onClick() {
    }
}
