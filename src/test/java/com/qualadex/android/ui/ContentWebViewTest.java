/*
 * Drives ContentWebView inside a ViewActivity that Robolectric builds, calling the page's
 * JavaScript interface from Java and reading the loaded HTML and other results from the view's
 * shadow. setUp registers the content provider, starts analytics, opens the activity on a sample
 * web_page item and attaches a fresh web view to the activity's container. load then hands markup
 * to setContent and waits until loadDataWithBaseURL has been called. The tests check the rewritten
 * HTML, analytics reports for embedded audio, the annotation popup, a refused highlight and how
 * links open.
 */
package com.qualadex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.AppStart;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the content web view does on the Java side, with the page's calls made as its scripts would
 * make them (a WebView runs no JavaScript here): the markup it is given, embedded media reports,
 * annotations, links and the highlighter's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentWebViewTest {

    private ViewActivity mActivity;
    private ContentWebView mWebView;

    @Rule
    public final AppStart mStart = new AppStart();

    @Before
    public void setUp() {
        // The activity and the web view read and write content through this provider, so it must
        // be registered before the activity is built.
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseContract.CONTENT_AUTHORITY);
        // The analytics services start as the app's start starts them.
        Analytics.getInstance().initialize(org.robolectric.RuntimeEnvironment.getApplication());
        // The first sample item of type web_page, passed in the intent that opens the activity.
        NavigationItemAsset item = SampleTestContent.item("web_page", 0);
        mActivity = Robolectric.buildActivity(ViewActivity.class, SampleTestContent.intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewActivity.class, item, null)).setup().get();
        attachWebView();
    }

    /**
     * Puts a new web view on the screen (an action mode starts only from a view in a window).
     */
    private void attachWebView() {
        mWebView = new ContentWebView(mActivity);
        // The view writes this colour into the generated page. The tests look for #212121 both in
        // the CSS and in a recoloured SVG.
        mWebView.setTextColor("#212121");
        ((android.view.ViewGroup) mActivity.findViewById(R.id.container)).addView(mWebView);
    }

    private String load(TopicAsset topic, String markup) throws InterruptedException {
        mWebView.setContent(topic, markup, "content");
        // The content is not loaded at once, so this polls the shadow until it records a
        // loadDataWithBaseURL call, then returns that HTML.
        AppStart.await(() -> shadowOf(mWebView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(mWebView).getLastLoadDataWithBaseURL().data;
    }

    private ContentWebView.WebInterface page() {
        // The object the view registered under the JavaScript name Android, which is the object
        // the page's scripts call.
        return (ContentWebView.WebInterface) shadowOf(mWebView).getJavascriptInterface("Android");
    }

    /**
     * A topic with id 7 serves as the highlightable asset. Calling load with null passes no asset.
     */
    private static TopicAsset topic() {
        TopicAsset topic = new TopicAsset();
        topic.setId(7);
        return topic;
    }

    @Test
    public void theMarkupGetsTheClickHandlersAndNoHighlighterWithoutAnAsset() throws Exception {
        String html = load(null, "<p>Text <img src='a.png'><img src='b.png' data-hlt-ignore='true'>"
                + "<span class='annotation' data-id='3'>word</span></p><audio><source src='s.mp3' data-hlt-attachment-id='9'></audio>");

        assertTrue(html, html.contains("onclick=\"Android.onClick()\""));
        assertTrue(html, html.contains("onclick=\"onClickStopPropagate(event, 'image', this.src)\""));
        // Splitting on 'image' gives one more piece than there are matches. So exactly one image
        // gets the handler, and the image marked data-hlt-ignore does not.
        assertEquals(1, html.split("'image'").length - 1);
        assertTrue(html, html.contains("onClickStopPropagate(event, 'annotation', getAttribute('data-id'), this.textContent)"));
        // The audio source's src and data-hlt-attachment-id become the arguments of the play
        // handler.
        assertTrue(html, html.contains("onplay=\"Android.onClickElement('audio_play', 's.mp3', '9')\""));
        assertTrue(html, html.contains("color:#212121"));
        assertFalse(html, html.contains("highlighter.js"));
        // Without a highlightable asset a long press selects nothing (and gives no feedback).
        assertFalse(mWebView.isHapticFeedbackEnabled());
    }

    @Test
    public void mathUsesItsStoredImageElseMathJax() throws Exception {
        String math = "<math><mi>x</mi></math>";
        ContentValues image = new ContentValues();
        // Stored images are keyed by the MD5 hash of the math markup, so this exact markup finds
        // the row.
        image.put("name", MathmlUtils.getMD5Hash(math));
        image.put("content", "<svg fill=\"black\"></svg>");
        mActivity.getContentResolver().insert(DatabaseContract.MathmlImages.CONTENT_URI, image);

        String html = load(null, "<p>" + math + "</p>");
        // The stored SVG is inlined with its black fill replaced by the text colour, and no
        // MathJax script is loaded.
        assertTrue(html, html.contains("<svg fill=\"#212121\"></svg>"));
        assertFalse(html, html.contains("MathJax.js"));

        // A fresh view is needed because load waits only for some recorded load, and the old view
        // already has one.
        attachWebView();
        html = load(null, "<p><math><mi>y</mi></math></p>");
        assertTrue(html, html.contains("MathJax.js"));
        // Math with no stored image loads the script and keeps the view invisible until rendering
        // reports that it is complete.
        assertEquals(View.INVISIBLE, mWebView.getVisibility());
        page().onMathJaxRenderCompleted();
        // The completion is handled on the main thread, so the looper has to run before the
        // visibility changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mWebView.getVisibility());
    }

    /**
     * @return the properties of each report of the event, as the Localytics stand-in received them.
     */
    private List<Map<?, ?>> reports(int eventId) {
        // The reports go out on the analytics thread.
        try {
            Analytics.getInstance().getExecutor().submit(() -> {
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        List<Map<?, ?>> reports = new ArrayList<>();
        for (Localytics.Tag tag : Localytics.getTags()) {
            // Keeps only tagEvent calls whose first argument is the event's name string and whose
            // second argument is the properties map.
            if ("tagEvent".equals(tag.method) && mActivity.getString(eventId).equals(tag.args.get(0)) && tag.args.size() > 1) {
                reports.add((Map<?, ?>) tag.args.get(1));
            }
        }
        return reports;
    }

    @Test
    public void embeddedAudioIsReportedOnceWithTheTimeListened() throws Exception {
        load(topic(), "<audio><source src='s.mp3'></audio>");
        int before = reports(R.string.event_played_embedded_audio).size();

        // An end without a start reports nothing; a start and its end report once.
        page().onClickElement(ContentWebView.DataType.AUDIO_STOP, "other.mp3", "");
        // A play followed by a stop for the same source forms one listening session.
        page().onClickElement(ContentWebView.DataType.AUDIO_PLAY, "s.mp3", "");
        page().onClickElement(ContentWebView.DataType.AUDIO_STOP, "s.mp3", "");

        AppStart.await(() -> reports(R.string.event_played_embedded_audio).size() > before);
        // The short sleep lets a second, unexpected report also arrive before the count is
        // checked.
        Thread.sleep(100);
        List<Map<?, ?>> reports = reports(R.string.event_played_embedded_audio);
        assertEquals(before + 1, reports.size());
        Map<?, ?> report = reports.get(reports.size() - 1);
        // Play and stop come back to back, so the whole seconds listened are 0. The asset id and
        // type come from topic().
        assertEquals("0", report.get(mActivity.getString(R.string.property_time_spent_listening)));
        assertEquals("7", report.get(mActivity.getString(R.string.property_asset_id)));
        assertEquals("Topic", report.get(mActivity.getString(R.string.property_asset_type)));
    }

    @Test
    public void aTappedAnnotationShowsItsTextOverTheScreen() throws Exception {
        ContentValues annotation = new ContentValues();
        annotation.put("id", 3);
        annotation.put("body", "<p>Put off taxes.</p>");
        mActivity.getContentResolver().insert(DatabaseContract.Annotations.CONTENT_URI, annotation);
        // The annotation's id 3 matches the span's data-id, and loading it back shows that the
        // body is stored as given.
        AnnotationAsset stored = AssetHelper.loadAnnotation(mActivity.getContentResolver(), 3);
        assertEquals("<p>Put off taxes.</p>", stored.getBody());
        load(null, "<p><span class='annotation' data-id='3'>deferred</span></p>");

        // The page passes the annotation id and the tapped text, and the text becomes the popup's
        // title.
        page().onClickElement(ContentWebView.DataType.ANNOTATION, "3", "deferred");
        shadowOf(Looper.getMainLooper()).idle();

        // The popup is added to the activity's coordinator layout, so the title is looked up
        // there.
        TextView title = mActivity.getCoordinatorLayout().findViewById(R.id.title);
        assertNotNull(title);
        assertEquals("deferred", title.getText().toString());
    }

    @Test
    public void aHighlightAcrossSectionsIsRefusedWithTheCodesMessage() throws Exception {
        load(topic(), "<p>Text</p>");
        // The view has to be attached to a window for the action mode to start. The callback adds
        // no items, so menu item 0 comes from the web view itself.
        android.view.ActionMode mode = mWebView.startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        }, android.view.ActionMode.TYPE_FLOATING);
        mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
        // Answers the evaluated selection script with error code 100, which the view turns into
        // the multiple-sections message.
        shadowOf(mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"code\":100}");

        assertEquals(mActivity.getString(R.string.cannot_highlight_multiple_sections), ShadowToast.getTextOfLatestToast());
        // Nothing is saved for the topic after the refusal.
        assertTrue(AssetHelper.loadHighlightStatesForHighlightableAsset(mActivity.getContentResolver(), null, topic()).isEmpty());
    }

    @Test
    public void linksOpenTheirDestinationEmailOrBrowser() throws Exception {
        load(null, "<p><a href='mailto:help@example.org'>help</a></p>");
        android.webkit.WebViewClient client = shadowOf(mWebView).getWebViewClient();

        // A web link is taken over and started as an activity whose intent carries the same URL.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "https://example.org/page"));
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("https://example.org/page", browser.getDataString());

        // A mailto link opens a chooser, and the chooser's inner intent carries the link as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "mailto:help@example.org"));
        Intent email = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        assertEquals("mailto:help@example.org", ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
