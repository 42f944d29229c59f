/*
 * Forwards one analytics event from mAnalyticsInfo to each tracking SDK that is available.
 * processTask calls trackEvent only when mAnalyticsInfo is set. trackEvent sends the event name to
 * Facebook, Localytics, Carnival, Firebase, AppsFlyer and Crashlytics, and only Localytics and
 * Firebase also receive the event properties. AppsFlyer is called without any availability check.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.qualadex.android.Debug;
import com.localytics.android.Localytics;
import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.EventSource;

class TrackEventTask extends BaseAnalyticsTask {
    TrackEventTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();
        if (mAnalyticsInfo != null) {
            trackEvent();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void trackEvent() {
        Debug.v();

        //Track in facebook
        AppEventsLogger facebookLogger = sAnalytics.mFacebookLogger;
        if (facebookLogger != null) {
            // Facebook receives only the event name, without the properties.
            facebookLogger.logEvent(mAnalyticsInfo.event);
        }

        //Track using Localytics
        if (sAnalytics.isLocalyticsInitialized()) {
            Localytics.tagEvent(mAnalyticsInfo.event, mAnalyticsInfo.eventProperties);
        }

        //Track using Carnival
        if (sAnalytics.isCarnivalInitialized()) {
            new Carnival().logEvent(EventSource.SOURCE_LOCALYTICS, mAnalyticsInfo.event);
        }

        if (sAnalytics.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            for (String key: mAnalyticsInfo.eventProperties.keySet()) {
                // Keys and the event name are passed through getFirebaseEventValidValue with the
                // flag true and values with false, and the bundle holds whatever that method
                // returns.
                bundle.putString(Analytics.getFirebaseEventValidValue(key, true), Analytics.getFirebaseEventValidValue(mAnalyticsInfo.eventProperties.get(key), false));
            }
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mAnalyticsInfo.event, true), bundle);
        }

        //Track appsflyer
        AppsFlyerLib.getInstance().trackEvent(mContext, mAnalyticsInfo.event, null);

        //Crashlytics log event name
        if (sAnalytics.isCrashlyticsInitialized()) {
            Crashlytics.log(mAnalyticsInfo.event);
        }
    }
}
