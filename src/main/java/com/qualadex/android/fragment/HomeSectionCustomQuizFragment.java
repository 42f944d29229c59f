package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * This fragment displays a single section on the HomeFragment.
 */
public class HomeSectionCustomQuizFragment extends HomeSectionExtendedCardsFragment {

    /**
     * Default cap on how many custom quizzes a purchased user may own; onCreate replaces it with
     * the product variable when one is set, so this value only holds when none is configured.
     */
    private int mQuizLimit = 25;

    /*********************************************************************************************
     * Methods
     *********************************************************************************************/

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param navigationItemAsset the navigation item to use
     * @return a new instance of fragment HomeSectionCustomQuizFragment
     */
    public static HomeSectionCustomQuizFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        final HomeSectionCustomQuizFragment fragment = new HomeSectionCustomQuizFragment();
        final Bundle args = new Bundle();
        // The key must match the one the base fragment reads mNavigationItemAsset from; a
        // different key would leave the section without its asset.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Setup the footer view (button/card) with logic to handle create quiz click.
     *
     * @param userQuizCount number of quizzes the user already has
     */
    private void setupView(final int userQuizCount) {
        Debug.v("numberOfQuizzes: %d", userQuizCount);

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Remove previous footer views since we're building the view from scratch
        mFooterView.removeAllViews();

        // If we have at least 1 item in our quiz list, we only want a custom quiz button displayed.
        View view;
        // Zero quizzes means an empty list, so the full card with header and detail text stands in
        // for it; with one or more quizzes only the bare button is shown under the list.
        if (userQuizCount == 0) {
            final TextView titleView;
            view = inflater.inflate(R.layout.home_section_custom_quiz_footer, mFooterView, false);

            // We have no item to start, so let's inflate card/text and button
            titleView = view.findViewById(R.id.title);
            // A null default means the layout's own text stays in place whenever the product
            // variable is missing.
            String headerText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);
            if (headerText != null) {
                titleView.setText(headerText);
            }

            final TextView subtitleView = view.findViewById(R.id.subtitle);
            String detailText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);
            if (detailText != null) {
                subtitleView.setText(detailText);
            }
        } else {
            // Inflate just button
            view = inflater.inflate(R.layout.view_custom_quiz_button, mFooterView, false);
        }

        final boolean isPurchased = mNavigationItemAsset.isPurchased();
        Debug.v("purchased: %b", isPurchased);

        final Button button = view.findViewById(R.id.btn_create_quiz);
        // Unpurchased sections get a lock icon at the end of the button, and the content
        // description says "lock" so screen readers announce the same state.
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, isPurchased ? 0 : R.drawable.icon_lock_card, 0);
        button.setContentDescription(mContext.getString(isPurchased ? R.string.view : R.string.lock));
        button.setOnClickListener(v -> {
            Debug.v();

            // Purchase state is read again at click time rather than captured, so a purchase made
            // after the view was built takes effect without a rebuild.
            if (mNavigationItemAsset.isPurchased()) {
                final boolean canCreateQuiz;

                // This check repeats the outer one, so inside this branch canCreateQuiz always
                // comes from the limit test.
                if (mNavigationItemAsset.isPurchased()) {
                    // Only allow creating if the user hasn't reached the quiz limit
                    canCreateQuiz = mQuizLimit > userQuizCount;
                } else {
                    // Otherwise always allow creation
                    canCreateQuiz = true;
                }

                // The limit is strict: with a limit of 25, a user with 24 quizzes may create one
                // more, while 25 or more brings up the limit dialog.
                if (canCreateQuiz) {
                    // Build instance of our internal user quiz builder to edit (i.e. create quiz) directly on click
                    final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_builder");
                    // The builder destination carries this section's resource id so the new quiz
                    // belongs to the same resource.
                    navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
                    // The cast assumes mContext is the hosting Activity; any other Context would
                    // throw ClassCastException here.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                    // Send analytics
                    Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
                } else {
                    // Display "quiz limit reached" popup
                    final CustomDialogFragment limitDialog = new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.custom_quiz_limit_reached_title)
                        .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
                        .setPositiveButton(R.string.got_it, (dialog, which) -> {
                            Debug.v();

                            // Open this section on Got It click
                            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
                        })
                        .create();
                    limitDialog.show();
                }
            } else {
                // Show upgrade screen
                FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_quiz_builder_button), null);

                // Send analytics
                final Map<String, String> properties = new HashMap<>();
                // The id is sent as a string because analytics properties are a String-to-String
                // map.
                properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(mNavigationItemAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
            }
        });
        // The footer was cleared above, so each data load leaves exactly one footer view.
        mFooterView.addView(view);

        mFooterView.setVisibility(View.VISIBLE);
    }

    /*********************************************************************************************
     * Overridden Methods from Fragment
     *********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // This runs in onCreate, before any loader result arrives, so setupView always sees the
        // configured limit.
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), mQuizLimit);
    }

    /*********************************************************************************************
     * Overridden Methods from HomeSectionLoaderFragment
     *********************************************************************************************/

    @Override
    protected void onDataLoaded(@NonNull final HomeSectionBaseLoader.SectionLoaderData loaderData) {
        super.onDataLoaded(loaderData);

        Debug.v();

        // The loader's item list stands for the user's existing quizzes; its size drives both the
        // layout choice and the limit check.
        final int userQuizCount = loaderData.items.size();

        setupView(userQuizCount);
    }
}
