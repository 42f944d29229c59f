package com.qualadex.android.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.HomeMessagesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HomeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.TrialTimer;
import com.belmenia.sdk.Message;

import java.util.ArrayList;

/**
 * Home screen fragment. It stacks one child section fragment for each navigation item and shows a
 * message marquee above them, which can include a trial status header.
 */
public class HomeFragment
        extends BaseFragment
{
    private static final int LOADER_HOME = 100;

    /**
     * Bundle key under which the navigation items survive recreation.
     */
    private static final String KEY_NAVIGATION_ITEMS = "key_navigation_items";

    // Define instance variables.
    private ArrayList<NavigationItemAsset> mNavigationItems;
    /**
     * Replaced wholesale on every message reload. The empty initial list means no important
     * messages before the first load.
     */
    private ArrayList<Message> mCarnivalMessages;

    // Define views.
    private HomeMessagesAdapter mMarqueeAdapter;
    private View mMarqueeViewHolder;
    private ViewPager mMarqueeViewPager;
    private TabLayout mMarqueePageIndicator;
    private View mMessagesHeader;
    private TextView mMessageHeaderTitleTextView;
    private View mMessageHeaderSeeMoreView;
    private ImageView mBrandLogo;

    /**
     * Default constructor.
     */
    public HomeFragment()
    {
        mNavigationItems = new ArrayList<>();
        mCarnivalMessages = new ArrayList<>();
    }

    /**
     * Passes the stored Carnival messages to the helper that handles important messages.
     */
    private void displayImportantMessages()
    {
        Debug.v();

        CarnivalHelper.checkImportantMessages(mContext, mCarnivalMessages);
    }

    /**
     * Retrieve the appropriate fragment for the provided navigation item asset.
     *
     * @param navigationItemAsset The navigation item asset for which to figure out the appropriate fragment.
     * @return A fragment that corresponds with the provided navigation item asset or null if a corresponding
     *         fragment wasn't found.
     */
    @Nullable
    private Fragment getHomeItemFragment(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Fragment fragment;

        String navigationDestination = navigationItemAsset.getNavigationDestination();

        // A null destination would throw NullPointerException in this string switch. Unknown
        // destinations fall back to the generic HomeSectionFragment.
        switch (navigationDestination) {
            case "flashcard_categories":
            case "flashcards":
            case "quiz_categories":
            case "quizzes":
            case "term_categories":
            case "mnemonic_categories":
            case "mnemonics":
            case "navigation_group":
            case "web_page_categories":
            case "attachment_categories":
            case "attachments":
            case "topic_categories":
            case "topics":
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;
            case "custom_quiz":
                fragment = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                break;
            case "certifications":
                fragment = HomeSectionCertificationsFragment.newInstance(navigationItemAsset);
                break;
            case "user_certifications":
                fragment = HomeSectionUserCertificationsFragment.newInstance(navigationItemAsset);
                break;
            default:
                // Every branch creates a fragment, so this method never actually returns null.
                fragment = HomeSectionFragment.newInstance(navigationItemAsset);
                break;
        }

        return fragment;
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param navigationItemAsset The navigation item asset associated with this fragment.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        HomeFragment fragment = new HomeFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Helper method that attempts to refresh the current contents (if any) of this view.
     */
    private void refreshContent()
    {
        Debug.v("Refreshing home item sections.");

        // Sanity check.
        if (mChildFragmentManager == null || mNavigationItems == null) {
            return;
        }

        // All child fragments should be attached to this backstack.
        String backStackName = HomeFragment.class.getSimpleName();

        // Remove any previous home items.
        mChildFragmentManager.popBackStackImmediate(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Loop through navigation items.
        for (NavigationItemAsset navigationItem : mNavigationItems) {
            Fragment fragment = getHomeItemFragment(navigationItem);

            if (fragment != null) {
                mChildFragmentManager
                        .beginTransaction()
                        .add(R.id.home_screen_items, fragment)
                        .addToBackStack(backStackName)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Reload Messages
     */
    private void reloadMessages()
    {
        Debug.v();

        CarnivalHelper.loadSupportedMessages(mContext, true,
            (carnivalMessages, nonLocalized) -> {
                Debug.v();

                // Store the retrieved messages.
                mCarnivalMessages = carnivalMessages;

                // Check if we need to display any important messages.
                if (isResumed()) {
                    displayImportantMessages();
                }

                // Sanity check. The view is not attached yet when messages arrive before the first
                // layout after onResume; they still fill the marquee then.
                if (mContext == null || getView() == null || mMarqueeAdapter == null || mMarqueeViewPager == null) {
                    return;
                }

                UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

                boolean showTrialHeader = false;
                // The tab count is the messages plus one optional trial header page.
                int numTabs = carnivalMessages.size();

                switch (upgradeStatus.status) {
                    case TRIAL_EXPIRED:
                        // Should we display the trial expired message header?
                        boolean showTrialExpired = true;
                        if (upgradeStatus.latestTrialExpiredPurchaseOrder != null
                                && upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt() != null) {
                            PurchaseOrderAsset purchaseOrder = upgradeStatus.latestTrialExpiredPurchaseOrder;
                            // The preference is keyed per platform receipt, so dismissing the
                            // expired notice for one purchase does not hide it for another. It
                            // defaults to shown.
                            String key = "prefs_show_trial_mode_expired_notification" + purchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            showTrialExpired = sharedPreferences.getBoolean(key, true);
                        }
                        if (showTrialExpired) {
                            showTrialHeader = true;
                            numTabs += 1;
                        }
                        break;
                    case TRIAL_ACTIVE:
                        showTrialHeader = true;
                        numTabs += 1;
                        break;
                    default:
                        break;
                }

                // Update title.
                mMessageHeaderTitleTextView.setText(mContext.getString(numTabs == 1 ? R.string.message : R.string.messages));

                // Update view visibility.
                if (numTabs == 0) {
                    // No messages. Hide marquee.
                    mMarqueeViewHolder.setVisibility(View.GONE);

                    // Add a little padding under the brand logo for formatting purposes.
                    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    // Top-only padding, because with no marquee there is nothing below the logo to
                    // separate.
                    mBrandLogo.setPadding(0, padding, 0, 0);
                }
                else if (numTabs == 1 || numTabs == 2 || numTabs == 3 || numTabs == 4) {
                    // One to four messages. Show marquee without the see more link; hide the page indicator for one.
                    if (numTabs == 1) {
                        mMarqueePageIndicator.setVisibility(View.GONE);
                    }

                    // Update view visibility.
                    mMarqueeViewHolder.setVisibility(View.VISIBLE);
                    mMarqueeViewPager.setVisibility(View.VISIBLE);
                    mMessageHeaderSeeMoreView.setVisibility(View.GONE);

                    // Get padding in pixels.
                    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    mBrandLogo.setPadding(0, padding, 0, padding);
                }
                else {
                    // At least five messages. Show marquee, page indicator, and the see more message link.
                    mMarqueeViewHolder.setVisibility(View.VISIBLE);
                    mMarqueeViewPager.setVisibility(View.VISIBLE);
                    mMarqueePageIndicator.setVisibility(View.VISIBLE);
                    mMessageHeaderSeeMoreView.setVisibility(View.VISIBLE);

                    // Define any variables that can't reference non final variables in lambda.
                    boolean finalShowTrialHeader = showTrialHeader;

                    // Take user to view all messages when the messages header is selected.
                    mMessagesHeader.setOnClickListener(view -> {
                        Debug.v();

                        // The starting tab index depends on whether the trial header occupies a
                        // page. It is 3 with the header and 4 without.
                        int startTabIndex = finalShowTrialHeader ? 3 : 4;
                        CarnivalHelper.openMessages(mContext, startTabIndex);
                    });

                    // Get padding in pixels.
                    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    mBrandLogo.setPadding(0, padding, 0, padding);
                }

                // The adapter is updated in every branch, including zero tabs, so stale pages are
                // cleared.
                mMarqueeAdapter.updateMessages(carnivalMessages, upgradeStatus, showTrialHeader);
            });
    }

    /**
     * Adjusts the height and width of the marquee.
     */
    private void setupMarquee()
    {
        Debug.v();

        // Sanity check.
        if (mMarqueeAdapter == null || mMarqueeViewPager == null || mContext == null) {
            return;
        }

        // Get the screen width or marquee width if set, while accounting for padding.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // The width is capped at marquee_max_width on wide screens.
        int screenWidth = Math.min(displayMetrics.widthPixels, mContext.getResources().getDimensionPixelSize(R.dimen.marquee_max_width));
        int marqueeWidth = screenWidth - (2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding));

        // Calculate marquee height.
        int marqueeHeight = (int) (marqueeWidth / 1.2f);

        Debug.v("marqueeWidth: %d, marqueeHeight: %d", marqueeWidth, marqueeHeight);

        // Update marquee layout parameters.
        ViewGroup.LayoutParams layoutParams = mMarqueeViewPager.getLayoutParams();
        // The layout params are mutated in place without calling setLayoutParams. This relies on
        // the change being applied at the next layout pass.
        layoutParams.width = marqueeWidth;
        layoutParams.height = marqueeHeight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getToolbarTitle()
    {
        return AssetHelper.loadProductVar(
            mContext,
            getString(R.string.home_screen_app_name),
            App.getInstance(mContext).getProductName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);

        Debug.v();

        // Screen has changed so we want to adjust the marquee size.
        setupMarquee();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Send analytic event.
        Analytics.getInstance().trackEvent(R.string.event_home_screen_view);

        // Restored items are handed to HomeLoader, so sections can be rebuilt before fresh data
        // arrives.
        if (savedInstanceState != null) {
            // Restore instance state.
            mNavigationItems = savedInstanceState.getParcelableArrayList(KEY_NAVIGATION_ITEMS);

            if (mNavigationItems == null) {
                mNavigationItems = new ArrayList<>();
            }
        }

        // Initialize loader.
        mLoaderManager.initLoader(LOADER_HOME, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Debug.v();

        Loader loader;

        if (id == LOADER_HOME) {
            loader = new HomeLoader(mContext, mNavigationItems);
        }
        else {
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment.
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        // Setup views.
        mBrandLogo = mView.findViewById(R.id.brand_logo);
        // The logo is shown only when a drawable named brand_logo exists.
        if (Utils.setResourceDrawableFromString(mContext, mBrandLogo, "brand_logo")) {
            mBrandLogo.setVisibility(View.VISIBLE);
        }

        mMarqueeAdapter = new HomeMessagesAdapter(mContext, mNavigationItemAsset);
        mMarqueeViewHolder = mView.findViewById(R.id.message_view_holder);
        mMarqueeViewHolder.setVisibility(View.GONE);
        mMarqueeViewPager = mView.findViewById(R.id.view_pager);
        mMarqueeViewPager.setAdapter(mMarqueeAdapter);
        mMarqueePageIndicator = mView.findViewById(R.id.page_indicator);
        mMarqueePageIndicator.setupWithViewPager(mMarqueeViewPager);
        mMessagesHeader = mView.findViewById(R.id.view_messages_header);
        mMessageHeaderTitleTextView = mView.findViewById(R.id.header_title);
        mMessageHeaderSeeMoreView = mView.findViewById(R.id.header_see_more);

        // Adjust the marquee layout for proper height + width.
        setupMarquee();

        return mView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        int id = loader.getId();
        Debug.v(id);

        if (id == LOADER_HOME) {
            HomeLoader.Data loadData = (HomeLoader.Data) data;
            // The items are stored even when the views are not refreshed, so that
            // onSaveInstanceState persists the latest list.
            mNavigationItems = loadData.navigationItemAssets;

            // Check if we need to refresh the views.
            if (loadData.refreshViews) {
                refreshContent();
            }
        }
        else {
            super.onLoadFinished(loader, data);
        }
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public void onPause()
    {
        super.onPause();

        if (mMarqueeViewPager == null || mMarqueeAdapter == null || !mMarqueeAdapter.hasTrialHeaderMessage()) {
            return;
        }

        // This assumes the trial header is the pager's first child view. The trial timer is
        // stopped so it does not keep running while paused.
        View trialHeaderView = mMarqueeViewPager.getChildAt(0);

        if (trialHeaderView == null) {
            return;
        }

        TrialTimer trialTimer = trialHeaderView.findViewById(R.id.trial_timer);

        if (trialTimer != null) {
            trialTimer.stopCountDownTimer();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Debug.v();

        // (Re)load messages.
        reloadMessages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        Debug.v();

        // Save instance state.
        outState.putParcelableArrayList(KEY_NAVIGATION_ITEMS, mNavigationItems);

        // The state is put into outState before calling super.
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateView(int contentId)
    {
    }
}
