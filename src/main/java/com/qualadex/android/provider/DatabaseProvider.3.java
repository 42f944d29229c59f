package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {

    private DatabaseHelper mOpenHelper;

    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Verifies that {@link #getContext()} is not null before performing getContext().getContentResolver().notifyChange().
     * Nothing is notified for URIs called from the sync adapter.
     *
     * @param uri    Only passed to notifyChange() call.
     */
    private void notifyChange(Uri uri) {
        // Skip client notifications when requested.
        if (DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            return;
        }

        // Verify the context is valid before notifying content change.
        Context context = getContext();
        // getContext() can be null, in which case the change is not reported.
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Helper method to escape apostrophes in the provided string by doubling them.
     *
     * @param str String to check for apostrophes.
     * @return Sanitized string, or null if null was passed.
     */
    private String sanitizeQuery(@Nullable String str) {
        if (str != null) {
            // Doubling quotes lets a value sit inside a single-quoted SQL literal; for example,
            // it's becomes it''s.
            return str.replace("'", "''");
        } else {
            return null;
        }
    }

    /**
     * Gets the current user ID from the supplied content URI or alternatively the value returned
     * by {@link UserHelper#getActiveUser(Context)}.
     */
    private String getCurrentUserId(Uri uri) {
        // An override user ID carried on the URI takes precedence over the active user. The active
        // user is converted with String.valueOf, so it is stored as text.
        final String userId = DatabaseContractHelper.getOverrideUserId(uri);
        return (userId != null) ? userId : String.valueOf(UserHelper.getActiveUser(getContext()));
    }

    /**
     * Deletes the database file and recreates the helper but doesn't immediately open it.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        // The helper is closed before its file is deleted so that no open connection still points
        // at the removed file. The new helper only opens the database on the next
        // getWritableDatabase() call.
        mOpenHelper.close();
        DatabaseHelper.deleteDatabase(getContext());
        mOpenHelper = new DatabaseHelper(getContext());
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // All operations share one transaction. If any apply() throws, setTransactionSuccessful()
        // is skipped and endTransaction() rolls back every earlier operation in the batch.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            final int operationCount = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[operationCount];
            for (int i = 0; i < operationCount; i++) {
                // The results array is passed in so later operations can use back-references to
                // results of earlier ones by index.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Check if the base URI was passed in (indicating a database reset request).
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }

        // Execute the normal selection builder to build and then delete the SQL statement.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The selection and its arguments are added to the URI's own constraints before deleting,
        // and the count reported is what SelectionBuilder returns.
        final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri);
        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // The MIME type comes straight from the matched enum entry.
        return mUriMatcher.matchUri(uri).contentType;
    }

    /**
     * Utility method for exposing the writable database outside of the class.
     */
    public SQLiteDatabase getWritableDatabase() {
        // Returns the connection of the current helper. After a database reset this is a new
        // helper, so callers should not keep an older reference.
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final DatabaseUriEnum databaseUriEnum = mUriMatcher.matchUri(uri);

        // First check if the URI directly corresponds to a table and insert rows as simply as possible.
        final String table = databaseUriEnum.table;
        // Table-backed URIs are written with REPLACE, so a row that conflicts on a unique key is
        // deleted and rewritten rather than updated in place.
        if (table != null) {
            // Replace any conflicting row.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }

        final int uriIndex = databaseUriEnum.ordinal();
        // The cases are enum ordinals, so they depend on the declaration order of DatabaseUriEnum.
        // Inserting, removing or reordering constants there changes which branch a URI takes. The
        // table insert above has already run before either switch is reached.
        switch (uriIndex) {
            case 213: {
                // The user ID is written into the values before the insert, overriding any user_id
                // the caller supplied. The returned URI uses the new row ID, not an ID taken from
                // the values.
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case 207: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            case 50: {
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            }
            case 80: {
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
            }
            default: {
                break;
            }
        }

        // This switch only builds the URI to return from the supplied values for most entries, so
        // each one must contain the key its case reads (for example "id" or "image_id"). A missing
        // key passes null to the builder.
        switch (uriIndex) {
            case 0: {
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
            }
            case 4: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 5: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case 6: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
            }
            case 8: {
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
            }
            case 18: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case 19: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("web_page_id"));
            }
            case 40: {
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
            }
            case 21: {
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
            }
            case 23: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("id"));
            }
            case 73: {
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
            }
            case 26:
            case 25: {
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
            }
            case 86:
            case 85: {
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
            }
            case 27: {
                return DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
            }
            case 28: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 30: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("id"));
            }
            case 32: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 34: {
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
            }
            case 37: {
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
            }
            case 35: {
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
            }
            case 39: {
                return DatabaseContract.App.CONTENT_URI;
            }
            case 43: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("id"));
            }
            case 46: {
                return DatabaseContract.ExamStrategies.buildExamStrategyUri(values.getAsString("id"));
            }
            case 48: {
                return DatabaseContract.StudyStrategies.buildStudyStrategyUri(values.getAsString("id"));
            }
            case 63: {
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
            }
            case 64: {
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
            }
            case 65: {
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
            }
            case 66: {
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
            }
            case 67: {
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
            }
            case 69: {
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
            }
            case 71: {
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            }
            case 72: {
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            }
            case 75:
            case 76:
                return DatabaseContract.User.CONTENT_URI;
            case 220: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case 217: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case 225: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case 230: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case 232: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case 236: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case 239: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case 242: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case 243: {
                // Increments the answered count for the URI's date and the current user.
                String userId = getCurrentUserId(uri);
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                // Increments the count in one statement: the subquery reads the current count for
                // this date and user, or 0 when no row exists, and adds 1. Three calls for the
                // same date give 1, 2 and 3. The date and user ID are each bound twice because
                // they are used in both the VALUES list and the subquery.
                db.execSQL("INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1)",
                        new String[]{date, userId, date, userId});
                notifyChange(uri);
                return uri;
            }
            case 211: {
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(values.getAsString("flashcard_state_id")));
            }
            case 77: {
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            }
            case 78: {
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
            }
            case 83: {
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            }
            case 84: {
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
            }
            case 79: {
                return DatabaseContract.NavigationItems.CONTENT_URI;
            }
            case 82: {
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
            }
            case 87: {
                return DatabaseContract.Attachments.CONTENT_URI;
            }
            case 89: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
            }
            case 90: {
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
            }
            case 92: {
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
            }
            case 96: {
                return DatabaseContract.MnemonicSubtopics.buildMnemonicSubtopicUri(values.getAsString("id"));
            }
            case 95: {
                return DatabaseContract.Exhibits.buildExhibitItemUri(values.getAsString("exhibit_item_id"));
            }
            case 99: {
                values.put("user_id", getCurrentUserId(uri));
                // IGNORE keeps an existing quiz row untouched on conflict. The returned URI is
                // therefore built from the caller's "_id" value, not from the insert result, which
                // would be -1 when the row is ignored.
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
            }
            case 160: {
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
            }
            case 106: {
                return DatabaseContract.Themes.CONTENT_URI;
            }
            case 107: {
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
            }
            case 108: {
                return DatabaseContract.Certifications.buildCertificationUri(values.getAsString("id"));
            }
            case 111: {
                return DatabaseContract.UserCertifications.buildUserCertificationUri(values.getAsString("id"));
            }
            case 222: {
                return DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(values.getAsString("user_certification_id"), values.getAsString("id"));
            }
            case 113: {
                return DatabaseContract.Monographs.buildMonographUri(values.getAsString("id"));
            }
            case 115: {
                return DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(values.getAsString("name"));
            }
            case 161: {
                return DatabaseContract.MonographsCategories.buildMonographUri(values.getAsString("monograph_id"));
            }
            case 118: {
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
            }
            case 121: {
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
            }
            case 181: {
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
            }
            case 182: {
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
            }
            case 122: {
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
            }
            case 126: {
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
            }
            case 183: {
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
            }
            case 129: {
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            }
            case 132: {
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
            }
            case 244:
            case 245: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Observers are notified on the new entry URI rather than the request URI, and
                // that entry URI is what is returned.
                uri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(uri);
                return uri;
            }
            case 134: {
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
            }
            case 136: {
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
            }
            case 137: {
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
            }
            case 139: {
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
            }
            case 143: {
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
            }
            case 141: {
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
            }
            case 145: {
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
            }

            // Not implemented or can't be handled here.
            default: {
                break;
            }
        }

        // Reached when neither switch returns. For a table-backed URI, the row was already written
        // and observers notified above before this is thrown.
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }

}
