package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * WebView for displaying HTML content with javascript capabilities and overrides.
 */
public class ContentWebView extends WebView {
    // CSS override styles
    /**
     * This is the font style string to override when changing the text style.
     */
    private static final String CSS_BOLD_CONTENT = "<style>body {font-weight: 900; vertical-align: -0.650ex}path {stroke-width: 40}</style>";
    /**
     * This is the HTML style string to override the CSS text color and link color.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE = "<style>body {color:%s; margin:0; padding:0; line-height:142%%;}a {color:%s; opacity:0.6}</style>";

    // Skeleton document used when the parsed content has no html, head or body
    private static final String DEFAULT_HTML_TEMPLATE = "<html><head><meta name='viewport' content='width=device-width, user-scalable=no'><style>body {background-color:transparent;}</style></head><body></body></html>";

    // Javascript functions
    /**
     * Javascript to create a new active highlight
     */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";
    /**
     * Html to include Javascript for highlighter
     */
    private static final String JS_HIGHLIGHTER = "<script type='text/javascript' src='highlighter/highlighter.js'></script>";
    /**
     * Javascript to enable MathML support
     */
    private static final String JS_MATHML_SUPPORT = "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu:false,messageStyle:'none',jax:['input/MathML','output/HTML-CSS'],extensions:['mml2jax.js'],'HTML-CSS':{linebreaks:{automatic:true}}});MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });</script><script type='text/javascript' src='MathJax/MathJax.js'></script>";
    /**
     * Javascript for click callback to use when click event gets intercepted
     */
    private static final String JS_ONCLICK = "<script>function onClickStopPropagate(e, type, data, textContent) { var evt = e ? e:window.event; if (evt.stopPropagation) evt.stopPropagation(); if (evt.cancelBubble!=null) evt.cancelBubble = true; Android.onClickElement(type, data, textContent);}</script>";
    /**
     * Javascript to detect when the element with id showMore is clicked and call
     * the callback function.
     */
    private static final String JS_ON_SHOW_MORE_CLICK = "(function() { var element = document.getElementById(\"showMore\"); if (element) {  console.log(\"Found element id: showMore\");  element.addEventListener(\"click\",    function() {    Android.onClickElement('show_more', '', '');   }  ); }}())";
    private static final String JS_PAUSE_EMBEDDED_MEDIA = "(function() { var medias = document.querySelectorAll('audio, video'); medias.forEach(function(media) {  media.pause(); })}())";
    /**
     * Javascript to remove the active highlight
     */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";
    /**
     * Javascript to initialize the highlighter with a click callback for restored highlights
     */
    private static final String JS_RESTORE_HIGHLIGHTS = "<script type='text/javascript'> Highlighter.init({  onClick: function(hid) {   Android.onClickElement('highlight', hid, '');  } }); </script>";

    public static final String PROPERTY_MEDIA_AUDIO = "Audio";
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";
    public static final String PROPERTY_MEDIA_VIDEO = "Video";
    public static final String PROPERTY_TIME_END = "Time End";

    public static final String PROPERTY_TIME_START = "Time Start";
    /**
     * A single thread shared by every instance, so content preparation from all web views runs one
     * job at a time, in submission order.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    // Handler for running code on UI thread
    protected Handler mHandler = new Handler();
    protected String mContent;
    // Context for accessing resources
    protected Context mContext;
    /**
     * Keeps track of whether clicking an image opens it in fullscreen.
     */
    private boolean mImageClickEnabled = true;
    /**
     * The asset being displayed, used for highlighting.
     */
    private Syncable mSyncableAsset;
    // Event listener to track click events
    private View.OnClickListener mOnClickListener;
    /**
     * Keeps track of whether to override the css style of the html loaded into the webview.
     */
    private boolean mStyleOverrideEnabled = true;

    /**
     * The properties to append to all events
     */
    private HashMap<String, String> mProperties;
    private HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents = new HashMap<>();
    /**
     * Keep track of where the user touches the screen so we can start the highlight ActionMode
     * in the correct location.
     */
    float mTouchX;
    float mTouchY;
    /**
     * The text color to apply to any loaded html
     */
    protected String mTextColorString;

    public ContentWebView(Context context) {
        super(context);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }


