/*
 * Queries the Android MediaStore for images, videos and audio and groups the results into albums
 * for a media picker. Each media type has a read path: images are queried by MIME type, optionally
 * within one bucket, and turned into ImageMedia; videos and audio are read a page at a time
 * through a "limit" URI parameter. The allAlbum, videoAlbum, audioAlbum and albumsByBucket fields
 * are shared state that these reads update, and collectAlbums merges them into the returned list.
 * loadAlbums fixes the call order, and release nulls the shared albums, so it must come last.
 */
package com.dordetia.image.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dordetia.mediastream.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {

    /**
     * Per-bucket image albums keyed by BUCKET_ID; filled only while images are read with an
     * empty-string bucket id, and emptied by collectAlbums and release.
     */
    private Map<String, AlbumEntity> albumsByBucket;
    /**
     * Accumulates images across calls, skipping ones it already contains; collectAlbums also
     * appends the current video and audio lists to it.
     */
    private AlbumEntity allAlbum;
    /**
     * Its imageList and count are replaced on every readVideoPage call, so they reflect only the
     * last page read.
     */
    private AlbumEntity videoAlbum;
    private AlbumEntity audioAlbum;

    private Context context;
    //图片查询
    private String imageSelection = MediaStore.Images.Media.MIME_TYPE + "=?" +" or "+ MediaStore.Images.Media.MIME_TYPE +"=?"
            + " or "+MediaStore.Images.Media.MIME_TYPE + "=?" +" or "+ MediaStore.Images.Media.MIME_TYPE +"=?";
    /**
     * Three placeholders, filled in order by the three entries of imageMimeTypesNoGif.
     */
    private String selectionNoGif = MediaStore.Images.Media.MIME_TYPE + "=?" +" or "+ MediaStore.Images.Media.MIME_TYPE +"=?"
            + " or "+MediaStore.Images.Media.MIME_TYPE + "=?";
    /**
     * Takes five arguments: the bucket id first, then the four MIME types in the order of
     * imageSelection.
     */
    private String bucketSelection = MediaStore.Images.Media.BUCKET_ID + "=?" + " and (" + imageSelection+" )" ;
    private String bucketSelectionNoGif = MediaStore.Images.Media.BUCKET_ID + "=?" + " and (" + selectionNoGif+" )" ;
    /**
     * runImageQuery indexes this array positionally, so its order must match the placeholders in
     * the selections.
     */
    private String[] imageMimeTypes = {"image/jpeg", "image/png", "image/jpg","image/gif"};
    private String[] imageMimeTypesNoGif = {"image/jpeg", "image/png", "image/jpg"};
    private String unknownAlbumName = "unknow";
    /**
     * Source of synthetic bucket ids for albums whose BUCKET_ID is empty; getOrCreateAlbum bumps
     * it.
     */
    private int nextUnnamedIndex = 1;
    //每次查询1000条
    private int pageSize = 1000;

    /**
     * Projection for readVideoPage; any column that loop reads must be listed here, or
     * getColumnIndex returns -1 for it.
     */
    private String[] videoColumns = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION};

    /**
     * Projection for readAudioPage; DATE_MODIFIED stands in for the date that the video path takes
     * from DATE_TAKEN.
     */
    private String[] audioColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM};


    /**
     * Creates the three aggregate albums up front, because the read methods write into them
     * without null checks.
     */
    public MediaLoader(Context context) {
        this.context = context;
        albumsByBucket = new HashMap<>();
        allAlbum = AlbumEntity.createImagesAndVideosAlbum();
        videoAlbum = AlbumEntity.createAllVideosAlbum();
        audioAlbum = AlbumEntity.createAllAudioAlbum();
    }


    /**
     * 查询图片
     */
    public List<BaseMedia> loadImages(ContentResolver contentResolver, int page, String bucketId) {
        List<BaseMedia> medias = queryImagesInBucket(contentResolver, bucketId, page);
        return medias;
    }

    /**
     * 查询视频
     */
    public List<BaseMedia> loadVideos(ContentResolver contentResolver, int page) {
        // Page 0 gives the 1000 most recently modified videos; the call also overwrites videoAlbum
        // with this page.
        List<BaseMedia> medias = readVideoPage(contentResolver, page);
        return medias;

    }

    /**
     * 查询音频
     */
    public List<BaseMedia> loadAudios(ContentResolver contentResolver, int page) {
        List<BaseMedia> medias = readAudioPage(contentResolver, page);
        return medias;
    }



    /**
     * 从媒体数据库中获取所有媒体专辑
     */
    public List<AlbumEntity> loadAlbums(ContentResolver contentResolver) {
        // Videos and audio are read first so that their album lists are already set when
        // collectAlbums merges them into allAlbum.
        loadVideos(contentResolver,  0);//获取视频

        loadAudios(contentResolver,  0);//获取音频

        // An empty-string bucket id selects all buckets and is the only value that makes
        // fillImages build per-bucket albums.
        loadImages(contentResolver,  0, "");//获取图片
        return collectAlbums();
    }


    /**
     * Runs a count query and then the row query, builds the list through fillImages, and always
     * closes the row cursor.
     */
    private List<BaseMedia> queryImagesInBucket(ContentResolver contentResolver, String bucketId, int page) {
        List<BaseMedia> medias = new ArrayList<>();
        String imageColumns[] = imageProjection();
        Cursor cursor = null;
        try {
            // True when bucketId is null or empty, which selects the query over every bucket
            // rather than one bucket.
            boolean hasBucktId = TextUtils.isEmpty(bucketId);
            // With no bucket the count includes GIFs, while the row query below excludes them, so
            // the logged total can be higher than the rows read.
            int cursorCount = countImages(contentResolver, bucketId, imageColumns, hasBucktId, false);
            SelectLog.info("totalCount:" + cursorCount);
            // isShowGif is false here, so GIFs are never returned, whichever bucket is chosen.
            cursor = runImageQuery(contentResolver, bucketId, imageColumns, hasBucktId, false, selectionNoGif, imageMimeTypesNoGif, MediaStore.Images.Media.DATE_MODIFIED + " desc", bucketSelectionNoGif);
            fillImages(cursorCount, medias, bucketId, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return medias;
    }

    /**
     * Walks the cursor into ImageMedia objects, builds bucket albums on all-bucket loads, and then
     * merges the result into allAlbum.
     */
    private void fillImages(int cursorCount, List<BaseMedia> medias, String bucketId, Cursor cursor) {
        // A null or empty cursor adds nothing, because medias is still empty at this point.
        if (cursor == null || !cursor.moveToFirst()) {
            allAlbum.imageList.addAll(medias);
            return;
        }
        do {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Rows with an empty path or a file missing on disk are dropped; continue jumps to the
            // loop condition, so the next row is still read.
            if (isFiltered(path)) {
                //如果文件不存在的话（被删除等情况）则不添加到图片列表
                SelectLog.warn("path:" + path + " has been filter");
                continue;
            }
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            String mineType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            String imageBucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String dataTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

            int width = 0;
            int height = 0;
            // WIDTH and HEIGHT are only projected from this SDK level on (see imageProjection); on
            // older devices both stay 0.
            if (Version.sdkAboveOrEqual(Build.VERSION_CODES.JELLY_BEAN)) {
                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            }

            String thumbnailPath = null;
            ImageMedia image = new ImageMedia.Builder(dataTaken, path).setThumbnailPath(thumbnailPath).
                    setSize(size).setMimeType(mineType).setHeight(height).setWidth(width).build();
            // The contains check relies on the media's equals, so a row equal to an earlier one is
            // kept only once.
            if (!medias.contains(image)){
                medias.add(image);
            }
            // Uses an exact match with "", so a null bucketId still loads every image but builds
            // no per-bucket albums.
            if ("".equals(bucketId)) {
                AlbumEntity albumEntity = getOrCreateAlbum(bucketName, imageBucketId);
                // Rows without a bucket id still get an album object from getOrCreateAlbum, but it
                // is never stored in the map.
                if (!TextUtils.isEmpty(imageBucketId)) {
                    ImageMedia thumb = new ImageMedia(dataTaken, path);
                    albumEntity.imageList.add(thumb);
                    if(albumEntity.imageList.size() > 0){
                        albumsByBucket.put(imageBucketId, albumEntity);
                    }
                }
            }

        } while (!cursor.isLast() && cursor.moveToNext());

        // Only the images of this call that are not already in allAlbum are appended.
        for (BaseMedia media : medias) {
            if (!allAlbum.imageList.contains(media)) {
                allAlbum.imageList.add(media);
            }
        }

    }


    /**
     * Reads one page of videos, newest first, and makes it the content of videoAlbum.
     */
    private List<BaseMedia> readVideoPage(ContentResolver contentResolver, int page) {
        List<BaseMedia> results = new ArrayList<>();
        // 此部分代码为查询媒体库的核心代码，设置查询的url,列etc
        // The page goes in the "limit" parameter: MediaStore rejects LIMIT inside the sort order.
        Cursor videoCursor = contentResolver.query(pageUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, page),
                videoColumns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        try {
            // With no rows, videoAlbum is reset to an empty list with count 0, and collectAlbums
            // then leaves it out.
            if (videoCursor == null || !videoCursor.moveToFirst()) {
                videoAlbum.imageList = results;
                videoAlbum.count = 0;
                return results;
            }


            do {
                String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String id = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                String title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                String mimeType = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                String size = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                String dateToken = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                String duration = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String resolution = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                String thumbnailPath = null;


                VideoMedia video = new VideoMedia.Builder(dateToken, path).
                        setTitle(title).
                        setDuration(duration).
                        setSize(size).
                        setResolution(resolution).
                        setThumbnail(thumbnailPath).
                        build();

                if (!results.contains(video)){
                    results.add(video);
                }
            } while (!videoCursor.isLast() && videoCursor.moveToNext());

            // This is the row count of this page only (at most pageSize), not the total number of
            // videos.
            videoAlbum.count = videoCursor.getCount();
            videoAlbum.imageList = results;
            return results;

        } finally {
            if (null != videoCursor) {
                videoCursor.close();
            }
        }
    }


    /**
     * Mirrors readVideoPage for audio, replacing audioAlbum's list and count with this page.
     */
    private List<BaseMedia> readAudioPage(ContentResolver contentResolver, int page) {
        List<BaseMedia> results = new ArrayList<>();
        Cursor audioCursor = contentResolver.query(pageUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, page),
                audioColumns, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");

        try {
            if (audioCursor == null || !audioCursor.moveToFirst()) {
                audioAlbum.imageList = results;
                audioAlbum.count = 0;
                return results;
            }
            do {
                String id = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String title = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String size = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String mimeType = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                // DATE_MODIFIED is passed as the builder's date argument, since audio has no
                // DATE_TAKEN in this projection.
                String dateToken = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                String duration = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String artist = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));


                AudioMedia audio = new AudioMedia.Builder(dateToken, path).
                        setTitle(title).
                        setDuration(duration).
                        setSize(size).
                        setArtist(artist).
                        setAlbum(album).
                        build();
                if (!results.contains(audio)){
                    results.add(audio);
                }
            } while (!audioCursor.isLast() && audioCursor.moveToNext());

            // As with video, this is the size of the current page, not of the whole library.
            audioAlbum.count = audioCursor.getCount();
            audioAlbum.imageList = results;
            return results;

        } finally {
            if (null != audioCursor) {
                audioCursor.close();
            }
        }
    }

    /**
     * Encodes "offset,count" in the limit parameter: page 0 gives "0,1000" and page 2 gives
     * "2000,1000".
     */
    private Uri pageUri(Uri uri, int page) {
        return uri.buildUpon().appendQueryParameter("limit", page * pageSize + "," + pageSize).build();
    }

    /**
     * 检查指定的图片是否应该被过滤掉
     *
     * @param fileName 图片的全路径
     * @return 如果是要过滤的图片，则返回true，否则返回false
     */
    public boolean isFiltered(String fileName) {
        //判断是否是空串
        if (TextUtils.isEmpty(fileName)) {
            // An empty or null path counts as filtered, so it never reaches the File check.
            return true;
        }
        //判断文件是否存在
        File file = new File(fileName);
        // Checks the filesystem once per row, so a large library costs one existence check per
        // image.
        return !file.exists();
    }

    /**
     * With no bucket, the selection and mimeTypes are passed unchanged; otherwise bucketId is
     * prepended to the first four or first three MIME types, so mimeTypes needs at least that many
     * entries.
     */
    private Cursor runImageQuery(ContentResolver contentResolver, String bucketId, String[] imageColumns, boolean hasBucktId, boolean isShowGif, String selection, String[] mimeTypes, String orderBy, String bucketWhere) {
        Cursor cursor=null;
        if(hasBucktId){
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, selection, mimeTypes, orderBy);
        }else {
            if(isShowGif){
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, bucketWhere,
                        new String[]{bucketId, mimeTypes[0], mimeTypes[1], mimeTypes[2], mimeTypes[3]}, orderBy);
            }else {
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, bucketWhere,
                        new String[]{bucketId, mimeTypes[0], mimeTypes[1], mimeTypes[2]}, orderBy);
            }
        }

        return cursor;
    }

    /**
     * The two projections differ only by WIDTH and HEIGHT, and fillImages reads them under the
     * same SDK check.
     */
    private String[] imageProjection() {
        String imageColumns[];
        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.JELLY_BEAN)) {
            imageColumns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        } else {
            imageColumns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        }
        return imageColumns;
    }

    /**
     * Runs a full query just to read getCount; the cursor is closed in finally, and a null cursor
     * counts as 0.
     */
    private int countImages(ContentResolver contentResolver, String bucketId, String[] imageColumns, boolean hasBucktId, boolean isShowGif) {
        Cursor countOfCursor = null;
        try {
            if(hasBucktId){
                countOfCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, imageSelection, imageMimeTypes, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            }else{
                if(isShowGif){
                    countOfCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, bucketSelection,
                            new String[]{bucketId, "image/jpeg", "image/png", "image/jpg","image/gif"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                }else {
                    countOfCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, bucketSelectionNoGif, new String[]{bucketId, "image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                }
            }
            return null == countOfCursor ? 0 : countOfCursor.getCount();
        } finally {
            if (null != countOfCursor) {
                countOfCursor.close();
            }
        }

    }

    /**
     * Builds the picker's album list from the bucket map and the aggregate albums, and then
     * empties the map.
     */
    private List<AlbumEntity> collectAlbums() {
        List<AlbumEntity> albumEntities = new ArrayList<>();
        if (albumsByBucket == null) {
            return null;
        }

        for (Map.Entry<String, AlbumEntity> element : albumsByBucket.entrySet()) {
            albumEntities.add(element.getValue());
        }

        int insertPosition = 0;
        // When bucket albums exist, allAlbum is placed first, followed by the video and audio
        // albums, and then the bucket albums in map order.
        if (albumEntities.size() > 0 && albumEntities.get(0) != null) {

            // The video and audio lists are appended without a duplicate check, so allAlbum.count
            // covers images, videos and audio together.
            allAlbum.imageList.addAll(videoAlbum.imageList);

            allAlbum.imageList.addAll(audioAlbum.imageList);
            allAlbum.count = allAlbum.imageList.size();
            albumEntities.add(0, allAlbum);
            if (videoAlbum != null && videoAlbum.imageList.size() > 0) {
                albumEntities.add(1, videoAlbum);
            }
            if (audioAlbum != null && audioAlbum.imageList.size() > 0) {
                albumEntities.add(2, audioAlbum);
            }
        } else {
            // With no bucket albums, allAlbum is left out; for example, videos and audio both
            // present give [videoAlbum, audioAlbum].
            if (videoAlbum != null && videoAlbum.imageList.size() > 0) {
                albumEntities.add(insertPosition, videoAlbum);
                insertPosition++;
            }
            if (audioAlbum != null && audioAlbum.imageList.size() > 0) {
                albumEntities.add(insertPosition, audioAlbum);
            }
        }

        // The returned list keeps the album objects, but the map is empty afterwards, so the next
        // load rebuilds bucket albums from scratch.
        clearAlbumMap();
        return albumEntities;
    }

    /**
     * Looks up the bucket id first; a new album takes the real id, or else the next synthetic
     * index such as "1", and is named "unknow" when the bucket name is empty.
     */
    private AlbumEntity getOrCreateAlbum(String bucketName, String bucketId) {
        AlbumEntity albumEntity = null;
        if (!TextUtils.isEmpty(bucketId)) {
            albumEntity = albumsByBucket.get(bucketId);
        }
        if (albumEntity == null) {
            albumEntity = new AlbumEntity();
            if (!TextUtils.isEmpty(bucketId)) {
                albumEntity.bucketId = bucketId;
            } else {
                albumEntity.bucketId = String.valueOf(nextUnnamedIndex);
                nextUnnamedIndex++;
            }
            if (!TextUtils.isEmpty(bucketName)) {
                albumEntity.bucketName = bucketName;
            } else {
                albumEntity.bucketName = unknownAlbumName;
                nextUnnamedIndex++;
            }

            if(albumEntity.imageList.size()>0){
                albumsByBucket.put(bucketId, albumEntity);
            }
        }
        return albumEntity;
    }

    /**
     * Nulls allAlbum, videoAlbum and audioAlbum, which the load methods dereference, so no load
     * may follow release.
     */
    public void release() {
        this.clearAlbumMap();
        this.releaseAudioAlbum();
        this.releaseVideoAlbum();
        this.releaseAllAlbum();
    }

    private void releaseAudioAlbum() {
        if (audioAlbum != null) {
            if (audioAlbum.imageList.size() > 0) {
                audioAlbum.imageList.clear();
                audioAlbum.imageList = null;
            }
            audioAlbum = null;
        }
    }

    private void releaseVideoAlbum() {
        if (videoAlbum != null) {
            if (videoAlbum.imageList.size() > 0) {
                videoAlbum.imageList.clear();
                videoAlbum.imageList = null;
            }
            videoAlbum = null;
        }
    }

    private void releaseAllAlbum() {
        if (allAlbum != null) {
            if (allAlbum.imageList.size() > 0) {
                allAlbum.imageList.clear();
                allAlbum.imageList = null;
            }
            allAlbum = null;
        }
    }


    /**
     * Empties the map but keeps it, so later getOrCreateAlbum lookups still work.
     */
    private void clearAlbumMap() {
        if (albumsByBucket != null) {
            albumsByBucket.clear();
        }
    }

}
