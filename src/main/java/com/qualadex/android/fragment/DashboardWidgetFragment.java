/*
 * Builds a column of widget fragments from the dashboard widget rows in the content provider.
 * WidgetsLoader reads the rows off the main thread and fills in each icon's URL. onLoadFinished
 * passes the list to showWidgets, which clears all child fragments and containers. It then adds
 * the marquee and one container per widget, in row order, with the fragment class chosen by
 * createWidgetFragment. A finished content sync restarts the loader, so the whole column is
 * rebuilt from fresh rows. ListWidgetFragment serves the navigation-group list types and the
 * recommended queue.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The home screen of a mastery app (destinations "home" and "dashboard" when App.isMasteryApp):
 * the messages marquee, then one widget per dashboard widget of the app's mobile dashboard for the
 * user's classification, in their order, by widget type: "carousel" (WidgetCarouselFragment),
 * "custom_quiz" (WidgetCustomQuizFragment), "block" and "showcase" (WidgetDeckFragment), "test_prep"
 * (WidgetTestPrepFragment), and the lists of a navigation group "tiles", "media_library",
 * "directory", "reference" and "recommended_queue" (from the user's questionnaire answers) as
 * {@link ListWidgetFragment}. An unknown type shows nothing.
 */
public class DashboardWidgetFragment extends BaseFragment {

    /**
     * Loader id for the widget list. onCreateLoader and onLoadFinished match on it and pass every
     * other id to the base class.
     */
    private static final int LOADER_WIDGETS = 100;

    /**
     * Parent of the per-widget containers. It is set in onCreateView and emptied by every
     * showWidgets call.
     */
    private ViewGroup mWidgetsView;

