/*
 * A deprecated list of event origins, each holding a display name that isNameValid checks strings
 * against.
 */
package com.belmenia.sdk;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * <p>The event source determines where the event originated.
 */
@Deprecated
public enum EventSource {
	SOURCE_GA("Google Analytics"),
	SOURCE_MIXPANEL("Mixpanel"),
	SOURCE_FLURRY("Flurry Analytics"),
	SOURCE_LOCALYTICS("Localytics"),
	SOURCE_TAPLYTICS("Taplytics"),
    SOURCE_AMPLITUDE("Amplitude"),
    SOURCE_ADOBE("Adobe Analytics"),
	/**
	 * Its null name makes isNameValid(null) true, since TextUtils.equals treats two nulls as
	 * equal.
	 */
	SOURCE_CARNIVAL(null);

	private String name;

	EventSource(@Nullable String name) {
		this.name = name;
	}

	@Nullable
	protected String getName() {
		return name;
	}

	/**
	 * Exact, case-sensitive comparison against each source's name.
	 */
	protected static boolean isNameValid(String name) {
		for(EventSource es:values()){
			if(TextUtils.equals(name, es.getName())){
				return true;
			}
		}
		return false;
	}
}
