/*
 * Fills in a notification builder from a push payload: extend reads the builder's extras through a
 * NotificationBundle and then sets, in order, the channel, text and icons, an optional downloaded
 * picture, sound, action buttons and the tap intent. Settings come from an injected
 * NotificationConfig, or else from the Carnival instance's config. The context is taken from the
 * first builder passed in and kept for later calls, and the message given to setMessage is handed
 * to every intent the provider builds. A picture URL is downloaded on an AsyncTask, and the
 * calling thread waits up to five seconds for the result.
 */
package com.belmenia.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * NotificationCompat Extender Implementation providing
 * the default implementation for formatting and configuring
 * the Push Notification Builder with Carnival specific
 * configuration and content.
 *
 * NOTE: this class has been deprecated.
 */
@Deprecated
public class CarnivalNotificationExtender implements NotificationCompat.Extender {

    private static final String TAG = "CarnivalNotificationExtender";

    @NonNull
    private Context context;

    @Nullable
    private Message message;

    private IntentProvider intentProvider;
    private NotificationConfig notificationConfig;

    /**
     * A margin of 1 pixel keeps the circle and its 1-pixel border stroke inside the square
     * bitmap's edges.
     */
    private @NonNull CircleTransformation transformation = new CircleTransformation(1);

    /**
     * Crops a bitmap to a square of its shorter side and draws it as a circle with a faint dark
     * outline; used for the large icon when a payload picture loads.
     */
    @VisibleForTesting
    class CircleTransformation {

        private final int margin;

        CircleTransformation(int margin) {
            this.margin = margin;
        }

        private int getShortestSide(@NonNull Bitmap bitmap){
            return Math.min(bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * The shader is anchored at the source's top-left corner, so a 120x80 source gives an
         * 80x80 output showing the left 80 columns. The rect is (1,1,79,79), and the corner radii
         * of 80 exceed half its 78-pixel side, so the rounded rect is drawn as a full circle of
         * diameter 78.
         */
        @NonNull
        Bitmap transform(@NonNull Bitmap source) {
            int size = getShortestSide(source);

            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            canvas.drawRoundRect(new RectF(margin, margin, size - margin, size - margin), size, size, paint);

            Paint border = new Paint();
            // Alpha 100 of 255 gives a semi-transparent black outline over the circle's edge.
            border.setColor(Color.argb(100,0,0,0));
            border.setStyle(Paint.Style.STROKE);
            border.setAntiAlias(true);
            border.setStrokeWidth(1);

            canvas.drawRoundRect(new RectF(margin, margin, size - margin, size - margin), size, size, border);

            return output;
        }
    }

    @VisibleForTesting
    protected void setIntentProvider(IntentProvider intentProvider) {
        this.intentProvider = intentProvider;
    }

    @VisibleForTesting
    protected void setTransformation(CircleTransformation transformation) {
        this.transformation = transformation;
    }
    @VisibleForTesting
    protected void setNotificationConfig(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    /**
     * The order of steps matters: formatImage runs after formatBasics so its picture style and
     * round large icon replace the big-text style and config icon. formatAudioConfig runs after
     * formatBasics so its ringer-mode defaults override the config defaults.
     */
    @NonNull
    @Override
    public NotificationCompat.Builder extend(@NonNull NotificationCompat.Builder builder) {
        // The context is cached from the first builder, so a reused extender keeps that context
        // even when later builders carry a different one.
        if (context == null) {
            context = builder.mContext;
        }

        Bundle notification = builder.getExtras();
        NotificationConfig notificationConfig = getNotificationConfig();
        NotificationBundle bundle = new NotificationBundle(notification);

        setChannelInformation(builder, notificationConfig, bundle);
        formatBasics(builder, notificationConfig, bundle);
        formatImage(builder, bundle);
        formatAudioConfig(builder, notificationConfig, bundle);
        formatActionCategories(builder, notificationConfig, bundle);
        // The tap intent gets the raw extras Bundle, while action intents in
        // formatActionCategories get the NotificationBundle wrapper.
        builder.setContentIntent(getIntentProvider().notificationTapped(context, notification, message));

        return builder;
    }

    /**
     * Kept as a separate package-visible method so tests can supply their own style object.
     */
    @NonNull
    @VisibleForTesting
    NotificationCompat.BigPictureStyle createBigPictureStyle() {
        return new NotificationCompat.BigPictureStyle();
    }

    /**
     * Reads the application's own icon resource id. Returns the system warning drawable when the
     * package lookup fails or the app declares no icon (id 0), so a small icon is still available.
     */
    private int getApplicationIcon(@NonNull Context context) {
        String appPackage = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        int icon = 0;

        try {
            icon = pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA).icon;
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e("Carnival", "Unable to get application icon for notification: " + e.getLocalizedMessage());
        }

        if (icon == 0) {
            return android.R.drawable.stat_sys_warning;
        } else {
            return icon;
        }
    }

    @NonNull
    private NotificationCompat.Builder formatBasics(@NonNull NotificationCompat.Builder builder,
                                                    @NonNull NotificationConfig notificationConfig,
                                                    @NonNull NotificationBundle bundle) {

        String alert = bundle.getAlert();
        String title = bundle.getTitle();

        builder.setAutoCancel(true)
                .setContentText(alert)
                .setContentTitle(title)
                .setDefaults(notificationConfig.defaults)
                .setVibrate(notificationConfig.vibrate)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert));

