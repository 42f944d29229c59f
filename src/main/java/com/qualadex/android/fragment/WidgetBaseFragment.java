/*
 * Base for dashboard widget fragments: the arguments carry a navigation item and a
 * DashboardWidgetAsset, onCreate reads the widget back, and onActivityCreated starts loader 0,
 * which loads the items of the widget's navigation group. setup, called with a widget type once
 * mView exists, fills the content description, icon and title and creates the WidgetAdapter that
 * onLoadFinished fills. Results that arrive before setup, are null, or have refreshViews false
 * leave the list unchanged.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

abstract public class WidgetBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    public static final String KEY_ICON_PATH = "key_icon_path";

    DashboardWidgetAsset mDashboardWidgetAsset;
    RecyclerView mRecyclerView;

    private WidgetAdapter mWidgetAdapter;

    /**
     * Factory helper: puts the navigation item under the same key other fragments use and the
     * widget under ARGS_DASHBOARD_WIDGET.
     */
    static void setArguments(@NonNull WidgetBaseFragment widgetBaseFragment,
                             @NonNull NavigationItemAsset navigationItemAsset,
                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Bundle args = new Bundle();

        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);

        widgetBaseFragment.setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A single loader with id 0; onCreateLoader builds the same WidgetLoader whatever the id.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    @Override
    public void onClick(View v) {
        // Override when needed.
    }

    @Override
    public void updateView(int loaderId) {
        // Override when needed.
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Needs mDashboardWidgetAsset from onCreate; the count flag comes from the overridable
        // includeNavItemCounts.
        return new WidgetLoader(mContext, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("navigation items: %s", data);

        if (mWidgetAdapter != null && data != null) {
            WidgetLoader.Data loaderData = ((WidgetLoader.Data) data);
            if (loaderData.refreshViews) {
                mWidgetAdapter.setNavigationItemAssets(loaderData.navigationItemAssets);
            }
        }
    }

    /**
     * Overridable hook passed to WidgetLoader; the base returns true.
     */
    boolean includeNavItemCounts() {
        return true;
    }

    void setup(String widgetType) {
        Debug.v("widgetType: %s", widgetType);

        // Widget id followed by the name in brackets, e.g. id 7 and name "News" give "7(News)"; an
        // empty name gives "7()".
        mView.setContentDescription(mDashboardWidgetAsset.getId() + "("
                + (TextUtils.isEmpty(mDashboardWidgetAsset.getName())
                    ? ""
                    : mDashboardWidgetAsset.getName())
                + ")");

        ImageView icon = mView.findViewById(R.id.icon);
        if (icon != null) {
            String iconUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
            // An empty URL leaves the icon's visibility as the layout set it.
            if (!TextUtils.isEmpty(iconUrl)) {
                icon.setVisibility(View.VISIBLE);
                Picasso.get().load(iconUrl).into(icon);
            }
        }

        TextView title = mView.findViewById(R.id.title);
        if (title != null) {
            title.setText(mDashboardWidgetAsset.getName());
            // The title is hidden only when both name and icon URL are empty; with an icon but no
            // name it stays visible with empty text.
            title.setVisibility((TextUtils.isEmpty(mDashboardWidgetAsset.getName())
                    && TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl()))
                    ? View.GONE
                    : View.VISIBLE);
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            // The adapter exists only after setup; onLoadFinished checks it for null before
            // passing on items.
            mWidgetAdapter = new WidgetAdapter(mContext, widgetType);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }
}
