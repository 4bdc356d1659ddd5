/*
 * Shows one audio call with mute and speaker toggles and an elapsed-time counter, and reacts to
 * Helmet messages once setView adds it as a listener. A login message with arg1 of 1 places a
 * single call to callId. WHAT_AUDIO_SUCCEED enables the toggles, switches to loudspeaker and
 * starts mTicker on a main-looper handler. mTicker reposts itself every second until onDestroy
 * removes it.
 */
package com.prinora.hk.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.HelmetAccBean;
import com.prinora.hk.monitor.helmet.Helmet;
import com.prinora.hk.monitor.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HelmetAudioActivity extends BaseActivity implements View.OnClickListener, Helmet.MsgListener {

    /**
     * Read from the "name" extra only when that extra is non-empty. Otherwise the name view keeps
     * its layout text.
     */
    public String name;
    private TextView tvVoice;
    private TextView tvSpeaker;
    private TextView tvTime;
    /**
     * Taken from the "id" extra and used as the call target once login succeeds.
     */
    private String callId;
    private boolean isSucceed;
    /**
     * Ensures that at most one call is placed per activity instance, even if several successful
     * login messages arrive.
     */
    private boolean isLogin;
    // Handler the timer ticks on
    private Handler mCalHandler = new Handler(Looper.getMainLooper());
    /**
     * Elapsed milliseconds shown by mTicker. It grows by 1000 per tick and is never reset within
     * this instance.
     */
    private int nowTime;
    private SimpleDateFormat simpleDateFormat;
    private Date date;

    @Override
    protected int setLayout() {
        return R.layout.activity_helmet_audio;
    }

    @Override
    protected void setView() {
        tvVoice = findViewById(R.id.tv_voice);
        tvSpeaker = findViewById(R.id.tv_speaker);
        tvVoice.setOnClickListener(this);
        tvSpeaker.setOnClickListener(this);

        TextView tvUserName = findViewById(R.id.tv_user_name);
        tvTime = findViewById(R.id.tv_time);

        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                if(!TextUtils.isEmpty(bundle.getString("name"))) {
                    name = bundle.getString("name");
                }
                callId = bundle.getString("id");
            }
        }
        if(!TextUtils.isEmpty(name))
            tvUserName.setText(name);

        Helmet.getInstance().addListener(this);
        // The voice and speaker toggles stay disabled until message 6.
        tvVoice.setEnabled(false);
        tvSpeaker.setEnabled(false);
    }

    /**
     * Same flow as in HelmetActivity, except that a null data object skips login instead of being
     * used.
     */
    public void queryByUserId(String result) {
        HelmetAccBean helmetAcc = JSONObject.parseObject(result, HelmetAccBean.class);
        if (helmetAcc.getCode() == 1000) {
            HelmetAccBean.DataBean dataBean = helmetAcc.getData();
            if (dataBean != null) {
                LogUtils.e("hatAccount = " + dataBean.getHatAccount());
                Helmet.getInstance().sipPhone.login(dataBean.getHatAccount(), dataBean.getHatPwd(), dataBean.getServerIp(), dataBean.getServerPort(), dataBean.getDataPort());
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Helmet.WHAT_LOGIN:
                LogUtils.e(""+this);
                if(msg.arg1 == 1) {
                    LogUtils.e("login");
                    if(!isLogin) {
                        isLogin = true;
                        Helmet.getInstance().sipPhone.call(callId);
                    }
                }
                break;
            case Helmet.WHAT_AUDIO_SUCCEED:
                tvVoice.setSelected(true);
                tvVoice.setText("声音");
                tvSpeaker.setSelected(true);
                tvSpeaker.setText("外放");
                tvVoice.setEnabled(true);
                tvSpeaker.setEnabled(true);
                // Loudspeaker is turned on together with the speaker view's selected state, so
                // openSpeaker's next toggle switches to the earpiece.
                Helmet.getInstance().sipPhone.setSpeakerMode(true);

                // Elapsed time is shown by loading nowTime into a reused Date and formatting it as
                // minutes and seconds.
                simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
                date = new Date();
                mCalHandler.post(mTicker);
                isSucceed = true;
                break;
            default:
                break;
        }
    }

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            // 1秒后再次调用mTicker
            mCalHandler.postDelayed(mTicker, 1000);
            date.setTime(nowTime);
            tvTime.setText(simpleDateFormat.format(date));
            // The increment comes after display, so the first tick shows 00:00 and the next shows
            // 00:01.
            nowTime += 1000;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending mTicker posts stops the chain; otherwise the main-looper handler would
        // keep running it after destroy.
        mCalHandler.removeCallbacks(mTicker);
        Helmet.getInstance().removeListener(this);
        // Only callType 2 shuts Helmet down and resets the flag to 0. Any other value leaves
        // Helmet running.
        if (HKMonitorModule.callType == 2) {
            Helmet.getInstance().onDestroy();
            HKMonitorModule.callType = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The selected state means loudspeaker: the view toggles first, and then its new state is
     * passed to setSpeakerMode.
     */
    private void openSpeaker() {
        if (tvSpeaker.isSelected()){
            tvSpeaker.setSelected(false);
            tvSpeaker.setText("听筒");
        } else {
            tvSpeaker.setSelected(true);
            tvSpeaker.setText("外放");
        }
        Helmet.getInstance().sipPhone.setSpeakerMode(tvSpeaker.isSelected());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_hang_up) {
            Helmet.getInstance().sipPhone.endCall();
        } else if (id == R.id.tv_voice) {
            if (tvVoice.isSelected()){
                tvVoice.setSelected(false);
                tvVoice.setText("无声");
            } else {
                tvVoice.setSelected(true);
                tvVoice.setText("声音");
            }
            // Selected means sound is on, so setMute receives the opposite of the new selected
            // state.
            Helmet.getInstance().sipPhone.setMute(!tvVoice.isSelected());
        } else if (id == R.id.tv_speaker) {
            openSpeaker();
        }
    }
}
