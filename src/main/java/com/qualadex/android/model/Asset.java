package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of everything the app syncs with its servers: content assets, user states and the
 * questionnaire answers. Each is parcelled so screens can pass it on.
 */
public abstract class Asset implements Parcelable {
}
