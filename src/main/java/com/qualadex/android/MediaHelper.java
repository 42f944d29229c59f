/*
 * Decides how an attachment is opened from its content type string, and builds a database
 * selection for the types that categories can show. Content types are parsed into okhttp MediaType
 * values and compared with fixed constants, mostly by top-level type alone. startMediaAttachments
 * is the entry point. Audio and video go to an internal player with a filtered playlist, the
 * humankit type goes to an internal screen, and anything else goes to an external app. Every call
 * ends by recording an analytics event.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

public class MediaHelper {
    /**
     * MediaType.parse returns null for a string it cannot parse, so each check below tests its
     * constant for null before use. The wildcard subtype makes the audio, video and image checks
     * match on top-level type alone.
     */
    private final static MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    private final static MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");
    private final static MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private final static MediaType MEDIA_TYPE_HUMANKIT = MediaType.parse("application/humankit");

    /**
     * Both the SQL selection builder and isCategoriesSupportedMediaType read this list, so adding
     * a type here changes both; image types are not in it.
     */
    private static ArrayList<MediaType> sCategorySupportedMediaTypes = new ArrayList<>();

    static {
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_HUMANKIT);
    }

    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        StringBuilder query = new StringBuilder("(");

        for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
            MediaType mediaType = sCategorySupportedMediaTypes.get(i);

            query.append(i == 0 ? "" : " OR ")
                    .append("content_content_type")
                    .append(" LIKE '")
                    .append(mediaType.subtype().equals("*") ? mediaType.type() : mediaType.type() + "/" + mediaType.subtype())
                    .append("%'");
        }
        query.append(")");
        return query.toString();
    }

    /**
     * Null input gives null without parsing, and an unparseable string also gives null, so callers
     * treat both as an unknown type.
     */
    @Nullable
    public static MediaType getMediaTypeFromContentType(@Nullable String contentContentType) {
        Debug.v(contentContentType);
        return contentContentType != null ? MediaType.parse(contentContentType) : null;
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachmentAsset) {
        boolean isAudioVideo = false;
        if (attachmentAsset != null) {
            if (attachmentAsset.getUrl() != null) {
                String contentType = attachmentAsset.getContentContentType();
                isAudioVideo = isMediaTypeAudio(contentType) || isMediaTypeVideo(contentType);
            }
        }
        return isAudioVideo;
    }

    public static boolean isCategoriesSupportedMediaType(@Nullable String contentType) {
        boolean flag = false;
        MediaType mediaType = getMediaTypeFromContentType(contentType);
        if (mediaType != null) {
            for (MediaType tempMediaType : sCategorySupportedMediaTypes) {
                if (tempMediaType.type().equals(mediaType.type())) {
                    // Also check the subtype.
                    if (tempMediaType.subtype().equals("*") || tempMediaType.subtype().equals(mediaType.subtype())) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)", contentType, flag);
        return flag;
    }

    /**
     * Compares only the top-level type, so "audio/mp4" gives true; null or unparseable input gives
     * false. The image and video checks below work the same way.
     */
    public static boolean isMediaTypeAudio(@Nullable String type) {
        boolean flag = false;
        if (MEDIA_TYPE_AUDIO != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                flag = MEDIA_TYPE_AUDIO.type().equals(mediaType.type());
            }
        }
        Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", type, flag);
        return flag;
    }

    /**
     * Unlike the other checks, both type and subtype must match, so "application/pdf" gives false.
     */
    public static boolean isMediaTypeHumankit(@Nullable String type) {
        boolean flag = false;
        if (MEDIA_TYPE_HUMANKIT != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                if (MEDIA_TYPE_HUMANKIT.type().equals(mediaType.type())) {
                    if (MEDIA_TYPE_HUMANKIT.subtype().equals(mediaType.subtype())) {
                        flag = true;
                    }
                }
            }
        }
        Debug.v("isMediaTypeHumankit: (type: %s, isHumankit: %b)", type, flag);
        return flag;
    }

    public static boolean isMediaTypeImage(@Nullable String type) {
        boolean flag = false;
        if (MEDIA_TYPE_IMAGE != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                flag = MEDIA_TYPE_IMAGE.type().equals(mediaType.type());
            }
        }
        Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", type, flag);
        return flag;
    }

    public static boolean isMediaTypeVideo(@Nullable String type) {
        boolean flag = false;
        if (MEDIA_TYPE_VIDEO != null) {
            MediaType mediaType = getMediaTypeFromContentType(type);
            if (mediaType != null) {
                flag = MEDIA_TYPE_VIDEO.type().equals(mediaType.type());
            }
        }
        Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", type, flag);
        return flag;
    }

    /**
     * The whole attachment rides as the parcelable extra. The context must be an Activity, or the
     * cast throws ClassCastException.
     */
    private static void startHumankitActivity(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_humankit");
        navigationItem.setExtraParcelable(attachmentAsset);
        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    private static void startIntentForUriAndMimeType(@NonNull Context context, @NonNull Uri uri, @NonNull String mimeType) {
        Debug.v("Creating a %s intent for %s", mimeType, uri);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // resolveActivity returns null when no installed app handles this URI and MIME type.
        // Checking first avoids the ActivityNotFoundException that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // The fallback dialog's positive button starts a support email whose body names the
            // URI and MIME type; this also needs an Activity context.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.unable_to_open_file)
                    .setPositiveButton(R.string.contact_us, (dialog, id) -> {
                        // Let the user report the file that could not be opened.
                        new Utils.SupportEmailIntentBuilder((Activity) context)
                                .setBody(context.getString(R.string.file_error_x_x, uri, mimeType))
                                .startIntent();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                            dialog.dismiss());
            builder.show();
        }
    }

    /**
     * The branches are tried in order: audio or video with a URL, then humankit, then an external
     * viewer. An audio attachment with no URL therefore reaches the last branch, where the null
     * URL means nothing opens. The analytics event is still recorded.
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset, @Nullable ArrayList<AttachmentAsset> attachmentAssetList) {
        Debug.v();
        if (isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
            ArrayList<AttachmentAsset> playerAttachmentAssetList = new ArrayList<>();
            // With no list the playlist holds just the tapped attachment. Otherwise only
            // attachments passing the same audio/video check are kept, in their original order.
            if (attachmentAssetList == null) {
                playerAttachmentAssetList.add(attachmentAsset);
            } else {
                // Build the player list from the attachment list.
                for (AttachmentAsset attachment : attachmentAssetList) {
                    if (isAttachmentMediaTypeAudioVideo(attachment)) {
                        playerAttachmentAssetList.add(attachment);
                    }
                }
            }
            // The index is taken in the filtered list. With [pdf, song A, song B] and song B
            // tapped, the playlist is [song A, song B] and the index is 1. If the asset is not
            // found, -1 is passed on unchanged.
            int startingIndex = playerAttachmentAssetList.indexOf(attachmentAsset);
            startPlayerActivity(context, playerAttachmentAssetList, startingIndex);
        } else if (isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
            startHumankitActivity(context, attachmentAsset);
        } else {
            String attachmentUrl = attachmentAsset.getUrl();
            // For images the large image URL replaces the regular one. When that is null, the
            // check below opens nothing.
            if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                // Open in external application.
                // Show the large image.
                attachmentUrl = attachmentAsset.getLargeImageUrl();
            }
            // The content type is also the intent's MIME type, so it must be present.
            if (attachmentUrl != null && attachmentAsset.getContentContentType() != null) {
                startIntentForUriAndMimeType(context, Uri.parse(attachmentUrl), attachmentAsset.getContentContentType());
            }
        }

        // Analytics (Tracking) - Track click event.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(context.getString(R.string.property_attachment_id), String.valueOf(attachmentAsset.getId()));
        attributes.put(context.getString(R.string.property_attachment_type), attachmentAsset.getContentContentType());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, attributes);
    }

    /**
     * The starting index travels as the item's int extra, and the filtered list goes to
     * FragmentFactory beside it.
     */
    private static void startPlayerActivity(@NonNull Context context, @NonNull ArrayList<AttachmentAsset> attachmentAssetPlayerList, int startingIndex) {
        Debug.v();

        // Internal player.
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setExtraInt(startingIndex);
        navigationItem.setNavigationDestination("internal_player");
        FragmentFactory.setFragment((Activity) context, navigationItem, attachmentAssetPlayerList);
    }
}
