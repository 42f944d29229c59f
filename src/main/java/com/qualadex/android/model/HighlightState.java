/*
 * Models one highlight both as a stored, syncable row and as the JSON that the page's highlighter
 * script exchanges. The cursor constructor, getContentValues and writeToParcel move the three
 * highlight fields alongside those of BaseState. fromHighlighterJson turns the script's answer
 * into a new state with its code and highlight object, and setHighlightable then ties that state
 * to an asset. toHighlighterJson turns saved states back into the array the script restores from.
 * The highlight object is kept as a string in highlight_text, and getHighlight parses it again
 * whenever it is needed.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Text the user highlighted in an asset (its id and server type name). A removed highlight stays
 * as deleted until the server has it.
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {

    @Expose
    private int highlightable_id;

    @Expose
    private String highlightable_type;

    @Expose
    private String highlight_text;

    public HighlightState() {
    }

    public HighlightState(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        // Each column is read only if the cursor has it, so a partial projection leaves the
        // missing fields at 0 or null instead of throwing.
        column = cursor.getColumnIndex("highlightable_id");
        if (column != -1) {
            highlightable_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("highlightable_type");
        if (column != -1) {
            highlightable_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("highlight_text");
        if (column != -1) {
            highlight_text = cursor.getString(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("highlightable_id", highlightable_id);
        values.put("highlightable_type", highlightable_type);
        values.put("highlight_text", highlight_text);
        // The creation time and the deleted flag come from BaseState's accessors and go into the
        // same row as the highlight fields.
        values.put("mobile_created_at", getMobileCreatedAt());
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, then the three highlight fields; any reader must take them back
        // in this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(highlightable_id);
        dest.writeString(highlightable_type);
        dest.writeString(highlight_text);
    }

    /**
     * The highlighter's answer code for the highlight (0 when it succeeded, 100 when the selection
     * spans more than one content section); not stored.
     */
    private transient int mJsErrorCode;

    /**
     * Reads the page highlighter's answer to creating or removing a highlight, as
     * WebView.evaluateJavascript gives it (a JSON object, or that object as a JSON string):
     * {"code": 0, "highlight": {"element": "&lt;data-highlightable-id&gt;", "start": 12, "end": 26,
     * "text": "..."}}. The highlight object is kept as the highlight text: it is what the
     * highlighter takes back to restore the highlight (see {@link #toHighlighterJson}).
     *
     * @return the state, or null when the answer is no such object (e.g. "null").
     */
    @Nullable
    public static HighlightState fromHighlighterJson(@Nullable String json) {
        try {
            // A malformed answer, or a code that is not a number, throws a RuntimeException, and
            // the catch below turns that into null.
            JsonElement element = JsonParser.parseString(json);
            // evaluateJavascript hands back the script's result JSON-encoded. A result the script
            // had already turned into a string therefore arrives as a JSON string literal and is
            // parsed once more, so "{\"code\":0}" becomes the object {"code":0}.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                element = JsonParser.parseString(element.getAsString());
            }
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            HighlightState highlightState = new HighlightState();
            // A missing code counts as 0, the success value.
            highlightState.mJsErrorCode = object.has("code") ? object.get("code").getAsInt() : 0;
            JsonElement highlight = object.get("highlight");
            // Without a non-empty text, highlight_text stays null and the state carries only the
            // code. A text that is JSON null throws, and the whole answer becomes null.
            if (highlight != null && highlight.isJsonObject() && highlight.getAsJsonObject().has("text")
                    && !TextUtils.isEmpty(highlight.getAsJsonObject().get("text").getAsString())) {
                highlightState.highlight_text = highlight.toString();
            }
            return highlightState;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the highlights as the JSON array the highlighter restores from (the data-highlights
     * attribute of their content section).
     */
    @NonNull
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStates) {
        JsonArray array = new JsonArray();
        // States whose highlight text is null or not a JSON object are skipped, so an empty or
        // all-invalid list gives "[]".
        for (HighlightState highlightState : highlightStates) {
            JsonObject highlight = highlightState.getHighlight();
            if (highlight != null) {
                array.add(highlight);
            }
        }
        return array.toString();
    }

    public int getJsErrorCode() {
        return mJsErrorCode;
    }

    /**
     * @return the highlight as the highlighter describes it (JSON), or null when it has no text.
     */
    @Nullable
    public String getHighlightText() {
        return highlight_text;
    }

    /**
     * @return the data-highlightable-id of the content section the highlight is in, or null.
     */
    @Nullable
    public String getHighlightableElementId() {
        JsonObject highlight = getHighlight();
        return highlight != null && highlight.has("element") ? highlight.get("element").getAsString() : null;
    }

    /**
     * Sets the asset the highlight is in (its id and server type name).
     */
    public void setHighlightable(@NonNull Syncable syncable) {
        // Copies the syncable's id and type, which getContentValues and writeToParcel then carry.
        highlightable_id = syncable.getId();
        highlightable_type = syncable.getType();
    }

    @Nullable
    private JsonObject getHighlight() {
        // The text is parsed afresh on every call rather than cached, so a change to
        // highlight_text shows at once; text that does not parse gives null.
        try {
            JsonElement element = JsonParser.parseString(highlight_text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
