/*
 * Exercises the SyncUtils upload and download of a signed-in user's states, and the holding back
 * of SyncContentAdapter, against the server of AppServerRule. Before each test the user signs in
 * and mUser is loaded from the saved active user. The tests insert rows through the content
 * resolver, call SyncUtils, and then check the server's per-user state lists and the local synced
 * flags. The cases cover a full upload that includes a deleted note, a token the server refuses, a
 * regular sync held right after another, and repeated downloads that must not duplicate rows.
 */
package com.qualadex.android.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uploads and downloads of the signed in user's states with the stand-in server, and when a
 * content sync goes ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

    private static final String DEMO = "demo@example.org";

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    private UserAsset mUser;

    @Before
    public void signIn() throws Exception {
        AppServerRule.signIn(mContext);
        // Later tests pass this loaded user to SyncUtils. The refusal test also changes its token
        // and saves it again.
        mUser = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /**
     * Takes alternating key and value arguments and stores every value as its String.valueOf text.
     * An odd number of arguments fails on the missing value.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Counts the rows whose synced column is 0, which are the rows still waiting to go up.
     */
    private int unsynced(Uri uri) {
        return count(uri, "synced=0");
    }

    private int count(Uri uri, String selection) {
        Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the server's total request count after the sync, so comparing two results shows
     * whether the sync made any request.
     */
    private int requestsAfterSync(SyncContentAdapter adapter, boolean manual) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        adapter.onPerformSync(SyncUtils.getContentAccount(), extras, DatabaseContract.CONTENT_AUTHORITY, null, new SyncResult());
        return mStandIn.server.requests().size();
    }

    @Test
    public void theUsersStatesGoUpAndADeletedNoteGoesAsADelete() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri answered = resolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, values("flashcard_id", 1, "category_id", 1, "flashcard_status_id", 2, "correct", 1, "mobile_created_at", 1000));
        // The answer row points at the state's local id, which comes from the last segment of the
        // URI that the insert returned.
        resolver.insert(DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, values("flashcard_state_id", Integer.parseInt(answered.getLastPathSegment()), "answer_id", 101));
        resolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, values("flashcard_id", 2, "category_id", 2, "flashcard_status_id", 4, "correct", 0, "mobile_created_at", 2000));
        resolver.insert(DatabaseContract.Bookmarks.CONTENT_URI, values("bookmarkable_id", 3, "bookmarkable_type", "Flashcard", "context_id", 2, "context_type", "Category", "mobile_created_at", 3000));
        // deleted is 1 here, so the upload has to send this note as a delete. The bookmark above
        // has no deleted value and reaches the server as not deleted.
        resolver.insert(DatabaseContract.Notes.CONTENT_URI, values("noteable_id", 1, "noteable_type", "Topic", "note", "Ask about rollovers", "created_at", 4000, "updated_at", 5000, "deleted", 1));

        // Returns true when the upload finished. Every uploaded row must then be marked synced,
        // which the last three assertions check.
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));

        assertEquals(2, mStandIn.server.states(DEMO, "flashcard_states").size());
        JsonArray bookmarks = mStandIn.server.states(DEMO, "bookmarks");
        assertEquals(1, bookmarks.size());
        assertFalse(bookmarks.get(0).getAsJsonObject().get("deleted").getAsBoolean());
        JsonObject note = mStandIn.server.states(DEMO, "notes").get(0).getAsJsonObject();
        assertTrue(note.get("deleted").getAsBoolean());
        assertTrue(mStandIn.server.requests().contains("DELETE /api/v3/notes"));
        assertEquals(0, unsynced(DatabaseContract.FlashcardStates.CONTENT_URI));
        assertEquals(0, unsynced(DatabaseContract.Bookmarks.CONTENT_URI));
        assertEquals(0, unsynced(DatabaseContract.Notes.CONTENT_URI));
    }

    @Test
    public void aRefusedSessionStopsTheUploadAndSignsTheUserOut() {
        // The server refuses this token, and the user is saved with it so that the upload reads
        // it.
        mUser.setAuthenticationToken("expired");
        AssetHelper.saveUser(mContext, mUser);
        mContext.getContentResolver().insert(DatabaseContract.Bookmarks.CONTENT_URI, values("bookmarkable_id", 3, "bookmarkable_type", "Flashcard", "mobile_created_at", 3000));

        assertFalse(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));

        // Sign-out shows as the saved user's token being cleared.
        assertNull(AssetHelper.loadUser(mContext, mUser.getId()).getAuthenticationToken());
        // The bookmark stays unsynced and never reaches the server.
        assertEquals(1, unsynced(DatabaseContract.Bookmarks.CONTENT_URI));
        assertEquals(0, mStandIn.server.states(DEMO, "bookmarks").size());
    }

    @Test
    public void aRegularSyncRightAfterOneIsHeldAndAManualOneIsNot() {
        SyncContentAdapter adapter = new SyncContentAdapter(mContext, true);
        // A manual sync goes ahead and sets the baseline request count.
        int synced = requestsAfterSync(adapter, true);

        // A regular sync straight after the first makes no request, so the count is unchanged. A
        // manual sync right after still makes requests.
        assertEquals(synced, requestsAfterSync(adapter, false));
        assertTrue(requestsAfterSync(adapter, true) > synced);
    }

    @Test
    public void statesThatComeDownAgainAreHeldOnce() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri answered = resolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, values("flashcard_id", 1, "category_id", 1, "flashcard_status_id", 2, "correct", 1, "mobile_created_at", 1000));
        resolver.insert(DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, values("flashcard_state_id", Integer.parseInt(answered.getLastPathSegment()), "answer_id", 101));
        resolver.insert(DatabaseContract.Bookmarks.CONTENT_URI, values("bookmarkable_id", 3, "bookmarkable_type", "Flashcard", "context_id", 2, "context_type", "Category", "mobile_created_at", 3000));
        assertTrue(SyncUtils.uploadStatesNetworkRequest(mContext, mUser));

        // The receipt downloaded at sign-in, and the states just uploaded, come down twice more.
        for (int i = 0; i < 2; i++) {
            // Setting the receipts' last-updated time to 0 makes the next download fetch them from
            // the start again.
            SyncUtils.setLastUpdatedAtForUserStates(mContext, mUser, PurchaseReceiptAsset.class, 0);
            // Each download also brings back the states that were just uploaded.
            SyncUtils.downloadStates(mContext, mUser);
        }

        // There is one row each after two more downloads, so a downloaded record that already
        // exists locally is matched and not inserted again.
        assertEquals(1, count(DatabaseContract.PurchaseReceipts.CONTENT_URI, null));
        assertEquals(1, count(DatabaseContract.FlashcardStates.CONTENT_URI, null));
        assertEquals(1, count(DatabaseContract.Bookmarks.CONTENT_URI, null));
        // The state that came back keeps the answer picked.
        assertArrayEquals(new int[]{101}, AssetHelper.loadFlashcardState(resolver, 1, 1).getAnswerIds());
    }
}
