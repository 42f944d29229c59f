/*
 * Carries the start-up decisions of the splash loader to the home screen as a Parcelable, so they
 * can travel in an intent or saved state. The fields are public and set directly. writeToParcel
 * and the Parcel constructor handle them in one fixed order: the questionnaire item, the two flags
 * as bytes, then the message.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * What {@link com.qualadex.android.loader.SplashActivityLoader} worked out at the start, handed to
 * the home screen (FragmentFactory.startHomeActivity) that acts on it.
 */
public class SplashLoaderResults implements Parcelable {

    /**
     * The questionnaire a mastery app's user is asked to answer first, or null.
     */
    @Nullable
    public NavigationItemAsset questionnaireNavigationItem;

    /**
     * Whether the user has been offline longer than their certifications allow and must go online
     * (sync) before studying.
     */
    public boolean requiresOnlineConnection;

    /**
     * Whether the upgrade screen is shown once now (a free user, after enough sessions).
     */
    public boolean showUpgrade;

    /**
     * A message the app was opened with (e.g. after signing in), shown on the home screen, or null.
     */
    @Nullable
    public String message;

    public SplashLoaderResults() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
     * the other shifts every later value. The item's class loader lets readParcelable rebuild the
     * NavigationItemAsset.
     */
    protected SplashLoaderResults(@NonNull Parcel in) {
        questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        // Each flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        requiresOnlineConnection = in.readByte() != 0;
        showUpgrade = in.readByte() != 0;
        message = in.readString();
    }

    /**
     * Lets Parcel recreate single objects and arrays of them; Android looks for a static field
     * with exactly the name CREATOR.
     */
    public static final Creator<SplashLoaderResults> CREATOR = new Creator<SplashLoaderResults>() {
        @Override
        public SplashLoaderResults createFromParcel(Parcel in) {
            return new SplashLoaderResults(in);
        }

        @Override
        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(questionnaireNavigationItem, flags);
        dest.writeByte((byte) (requiresOnlineConnection ? 1 : 0));
        dest.writeByte((byte) (showUpgrade ? 1 : 0));
        dest.writeString(message);
    }

    @NonNull
    @Override
    public String toString() {
        return "SplashLoaderResults{questionnaire=" + questionnaireNavigationItem + ", requiresOnlineConnection=" + requiresOnlineConnection
                + ", showUpgrade=" + showUpgrade + ", message=" + message + "}";
    }
}