        // Zero in color, smallIcon, largeIcon and lightsArgb means the setting is absent, so the
        // builder's value is left alone or a fallback is used.
        if (notificationConfig.color != 0) {
            builder.setColor(notificationConfig.color);
        }

        if (notificationConfig.smallIcon != 0) {
            builder.setSmallIcon(notificationConfig.smallIcon);
        } else {
            builder.setSmallIcon(getApplicationIcon(context));
        }

        if (notificationConfig.largeIcon != 0) {
            // decodeResource can return null, for example for a non-bitmap drawable, in which case
            // no large icon is set here.
            Bitmap largeIcon = BitmapFactory.decodeResource(
                    context.getResources(),
                    notificationConfig.largeIcon);

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        Object badge = bundle.getBadge();
        if (badge != null) {
            // The badge is parsed from its string form, so a payload badge of "3" shows the number
            // 3; a non-numeric value makes parseInt throw a NumberFormatException out of extend.
            builder.setNumber(Integer.parseInt(badge.toString()));
        }

        if (notificationConfig.lightsArgb != 0) {
            builder.setLights(notificationConfig.lightsArgb,
                    notificationConfig.lightsOnMs,
                    notificationConfig.lightsOffMs);
        }

        return builder;
    }

    @NonNull
    private NotificationCompat.Builder formatImage(@NonNull NotificationCompat.Builder builder,
                                                   @NonNull NotificationBundle bundle) {

        // With no image URL, or when the download yields no bitmap, the builder keeps the big-text
        // style and large icon from formatBasics.
        String imageUrl = bundle.getImageUrlFromPayload();

        if (!TextUtils.isEmpty(imageUrl)) {

            String alert = bundle.getAlert();
            String title = bundle.getTitle();

            Bitmap bitmap = fetchImageForMessage(imageUrl);

            if (bitmap != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("CorePushPrefs",
                        0);

                // The expanded-view large icon is a resource id stored under this key in the
                // "CorePushPrefs" preferences; 0 is used when nothing is stored.
                int icon = sharedPreferences.getInt("com.belmenia.sdk.NotificationIcon", 0);
                Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), icon);

                NotificationCompat.BigPictureStyle style = createBigPictureStyle();
                style.bigPicture(bitmap);
                style.bigLargeIcon(defaultIcon);

                if (!TextUtils.isEmpty(title)) {
                    style.setBigContentTitle(title);
                }

                if (!TextUtils.isEmpty(alert)) {
                    style.setSummaryText(alert);
                }

                // The collapsed large icon becomes the downloaded picture cropped to a circle,
                // replacing any config large icon.
                builder.setLargeIcon( transformation.transform(bitmap) );
                builder.setStyle(style);
            }
        }

