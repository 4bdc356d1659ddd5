package com.prinora.hk.monitor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.activity.MonitorListActivity;
import com.prinora.hk.monitor.activity.MonitorPlayActivity;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module's jobs as the uni-app host calls it, with the page answering its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HKMonitorModuleTest {
    private final UniHost page = new UniHost();

    @After
    public void close() {
        page.close();
    }

    private MonitorPlayActivity player() {
        page.cameraList();
        page.module.openVideoPlay(JSONObject.parseObject("{\"hkCameraId\":\"cam-1\",\"siteId\":1}"));
        return page.follow(MonitorPlayActivity.class);
    }

    private static void tap(View view) {
        view.performClick();
    }

    @Test
    public void startStopToastAndStoragePath() {
        assertSame(page.host, AppManager.getAppManager().currentActivity());
        page.module.getStoragePath(page);
        assertEquals(FileUtils.SD_PATH, page.messages.get(0).getString("path"));
        assertTrue(FileUtils.PATH.startsWith(FileUtils.SD_PATH));
        page.module.showToast(UniHost.json("msg", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        page.module.onStop();
        assertNull(AppManager.getAppManager().currentActivity());
    }

    @Test
    public void cameraListUnderSitesWithFilterAndTaps() {
        page.cameraList();
        assertEquals(Arrays.asList("start"), page.names());
        page.module.openHKMonitor(JSONObject.parseObject("{\"token\":\"t-1\",\"siteId\":0}"));
        MonitorListActivity list = page.follow(MonitorListActivity.class);
        RecyclerView cameras = list.findViewById(R.id.rv_monitor);
        assertEquals(Arrays.asList("Site A", "Gate", "Crane", "Site B", "Yard"), UniHost.texts(cameras));

        tap(cameras.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("摄像头已离线", ShadowToast.getTextOfLatestToast());
        tap(cameras.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("cam-2", page.last("itemClick").getString("hkCameraId"));
        tap(cameras.findViewHolderForAdapterPosition(1).itemView);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MonitorPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t-1", open.getStringExtra("token"));

        tap(list.findViewById(R.id.tv_site));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView groups = popup.getContentView().findViewById(R.id.rv_group);
        page.settle();
        assertEquals(Arrays.asList("Site A", "Site B"), UniHost.texts(groups));
        tap(groups.findViewHolderForAdapterPosition(1).itemView);
        tap(popup.getContentView().findViewById(R.id.tv_ok));
        page.settle();
        assertEquals(Arrays.asList("Site B", "Yard"), UniHost.texts(cameras));
    }

    @Test
    public void livePlayDefinitionCaptureRecordMuteFullScreenAndPtz() {
        MonitorPlayActivity player = player();
        JSONObject url = page.last("getPlayURL");
        assertEquals("cam-1", url.getString("cameraIndexCode"));
        assertEquals(1, url.getIntValue("streamType"));
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());

        tap(player.findViewById(R.id.iv_definition));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_hd));
        page.settle();
        assertEquals(0, page.last("getPlayURL").getIntValue("streamType"));

        tap(player.findViewById(R.id.itv_capture));
        assertEquals(1, new File(FileUtils.PATH_IMAGE).list().length);
        tap(player.findViewById(R.id.itv_record));
        assertTrue(player.findViewById(R.id.itv_record).isSelected());
        tap(player.findViewById(R.id.itv_record));
        assertEquals("录像已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(FileUtils.PATH_VIDEO).list().length);
        tap(player.findViewById(R.id.iv_mute));
        assertTrue(player.findViewById(R.id.iv_land_mute).isSelected());

        View wheel = player.findViewById(R.id.steeringWheelView);
        wheel.layout(0, 0, 200, 200);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        assertEquals("UP", page.last("ptzsControl").getString("command"));
        assertEquals(0, page.last("ptzsControl").getIntValue("action"));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals(1, page.last("ptzsControl").getIntValue("action"));

        tap(player.findViewById(R.id.iv_full_screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        Configuration land = new Configuration(player.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(land);
        assertEquals(View.GONE, player.findViewById(R.id.cl_more).getVisibility());
        tap(player.findViewById(R.id.iv_land_definition));
        Dialog landDefinition = ShadowDialog.getLatestDialog();
        assertTrue(landDefinition.isShowing() && landDefinition.findViewById(R.id.tv_hd).isSelected());
        tap(player.findViewById(R.id.iv_land_back));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
    }
}
