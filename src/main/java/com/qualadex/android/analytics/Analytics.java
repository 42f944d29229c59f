/*
 * Holds one analytics object for the whole process. It queues reports to several services and
 * copies profile attributes into both Localytics and the messaging SDK. Nothing is reported until
 * initialize stores the application context; before that, tracking calls return without effect and
 * the flags read false. Public methods are synchronized on the single instance. Events, identities
 * and purchases are sent by task objects handed to a single-thread executor, so they run one after
 * another in the order they were submitted. Some attribute updates, such as the reset time and the
 * owned packages, are sent directly on the caller's thread instead.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.belmenia.sdk.AttributeMap;
import com.belmenia.sdk.Carnival;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.localytics.android.Localytics;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app's analytics. {@link #initialize(Context)}, at the app's start, starts the services: the
 * messaging SDK (Carnival) with the app key, Localytics, Crashlytics and Firebase Analytics (their
 * stand-ins keep what they are given), and the Facebook logger when the Facebook SDK is set up;
 * then it sends the remote config and A/B test values to the user's profiles. From then on each
 * report runs as a task ({@link TrackEventTask}, {@link TrackPurchaseTask}...) on one background
 * thread. It also keeps the time of the user's last progress reset.
 */
public class Analytics {

    /**
     * Created lazily by getInstance under the class lock, then kept for the life of the process.
     */
    private static Analytics sInstance;

    /**
     * Milliseconds since the epoch; 0 until updateLastResetAt runs in this process, as nothing
     * here reads it back from storage.
     */
    private long mLastResetAt;

    /**
     * These three flags only ever become true, and only in initialize; the getters read them under
     * the object lock.
     */
    private boolean mLocalyticsInitialized;

    private boolean mCarnivalInitialized;

    private boolean mCrashlyticsInitialized;

    /**
     * The application context, once started.
     */
    @Nullable
    private Context mContext;

    /**
     * One worker thread, so queued tasks run one at a time in the order they were submitted;
     * nothing here shuts it down.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The device's advertising id; null here, where no Google Play services give one.
     */
    @Nullable
    AdInfo mAdInfo;

    /**
     * Null until initialize runs.
     */
    @Nullable
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Null when the Facebook SDK was not yet initialized at the time initialize ran; it is not
     * retried later.
     */
    @Nullable
    AppEventsLogger mFacebookLogger;

    /**
     * Synchronized so that two threads calling it for the first time cannot each create an
     * instance.
     */
    @NonNull
    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Tracks an event by the string resource of its name.
     */
    public synchronized void trackEvent(@StringRes int eventId, @Nullable Map<String, String> properties) {
        Debug.v();
        // Before initialize there is no context to resolve the name with, so the event is dropped
        // without being queued.
        if (mContext == null) {
            return;
        }
        // The name is resolved on the caller's thread. The properties are copied here, so changes
        // the caller makes after this call never reach the task. The price is 0, as this is not a
        // purchase.
        new TrackEventTask(mContext).execute(new BaseAnalyticsTask.AnalyticsInfo(mContext.getString(eventId), properties == null ? null : new HashMap<>(properties), 0));
    }

    /**
     * Tracks an event by the string resource of its name, without properties.
     */
    public void trackEvent(@StringRes int eventId) {
        // The cast picks the Map overload; a bare null would match both this and the
        // CertificationAsset overload and would not compile.
        trackEvent(eventId, (Map<String, String>) null);
    }

    /**
     * Sends properties of the user's identity to the services (IdentifyTask).
     */
    public synchronized void identify(@NonNull HashMap<String, String> properties) {
        // Dropped, like events, when initialize has not run.
        if (mContext != null) {
            new IdentifyTask(mContext).execute(new BaseAnalyticsTask.AnalyticsInfo(null, properties, 0));
        }
    }

    /**
     * Notes that the user's progress was reset now.
     */
    public synchronized void updateLastResetAt() {
        // The time is kept even before initialize, but it is only sent to the profiles once a
        // context exists.
        mLastResetAt = System.currentTimeMillis();
        if (mContext != null) {
            String name = mContext.getString(R.string.property_last_reset_at);
            // Sent in whole seconds, rounded down: 5,999 ms gives "5".
            String value = String.valueOf(mLastResetAt / 1000);
            Localytics.setProfileAttribute(name, value);
            // Goes to both services with the same name and value; the messaging SDK is skipped
            // unless it was started.
            setCarnivalAttribute(name, value);
        }
    }

