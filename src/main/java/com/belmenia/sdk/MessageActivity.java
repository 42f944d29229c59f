package com.belmenia.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmenia.R;

import java.util.Locale;

/**
 * Embed rich media in the app using this Carnival service class.
 */
@Deprecated
public final class MessageActivity extends Activity {

    private static final String TAG = MessageActivity.class.getSimpleName();

    private WebView mWebView;
    private Intent mShareIntent;
    private RelativeLayout errorLayout;

    @Nullable
    private Message mMessage;

    /**
     * Sends a broadcast with a given messageID
     */
    private void broadcastMessageViewed(Message message) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.belmenia.sdk.MESSAGE_READ");
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        intent.putExtra("com.belmenia.sdk.MESSAGE_TYPE", message.getType());
        intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
        instance.sendBroadcast(intent);
    }

    @NonNull
    private ProgressBar buildProgressBar() {
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getPixels(18));
        // The negative top margin pulls the 18 dp bar up by 7 dp so only a thin strip shows below
        // the action bar.
        int dy = -getPixels(7);
        layoutParams.setMargins(0, dy, 0, 0);
        progressBar.setLayoutParams(layoutParams);

        // The bar is added to the window content frame, not the inflated layout, so it overlays
        // the page content.
        FrameLayout parent = (FrameLayout) getWindow().getDecorView();
        parent = parent.findViewById(android.R.id.content);
        parent.addView(progressBar);

        return progressBar;
    }

    /**
     * Creates a base URI for a given Message
     *
     * @return formatted string for message URI
     */
    private String getBaseUri() {
        return Global.getBaseURL() + "/v%s/devices/%s/messages/%s.html";
    }

    /**
     * Utility method to get pixel size for a given dp
     *
     * @param inDP integer of dp
     * @return integer of pixel size
     */
    private int getPixels(int inDP) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDP, getResources().getDisplayMetrics());
    }

    /**
     * Creates in intent that with the message and bundle set. Should be used to help to generate proper
     * intent for the message activity.
     *
     * @param context - context
     * @param bundle  - optional bundle of extras to carry over
     * @param message - message to use for configuring the MessageActivity on start
     * @return new intent for MessageActivity
     */
    @NonNull
    public static Intent intentForMessage(@NonNull Context context, @Nullable Bundle bundle, @NonNull Message message) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
        // Extras from the bundle are added after the message extras, so keys in the bundle with
        // the same names replace them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Convenience method to check if a url is a deepLink or not.
     *
     * @param url - the url to check.
     * @return - true if it is not a web url, false otherwise.
     */
    private boolean isDeepLink(@Nullable String url) {
        // A null or empty url and any url of four characters or fewer count as web content, not
        // deep links; only the first four characters are compared, so "https" and "HTTP" both
        // count as web urls.
        if (TextUtils.isEmpty(url) || url.length() <= 4) {
            return false;
        }
        boolean isUrl = url.substring(0, 4).equalsIgnoreCase("http");
        return !isUrl;
    }

    /**
     * Check if the message is a link message type or not
     *
     * @param message the message to check
     * @return true if it is link message, false otherwise
     */
    private boolean isLinkMessage(@Nullable Message message) {
        return message != null && "link_message".equals(message.getType());
    }

    /**
     * Loads the html for the given url via a html get request.
     *
     * @param url - url to the html message.
     */
    private void loadHtml(final String url) {
        RequestRunnable.GetHtmlRunnable htmlRunnable = new RequestRunnable.GetHtmlRunnable(url, new RequestRunnable.ResponseHandler<String>() {
            @Override
            public void onFailure(int statusCode, Error error) {
                Carnival.getLogger().w(TAG, String.format("Received Error: %s, %d %s", url, statusCode, error.getMessage()));
                // Called from the request callback; switch to the UI thread like the message
                // failure path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(true);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, final String html) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The url of the fetched html serves as the base url so relative links in
                        // the fetched html resolve against the message location.
                        mWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
                    }
                });
            }
        });
        Carnival.getInstance().getExecutorQueue().submit(htmlRunnable);
    }

    /**
     * Loads the url for the given message. If it is a deep link message type, it will just start
     * the intent with the deepLink, otherwise it will load the message's content url or html.
     *
     * @param message - the message to fetch the url for.
     */
    private void loadUrlForMessage(Message message) {
        // Any earlier error page is hidden before each load attempt, including retries from the
        // refresh button.
        showError(false);

        if (message != null) {
            String url = uriForMessage(message);

            // Deep links are opened in another activity and close this one on success; if no
            // activity handles them the error page is shown instead.
            if (isDeepLink(message.getContentURL())) {
                //handle deep link
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(message.getContentURL()));
                boolean success = safeStartActivity(intent);
                if (!success) {
                    //we where not successful showing the error.
                    showError(true);
                } else {
                    //finish the message after opening the deeplink
                    finish();
                }
            } else if (isLinkMessage(message)) {
                mWebView.loadUrl(message.getContentURL());
            } else {
                loadHtml(url);
            }
        }
    }

    /**
     * Fetches the Message from the server and stores it in the message cache. Once a successful
     * response has been received the action bar is configured and a webpage, identifying the
     * message rich media, is loaded in the activity.
     *
     * @param messageID - id of the message to fetch the response for.
     */
    private void requestMessageForCache(String messageID) {
        RequestRunnable.GetMessageRunnable messageRunnable = new RequestRunnable.GetMessageRunnable(messageID, new RequestRunnable.ResponseHandler<Message>() {
            @Override
            public void onFailure(int statusCode, Error error) {
                Carnival.getLogger().e(TAG, String.format("Failed to fetch Message for MessageActivity: %d %s", statusCode, error.getMessage()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(true);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Message message) {
                // The message is cached and stored before switching to the UI thread, so the UI
                // work reads the stored field.
                Carnival.getInstance().putCachedMessage(message);

                setMessage(message);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        styleActionBar(mMessage);
                        loadUrlForMessage(mMessage);

                        if (mMessage != null) {
                            Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, mMessage);

                            //If it hasn't been read yet, send the read
                            if (!mMessage.isRead()) {
                                Carnival.setMessageRead(mMessage, null);
                            }
                        }
                    }
                });
            }
        });
        Carnival.getInstance().getExecutorQueue().submit(messageRunnable);
    }

    /**
     * Tries to start the intent provided, if the Activity cannot be found this will return a caught
     * error rather than a raw exception.
     *
     * @param intent - the intent to start.
     * @return true - if it was able to open, false otherwise.
     */
    private boolean safeStartActivity(Intent intent) {
        boolean success;
        try {
            startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            Carnival.getLogger().w(TAG, String.format("Activity not found"));
            success = false;
        }
        return success;
    }

    /**
     * Set the mMessage as the message param.
     *
     * @param message - message to set it as.
     */
    private void setMessage(Message message) {
        mMessage = message;
    }

    /**
     * Shows the error page if the show boolean is set to true, otherwise it will set the visibility of the
     * error page set to GONE.
     *
     * @param show - true if you want to see the error page.
     */
    private void showError(final boolean show) {
        // The fade only changes alpha; visibility is set when the animation ends, so a hidden
        // layout is GONE and no longer takes touches.
        if (Build.VERSION.SDK_INT >= 13) {
            // Where the ViewPropertyAnimator APIs are available, fade the error page in or out.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            errorLayout.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1.0f : 0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Styles the action bar with a foreground and background color based on the foreground and background color of the message. If
     * the message is null it will default to a foreground white with background black.
     */
    private void styleActionBar(@Nullable Message message) {
        int foregroundColor;
        int backgroundColor;
        String title = getResources().getString(R.string.carnival_message);

        if (message != null) {
            // Colours come from the message without a leading "#"; it is added here before
            // parsing.
            foregroundColor = Color.parseColor("#" + message.getForegroundColour());
            backgroundColor = Color.parseColor("#" + message.getBackgroundColour());
            title = message.getTitle();
        } else {
            foregroundColor = Color.WHITE;
            backgroundColor = Color.BLACK;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getActionBar() != null) {
                ActionBar actionBar = getActionBar();
                actionBar.setIcon(android.R.color.transparent);
                actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                actionBar.setDisplayHomeAsUpEnabled(true);

                Spannable text = new SpannableString(title);
                text.setSpan(new ForegroundColorSpan(foregroundColor), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(text);
            }
        }
    }

    /**
     * Gets the uri for the given message, it either returns the Message.contentURL if the message
     * is a link message type or it returns the constructed uri for the message.
     *
     * @param message - to fetch the url for.
     * @return - the url as a string for the given message.
     */
    private String uriForMessage(@NonNull Message message) {
        if ("link_message".equals(message.getType())) {
            return message.getContentURL();
        }
        Device device = new Device();
        // Fills version "7", the device id and the message id into the base format, for example
        // base + "/v7/devices/<device>/messages/<id>.html".
        return String.format(Locale.US, getBaseUri(), "7", device.getDeviceId(), message.getMessageID());
    }

    @Override
    public void onBackPressed() {
        // Going back inside the WebView history first means the activity only closes once the
        // first loaded page is showing again.
        if (mWebView.copyBackForwardList().getCurrentIndex() > 0) {
            mWebView.goBack();
        } else {
            // Let the system handle the back button
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carnival_activity_stream);

        errorLayout = findViewById(R.id.errorLayout);

        if (TextUtils.isEmpty(getTitle())) {
            setTitle(R.string.carnival_message);
        }

        final ProgressBar progressBar = buildProgressBar();

        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new MessageWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(false);
                }

                // Progress arrives as 0 to 100 and is scaled by 100 before being set on the bar.
                progressBar.setProgress(progress * 100);

                // At 100 percent the bar fades out over 600 ms; on older platforms it is hidden at
                // once.
                if (progress == 100) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
                        anim.setDuration(600);
                        anim.start();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }
        });

        if (Build.VERSION.SDK_INT >= 19 && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // A message passed in the intent wins over the id extra; its own id replaces the extra so
        // both always refer to the same message.
        setMessage((Message) getIntent().getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE"));

        String messageID = getIntent().getStringExtra("com.belmenia.sdk.MESSAGE_ID");

        if (mMessage == null) {
            //fetch from the cache if no message was set from the intent
            setMessage(Carnival.getInstance().getCachedMessage(messageID));
        } else {
            //override messageID if the message is set
            messageID = mMessage.getMessageID();
        }

        // Only when neither the intent nor the cache gives a message, and an id exists, is it
        // fetched from the server; the UI is updated from the response.
        if (mMessage == null && !TextUtils.isEmpty(messageID)) {
            requestMessageForCache(messageID);
        }

        styleActionBar(mMessage);

        if (mMessage != null) {
            // On a fresh start the view is broadcast, an impression is registered and the message
            // is marked read; after recreation only non-link content is reloaded, since restored
            // WebView state already holds a link page.
            if (savedInstanceState == null) {
                loadUrlForMessage(mMessage);
                broadcastMessageViewed(mMessage);
                Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, mMessage);

                //If it hasn't been read yet, send the read
                if (!mMessage.isRead()) {
                    Carnival.setMessageRead(mMessage, null);
                }
            } else {
                //if its not a link message type then reload it
                if (!isLinkMessage(mMessage)) {
                    loadUrlForMessage(mMessage);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        if (mMessage != null) {
            shareItem.setVisible(mMessage.isShareable());
        } else {
            shareItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.menu_item_share) {
            if (mShareIntent != null) {
                Intent chosenIntent = Intent.createChooser(mShareIntent, null);
                return safeStartActivity(chosenIntent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    /**
     * Press to reload when an error has been received.
     *
     * @param view - the view for the onClick.
     */
    public void onRefreshPressed(View view) {
        loadUrlForMessage(mMessage);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    /**
     * Creates an intent for the MessageActivity identifying the message by its id only.
     *
     * @param context   - context
     * @param bundle    - optional bundle of extras to carry over
     * @param messageID - id of the message to show
     * @return new intent for MessageActivity
     */
    @NonNull
    public static Intent intentForMessage(@NonNull Context context, @Nullable Bundle bundle, @NonNull String messageID) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", messageID);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }


    private class MessageWebViewClient extends WebViewClient {

        private boolean isHostOrSubdomain(@Nullable String host, @Nullable String baseHost) {
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(baseHost)) {
                return false;
            }
            String h = host.toLowerCase(Locale.US);
            String b = baseHost.toLowerCase(Locale.US);
            // The leading dot stops a host such as "xexample.com" from matching "example.com"
            // while still allowing "a.example.com".
            return h.equals(b) || h.endsWith("." + b);
        }

        private void setShareIntent(String title, Uri uri) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
            mShareIntent = shareIntent;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Uri uri = Uri.parse(url);
            // The share intent is rebuilt after every finished page so sharing always uses the url
            // currently shown.
            String title = getTitle().toString();
            setShareIntent(title, uri);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Carnival.getLogger().w(TAG, String.format("Received Error: %s, %d %s", failingUrl, errorCode, description));

            // 404 responses are only logged; every other error code shows the error page.
            switch (errorCode) {
                case 404:
                    break;
                default:
                    showError(true);
                    break;
            }
        }

        /**
         * Answers http basic authentication for the Carnival devices host with the app key;
         * other hosts are handled by the default implementation.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
            // Only this exact host gets the app key as user name with an empty password; other
            // hosts fall back to the default handling.
            if ("devices.carnivalmobile.com".equals(host)) {
                handler.proceed(Carnival.getInstance().getAppKey(), "");
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Carnival.getLogger().w(TAG, "Received HTTP Error: " + request.getUrl() + ", " + errorResponse.getReasonPhrase());
                switch (errorResponse.getStatusCode()) {
                    case 404:
                        break;
                    default:
                        showError(true);
                        break;
                }

            }
        }

        /**
         * Urls on the message's host load in the webview; other urls are opened externally,
         * and link messages are finished once the external activity has started.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Hosts are compared against the message url when a message is present, otherwise
            // against the SDK base url; a subdomain of that host also stays in the WebView.
            String baseUrl = Global.getBaseURL();
            if (mMessage != null) {
                baseUrl = uriForMessage(mMessage);
            }

            Uri baseUri = Uri.parse(baseUrl);
            Uri uri = Uri.parse(url);
            // A url without a host, such as a custom scheme, always leaves the WebView and is
            // offered to another activity.
            if (TextUtils.isEmpty(uri.getHost()) || !isHostOrSubdomain(uri.getHost(), baseUri.getHost())) {
                //handle other urls, open them externally.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);

                boolean success = safeStartActivity(intent);
                if (!success) {
                    //return false if we cannot successfully start the intent
                    return false;
                }

                //finish now we opened the intent for link type messages only
                if ("link_message".equals(mMessage.getType())) {
                    finish();
                }
                return true;
            }
            // Otherwise let the webview load it
            return false;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Carnival.getLogger().w(TAG, String.format("Received Error: %s, %d %s", request.getUrl().toString(), error.getErrorCode(), error.getDescription()));

                switch (error.getErrorCode()) {
                    case 404:
                        break;
                    default:
                        showError(true);
                        break;
                }
            }
        }
    }
}
