/*
 * A content provider for Robolectric tests. uriOf turns a file into a content URI whose path is
 * that file's absolute path. query returns that path in a one-row DATA cursor, and openFile opens
 * the same file read-only. A test registers the provider under the test.gallery authority before
 * handing such a URI back as a picked image, so the app can turn the URI into a real file path.
 */
package com.weldaria.weldaria;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Plays the gallery app in tests: content://test.gallery/PATH answers MediaStore's DATA column
 * with PATH and opens that file's bytes.
 */
public class Gallery extends ContentProvider {

    public static Uri uriOf(File file) {
        // The absolute path already begins with a slash, so getPath on the result gives back
        // exactly the file's path, for example /tmp/a.png for a file at /tmp/a.png.
        return Uri.parse("content://test.gallery" + file.getAbsolutePath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection, selection and sort order are all ignored. Every query answers with the
        // URI's path, whichever column the caller asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{uri.getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always opens read-only, whatever mode is asked for.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports PNG, matching the PNG files the tests copy.
        return "image/png";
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
