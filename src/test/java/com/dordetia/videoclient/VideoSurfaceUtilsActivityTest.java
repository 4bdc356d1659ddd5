package com.dordetia.videoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;

import com.dordetia.jsoa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceUtilsActivityTest {

    private VideoSurfaceUtilsActivity open(String path) {
        Intent intent = new Intent().putExtra("vedioPlayPath", path);
        ActivityController<VideoSurfaceUtilsActivity> c = Robolectric.buildActivity(VideoSurfaceUtilsActivity.class, intent).setup();
        SurfaceView surface = c.get().findViewById(R.id.video_surface_play);
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
        return c.get();
    }

    @Test
    public void playsAnMp4AndClosesWhenItEnds() {
        String path = "/sdcard/Movies/a.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoSurfaceUtilsActivity activity = open(path);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        activity.onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewSurfaceDuringPlaybackKeepsPlaying() {
        String path = "/sdcard/Movies/b.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            VideoSurfaceUtilsActivity activity = open(path);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            SurfaceView surface = activity.findViewById(R.id.video_surface_play);
            shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());
            assertFalse(activity.isFinishing());
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void otherFormatsToastAndFinish() {
        VideoSurfaceUtilsActivity activity = open("/sdcard/Movies/a.avi");
        assertEquals("暂不支持其他格式视频", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
