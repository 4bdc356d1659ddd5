package com.dordetia.image.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.dordetia.jsoa.R;
import com.dordetia.videoclient.VideoSurfaceUtilsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridViewSelectActivityTest {

    @Before
    public void fillMediaStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "image/jpeg", "b1", "Camera", 1700000003000L);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "image/jpeg", "b1", "Camera", 1700000001000L);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png", "image/png", "b2", "Screenshots", 1700000002000L);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", null, null, 1700000004000L);
        // Audio carries DATE_MODIFIED in seconds: the oldest item here.
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "s.mp3", "audio/mpeg", null, null, 1700000000L);
    }

    private void insert(Uri uri, String name, String mime, String bucketId, String bucket, long date) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.SIZE, 2048);
        v.put(MediaStore.MediaColumns.TITLE, name);
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", bucket);
        v.put(uri.getPathSegments().get(1).equals("audio") ? "date_modified" : "datetaken", date);
        v.put("duration", 5000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    private Activity open(int nowLength) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridViewSelectActivity.class)
                .putExtra("isSelectPic", true).putExtra("nowLength", nowLength);
        return loaded(Robolectric.buildActivity(GridViewSelectActivity.class, intent).setup().get());
    }

    private Activity loaded(Activity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.id_gridView);
        for (int i = 0; i < 250 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Clicks the check mark of the grid cell showing the file {@code name}. */
    private void pick(Activity activity, String name) {
        GridView grid = activity.findViewById(R.id.id_gridView);
        MediaAdapter adapter = (MediaAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getPath().endsWith(name)) {
                ((MediaItemLayout) adapter.getView(i, null, grid)).getCheckImg().performClick();
            }
        }
    }

    private List<String> commit(Activity activity) {
        activity.findViewById(R.id.id_selectCommit_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<BaseMedia> picked = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("com.dordetia.jsoa.selected_media");
        List<String> names = new ArrayList<>();
        for (BaseMedia media : picked) {
            names.add(new File(media.getPath()).getName());
        }
        return names;
    }

    @Test
    public void picksInTwoAlbumsAreReturned() throws Exception {
        Activity activity = open(0);
        MediaAdapter all = (MediaAdapter) ((GridView) activity.findViewById(R.id.id_gridView)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < all.getCount(); i++) {
            shown.add(new File(all.getItem(i).getPath()).getName());
        }
        assertEquals(List.of("v.mp4", "a.jpg", "c.png", "b.jpg", "s.mp3"), shown);
        pick(activity, "v.mp4");

        activity.findViewById(R.id.id_bottom_ly).performClick();
        ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.id_popupwindow_list_dir);
        for (int i = 0; i < albums.getCount(); i++) {
            if (((AlbumEntity) albums.getItemAtPosition(i)).bucketName.equals("Camera")) {
                albums.performItemClick(null, i, i);
            }
        }
        assertEquals(2, ((GridView) activity.findViewById(R.id.id_gridView)).getAdapter().getCount());
        pick(activity, "b.jpg");

        assertEquals(List.of("v.mp4", "b.jpg"), commit(activity));
    }

    @Test
    public void noMoreThanNineMinusNowLength() throws Exception {
        Activity activity = open(8);
        pick(activity, "a.jpg");
        pick(activity, "c.png");
        assertEquals("最多只能选择1个", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("a.jpg"), commit(activity));
    }

    @Test
    public void picksSurviveRecreation() throws Exception {
        ActivityController<GridViewSelectActivity> screen = Robolectric.buildActivity(GridViewSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GridViewSelectActivity.class)).setup();
        pick(loaded(screen.get()), "c.png");
        assertEquals(List.of("c.png"), commit(loaded(screen.recreate().get())));
    }

    @Test
    public void tapOnCellOpensTheFile() throws Exception {
        Activity activity = open(0);
        GridView grid = activity.findViewById(R.id.id_gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoSurfaceUtilsActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("vedioPlayPath").endsWith("v.mp4"));
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/*", image.getType());
        assertEquals("com.dordetia.jsoa.fileprovider", image.getData().getAuthority());
    }
}
