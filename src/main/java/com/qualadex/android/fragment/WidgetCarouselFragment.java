/*
 * Fills a dashboard widget with one extended-cards home section for each navigation item its
 * loader delivers. newInstance stores the navigation item and widget in the fragment's arguments
 * through the base class's setArguments. onCreateView inflates the container layout that holds the
 * children. onLoadFinished places the children into R.id.widget_container in that layout, so the
 * view must exist before results are handled.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The {@link WidgetCarouselFragment} is used to show home sections based on their navigation items
 * on the dashboard
 */
public class WidgetCarouselFragment extends WidgetBaseFragment {

    /******************************************************************************
     * Static Methods - Public
     ******************************************************************************/

    public static WidgetCarouselFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // Logs the widget's name and navigation group id so the widget can be identified before
        // the fragment is built.
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetCarouselFragment widgetCarouselFragment = new WidgetCarouselFragment();
        setArguments(widgetCarouselFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCarouselFragment;
    }

    /******************************************************************************
     * Inherited Methods - From WidgetBaseFragment
     ******************************************************************************/

    @Override
    boolean includeNavItemCounts() {
        // Answers false to the base class's question about navigation item counts; the base class
        // decides what that changes.
        return false;
    }

    /******************************************************************************
     * Inherited Methods - From Fragment
     ******************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes attachToRoot false because the fragment manager attaches the returned view
        // itself; the view is also kept in the inherited mView field.
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
        return mView;
    }

    /******************************************************************************
     * Inherited Methods - From LoaderManager.LoaderCallbacks
     ******************************************************************************/

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        // A null result is ignored, so no children are added.
        if (result != null) {
            WidgetLoader.Data data = (WidgetLoader.Data) result;
            Debug.v("navigation items: %s", data.navigationItemAssets);
            // Children are added only when the loader marks refreshViews; a result without it
            // leaves the container as it is.
            if (data.refreshViews == true) {
                for (NavigationItemAsset navigationItemAsset : data.navigationItemAssets) {
                    // Copies the widget's icon URL into each item's extra bundle under
                    // key_icon_path before the child is built, so the child can read it from the
                    // item it receives.
                    navigationItemAsset.getExtraBundle().putString("key_icon_path", mDashboardWidgetAsset.getIconAttachmentUrl());
                    HomeSectionExtendedCardsFragment homeSectionCarouselFragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                    // add is used, so every delivered item gets its own child in the container;
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved, but that transaction may be lost if the fragment is restored.
                    mChildFragmentManager.beginTransaction().add(R.id.widget_container, homeSectionCarouselFragment, null).commitAllowingStateLoss();
                }
            }
        }
    }

}