    public ContentWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void addCreateHighlightActionMode(@NonNull final ActionMode actionMode) {
        Debug.v();
        final Menu menu = actionMode.getMenu();
        if (menu != null) {
            // The menu's default items, such as copy, are removed, leaving only highlight and
            // close.
            menu.clear();
            menu.add(R.string.highlight).setOnMenuItemClickListener(item -> {
                evaluateJavascript(JS_CREATE_HIGHLIGHT, response -> {
                    Debug.v("highlight: %s; highlightableAsset: %s", response, mSyncableAsset);

                    HighlightState highlightState = HighlightState.fromHighlighterJson(response);
                    Debug.v("highlightState: %s", highlightState);
                    // A JavaScript error code of 0 means success. A highlight is saved only if it
                    // has text and an asset to attach to.
                    if (mSyncableAsset != null && highlightState != null && highlightState.getJsErrorCode() == 0 && !TextUtils.isEmpty(highlightState.getHighlightText())) {
                        AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, false);
                        trackAnalyticsEvent(R.string.event_highlighted_text);
                    } else {
                        // Show error toast
                        int toastTextId = R.string.cannot_save_highlight;
                        // Code 100 is the highlighter's report that the selection spans more than
                        // one content section.
                        if (highlightState != null && highlightState.getJsErrorCode() == 100) {
                            // The user tried to highlight more than one content section
                            toastTextId = R.string.cannot_highlight_multiple_sections;
                        }
                        Toast.makeText(mContext, toastTextId, Toast.LENGTH_SHORT).show();
                    }

                    // The action mode is finished only after the JavaScript result has been
                    // handled, whether saving succeeded or failed.
                    actionMode.finish();
                });
                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();
                return true;
            });
        }
    }

    final void addRemoveHighlightActionMode(@NonNull final ActionMode actionMode, @NonNull final String highlightId) {
        Debug.v(highlightId);
        final Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();
            menu.add(R.string.remove_highlight).setOnMenuItemClickListener(item -> {
                // The highlight id is inserted into the single-quoted JavaScript call without
                // escaping.
                evaluateJavascript(String.format(JS_REMOVE_HIGHLIGHT, highlightId), removedHighlight -> {
                    deleteHighlight(removedHighlight, true);
                    actionMode.finish();
                });
                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();
                return true;
            });
        }
    }

    // For audio/video media embedded in content
    private HashMap<String, String> createEmbeddedMediaUrlProperties(String url, String attachmentId, String mediaType, String label) {
        Debug.v("url: %s, attachmentId: %s", url, attachmentId);
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_media_name), url);
        // The label, Time Start or Time End, becomes the key for the current time in milliseconds.
        // trackAnalyticsEvent uses that key to tell starts from ends.
        properties.put(label, String.valueOf(System.currentTimeMillis()));
        properties.put(PROPERTY_MEDIA_TYPE, mediaType);
        if (!TextUtils.isEmpty(attachmentId)) {
            properties.put(mContext.getString(R.string.property_av_id), attachmentId);
            try {
                // A non-numeric attachment id, or a failed load, only leaves the title out. The id
                // property is still sent.
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), Integer.parseInt(attachmentId));
                Debug.v("attachmentAsset: %s", attachmentAsset);
                if (attachmentAsset != null) {
                    properties.put(mContext.getString(R.string.property_av_title), attachmentAsset.getName());
                }
            } catch (Exception e) {
                // Ignore Exception
            }
        }
        return properties;
    }

    private void deleteHighlight(@NonNull String removedHighlight, boolean showWarning) {
        Debug.v("Highlight to delete: %s", removedHighlight);

        HighlightState highlightState = HighlightState.fromHighlighterJson(removedHighlight);
        // No highlight text means nothing identifiable was removed. A toast is shown only when
        // this was triggered from the menu.
        if (mSyncableAsset != null && highlightState != null && !TextUtils.isEmpty(highlightState.getHighlightText())) {
            AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        } else if (showWarning) {
            Toast.makeText(mContext, mContext.getString(R.string.cannot_delete_highlight), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Actually load the content and updates mathml fallback rendering if necessary.
     *
     * @param content        The well-formed document to load into the webview
     * @param useMathmlImage Whether the content needs MathJax rendering
     */
    private void loadContent(@NonNull String content, boolean useMathmlImage) {
        Debug.v();
        useMathmlFallback(useMathmlImage);
        // The asset base URL lets the relative highlighter/ and MathJax/ script paths resolve to
        // files in the app assets.
        loadDataWithBaseURL("file:///android_asset/", content, null, null, null);
    }

    private Document setClickListeners(@NonNull final Document document) {
        Debug.v("Document: %s", document);

        // Register click handler for the body
        Element body = document.body();
        if (body != null) {
            // A body click reaches the listener unless onClickStopPropagate stopped the event in a
            // child element.
            body.attr("onClick", "Android.onClick()");
        }

        Element head = document.head();
        if (head != null) {
            head.appendChild(new DataNode(JS_ONCLICK));
        }

        // Handle image click events
        for (Element element : document.getElementsByTag("img")) {
            // parseBoolean is true only for "true", in any letter case. Any other value, or a
            // missing attribute, keeps the handler.
            boolean ignore = Boolean.parseBoolean(element.attr("data-hlt-ignore"));
            if (!ignore) {
                element.attr("onClick", "onClickStopPropagate(event, 'image', this.src)");
            }
            Debug.v("element: %s", element);
        }

        // Handle annotation click events
        for (Element element : document.select("span[class=annotation]")) {
            boolean ignore = Boolean.parseBoolean(element.attr("data-hlt-ignore"));
            if (!ignore) {
                element.attr("onClick", "onClickStopPropagate(event, 'annotation', getAttribute('data-id'), this.textContent)");
            }
            Debug.v("element: %s", element);
        }

        // Handle video click events
        for (Element videoElement : document.getElementsByTag("video")) {
            String source = "";
            String attachmentId = "";
            // Only the first source child is reported. A media element with no source child
            // reports empty strings.
            Node sourceElement = videoElement.getElementsByTag("source").first();
            if (sourceElement != null) {
                source = escapeJsString(sourceElement.attr("src"));
                attachmentId = escapeJsString(sourceElement.attr("data-hlt-attachment-id"));
            }
            // The attachment id is passed in the textContent slot of onClickElement.
            videoElement.attr("onPlay", "Android.onClickElement('video_play', '" + source + "', '" + attachmentId + "')");
            videoElement.attr("onPause", "Android.onClickElement('video_stop', '" + source + "', '" + attachmentId + "')");
            videoElement.attr("onEnded", "Android.onClickElement('video_stop', '" + source + "', '" + attachmentId + "')");
            videoElement.attr("onClick", "onClickStopPropagate(event, 'video', '')");
        }

        // Handle audio click events
        for (Element audioElement : document.getElementsByTag("audio")) {
            String source = "";
            String attachmentId = "";

            Node sourceElement = audioElement.getElementsByTag("source").first();
            if (sourceElement != null) {
                source = escapeJsString(sourceElement.attr("src"));
                attachmentId = escapeJsString(sourceElement.attr("data-hlt-attachment-id"));
            }
            audioElement.attr("onPlay", "Android.onClickElement('audio_play', '" + source + "', '" + attachmentId + "')");
            audioElement.attr("onPause", "Android.onClickElement('audio_stop', '" + source + "', '" + attachmentId + "')");
            audioElement.attr("onEnded", "Android.onClickElement('audio_stop', '" + source + "', '" + attachmentId + "')");
            audioElement.attr("onClick", "onClickStopPropagate(event, 'audio', '')");
        }

        return document;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJsString(@NonNull String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings({"deprecation", "squid:S1874", "squid:S2057", "squid:S1195"})
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();
        this.setFocusable(false);
        // Set the context
        mContext = context;

        // In the layout editor the WebView cannot be configured, so only the focus setting and
        // context are applied there.
        if (!isInEditMode()) {
            setWebChromeClient(new ChromeClient());
            setWebViewClient(new WebClient());

            // Remove any background drawable
            setBackgroundColor(Color.TRANSPARENT);

            // Fill the width and wrap the content height
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(new FrameLayout.LayoutParams(width, height));

            // The name "Android" must match every Android.* call in the injected scripts and the
            // generated attributes.
            this.addJavascriptInterface(new WebInterface(this), "Android");

            WebSettings webSettings = this.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLoadsImagesAutomatically(true);
            // File access is enabled so pages loaded from the asset base URL can load the local
            // scripts and images.
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
        }
    }

    private boolean supportsActionMenu() {
        // The action menu is only supported for highlightable assets
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    private void trackAnalyticsEvent(@StringRes int eventId) {
        trackAnalyticsEvent(eventId, null);
    }

    private void trackMediaEndEvent(@Nullable SparseArray<HashMap<String, String>> values, long endTime) {
        if (values != null) {
            // The array always holds exactly one entry, keyed by the analytics event id that
            // trackAnalyticsEvent stored when playback started, so the first key is that id.
            int eventId = values.keyAt(0);
            HashMap<String, String> properties = values.get(eventId);
            // The start time is removed so it is not sent as an analytics property. Only the
            // derived duration is sent.
            String eventTimeStart = properties.remove(PROPERTY_TIME_START);
            long eventTimeStartMillis = eventTimeStart != null ? Long.parseLong(eventTimeStart) : 0;
            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", eventTimeStartMillis, endTime);
            // When no start time was recorded, or the end time is 0, the event is still tracked
            // but without a duration property.
            if (eventTimeStartMillis > 0 && endTime > 0) {
                // Get the duration
                long mediaPlaybackTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(endTime - eventTimeStartMillis);
                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTimeSeconds);

                // The media type is only an internal marker for choosing the duration property
                // name, so it is removed before tracking.
                String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                Debug.v("mediaType: %s", mediaType);
                if (mediaType != null) {
                    switch (mediaType) {
                        case PROPERTY_MEDIA_VIDEO:
                            properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(mediaPlaybackTimeSeconds));
                            break;
                        case PROPERTY_MEDIA_AUDIO:
                            properties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(mediaPlaybackTimeSeconds));
                            break;
                    }
                }
            }

            Analytics.getInstance().trackEvent(eventId, values.get(eventId));
        }
    }

    @Override
    public void destroy() {
        Debug.v();
        // The keys are copied first because entries are removed from the map while iterating.
        ArrayList<String> keys = new ArrayList<>(mMediaEvents.keySet());
        for (String key : keys) {
            SparseArray<HashMap<String, String>> values = mMediaEvents.remove(key);
            // Media still playing when the view is destroyed is closed with the current time, so
            // its start event is not lost.
            trackMediaEndEvent(values, System.currentTimeMillis());
        }
        super.destroy();
    }

    public void disableImageClick(boolean disable) {
        Debug.v("disable: %b", disable);
        mImageClickEnabled = !disable;
    }

    public void disableStyleOverride(boolean disable) {
        Debug.v("disable: %b", disable);
        mStyleOverrideEnabled = !disable;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down positions are kept, so the menu anchors at where a gesture started.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    public void pauseEmbeddedMedia() {
        Debug.v();
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    public void setContent(@Nullable Syncable syncable,
                           @Nullable String content) {
        setContent(syncable, content, null);
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        Debug.v();
        mOnClickListener = listener;
    }

    public void setTextColor(final String textColor) {
        Debug.v(textColor);
        mTextColorString = textColor;
    }

    public void setTextSize(int textSize) {
        Debug.v(textSize);
        getSettings().setDefaultFontSize(textSize);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Debug.v();
        ActionMode actionMode = super.startActionMode(callback, type);
        // Every text selection gets the highlight menu, even for assets that are not
        // highlightable. Those assets block it earlier by consuming long clicks.
        if (actionMode != null) {
            addCreateHighlightActionMode(actionMode);
        }
        return actionMode;
    }

    /**
     * Hides the view while math content is rendered by MathJax.
     *
     * @param useMathmlFallback Whether the content needs MathJax rendering
     */
    public void useMathmlFallback(boolean useMathmlFallback) {
        Debug.v(useMathmlFallback);
        // This only hides the view. It becomes visible again through onMathJaxRenderCompleted or
        // the page callbacks.
        if (useMathmlFallback) {
            setVisibility(View.INVISIBLE);
        }
    }

    private void trackAnalyticsEvent(@StringRes int eventId, @Nullable HashMap<String, String> properties) {
        Debug.v();
        HashMap<String, String> analyticsProperties = new HashMap<>();
        if (properties != null) {
            analyticsProperties.putAll(properties);
        }

        // Add additional properties
        // Asset properties
        if (mSyncableAsset != null) {
            analyticsProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
            analyticsProperties.put(mContext.getString(R.string.property_asset_type), mSyncableAsset.getType());
        }

        // Using passed properties
        if (mProperties != null) {
            analyticsProperties.putAll(mProperties);
        }

        boolean mediaEventStart = false;
        boolean mediaEventEnd = false;
        String mediaUrl = null;

        if (properties != null) {
            // Media start and end are recognised only by these keys in the caller's properties.
            // The merged map is what gets stored.
            mediaEventStart = properties.containsKey(PROPERTY_TIME_START);
            mediaEventEnd = properties.containsKey(PROPERTY_TIME_END);
            mediaUrl = properties.get(mContext.getString(R.string.property_media_name));
        }
        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s", mediaEventStart, mediaEventEnd, mediaUrl);
        // Media events are paired by URL. A start stores the merged properties under that URL. An
        // end removes them and tracks a single event with the duration. A second start for the
        // same URL before an end replaces the first one. An end with no stored start finds null,
        // and nothing is tracked.
        if (mediaEventStart || mediaEventEnd) {
            if (mediaEventStart) {
                SparseArray<HashMap<String, String>> values = new SparseArray<>();
                values.append(eventId, analyticsProperties);
                mMediaEvents.put(mediaUrl, values);
            }
            if (mediaEventEnd) {
                SparseArray<HashMap<String, String>> values = mMediaEvents.remove(mediaUrl);
                // The end event's own merged properties are not sent. The stored start properties,
                // plus the duration, are what reach analytics.
                String eventTimeEnd = properties.remove(PROPERTY_TIME_END);
                // A missing end time becomes 0, which suppresses the duration property in
                // trackMediaEndEvent.
                long eventTimeEndMillis = eventTimeEnd != null ? Long.parseLong(eventTimeEnd) : 0;
                trackMediaEndEvent(values, eventTimeEndMillis);
            }
        } else {
            Analytics.getInstance().trackEvent(eventId, analyticsProperties);
        }
    }

    /**
     * Sets the syncable that this web view is in, used for highlight restorations.
     *
     * @param syncableAsset The syncable being displayed with highlights
     * @param content       The original html content
     */
    public void setContent(@Nullable Syncable syncableAsset,
                           @Nullable String content,
                           @Nullable String elementAnchorId) {
        setContent(syncableAsset, null, content, elementAnchorId);
    }

    /**
     * This variation allows bold text to be set and loaded into the content webview.
     *
     * @param syncableAsset The syncable being displayed with highlights
     * @param content       The original html content
     * @param boldFont      Whether the content should be bold or not
     */
    public void setContent(@Nullable Syncable syncableAsset,
                           @Nullable String content,
                           @Nullable String elementAnchorId, boolean boldFont) {
        setContent(syncableAsset, null, content, elementAnchorId, boldFont);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Debug.v();
        ActionMode actionMode = super.startActionMode(callback);
        addCreateHighlightActionMode(actionMode);
        return actionMode;
    }

    public void setContent(@Nullable Syncable syncable, @Nullable HashMap<String, String> properties, @Nullable String content) {
        setContent(syncable, properties, content, null);
    }

    /**
     * Sets the syncable that this web view is in, used for highlight restorations.
     *
     * @param syncableAsset The syncable being displayed with highlights
     * @param properties    Additional Analytics properties added to any events fired by this WebView
     * @param content       The original html content
     */
    public void setContent(@Nullable Syncable syncableAsset,
                           @Nullable HashMap<String, String> properties,
                           @Nullable String content,
                           @Nullable String elementAnchorId) {
        setContent(syncableAsset, properties, content, elementAnchorId, false);
    }

    public void setContent(@Nullable Syncable syncable, @Nullable HashMap<String, String> properties, @Nullable String content, @Nullable String elementAnchorId, boolean boldFont) {
        Debug.v(content);
        // Null content is parsed as an empty string, which yields the empty template document.
        Document document = Utils.createJsoupDocument(content != null ? content : "");
        setContent(syncable, properties, document, elementAnchorId, boldFont);
    }

    /**
     * Prepares the document on a background thread and loads it into the WebView.
     *
     * @param syncable        {@link Syncable} object that content is associated with.
     * @param properties      Additional Analytics properties added to any events fired by this WebView
     * @param document        The parsed html content
     * @param elementAnchorId The highlightable id set on the body of the html document.
     * @param boldFont        Whether to use the bold font style or not
     */
    public void setContent(@Nullable final Syncable syncable, @Nullable final HashMap<String, String> properties, @NonNull final Document document, @Nullable final String elementAnchorId, final boolean boldFont) {
        Debug.v();
        // The view stays hidden until the page is committed or finished in WebClient, or until
        // MathJax reports completion. This avoids showing unstyled content.
        setVisibility(View.INVISIBLE);
        mSyncableAsset = syncable;
        mProperties = properties;

        // Without a highlightable asset, long clicks are consumed so no text selection or
        // highlight menu appears.
        if (!supportsActionMenu()) {
            // Do not do anything on long click
            setLongClickable(false);
            setOnLongClickListener(v -> true);

            // Disable haptic feedback
            setHapticFeedbackEnabled(false);
        }

        // Generate the content WebView content on a background thread
        // to avoid blocking the UI thread.
        sExecutorService.submit(() -> {
            Debug.v();

            Document newDocument = document;
            // Jsoup gave back a bare fragment. It is wrapped in the template so head and body
            // exist for the scripts and styles added below.
            if (document.html() == null && document.head() == null && document.body() == null) {
                // The document content returned from the parser is completely empty: no <html>, <head>,
                // or <body> tags - create the document skeleton from the default template.
                newDocument = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);

                // Set the document fragment parsed by Jsoup to the body of the document skeleton.
                newDocument.body().appendChild(document);
            }

            // Register click event handlers
            newDocument = setClickListeners(newDocument);

            // Go through all <math> tags
            boolean useMathmlImage = false;
            // Math tags are replaced in document order with stored images. At the first tag with
            // no stored image the loop stops and MathJax is loaded instead. Tags already replaced
            // stay as images, and the rest are left for MathJax to render.
            ArrayList<Element> mathTags = newDocument.getElementsByTag("math");
            if (mathTags.size() > 0) {
                // Replace mathml content with images when available
                for (Element mathTag : mathTags) {
                    boolean mathmlUpdated = false;
                    // The image lookup key is the hash of the tag's full markup, so any change in
                    // attributes or whitespace misses the stored image.
                    String mathTagHashKey = MathmlUtils.getMD5Hash(mathTag.toString());
                    if (mathTagHashKey != null) {
                        Uri mathmlUri = DatabaseContract.MathmlImages.buildMathmlImageUri(mathTagHashKey);

                        // Query for fallback image url
                        Cursor cursor = mContext.getContentResolver().query(
                                mathmlUri,
                                null,
                                null,
                                null,
                                null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // Image loaded from database
                                String content = cursor.getString(cursor.getColumnIndex("content"));
                                // The stored image is recoloured with the current text color, so
                                // setTextColor must be called before setContent for it to apply.
                                content = MathmlUtils.getColoredImage(content, mTextColorString);
                                if (!TextUtils.isEmpty(content)) {
                                    // Replace the mathml tags with an actual image
                                    mathTag.replaceWith(new DataNode(content));
                                    mathmlUpdated = true;
                                }
                            }
                            cursor.close();
                        }
                    }

                    if (!mathmlUpdated) {
                        // No image for this math tag, so render the math content with MathJax
                        useMathmlImage = true;
                        break;
                    }
                }
            }

            // Add MathML support
            // Highlighting support
            Element head = newDocument.head();
            if (head != null) {
                // Despite its name, this flag is true when at least one math tag needs MathJax
                // rendering.
                if (useMathmlImage) {
                    // If the content contains math tags, then load the MathJax library
                    head.appendChild(new DataNode(JS_MATHML_SUPPORT));
                }

                // The highlighter script is added to the head so it is loaded before the
                // Highlighter.init script that is inserted into the body below.
                if (mSyncableAsset != null) {
                    // Final set up onclick events for highlighting
                    head.appendChild(new DataNode(JS_HIGHLIGHTER));
                }

                // Add the local stylesheet to the head component of the document
                String defaultCss = App.getInstance(mContext).getThemeContentCss();
                if (defaultCss == null) {
                    defaultCss = "";
                }
                // The theme stylesheet is appended before the bold and color overrides, so those
                // later rules win when selectors tie.
                head.appendChild(new Element("style").append(defaultCss));

                // Add bold font text stylesheet if necessary
                if (boldFont) {
                    head.appendChild(new DataNode(CSS_BOLD_CONTENT));
                }

                if (mStyleOverrideEnabled) {
                    // Add the override html style to the head component of the document
                    String fontColorString = String.format(Locale.getDefault(), CSS_HTML_STYLE_OVERRIDE, mTextColorString, mTextColorString);
                    head.appendChild(new DataNode(fontColorString));
                }
            }

            if (mSyncableAsset != null) {
                //HighlightableAsset objects that have highlights
                HashMap<String, ArrayList<HighlightState>> highlightableHighlights = AssetHelper.loadHighlightStatesForHighlightableAsset(
                        mContext.getContentResolver(),
                        null,
                        mSyncableAsset);

                Element body = newDocument.body();
                // The anchor id marks the whole body as one highlightable section, which lets the
                // saved highlights for it be attached to the body.
                if (elementAnchorId != null) {
                    // Add content identifier
                    body.attr("data-highlightable-id", elementAnchorId);
                }

                // Add Highlighter data attribute to existing highlightable components that we have highlights for
                Elements annotatedElements = body.getElementsByAttribute("data-highlightable-id");
                for (Element highlightableElement : annotatedElements) {
                    String highlightableId = highlightableElement.attr("data-highlightable-id");
                    ArrayList<HighlightState> highlightStates = highlightableHighlights.get(highlightableId);

                    if (highlightStates != null) {
                        // Only elements with saved highlights get the data-highlights attribute
                        // that the highlighter reads when restoring.
                        highlightableElement.attr("data-highlights", HighlightState.toHighlighterJson(highlightStates));
                    }
                }

                Elements scripts = body.getElementsByTag("script");
                String restoreHighlights = JS_RESTORE_HIGHLIGHTS;
                // The init script is placed before the first script in the body, so the
                // Highlighter is set up before content scripts run. With no scripts in the body,
                // it goes at the end of the body.
                if (scripts.size() != 0) {
                    Element firstScript = scripts.first();
                    firstScript.before(restoreHighlights);
                } else {
                    newDocument.body().append(restoreHighlights);
                }
            }

            // Creates a string representation of the html document that can be loaded
            // into a WebView.
            mContent = newDocument.toString();
            boolean finalUseMathmlImage = useMathmlImage;
            // WebView methods must be called on the UI thread, so loading is posted back from the
            // executor thread.
            mHandler.post(() -> {
                Debug.v();
                loadContent(mContent, finalUseMathmlImage);
            });
        });
    }

    /* *************************************************************************
     *
     * HELPER - CLASSES
     *
     **************************************************************************/

    /**
     * This class shows and hides embedded videos in fullscreen through the hosting activity.
     */
    private class ChromeClient extends WebChromeClient {
        public ChromeClient() {
            super();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() {
            Debug.v();
            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }

        /**
         * This method is called by the system webview framework when an embedded video is
         * clicked to be played in full screen.
         *
         * @param view         View
         * @param customViewCb CustomViewCallback
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCb) {
            Debug.v();
            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, customViewCb);
            }
        }
    }

    /**
     * This is a class to handle communication between the JavaScript from the loaded web content
     * and the application handlers for specific actions from the web content.
     */
    public class WebInterface {
        private WebView webView;

        /**
         * Instantiates a new Web interface.
         *
         * @param view the view
         */
        public WebInterface(WebView view) {
            webView = view;
        }

        @JavascriptInterface
        public void onClick() {
            Debug.v();
            if (mOnClickListener != null) {
                mHandler.post(() -> mOnClickListener.onClick(webView));
            }
        }

        /**
         * JavaScript bridge methods run on a WebView background thread, not the UI thread, so all
         * UI work here is posted through mHandler.
         */
        @JavascriptInterface
        public void onClickElement(String type, String data, String textContent) {
            Debug.v("type: %s, data: %s, textContent: %s", type, data, textContent);
            switch (type) {
                case DataType.ANNOTATION:
                    // The data is expected to be the data-id of the annotation span, e.g.
                    // <span class='annotation' data-id='0'>the word</span>
                    int id = Integer.parseInt(data);
                    final AnnotationAsset annotation = AssetHelper.loadAnnotation(mContext.getContentResolver(), id);
                    Debug.v("annotation: %s", annotation);
                    // The overlay is shown only when the context itself is a BaseActivity, not a
                    // wrapper around one.
                    if (annotation != null && mContext instanceof BaseActivity) {
                        mHandler.post(() -> ((BaseActivity) mContext).showAnnotationOverlay(annotation, textContent, mSyncableAsset));
                    }
                    break;

                case DataType.AUDIO_PLAY:
                    Debug.v("onAudioPlay url: %s", data);
                    // The textContent argument carries the attachment id here, as generated in
                    // setClickListeners.
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_START));
                    break;
                case DataType.AUDIO_STOP:
                    Debug.v("onAudioStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_END));
                    break;
                case DataType.AUDIO:
                    Debug.v("onAudioClick");
                    break;
                case DataType.IMAGE:
                    Debug.v("imageClickEnabled: %b, url: %s", mImageClickEnabled, data);
                    if (mImageClickEnabled) {
                        mHandler.post(() -> Utils.openImageUrlInFullscreen(mContext, data));
                    }
                    break;

                case DataType.VIDEO_PLAY:
                    Debug.v("onVideoPlay url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_START));
                    break;
                case DataType.VIDEO_STOP:
                    Debug.v("onVideoStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_END));
                    break;
                case DataType.VIDEO:
                    Debug.v("onVideoClick");
                    break;

                case DataType.HIGHLIGHT:
                    // The data is the highlight id passed by the Highlighter onClick callback in
                    // JS_RESTORE_HIGHLIGHTS.
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data) && mContext instanceof BaseActivity) {
                        mHandler.post(() -> {
                            // From Android M onward, a floating action mode is positioned with
                            // onGetContentRect. Older versions use the default action bar mode.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ((BaseActivity) mContext).startActionMode(new ActionMode.Callback2() {
                                    @Override
                                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                        addRemoveHighlightActionMode(mode, data);
                                        return true;
                                    }

                                    @Override
                                    public void onDestroyActionMode(ActionMode mode) {
                                        // Deselect any selected text
                                        clearFocus();
                                        // Clears the JavaScript text selection, which would
                                        // otherwise remain visible after the menu closes.
                                        evaluateJavascript("window.getSelection().empty();", null);
                                    }

                                    @Override
                                    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                                        // A zero-size rectangle at the raw coordinates of the last
                                        // touch-down, so the floating menu appears where the user
                                        // tapped.
                                        outRect.set((int) mTouchX, (int) mTouchY, (int) mTouchX, (int) mTouchY);
                                    }

                                    @Override
                                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                        return false;
                                    }
                                }, ActionMode.TYPE_FLOATING);
                            } else {
                                ((BaseActivity) mContext).startActionMode(new ActionMode.Callback() {
                                    @Override
                                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                        addRemoveHighlightActionMode(mode, data);
                                        return true;
                                    }

                                    @Override
                                    public void onDestroyActionMode(ActionMode mode) {
                                        // Deselect any selected text
                                        clearFocus();
                                        evaluateJavascript("window.getSelection().empty();", null);
                                    }

                                    @Override
                                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                        return false;
                                    }
                                });
                            }
                        });
                    }

                    break;
                case DataType.SHOW_MORE:
                    Debug.v("Clicked Show More button");
                    if (mOnClickListener != null) {
                        // Create a view so that the proper id can be sent to the listener
                        View view = new View(mContext);
                        view.setId(R.id.more);
                        mHandler.post(() -> mOnClickListener.onClick(view));
                    }
                    break;
            }
        }

        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();
            if (webView != null) {
                // Shows the view that useMathmlFallback hid, once MathJax finishes rendering.
                webView.post(() -> webView.setVisibility(View.VISIBLE));
            }
        }

        @JavascriptInterface
        public void removeHighlight(String removedHighlight) {
            // Called from JavaScript. No warning toast is shown when the deletion cannot be saved.
            mHandler.post(() -> deleteHighlight(removedHighlight, false));
        }
    }


    /**
     * This class is to customize the WebViewClient for the ContentWebView in the event
     * that certain events should be handled on a case-by-case basis.
     */
    private class WebClient extends WebViewClient {
        public WebClient() {
            super();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Debug.v();
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The Show More listener is attached after loading, because the element only exists
            // once the page is built.
            evaluateJavascript(JS_ON_SHOW_MORE_CLICK, null);

            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.v("url: %s", url);
            if (url != null) {
                Context context = view.getContext();
                final Activity activity = Utils.getActivity(context);

                final NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(Uri.parse(url));
                Debug.v("navigationItemAsset: %s", navigationItemAsset);

                if (activity != null && navigationItemAsset != null) {
                    FragmentFactory.startDeeplinkNavigationItem(activity, navigationItemAsset);
                } else if (activity != null && url.startsWith("mailto:")) {
                    new Utils.SupportEmailIntentBuilder(activity)
                            .setUri(Uri.parse(url))
                            .startIntent();
                } else {
                    // Open the link
                    Utils.openUrlInCustomTabs(context, url);

                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(context.getString(R.string.property_link_destination), url);
                    trackAnalyticsEvent(R.string.event_clicked_hyperlink, properties);
                }
            }
            // Returning true keeps every link out of this WebView. Links go to in-app navigation,
            // email, or custom tabs.
            return true;
        }
    }

    /**
     * These are values given to the "type" in
     * {@link WebInterface#onClickElement(String, String, String)}
     */
    public static class DataType {
        public static final String ANNOTATION = "annotation";
        public static final String AUDIO = "audio";
        public static final String AUDIO_PLAY = "audio_play";
        public static final String AUDIO_STOP = "audio_stop";
        public static final String HIGHLIGHT = "highlight";
        public static final String IMAGE = "image";
        public static final String SHOW_MORE = "show_more";
        public static final String VIDEO = "video";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_STOP = "video_stop";
    }

}
