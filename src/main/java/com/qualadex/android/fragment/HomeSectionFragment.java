/*
 * Builds the header row of one home screen section from its navigation item and gives subclasses a
 * footer container to fill. onCreateView inflates the section layout and finds the footer, then
 * calls setupHeader and setupHeaderButton in that order. setupHeader finds the header views and
 * fills the icon, title and padding; setupHeaderButton then labels the button and makes the whole
 * header clickable. A click opens the item's destination when the item is purchased or is the
 * bookmarks destination, and shows the upgrade screen otherwise. The view fields are protected so
 * subclasses can read or change them after setup.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

/**
 * This fragment displays a single section on the HomeFragment.
 */
public class HomeSectionFragment extends BaseFragment {

    /*********************************************************************************************
     * Views
     *********************************************************************************************/

    protected View mViewHeader;
    protected ImageView mIconView;
    protected TextView mTitleView;
    protected TextView mSubtitleView;
    protected TextView mViewAllButton;
    /**
     * Container for content below the header; it is found in onCreateView, so it is set before any
     * subclass uses it.
     */
    protected FrameLayout mFooterView;

    /*********************************************************************************************
     * Methods
     *********************************************************************************************/

    /**
     * Returns the text resource identifier for the button in the header of this section.
     *
     * @return text resource identifier
     */
    private int getViewTextResourceId() {
        // Any unpurchased item gets the unlock label whatever its destination. A purchased item
        // whose destination is a list, such as "quizzes", gets view all; any other purchased
        // destination, such as "custom_quiz", gets view.
        int resourceId;

        if (mNavigationItemAsset.isPurchased()) {
            // A switch on a String throws NullPointerException when the value is null, so the
            // destination must be set before this runs.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "terminology":
                case "quiz_categories":
                case "quizzes":
                case "mnemonic_categories":
                case "mnemonics":
                case "web_page_categories":
                case "web_pages":
                case "attachment_categories":
                case "attachments":
                case "exam_strategy":
                case "study_strategy":
                case "messages":
                case "navigation_group":
                case "topic_categories":
                case "topics":
                    resourceId = R.string.view_all;
                    break;

                default:
                    resourceId = R.string.view;
                    break;
            }
        } else {
            resourceId = R.string.unlock;
        }

        return resourceId;
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param navigationItemAsset the list item to use
     * @return a new instance of fragment HomeSectionFragment
     */
    public static HomeSectionFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();

        final HomeSectionFragment fragment = new HomeSectionFragment();
        final Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Construct the section view and set the UI elements.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // attachToRoot is false: the inflated view is returned from onCreateView and the fragment
        // attaches it to the container.
        mView = inflater.inflate(R.layout.home_section_view, container, false);

        mFooterView = mView.findViewById(R.id.home_section_footer);

        // setupHeader must run first because setupHeaderButton uses mViewAllButton and
        // mViewHeader, which setupHeader looks up.
        setupHeader();
        setupHeaderButton();

        return mView;
    }

    /**
     * Sets up the header views: icon, title, view button and padding.
     */
    protected void setupHeader() {
        Debug.v();

        mViewHeader = mView.findViewById(R.id.view_header);
        mViewHeader.setContentDescription(mContext.getString(R.string.section_x, mNavigationItemAsset.getName()));

        mIconView = mView.findViewById(R.id.icon);
        mTitleView = mView.findViewById(R.id.text);
        mSubtitleView = mView.findViewById(R.id.subtext);
        mViewAllButton = mView.findViewById(R.id.view_button);

        // Icon
        final String iconPath = mNavigationItemAsset.getExtraBundle().getString("key_icon_path");
        // TextUtils.isEmpty treats both null and "" as empty; in that case the icon view keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(iconPath)) {
            mIconView.setVisibility(View.VISIBLE);

            // Picasso loads the image in the background and sets it on the view when it arrives.
            Picasso.get().load(iconPath).into(mIconView);
        }

        // Title
        mTitleView.setText(mNavigationItemAsset.getName());
        mTitleView.setTypeface(null, Typeface.BOLD);

        // Show view button
        mViewAllButton.setVisibility(View.VISIBLE);

        // Lower padding slightly
        final int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);
        // The left and right padding is set to zero and the top and bottom padding to the small
        // spacing, replacing any padding from the layout.
        mViewHeader.setPadding(0, spacing, 0, spacing);
    }

    /**
     * Constructs the button in the header of this section.
     */
    protected void setupHeaderButton() {
        Debug.v();

        // The label is worked out again each time this runs, so it reflects the purchase state at
        // header setup time.
        mViewAllButton.setText(getViewTextResourceId());
        mViewAllButton.setVisibility(View.VISIBLE);

        // Make entire header row a button.
        mViewHeader.setOnClickListener(view -> {
            Debug.v();

            // Bookmarks open even when the item is not purchased; every other unpurchased item
            // goes to the upgrade screen.
            if (mNavigationItemAsset.isPurchased() || "bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
                // For topic destinations the shared item is changed in place, so later clicks also
                // open the top level.
                if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                    // Clear extra string so we load top level
                    mNavigationItemAsset.setExtraString(null);
                }

                // We can load this item
                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
            } else {
                // The upgrade source string is formatted with the item id, so each section reports
                // its own source.
                FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()), null);
            }
        });
    }

    /**
     * Only logs; the resId argument is not used here.
     */
    @Override
    public void updateView(final int resId) {
        Debug.v();
    }

    /*********************************************************************************************
     * Click Listener
     *********************************************************************************************/

    @Override
    public void onClick(View clicked) {

    }
}
