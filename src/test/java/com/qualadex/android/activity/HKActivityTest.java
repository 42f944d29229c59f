package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pelrivo.humansdk.HKServices;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.C2TestContent;
import com.qualadex.android.HKHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 3D viewer opened with the sample's model: the SDK's licence check refuses, so no module
 * loads.
 */
@RunWith(RobolectricTestRunner.class)
public class HKActivityTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    private AttachmentAsset mModel;

    @Before
    public void signInAndSync() throws Exception {
        C2TestContent.signInAndSync(mContext);
        HKHelper.getInstance().initialize(mContext);
        mModel = AssetHelper.loadAttachment(mContext.getContentResolver(), 2);
    }

    private HKActivity open(AttachmentAsset attachment) {
        ViewActivity host = Robolectric.buildActivity(ViewActivity.class,
                C2TestContent.intent(mContext, ViewActivity.class, C2TestContent.item("home", 0), null)).setup().get();
        MediaHelper.startMediaAttachments(host, attachment, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(HKActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HKActivity.class, started).setup().get();
    }

    @Test
    public void theViewerOpensButStaysBehindTheLicenceCheck() throws Exception {
        HKActivity viewer = open(mModel);
        // The model's data loaded and the viewer asked the SDK to load it.
        C2TestContent.await(() -> Analytics.getInstance().getTrackedEvents().stream()
                .anyMatch(event -> event.eventId == R.string.event_viewed_model));

        assertEquals(View.VISIBLE, viewer.findViewById(R.id.loading_view).getVisibility());

        assertEquals(0, HKServices.authenticated);
        assertEquals(false, HKHelper.getInstance().isHumankitAvailable(mContext));
        WebView webView = viewer.findViewById(R.id.webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, viewer.findViewById(R.id.message_error).getVisibility());
    }

    @Test
    public void aModelWithoutAModuleShowsTheError() throws Exception {
        mModel.setContentMeta(new JsonObject());
        HKActivity viewer = open(mModel);

        C2TestContent.await(() -> viewer.findViewById(R.id.message_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_view).getVisibility());
    }
}
