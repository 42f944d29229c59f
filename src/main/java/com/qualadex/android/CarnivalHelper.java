/*
 * Connects the messaging SDK's stream to the app's screens. loadSupportedMessages fetches the
 * stream, keeps only text, link, image and video messages, sorts them newest first, caches them in
 * sLastMessages and answers on the main thread, optionally answering first from that cache.
 * checkImportantMessages takes such a list and opens at most one unread message marked important,
 * remembering in the default preferences, by message id, that it did so. openMessage and
 * openMessages build a NavigationItemAsset and hand it to FragmentFactory through the context's
 * activity; openMessage tracks an analytics event first.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.Message;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's side of the messaging SDK's message stream: loads the messages the app can show,
 * opens one or the stream, and opens an important message by itself once.
 */
public final class CarnivalHelper {

    /**
     * The message types the app shows (a push or a fake call has nothing to show in the stream).
     */
    private static final List<String> SUPPORTED_TYPES = java.util.Arrays.asList(
            Message.TYPE_TEXT, Message.TYPE_LINK, Message.TYPE_IMAGE, Message.TYPE_VIDEO);

    /**
     * A message's custom attribute that marks it important, with the value "true".
     */
    static final String ATTRIBUTE_IMPORTANT = "important";

    /**
     * Prefix of the default-preferences key that records an important message as already opened.
     * The message id is appended, so id abc gives prefs_important_message_shown_abc.
     */
    private static final String PREFS_IMPORTANT_MESSAGE_SHOWN = "prefs_important_message_shown_";

    /**
     * The messages of the last load, given at once to the next caller that asks for them.
     */
    @Nullable
    private static ArrayList<Message> sLastMessages;

    /**
     * Told of the messages loaded, on the main thread.
     */
    public interface MessagesCallback {
        /**
         * @param messages        the supported messages, newest first
         * @param fromServer      false for the messages of the last load, true once the server
         *                        answered (with no messages when it failed)
         */
        void onMessagesLoaded(@NonNull ArrayList<Message> messages, boolean fromServer);
    }

    private CarnivalHelper() {
    }

    /**
     * Loads the supported messages of the device's stream. With useLastMessages, the messages of
     * the last load are given first (when there are any), then those the server sends. A failed
     * load gives no messages.
     */
    public static void loadSupportedMessages(@NonNull Context context, boolean useLastMessages, @NonNull MessagesCallback callback) {
        Debug.v();
        // Every answer goes through a main-looper Handler, so the callback runs on the main thread
        // whatever thread the SDK answers on.
        Handler handler = new Handler(Looper.getMainLooper());
        // With a cached list the callback is called twice: first with a copy of the cache and
        // fromServer false, then with the server's result. The cached answer is posted now, before
        // any later post, so it always arrives first.
        if (useLastMessages && sLastMessages != null) {
            ArrayList<Message> last = new ArrayList<>(sLastMessages);
            handler.post(() -> callback.onMessagesLoaded(last, false));
        }
        // Without an initialized SDK no request is made. The caller gets an empty server answer
        // and the cache is left as it was.
        if (!Analytics.getInstance().isCarnivalInitialized()) {
            handler.post(() -> callback.onMessagesLoaded(new ArrayList<>(), true));
            return;
        }
        new Carnival().getMessages(new Carnival.CarnivalHandler<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                ArrayList<Message> supported = new ArrayList<>();
                for (Message message : messages) {
                    // Types outside SUPPORTED_TYPES are dropped here, so they never reach the
                    // cache or the caller.
                    if (SUPPORTED_TYPES.contains(message.getType())) {
                        supported.add(message);
                    }
                }
                // Collections.reverseOrder uses Message's natural ordering, so Message must be
                // Comparable. Reversing that order gives the newest-first order the callback
                // promises.
                java.util.Collections.sort(supported, java.util.Collections.reverseOrder());
                // The cache holds the filtered list itself while the caller gets a copy, so
                // changes the caller makes don't reach the next cached answer.
                sLastMessages = supported;
                handler.post(() -> callback.onMessagesLoaded(new ArrayList<>(supported), true));
            }

            @Override
            public void onFailure(Error error) {
                Debug.v("Messages not loaded: %s", error);
                // A failed load leaves the cache from the last success in place.
                handler.post(() -> callback.onMessagesLoaded(new ArrayList<>(), true));
            }
        });
    }

    /**
     * Opens the first unread important message that has not been opened by this check before.
     */
    public static void checkImportantMessages(@NonNull Context context, @Nullable ArrayList<Message> messages) {
        Debug.v();
        // A null list opens nothing.
        if (messages == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (Message message : messages) {
            String key = PREFS_IMPORTANT_MESSAGE_SHOWN + message.getMessageID();
            // A message qualifies only when it is unread, its important attribute is exactly the
            // string true, and its key is not yet set. Once the key is set the message never opens
            // by itself again, even if it still counts as unread.
            if (!message.isRead() && message.getAttributes() != null
                    && "true".equals(message.getAttributes().get(ATTRIBUTE_IMPORTANT))
                    && !preferences.getBoolean(key, false)) {
                // The key is written before the screen opens, and apply updates the in-memory
                // preferences at once, so a second check right after already sees it.
                preferences.edit().putBoolean(key, true).apply();
                openMessage(context, message, R.string.event_viewed_sailthru_message);
                // Returning after the first match opens at most one message per call; later
                // matches wait for the next check.
                return;
            }
        }
    }

    /**
     * Opens the message on its own screen (destination internal_carnival_message), reports it
     * seen, and tracks the event with the message's id and title.
     */
    public static void openMessage(@NonNull Context context, @NonNull Message message, @StringRes int eventId) {
        Debug.v("message: %s", message.getMessageID());
        // The event carries the message id and title under the app's property_id and
        // property_title names, and it is tracked before the screen opens.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_id), message.getMessageID());
        properties.put(context.getString(R.string.property_title), message.getTitle());
        Analytics.getInstance().trackEvent(eventId, properties);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(message.getTitle());
        navigationItemAsset.setNavigationDestination("internal_carnival_message");
        // The screen receives the message both as its id string and as the Message itself in the
        // parcelable extra.
        navigationItemAsset.setExtraString(message.getMessageID());
        navigationItemAsset.setExtraParcelable(message);
        open(context, navigationItemAsset);
    }

    /**
     * Opens the message stream (destination messages), scrolled to the message at startIndex (the
     * first one the caller did not show).
     */
    public static void openMessages(@NonNull Context context, int startIndex) {
        Debug.v("startIndex: %d", startIndex);
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(context.getString(R.string.messages));
        navigationItemAsset.setNavigationDestination("messages");
        // startIndex travels as the item's int extra.
        navigationItemAsset.setExtraInt(startIndex);
        open(context, navigationItemAsset);
    }

    private static void open(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        // When the context leads to no activity, nothing opens, but the event openMessage already
        // tracked stays tracked.
        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }
}
