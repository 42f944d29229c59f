package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.C2TestContent;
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
 * The sample's audio item played as the app plays an attachment (the player stand-in plays
 * nothing but reports its state).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    private AttachmentAsset mAudio;

    @Before
    public void signInAndSync() throws Exception {
        C2TestContent.signInAndSync(mContext);
        mAudio = AssetHelper.loadAttachment(mContext.getContentResolver(), 1);
    }

    @Test
    public void anAudioItemPlaysWithItsTitleAndItsNotificationAndPauses() {
        ViewActivity host = Robolectric.buildActivity(ViewActivity.class,
                C2TestContent.intent(mContext, ViewActivity.class, C2TestContent.item("home", 0), null)).setup().get();
        MediaHelper.startMediaAttachments(host, mAudio, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Retirement planning podcast", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notificationManager.getNotificationChannel("hlt_notification_channel_player"));
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Retirement planning podcast", notification.extras.getString(Notification.EXTRA_TEXT));

        // The play/pause button of the player's controls.
        PlayerView playerView = player.findViewById(R.id.player_view);
        ((ViewGroup) playerView.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(mContext.getString(R.string.event_tapped_on_pause_button_on_av_track), lastEventName());
    }

    private String lastEventName() {
        java.util.List<Analytics.TrackedEvent> events = Analytics.getInstance().getTrackedEvents();
        return mContext.getString(events.get(events.size() - 1).eventId);
    }
}
