/*
 * Acts as the waiting screen before a helmet video call, using the same layout as the call screen.
 * It reads the callee name and call id from the intent extras and registers itself as a Helmet
 * message listener. Once a WHAT_LOGIN message with arg1 1 arrives, it places the video call
 * through Helmet's sipPhone. queryByUserId parses a JSON account reply and, on code 1000 with
 * data, logs the SIP phone in with the account, password, server address and ports. The listener
 * is removed and, for callType 1, Helmet is torn down on destroy.
 */
package com.prinora.hk.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.HKMonitorModule;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.bean.HelmetAccBean;
import com.prinora.hk.monitor.helmet.Helmet;
import com.prinora.hk.monitor.utils.LogUtils;
import com.prinora.hk.monitor.utils.ScreenUtils;

/**
 * 头盔中，视频通话中间页
 *
 */
public class HelmetVideoInterimActivity extends BaseActivity implements View.OnClickListener, Helmet.MsgListener {

    /**
     * Static so HelmetVideoActivity can show it. It is only overwritten when the intent carries a
     * non-empty "name", so a previous value stays otherwise.
     */
    public static String name;
    /**
     * May be null when the intent has no "id" extra; it is passed unchanged to callVideo.
     */
    private String callId;
    /**
     * Guards against a repeated login message starting a second call from the same screen.
     */
    private boolean isLogin;

    @Override
    public void handleMessage(Message msg) {
        // Only WHAT_LOGIN with arg1 1 (login) is acted on; all other messages are ignored.
        if (msg.what == Helmet.WHAT_LOGIN) {
            LogUtils.e("" + this);
            switch (msg.arg1) {
                case 1:
                    LogUtils.e("login");
                    if (!isLogin) {
                        isLogin = true;
                        Helmet.getInstance().sipPhone.callVideo(callId);
                    }
                    break;
            }
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_helmet_video;
    }

    @Override
    protected void setView() {
        View rlPlay = findViewById(R.id.rl_play);
        rlPlay.setLayoutParams(new RelativeLayout.LayoutParams(-1, ScreenUtils.getScreenWidth(this) / 3 * 4));

        TextView tvUserInfo = findViewById(R.id.tv_user_name);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (!TextUtils.isEmpty(bundle.getString("name"))) {
                    name = bundle.getString("name");
                }
                callId = bundle.getString("id");
            }
        }


        if (!TextUtils.isEmpty(name)) {
            tvUserInfo.setText(name);
        }

        // Paired with removeListener in onDestroy, so messages reach this screen only while it is
        // alive.
        Helmet.getInstance().addListener(this);
    }

    public void queryByUserId(String data) {
        HelmetAccBean bean = JSONObject.parseObject(data, HelmetAccBean.class);
        // 1000 is the only code acted on; any other code, or a reply with no data, leaves the
        // phone logged out.
        if (bean.getCode() == 1000) {
            HelmetAccBean.DataBean dataBean = bean.getData();
            if (dataBean != null) {
                LogUtils.e(data);
                Helmet.getInstance().sipPhone.login(dataBean.getHatAccount(),
                        dataBean.getHatPwd(),
                        dataBean.getServerIp(),
                        dataBean.getServerPort(),
                        dataBean.getDataPort()
                );
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Helmet.getInstance().removeListener(this);
        // The same teardown check as in HelmetVideoActivity; resetting callType to 0 keeps the
        // teardown from running twice.
        if (HKMonitorModule.callType == 1) {
            Helmet.getInstance().onDestroy();
            HKMonitorModule.callType = 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_hang_up) {
            // Ends the call through the phone directly and does not finish this screen.
            Helmet.getInstance().sipPhone.endVideoCall();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the base onKeyDown, so keys are left unhandled here.
        return false;
    }
}
