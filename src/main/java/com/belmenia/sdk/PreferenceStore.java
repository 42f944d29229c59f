/*
 * Supplies SharedPreferences from a Context shared statically by all instances. getContext lazily
 * takes the application context from Carnival and throws IllegalStateException if it is still
 * null. getSharedPreferences caches the private "CorePushPrefs" file per instance, while
 * getDefaultPreferences looks it up on every call.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

class PreferenceStore {
    private SharedPreferences preferences;
    private static Context context;

    @NonNull
    protected static Context getContext(){
        // The static context is resolved once and reused by every instance until setContext
        // changes it.
        if (context == null){
            context = Carnival.getInstance().getApplicationContext();
            if (context == null){
                throw new IllegalStateException("Carnival has not been initialised. Make sure startEngine() is being called from your Application#onCreate() method");
            }
        }
        return context;
    }

    /**
     * Setting null makes the next getContext call fetch from Carnival again.
     */
    static void setContext(final Context context) {
        PreferenceStore.context = context;
    }

    protected SharedPreferences getDefaultPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @NonNull
    protected SharedPreferences getSharedPreferences(){
        final Context context = getContext();
        if (preferences == null){
            // Cached per instance, so the file is opened only on the first call.
            preferences = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
