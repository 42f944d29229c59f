/*
 * Synchronizes a user's locally stored study states with a remote REST service and manages the
 * platform sync account that schedules content syncs. Uploads run in a fixed order inside
 * uploadStatesNetworkRequest: each step loads unsynced rows, serializes them with Gson, sends them
 * through NetworkClient and marks the rows synced only after a successful response, and any failed
 * step ends the sequence. Downloads go through downloadContentFromApi, which pages through
 * results; per-class process methods then write them to the content provider, and the new
 * last-updated time is stored per user and endpoint in the sync history table, which the next
 * download sends back. An HTTP 401 for the still-active user clears its token and broadcasts a
 * re-authentication request, and server-side reset times newer than the local ones delete local
 * states or wipe all content. Periodic sync is switched on or off from how long ago the user was
 * last synced.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.localytics.android.Localytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;

public class SyncUtils {
    public static final String SYNC_CONTENT_COMPLETED = "com.qualadex.cfp.SYNC_CONTENT_COMPLETED";
    public static final String SYNC_UPDATE = "com.qualadex.cfp.SYNC_UPDATE";
    /**
     * Used both as a local broadcast action and as a SharedPreferences key by
     * sendUpgradeBroadcast, so the flag's name and the intent's action are the same string.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    /**
     * Action of the local broadcast sent by authenticate after the user's token has been cleared.
     */
    public static final String SYNC_AUTHENTICATE = "com.qualadex.cfp.SYNC_AUTHENTICATE";

    /**
     * Upper bound used by updateSyncLogic: periodic sync stays enabled only while the next
     * scheduled run would still fall within this many days of the last user sync.
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30;

    // One day in seconds.
    public static final long SYNC_FREQUENCY = 24 * 60 * 60;

    /**
     * Fire-and-forget wrapper that loads the active user on a one-off background thread and
     * uploads only that user's purchase receipts; nothing happens when no active user can be
     * loaded, and the result is only logged.
     */
    public static void uploadPurchaseReceipts(@NonNull final Context context) {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if(user != null) {
                Debug.v("User id: %d; email: %s", user.getId(), user.getEmail());
                final boolean successful = uploadPurchaseReceipts(context, user).successful;
                Debug.v("Uploading user states was %s", successful ? "successful" : "not successful");
            }
            // Shutting down from inside the task lets the running task finish and releases the
            // thread once it ends, since the executor is never reused.
            service.shutdown();
        });
    }

    /**
     * Uploads the active user's profile states on a background thread.
     */
    public static void uploadUserProfileStates(@NonNull final Context context) {
        Debug.v();
        final ExecutorService service = Executors.newSingleThreadExecutor();
        // Runs off the main thread because uploadUserProfileStates performs a blocking network
        // call and provider writes.
        service.execute(() -> {
            final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("user: %s", user);
            if (user != null) {
                final boolean successful = uploadUserProfileStates(context, user).successful;
                Debug.v("Uploading user profile states was %s", successful ? "successful" : "not successful");
            }
            service.shutdown();
        });
    }

    /**
     * Resets sync queue.
     */
    public static void syncContent() {
        Debug.v();

        // A sync that is active or queued is cancelled first, so the new request replaces it
        // instead of waiting behind it.
        if (isSyncRunning()) {
            cancelSync(getContentAccount());
        }

        Debug.v("Requesting new sync.");
        final Bundle extras = new Bundle();
        // The manual and expedited extras make shouldContinueSyncContent accept this sync right
        // away, skipping the one-day age check used for regular periodic syncs.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getContentAccount(), "com.qualadex.cfp.provider.DatabaseProvider", extras);
    }

    /**
     * Upload user states to server and optionally initiate a states download.
     *
     * @param context  Context.
     * @param user     User.
     * @param download Flag indicating if states should be downloaded.
     * @param callback Callback after uploading and downloading states has completed.
     */
    public static void uploadStates(@NonNull final Context context, @NonNull final UserAsset user, final boolean download, @Nullable final Callback callback) {
        // Get a global reference to the executor for when we need to shutdown the async task.
        Debug.v("User id: %d; email: %s, download: %b", user.getId(), user.getEmail(), download);
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            // The handler is bound to the main looper so the callback below always runs on the UI
            // thread, even though the work runs on this executor thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            final boolean successful = uploadStatesNetworkRequest(context, user);
            Debug.v("Uploading user states was %s", successful ? "successful" : "not successful");
            // States are downloaded only after every upload step succeeded, so local changes reach
            // the server before downloaded states are written over local rows.
            if (successful && download) {
                Debug.v("Starting state download");
                downloadStates(context, user);
            }
            if (callback != null) {
                // successful reports only the upload result; a failed download is not reflected in
                // the callback value.
                handler.post(() -> callback.onCompleted(successful));
            }
            // Shuts the single-thread executor down from within its own task so its thread ends
            // after this one job.
            service.shutdown();
        });
    }

    /**
     * Upload user states to server. All requests must be successful before continuing to the next type of request
     * to avoid causing sync problems.
     *
     * @param context Context required for loading states.
     * @param user    User to upload states for.
     * @return True if all states were uploaded successfully.
     */
    @WorkerThread
    public static boolean uploadStatesNetworkRequest(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v("Uploading states for user: %s", user);
        // Purchase receipts are sent first, ahead of quizzes and states; continueWithSync turns a
        // 401 into a re-authentication request and stops the chain on any failure.
        final Response response = uploadPurchaseReceipts(context, user);
        if (!continueWithSync(context, response, user)) {
            return false;
        }
        // User quizzes are uploaded before flashcard and category states because the quiz upload
        // rewrites category_id in those tables to the server's value, so the later uploads carry
        // server category ids.
        if (!continueWithSync(context, uploadUserQuizzes(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadFlashcardStates(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadCategoryStates(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadUser(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadUserStates(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadBookmarks(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadHighlights(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadNotes(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadTopicStates(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadAssetAssociationStates(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadUserDatums(context, user), user)) {
            return false;
        }
        if (!continueWithSync(context, uploadUserProfileStates(context, user), user)) {
            return false;
        }
        // Reached only when every upload step returned a successful response, including steps that
        // had nothing to send and so reported success without a request.
        return true;
    }

    /**
     * Call to upload User Profile States.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserProfileStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        // A fresh Response is returned unchanged only when there are entries; with no entries it
        // is explicitly marked successful so the upload chain continues.
        Response response = new Response();

        final ArrayList<UserProfileStateEntry> entries = AssetHelper.loadUserProfileStateEntries(context, user, true);
        final int entryCount = entries.size();

        Debug.v("User Profile states to sync: %d, states: %s", entryCount, entries);
        if (entryCount > 0) {
            // The entries are flattened into one key-to-value map; if two entries share a key, the
            // later one in the list wins because HashMap.put replaces the value.
            final HashMap<String, String> map = new HashMap<>();
            for (final UserProfileStateEntry entry : entries) {
                map.put(entry.getKey(), entry.getValue());
            }
            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_profile = map;
            // Sent as one PUT to the path named in the UserProfileState @Api annotation, replacing
            // the profile on the server rather than appending to it.
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.PUT, UserProfileState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                final ContentValues values = new ContentValues();
                values.put("synced", 1);
                for (final BaseState entry : entries) {
                    // Each uploaded entry is marked synced by its _id alone, so an entry changed
                    // after it was loaded is also marked synced.
                    final long synced = context.getContentResolver().update(DatabaseContract.UserProfileStateEntries.CONTENT_URI, values, "_id=" + entry.getId(), null);
                    Debug.v("User Profile sync column rows updated: %d", synced);
                }
            }
        } else {
            // An empty list counts as success so the upload chain in uploadStatesNetworkRequest
            // moves on to the next step.
            response.successful = true;
        }

        return response;
    }

    /**
     * Call to upload purchase receipts.
     */
    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        // Loads the user's receipts through the helper with its flag set to true; only the rows it
        // returns are sent and later marked synced.
        final ArrayList<PurchaseReceiptAsset> receipts = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), user, true);

        Debug.v("Purchase receipts to sync: %s", receipts);

        if (receipts.size() > 0) {
            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.purchase_receipts = receipts;
            // All receipts go in one POST under the purchase_receipts field of the holder, so they
            // succeed or fail together.
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, PurchaseReceiptAsset.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (final BaseState state : receipts) {
                    // Rows are marked synced one by one by _id only after the whole batch was
                    // accepted; on failure none are marked and they are retried next time.
                    final long synced = context.getContentResolver().update(DatabaseContract.PurchaseReceipts.CONTENT_URI, values, BaseColumns._ID + "=" + state.getId(), null);
                    Debug.v("Purchase receipt sync column rows updated: %d", synced);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Uploads quizzes in two phases: each unsynced quiz is POSTed on its own and the local rows
     * are rewritten with the server's copy, then quizzes flagged deleted are DELETEd by quiz id.
     * The delete phase runs only if every POST succeeded. The response starts as successful so
     * that having nothing to send counts as success.
     */
    @NonNull
    @WorkerThread
    static Response uploadUserQuizzes(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        final String path = UserQuizAsset.class.getAnnotation(Api.class).path();
        Response response = new Response();
        response.successful = true;

        // Sync/upload the user's quizzes to the server...
        final ArrayList<UserQuizAsset> unsyncedQuizzes = AssetHelper.loadUnsyncedUserQuizzes(context.getContentResolver(), user);
        final int unsyncedQuizCount = unsyncedQuizzes.size();
        Debug.v("User Quizzes to sync: %d", unsyncedQuizCount);
        if (unsyncedQuizCount > 0) {
            // We need to POST the quiz...
            final StatesHolder statesHolder = new StatesHolder();
            for (final UserQuizAsset quiz : unsyncedQuizzes) {
                Debug.v("unsyncedQuizAsset: %s", quiz);
                // One holder is reused, and only its user_quiz_asset field changes per quiz, so
                // each request body carries exactly one quiz.
                statesHolder.user_quiz_asset = quiz;
                response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, path);
                if (response.successful) {
                    // The server's reply is parsed into UserQuizAsset objects; its values, not the
                    // local ones, are written back into the quiz row.
                    final ResponseData responseData = AssetFactory.createAssetsFromResponse(UserQuizAsset.class, response.content);
                    if (responseData.assets.size() > 0) {
                        for (final Asset a : responseData.assets) {
                            final UserQuizAsset remoteUserQuizAsset = (UserQuizAsset) a;
                            try {
                                final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                                // Sync the user quiz...
                                remoteUserQuizAsset.setSynced(true);
                                // The local deleted flag is copied onto the server copy so a quiz
                                // deleted locally while it was being uploaded is still deleted in
                                // the second phase.
                                remoteUserQuizAsset.setDeleted(quiz.isDeleted());
                                // The update targets the local quiz row by its local _id, keeping
                                // that id while storing the server's fields with synced set to
                                // true.
                                operations.add(ContentProviderOperation.newUpdate(DatabaseContract.UserQuiz.buildUserQuizUri(
                                        String.valueOf(quiz.getId())))
                                        .withValues(remoteUserQuizAsset.getContentValues())
                                        .build());

                                // Category states and flashcard states that point at the quiz's
                                // local category id are moved to the server's category id; for
                                // example local category 12 mapped to server category 340 rewrites
                                // every row with category_id 12 to 340.
                                final ContentValues categoryStateValues = new ContentValues();
                                categoryStateValues.put("category_id", remoteUserQuizAsset.getCategoryId());
                                operations.add(ContentProviderOperation.newUpdate(DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(quiz.getCategoryId())))
                                        .withValues(categoryStateValues)
                                        .build());

                                final ContentValues fcStateValues = new ContentValues();
                                fcStateValues.put("category_id", remoteUserQuizAsset.getCategoryId());
                                operations.add(ContentProviderOperation.newUpdate(DatabaseContract.FlashcardStates.CONTENT_URI)
                                        .withValues(fcStateValues)
                                        .withSelection("category_id=?", new String[]{String.valueOf(quiz.getCategoryId())})
                                        .build());

                                // The three updates are applied as one provider batch so the quiz
                                // row and its dependent category references change together.
                                context.getContentResolver().applyBatch("com.qualadex.cfp.provider.DatabaseProvider", operations);
                            } catch (final Exception e) {
                                // A failed batch is only logged; response stays successful, so the
                                // loop and the upload chain continue.
                                Debug.e(e);
                            }
                        }
                    }
                } else {
                    // Stops at the first failed POST; response then holds the failure, which also
                    // skips the delete phase below.
                    break;
                }
            }
        }
        if (response.successful) {
            // Delete any quizzes that need to be deleted...
            final ArrayList<UserQuizAsset> deletedQuizzes = AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), user);
            final int deletedQuizCount = deletedQuizzes.size();
            Debug.v("User Quizzes to delete: %d", deletedQuizCount);
            if (deletedQuizCount > 0) {
                for (final UserQuizAsset quiz : deletedQuizzes) {
                    // Deletes are addressed by the server quiz id appended to the endpoint path,
                    // not by the local row id.
                    final Response newResponse = pushDeleteToApi(context, user, path + "/" + quiz.getQuizId());
                    Debug.v("response: %s", newResponse);
                    // The local row is removed only after the server confirmed the delete, so a
                    // failed delete is retried next time.
                    if (newResponse.successful) {
                        context.getContentResolver().delete(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(quiz.getId())), null, null);
                    } else {
                        // A failed delete marks the overall result as failed but the loop keeps
                        // going, so the other pending deletes are still attempted.
                        response.successful = false;
                    }
                }
            }
        }

        return response;
    }

    /**
     * PUTs the whole user object on every upload run, whether or not it changed locally; the
     * response goes straight to the caller.
     */
    @NonNull
    @WorkerThread
    static Response uploadUser(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        final StatesHolder statesHolder = new StatesHolder();
        statesHolder.user = user;
        final Response response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.PUT, UserAsset.class.getAnnotation(Api.class).path());

        if (response.successful) {
            Debug.v("User synced");
        }

        return response;
    }

    @NonNull
    @WorkerThread
    static Response uploadFlashcardStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        // Both flags are cleared on success: the row stops being unsynced and its scratch pad
        // image is not uploaded again.
        values.put("synced", 1);
        values.put("image_to_upload", 0);

        final ArrayList<FlashcardState> states = AssetHelper.loadFlashcardStates(context.getContentResolver(), user, true, false);
        final int stateCount = states.size();
        Debug.v("Flashcard states to sync: %d", stateCount);
        if (stateCount > 0) {
            // Pending scratch pad images are embedded into the states as base64 data URIs before
            // serialization, so they travel in the same request.
            convertFlashcardStateImagesBase64(context, states);

            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.flashcard_states = states;
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, FlashcardState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (final BaseState state : states) {
                    // The row is marked only when both _id and mobile_created_at still match the
                    // uploaded values, so a row whose mobile_created_at changed after loading
                    // stays unsynced for the next run.
                    final long synced = context.getContentResolver().update(DatabaseContract.FlashcardStates.CONTENT_URI, values, "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(), null);
                    Debug.v("Flashcard States sync column rows updated: %d", synced);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Sends all unsynced category states in one POST and marks them synced on success, matching
     * each row by _id and mobile_created_at as the flashcard upload does.
     */
    @NonNull
    @WorkerThread
    static Response uploadCategoryStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<CategoryState> states = AssetHelper.loadCategoryStates(context.getContentResolver(), user, true);
        final int stateCount = states.size();
        Debug.v("Category states to sync: %d, states: %s", stateCount, states);
        if (stateCount > 0) {
            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.category_states = states;
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, CategoryState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (final BaseState state : states) {
                    final long synced = context.getContentResolver().update(DatabaseContract.CategoryStates.CONTENT_URI, values, "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(), null);
                    Debug.v("Category States sync column rows updated: %d", synced);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Sends all unsynced user states in one POST; on success each row is marked synced only if its
     * _id and mobile_created_at still match what was sent.
     */
    @NonNull
    @WorkerThread
    static Response uploadUserStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();
        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<UserState> states = AssetHelper.loadUserStates(context.getContentResolver(), user, true);
        final int stateCount = states.size();
        Debug.v("User states to sync: %d", stateCount);
        if (stateCount > 0) {
            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_states = states;
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, UserState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (final BaseState state : states) {
                    final long synced = context.getContentResolver().update(DatabaseContract.UserStates.CONTENT_URI, values, "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(), null);
                    Debug.v("User States sync column rows updated: %d", synced);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Unlike the batched uploads, bookmarks go one request per item, using DELETE for items
     * flagged deleted and POST for the others; the first failure stops the loop and its response
     * is returned.
     */
    @NonNull
    @WorkerThread
    static Response uploadBookmarks(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<BookmarkState> bookmarks = AssetHelper.loadBookmarkStates(context.getContentResolver(), user, true);
        final int bookmarkCount = bookmarks.size();
        Debug.v("Bookmark states to sync: %d, states: %s", bookmarkCount, bookmarks);
        if (bookmarkCount > 0) {
            for (final BookmarkState bookmark : bookmarks) {
                final StatesHolder statesHolder = new StatesHolder();
                statesHolder.bookmark = bookmark;
                response = pushStatesToApi(context, user, statesHolder, bookmark.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST, BookmarkState.class.getAnnotation(Api.class).path());
                if (response.successful) {
                    // A successful request marks only that bookmark synced, so items sent before a
                    // later failure are not resent next time.
                    final long synced = context.getContentResolver().update(DatabaseContract.Bookmarks.CONTENT_URI, values, "_id=" + bookmark.getId() + " AND mobile_created_at=" + bookmark.getMobileCreatedAt(), null);
                    Debug.v("Bookmark States sync column rows updated: %d", synced);
                } else {
                    break;
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Sends highlights one at a time, with DELETE for deleted ones and POST otherwise; the loop
     * stops at the first failure, whose response becomes the result.
     */
    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v("Uploading highlights");

        Response response = new Response();
        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<HighlightState> highlights = AssetHelper.loadHighlightStates(context.getContentResolver(), user, true);
        final int highlightCount = highlights.size();
        Debug.v("Highlight states to sync: %d", highlightCount);
        if (highlightCount > 0) {
            for (final HighlightState highlight : highlights) {
                final StatesHolder statesHolder = new StatesHolder();
                statesHolder.highlight = highlight;
                response = pushStatesToApi(context, user, statesHolder, highlight.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST, HighlightState.class.getAnnotation(Api.class).path());
                if (response.successful) {
                    // Uses bound selection arguments for _id and mobile_created_at, so a highlight
                    // changed after loading does not match and stays unsynced.
                    final long synced = context.getContentResolver().update(DatabaseContract.Highlights.CONTENT_URI, values, BaseColumns._ID + "=? AND mobile_created_at=?", new String[]{String.valueOf(highlight.getId()), String.valueOf(highlight.getMobileCreatedAt())});
                    Debug.v("Highlight States sync column row updated: %d", synced);
                } else {
                    break;
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Sends notes one at a time like bookmarks and highlights, choosing DELETE or POST from each
     * note's deleted flag and stopping at the first failed request.
     */
    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<NoteState> noteState = AssetHelper.loadNoteStates(context.getContentResolver(), user, true);
        final int noteStateCount = noteState.size();
        Debug.v("Note states to sync: %d, states: %s", noteStateCount, noteState);
        if (noteStateCount > 0) {
            for (final NoteState state : noteState) {
                final StatesHolder statesHolder = new StatesHolder();
                statesHolder.note = state;
                response = pushStatesToApi(context, user, statesHolder, state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST, NoteState.class.getAnnotation(Api.class).path());
                Debug.v("response: %s", response);
                if (response.successful) {
                    // Notes are matched by _id and updated_at rather than mobile_created_at, so an
                    // edit saved during the upload changes updated_at and leaves the note
                    // unsynced.
                    final long synced = context.getContentResolver().update(DatabaseContract.Notes.CONTENT_URI, values, BaseColumns._ID + "=" + state.getId() + " AND updated_at=" + state.getUpdatedAt(), null);
                    Debug.v("Note States sync column rows updated: %d", synced);
                } else {
                    break;
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Sends all unsynced topic states in one POST and marks them synced on success by _id and
     * mobile_created_at.
     */
    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<TopicState> topicStates = AssetHelper.loadTopicStates(context.getContentResolver(), user, true);
        final int topicStateCount = topicStates.size();
        Debug.v("Topic states to sync: %d, states: %s", topicStateCount, topicStates);
        if (topicStateCount > 0) {
            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.topic_states = topicStates;
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, TopicState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (final BaseState state : topicStates) {
                    final long synced = context.getContentResolver().update(DatabaseContract.TopicStates.CONTENT_URI, values, "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(), null);
                    Debug.v("Topic States sync column rows updated: %d", synced);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Sends all unsynced asset association states in one POST; on success rows are marked synced
     * by _id and their timestamp column.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        final ContentValues values = new ContentValues();
        values.put("synced", 1);

        final ArrayList<AssetAssociationState> assetAssociationStates = AssetHelper.loadAssetAssociationStates(context.getContentResolver(), user, true);
        final int stateCount = assetAssociationStates.size();
        Debug.v("Asset association states to sync: %d, states: %s", stateCount, assetAssociationStates);
        if (stateCount > 0) {
            final StatesHolder statesHolder = new StatesHolder();
            statesHolder.asset_association_states = assetAssociationStates;
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, AssetAssociationState.class.getAnnotation(Api.class).path());
            if (response.successful) {
                for (final AssetAssociationState state : assetAssociationStates) {
                    // The timestamp column plays the role that mobile_created_at has in the other
                    // tables, guarding against marking a row that changed after it was loaded.
                    final long synced = context.getContentResolver().update(DatabaseContract.AssetAssociationStates.CONTENT_URI, values, BaseColumns._ID + "=" + state.getId() + " AND timestamp=" + state.getTimestamp(), null);
                    Debug.v("Asset Association States sync column rows updated: %d", synced);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Builds a diagnostics record whose keys come from string resources and whose values are plain
     * strings or nested JSON strings, and POSTs it on every upload run.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        // Only fields marked @Expose are serialized, both for the nested maps and for the
        // UserDatum wrapper.
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        final UserDatum datum = new UserDatum();
        final Map<String, String> data = new HashMap<>();

        // Apptimize test variants.
        final Map<String, String> apptimizeVariants = ApptimizeHelper.getAllApptimizeValues(context);
        // The variant map is stored as a JSON string under one key, so the outer data map stays a
        // flat string-to-string map.
        data.put(context.getString(R.string.user_datum_apptimize_variants), gson.toJson(apptimizeVariants));

        // Phone device information.
        final String mobileInformation = context.getString(R.string.user_datum_mobile_info);
        final Map<String, String> data2 = new HashMap<>();
        data2.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        data2.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());
        // The stored sync time is in seconds and is scaled to milliseconds for DateUtils; zero
        // means the user was never synced, and the date entry is then left out.
        final long lastSyncedAt = getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000;
        if (lastSyncedAt > 0) {
            data2.put(context.getString(R.string.user_datum_last_synced_at), DateUtils.formatDateTime(context, lastSyncedAt, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
        data2.put(context.getString(R.string.user_datum_app_version), Utils.getAppVersionString());
        data.put(mobileInformation, gson.toJson(data2));

        // Localytics number of sessions.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // Added only when the analytics library reports it is initialized; otherwise the key
            // is missing from the record.
            data.put(context.getString(R.string.user_datum_number_of_sessions), Localytics.getCustomDimension(9));
        }

        // Estimated test date.
        final long testDate = user.getEstimatedTestDate();
        // A test date of 0 is sent as the not-scheduled text; any other value is formatted as a
        // long month name, day and year.
        data.put(context.getString(R.string.user_datum_test_date), testDate == 0 ? context.getString(R.string.not_scheduled_yet) : DateFormatUtils.format(testDate, "MMMM dd, yyyy"));

        datum.data = data;

        final String json = gson.toJson(datum);
        Debug.v("jsonString: %s", json);

        // The JSON is built here, so the string overload of pushStatesToApi is used and the holder
        // serializer with its exclusion strategy is bypassed.
        return pushStatesToApi(context, user, json, NetworkClient.Method.POST, UserDatum.class.getAnnotation(Api.class).path());
    }

    /**
     * Downloads every user state type in the listed order, one endpoint at a time, and returns at
     * the first type whose download failed; a 401 there also triggers re-authentication through
     * continueWithSync.
     */
    @WorkerThread
    public static <T extends Asset> void downloadStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();

        ArrayList<Class<? extends Asset>> classes = new ArrayList<>();
        classes.add(UserQuizAsset.class);
        classes.add(UserAsset.class);
        classes.add(PurchaseReceiptAsset.class);
        classes.add(FlashcardState.class);
        classes.add(CategoryState.class);
        classes.add(UserCertificationAsset.class);
        classes.add(BookmarkState.class);
        classes.add(HighlightState.class);
        classes.add(NoteState.class);
        classes.add(TopicState.class);
        classes.add(AssetAssociationState.class);
        classes.add(UserStats.class);
        classes.add(UserProfileState.class);

        // User quizzes and the user come first, so quiz enrollment and any reset of the user are
        // applied before the dependent states are written.
        for (Class<? extends Asset> clazz : classes) {
            final AssetData<? extends Asset> data = downloadStates(context, user, clazz);
            if (!continueWithSync(context, data, user)) {
                return;
            }
        }
    }

    /**
     * Authenticate a user caused by an authentication error after a user has already logged in.
     */
    public static void authenticate(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v("User token expired. Re authenticate.");
        // Nullify user token.
        user.setAuthenticationToken(null);
        // Saving the cleared token ensures later requests for this user are not sent with the
        // rejected token.
        AssetHelper.saveUser(context, user);
        final Intent intent = new Intent(SYNC_AUTHENTICATE);
        // The extra travels with the SYNC_AUTHENTICATE broadcast for its receivers; this class
        // does not read it.
        intent.putExtra("user_action", 100);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Decides whether a download sequence may continue: returns the step's success, and on a 401
     * also starts re-authentication, but only for the user that is still active.
     */
    public static boolean continueWithSync(@NonNull final Context context, @NonNull AssetData<?> data, @NonNull UserAsset user) {
        Debug.v(data.successful);
        if (!data.successful && data.status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Has a different user logged in before an auth error was returned?
            final int userId = UserHelper.getActiveUser(context);
            // If another user became active while this request was running, the 401 belongs to a
            // user who is no longer signed in, so their token is left untouched.
            if (userId > 0 && userId == user.getId()) {
                authenticate(context, user);
            }
            // A 401 always stops the sequence, whichever user is active.
            return false;
        }
        return data.successful;
    }

    /**
     * Same rule as the AssetData overload, applied to raw upload responses.
     */
    public static boolean continueWithSync(@NonNull final Context context, @NonNull Response response, @NonNull UserAsset user) {
        Debug.v(response.successful);
        if (!response.successful && response.status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Has a different user logged in before an auth error was returned?
            final int userId = UserHelper.getActiveUser(context);
            if (userId > 0 && userId == user.getId()) {
                authenticate(context, user);
            }
            return false;
        }
        return response.successful;
    }

    /**
     * Cancels only when a sync for the content authority is pending or active; otherwise nothing
     * is sent to the platform.
     */
    public static void cancelSync(@NonNull final Account account) {
        Debug.v();
        final boolean pending = ContentResolver.isSyncPending(account, "com.qualadex.cfp.provider.DatabaseProvider");
        if (pending) {
            Debug.v("Previous sync is pending.");
        }
        final boolean active = ContentResolver.isSyncActive(account, "com.qualadex.cfp.provider.DatabaseProvider");
        if (active) {
            Debug.v("Previous sync is active. ");
        }
        if (pending || active) {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, "com.qualadex.cfp.provider.DatabaseProvider");
        }
    }

    /**
     * Runs one blocking GET; lastUpdatedAt is handed to NetworkClient so the server can limit the
     * result to changes after that time.
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull final Context context, @Nullable final UserAsset user, @NonNull final String path, final long lastUpdatedAt) {
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", path, lastUpdatedAt, user);
        final Response response = new NetworkClient.Builder(context)
                .setUrl(path)
                .setUserAsset(user)
                .setLastUpdatedAt(lastUpdatedAt)
                .buildAndRunSynchronously();

        // Failures are only logged; the caller sees them through response.successful and
        // response.status.
        if (!response.successful) {
            final String message = context.getString(R.string.api_could_not_authenticate_user, response.content, response.status);
            Debug.w(message);
        }

        Debug.v(response);
        return response;
    }

    /**
     * Downloads one state type since its stored last-updated time, routes the result to the
     * matching process method, and advances the stored time only when the download succeeded.
     */
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<T> clazz) {
        Debug.v("Downloading states: %s", clazz);
        // A never-synced type has a stored time of 0, so its first download asks for everything.
        final AssetData<T> data = downloadContentFromApi(context, user, clazz, getLastUpdateAtForUserStates(context, user, clazz));
        if (data.successful) {
            // Types without special handling fall through to processState, which saves each
            // downloaded asset as a synced state.
            if (UserAsset.class.equals(clazz)) {
                processUserAssetState(context, data, user);
            } else if (UserQuizAsset.class.equals(clazz)) {
                processUserQuizAssetState(context, data);
            } else if (PurchaseReceiptAsset.class.equals(clazz)) {
                processPurchaseReceiptAssetState(context, data);
            } else if (UserCertificationAsset.class.equals(clazz)) {
                processUserCertificationAssetState(context, data);
            } else if (UserStats.class.equals(clazz)) {
                processUserStatsState(context, data);
            } else if (UserProfileState.class.equals(clazz)) {
                processUserProfileState(context, data, user);
            } else {
                processState(context, data);
            }
            // Runs after processing, so a download that threw during processing leaves the old
            // time in place and is fetched again next time.
            setLastUpdatedAtForUserStates(context, user, clazz, data.lastUpdatedAt);
        }
        return data;
    }

    /**
     * Treats the downloaded quiz list as the enrollment set: local quizzes whose quiz id is
     * missing from it are deleted, downloaded quizzes without a local copy are inserted, and
     * quizzes present on both sides are left unchanged.
     */
    private static <T extends Asset> void processUserQuizAssetState(@NonNull final Context context, @NonNull final AssetData<T> data) {
        // Prepare downloaded user quizzes.
        final ArrayList<Integer> downloadedQuizIds = new ArrayList<>();
        for (final Asset a : data.assets) {
            final UserQuizAsset userQuizAsset = (UserQuizAsset) a;
            downloadedQuizIds.add(userQuizAsset.getQuizId());
        }

        // Quiz ids are collected from both sides first, so membership checks are made against
        // complete lists rather than against lists being changed.
        final ArrayList<UserQuizAsset> localQuizzes = AssetHelper.loadUserQuizzesWithStates(context, false);
        final ArrayList<Integer> localQuizIds = new ArrayList<>();
        for (final UserQuizAsset userQuizAsset : localQuizzes) {
            localQuizIds.add(userQuizAsset.getQuizId());
        }

        // Delete any local quizzes that are no longer enrolled on server.
        for (final UserQuizAsset userQuizAsset : localQuizzes) {
            // For example local quiz ids 3, 7 and 9 against downloaded 3 and 9 delete the local
            // quiz 7.
            if (!downloadedQuizIds.contains(userQuizAsset.getQuizId())) {
                context.getContentResolver().delete(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getId())), null, null);
            }
        }

        // Process enrolled quizzes.
        for (final Asset a : data.assets) {
            final UserQuizAsset userQuizAsset = (UserQuizAsset) a;
            if (!localQuizIds.contains(userQuizAsset.getQuizId())) {
                // New rows get a locally generated id, because the local id differs from the
                // server's quiz id used for matching.
                userQuizAsset.setId(UserHelper.createUserQuizId(context));
                userQuizAsset.setSynced(true);
                AssetHelper.saveState(context, userQuizAsset);
            }
        }
    }

    /**
     * Default handler: every downloaded asset is cast to BaseState, marked synced and saved, so
     * these types must extend BaseState.
     */
    private static <T extends Asset> void processState(@NonNull final Context context, @NonNull final AssetData<T> data) {
        // Save the states.
        Debug.v("Downloaded states: %d", data.assets.size());
        for (final T asset : data.assets) {
            final BaseState state = (BaseState) asset;
            setupSyncedState(state);
            AssetHelper.saveState(context, state);
        }
    }

    private static <T extends Asset> void processPurchaseReceiptAssetState(@NonNull final Context context, @NonNull final AssetData<T> data) {
        // Save the purchase receipts.
        for (final T asset : data.assets) {
            final PurchaseReceiptAsset state = (PurchaseReceiptAsset) asset;
            Debug.v("Purchase receipt: %s", state);
            // Receipts the server reports as deleted are removed locally by their platform receipt
            // value rather than by id; all others are saved as synced.
            if (state.isDeleted()) {
                final ContentResolver contentResolver = context.getContentResolver();
                final int deletedRows = contentResolver.delete(DatabaseContract.PurchaseReceipts.CONTENT_URI,
                        "platform_receipt=?",
                        new String[]{state.getPlatformReceipt()});
                Debug.v("Rows deleted: %d", deletedRows);
            } else {
                setupSyncedState(state);
                AssetHelper.saveState(context, state);
            }
        }
    }

    /**
     * Applies the downloaded user: keeps the larger longest streak, deletes states older than a
     * newer server reset, saves the user while keeping the local social login token, and finally
     * runs a forced content reset if the server requests one.
     */
    private static <T extends Asset> void processUserAssetState(@NonNull final Context context, @NonNull final AssetData<T> data, @NonNull final UserAsset user) {
        // Save the user.
        if (data.assets.size() > 0) {
            // Read before anything is saved, because saving the downloaded user overwrites the
            // stored reset time used for the comparison below.
            final long currentLastResetAt = user.getLastResetAt();

            final UserAsset downloadedUser = (UserAsset) data.assets.get(0);
            Debug.v("Downloaded user state: %s", downloadedUser);

            // When the server's longest streak beats the local one, a synced user state row
            // carrying it is inserted under the downloaded user's id.
            final int longestStreak = AssetHelper.getLongestStreak(context, downloadedUser);
            if (downloadedUser.getLongestStreak() > longestStreak) {
                ContentValues updateLongestStreakValues = new ContentValues();
                updateLongestStreakValues.put("synced", 1);
                updateLongestStreakValues.put("longest_streak", downloadedUser.getLongestStreak());
                context.getContentResolver().insert(DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(downloadedUser.getId())), updateLongestStreakValues);
            }

            final long updatedLastResetAt = downloadedUser.getLastResetAt();
            Debug.v("currentLastResetAt: %d", currentLastResetAt);
            Debug.v("updatedLastResetAt: %d", updatedLastResetAt);
            // A reset time later than the local one means the user reset their data elsewhere;
            // only states created at or before that moment are deleted.
            if (updatedLastResetAt > currentLastResetAt) {
                // Reset states.
                Debug.v("Resetting user data.");
                // The reset time is in seconds and deleteStates compares against millisecond
                // columns, so it is scaled by 1000.
                deleteStates(context, String.valueOf(downloadedUser.getId()), updatedLastResetAt * 1000);
            }

            // Preserve facebook authentication token.
            downloadedUser.setFacebookAuthenticationToken(user.getFacebookAuthenticationToken());

            // Save the user only after the states have been processed.
            AssetHelper.saveUser(context, downloadedUser);

            // Check to see if there is a forced user data reset.
            final boolean forcedResetContent = checkForForcedResetContent(context, downloadedUser, user.getLastForcedMobileDataResetAt(), downloadedUser.getLastForcedMobileDataResetAt());
            Debug.v("forcedResetContent: %b", forcedResetContent);
            // On a forced reset all content was just wiped, so content is synced again before user
            // data is restored and states are re-downloaded.
            if (forcedResetContent) {
                // Cancels a queued or running content sync so it does not run alongside the resync
                // performed directly below.
                cancelSync(getContentAccount());
                SyncContentAdapter.syncAppAsset(context);
                // Content is resynced for every sync history item matching the assets list held by
                // SyncContentAdapter.
                for (SyncHistoryItem syncHistoryItem : AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets)) {
                    SyncContentAdapter.syncContent(context, syncHistoryItem);
                }
                checkForForcedResetContentDataRestore(context);
                // The nested download receives downloadedUser, which already carries the new
                // forced reset time, so the nested check sees no newer value and does not reset
                // again.
                downloadStates(context, downloadedUser);
                // Sending with false removes the stored flag that checkForForcedResetContent set
                // and tells listeners the reset has finished.
                sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, false);
                UserUtils.resetActivity(context, false);
            }
        }
    }

    /**
     * Each certification inserts its own provider batch; a failing batch is printed and skipped,
     * and the other certifications are still written.
     */
    private static <T extends Asset> void processUserCertificationAssetState(@NonNull final Context context, @NonNull final AssetData<T> data) {
        // Save the user certification.
        for (final T asset : data.assets) {
            final UserCertificationAsset state = (UserCertificationAsset) asset;
            try {
                context.getContentResolver().applyBatch("com.qualadex.cfp.provider.DatabaseProvider", state.createInsertDatabaseOperations());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static <T extends Asset> void processUserStatsState(@NonNull final Context context, @NonNull final AssetData<T> data) {
        // Save the Questions Answered Count States.
        if (data.assets.size() > 0) {
            // Only the first downloaded UserStats is used; its question-answered counts are saved
            // one by one, and a null or empty list saves nothing.
            final UserStats userStats = (UserStats) data.assets.get(0);
            Debug.v("Downloaded questions answered counts: %d", userStats.questionsAnsweredCountStates != null ? userStats.questionsAnsweredCountStates.size() : 0);
            if (userStats.questionsAnsweredCountStates != null && userStats.questionsAnsweredCountStates.size() > 0) {
                for (final QuestionsAnsweredCountState state : userStats.questionsAnsweredCountStates) {
                    AssetHelper.saveState(context, state);
                }
            }
        }
    }

    /**
     * Replaces the user's whole local profile with the downloaded map: existing entries are
     * deleted first, then each key and value is saved as a synced entry.
     */
    private static <T extends Asset> void processUserProfileState(@NonNull final Context context, @NonNull final AssetData<T> data, @NonNull final UserAsset user) {
        Debug.v();
        // Save the user profile.
        if (data.assets.size() > 0) {
            final UserProfileState userProfileState = (UserProfileState) data.assets.get(0);
            Debug.v("Downloaded user profile states counts: %d", userProfileState.user_profile != null ? userProfileState.user_profile.size() : 0);
            // A null map leaves the local profile untouched, while an empty map deletes every
            // local entry and adds none.
            if (userProfileState.user_profile != null) {
                context.getContentResolver().delete(DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(user.getId())), null, null);
                for (final Map.Entry<String, String> entry : userProfileState.user_profile.entrySet()) {
                    final UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
                    userProfileStateEntry.setKey(entry.getKey());
                    userProfileStateEntry.setValue(entry.getValue());
                    userProfileStateEntry.setSynced(true);
                    AssetHelper.saveState(context, user, userProfileStateEntry);
                }
            }
        }
    }

    /**
     * Restores the user data that checkForForcedResetContent saved through saveUserDataForAppReset
     * before it wiped all content.
     */
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull final Context context) {
        Debug.v();
        UserUtils.restoreUserForAppReset(context);
    }

    /**
     * Decides whether the server demands a full content reset and, if so, performs it: pending
     * local states are uploaded first, then everything under the base content URI is deleted.
     */
    @WorkerThread
    public static boolean checkForForcedResetContent(@NonNull final Context context, @Nullable final UserAsset user, final long currentLastForcedResetAt, final long updatedLastForcedResetAt) {
        Debug.v();
        final long install = Utils.getAppInstallTime(context);
        // The reset applies only when the new time is later than both the install time and the
        // previously known time; for example install 1000, previous 500 and new 1500 reset, while
        // new 900 does not, because the install is newer.
        final boolean forcedResetContent = updatedLastForcedResetAt > install && updatedLastForcedResetAt > currentLastForcedResetAt;
        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, newForceResetTime: %s", forcedResetContent, install, currentLastForcedResetAt, updatedLastForcedResetAt);
        if (forcedResetContent) {
            // The flag is stored before the wipe, so it remains set if the process stops before
            // the reset completes.
            sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, true);
            // Without an authentication token nothing can be uploaded, so unsynced local changes
            // are deleted without being saved or sent.
            if (user != null && user.getAuthenticationToken() != null) {
                UserUtils.saveUserDataForAppReset(context, user);
                uploadStatesNetworkRequest(context, user);
            }
            Debug.v("Resetting all content");
            // Deleting the base URI relies on the provider to clear every table under it,
            // including the user's state tables.
            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }
        return forcedResetContent;

    }

    /**
     * Stores or clears a preference flag named after the action, then sends the action as a local
     * broadcast, so receivers can act on it now and later readers can see whether it is still
     * pending.
     */
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull final Context context, @NonNull final String action, final boolean showUpgradeDialog) {
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b", action, showUpgradeDialog);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (showUpgradeDialog) {
            // commit is synchronous, so the flag is on disk before the broadcast below is
            // delivered.
            sharedPreferences.edit().putBoolean(action, true).commit();
        } else {
            sharedPreferences.edit().remove(action).commit();
        }
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Marks a downloaded state synced so the next upload run does not send it back to the server.
     */
    private static void setupSyncedState(@NonNull final BaseState state) {
        state.setSynced(true);
    }

    /**
     * Fetches every page for an asset class from its annotated endpoint. data.lastUpdatedAt
     * becomes the server time of the first successful page; status and successful reflect the last
     * request made; assets from earlier pages are kept even if a later page fails.
     */
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull final Context context, @Nullable final UserAsset user, @NonNull final Class<T> tClass, final long lastUpdatedAt) {
        Debug.v("tClass: %s", tClass);

        final AssetData<T> data = new AssetData<>();
        // Starts at the caller's time so an unsuccessful download hands the old value back
        // unchanged.
        data.lastUpdatedAt = lastUpdatedAt;

        try {
            // The @Api annotation on the class supplies the endpoint path, fixed query parameters
            // and page size, so every downloadable class needs one.
            final Api api = tClass.getAnnotation(Api.class);
            String path = api.path();
            final String params = api.params();
            final int limit = api.limit();
            Debug.v("path: %s, params: %s, limit: %d", path, params, limit);

            UserAsset newUser = user;

            if (tClass.equals(ImageAsset.class)) {
                Debug.v("downloading images");
                // Image downloads fall back to the active user when none is given.
                if (newUser == null) {
                    newUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                }
            } else if (tClass.equals(ThemeAsset.class)) {
                Debug.v("downloading themes");
                final int THEME_ASSET_ID = 5;
                final AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), THEME_ASSET_ID);
                // The theme endpoint needs a theme id from a stored app asset; if that asset is
                // missing or its theme id is not positive, the thrown exception skips the request
                // and the data is returned without downloading anything.
                if (appAsset == null || appAsset.getThemeId() <= 0) {
                    throw new Exception("Not a valid theme id, skipping.");
                }
                path += "/" + appAsset.getThemeId();
            }

            // An optional product variable keyed by the path holds a JSON model mapping passed to
            // the asset parser; when it is absent the parser gets null.
            final String modelMappingKey = context.getString(R.string.model_mapping_x, path);
            final String modelMappingJson = AssetHelper.loadProductVar(context, modelMappingKey, null);
            JsonElement modelMapping = null;
            if (modelMappingJson != null) {
                modelMapping = JsonParser.parseString(modelMappingJson);
            }

            int totalItems = 0;
            int receivedItems = 0;
            int offset = 0;
            // The URL is rebuilt on each pass so only the offset changes between pages.
            do {
                final Uri.Builder builder = Uri.parse("https://sync-service.example/api/v3").buildUpon();
                builder.appendEncodedPath(path);
                // Fixed parameters are written as key=value pairs joined by ampersands, for
                // example a=1&b=2 adds a and b as query parameters.
                if (!TextUtils.isEmpty(params)) {
                    final String[] pair = params.split("&");
                    for (final String value : pair) {
                        final String[] keyValue = value.split("=");
                        String key = keyValue[0];
                        String v = keyValue[1];
                        builder.appendQueryParameter(key, v);
                    }
                }
                // limit and offset are added only when positive, so the first page carries no
                // offset.
                if (limit > 0) {
                    builder.appendQueryParameter("limit", String.valueOf(limit));
                }
                if (offset > 0) {
                    builder.appendQueryParameter("offset", String.valueOf(offset));
                }
                final String url = builder.build().toString();
                Debug.v("url: %s", url);

                final Response response = downloadFromApi(context, newUser, url, lastUpdatedAt);
                if (response.successful) {
                    final ResponseData responseData = AssetFactory.createAssetsFromResponse(tClass, response.content, modelMapping);
                    Debug.v("Total items: %d, assets: %d, path: %s.", responseData.totalRecords, responseData.assets.size(), path);

                    // Paging example: totalRecords 250 with pages of 100 gives offsets 100, 200
                    // and 250; at 250 the offset is no longer below the total and the loop ends
                    // after three requests.
                    totalItems = responseData.totalRecords;
                    receivedItems = responseData.assets.size();
                    offset += receivedItems;

                    //noinspection unchecked
                    data.assets.addAll((Collection<? extends T>) responseData.assets);

                    // Only the first successful page sets the new time, so later pages cannot move
                    // the saved time past the moment the download began.
                    if (data.lastUpdatedAt == lastUpdatedAt) {
                        data.lastUpdatedAt = response.time;
                    }
                } else {
                    // A failure restores the caller's time and zeroes receivedItems, which ends
                    // the loop.
                    data.lastUpdatedAt = lastUpdatedAt;
                    // Stop paging after a failed request.
                    receivedItems = 0;
                }
                // Overwritten on each page, so the final values describe the last request made.
                data.status = response.status;
                data.successful = response.successful;

                Debug.v("Total assets: %d", data.assets.size());
            } while (totalItems > 0 && receivedItems > 0 && totalItems > offset);
        } catch (final Exception e) {
            // Exceptions, including the theme skip, are only logged, and data is returned with
            // whatever the loop had filled in.
            Debug.v(e);
        }

        return data;
    }

    /**
     * Enables or disables the periodic sync schedule depending on how long the user has been inactive.
     */
    public static void updateSyncLogic(@NonNull final Context context, @Nullable final UserAsset user) {
        Debug.v();
        // Without a user there is nothing to sync, so the periodic schedule is removed and
        // automatic sync is turned off.
        if (user == null) {
            Debug.v("No user logged in or seed build. Disabling auto sync.");
            enablePeriodicSync(false, 0);
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // Stored seconds are scaled to milliseconds; a user never synced gets 0, which gives a
        // huge inactivity and disables periodic sync.
        final long lastUpdatedAt = getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000;
        // The cutoff lies 30 days after the last sync, in milliseconds.
        final long suspensionTime = lastUpdatedAt + TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS);

        // Whole days since the last sync, truncated toward zero.
        final long inactivityDays = TimeUnit.DAYS.convert(currentTime - lastUpdatedAt, TimeUnit.MILLISECONDS);
        final double inactivityDaysD = (double) inactivityDays;
        // The cast truncates the day count before it is multiplied by one day in seconds: 0 idle
        // days give 1 day, 2 give 1+1+3.5=5.5 and so 5 days, 6 give 20 days and 7 give 25 days.
        // Sync stays on while idle days plus the period fit in 30 days, so 6+20 passes and 7+25
        // does not.
        final long schedule = (long) (1 + (0.25 * Math.pow(inactivityDaysD, 2)) + (1.75 * inactivityDaysD)) * SYNC_FREQUENCY;

        // Turn on periodic syncing if not inactive for 1 month.
        if ((currentTime + (schedule * 1000)) <= suspensionTime) {
            Debug.v("Enabling periodic sync schedule: %s days", TimeUnit.DAYS.convert(schedule, TimeUnit.SECONDS));
            enablePeriodicSync(true, schedule);
        } else {
            Debug.v("App is inactive for too long. Disabling auto sync.");
            enablePeriodicSync(false, 0);
        }
    }

    /**
     * Deletes the given user's states created at or before mobileCreatedAt (milliseconds) from
     * each state table, or all of the user's states when mobileCreatedAt is not positive; local
     * flashcard images are deleted first.
     */
    public static void deleteStates(@NonNull final Context context, final String user, final long mobileCreatedAt) {
        Debug.v(user);
        final ContentResolver contentResolver = context.getContentResolver();

        // Create a map keyed by Uri with a WHERE clause for the selection.
        final Map<Uri, String> map = new HashMap<>();
        // Each reset URI is paired with the column holding its creation time; notes use created_at
        // and asset associations use timestamp instead of mobile_created_at.
        map.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        map.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        map.put(DatabaseContract.UserStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        map.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET, "mobile_created_at<=?");
        map.put(DatabaseContract.Notes.CONTENT_URI_RESET, "created_at<=?");
        map.put(DatabaseContract.TopicStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        map.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET, "timestamp<=?");
        // On the main thread the work moves to a one-off executor, so this method then returns
        // before anything is deleted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Debug.v("Running on main thread, will create async handler.");
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> {
                // Image files are deleted first because their paths are read from flashcard state
                // rows that the deletes below remove.
                removeLocalFlashcardStateImages(context, user, mobileCreatedAt);
                String selection = null;
                String[] selectionArgs = null;
                for (final Map.Entry<Uri, String> entry : map.entrySet()) {
                    // With a non-positive time the selection stays null and each delete removes
                    // all of that user's rows in the table.
                    if (mobileCreatedAt > 0) {
                        selection = entry.getValue();
                        selectionArgs = new String[]{String.valueOf(mobileCreatedAt)};
                    }
                    // The user id is attached to each URI so the provider deletes that user's
                    // rows, not those of the active user.
                    contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), user), selection, selectionArgs);
                }
                service.shutdown();
            });
        } else {
            Debug.v("Non ui thread.");
            // Same steps as the main-thread branch, run inline so the deletes have finished when
            // the method returns.
            removeLocalFlashcardStateImages(context, user, mobileCreatedAt);
            String selection = null;
            String[] selectionArgs = null;
            for (final Map.Entry<Uri, String> entry : map.entrySet()) {
                if (mobileCreatedAt > 0) {
                    selection = entry.getValue();
                    selectionArgs = new String[]{String.valueOf(mobileCreatedAt)};
                }
                contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), user), selection, selectionArgs);
            }
        }
    }

    /**
     * Loads the flashcard states the helper selects for this user and time, and deletes each one's
     * local image file when a path for it exists.
     */
    private static void removeLocalFlashcardStateImages(@NonNull final Context context, @Nullable final String user, final long mobileCreatedAt) {
        Debug.v();
        final ContentResolver contentResolver = context.getContentResolver();
        final ArrayList<FlashcardState> states = AssetHelper.loadFlashcardStatesWithLocalImagesToReset(contentResolver, user, mobileCreatedAt);
        for (final FlashcardState state : states) {
            final String nonExternalImagePath = Utils.getImagePathIfExists(context, state.getLocalImageUrl(), false);
            Utils.deleteFile(nonExternalImagePath);
        }
    }

    /**
     * Retrieve the last time states were synced for a specific user.
     *
     * @param context       Context.
     * @param user          UserAsset.
     * @param assetClass    The asset class.
     * @return long         Returns an epoch value representing the last time the user states were synced for success or
     *                      zero for never
     */
    public static long getLastUpdateAtForUserStates(@NonNull final Context context, @NonNull final UserAsset user, @NonNull final Class<?> assetClass) {
        // Values are stored in seconds, which is why callers multiply by 1000; 0 means no sync was
        // recorded or the class has no @Api annotation.
        Debug.v("user: %s, class: %s", user, assetClass);
        // Declare the return for this function.
        long lastUpdatedAt = 0;

        // Get the Asset Class Annotation.
        final Api api = assetClass.getAnnotation(Api.class);

        // Validate that the Asset Class Annotation was found.
        if (api != null) {
            // Prepare the URI to the SyncUserHistory Provider from the path given from the asset annotation.
            final Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(api.path()), String.valueOf(user.getId()));

            // Query the SyncUserHistory.
            final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            // The first row's updated_at is used; a missing cursor or an empty result leaves 0.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastUpdatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
                }
                cursor.close();
            }

            Debug.v("lastUpdateAt: %s", lastUpdatedAt);
        }

        // Return the last time states for the AssetClass were successfully synced.
        return lastUpdatedAt;
    }

    /**
     * Sets the last time the states for a given AssetClass were synced with the server and
     * the associated user.
     */
    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull final Context context, @NonNull final UserAsset user, @NonNull final Class<?> assetClass, final long lastUpdatedAt) {
        // Records a class's last sync time for the user, keyed by the class's @Api path, so the
        // next downloadStates for that class only fetches newer changes; classes without the
        // annotation are ignored.
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", user, assetClass, lastUpdatedAt);
        // Get the Asset Class Annotation.
        final Api api = assetClass.getAnnotation(Api.class);

        // Validate that the Asset Class Annotation was found.
        if (api != null) {
            // Prepare the path that is to be used in the asset_uri of the lastUpdatedAt provider.
            final String path = api.path();

            // Prepare the URI to the SyncUserHistory Provider from the path given from the asset annotation.
            final Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContractHelper.addOverrideUserId(DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(path), String.valueOf(user.getId())));
            // user_id, asset_uri and updated_at together identify the history row; whether insert
            // replaces an existing row is decided by the provider.
            final ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", user.getId());
            contentValues.put("asset_uri", path);
            // Stored as a string of seconds, read back by getLastUpdateAtForUserStates with
            // getLong.
            contentValues.put("updated_at", String.valueOf(lastUpdatedAt));
            // The URI carries the sync adapter marker and the user override id, which the provider
            // reads when handling the insert.
            context.getContentResolver().insert(uri, contentValues);
        }
    }

    /**
     * Fills each state's scratch pad image with its local PNG as a base64 data URI; states without
     * a pending image or an existing file are left unchanged, and nothing is done when external
     * storage cannot be read.
     */
    @WorkerThread
    public static void convertFlashcardStateImagesBase64(@NonNull final Context context, @NonNull final ArrayList<FlashcardState> states) {
        Debug.v();
        if (Utils.canReadFromExternalStorage()) {
            for (final FlashcardState state : states) {
                if (state.hasImageToUpload()) {
                    final String nonExternalImagePath = Utils.getImagePathIfExists(context, state.getLocalImageUrl(), false);
                    // getImagePathIfExists returns null when no file is found, so a missing
                    // drawing is skipped instead of opened.
                    if (nonExternalImagePath != null) {
                        Debug.v("Uploading flashcard drawing");
                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(new File(nonExternalImagePath));
                            String imageBase64String = "data:image/png;base64,";
                            // Base64.DEFAULT inserts line breaks into the output; a read error is
                            // printed and the state keeps no image.
                            imageBase64String += Base64.encodeToString(ByteStreams.toByteArray(inputStream), Base64.DEFAULT);
                            state.setScratchPadImage(imageBase64String);
                            inputStream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a DELETE with no body to the given path under the API base URL, authorized as the
     * given user.
     */
    @WorkerThread
    @NonNull
    private static Response pushDeleteToApi(@NonNull final Context context, @NonNull final UserAsset user, @NonNull final String path) {
        Debug.v();

        return new NetworkClient.Builder(context)
                .setUrl("https://sync-service.example/api/v3/" + path)
                .setMethod(NetworkClient.Method.DELETE)
                .setUserAsset(user)
                .buildAndRunSynchronously();
    }

    @WorkerThread
    @NonNull
    private static Response pushStatesToApi(@NonNull final Context context, @NonNull final UserAsset user, @NonNull final StatesHolder statesHolder, @NonNull final NetworkClient.Method method, @NonNull final String type) {
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().addSerializationExclusionStrategy(new SerializationExclusionStrategy()).create();
        return pushStatesToApi(context, user, gson.toJson(statesHolder), method, type);
    }

    @WorkerThread
    @NonNull
    private static Response pushStatesToApi(@NonNull final Context context, @NonNull final UserAsset user, @NonNull String json, @NonNull final NetworkClient.Method method, @NonNull final String type) {
        Debug.v("type: %s, method: %s", type, method);
        // Returned as is if building or running the request throws, so the caller gets an empty
        // response instead of an exception.
        Response response = new Response();

        try {
            Debug.v(json);
            // The request runs synchronously on the calling thread, which is why every uploader is
            // marked @WorkerThread.
            response = new NetworkClient.Builder(context)
                    .setUrl("https://sync-service.example/api/v3/" + type)
                    .setMethod(method)
                    .setRequestBody(json)
                    .setUserAsset(user)
                    .buildAndRunSynchronously();
        } catch (Exception e) {
            Debug.e(e);
        }

        Debug.v(response);
        return response;
    }

    /**
     * Verify there is a valid registered account associated with the application
     * <p>
     * If there is none, create an empty one and enable syncing.
     *
     * @param context Context.
     */
    public static void setupSyncAccount(@NonNull Context context) {
        Debug.v();

        // Set up the account for content syncing.
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = getContentAccount();
        // addAccountExplicitly returns true only when the account was newly added, so the
        // authority is marked syncable once, on first setup.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, "com.qualadex.cfp.provider.DatabaseProvider", 1);
        }
    }

    /**
     * Enable or disable the periodic sync schedule.
     *
     * @param enable Flag indicating whether to add or remove the sync schedule.
     * @param period Seconds between sync period
     */
    private static void enablePeriodicSync(boolean enable, long period) {
        // Adds or removes the periodic schedule for the content authority with empty extras, and
        // sets automatic sync to the same on or off state.
        Debug.v("enable: %b", enable);
        Account account = getContentAccount();
        if (enable) {
            // The period is in seconds, as computed by updateSyncLogic.
            ContentResolver.addPeriodicSync(account, "com.qualadex.cfp.provider.DatabaseProvider", Bundle.EMPTY, period);
        } else {
            ContentResolver.removePeriodicSync(account, "com.qualadex.cfp.provider.DatabaseProvider", Bundle.EMPTY);
        }
        ContentResolver.setSyncAutomatically(account, "com.qualadex.cfp.provider.DatabaseProvider", enable);
    }

    public static boolean shouldContinueSyncContent(@Nullable final Context context, @Nullable Bundle extras) {
        Debug.v("extras: %s", extras);
        // Manual or expedited syncs continue at once; a regular sync continues only if a context
        // is available for the age check.
        boolean shouldContinueSyncContent = isForcedOrExpedited(extras);
        if (!shouldContinueSyncContent && context != null) {
            Debug.v("Regular sync, checking time period settings.");
            SyncHistoryItem syncHistoryItem = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);
            Debug.v("last updated time: %d", syncHistoryItem.updated_at);
            long currentTime = System.currentTimeMillis();
            // A regular sync proceeds only when the last app asset sync is more than a day old.
            // Manual or expedited requests always proceed. updated_at and SYNC_FREQUENCY are in
            // seconds, so their sum is scaled to milliseconds.
            shouldContinueSyncContent = (syncHistoryItem.updated_at + SYNC_FREQUENCY) * 1000 < currentTime;
        }
        Debug.v(shouldContinueSyncContent);
        return shouldContinueSyncContent;
    }

    /**
     * Reports whether a content sync is active or still queued for the content account.
     */
    public static boolean isSyncRunning() {
        Debug.v();
        final Account contentAccount = getContentAccount();
        final boolean active = ContentResolver.isSyncActive(contentAccount, "com.qualadex.cfp.provider.DatabaseProvider");
        final boolean pending = ContentResolver.isSyncPending(contentAccount, "com.qualadex.cfp.provider.DatabaseProvider");
        final boolean running = active || pending;
        Debug.v("running: %b, active: %b, pending: %b", running, active, pending);
        return running;
    }

    /**
     * Returns true for either force or expedited sync.
     *
     * @param extras The sync extras.
     * @return True for either force or expedited sync, otherwise false.
     */
    private static boolean isForcedOrExpedited(@Nullable Bundle extras) {
        boolean manual = false;
        boolean expedited = false;
        if (extras != null) {
            manual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }
        Debug.v("force: %b, expedited: %b", manual, expedited);
        return manual || expedited;
    }

    /**
     * Returns the account used for content syncing.
     *
     * @return Account
     */
    public static Account getContentAccount() {
        // A new Account is made on each call, but Account equality is by name and type, so every
        // caller addresses the same registered account.
        return new Account("Content Updater", "com.qualadex.cfp.sync.content");
    }
}
