/*
 * Holds a certification's exam rules and labels, synced from the server and cached in the
 * certifications table. Gson fills the @Expose fields; getContentValues writes them as columns,
 * the cursor constructor reads every one back, and writeToParcel with the parcel constructor
 * copies them in one fixed order. Unlike the optional reads of the other assets here, a cursor
 * missing any of these columns makes construction throw. getDisplayName and
 * getDisplayNameAsSpanned turn the stored markup into the text shown.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A certification a user can enrol in.
 */
@Api(path = "certifications")
public class CertificationAsset extends BaseAsset {

    @Expose
    private String name;

    public CertificationAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    /**
     * The keys must be the exact column names the cursor constructor reads back; trial is put as a
     * Boolean, which SQLite keeps as 1 or 0, the form the cursor constructor tests for.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("seconds_per_question", seconds_per_question);
        values.put("minimum_credits_required", minimum_credits_required);
        values.put("display_name", display_name);
        values.put("certificate_number", certificate_number);
        values.put("category_id", category_id);
        values.put("questions_per_period", questions_per_period);
        values.put("days_in_period", days_in_period);
        values.put("trial", trial);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Certifications.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(seconds_per_question);
        dest.writeInt(minimum_credits_required);
        dest.writeString(display_name);
        dest.writeString(certificate_number);
        dest.writeInt(category_id);
        dest.writeInt(questions_per_period);
        dest.writeInt(days_in_period);
        // trial travels as one byte, 1 or 0; the parcel constructor treats any non-zero byte as
        // true.
        dest.writeByte((byte) (trial ? 1 : 0));
    }

    /**
     * Reads a row of the certifications table.
     */
    public CertificationAsset(@NonNull android.database.Cursor cursor) {
        super(cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
        // must select all nine of these columns as well as the superclass's.
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        seconds_per_question = cursor.getInt(cursor.getColumnIndexOrThrow("seconds_per_question"));
        minimum_credits_required = cursor.getInt(cursor.getColumnIndexOrThrow("minimum_credits_required"));
        display_name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        certificate_number = cursor.getString(cursor.getColumnIndexOrThrow("certificate_number"));
        category_id = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
        questions_per_period = cursor.getInt(cursor.getColumnIndexOrThrow("questions_per_period"));
        days_in_period = cursor.getInt(cursor.getColumnIndexOrThrow("days_in_period"));
        // Only a stored 1 counts as true; any other integer gives false.
        trial = cursor.getInt(cursor.getColumnIndexOrThrow("trial")) == 1;
    }

    public String getName() {
        return name;
    }

    /**
     * Seconds the user has for each question of the certification's exam; 0 for no limit.
     */
    @Expose
    private int seconds_per_question;

    /**
     * Right answers (credits) needed to pass.
     */
    @Expose
    private int minimum_credits_required;

    public int getSecondsPerQuestion() {
        return seconds_per_question;
    }

    public int getMinimumCreditsRequired() {
        return minimum_credits_required;
    }

    /**
     * The name shown to the user, with HTML markup (e.g. a registered sign).
     */
    @Expose
    private String display_name;

    /**
     * The certificate's short label (e.g. "CFP"), as the certifying body names it.
     */
    @Expose
    private String certificate_number;

    /**
     * The category the certification's questions are answered in.
     */
    @Expose
    private int category_id;

    /**
     * How many questions are delivered each period.
     */
    @Expose
    private int questions_per_period;

    /**
     * The length of a delivery period in days; the app needs a sync at least this often (0: no
     * limit).
     */
    @Expose
    private int days_in_period;

    /**
     * Whether the user holds the certification on trial.
     */
    @Expose
    private boolean trial;

    /**
     * Reads a parcel written by {@link #writeToParcel(Parcel, int)}.
     */
    protected CertificationAsset(Parcel in) {
        super(in);
        name = in.readString();
        seconds_per_question = in.readInt();
        minimum_credits_required = in.readInt();
        display_name = in.readString();
        certificate_number = in.readString();
        category_id = in.readInt();
        questions_per_period = in.readInt();
        days_in_period = in.readInt();
        trial = in.readByte() != 0;
    }

    /**
     * Rebuilds a certification through the protected parcel constructor.
     */
    public static final Creator<CertificationAsset> CREATOR = new Creator<CertificationAsset>() {
        @Override
        public CertificationAsset createFromParcel(Parcel source) {
            return new CertificationAsset(source);
        }

        @Override
        public CertificationAsset[] newArray(int size) {
            return new CertificationAsset[size];
        }
    };

    /**
     * @return the display name, else the name.
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to name; for example
        // display_name "" and name "CFP" gives "CFP". name itself may also be null.
        return android.text.TextUtils.isEmpty(display_name) ? name : display_name;
    }

    @NonNull
    public CharSequence getDisplayNameAsSpanned() {
        String displayName = getDisplayName();
        // Html.fromHtml parses the markup into styled text; when both names are null the result is
        // an empty string, so callers always get a non-null value.
        return displayName == null ? "" : android.text.Html.fromHtml(displayName);
    }

    public String getCertificateNumber() {
        return certificate_number;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getQuestionsPerPeriod() {
        return questions_per_period;
    }

    public int getDaysInPeriod() {
        return days_in_period;
    }

    public boolean isTrial() {
        return trial;
    }
}
