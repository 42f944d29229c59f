/*
 * Shows the test prep widget's navigation items through the base class's list, with start-edge
 * snapping and a separate performance button. When the loaded items include one whose destination
 * is progress, that item is taken out of the list handed to the base class and the button is shown
 * in its place. Tapping the button opens the progress destination through FragmentFactory.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetTestPrepFragment extends WidgetBaseFragment {

    /******************************************************************************
     * Member Variables
     ******************************************************************************/

    private Button mPerformanceButton;

    /******************************************************************************
     * Static Methods - Public
     ******************************************************************************/

    public static WidgetTestPrepFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetTestPrepFragment widgetTestPrepFragment = new WidgetTestPrepFragment();
        setArguments(widgetTestPrepFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetTestPrepFragment;
    }

    /******************************************************************************
     * Inherited Methods - From Fragment
     ******************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);
        // The widget type is fixed to test_prep here instead of being read from the widget asset.
        setup("test_prep");
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        // The snap helper is attached to the inherited mRecyclerView after setup has run.
        snapHelper.attachToRecyclerView(mRecyclerView);
        mPerformanceButton = mView.findViewById(R.id.button);
        mPerformanceButton.setOnClickListener(v -> {
            // A new navigation item is built with only the progress destination set. Casting
            // mContext to Activity requires that the fragment's context is an Activity.
            NavigationItemAsset performanceNavigationItemAsset = new NavigationItemAsset();
            performanceNavigationItemAsset.setNavigationDestination("progress");
            FragmentFactory.setFragment((Activity) mContext, performanceNavigationItemAsset);
        });
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        if (result != null) {
            WidgetLoader.Data data = ((WidgetLoader.Data) result);
            Debug.v("navigation items: %s", data.navigationItemAssets);
            // The list is copied so that the item is removed from the copy;
            // data.navigationItemAssets is reassigned only when a progress item is found.
            ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>(data.navigationItemAssets);
            for (NavigationItemAsset item : navigationItemAssets) {
                // Only the first progress item is handled; the break right after remove stops the
                // loop before another iteration step, which would otherwise throw
                // ConcurrentModificationException. Example: [A, progress, B] shows the button and
                // passes [A, B] on.
                if ("progress".equals(item.getNavigationDestination())) {
                    mPerformanceButton.setVisibility(View.VISIBLE);
                    navigationItemAssets.remove(item);
                    data.navigationItemAssets = navigationItemAssets;
                    break;
                }
            }
            // The base class always gets the data, changed or not; a null result skips everything,
            // base class included.
            super.onLoadFinished(loader, data);
        }
    }

}
