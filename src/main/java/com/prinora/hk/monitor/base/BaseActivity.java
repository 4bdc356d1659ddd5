package com.prinora.hk.monitor.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.utils.PermissionUtils;

/**
 * Base of the module's screens: a transparent status bar over the layout (each screen pads its
 * title bar by the status bar height), and a place on the AppManager stack while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ImmersionBar immersionBar;

    protected abstract int setLayout();

    protected abstract void setView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar().init();
        setContentView(setLayout());
        setView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
