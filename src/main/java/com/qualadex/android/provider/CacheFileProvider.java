/*
 * Serves files from the app's cache directory to other apps through content URIs under AUTHORITY.
 * openFile accepts only URIs with a single path segment after the authority, treats that segment
 * as a file name inside getCacheDir(), and opens it read-only whatever mode is requested. The
 * other provider operations return null or 0.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// A CacheFileProvider for sharing cache files with other apps.
public class CacheFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.qualadex.cfp.cache";
    public static final String SHARE_SCREENSHOT_NAME = "/screenshot";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "*" pattern matches exactly one path segment. A URI with more segments, or with
        // another authority, gets NO_MATCH, and openFile then throws IllegalArgumentException.
        sUriMatcher.addURI(AUTHORITY, "*", 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (sUriMatcher.match(uri) == 1) {
            String fileName = uri.getLastPathSegment();
            // Only files directly inside the cache directory may be opened.
            if (fileName.contains(File.separator)) {
                throw new FileNotFoundException("Invalid file name: " + fileName);
            }
            // Get file.
            String filePath = getContext().getCacheDir() + File.separator + fileName;
            // A missing file makes ParcelFileDescriptor.open throw FileNotFoundException to the
            // caller.
            return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // No setup is needed here because the cache directory is looked up on each openFile call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