    /**
     * Reports the user's trial status again (e.g. after a trial expired) to the user's profiles:
     * whether a trial runs or has ended, and the days left in it. It runs on the analytics thread;
     * before the start it does nothing.
     */
    public synchronized void updateTrialStatus() {
        // Copied to a local so the queued lambda uses the context from the time of the call, even
        // if initialize replaces it in the meantime.
        Context context = mContext;
        if (context == null) {
            return;
        }
        // The purchase lookup runs on the analytics thread, after any tasks queued before it.
        mExecutor.execute(() -> {
            UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
            // Defaults to no trial with 0 days left; an active trial wins over an expired one.
            int status = R.string.value_no_trial;
            long daysLeft = 0;
            if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                status = R.string.value_trial_active;
                PurchaseReceiptAsset receipt = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt();
                // A trial whose receipt is missing or has no expiry time is reported as active
                // with 0 days left.
                if (receipt != null && receipt.getExpiresAt() > 0) {
                    // Clamped so that an expiry already past gives 0 rather than a negative count.
                    long millisLeft = Math.max(0, receipt.getExpiresAt() - System.currentTimeMillis());
                    // Rounds up to whole days: 1 ms left gives 1, exactly 86,400,000 ms gives 1,
                    // and 86,400,001 ms gives 2.
                    daysLeft = (millisLeft + TimeUnit.DAYS.toMillis(1) - 1) / TimeUnit.DAYS.toMillis(1);
                }
            } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                status = R.string.value_trial_expired;
            }
            // Logs the status held by UpgradeStatus, which is not the string resource chosen
            // above.
            Debug.v("Trial status: %s, days left: %d", upgradeStatus.status, daysLeft);
            String statusName = context.getString(R.string.property_trial_status);
            String timeLeftName = context.getString(R.string.property_time_left_in_trial);
            Localytics.setProfileAttribute(statusName, context.getString(status));
            Localytics.setProfileAttribute(timeLeftName, String.valueOf(daysLeft));
            // setCarnivalAttribute is synchronized, so this thread takes the lock on the Analytics
            // object for each call.
            setCarnivalAttribute(statusName, context.getString(status));
            setCarnivalAttribute(timeLeftName, String.valueOf(daysLeft));
        });
    }

    /**
     * @return whether Localytics has been set up, so that its values (e.g. the session count) can
     * be read.
     */
    public synchronized boolean isLocalyticsInitialized() {
        // Read when a caller needs a Localytics value; false until initialize runs.
        return mLocalyticsInitialized;
    }

    /**
     * @return when the user's progress was last reset (milliseconds), 0 for not in this run.
     */
    public synchronized long getLastResetAt() {
        return mLastResetAt;
    }

    /**
     * Starts the analytics services for the app (see the class comment); called at the app's
     * start. A second call starts them again with the given context.
     */
    public synchronized void initialize(@NonNull Context context) {
        Debug.v();
        // Only the application context is kept, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();

        // The messaging SDK registers the device with its server.
        Carnival.startEngine(mContext, mContext.getString(R.string.carnival_app_key));
        // Set only after startEngine returns; if it throws, initialize stops here and the other
        // services stay unset.
        mCarnivalInitialized = true;

        // Their stand-ins need no key: they keep what they are given from the first call.
        mLocalyticsInitialized = true;
        mCrashlyticsInitialized = true;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // Facebook is set up only with the app's Facebook id, which the sign-in sets.
        mFacebookLogger = FacebookSdk.isInitialized() ? AppEventsLogger.newLogger(mContext) : null;

        // Send the remote config and A/B test values to the user's profiles.
        new SyncDataTask(mContext).execute(null);
    }

    /**
     * True once initialize has started the messaging SDK; setCarnivalAttribute checks the same
     * flag.
     */
    public synchronized boolean isCarnivalInitialized() {
        return mCarnivalInitialized;
    }

    public synchronized boolean isCrashlyticsInitialized() {
        return mCrashlyticsInitialized;
    }

    /**
     * @return the one thread the analytics tasks run on, in the order they were made.
     */
    @NonNull
    public ExecutorService getExecutor() {
        // Not synchronized, as the field is final and set at construction.
        return mExecutor;
    }

    /**
     * Tracks a purchase of the given price (cents) with its properties (product id, currency,
     * price, order id, purchase order name...).
     */
    public synchronized void trackPurchase(long priceCents, @Nullable HashMap<String, String> properties) {
        // No event name is passed, only the price and the properties, which AnalyticsInfo copies.
        Debug.v("priceCents: %d", priceCents);
        if (mContext != null) {
            new TrackPurchaseTask(mContext).execute(new BaseAnalyticsTask.AnalyticsInfo(null, properties, priceCents));
        }
    }

    /**
     * Sets one attribute of the user's profile in the messaging SDK.
     */
    public synchronized void setCarnivalAttribute(@NonNull String name, @Nullable String value) {
        Debug.v("%s: %s", name, value);
        // Before initialize the attribute is dropped without an error.
        if (mCarnivalInitialized) {
            AttributeMap attributeMap = new AttributeMap();
            attributeMap.putString(name, value);
            // Each call sends a fresh map that holds just this one attribute; no callback is
            // passed.
            new Carnival().setAttributes(attributeMap, null);
        }
    }

    /**
     * @return the Localytics custom dimension as a number, 0 when it is unset or not a number.
     */
    public synchronized int getLocalyticsDimensionAsInt(int dimension) {
        // Before Localytics is set up, the value is treated as unset and 0 comes back.
        String value = mLocalyticsInitialized ? Localytics.getCustomDimension(dimension) : null;
        try {
            // Spaces are trimmed, so " 12 " gives 12, while "3.5" or "abc" fail to parse and give
            // 0 through the catch.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Makes a value that Firebase takes: a name (of an event or a parameter) keeps letters, digits
     * and underscores (others become underscores), starts with a letter and has at most 40
     * characters; a parameter's value has at most 100 characters.
     */
    @Nullable
    public static String getFirebaseEventValidValue(@Nullable String value, boolean isName) {
        // Null comes back as null for names and values alike.
        if (value == null) {
            return null;
        }
        if (isName) {
            // Trace: " 9 day-streak " trims to "9 day-streak", becomes "9_day_streak", then loses
            // every leading non-letter, underscores included, to give "day_streak".
            value = value.trim().replaceAll("[^A-Za-z0-9_]", "_").replaceFirst("^[^A-Za-z]+", "");
            // The cut comes after cleaning, so the 40-character limit counts the cleaned name.
            return value.length() > 40 ? value.substring(0, 40) : value;
        }
        // Values are only shortened to 100 characters, never cleaned.
        return value.length() > 100 ? value.substring(0, 100) : value;
    }

    /**
     * The device's advertising id and whether the user limits ad tracking.
     */
    static final class AdInfo {
        final String id;
        final boolean lat;

        AdInfo(String id, boolean lat) {
            this.id = id;
            this.lat = lat;
        }
    }

    /**
     * Reports the packages the user holds now (the names of the active purchase orders, as one
     * profile attribute).
     */
    public synchronized void updatePurchasedPackageInfo() {
        // Unlike updateTrialStatus, this queries the purchase orders on the caller's thread while
        // holding this object's lock.
        if (mContext == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (com.qualadex.android.model.PurchaseOrderAsset order : com.qualadex.android.AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), null, null, true, false, false, false, true)) {
            names.add(order.getName());
        }
        String name = mContext.getString(R.string.property_owned);
        // Names are joined by ", ", so owning A and B sends "A, B"; owning none sends an empty
        // value, which replaces the old one.
        String value = TextUtils.join(", ", names);
        Localytics.setProfileAttribute(name, value);
        setCarnivalAttribute(name, value);
    }

    /**
     * Tracks an event about a certification, with its id and name.
     */
    public void trackEvent(@StringRes int eventId, @Nullable com.qualadex.android.model.CertificationAsset certification) {
        // Not synchronized, and mContext is read once into a local. Without a certification the
        // event is tracked with no properties; before initialize, trackEvent drops it.
        Map<String, String> properties = new HashMap<>();
        Context context = mContext;
        if (certification != null && context != null) {
            properties.put(context.getString(R.string.property_certification_id), String.valueOf(certification.getId()));
            properties.put(context.getString(R.string.property_certification_name), certification.getName());
        }
        // properties is typed as Map, so this calls the Map overload, not itself.
        trackEvent(eventId, properties);
    }
}
