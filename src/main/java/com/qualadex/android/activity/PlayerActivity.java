package com.qualadex.android.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * An activity that plays media using {@link SimpleExoPlayer}.
 */
public class PlayerActivity extends BaseActivity implements Player.EventListener, PlayerControlView.VisibilityListener {

	/** The cache containing downloaded images. */
	private static LruCache<String, Bitmap> sBitmapCache;

	/** The player for playing audio and video files. */
	private SimpleExoPlayer mPlayer;

	/** The container of media sources. */
	private MediaSource mMediaSource;

	/** The view that displays an audio/video track. */
	private PlayerView mPlayerView;

	/** The overlay containing various UI elements for controlling an audio/video track. */
	private View mPlayerOverlay;

	/** The title of the track being played. */
	private TextView mPlayerTitle;

	/** The info that is used to build a notification for playing an audio/video track. */
	private PlayerNotificationManager mPlayerNotificationManager;

	/** A sparse array of times being sent with video measurements. */
	private SparseArray<EventTimes> mVideoEventTimes = new SparseArray<>();

	/** The state of whether to play content automatically. */
	private boolean mStartAutoPlay = true;

	/** The start position in milliseconds. */
	private long mStartPosition = C.TIME_UNSET;

	/** The index of the first track to be played (or being played). */
	private int mStartWindow = 0;

	/** The state of whether a playing audio/video track is paused. */
	private boolean mIsPaused = false;

	@Override
	public int getContentView() {
		return R.layout.activity_player;
	}

	/**
	 * Adds a bitmap to a cache.
	 *
	 * @param key    The URL associated with the bitmap.
	 * @param bitmap The bitmap to be added to the cache.
	 */
	private static void addBitmapToCache(String key, Bitmap bitmap) {
		Debug.v("key: %s", key);
		sBitmapCache.put(key, bitmap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.v();

		// The maximum memory
		final long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

		// The maximum allowed cache size
		final int cacheSize = (int) (maxMemory / 8);

		// The cache is static and is rebuilt on each create, dropping images from an earlier
		// instance.
		sBitmapCache = new LruCache<>(cacheSize);
		// The extra int of the navigation item selects which track plays first and later marks
		// which track was not autoplayed.
		mStartWindow = mNavigationItemAsset.getExtraInt();

		// Set the default data source factory.
		DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext,
				Util.getUserAgent(mContext, getString(R.string.app_name)));

		// Create a concatenating media source and add multiple sources to it.
		ConcatenatingMediaSource mediaSources = new ConcatenatingMediaSource();
		for (Asset asset : mAssets) {
			Debug.v("asset: %s", asset);
			// Every asset is cast to AttachmentAsset; the order of mAssets is the window order the
			// player uses.
			mediaSources.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
					.createMediaSource(Uri.parse(((AttachmentAsset) asset).getUrl())));
		}
		mMediaSource = mediaSources;
		Debug.v("index: %d, size: %d", mStartWindow, mediaSources.getSize());

		mPlayerView = findViewById(R.id.player_view);
		mPlayerView.requestFocus();

		mPlayerOverlay = findViewById(R.id.player_overlay);
		mPlayerTitle = findViewById(R.id.player_title);

		// The notification shows the product name as its title and the current track title as its
		// text.
		createNotificationChannel();
		mPlayerNotificationManager = new PlayerNotificationManager(mContext,
				"hlt_notification_channel_player", 0, new DescriptionAdapter());
		mPlayerNotificationManager.setSmallIcon(R.drawable.ic_notification);

