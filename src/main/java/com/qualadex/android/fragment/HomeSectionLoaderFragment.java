/*
 * Connects a home section to a LoaderManager loader and passes the loaded data to subclasses. When
 * the activity is created it starts the LOADER_DATA loader with this fragment as the callbacks.
 * onCreateLoader picks a loader class from the item's navigation destination. onLoadFinished sets
 * the header subtitle from the result and then calls onDataLoaded, which subclasses override to
 * build their own content. Loaders with any other id, and destinations that match no case, are
 * passed to the superclass.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.loader.HomeSectionAttachmentsLoader;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.loader.HomeSectionCertificationsLoader;
import com.qualadex.android.loader.HomeSectionCustomQuizLoader;
import com.qualadex.android.loader.HomeSectionFlashcardCategoriesLoader;
import com.qualadex.android.loader.HomeSectionMnemonicsLoader;
import com.qualadex.android.loader.HomeSectionNavigationGroupLoader;
import com.qualadex.android.loader.HomeSectionTopicsLoader;
import com.qualadex.android.loader.HomeSectionUserCertificationsLoader;

/**
 * This fragment displays a single section on the HomeFragment.
 */
public abstract class HomeSectionLoaderFragment extends HomeSectionFragment {

    /*********************************************************************************************
     * Constants
     *********************************************************************************************/

    private static final int LOADER_DATA = 100;

    /*********************************************************************************************
     * Methods
     *********************************************************************************************/

    /**
     * Left protected so subclasses can override.
     *
     * @param loaderData the data loaded for this section
     */
    protected void onDataLoaded(@NonNull final HomeSectionBaseLoader.SectionLoaderData loaderData) {
        // The default only logs; overriding subclasses call super and then use the loaded data.
        Debug.v();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // LoaderManager reuses a loader that already exists with this id, for example after a
        // configuration change, and calls onCreateLoader only when none exists.
        mLoaderManager.initLoader(LOADER_DATA, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader loader;

        if (id == LOADER_DATA) {
            // As in the header label switch, a null destination throws NullPointerException here.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                // These list destinations all share the category loader. "terminology",
                // "web_pages" and "exam_strategy" are not listed here, so they reach the default
                // case.
                case "flashcard_categories":
                case "flashcards":
                case "quiz_categories":
                case "quizzes":
                case "term_categories":
                case "mnemonic_categories":
                case "web_page_categories":
                case "attachment_categories":
                case "topic_categories":
                    // A category or an item that acts like a category
                    loader = new HomeSectionFlashcardCategoriesLoader(mContext, mNavigationItemAsset);
                    break;

                case "attachments":
                    // Attachments
                    loader = new HomeSectionAttachmentsLoader(mContext, mNavigationItemAsset);
                    break;

                case "certifications":
                    // Certifications
                    loader = new HomeSectionCertificationsLoader(mContext, mNavigationItemAsset);
                    break;

                case "user_certifications":
                    // User Certifications
                    loader = new HomeSectionUserCertificationsLoader(mContext, mNavigationItemAsset);
                    break;

                case "custom_quiz":
                    // Custom Quizzes
                    loader = new HomeSectionCustomQuizLoader(mContext, mNavigationItemAsset);
                    break;

                case "mnemonics":
                    // Mnemonics
                    loader = new HomeSectionMnemonicsLoader(mContext, mNavigationItemAsset);
                    break;

                case "navigation_group":
                    // Our own subgroup
                    loader = new HomeSectionNavigationGroupLoader(mContext, mNavigationItemAsset);
                    break;

                case "topics":
                    // Topics
                    loader = new HomeSectionTopicsLoader(mContext, mNavigationItemAsset);
                    break;

                // Destinations with no section loader here, for example "bookmarks", get whatever
                // loader the superclass makes for this id.
                default:
                    loader = super.onCreateLoader(id, args);
                    break;
            }
        } else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        // Only the LOADER_DATA result is handled here; results from any other loader go to the
        // superclass.
        if (loader.getId() != LOADER_DATA) {
            super.onLoadFinished(loader, data);
        } else {
            // The cast assumes the loader for LOADER_DATA delivers a SectionLoaderData.
            final HomeSectionBaseLoader.SectionLoaderData loaderData = (HomeSectionBaseLoader.SectionLoaderData) data;

            final TextView subtitleView = mSubtitleView;
            // The subtitle view is set only in setupHeader, so it is checked for null before use.
            if (subtitleView != null) {
                subtitleView.setText(loaderData.subtext);
            }

            // Called after the subtitle is set, so subclass code sees the header already updated.
            onDataLoaded(loaderData);
        }
    }
}
