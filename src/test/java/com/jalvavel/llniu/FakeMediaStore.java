/*
 * Stands in for the device media store as a ContentProvider registered under MediaStore.AUTHORITY.
 * query hands back whatever cursor ROWS holds for the exact Uri, and call records its argument as
 * a scanned file. Both collections are static, so their contents outlive instances and tests.
 */
package com.jalvavel.llniu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media store in tests: the rows its queries give, and the files it scans. */
public class FakeMediaStore extends ContentProvider {
    static final Map<Uri, MatrixCursor> ROWS = new HashMap<>();
    static final List<String> SCANNED = new ArrayList<>();

    static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The file behind a content Uri that a scan gave out. */
    static String path(Uri uri) {
        return SCANNED.get(Integer.parseInt(uri.getLastPathSegment()));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name is ignored, so any call counts as a scan. The returned Uri ends in the
        // new entry's index, 0 for the first.
        SCANNED.add(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (SCANNED.size() - 1)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // An unknown Uri gives a null cursor.
        return ROWS.get(uri);
    }

    public boolean onCreate() {
        return true;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
