package com.qualadex.android.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

/**
 * Uploads the active user's state in the background; without a signed-in user holding a token it
 * does nothing.
 */
public class SyncUserService extends JobIntentService {
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;

    /**
     * Enqueue the work with context submitted by the caller.
     * @param context context of the caller
     */
    public static void enqueueWork(Context context) {
        // An empty Intent is enough, since onHandleWork reads nothing from it.
        Intent work = new Intent();
        enqueueWork(context, SyncUserService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Debug.v("Starting user data upload.");

        // Get context's application.
        Context context = getApplicationContext();

        // Check user.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        Debug.v("user: %s", user);

        boolean successful = false;
        // Users without an authentication token are skipped, since the upload would have nothing
        // to authenticate with.
        if (user != null && user.getAuthenticationToken() != null) {
            // Upload user states.
            successful = SyncUtils.uploadStatesNetworkRequest(context, user);
        }
        Debug.v("successful: %b", successful);
    }
}