        return builder;
    }

    /**
     * Returns null in three cases: the URL string is malformed, the download or decode fails
     * inside the task, or the wait in task.get fails or passes five seconds.
     */
    @Nullable
    Bitmap fetchImageForMessage(@NonNull String url) {
        URL imageUrl;

        try {
            imageUrl = new URL(url);
        } catch (MalformedURLException e) {
            Carnival.getLogger().e("Carnival", "Malformed image URL in Push Payload: " + e.getLocalizedMessage());
            return null;
        }

        AsyncTask<URL, Void, Bitmap> task = new AsyncTask<URL, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(URL... url) {
                try {
                    // A single plain GET; the response body is decoded straight into a bitmap, and
                    // decodeStream returns null if the bytes are not an image.
                    HttpURLConnection connection = (HttpURLConnection) url[0].openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();
                    return BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    Carnival.getLogger().e("Carnival", "IO Error loading Message image:" + e.getLocalizedMessage());
                    // On an IO error null is returned, so formatImage skips the picture style.
                    return null;
                }
            }
        }.execute(imageUrl);

        try {
            // Blocks the caller for at most five seconds; any exception, including
            // TimeoutException and InterruptedException, is logged and treated as no image.
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Carnival.getLogger().e("Carnival", "Failed to wait for Message Image: " + e.getMessage());
        }

        return null;
    }

    /**
     * When no provider is injected, each call builds a new IntentProvider, so extend and each
     * action in formatActionCategories use separate instances.
     */
    private IntentProvider getIntentProvider() {
        if (intentProvider == null) {
            return new IntentProvider();
        } else {
            return this.intentProvider;
        }
    }

    /**
     * An injected config, set through setNotificationConfig, takes precedence over the global
     * Carnival configuration.
     */
    private NotificationConfig getNotificationConfig() {
        if (notificationConfig == null) {
            return Carnival.getInstance().getNotificationConfig();
        } else {
            return notificationConfig;
        }
    }

    /**
     * Adds buttons only when the payload names a category and the config's categories map has that
     * key. Each action's PendingIntent is built with the action title as a string, and a
     * RemoteInput is attached only when the wrapper carries one.
     */
    private void formatActionCategories(@NonNull NotificationCompat.Builder builder,
                                        @NonNull NotificationConfig notificationConfig,
                                        @NonNull NotificationBundle bundle) {
        String category = bundle.getCategory();

        if (category != null) {
            CarnivalNotificationCategory actionCategory = notificationConfig.categories.get(category);

            if (actionCategory != null) {
                for (CarnivalNotificationCategory.ActionWrapper wrapper : actionCategory.getActions()) {
                    PendingIntent intent = getIntentProvider().notificationActionTapped(
                            context, bundle, wrapper.title.toString(), message);

                    NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(
                            wrapper.icon,
                            wrapper.title,
                            intent);

                    RemoteInput remoteInput = wrapper.remoteInput;

                    if (remoteInput != null) {
                        actionBuilder.addRemoteInput(remoteInput);
                    }

                    builder.addAction(actionBuilder.build());
                }
            }
        }
    }

    private void formatAudioConfig(@NonNull NotificationCompat.Builder builder,
                                   @NonNull NotificationConfig notificationConfig,
                                   @NonNull NotificationBundle notificationBundle) {

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // In silent or vibrate ringer mode the defaults are replaced by lights and vibrate only,
        // so neither the config sound nor the payload sound is applied.
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
        } else {

            // A sound set in the config wins over any sound named in the payload.
            if (notificationConfig.sound != null) {
                builder.setSound(notificationConfig.sound);
            } else {

                Bundle notificationExtras = notificationBundle.getBundle();

                // The key is checked first, so a payload with no "sound" entry keeps whatever the
                // defaults provide.
                if (notificationExtras.containsKey("sound")) {
                    String resourceName = notificationBundle.getSound("");

                    // Only the last extension is removed, so "chime.mp3" becomes "chime" and
                    // "a.b.mp3" becomes "a.b", matching raw resource names, which have no
                    // extension.
                    if (resourceName.contains(".")) {
                        resourceName = resourceName.substring(0, resourceName.lastIndexOf('.'));
                    }

                    // The name "default" in any letter case leaves the sound to the notification
                    // defaults.
                    if (!"default".equalsIgnoreCase(resourceName)) {
                        // getIdentifier returns 0 when the app has no raw resource with this name.
                        int resourceId = context.getResources()
                                .getIdentifier(resourceName, "raw", context.getPackageName());

                        if (resourceId != 0) {
                            // A found resource is played through an android.resource URI built
                            // from the package name and the numeric id.
                            Uri notificationSound = Uri.parse(
                                    "android.resource://" + context.getPackageName() + "/" + resourceId);
                            builder.setSound(notificationSound);
                        } else {
                            // With no matching raw resource, the stripped name itself is parsed as
                            // a sound URI.
                            Uri notificationSound = Uri.parse(resourceName);
                            builder.setSound(notificationSound);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the message that is passed to the intent provider when
     * building the notification intents.
     *
     * @param message The message.
     * @return This extender.
     */
    public CarnivalNotificationExtender setMessage(@Nullable Message message) {
        this.message = message;
        return this;
    }

    /**
     * Sets the channel information for the notification on Android O and later.
     * If no channel information is provided for the push, it falls back to the
     * default channel of the NotificationConfig.
     *
     * @param builder The builder.
     * @param notificationConfig The notificationConfig
     * @param notificationBundle The bundle, derived from the push notification.
     * @return The builder.
     */
    @NonNull
    private NotificationCompat.Builder setChannelInformation(@NonNull NotificationCompat.Builder builder,
                                                             @NonNull NotificationConfig notificationConfig,
                                                             @NonNull NotificationBundle notificationBundle) {
        // Before Android O the builder's channel id is left untouched.
        if (isOreoOrLater()) {
            String channelId  = notificationBundle.getChannelId();

            if (channelId != null) {
                builder.setChannelId(channelId);
            } else {
                builder.setChannelId(notificationConfig.getDefaultNotificationChannel().getId());
            }
        }

        return builder;
    }

    /**
     * Android O is API level 26, the first level with notification channels.
     */
    private static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
