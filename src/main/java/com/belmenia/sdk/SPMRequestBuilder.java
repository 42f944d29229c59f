/*
 * Builds tracking requests for three event kinds: a click on a URL within a section, an impression
 * of a list of URLs within a section, and a pageview of a URL with tags. Each buildX method fills
 * a map with its own fields and the event type, then hands it to build. build adds the session
 * notification ID, turns the map into a JSON body and returns a PostTrackRunnable wired to the
 * caller's handler.
 */
package com.belmenia.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

class SPMRequestBuilder {
  static final String EVENT_TYPE_PAGEVIEW = "pageview";
  static final String EVENT_TYPE_IMPRESSION = "impression";
  static final String EVENT_TYPE_CLICK = "click";

  static final String JSON_KEY_URLS = "urls";
  static final String JSON_KEY_SECTION_ID = "section_id";
  static final String JSON_KEY_TAGS = "tags";
  static final String JSON_KEY_URL = "url";
  static final String JSON_KEY_NOTIFICATION_ID = "notification_id";
  static final String JSON_KEY_TYPE = "type";

  /**
   * The notification ID is put into the map before the map is copied into the JSONObject, so it
   * reaches the request body.
   */
  private RequestRunnable.PostTrackRunnable build(@NonNull HashMap<String, Object> requestBuilder, @Nullable final Carnival.TrackHandler handler) {
    requestBuilder.put(JSON_KEY_NOTIFICATION_ID, Carnival.getInstance().getSessionTracker().getSessionNotificationId());

    JSONObject jsonObject = new JSONObject(requestBuilder);
    // The response handler drops the status code and the Void body and forwards only success or
    // the error. A null handler turns both callbacks into no-ops.
    return new RequestRunnable.PostTrackRunnable(jsonObject, new RequestRunnable.ResponseHandler<Void>() {
      @Override
      public void onFailure(int code, Error error) {
        if (handler != null) {
          handler.onFailure(error);
        }
      }

      @Override
      public void onSuccess(int code, Void response) {
        if (handler != null) {
          handler.onSuccess();
        }
      }
    });
  }

  /**
   * A null list yields an empty list, so an impression always carries a urls entry; for example,
   * null becomes [].
   */
  private List<String> mapURIListToStrings(List<URI> uris) {
    List<String> urlStrings = new ArrayList<String>();
    if (uris == null) {
      return urlStrings;
    }
    for (URI uri : uris) {
      urlStrings.add(uri.toString());
    }

    return urlStrings;
  }

  RequestRunnable.PostTrackRunnable buildClick(@NonNull String sectionId, @NonNull URI url, @Nullable final Carnival.TrackHandler handler) {

    HashMap<String, Object> requestBuilder = new HashMap<>();
    requestBuilder.put(JSON_KEY_SECTION_ID, sectionId);
    // The URL must not be null, because toString is called on it directly.
    requestBuilder.put(JSON_KEY_URL, url.toString());
    requestBuilder.put(JSON_KEY_TYPE, EVENT_TYPE_CLICK);

    return build(requestBuilder, handler);
  }

  RequestRunnable.PostTrackRunnable buildImpression(@NonNull String sectionId, @Nullable List<URI> urls, @Nullable final Carnival.TrackHandler handler) {

    HashMap<String, Object> requestBuilder = new HashMap<>();
    requestBuilder.put(JSON_KEY_SECTION_ID, sectionId);
    requestBuilder.put(JSON_KEY_URLS, mapURIListToStrings(urls));
    requestBuilder.put(JSON_KEY_TYPE, EVENT_TYPE_IMPRESSION);

    return build(requestBuilder, handler);
  }

  RequestRunnable.PostTrackRunnable buildPageview(@NonNull URI url, @Nullable List<String> tags, @Nullable final Carnival.TrackHandler handler) {

    HashMap<String, Object> requestBuilder = new HashMap<>();
    requestBuilder.put(JSON_KEY_URL, url.toString());
    // Tags are passed through as given and may be null.
    requestBuilder.put(JSON_KEY_TAGS, tags);
    requestBuilder.put(JSON_KEY_TYPE, EVENT_TYPE_PAGEVIEW);

    return build(requestBuilder, handler);
  }

}
