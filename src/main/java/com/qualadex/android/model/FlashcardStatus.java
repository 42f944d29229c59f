package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Lazily built singleton that maps the four status names to the row ids held in the
 * flashcard_statuses table.
 */
public class FlashcardStatus {

    public static final String UNANSWERED = "unanswered";
    public static final String GREEN = "green";
    public static final String YELLOW = "yellow";
    public static final String RED = "red";

    /**
     * An invalid status ID.
     */
    public static final int INVALID_STATUS = 0;

    /**
     * Singleton instance.
     */
    private static volatile FlashcardStatus instance;

    /**
     * Stores the context given during initialization.
     */
    private Context context;

    /**
     * The IDs of the different statuses that this class handles.
     */
    public int unanswered = INVALID_STATUS;
    public int green = INVALID_STATUS;
    public int yellow = INVALID_STATUS;
    /**
     * Each id stays INVALID_STATUS when there is no context, when the query returns null, or when
     * that name has no row.
     */
    public int red = INVALID_STATUS;

    private FlashcardStatus(Context context) {
        Debug.v(context);
        this.context = context;
        setup();
    }

    /**
     * Destroys the singleton instance.
     */
    public static void destroy() {
        // Drops the cached mapping so that the next getInstance reloads from the database; the
        // fields of an instance already handed out are left as they were.
        instance = null;
    }

    /**
     * Gets the singleton instance.
     *
     * @param context A Context.
     * @return The instance.
     */
    public static synchronized FlashcardStatus getInstance(Context context) {
        // The first caller's context is the one kept and queried; later contexts are ignored until
        // destroy is called.
        if (instance == null) {
            instance = new FlashcardStatus(context);
        }

        return instance;
    }

    /**
     * Sets up and establishes the mapping between a status's ID and its name, using
     * the flashcard statuses stored in the database.
     */
    private void setup() {
        Debug.v();
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStatuses.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FlashcardStatusAsset status = new FlashcardStatusAsset(cursor);
                        int id = status.getId();
                        String name = status.getName();
                        switch (name) {
                            case UNANSWERED: {
                                unanswered = id;
                                break;
                            }
                            case GREEN: {
                                green = id;
                                break;
                            }
                            case YELLOW: {
                                yellow = id;
                                break;
                            }
                            case RED: {
                                red = id;
                                break;
                            }
                            default: {
                                // Any name outside the four known ones aborts setup, so the
                                // instance is not created.
                                throw new UnsupportedOperationException("Unknown flashcard status: " + status.getName());
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Translates a status ID into the status string.
     *
     * @param statusId The id of the status.
     * @return The status string.
     */
    public String getStatusString(int statusId) {
        String statusString;
        // Order matters when ids share a value: if several are still INVALID_STATUS, an id of 0
        // resolves to GREEN. Any id that matches nothing resolves to UNANSWERED.
        if (statusId == green) {
            statusString = GREEN;
        } else if (statusId == yellow) {
            statusString = YELLOW;
        } else if (statusId == red) {
            statusString = RED;
        } else {
            statusString = UNANSWERED;
        }
        return statusString;
    }
}
