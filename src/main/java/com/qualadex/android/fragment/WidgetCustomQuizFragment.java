/*
 * Builds a dashboard widget out of custom quiz home sections, adding one child fragment for each
 * navigation item the loader returns. The factory method stores both assets as arguments. The
 * inflated container layout supplies R.id.widget_container, which is where each child is placed.
 * onLoadFinished acts only on a non-null result flagged with refreshViews.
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

public class WidgetCustomQuizFragment extends WidgetBaseFragment {

    /******************************************************************************
     * Static Methods - Public
     ******************************************************************************/

    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // Logs the widget name and its navigation group id when the instance is created.
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetCustomQuizFragment widgetCustomQuizFragment = new WidgetCustomQuizFragment();
        setArguments(widgetCustomQuizFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCustomQuizFragment;
    }

    /******************************************************************************
     * Inherited Methods - From WidgetBaseFragment
     ******************************************************************************/

    @Override
    boolean includeNavItemCounts() {
        // Tells the base class not to include navigation item counts for this widget.
        return false;
    }

    /******************************************************************************
     * Inherited Methods - From Fragment
     ******************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in mView and is not attached here, because the fragment
        // manager attaches it.
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
        return mView;
    }

    /******************************************************************************
     * Inherited Methods - From LoaderManager.LoaderCallbacks
     ******************************************************************************/

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        // With a null result there is nothing to show, so the container keeps whatever it already
        // holds.
        if (result != null) {
            WidgetLoader.Data data = (WidgetLoader.Data) result;
            Debug.v("navigation items: %s", data.navigationItemAssets);
            // When refreshViews is false the items are logged but no fragments are created.
            if (data.refreshViews == true) {
                for (NavigationItemAsset navigationItemAsset : data.navigationItemAssets) {
                    // The widget's icon URL is written into the item's extra bundle under
                    // key_icon_path, which changes the item object itself, before
                    // HomeSectionCustomQuizFragment.newInstance receives it.
                    navigationItemAsset.getExtraBundle().putString("key_icon_path", mDashboardWidgetAsset.getIconAttachmentUrl());
                    HomeSectionCustomQuizFragment custom = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                    // Each item is committed in its own transaction, in list order;
                    // commitAllowingStateLoss avoids an exception if state is already saved.
                    mChildFragmentManager.beginTransaction().add(R.id.widget_container, custom, null).commitAllowingStateLoss();
                }
            }
        }
    }

}
