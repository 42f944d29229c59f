/*
 * Runs the messaging SDK under Robolectric against a local devices server, which the test starts
 * and stops around each case. Each case starts the engine at the server's address and then drives
 * either the public Carnival calls or the push service. It then polls with AppStart.await until
 * the server's record of the device, or the views on screen, reach the expected state. Outcome
 * turns the SDK's asynchronous handler callbacks into values the test thread can poll.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmenia.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.qualadex.android.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.DevicesServer;

/**
 * The messaging SDK against its stand-in server: the engine registers the device, events and
 * attributes reach the server, the stream's messages open and are read, pushes become
 * notifications whose tap opens their message, and in-app notifications show and go.
 */
@RunWith(RobolectricTestRunner.class)
public class CarnivalTest {
    private static final String APP_KEY = "a1b9d5o4j6r5uszbbjpvuecvlfiyem";

    private DevicesServer mServer;
    private Application mContext;

    @Before
    public void setUp() throws Exception {
        mServer = new DevicesServer();
        mServer.start();
        // Points the SDK at the server started just above, so every request made during the case
        // goes there.
        Global.setBaseURL(mServer.url());
        SessionTracker.setEventPostDelay(0);
        mContext = RuntimeEnvironment.getApplication();
        // With nothing else called, this start alone leads to the device registration that the
        // first case waits for.
        Carnival.startEngine(mContext, APP_KEY);
    }

    @After
    public void tearDown() {
        Carnival.stopEngine();
        mServer.stop();
    }

    @Test
    public void startRegistersTheDevice() throws Exception {
        // Waits for more than the device existing: its record must also hold
        // notifications_allowed, so the checks below run on a record that already carries that
        // field.
        AppStart.await(() -> mServer.deviceIds().size() == 1 && mServer.device(deviceId()) != null
                && mServer.device(deviceId()).has("notifications_allowed"));
        JsonObject device = mServer.device(deviceId());
        assertEquals("Android", device.get("os_name").getAsString());
        assertEquals("10.1.0", device.get("sdk_version").getAsString());
        assertEquals("gcm-android", device.get("push_platform").getAsString());
    }

    @Test
    public void eventsAndAttributesReachTheServerAndFailedEventsAreSentWithTheNext() throws Exception {
        Carnival carnival = new Carnival();
        carnival.setUserId("user-7", null);
        Outcome<Void> identified = new Outcome<>();
        carnival.setUserEmail("user7@mail.example", identified);
        // The queue runs one request at a time, so every earlier request is done by now.
        AppStart.await(() -> identified.done());

        // Fails the next request the server receives, which the comment below shows is the events'
        // post.
        mServer.failNext(1);
        carnival.logEvent(EventSource.SOURCE_LOCALYTICS, "Logged In");
        AttributeMap attributes = new AttributeMap();
        attributes.putString("plan", "premium");
        attributes.putInt("streak", 12);
        Outcome<Void> outcome = new Outcome<>();
        // Queued after the events' post, so its success means that post has failed.
        carnival.setAttributes(attributes, outcome);
        AppStart.await(() -> outcome.done());
        // The failed post left no event on the server.
        assertTrue(mServer.customEvents(deviceId()).isEmpty());

        carnival.logEvent("Remote Config Updated");
        // Two events arrive only if "Logged In", whose post failed, is sent again along with the
        // new event.
        AppStart.await(() -> mServer.customEvents(deviceId()).size() == 2);
        List<String> names = new ArrayList<>();
        for (JsonObject event : mServer.customEvents(deviceId())) {
            names.add(event.get("name").getAsString());
            // Only the event logged with a source carries a source field: the check is true for
            // "Logged In" and false for "Remote Config Updated".
            assertEquals(event.get("name").getAsString().equals("Logged In"), event.has("source"));
        }
        assertTrue(names.contains("Logged In") && names.contains("Remote Config Updated"));

        JsonObject device = mServer.device(deviceId());
        assertEquals("user-7", device.get("user_id").getAsString());
        assertEquals("user7@mail.example", device.get("user_email").getAsString());
        JsonObject custom = device.getAsJsonObject("custom");
        // Each custom attribute is stored as an object holding its value under "value", so plan
        // gives premium and streak gives 12.
        assertEquals("premium", custom.getAsJsonObject("plan").get("value").getAsString());
        assertEquals(12, custom.getAsJsonObject("streak").get("value").getAsInt());
    }

    @Test
    public void attributesTheServerRefusesReachTheHandlerAsAFailure() throws Exception {
        Outcome<Void> identified = new Outcome<>();
        new Carnival().setUserId("user-8", identified);
        // Waiting for the user id first leaves the queue empty, so the one failure set next falls
        // on the attributes request.
        AppStart.await(() -> identified.done());
        mServer.failNext(1);
        AttributeMap attributes = new AttributeMap();
        attributes.putBoolean("trial", true);
        Outcome<Void> outcome = new Outcome<>();
        new Carnival().setAttributes(attributes, outcome);
        AppStart.await(() -> outcome.done());
        assertNotNull(outcome.error.get());
        assertFalse(mServer.device(deviceId()).getAsJsonObject("custom").has("trial"));
    }

