/*
 * Runs the in-call video screen. A VideoActivityManager is built on the SIP phone from
 * CmaSipPhoneHelper, its video fragment is hosted inside rl_play, and the activity's lifecycle
 * callbacks and key presses are passed on to it. Buttons toggle mute, switch between loudspeaker
 * and earpiece, take a remote capture, or hang up; hanging up also finishes
 * HelmetVideoInterimActivity. The caller name is read from the static name field that
 * HelmetVideoInterimActivity fills in. When HKMonitorModule.callType is 1 on destroy, the Helmet
 * singleton is torn down and callType is reset to 0.
 */
package com.prinora.hk.monitor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.mediastream.VideoActivityManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.helmet.Helmet;
import com.prinora.hk.monitor.utils.ScreenUtils;

/**
 * 头盔中，视频通话
 *
 */
public class HelmetVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only assigned in setView, so every callback below checks for null before using it.
     */
    private VideoActivityManager vam;
    private TextView tvVoice, tvSpeaker;

    @Override
    protected int setLayout() {
        return R.layout.activity_helmet_video;
    }

    @Override
    protected void setView() {
        tvVoice = findViewById(R.id.tv_voice);
        tvSpeaker = findViewById(R.id.tv_speaker);
        Button ivCapture = findViewById(R.id.tv_capture);

        tvVoice.setOnClickListener(this);
        tvSpeaker.setOnClickListener(this);
        ivCapture.setOnClickListener(this);

        View rlPlay = findViewById(R.id.rl_play);
        // Width -1 is MATCH_PARENT. The height is a 3:4 portrait box built with integer division:
        // a 1080 px wide screen gives 1080 / 3 * 4 = 1440, while 1000 gives 333 * 4 = 1332.
        rlPlay.setLayoutParams(new RelativeLayout.LayoutParams(-1, ScreenUtils.getScreenWidth(this) / 3 * 4));

        TextView tvUserInfo = findViewById(R.id.tv_user_name);
        // The name is set by the interim activity; when it is empty, the layout's default text
        // stays.
        if (!TextUtils.isEmpty(HelmetVideoInterimActivity.name)) {
            tvUserInfo.setText(HelmetVideoInterimActivity.name);
        }

        //设置声音为开
        tvVoice.setSelected(true);
        tvVoice.setText("声音");

        // The fragment layout and its two surface ids are set first, and onCreate then attaches
        // the fragment to the rl_play container.
        vam = new VideoActivityManager(this, CmaSipPhoneHelper.getInstance().getSipPhoneImpl());
        vam.setVideoFragment(R.layout.video_hard_fragment_new, R.id.video_test_capture_surface, R.id.video_test_surface);
        vam.onCreate(R.id.rl_play);

        //打开扬声器
        tvSpeaker.setSelected(true);
        tvSpeaker.setText("外放");
        // The speaker starts on so the audio route matches the selected "外放" state set just above.
        vam.openSpeaker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (vam != null) {
            vam.onSaveInstanceState(outState);
        }

    }

    @Override
    protected void onStart() {
        if (vam != null) {
            vam.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (vam != null) {
            vam.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (vam != null) {
            vam.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (vam != null) {
            vam.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception from the manager's teardown is caught, so the Helmet cleanup below still
        // runs.
        super.onDestroy();
        if (vam != null) {
            try {
                vam.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same check appears in HelmetVideoInterimActivity. Resetting callType to 0 means
        // whichever of the two is destroyed first does the Helmet teardown, and the other skips
        // it.
        if (HKMonitorModule.callType == 1) {
            Helmet.getInstance().onDestroy();
            HKMonitorModule.callType = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (vam != null) {
            vam.onKeyDown(keyCode, event);
        }
        // The base onKeyDown is never called, and false reports the key as not consumed.
        return false;
    }

    /**
     * Selected means loudspeaker ("外放"). Each call flips the label and the route together, so the
     * view state always names the current output.
     */
    private void openSpeaker() {
        if (tvSpeaker.isSelected()) {
            tvSpeaker.setSelected(false);
            tvSpeaker.setText("听筒");
            vam.closeSpeaker();
        } else {
            tvSpeaker.setSelected(true);
            tvSpeaker.setText("外放");
            vam.openSpeaker();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // With no manager the screen just closes; otherwise the manager ends the call. In both
        // cases the interim activity is finished too.
        if (id == R.id.iv_hang_up) {
            if (vam == null) {
                AppManager.getAppManager().finishActivity(this);
            } else {
                vam.endVideoCall();
            }
            AppManager.getAppManager().finishActivity(HelmetVideoInterimActivity.class);

        } else if (id == R.id.tv_voice) {
            /* 是否静音 */
            if (tvVoice.isSelected()) {
                tvVoice.setSelected(false);
                tvVoice.setText("无声");
            } else {
                tvVoice.setSelected(true);
                tvVoice.setText("声音");
            }
            // Mute is the inverse of the selection: selected ("声音") gives setMute(false), and
            // unselected ("无声") gives setMute(true).
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(!tvVoice.isSelected());

        } else if (id == R.id.tv_speaker) {
            openSpeaker();

        } else if (id == R.id.tv_capture) {
            //远程抓拍
            if (vam != null) {
                // Remote capture needs the manager, so the click does nothing when it is null.
                vam.remoteTakePicture();
            }
        }
    }
}