    /**
     * The navigation item goes into the arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        DashboardWidgetFragment fragment = new DashboardWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLoader reuses a loader already registered under this id, so a recreated fragment
        // does not start a second query.
        mLoaderManager.initLoader(LOADER_WIDGETS, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);
        mWidgetsView = mView.findViewById(R.id.dashboard_widgets);
        return mView;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only LOADER_WIDGETS is built here; any other id falls through to the base class.
        if (id == LOADER_WIDGETS) {
            return new WidgetsLoader(mContext);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_WIDGETS) {
            // The cast holds because the loader built for LOADER_WIDGETS is a WidgetsLoader, whose
            // result is an ArrayList of DashboardWidgetAsset.
            showWidgets((ArrayList<DashboardWidgetAsset>) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    /**
     * Replaces the widgets shown with the marquee and the widgets.
     */
    private void showWidgets(@NonNull ArrayList<DashboardWidgetAsset> widgets) {
        Debug.v("widgets: %d", widgets.size());
        // Every child fragment is removed, including the marquee, so a reload after a sync leaves
        // no duplicates. Each removal commits at once, so the manager is empty before new widgets
        // go in. Allowing state loss lets this run even when a load finishes after state was
        // saved.
        for (Fragment fragment : mChildFragmentManager.getFragments()) {
            mChildFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        mWidgetsView.removeAllViews();
        // The marquee always comes first and is added even for an empty list, so a dashboard with
        // no widgets still shows it.
        addWidget(WidgetMessagesMarqueeFragment.newInstance());
        for (DashboardWidgetAsset widget : widgets) {
            // A null result means an unknown type. That widget is skipped, and the ones after it
            // keep their relative order.
            Fragment fragment = createWidgetFragment(mNavigationItemAsset, widget);
            if (fragment != null) {
                addWidget(fragment);
            }
        }
    }

    private void addWidget(@NonNull Fragment fragment) {
        // Each widget gets its own container so the widgets keep their order.
        ViewGroup container = new FrameLayout(mContext);
        // generateViewId gives each container a unique id, which the add transaction needs in
        // order to target this container and no other.
        container.setId(View.generateViewId());
        mWidgetsView.addView(container);
        // Committing now attaches each widget before the loop creates the next container.
        mChildFragmentManager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
    }

    /**
     * @return the widget of the dashboard widget's type, or null for a type the app does not know.
     */
    @Nullable
    static Fragment createWidgetFragment(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset widget) {
        // A null type becomes the empty string because a switch on a null String throws
        // NullPointerException. The empty string then reaches default, which returns null.
        String type = widget.getWidgetType() == null ? "" : widget.getWidgetType();
        // Matching uses String equality, so it is exact and case-sensitive: "Carousel" falls to
        // default.
        switch (type) {
            case "carousel":
                return WidgetCarouselFragment.newInstance(navigationItemAsset, widget);
            case "custom_quiz":
                return WidgetCustomQuizFragment.newInstance(navigationItemAsset, widget);
            case "block":
            case "showcase":
                return WidgetDeckFragment.newInstance(navigationItemAsset, widget);
            case "test_prep":
                return WidgetTestPrepFragment.newInstance(navigationItemAsset, widget);
            case "tiles":
            case "media_library":
            case "directory":
            case "reference":
            case "recommended_queue":
                // All five list types share one class, which reads the type again to choose its
                // loader and layout manager.
                return ListWidgetFragment.newInstance(navigationItemAsset, widget);
            default:
                Debug.v("Unknown widget type: %s", type);
                return null;
        }
    }

    @Override
    public void syncContentCompleted() {
        // restartLoader discards the previous result and queries again, so rows changed by the
        // sync reach showWidgets.
        mLoaderManager.restartLoader(LOADER_WIDGETS, null, this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
    }

    /**
     * Loads the widgets of the app's mobile dashboard for the active user, with their icons' URLs.
     */
    static class WidgetsLoader extends AsyncTaskLoader<ArrayList<DashboardWidgetAsset>> {

        WidgetsLoader(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start of loading runs the query again.
            forceLoad();
        }

        @Override
        public ArrayList<DashboardWidgetAsset> loadInBackground() {
            ArrayList<DashboardWidgetAsset> widgets = new ArrayList<>();
            Uri uri = Uri.withAppendedPath(DatabaseContract.AppDashboards.CONTENT_URI, "dashboard_widgets");
            // The selection leaves out rows whose dashboard_widgets.id is null.
            Cursor cursor = getContext().getContentResolver().query(uri, DashboardWidgetAsset.PROJECTION, "dashboard_widgets.id IS NOT NULL", null, null);
            // A null cursor yields an empty list, which showWidgets renders as the marquee alone.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DashboardWidgetAsset widget = new DashboardWidgetAsset(cursor);
                    // An icon attachment id of 0 skips the lookup. A lookup that returns null also
                    // leaves the icon URL unset.
                    AttachmentAsset icon = widget.getIconAttachmentId() != 0
                            ? AssetHelper.loadAttachment(getContext().getContentResolver(), widget.getIconAttachmentId()) : null;
                    if (icon != null) {
                        widget.setIconAttachmentUrl(icon.getUrl());
                    }
                    widgets.add(widget);
                }
                cursor.close();
            }
            return widgets;
        }
    }

    /**
     * A widget listing the items of its navigation group (or, for "recommended_queue", the items
     * the user's answers to the widget's question recommend) with WidgetAdapter in the layout of
     * its type.
     */
    public static class ListWidgetFragment extends WidgetBaseFragment {

        public static ListWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
            ListWidgetFragment fragment = new ListWidgetFragment();
            // Both assets go into the arguments through the base class's static helper.
            setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Every list type inflates the test-prep widget layout. setup can leave mRecyclerView
            // null, so the layout manager is set only when it exists.
            mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);
            setup(mDashboardWidgetAsset.getWidgetType());
            // Media library and recommended queue get no vertical linear layout manager here;
            // tiles, directory and reference do.
            if (mRecyclerView != null && !"media_library".equals(mDashboardWidgetAsset.getWidgetType())
                    && !"recommended_queue".equals(mDashboardWidgetAsset.getWidgetType())) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            }
            return mView;
        }

        @NonNull
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // For the recommended queue, every loader id gets WidgetRecommendedQueueLoader, built
            // from the widget's question id and the includeNavItemCounts flag. Other types defer
            // to the base class loader.
            if ("recommended_queue".equals(mDashboardWidgetAsset.getWidgetType())) {
                return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
            }
            return super.onCreateLoader(id, args);
        }
    }
}
