/*
 * Copies remote configuration values from Firebase Remote Config and Apptimize into Localytics and
 * Carnival user profiles. processTask starts an asynchronous Firebase fetch whose listener runs
 * later on sAnalytics' executor; the listener activates the fetched values and copies a fixed set
 * of prediction keys. The Apptimize values are copied right away on the calling thread, so they
 * may reach the SDKs before the Firebase ones. Both paths share one Carnival instance and send
 * data only to SDKs the Analytics instance reports as initialized.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.localytics.android.Localytics;
import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.AttributeMap;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SyncDataTask extends BaseAnalyticsTask {
    SyncDataTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        //Carnival SailthruMobile used for various methods
        Carnival sailthruMobile = new Carnival();

        //Fetch firebase remote config settings with completion listener
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        //Fetch remote config data from firebase
        long cacheExpiration = TimeUnit.HOURS.toSeconds(1L);
        // The expiration is one hour, 3600 seconds, so a fetch made within an hour of the last
        // successful one may be served from cached values instead of the server.
        Task<Void> fetchTask = firebaseRemoteConfig.fetch(cacheExpiration);
        // The listener runs on sAnalytics' executor once the fetch finishes, which can be after
        // processTask has already returned. When the fetch fails, nothing from Firebase is sent.
        fetchTask.addOnCompleteListener(sAnalytics.getExecutor(), task -> {
            //Determine if fetch was successful using task param
            boolean successful = task.isSuccessful();
            Debug.v("successful: %b", successful);

            //Add fetched data to localytics and carnival if we were successful
            if (successful) {
                //Set data from firebase in firebase remote config object
                firebaseRemoteConfig.activate();

                //Build set of keys that are user attributes
                HashSet<String> propertiesSet = new HashSet<>();
                // Only these prediction keys are copied to the profiles, and any other remote
                // config keys are ignored. Because a HashSet is used, two resources that resolve
                // to the same string are sent once.
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_churn));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_not_churn));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_spend));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_not_spend));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_1));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_2));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_3));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_4));
                propertiesSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_5));

                //Set profile attributes for Localytics
                if (Analytics.getInstance().isLocalyticsInitialized()) {
                    for (String property : propertiesSet) {
                        // Each key becomes a profile attribute with the same name, holding the
                        // value activated from Firebase.
                        Localytics.setProfileAttribute(property, firebaseRemoteConfig.getString(property));
                    }

                    //Tag remote config updated event
                    Localytics.tagEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_remote_config_updated), true));
                }

                //Set profile attributes for Carnival
                if (Analytics.getInstance().isCarnivalInitialized()) {
                    AttributeMap attributeMap = new AttributeMap();
                    for (String property : propertiesSet) {
                        attributeMap.putString(property, firebaseRemoteConfig.getString(property));
                    }

                    // Carnival receives all keys in a single setAttributes call. The update event
                    // is then logged without the EventSource argument that the other Carnival
                    // events in this package pass.
                    sailthruMobile.setAttributes(attributeMap, null);
                    sailthruMobile.logEvent(mContext.getString(R.string.event_remote_config_updated));
                }
            }
        });
        //Fetch remote config data from apptimize
        Map<String, String> apptimizeConfigMap = ApptimizeHelper.getAllApptimizeValues(mContext);
        Debug.v("apptimizeConfig: %s", apptimizeConfigMap);

        //Add apptimize config data to localytics and carnival
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // Each Apptimize key is copied unchanged as a profile attribute name, and an empty map
            // sends nothing.
            for (String key : apptimizeConfigMap.keySet()) {
                Localytics.setProfileAttribute(key, apptimizeConfigMap.get(key));
            }
        }

        if (Analytics.getInstance().isCarnivalInitialized()) {
            AttributeMap attributeMap = new AttributeMap();
            for (String key : apptimizeConfigMap.keySet()) {
                attributeMap.putString(key, apptimizeConfigMap.get(key));
            }

            sailthruMobile.setAttributes(attributeMap, null);
        }
    }
}
