/*
 * Android service whose creation starts the SIP session layer. onCreate publishes a static
 * instance, copies stored login settings into SipSessionService2, starts sound polling if
 * configured and optionally creates a HandShank. The service cannot be bound. Destroying it stops
 * the foreground state, releases the HandShank listeners and ends the whole process.
 */
package com.dordetia.jsoa.sip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.dordetia.customization.HandShank;
import com.dordetia.jsoa.activity.utils.SoundPlayer;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SipSessionService extends Service {

    /**
     * Set in onCreate so other code can reach the running service; it is never cleared here.
     */
    public static SipSessionService instance;

    /**
     * Null unless the openHandShank preference was true at creation.
     */
    public HandShank handShank;

    @Override
    public void onCreate() {
        instance = this;
        DordetiaLog.d("SipSessionService", "SipsessionService:onCreate" );
        initLoginInfo(SipSessionService2.getInstance(this.getApplicationContext()));
        DordetiaLog.d("SipSessionService", "CmaCustomDefaultConfig.strSoundPlay:" + CmaCustomDefaultConfig.strSoundPlay);
        // Polling starts only when the config string is exactly "true".
        if ("true".equals(CmaCustomDefaultConfig.strSoundPlay)) {
            SoundPlayer.startPolling();
            DordetiaLog.d("SipSessionService", "开始获取声音文件");
        }
        //	决定是否开启握把
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance()
                .getSharedPreferences();
        boolean holdStatus = prefs.getBoolean("openHandShank", false);
        if(holdStatus){
            handShank = new HandShank();
        }
    }

    /**
     * Reads the "com.dordetia.jsoa_preferences" file, not the helper's preferences. Missing keys
     * default to port "5060", org port "80" and empty credentials and server, which are still
     * saved.
     */
    private void initLoginInfo(SipSessionService2 sipSessionService2) {
        SharedPreferences prefs = sipSessionService2.getContext()
                .getSharedPreferences("com.dordetia.jsoa_preferences",
                        Context.MODE_PRIVATE);

        DordetiaLog.d("SipSessionService", "initLoginInfo ");
        String port_config = prefs.getString("port_config", "5060");
        String org_port = prefs.getString("org_port", "80");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        String server = prefs.getString("server", "");

        // 保存数据
        sipSessionService2.saveLoginInfo(server, username, password, port_config,
                org_port);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DordetiaLog.d("SipSessionService", "SipsessionService is destroied");
        stopForeground(true);
        //	关闭握把监听
        if(handShank!=null){
            handShank.unregisterListeners();
        }
        // System.exit ends the process, so no later code or pending work in it runs after the
        // service is destroyed.
        System.exit(0);
    }

}
