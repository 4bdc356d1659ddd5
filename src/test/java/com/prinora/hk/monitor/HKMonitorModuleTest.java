package com.prinora.hk.monitor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.activity.MonitorListActivity;
import com.prinora.hk.monitor.activity.CreateTrackActivity;
import com.prinora.hk.monitor.activity.MonitorPlayActivity;
import com.prinora.hk.monitor.activity.TrackActivity;
import com.prinora.hk.monitor.widget.PlayerView;
import com.prinora.hk.monitor.app.AppManager;
import com.prinora.hk.monitor.utils.DateUtils;
import com.prinora.hk.monitor.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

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
        TimeZone.setDefault(null);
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
        assertEquals("Site B", ((android.widget.TextView) list.findViewById(R.id.tv_site)).getText().toString());
        assertEquals(2, cameras.getAdapter().getItemCount());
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
        // The new stream plays once its progress hides; a busy machine takes longer.
        for (int i = 0; i < 20 && player.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            page.settle();
        }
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

        // 5 s on, the video's menu hides; the tabs and their pages under the video stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, player.findViewById(R.id.cl_more).getVisibility());
        assertTrue(player.findViewById(R.id.rl_tab).isShown() && player.findViewById(R.id.steeringWheelView).isShown());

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

    @Test
    public void playbackRecordsDaysAndCalendar() {
        // The app writes its times as +08:00, the zone of the devices it runs on.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        long day = 24 * 60 * 60 * 1000L;
        long twoDaysBack = System.currentTimeMillis() - 2 * day;
        String today = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        page.cameraList();
        page.module.openVideoPlay(JSONObject.parseObject("{\"hkCameraId\":\"cam-1\",\"siteId\":1,\"startTime\":" + twoDaysBack + "}"));
        MonitorPlayActivity player = page.follow(MonitorPlayActivity.class);
        assertEquals(DateUtils.formatTime(twoDaysBack, "yyyy-MM-dd"), page.last("getRecord").getString("beginTime").substring(0, 10));
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_playback).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ll_no_data).getVisibility());

        // The played time ticks on from the start time, so a day back is the day before it.
        page.settle();
        tap(player.findViewById(R.id.iv_before));
        page.settle();
        assertEquals(DateUtils.formatTime(twoDaysBack - day, "yyyy-MM-dd") + "T00:00:00.000+08:00", page.last("getRecord").getString("beginTime"));
        assertTrue(page.last("getRecord").getString("endTime").endsWith("T23:59:59.000+08:00"));

        // The ticks keep the played day, so day forward steps up to today and stops there.
        for (int i = 0; i < 4; i++) {
            tap(player.findViewById(R.id.iv_after));
            page.settle();
        }
        assertEquals(today + "T00:00:00.000+08:00", page.last("getRecord").getString("beginTime"));
        assertEquals(today.substring(5), ((android.widget.TextView) player.findViewById(R.id.tv_calendar)).getText().toString());

        tap(player.findViewById(R.id.tv_calendar));
        Dialog calendar = ShadowDialog.getLatestDialog();
        assertTrue(calendar.isShowing());
        View firstDay = null;
        for (View cell : calendar.findViewById(R.id.calendarView).getTouchables()) {
            if ("1".equals(((android.widget.TextView) cell).getText().toString())) {
                firstDay = cell;
            }
        }
        tap(firstDay);
        page.settle();
        assertEquals(today.substring(0, 8) + "01T00:00:00.000+08:00", page.last("getRecord").getString("beginTime"));
    }

    @Test
    public void presetsListAddGoToAndDelete() {
        MonitorPlayActivity player = player();
        tap(player.findViewById(R.id.itv_preset));
        Dialog presets = ShadowDialog.getLatestDialog();
        RecyclerView rows = presets.findViewById(R.id.rv_preset);
        page.settle();
        assertEquals(Arrays.asList("关闭", "Gate view", "Road view"), UniHost.texts(presets.getWindow().getDecorView()));
        tap(rows.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(2, page.last("getPreset").getIntValue("positionIndex"));
        View delete = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete);
        tap(delete);
        // A second tap while the row's removal is pending does nothing.
        tap(delete);
        assertEquals(11, page.last("deletePreset").getJSONArray("delete").getJSONObject(0).getLongValue("id"));
        page.settle();
        assertEquals(Arrays.asList("Road view"), UniHost.texts(rows));

        tap(player.findViewById(R.id.itv_collecting));
        Dialog add = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) add.findViewById(R.id.et_preset_name)).setText("Road view");
        tap(add.findViewById(R.id.tv_confirm));
        assertEquals("预置位名称重复", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) add.findViewById(R.id.et_preset_name)).setText("Crane view");
        tap(add.findViewById(R.id.tv_confirm));
        assertEquals("Crane view", page.last("setPreset").getString("positionName"));
    }

    @Test
    public void cruiseTracksListPlayDeleteCreateAndEdit() {
        MonitorPlayActivity player = player();
        tap(player.findViewById(R.id.itv_track));
        TrackActivity tracks = page.follow(TrackActivity.class);
        RecyclerView rows = tracks.findViewById(R.id.rv_tracks);
        assertEquals("cam-1", page.last("getCruise").getString("cameraIndexCode"));
        assertEquals(Arrays.asList("Round", "删除", "Fence", "删除"), UniHost.texts(rows));
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_view));
        assertEquals(1, page.last("controlCruise").getIntValue("playStatus"));
        View delete = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_track_delete);
        tap(delete);
        tap(delete);
        assertEquals(22, page.last("deleteCruise").getLongValue("cruisePathId"));
        assertEquals(1, rows.getAdapter().getItemCount());

        tap(tracks.findViewById(R.id.tv_create));
        CreateTrackActivity create = page.follow(CreateTrackActivity.class);
        ((android.widget.EditText) create.findViewById(R.id.et_name)).setText("Night");
        RecyclerView points = create.findViewById(R.id.rv_tracks);
        assertEquals(3, points.getAdapter().getItemCount());
        View remove = points.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_action);
        tap(remove);
        tap(remove);
        page.settle();
        assertEquals(2, points.getAdapter().getItemCount());
        for (int row = 0; row < 2; row++) {
            tap(points.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_preset_name));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1 - row);
            tap(points.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_speed));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2 * row);
        }
        tap(create.findViewById(R.id.tv_confirm));
        JSONObject added = page.last("addCruise");
        assertEquals("Night", added.getString("cruiseName"));
        com.alibaba.fastjson.JSONArray sent = added.getJSONArray("points");
        assertEquals("2/10/15 1/40/15", point(sent, 0) + " " + point(sent, 1));

        tap(rows.findViewHolderForAdapterPosition(0).itemView);
        CreateTrackActivity edit = page.follow(CreateTrackActivity.class);
        assertEquals(21, page.last("getCruiseInfo").getLongValue("cruisePathId"));
        assertEquals("Round", ((android.widget.EditText) edit.findViewById(R.id.et_name)).getText().toString());
        tap(edit.findViewById(R.id.tv_confirm));
        JSONObject updated = page.last("updateCruise");
        assertEquals(21, updated.getLongValue("cruisePathId"));
        assertEquals(2, updated.getJSONArray("points").size());
    }

    @Test
    public void cruiseSwitchFollowsThePlayingTrackAfterDelete() {
        tap(player().findViewById(R.id.itv_track));
        RecyclerView rows = page.follow(TrackActivity.class).findViewById(R.id.rv_tracks);
        // Fence plays; starting Round stops it, and deleting Round leaves no track playing.
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_view));
        page.settle();
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_track_delete));
        page.settle();
        assertEquals(Arrays.asList("Fence", "删除"), UniHost.texts(rows));
        assertTrue(!((android.widget.Checkable) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_view)).isChecked());
    }

    @Test
    public void messagesTabListsCapturesAndOnlineChanges() {
        MonitorPlayActivity player = player();
        tap(((android.view.ViewGroup) player.findViewById(R.id.rl_tab)).getChildAt(2));
        page.settle();
        JSONObject request = page.last("getMessage");
        assertEquals("eq-1", request.getString("equipId"));
        RecyclerView list = player.findViewById(R.id.rv_message);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> rows = UniHost.texts(list);
        assertTrue(rows.toString(), rows.contains("离线") && rows.contains("2026-12-01 08:30:00"));
        tap(player.findViewById(R.id.iv_before_month));
        page.settle();
        assertTrue(page.last("getMessage").getString("startTime").compareTo(request.getString("startTime")) < 0);
    }

    @Test
    public void micBroadcastOnThePlayerAndElsewhere() throws Exception {
        try (RtspSink sink = new RtspSink()) {
            page.micUrl = sink.url();
            MonitorPlayActivity player = player();
            tap(player.findViewById(R.id.itv_talk));
            page.settle();
            assertEquals("[{\"equipSn\":\"R7\",\"radioId\":7,\"volume\":5}]", page.last("broastcastStart").getString("listRadio"));
            assertTrue(player.findViewById(R.id.itv_talk).isSelected());
            assertTrue(sink.await(3));
            assertEquals(Arrays.asList("ANNOUNCE", "SETUP", "RECORD"), sink.requests());
            tap(player.findViewById(R.id.itv_talk));
            page.settle();
            assertTrue(page.last("broastcastEnd") != null && !player.findViewById(R.id.itv_talk).isSelected());

            page.close();
            JSONObject start = UniHost.json("code", 1000);
            start.put("url", sink.url());
            page.module.broastcastStart(start);
            assertTrue(sink.await(6));
            page.module.broastcastEnd(UniHost.json("code", 1000));
        }
    }

    @Test
    public void embeddedPlayersOverTheCurrentActivity() {
        page.cameraList();
        android.view.ViewGroup content = page.host.findViewById(android.R.id.content);
        JSONObject videos = page.asset("openVideos.json");
        page.module.openVideo(videos.getJSONArray("videos").getJSONObject(0));
        page.settle();
        assertEquals(1, players(content));
        page.module.pauseVideo(null);
        page.module.resumeVideo(null);
        page.module.changeVideo(videos.getJSONArray("videos").getJSONObject(1));
        page.module.exitVideo(null);
        assertEquals(0, players(content));

        page.module.openVideos(videos);
        page.settle();
        assertEquals(2, players(content));
        page.module.pauseVideos(null);
        page.module.resumeVideos(null);
        page.module.changeVideos(videos);
        page.module.exitVideos(null);
        assertEquals(0, players(content));
    }

    @Test
    public void cameraListOpensWithoutSiteId() {
        page.cameraList();
        page.module.openHKMonitor(JSONObject.parseObject("{\"token\":\"t-1\"}"));
        page.follow(MonitorListActivity.class);
    }

    @Test
    public void openVideosAgainReplacesThePlayers() {
        page.cameraList();
        android.view.ViewGroup content = page.host.findViewById(android.R.id.content);
        page.module.openVideos(page.asset("openVideos.json"));
        page.module.openVideos(page.asset("openVideos.json"));
        page.settle();
        assertEquals(2, players(content));
        page.module.resumeVideos(null);
        page.module.exitVideos(null);
    }

    private static String point(com.alibaba.fastjson.JSONArray points, int i) {
        JSONObject p = points.getJSONObject(i);
        return p.get("presetPointIndex") + "/" + p.get("speed") + "/" + p.get("standingTime");
    }

    private static int players(android.view.ViewGroup content) {
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            n += content.getChildAt(i) instanceof PlayerView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void testHarnessButtonsDriveTheModuleFromAssets() {
        page.module.startTest();
        com.prinora.hk.monitor.Test harness = page.follow(com.prinora.hk.monitor.Test.class);
        tap(harness.findViewById(R.id.btn1));
        page.settle();
        MonitorPlayActivity player = page.follow(MonitorPlayActivity.class);
        assertEquals("Gate", ((android.widget.TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress).getVisibility());
        page.screens.remove(page.screens.size() - 1).pause().stop().destroy();
        page.settle();
        tap(harness.findViewById(R.id.btn3));
        android.view.ViewGroup content = harness.findViewById(android.R.id.content);
        assertEquals(2, players(content));
        tap(harness.findViewById(R.id.btn4));
        assertEquals(0, players(content));
    }
}
