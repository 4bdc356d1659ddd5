/*
 * Reacts to SIP login, logout and network-loss events. registerListeners adds one instance to the
 * login, logout and disconnect listener lists and adds a GroupCallNotifier for group events. It
 * also stores the helper's shared preferences in a static field that every callback reads, so it
 * must run before any callback fires. A successful login saves the current credentials under
 * *_success keys, and result 7 compares BackResult's values against that saved copy. On network
 * loss, once settings and a counter allow it, at most one active call is ended.
 */
package com.dordetia.jsoa.sip;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SipLoginListener implements GlobalSipPhoneListener.LoginResultListener, GlobalSipPhoneListener.LogoutResultListener, GlobalSipPhoneListener.NetWorkDisconnectListener{

    // 是否已初始化过了
    private static boolean registered = false;
    /**
     * Set once in registerListeners and read by every callback.
     */
    private static SharedPreferences prefs;

    public static void registerListeners() {

        // The static flag makes repeated calls do nothing, so listeners are never added twice
        // within one process.
        if(!registered) {
            registered = true;
            final SipLoginListener listener = new SipLoginListener();
            CmaSipPhoneManager.getInstance().getGlobalListener().addLoginResultListener(listener);
            CmaSipPhoneManager.getInstance().getGlobalListener().addLogoutResultListener(listener);
            // 注册监听网络断开
            CmaSipPhoneHelper.getInstance().getGlobalListener().addNetWorkDisconnectListener(listener);
            CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(new GroupCallNotifier());
            prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        }
    }

    /**
     * 登录结果
     * @param result 登录结果
     */
    @Override
    public void onLoginResult(int result) {
        switch(result) {
            case 1 :
                // 登录成功
                DordetiaLog.v("SipService - LogInOutListener", "Login success");
                JsoaConst.IS_REGISTERED_SUCCESS = true;
                if(prefs.getBoolean("showLoginOutResultLight", false)){
                    // The command runs on the SIP handler thread of the running
                    // SipSessionService2, not on this callback thread, and only when
                    // showLoginOutResultLight is on.
                    SipSessionService2.getExistingInstance().getSipHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            FileRwUtils.runCommand("on");
                        }
                    });
                }
                // 清空文件传输实现
                // FileTransManager does not load while its hidden FTP credentials are empty (see
                // README); that must not end this thread, which is the SIP stack's event thread.
                try {
                    FileTransManager.releaseFtpFileTransImpl("log");
                    FileTransManager.releaseFtpFileTransImpl("other");
                } catch (LinkageError e) {
                    DordetiaLog.w("SipService - LogInOutListener", "FTP not available: " + e);
                }
                // Copies the five login fields into *_success keys for the case 7 check; apply
                // writes them asynchronously, and missing fields are stored as empty strings.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username_success", prefs.getString("username", ""));
                editor.putString("password_success", prefs.getString("password", ""));
                editor.putString("server_success", prefs.getString("server", ""));
                editor.putString("port_config_success", prefs.getString("port_config", ""));
                editor.putString("org_port_success", prefs.getString("org_port", ""));
                editor.apply();
                break;
            case 7 : {
                // All five values must equal the last successful login. For example, the same
                // phone but a different server shows the timeout toast instead of setting the
                // login flags.
                if(BackResult.phone.equals(prefs.getString("username_success", ""))
                    && BackResult.loginPasswd.equals(prefs.getString("password_success", ""))
                    && BackResult.serverback.equals(prefs.getString("server_success", ""))
                    && BackResult.sipPort.equals(prefs.getString("port_config_success", ""))
                    && BackResult.orgPort.equals(prefs.getString("org_port_success", ""))) {
                    JsoaGlobalVar.ifHomeKey = true;
                    CommonUtil.ifLogin = true;
                } else {
                    // 登录超时
                    Toast.makeText(CmaSipPhoneHelper.getInstance().getContext(), R.string.login_time_out, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                // Any other result code is only logged.
                DordetiaLog.v("SipService - LogInOutListener", "Login default,do nothing");
        }
    }

    /**
     * 登出结果
     * @param result 登出结果
     */
    @Override
    public void onLogoutResult(int result) {
        switch(result) {
            case 1 :
                // 登出成功
                DordetiaLog.v("SipService - LogInOutListener", "Logout success");
                break;
            default:
                DordetiaLog.v("SipService - LogInOutListener", "Logout default,do nothing");
        }
    }

    /**
     * 网络断开
     */
    @Override
    public void onNetWorkDisconnect() {

        DordetiaLog.v("SipService - LogInOutListener", "onNetWorkDisconnect, pingServerTotal:" + JsoaConst.pingServerTotal);

        // 检查是否选择了强制挂机项
        if (!prefs
                .getBoolean("pingServerSetting", false)) {
            return;
        }

        // 检测断网的次数超过了限制
        if (JsoaConst.pingServerTotal <= Integer
                .parseInt(prefs.getString(
                        "netWorkExWholeNum", "2"))) {
            return;
        }

        // 没有通话正在进行
        if( CallManager.getCallNumber() <= 0 ) {
            return;
        }

        // 有通话在进行
        if (CallManager.isSingleCallActive()) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
                    .endCall();

        } else if (CallManager.isVideoActive()) {
            // 网络中断关闭点播是否要记录
            if(prefs.getBoolean("isNetworkErrorRecordVideo", false)){
                JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER = CallManager.phoneNum;
            }
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
                    .endVideoCall();

        } else if (CallManager.isGroupCallActive()) {
            // 强制退组
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
        }
    }

}
