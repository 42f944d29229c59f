package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The app's settings as the synced app record holds them. Each getter reads the stored record, so
 * it always gives what the last sync brought. The one instance is the running app's record (an
 * {@link AppAsset}, as the screens hold it): what the start works out at run time (the subscription
 * trial period) stays on it until {@link #destroy()}.
 */
public class App extends AppAsset {

    private static App sInstance;

    private Context mContext;

    /**
     * @return the one instance, reading through the application of the context.
     */
    @NonNull
    public static synchronized App getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new App();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * @return the length of a trial in days, 0 before the app record is synced.
     */
    public int getDefaultTrialDuration() {
        String value = read("app.default_trial_duration");
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    public int getThemeId() {
        String value = read("app.theme_id");
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    public long getLastForcedMobileDataResetAt() {
        String value = read("app.last_forced_mobile_data_reset_at");
        return value == null ? 0 : Long.parseLong(value);
    }

    @Override
    public ArrayList<CrossSellAsset> getCrossSells() {
        return AssetHelper.loadCrossSells(mContext.getContentResolver());
    }

    /**
     * @return the name of the purchase order type the app sells by (e.g. "Subscription"), or null
     * before the app record is synced.
     */
    @Nullable
    @Override
    public String getPurchaseOrderTypeName() {
        return read("purchase_order_types.name");
    }

    @Nullable
    private String read(@NonNull String column) {
        String value = null;
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.App.CONTENT_URI, new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }
    /**
     * Drops the one instance, so the next {@link #getInstance(Context)} starts anew (the start
     * does this before it works out the app's settings again).
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * @return the app's name as the app record holds it, else the name the app is built with.
     */
    @NonNull
    public String getProductName() {
        String name = read("app.name");
        return name != null ? name : mContext.getString(R.string.app_name);
    }

    /**
     * @return whether the app is a mastery app: one whose content holds a dashboard for the mobile
     * platform, which the home screen then shows as widgets (HomeWidgetActivity) instead of the
     * home sections.
     */
    public boolean isMasteryApp() {
        boolean result = false;
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.AppDashboards.CONTENT_URI, new String[]{"id"},
                "platform=?", new String[]{"mobile"}, null);
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    /**
     * @return the app's name as the app record holds it, null before it is synced.
     */
    @Nullable
    public String getName() {
        return read("app.name");
    }

    /**
     * @return the address the app's support answers at (the product variable "support_email",
     * else the built-in address).
     */
    @NonNull
    public String getProductEmail() {
        return com.qualadex.android.AssetHelper.loadProductVar(mContext, mContext.getString(R.string.support_email_product_var), mContext.getString(R.string.support_email_address));
    }

    /**
     * @return the style sheet of the app's theme for content markup, or null before the theme is
     * synced.
     */
    @Nullable
    public String getThemeContentCss() {
        return read("themes.content_css");
    }
}
