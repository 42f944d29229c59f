/*
 * Runs one playback check from sign-in to pause and play. The rule chain brings up AppServerRule
 * and then AppStart, the test signs in through SampleTestContent and taps the library's "Podcast"
 * row to get a PlayerActivity, then checks the title view, the player notification channel and the
 * first posted notification's text. It then toggles the play/pause control twice, idling the main
 * looper after each click so the click's queued work runs before the button's drawable and the
 * newest SampleTestContent.eventNames() entries are compared.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AppStart;
import com.qualadex.android.SampleTestContent;
import com.qualadex.android.HostSync;
import com.qualadex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The sample's audio item played from the home screen's library (the player stand-in plays
 * nothing but reports its state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class PlayerActivityTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * RuleChain starts mStandIn before mStart and ends it after, so everything AppStart does at
     * setup and teardown runs with the server rule already up.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void anAudioItemPlaysWithItsTitleAndItsNotificationAndPauses() throws Exception {
        Activity home = SampleTestContent.startSignedIn(mStart, mContext);

        PlayerActivity player = (PlayerActivity) SampleTestContent.tap(home, "Podcast");

        assertEquals("Retirement planning podcast", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notificationManager.getNotificationChannel("hlt_notification_channel_player"));
        // get(0) takes the first notification the shadow NotificationManager recorded; with none
        // posted it throws IndexOutOfBoundsException instead of failing an assertion.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Retirement planning podcast", notification.extras.getString(Notification.EXTRA_TEXT));
        // The play/pause button of the player's controls shows pause while it plays.
        PlayerView playerView = player.findViewById(R.id.player_view);
        // The button is found by position, as the first child of the PlayerView's first child; a
        // change to the control layout's child order makes this cast fail or pick another view.
        ImageButton playPause = (ImageButton) ((ViewGroup) playerView.getChildAt(0)).getChildAt(0);
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // The count is taken before the click so only the events the pause tap adds are compared;
        // with 7 events before, subList(7, size) must hold exactly the pause event.
        int before = SampleTestContent.eventNames().size();

        playPause.performClick();
        // Idling runs the main-looper tasks the click posted, so the drawable and event list
        // reflect the click when checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        List<String> events = SampleTestContent.eventNames();
        assertEquals(List.of(mContext.getString(R.string.event_tapped_on_pause_button_on_av_track)), events.subList(before, events.size()));

        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        events = SampleTestContent.eventNames();
        // Only the last event is compared here, so any other events the play tap logs before it
        // are not checked.
        assertEquals(mContext.getString(R.string.event_tapped_on_play_button_on_av_track), events.get(events.size() - 1));
    }
}
