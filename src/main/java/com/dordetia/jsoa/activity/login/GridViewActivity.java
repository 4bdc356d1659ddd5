/*
 * Main screen that holds the logged-in session and passes user input into it. onCreate either
 * tears the process down when the global exit flag is set, or builds a LoginStateAction whose
 * constructor registers event handlers and may start an offline init or a login. handleMessage is
 * the route by which that helper's events reach SipSessionService2. Menu items and key presses
 * branch on the global offline-mode flag, and onDestroy hands cleanup to the helper, which also
 * schedules the process exit.
 */
package com.dordetia.jsoa.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.utils.AppManager2;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.serenegiant.usb.b;

public class GridViewActivity extends CustomFragmentActivity {

    LoginStateAction loginAction = null;
    private boolean stopped = true;

    /**
     * Same private preference file that LoginStateAction opens; it holds the back-key and
     * volume-key switches read here.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DordetiaLog.v("-------", "第一次加载APP");
        // When the exit flag is set, the SIP service is destroyed and the process ends before
        // super.onCreate or any field setup runs.
        if (JsoaGlobalVar.exitSet) {
            SipSessionService2.getExistingInstance().destroy();
            finish();
            System.exit(0);
            return;
        } else {
            // The no-title feature is requested before super.onCreate, because Android rejects
            // window feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Creating the helper registers its listeners and, depending on the launch intent's
            // restartState extra, starts an offline init or a login.
            loginAction = new LoginStateAction(this);
            preferences = getSharedPreferences("com.dordetia.jsoa_preferences", MODE_PRIVATE);
            AppManager2.getInstance().addActivity(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (JsoaGlobalVar.isOfflineSupported) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.gridview_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each item works in one mode only: item_a5 logs out with state 1 when online, item_a6
        // with state 2 when offline, and the other mode shows a hint toast.
        if (id == R.id.item_a5) {
            if (JsoaGlobalVar.isOffLineMode) {
                Toast.makeText(this, R.string.gridview_menu_offline_hint, Toast.LENGTH_LONG).show();
            } else {
                loginAction.logout(1);
            }
        } else if (id == R.id.item_a6) {
            if (JsoaGlobalVar.isOffLineMode) {
                loginAction.logout(2);
            } else {
                Toast.makeText(this, R.string.gridview_menu_online_hint, Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    @Override
    public void onReady() {
        if (loginAction != null) {
            loginAction.exitApp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DordetiaLog.v("GridViewActivity", "keyCode:" + keyCode);
        if (!JsoaGlobalVar.isOffLineMode) {
            // Online, Back during a group call goes to the home screen instead of closing this
            // activity unless isDisableBack is set; the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_BACK && isGroupCall()) {
                if (!preferences.getBoolean("isDisableBack", false)) {
                    startActivity(new Intent()
                            .setAction(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME));
                }
                return true;
            } else {
                // Volume-up becomes an ordered PTTKEY_DOWN broadcast while
                // keycodeVolumeUp_onTalkApplying is on, which is its default.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && preferences.getBoolean("keycodeVolumeUp_onTalkApplying", true)) {
                    sendOrderedBroadcast(new Intent("com.zdzt.PTTKEY_DOWN", null), null);
                    DordetiaLog.v("GridViewActivity", "send broadcast down");
                    return true;
                }
            }
        } else {
            // Offline, Back goes home only while the dialer is showing; other Back presses fall
            // through to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && isDialer()) {
                startActivity(new Intent()
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME));
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DordetiaLog.v("GridViewActivity", "keyCode:" + keyCode);
        // The matching PTTKEY_UP broadcast is sent in both online and offline mode, whereas the
        // down broadcast is sent online only.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && preferences.getBoolean("keycodeVolumeUp_onTalkApplying", true)) {
            sendOrderedBroadcast(new Intent("com.zdzt.PTTKEY_UP", null), null);
            DordetiaLog.v("GridViewActivity", "send broadcast up");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        DordetiaLog.v("GridViewActivity","onDestroy()");
        AppManager2.getInstance().removeActivity(this);
        // release removes the helper's listeners and calls exitApp, so destroying this activity
        // also schedules the process to exit about five seconds later.
        loginAction.release();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        // Rebuilds the title and re-checks free storage on every return to the foreground.
        if (loginAction != null) {
            loginAction.refreshTitle();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DordetiaLog.v("GridViewActivity","onNewIntent()");
        String type = intent.getStringExtra("type");
        // A null or empty type is ignored, and only "SMS" and "callLog" open a view; setIntent is
        // not called, so getIntent still returns the launching intent.
        if (!"".equals(type) && type != null) {
            DordetiaLog.v("GridViewActivity","onNewIntent() type:" + type);
            if (type.equals("SMS")) {
                showSmsCompose(intent.getExtras());
            } else if (type.equals("callLog")) {
                showDialer();
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public void handleMessage(Message message) {
        // LoginStateAction sends its events through here, so each one is delivered to the existing
        // SipSessionService2 instance.
        SipSessionService2.getExistingInstance().sendMessage(message);
    }

    @Override
    public void a(UsbDevice device, b.b_2 ctrlBlock) {
        // Records isConnected as false; commit writes synchronously before returning.
        preferences.edit().putBoolean("isConnected", false).commit();
    }


}
