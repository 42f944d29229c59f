/*
 * Tests the content sync adapter end to end under Robolectric. A JUnit rule provides a server,
 * `sync()` runs `onPerformSync` with the manual flag set for the content account and authority,
 * and `column()` reads one column back through the content resolver. The test syncs once and
 * checks row counts against the sample JSON file and some single values. It then changes one topic
 * on the server and syncs again with the same adapter, looking only at the requests made after the
 * first sync.
 */
package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.model.App;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * The content sync as Android runs it, against the stand-in server's sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContentAdapterTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Returns the `SyncResult` the adapter filled, so callers can check its flags.
     */
    private SyncResult sync(SyncContentAdapter adapter) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        SyncResult result = new SyncResult();
        // No provider client is passed; everything the adapter reports comes back through
        // `result`.
        adapter.onPerformSync(SyncUtils.getContentAccount(), extras, DatabaseContract.CONTENT_AUTHORITY, null, result);
        return result;
    }

    private String[] column(Uri uri, String column) {
        // Ordering by id ascending makes array positions stable, so index 2 is always the row with
        // the third-lowest id.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{column}, null, null, "id ASC");
        // The array is sized from the row count up front; an empty table gives an empty array and
        // the loop never runs.
        String[] values = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            values[i] = cursor.getString(0);
        }
        cursor.close();
        return values;
    }

    /**
     * @return how many records of the path the stand-in server's sample content holds.
     */
    private static int sampleCount(String path) throws IOException {
        // The relative path resolves against the working directory the tests run from.
        try (Reader reader = new FileReader("stubs/standin/sample-content.json")) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("content").getAsJsonArray(path).size();
        }
    }

    @Test
    public void aSyncFillsTheDatabaseAndTheNextAsksOnlyForChanges() throws IOException {
        // Both syncs use this one instance, so the second can build on what the first stored.
        SyncContentAdapter adapter = new SyncContentAdapter(mContext, true);
        assertFalse(sync(adapter).tooManyRetries);

        // As many as the sample content holds.
        assertEquals(sampleCount("categories"), column(DatabaseContract.Categories.CONTENT_URI, "name").length);
        assertEquals(sampleCount("flashcards"), column(DatabaseContract.Flashcards.CONTENT_URI, "question").length);
        assertEquals(sampleCount("answers"), column(DatabaseContract.Answers.CONTENT_URI, "answer").length);
        assertEquals("Asset Allocation", column(DatabaseContract.Topics.CONTENT_URI, "title")[2]);
        assertEquals(sampleCount("navigation_items"), column(DatabaseContract.NavigationItems.CONTENT_URI, "name").length);
        assertEquals("Certified Financial Planner", column(DatabaseContract.Certifications.CONTENT_URI, "name")[0]);
        assertEquals(7, App.getInstance(mContext).getDefaultTrialDuration());
        assertEquals("Subscription", App.getInstance(mContext).getPurchaseOrderTypeName());
        assertEquals(1, App.getInstance(mContext).getThemeId());

        mStandIn.server.updateContent("topics", 3, "title", "Asset Allocation Basics");
        // The request count is taken before the second sync, so the sublist below holds only that
        // sync's requests.
        int firstRequests = mStandIn.server.requests().size();
        assertFalse(sync(adapter).tooManyRetries);

        List<String> second = mStandIn.server.requests().subList(firstRequests, mStandIn.server.requests().size());
        for (String request : second) {
            // The app record is always fetched whole; every other content list asks for changes.
            assertTrue(request, request.startsWith("GET /api/v3/app") || request.contains("last_updated_at="));
        }
        assertEquals("Asset Allocation Basics", column(DatabaseContract.Topics.CONTENT_URI, "title")[2]);
        // An unchanged row count shows the edit replaced the existing topic rather than adding
        // one.
        assertEquals(sampleCount("topics"), column(DatabaseContract.Topics.CONTENT_URI, "title").length);
    }
}
