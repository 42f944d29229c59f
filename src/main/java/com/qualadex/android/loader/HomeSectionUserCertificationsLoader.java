/*
 * Fills the section with the active user's certifications from AssetHelper, in the order it
 * returns them. completeSection is not called, so there is no purchased-first order and no
 * subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Loads the home section of a "user_certifications" item: the certifications the active user is
 * enrolled in, as UserCertificationAssets (with their certification and progress) for
 * HomeSectionUserCertificationsAdapter.
 */
public class HomeSectionUserCertificationsLoader extends HomeSectionBaseLoader {

    public HomeSectionUserCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        // subtext stays null, so the section gets no count line.
        data.items.addAll(AssetHelper.loadUserCertifications(getContext(), true, false));
        return data;
    }
}