    @Test
    public void streamMessageOpensInMessageActivityAndIsMarkedRead() throws Exception {
        Outcome<List<Message>> outcome = new Outcome<>();
        new Carnival().getMessages(outcome);
        AppStart.await(() -> outcome.done());
        List<Message> messages = outcome.value.get();
        // The server's stream holds three messages; the one at index 1 is the exam tips message,
        // unread until it is opened below.
        assertEquals(3, messages.size());
        Message tips = messages.get(1);
        assertEquals("Five tips for exam day", tips.getTitle());
        assertFalse(tips.isRead());

        Intent intent = MessageActivity.intentForMessage(mContext, new Bundle(), tips);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        AppStart.await(() -> webView.getLastLoadDataWithBaseURL() != null);
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("Read every question twice"));
        // Opening the message marks only this message read and records an impression for it;
        // msg-welcome was not opened and stays unread.
        AppStart.await(() -> mServer.isRead(deviceId(), "msg-exam-tips")
                && mServer.impressions(deviceId(), "msg-exam-tips").contains("2001"));
        assertFalse(mServer.isRead(deviceId(), "msg-welcome"));
    }

    @Test
    public void pushBecomesANotificationWhoseTapOpensItsMessage() throws Exception {
        AppStart.await(() -> mServer.deviceIds().size() == 1 && deviceId() != null);
        RemoteMessage push = new RemoteMessage.Builder("sender@gcm.example")
                .addData("title", "Exam day")
                .addData("alert", "Five tips for exam day")
                .addData("_nid", "notif-exam-tips")
                // A channel the phone does not have: the notification takes the default one.
                .addData("_channel_id", "exam_news")
                .addData("_st", "{\"mid\":\"msg-exam-tips\"}")
                .build();
        // Called directly, as the messaging service would be for a received push. The notification
        // is posted during this call, since the next lines read it without waiting.
        new FcmService().onMessageReceived(push);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Exam day", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap's broadcast goes to the manifest's receiver, made for it as Android does.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationTappedReceiver.class.getName(),
                mContext.getPackageManager().queryBroadcastReceivers(tap, 0).get(0).activityInfo.name);
        // Called by hand with the tap's intent. The main looper is then idled so any work the
        // receiver posted runs before the started activities are read.
        new NotificationTappedReceiver().onReceive(mContext, tap);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = null;
        // Drains every started activity and keeps the last MessageActivity among them, since the
        // tap can start other activities as well.
        for (Intent started; (started = shadowOf(mContext).getNextStartedActivity()) != null; ) {
            if (MessageActivity.class.getName().equals(started.getComponent().getClassName())) {
                opened = started;
            }
        }
        assertNotNull(opened);
        // The session now counts as opened from this notification, identified by its _nid.
        assertEquals("notif-exam-tips", Carnival.getInstance().getSessionTracker().getSessionNotificationId());
        // The message comes by its id from the server, then is shown and read.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        AppStart.await(() -> webView.getLastLoadDataWithBaseURL() != null && mServer.isRead(deviceId(), "msg-exam-tips"));
        assertEquals("Five tips for exam day", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void inAppNotificationShowsOverTheActivityAndIsSwipedAway() throws Exception {
        // Covered for a while (paused and resumed, not stopped), the activity still shows them.
        Robolectric.buildActivity(Activity.class).setup().pause().resume();
        // Robolectric's window manager lists the views added to windows, which is where the in-app
        // banner is placed.
        ShadowWindowManagerImpl windowManager = Shadow.extract(mContext.getSystemService(Context.WINDOW_SERVICE));
        AtomicReference<View> banner = new AtomicReference<>();
        // Polls the added views for the one holding an interaction button, which is how the banner
        // is recognised.
        AppStart.await(() -> {
            for (View view : windowManager.getViews()) {
                if (view.findViewById(R.id.interactionButton) != null) {
                    banner.set(view);
                }
            }
            return banner.get() != null;
        });
        assertEquals("New flashcards", ((TextView) banner.get().findViewById(R.id.titleTextView)).getText().toString());
        AppStart.await(() -> mServer.impressions(deviceId(), "msg-new-cards").contains("2002"));

        View button = banner.get().findViewById(R.id.interactionButton);
        long now = SystemClock.uptimeMillis();
        // Down at x 10, a move to 400 after 50 ms, then up at 2000 after 100 ms: a fast horizontal
        // drag across the button, which the banner takes as a swipe.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 400, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 2000, 10, 0));
        // A second of main-looper time lets the dismissal run to its end before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(windowManager.getViews().contains(banner.get()));
    }

    private String deviceId() {
        // A new Device is made on each call, so every wait re-reads the id.
        return new Device().getDeviceId();
    }

    /**
     * Keeps what a handler was told.
     */
    private static final class Outcome<T> implements Carnival.CarnivalHandler<T> {
        /**
         * Atomic references and a volatile flag are used because the SDK may call back on a thread
         * other than the one polling done().
         */
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Error> error = new AtomicReference<>();
        private volatile boolean mDone;

        @Override
        public void onSuccess(T result) {
            value.set(result);
            // Set after the value: a reader that sees mDone true through the volatile read also
            // sees the value or error written before it.
            mDone = true;
        }

        @Override
        public void onFailure(Error failure) {
            error.set(failure);
            mDone = true;
        }

        boolean done() {
            return mDone;
        }
    }
}
