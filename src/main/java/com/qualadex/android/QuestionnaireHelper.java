/*
 * Reads a user's questionnaire answers through the content resolver and decides whether a
 * questionnaire still needs answering. getQuestionnaireStateLocalResponses queries the state rows
 * of one question across all questionnaires, keeps only the newest by timestamp and hands its
 * response text to addResponses. addResponses flattens a JSON array, a single JSON value or plain
 * text into strings. getQuestionnaireNavigationItem first picks the navigation item of destination
 * questionnaire with the lowest sort_order, then counts that user's state rows under its resource
 * id and drops the item when any exist.
 */
package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Reads what a user answered in the app's questionnaire (the questionnaire_state table, read as
 * questionnaire_states/user/questionnaire[/question]: one row per answer, the response as JSON, a
 * value or a list of values) and finds the questionnaire a user still has to answer.
 */
public class QuestionnaireHelper {

    /**
     * The answers the user gave to a question (a flashcard id) in any questionnaire, as stored on
     * this device; empty when none.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int userId, int questionId) {
        Debug.v("userId: %d, questionId: %d", userId, questionId);
        ArrayList<String> responses = new ArrayList<>();
        // The provider matches the questionnaire id with LIKE, so "%" reads the question in any
        // questionnaire.
        Uri uri = DatabaseContract.QuestionnaireState.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(userId)).appendPath("%").appendPath(String.valueOf(questionId)).build();
        // Only the response column is asked for, so column 0 below is that text; with newest
        // first, moveToFirst lands on the latest row and older rows are never read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"response"}, null, null, "timestamp DESC");
        if (cursor != null) {
            // The latest answer counts.
            if (cursor.moveToFirst()) {
                addResponses(responses, cursor.getString(0));
            }
            cursor.close();
        }
        return responses;
    }

    /**
     * Appends the strings a stored response holds: ["a","b"] adds a and b, "a" adds a, JSON null
     * adds nothing, and a null response returns at once.
     */
    private static void addResponses(@NonNull ArrayList<String> responses, @Nullable String response) {
        if (response == null) {
            return;
        }
        try {
            JsonElement element = JsonParser.parseString(response);
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    // A nested array or object item makes getAsString throw; the catch below then
                    // adds the whole raw response text.
                    responses.add(item.getAsString());
                }
            } else if (!element.isJsonNull()) {
                responses.add(element.getAsString());
            }
        } catch (RuntimeException exception) {
            // A plain text response (not JSON) is the answer itself.
            responses.add(response);
        }
    }

    /**
     * The questionnaire the user is asked to answer: the app's first navigation item of
     * destination "questionnaire" (its resource id is the questionnaire id), as long as the user
     * has answered none of its questions. Null when the app has none or the user has answered.
     */
    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {
        NavigationItemAsset navigationItem = null;
        // Sorting by sort_order makes the first row the item listed first; all columns are read
        // because NavigationItemAsset is built from the whole cursor row.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI, null,
                "navigation_destination=?", new String[]{"questionnaire"}, "sort_order");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationItem = new NavigationItemAsset(cursor);
            }
            cursor.close();
        }
        if (navigationItem != null) {
            Uri uri = DatabaseContract.QuestionnaireState.CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(userAsset.getId())).appendPath(String.valueOf(navigationItem.getResourceId())).build();
            // Without a question segment the URI covers every question of this questionnaire for
            // the user; only the row count matters here, so a single column is enough.
            Cursor states = context.getContentResolver().query(uri, new String[]{"question_id"}, null, null, null);
            if (states != null) {
                // One stored answer to any question is enough to treat the questionnaire as
                // answered; a null cursor leaves the item in place.
                if (states.getCount() > 0) {
                    navigationItem = null;
                }
                states.close();
            }
        }
        Debug.v("questionnaire: %s", navigationItem);
        return navigationItem;
    }
}
