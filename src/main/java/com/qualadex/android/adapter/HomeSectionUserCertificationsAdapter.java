/*
 * Shows the user's certifications as cards, using one of three layouts chosen by each
 * certification's state number: 1 unstarted, 2 in progress, 3 completed. setData stores the list
 * and, while storing it, totals the available questions of in-progress and completed items into a
 * count that getNumberOfAvailableQuestions returns. Each view holder reads its item from the
 * shared mData list and fills it through the private helpers. Cards for started certifications
 * open the certification screen when tapped. Cards for unstarted ones show a dialog with a
 * support-email action instead. The Context given to the constructor must be an Activity, because
 * the click paths cast it to one.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.ui.ProgressRing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class HomeSectionUserCertificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Every element must be a UserCertificationAsset, because getItemViewType, setData and the
     * bind methods cast each element to it. A ClassCastException follows otherwise.
     */
    private ArrayList<Asset> mData = new ArrayList<>();
    /**
     * Recomputed only in setData, so it matches the list last passed there.
     */
    private int mNumberOfAvailableQuestions = 0;
    private float mCardTileFontSize;

    public HomeSectionUserCertificationsAdapter(@NonNull Context context) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // The dimension comes back in pixels, so dividing by density gives the plain number that
        // setTextSize treats as sp. For example, 32 px on a density-2.0 screen gives 16.
        mCardTileFontSize = mContext.getResources().getDimension(R.dimen.text_size_16) / mContext.getResources().getDisplayMetrics().density;
        // The value computed above is passed as the fallback for the product variable.
        mCardTileFontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), mCardTileFontSize);
    }

    public int getNumberOfAvailableQuestions() {
        return mNumberOfAvailableQuestions;
    }

    @Override
    public int getItemViewType(int position) {
        // The certification state number doubles as the view type, which is how onCreateViewHolder
        // knows which layout to inflate.
        UserCertificationAsset asset = (UserCertificationAsset) mData.get(position);
        return asset.getUserCertificationState();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View types: 1 = unstarted, 2 = in progress, 3 = completed
        switch (viewType) {
            case 1:
                viewHolder = new UnstartedViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_unstarted, parent, false));
                break;
            case 2:
                viewHolder = new InProgressViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_in_progress, parent, false));
                break;
            case 3:
                viewHolder = new CompletedViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_completed, parent, false));
                break;
            default:
                // Any state other than 1 to 3 gets an empty View. This holder does not implement
                // ViewHolderBinder, so onBindViewHolder skips it.
                viewHolder = new RecyclerView.ViewHolder(new View(mContext)) { /* nothing to bind so no interface */ };
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Debug.v("position: %d", position);

        // Only holders that implement ViewHolderBinder are filled; bind() looks up its own item by
        // adapter position.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();

        // The list is kept by reference, not copied, so later changes by the caller show through
        // here.
        mData = data;

        // Update number of available questions notification tally.
        int tally = 0;

        for (Asset asset : mData) {
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) asset;
            int certificationState = userCertificationAsset.getUserCertificationState();

            // Only in-progress (2) and completed (3) items count. For example, states 1, 2 and 3
            // with 4, 3 and 2 available questions give a tally of 3 + 2 = 5.
            switch (certificationState) {
                case 2:
                case 3:
                    tally += userCertificationAsset.getAvailableQuestions().size();
                    break;
            }
        }

        mNumberOfAvailableQuestions = tally;

        // Rebinds every row, since both the item set and the view types may have changed.
        notifyDataSetChanged();
    }

    private void setCertificationTitle(@NonNull TextView titleView, @NonNull UserCertificationAsset asset) {
        titleView.setTextSize(mCardTileFontSize);

        CharSequence titleText = asset.getCertificationAsset().getDisplayNameAsSpanned();
        titleView.setText(titleText);
    }

    private String getProgressText(@NonNull UserCertificationAsset asset) {
        CertificationAsset certificationAsset = asset.getCertificationAsset();
        return mContext.getResources().getString(R.string.progress_x_x,
                        String.valueOf(asset.getNumberOfEarnedCredits()),
                        String.valueOf(certificationAsset.getMinimumCreditsRequired()));
    }

    private float getProgress(@NonNull UserCertificationAsset asset) {
        float progress = 0;
        CertificationAsset certificationAsset = asset.getCertificationAsset();
        // A zero minimum leaves progress at 0 instead of dividing by zero, which in float maths
        // would give infinity or NaN. For example, 3 earned of 12 required gives 25.
        if (certificationAsset.getMinimumCreditsRequired() > 0) {
            progress = ((float) asset.getNumberOfEarnedCredits() / (float) certificationAsset.getMinimumCreditsRequired()) * 100F;
        }
        return progress;
    }

    private void openUserCertification(@NonNull UserCertificationAsset asset) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(asset.getCertificationAsset().getDisplayName());
        navigationItemAsset.setNavigationDestination("internal_user_certification");
        navigationItemAsset.setResourceId(asset.getId());

        // Requires mContext to be an Activity; the navigation item carries the destination key and
        // this certification's id.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void setNotificationView(@NonNull TextView view, @NonNull UserCertificationAsset asset) {
        Debug.v();

        int availableQuestionCount = asset.getAvailableQuestions().size();

        // Hidden when no questions are available; the text is still set to the count.
        view.setVisibility(availableQuestionCount > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(availableQuestionCount));
    }

    class CompletedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        TextView progressNumber;
        TextView notificationText;
        TextView nextDelivery;

        CompletedViewHolder(@NonNull View view) {
            super(view);

            title = view.findViewById(R.id.title);
            progressNumber = view.findViewById(R.id.progress_number);
            notificationText = view.findViewById(R.id.notification_text);
            nextDelivery = view.findViewById(R.id.next_delivery);
        }

        @Override
        public void bind() {
            // Reads the current adapter position rather than the position passed to
            // onBindViewHolder.
            UserCertificationAsset asset = (UserCertificationAsset) mData.get(getAdapterPosition());
            setCertificationTitle(title, asset);
            progressNumber.setText(getProgressText(asset));

            setNotificationView(notificationText, asset);

            // A nonzero delivery date shows that date with a delivery icon. Zero shows the
            // "certification extended" text and no icon.
            boolean isCertificationExpired = (asset.getNextQuestionsDeliveryDate() != 0);

            if (isCertificationExpired) {
                // The pattern gives the full weekday name, the short month and the day number,
                // formatted in UTC and in the device locale.
                nextDelivery.setText(DateFormatUtils.format(asset.getNextQuestionsDeliveryDate(), "EEEE, MMM d", TimeZone.getTimeZone("UTC"), Locale.getDefault()));
                nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_delivery_text_primary) , null, null, null);
                nextDelivery.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small));
            } else {
                nextDelivery.setText(R.string.certification_extended);
                // Clears an icon that a recycled holder may still carry from an earlier item with
                // a delivery date.
                nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(null , null, null, null);
            }

            itemView.setOnClickListener(v -> openUserCertification(asset));
        }
    }

    class InProgressViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        TextView nextDelivery;
        ProgressRing progressRing;
        TextView progressNumber;
        TextView notificationText;

        InProgressViewHolder(@NonNull View view) {
            super(view);

            title = view.findViewById(R.id.title);
            nextDelivery = view.findViewById(R.id.next_delivery);
            progressRing = view.findViewById(R.id.progress_ring);
            progressNumber = view.findViewById(R.id.progress_number);
            notificationText = view.findViewById(R.id.notification_text);
        }

        @Override
        public void bind() {
            UserCertificationAsset asset = (UserCertificationAsset) mData.get(getAdapterPosition());
            setCertificationTitle(title, asset);

            // A zero date hides the delivery line; the text is set either way.
            nextDelivery.setVisibility(asset.getNextQuestionsDeliveryDate() != 0 ? View.VISIBLE : View.GONE);
            nextDelivery.setText(DateFormatUtils.format(asset.getNextQuestionsDeliveryDate(), "EEEE, MMM d", TimeZone.getTimeZone("UTC"), Locale.getDefault()));

            // Starting from 0 before setting the progress makes the ring start at zero for each
            // bind, including for a recycled holder.
            progressRing.setInitialValue(0);
            progressRing.setProgress(getProgress(asset));

            progressNumber.setText(getProgressText(asset));

            setNotificationView(notificationText, asset);

            itemView.setOnClickListener(v -> openUserCertification(asset));
        }
    }

    class UnstartedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;

        UnstartedViewHolder(@NonNull View view) {
            super(view);

            title = view.findViewById(R.id.title);
        }

        @Override
        public void bind() {
            UserCertificationAsset asset = (UserCertificationAsset) mData.get(getAdapterPosition());
            setCertificationTitle(title, asset);

            itemView.setOnClickListener(v -> {
                // Each product variable falls back to a built-in string; the subtitle's fallback
                // inserts the product email address.
                String alertTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.certification_locked_alert_title), mContext.getString(R.string.your_certifications_not_registered));
                String alertSubtitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.certification_locked_alert_subtitle), mContext.getString(R.string.for_assistance_contact_us_x, App.getInstance(mContext).getProductEmail()));

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle(alertTitle)
                        .setMessage(alertSubtitle)
                        .setPositiveButton(R.string.contact_us, (dialog, which) -> {
                            String appName = App.getInstance(mContext).getProductName();
                            // The subject and body both include the product name, and the cast
                            // needs mContext to be an Activity.
                            new Utils.SupportEmailIntentBuilder((Activity) mContext)
                                    .setSubject(mContext.getString(R.string.register_certifications, appName))
                                    .setBody(mContext.getString(R.string.need_assistance_registering_certifications, appName))
                                    .startIntent();
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            });
        }
    }
}
