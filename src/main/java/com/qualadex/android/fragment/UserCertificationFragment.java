/*
 * Shows a user's certification detail screen: a loader keyed by the navigation item's resource id
 * delivers a UserCertificationAsset, and updateView renders a next-delivery line, a dismissible
 * learn-more card, a progress card, a "core" and a "remedial" question card and, for non-trial
 * certifications, renewal and expiry dates. Tapping a question card collects its flashcards,
 * checks that every image they use is downloaded, offers a download when one is missing, then may
 * show a time-limit dialog before opening the question screen. Two default SharedPreferences flags
 * hold state: learn-more dismissal per user certification id, and the time-limit dialog per user
 * id. Every render step and click handler reads the loaded asset field, so nothing renders until
 * the load completes.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UserCertificationFragment extends BaseFragment {
    /**
     * Loader id handled in onCreateLoader and onLoadFinished; any other id is passed on to the
     * base class.
     */
    private static final int USER_CERTIFICATION_LOADER = 310;
    /**
     * Joined with the user certification id; set to true once the learn-more card is closed, so
     * later loads keep the card hidden.
     */
    private static final String USER_DISMISSED_PREF = "user_dismissed_pref_";
    /**
     * Joined with the user id; a missing entry reads as true and shows the dialog, and accepting
     * the dialog stores false.
     */
    private static final String USER_TIME_LIMITED_DIALOG_PREF = "user_time_limited_pref_";

    private View mLearnMoreCard;
    private View mCertificationProgressCard;
    private TextView mCertificationInfo;
    private View mCoreContentCard;
    private View mSecondChanceContentCard;
    private TextView mSubscriptionRenewsAt;
    private TextView mCertificationExpiration;

    /**
     * Null until onLoadFinished stores a result; updateView returns early while it is null.
     */
    private UserCertificationAsset mUserCertificationAsset;
    private SharedPreferences mSharedPreferences;

    /**
     * The navigation item's resource id later selects the certification the loader fetches, and
     * its name becomes the toolbar title.
     */
    public static UserCertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UserCertificationFragment fragment = new UserCertificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.v();
        // onActivityCreated runs after onCreateView, so the view fields are already bound when the
        // result reaches updateView.
        mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
        // Set in onCreate so it is ready before any load result or click reaches
        // renderLearnMoreCard, dismissLearnMoreCard or startQuestions.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);
        switch (id) {
            case USER_CERTIFICATION_LOADER: {
                // The navigation item's resource id picks which certification is loaded.
                return new UserCertificationLoader(mContext, mNavigationItemAsset.getResourceId());
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        mView = inflater.inflate(R.layout.fragment_user_certification_details, container, false);

        // Wire up the views.
        mCertificationInfo = mView.findViewById(R.id.certification_info);
        mLearnMoreCard = mView.findViewById(R.id.learn_more_card);
        mCertificationProgressCard = mView.findViewById(R.id.certification_progress_card);
        mCoreContentCard = mView.findViewById(R.id.core_content_card);
        mSecondChanceContentCard = mView.findViewById(R.id.second_chance_content_card);
        mSubscriptionRenewsAt = mView.findViewById(R.id.subscription_renews_at);
        mCertificationExpiration = mView.findViewById(R.id.certification_expiration);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Debug.v();
        // Destroying the loader with the view stops results from being delivered to view fields of
        // a discarded layout; onActivityCreated starts it again.
        mLoaderManager.destroyLoader(USER_CERTIFICATION_LOADER);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case USER_CERTIFICATION_LOADER: {
                // The cast assumes this loader always yields a UserCertificationAsset. A null
                // result skips both rendering and the analytics call below.
                mUserCertificationAsset = (UserCertificationAsset) data;
                // Rendering runs before the analytics event; updateView itself returns at once on
                // a null asset.
                updateView(loaderId);

                // Analytics
                if (mUserCertificationAsset != null) {
                    Analytics.getInstance().trackEvent(
                            R.string.event_viewed_certification_detail_screen,
                            mUserCertificationAsset.getCertificationAsset()
                    );
                }
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the title.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());

        switch (v.getId()) {
            // Listeners for both buttons are attached in renderLearnMoreCard.
            case R.id.learn_more_btn_close:
                dismissLearnMoreCard();
                break;
            case R.id.learn_more_button:
                // A new item carrying only the current name and the learn-more destination; no
                // resource id is set on it.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_learn_more");

                // Launch the learn more screen.
                FragmentFactory.setFragment(((Activity) mContext), navigationItemAsset);
                break;
        }
    }

    /**
     * The trial branch hides both date lines; otherwise the renewal text comes from the receipt of
     * the user's highest non-trial active purchase order and the expiry from the asset's
     * expiresAt, both using the "MMM d, yyyy" pattern. The loaderId argument is not read here.
     */
    @Override
    public void updateView(int loaderId) {
        // First we need to validate that we have user certification detail asset.
        if (mUserCertificationAsset == null) return;

        // Certification info.
        renderCertificationInfo();

        // Learn more card.
        renderLearnMoreCard();

        // Certification progress card.
        renderCertificationProgressCard();

        // Handle the core content card.
        renderCoreContentCard(mCoreContentCard, "core");

        // Handle the second chance content card.
        renderCoreContentCard(mSecondChanceContentCard, "remedial");

        // Handle showing subscription & expiration details.
        if (mUserCertificationAsset.getCertificationAsset().isTrial()) {
            // The user is on a trial, so hide the subscription details.
            mSubscriptionRenewsAt.setVisibility(View.GONE);

            // The user is on a trial, so hide the certification expiration details.
            mCertificationExpiration.setVisibility(View.GONE);
        } else {
            // The user is not on a trial, so get upgrade status details.
            UserHelper.UpgradeStatus userUpgradeStatus = UserHelper.getUpgradeStatus(mContext);

            // Set the subscription status details.
            String subscriptionDetailsString = SubscriptionHelper.getExpiresAtString(
                    mContext,
                    userUpgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseReceipt(),
                    "MMM d, yyyy"
            );
            // The expiry string from SubscriptionHelper is inserted into the subscription_x
            // resource.
            mSubscriptionRenewsAt.setText(getString(R.string.subscription_x, subscriptionDetailsString));

            // Set the certification expiration details.
            mCertificationExpiration.setText(getString(R.string.certification_expires, DateFormatUtils.format(mUserCertificationAsset.getExpiresAt(), "MMM d, yyyy")));
        }
    }

    /**
     * Builds the x_x_will_be_sent_on_x text from the certificate number, a singular or plural
     * question word and the delivery date. formatDateRange gets the same start and end, so it
     * yields a single day with weekday, date and abbreviated month, computed in UTC, so the shown
     * day is the UTC calendar day of the timestamp whatever the device time zone.
     */
    private void renderCertificationInfo() {
        Debug.v();

        // Certification info.
        // Prepare the texts.
        long nextDeliveryDate = mUserCertificationAsset.getNextQuestionsDeliveryDate();
        // Only show the info when a next delivery date is known.
        if (nextDeliveryDate > 0) {
            // Visibility is set in both branches because the view may still show the state of an
            // earlier load.
            mCertificationInfo.setVisibility(View.VISIBLE);
            String certificationNumber = mUserCertificationAsset.getCertificationAsset().getCertificateNumber();
            // A count of exactly 1 picks the singular word; 0 or 2 or more pick the plural.
            String questionsString = mContext.getString(mUserCertificationAsset.getCertificationAsset().getQuestionsPerPeriod() == 1 ? R.string.question_lower : R.string.questions_lower);
            // A new Formatter per call means no text from an earlier format call carries into this
            // one.
            String dateToString = DateUtils.formatDateRange(
                    mContext,
                    new Formatter(new StringBuilder(), Locale.getDefault()),
                    nextDeliveryDate,
                    nextDeliveryDate,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH,
                    "UTC").toString();

            mCertificationInfo.setText(mContext.getString(R.string.x_x_will_be_sent_on_x, certificationNumber, questionsString, dateToString));
        } else {
            mCertificationInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The dismissal key is the prefix plus the id, e.g. id 42 gives "user_dismissed_pref_42", so
     * each user certification remembers its own dismissal.
     */
    private void renderLearnMoreCard() {
        // Ensure we haven't cancelled the learn more card.
        if (mSharedPreferences.getBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), false)) {
            mLearnMoreCard.setVisibility(View.GONE);
            return;
        }

        // Set the icon.
        Utils.setResourceDrawableFromString(
                mContext,
                ((ImageView) mView.findViewById(R.id.learn_more_badge)),
                "ic_certification_maintenance"
        );

        // Set the texts.
        ((TextView) mView.findViewById(R.id.learn_more_title)).setText(getString(R.string.maintain_your_x_certification, mUserCertificationAsset.getCertificationAsset().getCertificateNumber()));

        // Wire up click listeners.
        mView.findViewById(R.id.learn_more_btn_close).setOnClickListener(this);
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        mView.findViewById(R.id.learn_more_button).setOnClickListener(this);

        // Display the learn more card.
        mLearnMoreCard.setVisibility(View.VISIBLE);
    }

    /**
     * The card is hidden at once while apply() writes the flag in the background; the next
     * renderLearnMoreCard call reads the flag and keeps the card hidden.
     */
    private void dismissLearnMoreCard() {
        // Update the view.
        mLearnMoreCard.setVisibility(View.GONE);
        // Update our cached preference.
        mSharedPreferences.edit().putBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), true).apply();
    }

    /**
     * With zero answered questions the details show a dimmed prompt (tertiary colour, alpha 0.4,
     * normal weight) and no listener is set; with any other count they show primary bold text,
     * e.g. 1 answered uses the singular word, and a tap opens the review screen.
     */
    private void renderCertificationProgressCard() {
        // Initialize.
        int answeredQuestions = mUserCertificationAsset.getNumberOfAnsweredQuestions();
        Debug.v("answeredQuestions: %d", answeredQuestions);

        // Set the icon.
        Utils.setResourceDrawableFromString(
                mContext,
                ((ImageView) mCertificationProgressCard.findViewById(R.id.icon)),
                "ic_certification_progress"
        );

        // Set the title text.
        ((TextView) mCertificationProgressCard.findViewById(R.id.title)).setText(R.string.certification_progress);

        // Set the details text.
        TextView detailsTextView = mCertificationProgressCard.findViewById(R.id.details);
        String finalDetails;
        // Colour, alpha and typeface are set in both branches so a re-render after the count
        // changes replaces the earlier styling.
        if (answeredQuestions == 0) {
            // Display details indicating the user has not answered any of their received questions yet.
            detailsTextView.setText(R.string.complete_questions_to_view_progress);
            detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
            detailsTextView.setAlpha(0.4f);
            detailsTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            // Set the details text.
            finalDetails = getString(R.string.review_x_completed_question_x, answeredQuestions, getString(answeredQuestions == 1 ? R.string.question_lower : R.string.questions_lower));
            detailsTextView.setText(finalDetails);
            detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            detailsTextView.setAlpha(1f);
            detailsTextView.setTypeface(null, Typeface.BOLD);
            // Wire up an on click listener.
            mCertificationProgressCard.setOnClickListener(v -> {
                CertificationAsset certificationAsset = mUserCertificationAsset.getCertificationAsset();

                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_user_certification_review");
                // The review screen receives the certification's category id as its resource id
                // and the certification asset as its extra parcelable.
                navigationItemAsset.setResourceId(certificationAsset.getCategoryId());
                navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());

                // Launch the certification review screen.
                FragmentFactory.setFragment(((Activity) mContext), navigationItemAsset);
            });
        }

        // Hide the extra details text.
        mCertificationProgressCard.findViewById(R.id.details_more).setVisibility(View.GONE);

        // Set the view's visibility.
        mCertificationProgressCard.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the asset's available questions by type: with questionType "core" and questions typed
     * core, remedial, core, the requested list gets 2 and the additional list 1. Each question
     * becomes a FlashcardAsset holding only its id and the certification's category id. The size
     * of the requested list decides the details text and whether the card is enabled.
     */
    private void renderCoreContentCard(@NonNull View cardView, @NonNull String questionType) {
        // Initialize.
        // Questions of the requested type.
        ArrayList<FlashcardAsset> availableFlashcards = new ArrayList<>();
        // Questions of any other type.
        ArrayList<FlashcardAsset> additionalFlashcards = new ArrayList<>();
        for (CertificationFlashcardAsset certificationFlashcardAsset : mUserCertificationAsset.getAvailableQuestions()) {
            FlashcardAsset flashcardAsset = new FlashcardAsset();
            flashcardAsset.setId(certificationFlashcardAsset.getId());
            flashcardAsset.setCategoryId(mUserCertificationAsset.getCertificationAsset().getCategoryId());
            // Calling equals on the non-null questionType means a question with a null type lands
            // in the additional list instead of throwing.
            if (questionType.equals(certificationFlashcardAsset.getQuestionType())) {
                availableFlashcards.add(flashcardAsset);
            } else {
                additionalFlashcards.add(flashcardAsset);
            }
        }
        int totalAvailable = availableFlashcards.size();
        Debug.v("%s questions available: %d; Additional questions available: %d",
                questionType, totalAvailable, additionalFlashcards.size());

        // Set the icon and title properties.
        ImageView iconImageView = cardView.findViewById(R.id.icon);
        TextView titleTextView = cardView.findViewById(R.id.title);
        // Any other questionType leaves the icon and title as they are; updateView only passes
        // "core" and "remedial".
        switch (questionType) {
            case "core":
                // Set the icon.
                Utils.setResourceDrawableFromString(
                        mContext,
                        iconImageView,
                        "ic_certification_content"
                );
                // Set the title text.
                titleTextView.setText(AssetHelper.loadProductVar(
                        mContext,
                        getString(R.string.core_content_title),
                        getString(R.string.core_app_content, App.getInstance(mContext).getName())
                ));
                break;
            case "remedial":
                // Set the icon.
                Utils.setResourceDrawableFromString(
                        mContext,
                        iconImageView,
                        "ic_certification_remedial"
                );
                // Set the title text.
                titleTextView.setText(R.string.second_chance_content);
                break;
        }

        // Set the destination click listener.
        cardView.setOnClickListener(v -> {
            Debug.v();
            startQuestions(questionType, availableFlashcards, additionalFlashcards);
        });

        // Set the view's details, along with visibility.
        TextView detailsTextView = cardView.findViewById(R.id.details);
        TextView detailsMoreTextView = cardView.findViewById(R.id.details_more);
        String finalDetails;
        // A positive count builds text such as the x_unanswered string for 3 followed by a space
        // and the plural question word.
        if (totalAvailable > 0) {
            // Set the details content + view visibility.
            finalDetails = Utils.buildString(
                    getString(R.string.x_unanswered, totalAvailable), " ",
                    getString(totalAvailable == 1 ? R.string.question_lower : R.string.questions_lower)
            );
            detailsTextView.setText(finalDetails);
            detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            detailsTextView.setAlpha(1f);
            detailsMoreTextView.setVisibility(View.GONE);
            // Enabling the card lets the click listener fire; the else branch disables it so a
            // card with no requested questions ignores taps.
            cardView.setEnabled(true);
        } else {
            // Inputs based on request type, then set the details content + view visibility.
            switch (questionType) {
                case "core":
                    detailsTextView.setText(getString(R.string.all_caught_up));
                    detailsMoreTextView.setText(getString(R.string.notify_when_next_question_available));
                    detailsMoreTextView.setVisibility(View.VISIBLE);
                    break;
                case "remedial":
                    // Html.fromHtml renders the markup contained in the string resource.
                    detailsTextView.setText(Html.fromHtml(getString(R.string.return_soon_for_missed_credits)));
                    detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                    detailsTextView.setAlpha(0.4f);
                    detailsMoreTextView.setVisibility(View.GONE);
                    break;
            }
            cardView.setEnabled(false);
        }

        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Merges the requested and additional questions, collects the image URLs used by those stored
     * locally, and asks to download them if any is missing. After a successful download the method
     * calls itself with the same arguments, so the image check runs again before going on. With
     * all images present it opens the question screen, first showing the time-limit dialog while
     * that user's flag is still true.
     */
    private void startQuestions(@NonNull String questionType,
                                @NonNull ArrayList<FlashcardAsset> availableFlashcards,
                                @NonNull ArrayList<FlashcardAsset> additionalFlashcards) {
        Debug.v();

        // Initialize.
        // Questions of the requested type come first.
        ArrayList<FlashcardAsset> flashcardsToStart = new ArrayList<>(availableFlashcards);
        flashcardsToStart.addAll(additionalFlashcards);
        Debug.v("flashcardsToStart: %s", flashcardsToStart);

        // Collect the image URLs used by the locally available flashcards.
        HashSet<String> imageUrls = new HashSet<>();
        for (FlashcardAsset flashcardAsset : flashcardsToStart) {
            // A flashcard not found locally adds no URLs, so its images are not checked.
            FlashcardAsset localFlashcardAsset = AssetHelper.loadFlashcard(mContext, flashcardAsset.getId(), flashcardAsset.getCategoryId(), false, false, false);
            if (localFlashcardAsset != null) {
                // Check image assets.
                ArrayList<ImageAsset> imageAssets = AssetHelper.loadImages(mContext.getContentResolver(), localFlashcardAsset.getId());
                for (ImageAsset imageAsset : imageAssets) {
                    String imageUrl = imageAsset.getUrl();
                    if (!TextUtils.isEmpty(imageUrl))  {
                        imageUrls.add(imageUrl);
                    }
                }

                // Check embedded image assets.
                org.jsoup.nodes.Document jsoupDocument = Utils.createJsoupDocument(localFlashcardAsset.getQuestion());
                // Images.
                Elements jsoupImages = jsoupDocument.getElementsByTag("img");
                for (Element jsoupImage : jsoupImages) {
                    String imageUrl = jsoupImage.attr("src");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrls.add(imageUrl);
                    }
                }
            }
        }

        // See if local content requires any updates.
        Debug.v("imageUrls: %s", imageUrls);
        boolean hasMissingImages = false;
        // Stops at the first URL not yet downloaded, since one is enough to show the dialog.
        for (String imageUrl : imageUrls) {
            if (!Utils.verifyImageDownloaded(mContext, imageUrl, false)) {
                // Break early, since we know the result.
                hasMissingImages = true;
                break;
            }
        }
        Debug.v("missingImages: %b", hasMissingImages);

        if (hasMissingImages) {
            // Present the user with a dialog to download now.
            new CustomDialogFragment.Builder(mContext)
                    .setIcon(R.drawable.ic_alert)
                    .setTitle(R.string.missing_images)
                    .setSubTitle(R.string.missing_images_text)
                    .setPositiveButton(R.string.download_now, (dialog1, which) -> {
                        Debug.v();

                        // Initialize and display the download dialog.
                        LoadingDialogFragment downloadLoadingDialogFragment = LoadingDialogFragment.newInstance(getString(R.string.downloading_images_please_wait));
                        downloadLoadingDialogFragment.show(mContext);

                        // Download all of the image URLs.
                        UserUtils.downloadImageUrls(mContext, imageUrls, downloadSuccessful -> {
                            Debug.v("successful: %b", downloadSuccessful);

                            // Important that our context is still valid.
                            if (mContext == null) return;

                            // Cancel the dialog.
                            downloadLoadingDialogFragment.cancel();

                            if (downloadSuccessful) {
                                // Re-entering repeats the image check; when every image is now
                                // present it moves on to the time-limit dialog or the launch.
                                startQuestions(questionType, availableFlashcards, additionalFlashcards);
                            } else {
                                Toast.makeText(mContext, R.string.unable_to_download_images, Toast.LENGTH_LONG).show();
                            }
                        });
                    })
                    .setNeutralButton(R.string.maybe_later, (dialog12, which) -> Debug.v())
                    .create()
                    .show();
        } else {
            // The flag defaults to true, so the dialog appears on the first start for each user
            // id.
            if (mSharedPreferences.getBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), true)) {
                new CustomDialogFragment.Builder(mContext)
                        .setGraphicLayout(R.layout.question_timer_view_pop_up)
                        .setTitle(R.string.certification_dialog_time_limited_title)
                        .setSubTitle(R.string.certification_dialog_time_limited_subtitle)
                        .setPositiveButton(R.string.certification_dialog_time_limited_action, (dialog1, which) -> {
                            Debug.v();
                            // The flag is stored as false before launching, so later starts go
                            // straight to the question screen.
                            mSharedPreferences.edit().putBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), false).apply();
                            // Launch the certification questions to begin review.
                            startQuestions(flashcardsToStart);

                            // Analytics.
                            Analytics.getInstance().trackEvent(
                                    R.string.event_selected_button_on_alert_screen,
                                    mUserCertificationAsset.getCertificationAsset()
                            );
                        })
                        .create()
                        .show();
            } else {
                // Launch the certification questions to begin review.
                startQuestions(flashcardsToStart);
            }

            // Analytics.
            if ("core".equals(questionType)) {
                Analytics.getInstance().trackEvent(
                        R.string.event_selected_core_ase_content,
                        mUserCertificationAsset.getCertificationAsset()
                );
            }
        }
    }

    /**
     * Builds an item with the user certification id, the certification's display name, the
     * question destination and the certification asset as extra parcelable, and hands
     * FragmentFactory the merged flashcard list.
     */
    private void startQuestions(ArrayList<FlashcardAsset> flashcardsToStart) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(mUserCertificationAsset.getId());
        navigationItemAsset.setName(mUserCertificationAsset.getCertificationAsset().getDisplayName());
        navigationItemAsset.setNavigationDestination("internal_user_certification");
        navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());

        // Launch the certification questions to begin review.
        FragmentFactory.setFragment(((Activity) mContext), navigationItemAsset, flashcardsToStart);
    }
}
