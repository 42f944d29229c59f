package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.sync.SyncUtils;

/**
 * The launcher: shows the splash screen while {@link SplashActivityLoader} prepares the app (the
 * app's singletons, the sync account, the user's states and purchases), then opens the home screen
 * with what it worked out (FragmentFactory.startHomeActivity) and closes. An app whose content was
 * never synced asks for a content sync as it starts.
 */
public class SplashActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    private static final int LOADER_SPLASH = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v(getIntent());
        // The app's start: the analytics services and the messaging SDK.
        Analytics.getInstance().initialize(getApplicationContext());
        setContentView(R.layout.activity_splash);

        // What the loader reads from the launch: a push message tap (skips the start's state sync
        // unless forced), a forced sync, the result code and message of the account screens.
        Bundle args = new Bundle();
        args.putBoolean("args_carnival_notification", getIntent().hasExtra("com.belmenia.sdk.MESSAGE_ID"));
        args.putBoolean("args_force_sync", getIntent().getBooleanExtra("args_force_sync", false));
        args.putInt(getString(R.string.property_result_code), getIntent().getIntExtra(getString(R.string.property_result_code), 0));
        args.putString("user_action", getIntent().getStringExtra("user_action"));
        // Content that was never synced (no app record) is asked for now; the sync adapter brings
        // it and the home screen is rebuilt when the sync completes.
        if (AssetHelper.loadAppAsset(getContentResolver(), 5) == null) {
            SyncUtils.syncContent();
        }
        LoaderManager.getInstance(this).initLoader(LOADER_SPLASH, args, this);
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults results) {
        Debug.v(results);
        if (isFinishing()) {
            return;
        }
        FragmentFactory.startHomeActivity(this, getIntent(), results);
        finish();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
        Debug.v();
    }
}
