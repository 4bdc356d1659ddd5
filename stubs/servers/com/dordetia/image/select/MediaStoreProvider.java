// Stand-in for the system MediaStore provider (authority "media"): images, video and audio tables in SQLite.
package com.dordetia.image.select;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                    + " _size INTEGER, width INTEGER, height INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, date_modified INTEGER, duration INTEGER, artist TEXT, album TEXT, resolution TEXT)");
        }
        return true;
    }

    /** content://media/external/{images,video,audio}/media */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // As MediaStore since Android 11: paging goes in the "limit" parameter, not in the sort order.
        if (sortOrder != null && sortOrder.toUpperCase().contains("LIMIT")) {
            throw new IllegalArgumentException("Invalid token LIMIT");
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
