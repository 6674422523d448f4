/*
 * Stands in for the media store provider under Robolectric, backed by an in-memory SQLite table
 * with one row per video and a temp file holding its bytes. Tests add videos through addVideo. The
 * app's queries and file opens by media URI are then answered from that table. Inserts, deletes
 * and updates through the provider change nothing.
 */
package com.renravex.videoplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's media store as the host holds it: a table of videos, each with its file.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers the provider under MediaStore.AUTHORITY so media store content URIs resolve here.
     * Call it before the app runs its first query.
     */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, duration INTEGER,"
                + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_modified INTEGER, resolution TEXT, _data TEXT)");
        return true;
    }

    /**
     * Adds a video whose file holds the given bytes; returns its id.
     */
    public long addVideo(String name, long bucketId, String bucketName, long duration, byte[] content) throws IOException {
        return addVideo(name, bucketId, bucketName, duration, content, "video/mp4");
    }

    /**
     * Writes the bytes to a new temp file, always with a ".mp4" suffix, then inserts a row with
     * ".mp4" appended to the display name and a fixed date and resolution. Returns the SQLite row
     * id, which equals _id because _id is the INTEGER PRIMARY KEY.
     */
    public long addVideo(String name, long bucketId, String bucketName, long duration, byte[] content, String mimeType) throws IOException {
        File file = File.createTempFile("video", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        ContentValues values = new ContentValues();
        values.put("_display_name", name + ".mp4");
        values.put("title", name);
        values.put("duration", duration);
        values.put("mime_type", mimeType);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("date_modified", 1700000000L);
        values.put("resolution", "1280x720");
        values.put("_data", file.getAbsolutePath());
        return db.insert("video", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI whose last segment is "media" is a collection query and keeps the caller's
        // selection. Any other last segment is taken as a row id and replaces the selection:
        // ".../video/media/5" becomes "_id=5".
        if (!"media".equals(uri.getPathSegments().get(uri.getPathSegments().size() - 1))) {
            selection = "_id=" + uri.getLastPathSegment();
        }
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looks up the file path by the id in the URI's last segment. An unknown id throws
        // FileNotFoundException. The file always opens read-only, whatever mode is asked for.
        try (Cursor cursor = db.query("video", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Reports every URI as "video/mp4", whatever mime type the row stores.
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
