/*
 * Answers two questions about the 3D anatomy SDK from state the SDK keeps itself: whether its
 * licence check passed, read from a static flag, and whether a module is stored, read from the
 * SDK's preferences file. A lazily created singleton holds the application context that initialize
 * supplies for the second check.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrivo.humansdk.HKServices;

import java.util.Set;

/**
 * The app's side of the HumanKit (3D anatomy) SDK: whether its viewer can show models here and
 * which modules it has downloaded. The SDK keeps the ids of its downloaded modules in its
 * "BDH" preferences under "content"; its licence check sets {@link HKServices#authenticated}.
 */
public class HKHelper {

    private static final String PREFERENCES = "BDH";

    private static final String KEY_CONTENT = "content";

    private static HKHelper sInstance;

    private Context mContext;

    private HKHelper() {
    }

    /**
     * Synchronized so that two threads calling at once still share one instance.
     */
    @NonNull
    public static synchronized HKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HKHelper();
        }
        return sInstance;
    }

    /**
     * Called at the app's start: keeps the application context to read the SDK's state with.
     */
    public void initialize(@NonNull Context context) {
        // The application context outlives any activity. Until this runs, isModuleDownloaded
        // always answers false.
        mContext = context.getApplicationContext();
        Debug.v("authenticated: %d", HKServices.authenticated);
    }

    /**
     * @return whether models can be shown: only once the SDK's licence check has accepted the app.
     */
    public boolean isHumankitAvailable(@NonNull Context context) {
        // Any nonzero value counts as accepted.
        return HKServices.authenticated != 0;
    }

    /**
     * @return whether the SDK has the module stored, so that it loads without the network.
     */
    public boolean isModuleDownloaded(@Nullable String contentId) {
        if (mContext == null || contentId == null) {
            return false;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing set reads as null, which counts as not downloaded, as does an id absent from
        // the set.
        Set<String> modules = preferences.getStringSet(KEY_CONTENT, null);
        return modules != null && modules.contains(contentId);
    }
}