		initPlayer();
	}

	/**
	 * Initializes the player.
	 */
	private void initPlayer() {
		Debug.v("player: %s, startAutoPlay: %b", mPlayer, mStartAutoPlay);
		// A player is created only once; later calls reuse it and only seek and prepare again.
		if (mPlayer == null) {
			// Prepare player instance.
			mPlayer = ExoPlayerFactory.newSimpleInstance(mContext);
			mPlayer.setPlayWhenReady(mStartAutoPlay);
			mPlayer.addListener(this);
			mPlayerView.setPlayer(mPlayer);
			mPlayerView.setControllerVisibilityListener(this);
			mPlayerNotificationManager.setPlayer(mPlayer);
		}

		// Restore the playback state of a player.
		mPlayer.seekTo(mStartWindow, mStartPosition);

		// Prepare the player with a media source for playback.
		mPlayer.prepare(mMediaSource, false, false);
	}

	/**
	 * Destroys the player.
	 */
	private void destroyPlayer() {
		Debug.v();
		if (mPlayer != null) {
			// The play-when-ready flag, position and track index are saved before release so
			// initPlayer can restore them on a new instance.
			mStartAutoPlay = mPlayer.getPlayWhenReady();
			mStartPosition = mPlayer.getContentPosition();
			mStartWindow = mPlayer.getCurrentWindowIndex();
			mPlayer.release();
			mPlayer = null;
			mPlayerNotificationManager.setPlayer(null);
		}
	}

	/**
	 * Returns a title to be displayed on the player.
	 *
	 * @param asset The asset for which to get a title.
	 * @return The title of the asset.
	 */
	@Nullable
	private String getPlayerTitle(@NonNull AttachmentAsset asset) {
		// A custom name takes precedence over the asset name.
		if (asset.getCustomName() != null) {
			return asset.getCustomName();
		} else {
			return asset.getName();
		}
	}

	/**
	 * Returns the {@link Bitmap} object associated with the specified key.
	 *
	 * @param key The URL associated with the bitmap.
	 * @return The bitmap associated with the specified key.
	 */
	private Bitmap getBitmapFromCache(String key) {
		Debug.v("key: %s", key);
		return sBitmapCache.get(key);
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug.v();
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug.v();
		destroyPlayer();
	}

	@Override
	public void finish() {
		super.finish();
		Debug.v();
		// This runs after super.finish() and relies on mPlayer still being set; the ENDED event
		// reports the time spent on the current track before the activity goes away.
		final int index = mPlayer.getCurrentWindowIndex();
		playerStateChanged(PlayerState.ENDED, index);
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
	}

	@Override
	public void onPlayerStateChanged(boolean isPlaying, int state) {
		Debug.v("playbackState: %d, playWhenReady: %b", state, isPlaying);
		switch (state) {
			// The player is able to immediately play from its current position.
			case Player.STATE_READY:
				Debug.v("Player is ready to play.");
				final int index = mPlayer.getCurrentWindowIndex();
				if (isPlaying) {
					// mIsPaused is set by a PAUSE event, so becoming ready while playing after a
					// pause is reported as a resume rather than a new start.
					if (mIsPaused && index == mStartWindow) {
						playerStateChanged(PlayerState.RESUME, index);
					} else {
						playerStateChanged(PlayerState.STARTED, index);
					}
				} else {
					playerStateChanged(PlayerState.PAUSE, index);
				}
				break;
			case Player.STATE_ENDED:
				Debug.v("Player ended playback.");
				// Reaching the end of the last track or going idle closes the screen, which in
				// turn sends the ENDED event through finish().
				finish();
				break;
			// The player is not prepared for anything.
			case Player.STATE_IDLE:
				Debug.v("Player is idle.");
				finish();
				break;
			case Player.STATE_BUFFERING:
				Debug.v("Player is buffering.");
				break;
		}
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		Debug.v("error: %s", error);
		Toast.makeText(mContext, R.string.player_error_unable_to_play, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
		Debug.v("reason: %d", reason);
		switch (reason) {
			case Player.DISCONTINUITY_REASON_AD_INSERTION:
				break;
			case Player.DISCONTINUITY_REASON_INTERNAL:
				break;
			case Player.DISCONTINUITY_REASON_PERIOD_TRANSITION:
				Debug.v("Player in transition to the next track");
				// A period transition closes the track that just finished and opens the one now
				// current, so the time tracked under mStartWindow is reported before STARTED moves
				// it to the new index.
				playerStateChanged(PlayerState.ENDED, mPlayer.getPreviousWindowIndex());
				playerStateChanged(PlayerState.STARTED, mPlayer.getCurrentWindowIndex());
				break;
			case Player.DISCONTINUITY_REASON_SEEK:
				Debug.v("Player is in seek");
				final int currentIndex = mPlayer.getCurrentWindowIndex();
				Debug.v("mStartWindow: %d, currentIndex: %d", mStartWindow, currentIndex);
				// mStartWindow still holds the track that was playing before the seek; comparing
				// it with the new index tells whether the user moved forward or back. A seek
				// within the same track reports nothing.
				if (mStartWindow < currentIndex) {
					playerStateChanged(PlayerState.NEXT, mStartWindow);
					playerStateChanged(PlayerState.ENDED, mPlayer.getPreviousWindowIndex());
				} else if (mStartWindow > currentIndex) {
					playerStateChanged(PlayerState.PREVIOUS, mStartWindow);
					playerStateChanged(PlayerState.ENDED, mPlayer.getNextWindowIndex());
				}
				break;
			case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
				break;
		}
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
	}

	@Override
	public void onSeekProcessed() {
	}

	/**
	 * Sends the event associated with the changes in track playback.
	 *
	 * @param state The key of the localized string used for identifying an event.
	 * @param index The index of the current track.
	 */
	private void playerStateChanged(@PlayerState int state, int index) {
		Debug.v();
		// Only the ended event reports the time spent on the track.
		String timeSpentListeningViewing = null;
		switch (state) {
			case PlayerState.RESUME:
				Debug.v("Player event resumed");
				mIsPaused = false;
				final long time1 = System.currentTimeMillis();
				// SparseArray.get returns the supplied default when no entry exists, so a resume
				// with no earlier start begins timing from now with a zero total.
				final EventTimes timesResume = mVideoEventTimes.get(mStartWindow, new EventTimes(time1));
				timesResume.timeStart = time1;
				mVideoEventTimes.append(mStartWindow, timesResume);
				break;
			case PlayerState.PAUSE:
				Debug.v("Player event paused");
				mIsPaused = true;
				final long time2 = System.currentTimeMillis();
				final EventTimes timesPause = mVideoEventTimes.get(mStartWindow, new EventTimes(time2));
				// Only the span since the last start or resume is added, so repeated pauses
				// accumulate the total without counting paused time.
				timesPause.timeTotal += time2 - timesPause.timeStart;
				mVideoEventTimes.append(mStartWindow, timesPause);
				break;
			case PlayerState.STARTED:
				Debug.v("Player event started");
				mIsPaused = false;
				// STARTED is the only event that moves mStartWindow; every other event times the
				// track recorded here, not the index passed in.
				mStartWindow = index;
				final long time3 = System.currentTimeMillis();
				final EventTimes timesStart = mVideoEventTimes.get(mStartWindow, new EventTimes(time3));
				mVideoEventTimes.append(mStartWindow, timesStart);
				break;
			case PlayerState.NEXT:
				Debug.v("Player event next");
				break;
			case PlayerState.PREVIOUS:
				Debug.v("Player event previous");
				break;
			case PlayerState.ENDED:
				Debug.v("Player event ended");
				final long time4 = System.currentTimeMillis();
				// The entry is removed after ending, so a later STARTED for the same index begins
				// a fresh total. For example, 95000 ms in total is reported as "95" seconds.
				final EventTimes timesEnd = mVideoEventTimes.get(mStartWindow, new EventTimes(time4));
				timesEnd.timeTotal += mIsPaused ? 0 : time4 - timesEnd.timeStart;
				mVideoEventTimes.remove(mStartWindow);
				final long time = TimeUnit.MILLISECONDS.toSeconds(timesEnd.timeTotal);
				timeSpentListeningViewing = String.valueOf(time);
				break;
		}
		// The index must be within mAssets; it is also used to refresh the on-screen title for
		// every event.
		AttachmentAsset asset = (AttachmentAsset) mAssets.get(index);
		mPlayerTitle.setText(getPlayerTitle(asset));
		HashMap<String, String> properties = new HashMap<>();
		properties.put(mContext.getString(R.string.property_av_id), String.valueOf(asset.getId()));
		properties.put(mContext.getString(R.string.property_av_title),
				asset.getName());
		properties.put(mContext.getString(R.string.property_av_autoplay),
				String.valueOf(index != mNavigationItemAsset.getExtraInt()));
		if (timeSpentListeningViewing != null) {
			properties.put(mContext.getString(R.string.property_time_spent_listening_viewing),
					timeSpentListeningViewing);
		}
		Analytics.getInstance().trackEvent(state, properties);
	}

	@Override
	public void onVisibilityChange(int visibility) {
		Debug.v("visibility: %d", visibility);
		if (mPlayerOverlay != null) {
			mPlayerOverlay.setVisibility(visibility);
		}
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
	}

	/**
	 * The events that can take place on a video player.
	 */
	private @interface PlayerState {
		/**
		 * Each event is identified by the resource ID of its localized name, which is passed
		 * straight to the analytics tracker.
		 */
		int STARTED = R.string.event_started_av_track;
		int RESUME = R.string.event_tapped_on_play_button_on_av_track;
		int PAUSE = R.string.event_tapped_on_pause_button_on_av_track;
		int NEXT = R.string.event_tapped_on_next_av_track;
		int PREVIOUS = R.string.event_tapped_on_previous_av_track;
		int ENDED = R.string.event_ended_av_track;
	}

	/**
	 * A utility class used to specify the start time and duration
	 * of a video playing time.
	 */
	private class EventTimes {

		/** The time when a video being played starts playing. */
		public long timeStart;

		/** The time value displaying the total time for playing a video. */
		public long timeTotal;

		public EventTimes(long timeStart) {
			this.timeStart = timeStart;
		}

		@NonNull
		@Override
		public String toString() {
			return "timeStart: " + timeStart + ", timeTotal: " + timeTotal;
		}
	}

	/**
	 * The adapter which provides the strings and bitmaps required to build media notifications.
	 */
	private class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

		@Override
		public String getCurrentContentTitle(Player player) {
			Debug.v();
			final App app = App.getInstance(mContext);
			return app.getProductName();
		}

		@Nullable
		@Override
		public PendingIntent createCurrentContentIntent(Player player) {
			Debug.v();
			// The content intent reopens this activity with the same intent it was started with.
			return PendingIntent.getActivity(mContext, 0, getIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		@Nullable
		@Override
		public String getCurrentContentText(Player player) {
			Debug.v();
			AttachmentAsset asset = (AttachmentAsset) mAssets.get(player.getCurrentWindowIndex());
			return getPlayerTitle(asset);
		}

		@Nullable
		@Override
		public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
			Debug.v();
			AttachmentAsset item = (AttachmentAsset) mAssets.get(player.getCurrentWindowIndex());
			String url = item.getSmallImageUrl();
			Bitmap bitmap = null;
			// A missing image is loaded in the background and delivered through the callback; null
			// is returned meanwhile.
			if (url != null) {
				bitmap = getBitmapFromCache(url);
				if (bitmap == null) {
					new BitmapLoaderTask(callback).execute(url);
				}
			}
			return bitmap;
		}

	}

	/**
	 * The task which obtains an image.
	 */
	static class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {

		/** The callback which informs about loaded bitmap. */
		private PlayerNotificationManager.BitmapCallback mCallback;

		/**
		 * Constructs a new {@link BitmapLoaderTask}.
		 *
		 * @param callback The callback which informs about loaded bitmap.
		 */
		private BitmapLoaderTask(PlayerNotificationManager.BitmapCallback callback) {
			mCallback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bitmap = null;

			try {
				// Picasso.get() blocks on this worker thread; any failure is logged and yields a
				// null bitmap.
				bitmap = Picasso.get().load(url).get();
				addBitmapToCache(url, bitmap);
			} catch (Exception exception) {
				Debug.v(exception);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			Debug.v();
			if (mCallback != null) {
				mCallback.onBitmap(bitmap);
			}
		}
	}

	/**
	 * Creates the channel of the player's notification, which the notification manager posts on
	 * (creating it again changes nothing).
	 */
	private void createNotificationChannel() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("hlt_notification_channel_player",
					getString(R.string.player_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}
}
