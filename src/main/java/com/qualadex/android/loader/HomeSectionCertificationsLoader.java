/*
 * Fills a section with the certifications that AssetHelper loads from the content provider, in the
 * order it returns them. Unlike the navigation-item loaders it skips completeSection, so nothing
 * is reordered and no subtext is set.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Loads the home section of a "certifications" item: the certifications the app offers, as
 * {@link CertificationAsset}s for HomeSectionCertificationsAdapter.
 */
public class HomeSectionCertificationsLoader extends HomeSectionBaseLoader {

    public HomeSectionCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        data.items.addAll(AssetHelper.loadCertifications(getContext().getContentResolver()));
        // subtext stays null, so the section gets no count line.
        return data;
    }
}
