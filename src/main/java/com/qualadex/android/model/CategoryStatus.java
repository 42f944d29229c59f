/*
 * Process-wide singleton that queries the category status table once and keeps the numeric id for
 * each of the four known status names. Callers can then compare a status id read from the database
 * against notStarted, inProgress, completed or restarted instead of comparing names. The query
 * runs inside the constructor, so the ids reflect the table at the first getInstance call.
 * destroy() drops the instance, and the next getInstance builds a new one and queries again.
 */
package com.qualadex.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

public class CategoryStatus {

    public static final String NOT_STARTED = "not-started";
    public static final String IN_PROGRESS = "in-progress";
    public static final String COMPLETED = "completed";
    public static final String RESTARTED = "restarted";

    /**
     * Any id stays at this value when the context is null, the query returns no cursor, or the
     * table has no row with the matching name.
     */
    public static final int INVALID_STATUS = 0;

    private volatile static CategoryStatus instance;

    private Context context;

    public int notStarted = INVALID_STATUS;

    public int inProgress = INVALID_STATUS;

    public int completed = INVALID_STATUS;

    public int restarted = INVALID_STATUS;

    private CategoryStatus(Context context) {
        Debug.v(context);

        this.context = context;

        setup();
    }

    /**
     * Only the context passed on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static synchronized CategoryStatus getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStatus(context);
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    private void setup() {
        Debug.v();

        if (context == null) return;

        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(DatabaseContract.CategoryStatuses.CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final CategoryStatusAsset categoryStatus = new CategoryStatusAsset(cursor);
                    // Matches each row by its exact name string. A name outside the four constants
                    // throws, which ends setup and the getInstance call that triggered it; a null
                    // name throws NullPointerException, because a switch on a String cannot take
                    // null.
                    switch (categoryStatus.getName()) {
                        case NOT_STARTED:
                            notStarted = categoryStatus.getId();
                            break;
                        case IN_PROGRESS:
                            inProgress = categoryStatus.getId();
                            break;
                        case COMPLETED:
                            completed = categoryStatus.getId();
                            break;
                        case RESTARTED:
                            restarted = categoryStatus.getId();
                            break;
                        default:
                            throw new UnsupportedOperationException("Unknown flashcard status: " + categoryStatus.getName());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
}
