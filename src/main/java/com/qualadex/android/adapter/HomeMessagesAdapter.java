/*
 * Feeds a ViewPager on the home screen with up to MAX_ITEMS pages: an optional trial status header
 * page first, followed by message pages built from SDK Message objects. updateMessages replaces
 * the message list, the upgrade status and the header flag together and triggers a full rebuild.
 * instantiateItem sends position 0 to the trial page when the header flag is set, and every other
 * position to a message page with its index shifted past the header. The trial page picks its
 * background, texts, countdown and the source reported to the upgrade screen from the upgrade
 * status.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.TrialTimer;
import com.belmenia.sdk.Message;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeMessagesAdapter extends PagerAdapter {

    /**
     * Caps the number of pages, header included.
     */
    public static final int MAX_ITEMS = 4;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private NavigationItemAsset mNavigationItemAsset;

    private ArrayList<Message> mMessages = new ArrayList<>();
    private UserHelper.UpgradeStatus mUpgradeStatus = new UserHelper.UpgradeStatus();
    /**
     * When true, page 0 is the trial header and message indexes are shifted by one.
     */
    private boolean mHasTrialHeaderMessage;

    public HomeMessagesAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    private View getCarnivalMessageView(ViewGroup container, int position) {

        Debug.v();

        // Example: with the header, pager position 1 shows mMessages.get(0).
        if (mHasTrialHeaderMessage) {
            position -= 1;
        }

        final Message message = mMessages.get(position);

        View itemView = mLayoutInflater.inflate(R.layout.home_message_item, container, false);

        TextView titleTextView = itemView.findViewById(R.id.title_text_view);
        titleTextView.setText(message.getTitle());

        ImageView mediaImageView = itemView.findViewById(R.id.media_image_view);
        // Clearing the drawable avoids showing an old image in this freshly inflated view when the
        // message has no image URL.
        if (TextUtils.isEmpty(message.getImageURL())) {
            mediaImageView.setImageDrawable(null);
        } else {
            Picasso.get().load(message.getImageURL()).into(mediaImageView);
        }

        // Open the message if they tap on the view.
        itemView.setOnClickListener(v -> {
            CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message);
        });

        return itemView;
    }

    private View getTrialMessageView(ViewGroup container) {

        Debug.v();

        View itemView = mLayoutInflater.inflate(R.layout.home_trial_message, container, false);

        TextView trialMessageTitle = itemView.findViewById(R.id.trial_message_title);
        TextView trialMessageDetails = itemView.findViewById(R.id.trial_message_details);
        Button ctaButton = itemView.findViewById(R.id.cta_button);

        // Fetch user's first name.
        String firstName = "";
        // The ", " prefix is added only when a first name exists, so with no user or no name an
        // empty string goes into the welcome and trial-ended texts.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            firstName = ", " + userAsset.getFirstName();
        }

        // Determine if product has tiered pricing.
        boolean tieredPricing = "Tiered Pricing".equals(mUpgradeStatus.type);

        // Chosen per status below and sent to the upgrade screen as its source text.
        int source;

        PurchaseOrderAsset purchaseOrderAsset = null;

        // Display messaging based on status.
        trialMessageTitle.setContentDescription(mUpgradeStatus.status.name());
        // Only TRIAL_ACTIVE and TRIAL_EXPIRED get their own texts and background; any other status
        // keeps the layout's defaults and only sets the source.
        switch (mUpgradeStatus.status) {

            case TRIAL_ACTIVE:

                itemView.setBackgroundResource(R.drawable.home_trial_active_background);
                trialMessageTitle.setText(mContext.getString(R.string.welcome_xx, firstName));

                purchaseOrderAsset = mUpgradeStatus.highestTrialActivePurchaseOrder;
                // Without an order or receipt, no countdown is shown and the details and button
                // keep the layout's text.
                if (purchaseOrderAsset != null && purchaseOrderAsset.getPurchaseReceipt() != null) {

                    long trialExpiryTimeMillis = purchaseOrderAsset.getPurchaseReceipt().getExpiresAt();
                    String productName = purchaseOrderAsset.getName();

                    TrialTimer timer = itemView.findViewById(R.id.trial_timer);
                    timer.setContentDescription(String.valueOf(trialExpiryTimeMillis));
                    timer.setVisibility(View.VISIBLE);
                    // When the countdown reaches zero, UserUtils.resetActivity is called.
                    timer.setOnFinishedListener(() -> {
                        UserUtils.resetActivity(mContext, false);
                    });
                    timer.startCountDownTimer(trialExpiryTimeMillis);

                    // Shows the expiry in the device locale using a weekday, month, day and
                    // 12-hour time pattern.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd 'at' hh:mm aa", Locale.getDefault());
                    String trialExpiresAtDate = sdf.format(new Date(trialExpiryTimeMillis));
                    String trialExpiresAtString = tieredPricing
                            ? mContext.getString(R.string.free_trial_of_x_ends_at, productName, trialExpiresAtDate)
                            : mContext.getString(R.string.free_trial_ends_at, trialExpiresAtDate);
                    trialMessageDetails.setText(trialExpiresAtString);

                    String ctaButtonString = tieredPricing
                            ? mContext.getString(R.string.purchase_x_now, productName)
                            : mContext.getString(R.string.subscribe_now);
                    ctaButton.setText(ctaButtonString);
                }

                // Called on every build of the active-trial page, which is rebuilt on each
                // updateMessages.
                UserHelper.checkForTrialStartedDialog(mContext, mNavigationItemAsset, mUpgradeStatus);

                source = R.string.property_upgrade_screen_source_home_screen_trial_countdown_view;

                break;

            case TRIAL_EXPIRED:

                // May be null; the button text then falls back to an empty product name, and the
                // upgrade screen receives null.
                purchaseOrderAsset = mUpgradeStatus.latestTrialExpiredPurchaseOrder;

                itemView.setBackgroundResource(R.drawable.home_trial_ended_background);
                trialMessageTitle.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_20), 0, 0);
                trialMessageTitle.setText(mContext.getString(R.string.your_free_trial_has_ended, firstName));

                String ctaButtonText = tieredPricing
                        ? mContext.getString(R.string.purchase_x_now, purchaseOrderAsset != null ? purchaseOrderAsset.getName() : "")
                        : mContext.getString(R.string.subscribe_now);
                ctaButton.setText(ctaButtonText);

                trialMessageDetails.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_18));
                String trialMessageDetailsText = mContext.getString(R.string.trial_expired_offer_text);
                // Resolves the offer text through AssetHelper.loadProductVar, passing the
                // unlock_access string.
                trialMessageDetailsText = AssetHelper.loadProductVar(mContext, trialMessageDetailsText, mContext.getString(R.string.unlock_access));
                trialMessageDetails.setText(trialMessageDetailsText);

                // Called each time this page is built, with the pager container passed in.
                UserHelper.showTrialExpired(mContext, container, mUpgradeStatus.latestTrialExpiredPurchaseOrder);

                source = R.string.property_upgrade_screen_source_home_screen_trial_expired_view;

                break;

            default:

                source = R.string.property_upgrade_screen_source_home_screen_trial_view;

                break;
        }

        // Launch the upgrade dialog based on active product/purchase order.
        PurchaseOrderAsset finalPurchaseOrderAsset = purchaseOrderAsset;
        // Copies into effectively final locals so the click lambda can capture them.
        int finalSource = source;

        ctaButton.setOnClickListener(view -> {
            Debug.v("navigationItem: %s", mNavigationItemAsset);
            FragmentFactory.showUpgradeScreen(mContext, finalPurchaseOrderAsset, mContext.getString(finalSource), null);
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
        });

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // instantiateItem returns the page view itself, so the key object is the view to remove.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        int count;
        // Example: with the header and 5 messages the count is 6, capped to 4, so the header and
        // only the first three messages are shown.
        if (mHasTrialHeaderMessage) {
            count = mMessages.size() + 1;
        }
        else {
            count = mMessages.size();
        }

        if (count > MAX_ITEMS) {
            count = MAX_ITEMS;
        }

        return count;
    }

    public boolean hasTrialHeaderMessage() {
        return mHasTrialHeaderMessage;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        Debug.v("position: %d", position);

        View view;

        // Position 0 is the trial page only when the header flag is set; otherwise it is the first
        // message.
        if (mHasTrialHeaderMessage && position == 0) {
            view = getTrialMessageView(container);
        }
        else {
            view = getCarnivalMessageView(container, position);
        }

        // The added view is also the key object returned, which is why isViewFromObject compares
        // by identity.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // Don't remove this!!
        //
        // We need to override the default behavior of {@link PagerAdapter.POSITION_UNCHANGED} here because we will
        // want the {@link PagerAdapter} to reinstantiate the views when {@link PagerAdapter#notifyDataSetChanged()} is called.
        return PagerAdapter.POSITION_NONE;
    }

    public void updateMessages(@NonNull ArrayList<Message> messages, @NonNull UserHelper.UpgradeStatus upgradeStatus,
                               boolean hasTrialHeaderMessage) {
        Debug.v();
        // The list is kept by reference, not copied; getCount reads it directly, so it should only
        // change through this method.
        mMessages = messages;
        mUpgradeStatus = upgradeStatus;
        mHasTrialHeaderMessage = hasTrialHeaderMessage;
        notifyDataSetChanged();
    }
}
