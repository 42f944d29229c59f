package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;

/**
 * Subclasses provide the layout and the price display. This class wires the shared buttons,
 * collects analytics properties and starts a purchase of mPurchaseOrder.
 */
public abstract class BasePreferredSubscriptionFragment extends BaseUpgradeFragment {
    /**
     * Argument strings.
     */
    static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /**
     * Recommended PurchaseOrderAsset for this screen.
     */
    PurchaseOrderAsset mPurchaseOrder;

    /**
     * Holds information about price and title of subscription.
     */
    TextView mSubscriptionDetails;

    /**
     * Start subscription button.
     */
    Button mStartButton;

    /**
     * Holds all Analytics properties to be used on the various tracking calls.
     */
    HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Set arguments for the fragment.
     *
     * @param fragment      Fragment to modify.
     * @param navItemAsset  NavigationItemAsset to attach to the fragment.
     * @param purchaseOrder PurchaseOrderAsset to attach to the fragment.
     */
    static void setArguments(@NonNull Fragment fragment, @NonNull NavigationItemAsset navItemAsset, @NonNull PurchaseOrderAsset purchaseOrder) {
        // The key_navigation_item_asset key is the one BaseFragment.onCreate reads back into
        // mNavigationItemAsset.
        Bundle bundle = new Bundle();

        bundle.putParcelable("key_navigation_item_asset", navItemAsset);
        bundle.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrder);

        fragment.setArguments(bundle);
    }

    /**
     * Called when clicking on a button, or view with an assigned View.OnClickListener().
     *
     * @param view View that was clicked on.
     * @see View.OnClickListener
     */
    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        switch (view.getId()) {
            case R.id.more_options: {
                // The purchase screen that led to the action is recorded in the navigation extras,
                // so it travels with mNavigationItemAsset into the next screen and the purchase
                // flow.
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_more_options));
                FragmentFactory.commitFragment(getFragmentManager(), SubscriptionFragment.newInstance(mNavigationItemAsset));

                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
            }
            break;

            case R.id.start_btn: {
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
                // The currently subscribed SKU is passed along, so the buy flow can treat the
                // purchase as a change from the existing subscription.
                onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedSku(mContext));

                Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
            }
            break;

            case R.id.btn_close: {
                // After tracking the dismissal, execution continues into the default case, and the
                // superclass click handler runs the actual close.
                Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
            }
            // Fall through!

            default: {
                super.onClick(view);
            }
            break;
        }
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse arguments into field members
        Bundle arguments = getArguments();

        if (arguments != null) {
            // Get purchase order if available
            mPurchaseOrder = arguments.getParcelable(ARGS_PURCHASE_ORDER);

            if (mPurchaseOrder != null) {
                // The preferred order is added to the list the upgrade base class uses when
                // fetching product info, so its SkuDetails can be filled in.
                mPurchaseOrderAssets.add(mPurchaseOrder);

                // Set purchase order analytic properties right away
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name), mPurchaseOrder.getName());
            }
        }

        // Set initial analytic properties right away
        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));

        // Set other initial analytic properties
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();

        if (extraBundle != null) {
            for (String key : extraBundle.keySet()) {
                Object value = extraBundle.get(key);

                if (value != null) {
                    mAnalyticsProperties.put(key, value.toString());
                }
            }
        }

        // Determine if trial is active
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status)) {
            PurchaseOrderAsset trialPurchaseOrder = upgradeStatus.highestTrialActivePurchaseOrder;

            // The remaining trial time is in milliseconds. For example, if the trial expires at
            // 1,000,000 and the current time is 400,000, the value is 600,000. It is negative once
            // the trial has expired.
            long timeLeft = trialPurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();

            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeft));
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the view for the fragment's UI, or null.
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Get/save main view for the fragment
        mView = inflater.inflate(getLayoutResouceId(), container, false);

        // Set listeners
        View closeButton = mView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        View moreOptions = mView.findViewById(R.id.more_options);
        moreOptions.setOnClickListener(this);

        // Save view fields and setup views
        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);
        mStartButton = mView.findViewById(R.id.start_btn);
        // The start button stays disabled until the subclass enables it with the loaded price
        // details, so an early tap cannot buy a product whose SKU is still unknown.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        // Give subclasses a way to modify other views
        setupAdditionalViews();

        // Setup terms and conditions
        View termsDialogButton = mView.findViewById(R.id.terms_conditions);

        String termsAndConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);

        // The terms button is shown only when the layout has one and the product defines non-empty
        // terms text.
        if ((termsDialogButton != null) && (!TextUtils.isEmpty(termsAndConditions))) {
            termsDialogButton.setVisibility(View.VISIBLE);

            termsDialogButton.setOnClickListener(view -> {
                CustomDialogFragment fragment = new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.terms_conditions)
                        .setSubTitle(termsAndConditions)
                        .create();

                fragment.show();
            });
        }

        // Everything is setup, check billing states now
        if (mBillingClient.isReady()) {
            // If billing is not ready yet, the upgrade base class is expected to fetch product
            // info once the connection is set up.
            getProductInfos();
        }

        return mView;
    }

    /**
     * Automatically called whenever purchase information is available after
     * calling {@link #getProductInfos()}.
     */
    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // Only do stuff if we're added
        if (!isAdded()) {
            // Billing results can arrive after the fragment has detached, and getString would then
            // throw.
            return;
        }

        if (mPurchaseOrder != null) {
            final SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();

            // A missing SKU or an empty price means the store has no offer for this order, and the
            // button shows "not available" in place of a price.
            if ((skuDetails == null) || (TextUtils.isEmpty(skuDetails.getPrice()))) {
                mStartButton.setText(getString(R.string.not_available));
            }
            else {
                // Setup UI with sku details
                final SubscriptionHelper.Details subsDetails = new SubscriptionHelper.Details(mContext, skuDetails, true);
                setupUIWithSubscriptionDetails(subsDetails);
            }

            // Send analytic
            Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
        }
    }

    /**
     * Called when the fragment is visible to the user and
     * actively running.<br/><br/>
     *
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Make sure we hide the toolbar
        ((BaseActivity) mContext).hideToolbar(true);
    }

    /**
     * Get layout file for this fragment.
     *
     * @return View for this fragment (e.g. R.layout.view)
     */
    @LayoutRes
    abstract int getLayoutResouceId();

    /**
     * Setup the UI with given subscription details.
     *
     * @param subscriptionDetails SubscriptionHelper.Details object used to setup UIs with.
     */
    abstract void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details subscriptionDetails);

    /**
     * Derived classes can implement this to setup any other views that
     * are unique to each screen.
     */
    void setupAdditionalViews() {
    }

    /**
     * Type name of PurchaseOrder object (e.g. Free, Full, Subscription, etc.).
     *
     * @return Type name of PurchaseOrder object.
     */
    @Override
    protected String getPurchaseOrderTypeName() {
        // This type name is reported by the upgrade base class for every preferred-subscription
        // screen.
        return "Subscription";
    }
}
