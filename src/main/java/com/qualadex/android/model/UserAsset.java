/*
 * Maps one user between three forms: the server JSON through the @Expose fields, the user table
 * through the cursor constructor and getContentValues, and a Parcel through Gson JSON. The cursor
 * constructor and getContentValues mirror each other column for column, so a column added to one
 * needs the same name in the other. password and admin_login_token are neither read from nor
 * written to the table, so they live only in memory and in parcels. Setters change only this
 * object, and nothing is stored until getContentValues is written again.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

/**
 * A user of the app as the server knows them (the "user" endpoint of the sync service) and as the
 * device keeps them in the user table. The session token is what signs the user in on requests;
 * the reset times are in seconds, as the server sends them; the dates the user picks (estimated
 * test date, expected graduation) in milliseconds, as the important dates screen keeps them. The password and the Facebook, admin login and reset password tokens are only
 * used for signing in and are not part of the user's JSON.
 */
@Api(path = "user")
public class UserAsset extends Asset {

    @Expose
    private int id;

    @Expose
    private String email;

    @Expose
    private String first_name;

    @Expose
    private String authentication_token;

    @Expose
    private String classification;

    @Expose
    private boolean previewer;

    @Expose
    private long last_reset_at;

    @Expose
    private long last_forced_mobile_data_reset_at;

    @Expose
    private int longest_streak;

    @Expose
    private long estimated_test_date;

    @Expose
    private long expected_graduation_date;

    /**
     * Never read from the cursor nor put in getContentValues, so it is null on any user rebuilt
     * from the table.
     */
    private String password;

    private String facebook_authentication_token;

    /**
     * Like password, kept out of the table; only its setter fills it.
     */
    private String admin_login_token;

    private String reset_password_token;

    public UserAsset() {
    }

    /**
     * Reads a row of the user table.
     */
    public UserAsset(@NonNull Cursor cursor) {
        // Every column but sign_in_count is fetched with getColumnIndexOrThrow, so a projection
        // lacking any of them throws IllegalArgumentException rather than leaving a default.
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        first_name = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
        authentication_token = cursor.getString(cursor.getColumnIndexOrThrow("authentication_token"));
        classification = cursor.getString(cursor.getColumnIndexOrThrow("classification"));
        // Booleans are stored as integers and only the value 1 reads as true; any other number
        // gives false.
        previewer = cursor.getInt(cursor.getColumnIndexOrThrow("previewer")) == 1;
        last_reset_at = cursor.getLong(cursor.getColumnIndexOrThrow("last_reset_at"));
        last_forced_mobile_data_reset_at = cursor.getLong(cursor.getColumnIndexOrThrow("last_forced_mobile_data_reset_at"));
        estimated_test_date = cursor.getLong(cursor.getColumnIndexOrThrow("estimated_test_date"));
        expected_graduation_date = cursor.getLong(cursor.getColumnIndexOrThrow("expected_graduation_date"));
        facebook_authentication_token = cursor.getString(cursor.getColumnIndexOrThrow("facebook_authentication_token"));
        reset_password_token = cursor.getString(cursor.getColumnIndexOrThrow("reset_password_token"));
        // sign_in_count is optional: without the column it stays 0, a value the session answer
        // never gives, since it starts at 1.
        int column = cursor.getColumnIndex("sign_in_count");
        if (column != -1) {
            sign_in_count = cursor.getInt(column);
        }
        account_type = cursor.getString(cursor.getColumnIndexOrThrow("account_type"));
        institution = cursor.getString(cursor.getColumnIndexOrThrow("institution"));
        tester = cursor.getInt(cursor.getColumnIndexOrThrow("tester")) == 1;
        ab_test_opt_out = cursor.getInt(cursor.getColumnIndexOrThrow("ab_test_opt_out")) == 1;
    }

    /**
     * @return the columns of the user table (the longest streak is kept in the user states).
     */
    @NonNull
    public ContentValues getContentValues() {
        // A fresh ContentValues rather than a base class's, so only the columns listed here are
        // written; the booleans go in as Boolean, which SQLite keeps as 1 or 0, matching the == 1
        // test of the cursor constructor.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("authentication_token", authentication_token);
        values.put("classification", classification);
        values.put("previewer", previewer);
        values.put("last_reset_at", last_reset_at);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("estimated_test_date", estimated_test_date);
        values.put("expected_graduation_date", expected_graduation_date);
        values.put("facebook_authentication_token", facebook_authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("sign_in_count", sign_in_count);
        values.put("account_type", account_type);
        values.put("institution", institution);
        values.put("tester", tester);
        values.put("ab_test_opt_out", ab_test_opt_out);
        return values;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String firstName) {
        first_name = firstName;
    }

    /**
     * Filled only through the setter for a sign-in; a user read from the table has none.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public void setAuthenticationToken(String authenticationToken) {
        authentication_token = authenticationToken;
    }

    public String getFacebookAuthenticationToken() {
        return facebook_authentication_token;
    }

    public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
        facebook_authentication_token = facebookAuthenticationToken;
    }

    public String getAdminLoginToken() {
        return admin_login_token;
    }

    public void setAdminLoginToken(String adminLoginToken) {
        admin_login_token = adminLoginToken;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public void setResetPasswordToken(String resetPasswordToken) {
        reset_password_token = resetPasswordToken;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    /**
     * Filled only from the server's JSON; the cursor constructor never sets it, so a user read
     * from the table gives 0.
     */
    public int getLongestStreak() {
        return longest_streak;
    }

    public long getEstimatedTestDate() {
        return estimated_test_date;
    }

    public long getExpectedGraduationDate() {
        return expected_graduation_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The user travels as its JSON, the sign-in fields included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A plain new Gson() does not honour @Expose, so every non-transient field goes into the
        // string, the password and the sign-in tokens among them, and the whole user travels as
        // one parcel string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<UserAsset> CREATOR = new Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel source) {
            // Reads the one string back with a plain Gson, so the copy holds exactly the fields
            // the JSON held.
            return new Gson().fromJson(source.readString(), UserAsset.class);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        // The token shows only as *** or null, so a log tells whether the user has one without
        // printing it; id and email are printed as they are.
        return "UserAsset{id=" + id + ", email=" + email + ", token=" + (authentication_token == null ? null : "***") + "}";
    }

    /**
     * How many times the user has signed in, as the session answer gives it (1 on the first).
     */
    @Expose
    private int sign_in_count;

    public int getSignInCount() {
        return sign_in_count;
    }

    /**
     * The kind of account (e.g. "student", "professional"), as the server gives it.
     */
    @Expose
    private String account_type;

    /**
     * The school or employer the user gave.
     */
    @Expose
    private String institution;

    /**
     * Set by the server for the app's testers (as previewers, they see unpublished content).
     */
    @Expose
    private boolean tester;

    /**
     * Set by the server for users kept out of A/B tests.
     */
    @Expose
    private boolean ab_test_opt_out;

    public String getAccountType() {
        return account_type;
    }

    public String getClassification() {
        return classification;
    }

    public String getInstitution() {
        return institution;
    }

    public boolean isTester() {
        return tester;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    /**
     * Changes only this object; the user row changes only when getContentValues is written again.
     */
    public void setExpectedGraduationDate(long expectedGraduationDate) {
        expected_graduation_date = expectedGraduationDate;
    }

    public void setEstimatedTestDate(long estimatedTestDate) {
        estimated_test_date = estimatedTestDate;
    }
}
