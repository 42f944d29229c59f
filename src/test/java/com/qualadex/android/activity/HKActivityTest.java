/*
 * Robolectric tests of HKActivity, the 3D model viewer, in three states: licence refused, model
 * without a module, and offline before any download. The first test reaches the viewer by tapping
 * through a launched home screen. The others build a ViewActivity host, call
 * MediaHelper.startMediaAttachments as the app does, and build HKActivity from the intent that
 * call started. Those two initialize HKHelper and load attachment 2 themselves, changing the
 * attachment or the network state before opening the viewer. Each test then waits for the viewer
 * to show the expected view and checks that loading_view is in the expected state.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pelrivo.humansdk.HKServices;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HKHelper;
import com.qualadex.android.HostSync;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The 3D viewer opened with the sample's model: the SDK's licence check refuses, so no module
 * loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class HKActivityTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Opens the model as the app opens a media attachment, from a screen of the app.
     */
    private HKActivity open(AttachmentAsset attachment) {
        // The start's splash starts the analytics services (and the messaging SDK) before any screen.
        Analytics.getInstance().initialize(mContext);
        // The host is built for the home navigation item and only serves as the activity that
        // starts the viewer.
        ViewActivity host = Robolectric.buildActivity(ViewActivity.class,
                SampleTestContent.intent(mContext, ViewActivity.class, SampleTestContent.item("home", 0), null)).setup().get();
        MediaHelper.startMediaAttachments(host, attachment, null);
        // Robolectric records the start instead of running it, so the intent is taken back and its
        // target checked before the viewer is built from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(HKActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HKActivity.class, started).setup().get();
    }

    @Test
    public void theViewerOpensButStaysBehindTheLicenceCheck() throws Exception {
        Activity home = SampleTestContent.startSignedIn(mStart, mContext);

        HKActivity viewer = (HKActivity) SampleTestContent.tap(home, "Heart Model");

        // The model's data loaded and the viewer asked the SDK to load it.
        String viewed = mContext.getString(R.string.event_viewed_model);
        // Waits for the recorded analytics event, since the model's data loads after the viewer is
        // set up; checking earlier could see a state from before the load.
        AppStart.await(() -> SampleTestContent.eventNames().contains(viewed));

        assertEquals(View.VISIBLE, viewer.findViewById(R.id.loading_view).getVisibility());

        // The SDK's authenticated field is still 0 and the helper reports the kit unavailable. So
        // the WebView never loaded a URL and no error shows; only the loading view stays up.
        assertEquals(0, HKServices.authenticated);
        assertEquals(false, HKHelper.getInstance().isHumankitAvailable(mContext));
        WebView webView = viewer.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, viewer.findViewById(R.id.message_error).getVisibility());
    }

    @Test
    public void aModelWithoutAModuleShowsTheError() throws Exception {
        SampleTestContent.signInAndSync(mContext);
        HKHelper.getInstance().initialize(mContext);
        AttachmentAsset model = AssetHelper.loadAttachment(mContext.getContentResolver(), 2);
        // An empty JSON object as content meta leaves the model with no module, which the viewer
        // reports through message_error.
        model.setContentMeta(new JsonObject());
        HKActivity viewer = open(model);

        AppStart.await(() -> viewer.findViewById(R.id.message_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void offlineAModelNeverDownloadedWaitsForTheNetwork() throws Exception {
        SampleTestContent.signInAndSync(mContext);
        HKHelper.getInstance().initialize(mContext);
        AttachmentAsset model = AssetHelper.loadAttachment(mContext.getContentResolver(), 2);
        // Goes offline after the attachment is read but before the viewer opens, so the model was
        // never downloaded.
        SampleTestContent.offline(mContext);

        HKActivity viewer = open(model);

        AppStart.await(() -> viewer.findViewById(R.id.offline_holder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.message_error).getVisibility());
    }
}
