/*
 * Builds the RecyclerView rows for the back of a flashcard: a row saying whether the user answered
 * correctly, answers marked correct or incorrect, and, when the card has rationale text, an
 * explanation row with mnemonic, image and scratchpad buttons. Row positions depend on the
 * collapsed flag. Position 0 is the status row. The toggle sits at 1 when collapsed and at 2 when
 * expanded, and the explanation is second to last. Every other row is created and bound by
 * FlashcardAdapter. Tapping the toggle flips the flag and notifies RecyclerView of the one row
 * added or removed. updateLockedRationales sets a lock flag that the explanation row and each
 * answer's rationale read on every bind.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter containing all views on the back of the flashcard.
 */
public class FlashcardBackAdapter extends FlashcardAdapter {

    /**
     * Starts true, so the question row is hidden on first display. toggleQuestion flips it, and
     * getItemCount, getItemViewType and getAnswersItemOffset all read it to shift rows by one.
     */
    boolean mQuestionCollapsed = true;

    /**
     * May be null. When present, the association callback in bindExplanationView writes the id of
     * a viewed asset into it, and toggleQuestion passes it with the show-question event.
     */
    HashMap<String, String> mAnalyticsProperties;
    /**
     * Scratchpad button of the most recently bound explanation row, kept so updateCategory can
     * re-render it. It stays null until an explanation row has been bound.
     */
    private View mExplanationScratchpadButton;

    /**
     * False until updateLockedRationales sets it. bindExplanationView and
     * renderMultipleChoiceAnswers read it on every bind to dim rationale text and show a lock
     * overlay.
     */
    private boolean bLockRationale;

    public FlashcardBackAdapter(@NonNull Context context, @Nullable HashMap<String, String> analyticsProperties) {
        super(context);

        // The map reference is stored as given, so entries put into it here are visible to any
        // other holder of the same map.
        mAnalyticsProperties = analyticsProperties;
    }

    /**
     * Lets the superclass apply the new category first, then re-renders the scratchpad button of
     * the last bound explanation row, because that row is not rebound by this call.
     */
    @Override
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        super.updateCategory(categoryAsset);

        // Update scratchpad buttons.
        renderScratchpadButton(mExplanationScratchpadButton);
    }

    /**
     * Number of rows above the first answer row: the toggle, the status row, plus one more while
     * expanded. Collapsed gives 1 + 1 + 0 = 2, and expanded gives 1 + 1 + 1 = 3.
     */
    @Override
    int getAnswersItemOffset() {
        /* Offsets field and spacer view.
         * (!mQuestionCollapse ? 1 : 0) => spacer views
         * 1 => toggle view
         */
        return 1 + (hasQuestionStatusView() ? 1 : 0) + (!mQuestionCollapsed ? 1: 0);
    }

    /**
     * Count passed to notifyItemRangeInserted and notifyItemRangeRemoved in toggleQuestion. It has
     * to equal the one row the collapsed flag adds in getItemCount and getAnswersItemOffset, or
     * RecyclerView's positions drift from the adapter's.
     */
    int getCollapsibleItemCount() {
        return 1; /* field is the only collapsible item */
    }

    @Override
    public int getItemCount() {
        // Adds this class's extra rows to the superclass count: the explanation, the row added
        // while expanded, and the status row. With a superclass count of 5, rationale present and
        // the question collapsed, the total is 5 + 1 + 0 + 1 = 7.
        return super.getItemCount() + (hasExplanationView() ? 1 : 0) + (!mQuestionCollapsed ? 1 : 0)  + (hasQuestionStatusView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // 1 => question status, 2 => toggle, 3 => spacers, 5 => explanation.
        if (position == 0) {
            // The status row takes position 0 whatever hasQuestionStatusView returns.
            return 1;
        }

        if (position == 1) {
            // Collapsed, the toggle takes position 1. Expanded, position 1 gets type 3, which this
            // class leaves to the superclass to create and bind.
            return !mQuestionCollapsed ? 3 : 2;
        }

        if (position == 2) {
            // Expanded, the toggle is pushed down to position 2. Collapsed, position 2 is already
            // a superclass row.
            return mQuestionCollapsed ? super.getItemViewType(position) : 2;
        }

        // The explanation is second to last, so the final row stays with the superclass. With
        // seven rows, position 5 is the explanation and position 6 goes to the superclass.
        if (position == (getItemCount() - 2) && hasExplanationView()) {
            return 5;
        }

        return super.getItemViewType(position);
    }

    boolean hasExplanationView() {
        // A null or empty rationale means no explanation row, which also drops one from
        // getItemCount.
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
    }

    boolean hasQuestionStatusView() {
        // Constant true, so the status row is always counted in getItemCount and
        // getAnswersItemOffset.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the same type numbers that getItemViewType returns. Type 3 and every other
        // type fall through to the superclass, which binds the answer rows.
        switch(getItemViewType(position)) {
            case 1:
                bindQuestionStatusHolder((QuestionStatusHolder)viewHolder);
                break;
            case 2:
                bindToggleItem((ToggleQuestionViewHolder)viewHolder);
                break;
            case 5:
                bindExplanationView((ExplanationHolder)viewHolder);
                break;
            default:
                super.onBindViewHolder(viewHolder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type inflates its own layout, and the holder class made here must match the cast
        // made for the same type in onBindViewHolder.
        switch(viewType) {
            case 1:
                return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));
            case 2:
                return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));
            case 5:
                return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }

    }

    @Override
    void renderQuestion(@NonNull QuestionHolder questionHolder) {
        Debug.v();
        // Setup question container description.
        questionHolder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry answerNumericEntry) {
        Debug.v();

        // Determine if user answered correctly.
        boolean bAnsweredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // Setup user answer.
        numericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        numericEntryAnswerHolder.userAnswerStatus.setImageResource(bAnsweredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        numericEntryAnswerHolder.userAnswerStatus.setContentDescription(mContext.getString(bAnsweredCorrectly ? R.string.correct : R.string.incorrect));
        numericEntryAnswerHolder.userAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        numericEntryAnswerHolder.userAnswer.setBackgroundResource(bAnsweredCorrectly ? R.color.accent_four : R.color.accent_two);
        // Disabling the field keeps the user's entry on display without letting it take input.
        numericEntryAnswerHolder.userAnswer.setEnabled(false);

        // Check if user did not answer correctly.
        if (!bAnsweredCorrectly) {
            // Setup correct answer.
            numericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            numericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            numericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // Check that numeric entry model exists for this answer.
            if (answerNumericEntry != null) {
                // Populate unit and numeric fields of answer.
                numericEntryAnswerHolder.correctAnswer.setText(answerNumericEntry.getNumeric());
                // With a null numeric entry, the correct-answer block is still made visible, but
                // its value and unit text are not set here.
                numericEntryAnswerHolder.correctAnswerUnit.setText(answerNumericEntry.getUnit());
            }
        }
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull final FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder){
        Debug.v();

        // Determine if user answered correctly.
        boolean bAnsweredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // Setup user answer.
        fractionNumericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        fractionNumericEntryAnswerHolder.userAnswerStatus.setImageResource(
                bAnsweredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        fractionNumericEntryAnswerHolder.userAnswerStatus.setContentDescription(
                mContext.getString(bAnsweredCorrectly ? R.string.correct : R.string.incorrect));

        // Colour and background are resolved once and applied to both numerator and denominator,
        // so the two fields match.
        int textColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int background = bAnsweredCorrectly ? R.color.accent_four : R.color.accent_two;

        fractionNumericEntryAnswerHolder.userAnswerNumerator.setTextColor(textColor);
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setBackgroundResource(background);
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setEnabled(false);

        fractionNumericEntryAnswerHolder.userAnswerDenominator.setTextColor(textColor);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setBackgroundResource(background);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setEnabled(false);

        // Check if user did not answer correctly.
        if (!bAnsweredCorrectly) {
            // Setup correct answer.
            fractionNumericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            fractionNumericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            fractionNumericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

            // Populate unit and numeric fields of answer.
            ArrayList<AnswerAsset> answerAssets = mFlashcardAsset.getAnswers();
            // We expect there to be only one answer for a question with fraction numeric entry type
            AnswerAsset answerAsset = answerAssets.get(0);
            // Reads the first answer only, so a wrong fraction answer needs the card to have at
            // least one answer; with an empty list, get(0) throws.
            AnswerNumericEntry answerNumericEntry = answerAsset.getAnswerAsNumericEntry();
            // add correct numerator and denominator to the text view
            fractionNumericEntryAnswerHolder.correctAnswerNumerator.setText(answerNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.correctAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset answerAsset, int position, int parentPosition) {
        // Holders are recycled, so the hide view and icon state are reset first. Without the
        // reset, a row could keep the correct or incorrect state of an answer it showed before.
        Debug.v();

        // Reset select answer indicator.
        multipleChoiceAnswerHolder.answerHideView.setVisibility(View.INVISIBLE);

        // Reset icon status for revalidation.
        multipleChoiceAnswerHolder.answerStatusView.setImageState(new int[]{}, false);

        // Check if (is-selected or correct) icon status.
        if (answerAsset.getCorrect()) {
            // Set status icon.
            multipleChoiceAnswerHolder.answerStatusView.setImageState(new int[]{R.attr.state_correct}, true);
            // A correct answer is marked correct whether or not the user selected it, and this
            // branch wins over the selected check below. An answer that is neither correct nor
            // selected keeps the empty icon state.
            multipleChoiceAnswerHolder.answerStatusView.setContentDescription("Correct");

            // Set status tag.
            setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, parentPosition, "correct");
        } else if (answerAsset.isSelected()) {
            // Set status icon.
            multipleChoiceAnswerHolder.answerStatusView.setImageState(new int[]{R.attr.state_incorrect}, true);
            // Reached only for an answer the user selected that is not correct.
            multipleChoiceAnswerHolder.answerStatusView.setContentDescription("Incorrect");

            // Set status tag.
            setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, parentPosition, "incorrect");
        }

        // Check if answer has rationale.
        if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
            // Set rationale overlay lock status.
            if (bLockRationale) {
                // While locked, the rationale text is drawn at half opacity beneath a visible
                // overlay. Unlocked restores full opacity and removes the overlay from layout.
                multipleChoiceAnswerHolder.answerRationaleView.setTextAlpha(0.5f);
                multipleChoiceAnswerHolder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
            } else {
                multipleChoiceAnswerHolder.answerRationaleView.setTextAlpha(1.0f);
                multipleChoiceAnswerHolder.answerRationaleViewOverlay.setVisibility(View.GONE);
            }

            // Setup rationale text.
            multipleChoiceAnswerHolder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());

            // Show rationale holder.
            multipleChoiceAnswerHolder.answerRationaleHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView statusView, int position, int base) {
        ArrayList<AnswerAsset> answerAssets = mFlashcardAsset.getAnswers();

        // position is the adapter position and base is the position of the first answer row, so
        // index is zero-based into the answer list.
        int index = position - base;
        // An answer counts as correct when its one-based correct order equals its place in the
        // list. With base 3 and position 5, index is 2, and the row is correct only if
        // getCorrectOrder() returns 3.
        int iconId = answerAssets.get(index).getCorrectOrder() == (index + 1) ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect;

        statusView.setImageResource(iconId);
        // The chosen drawable id is also stored as the view's tag, so it can be read back from the
        // view later.
        statusView.setTag(iconId);
    }

    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset answer, int maxImageSize) {
        Debug.v();

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // With no recorded state there is no user point, so neither target marker is shown.
        if (flashcardState == null) {
            return;
        }

        // The user's chosen point, in the coordinates of the full-size image.
        HotspotEntry hotspot = flashcardState.getRawAnswerDataAsHotspotEntry();

        Debug.v("hotspot: %s", hotspot);

        boolean correct = hotspot.isAnsweredCorrectly(answer);
        Debug.v("correct: %b", correct);

        // Get image target size.
        int imageTargetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        // Get the scale for the image.
        float scale = (float)maxImageSize / (float)answer.getWidth();

        Debug.v("Scale: %s", scale);

        // Setup selected point view.
        holder.hotspotTarget.setVisibility(View.VISIBLE);
        // The stored point is scaled to the displayed image and shifted by half the target size,
        // so the marker is centred on it. With maxImageSize 600 and an image width of 1200, scale
        // is 0.5. A point at x 400 lands at 200, and a target size of 48 puts the left edge at
        // 176.
        holder.hotspotTarget.setX((int) (hotspot.getX() * scale) - (imageTargetSize / 2));
        // Y is scaled by the same width-based factor as X.
        holder.hotspotTarget.setY((int) (hotspot.getY() * scale) - (imageTargetSize / 2));
        holder.hotspotTarget.setImageResource(correct ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
        // The description carries the scaled coordinates without the half-target shift.
        holder.hotspotTarget.setContentDescription((hotspot.getX() * scale) + "," + (hotspot.getY() * scale));

        // Check if correct point exists.
        if (!correct) {
            // Setup correct point view.
            holder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
            // The correct marker is centred on the midpoint of the answer rectangle. With x1 100,
            // x2 300 and scale 0.5, the midpoint 200 scales to 100, and subtracting half of a 48
            // target gives 76.
            holder.hotspotTargetCorrect.setX(((answer.getX1() + ((answer.getX2() - answer.getX1()) / 2)) * scale) - (imageTargetSize / 2));
            holder.hotspotTargetCorrect.setY(((answer.getY1() + ((answer.getY2() - answer.getY1()) / 2)) * scale) - (imageTargetSize / 2));
            holder.hotspotTargetCorrect.setContentDescription(((answer.getX1() + ((answer.getX2() - answer.getX1()) / 2)) * scale) + "," + ((answer.getY1() + ((answer.getY2() - answer.getY1()) / 2)) * scale));
        }
    }

    private void bindExplanationView(@NonNull final ExplanationHolder explanationHolder) {
        Debug.v();

        // The rationale is both rendered and used as the whole row's content description.
        explanationHolder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
        explanationHolder.itemView.setContentDescription(mFlashcardAsset.getRationale());

        // Determine if user answered correctly.
        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

        // The mnemonic and image buttons take correct or incorrect backgrounds from the same
        // correctness result.
        renderMnemonicButton(explanationHolder.mnemonicButton, answeredCorrectly);
        renderImageButton(explanationHolder.imageButton, answeredCorrectly);

        // Setup asset associations.
        explanationHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "rationale", (associable) -> {
            // Add event for analytics.
            if (mAnalyticsProperties != null) {
                // Each viewed association writes under the same key, so the map keeps only the
                // last asset id viewed.
                mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(associable.getAssetId()));
            }
        });

        // Setup explanation scratchpad button.
        mExplanationScratchpadButton = explanationHolder.scratchpadButton;
        // Stored before rendering, so a later updateCategory re-renders this same button.
        renderScratchpadButton(mExplanationScratchpadButton);

        // Check if Explanations/Rationale should locked.
        if (bLockRationale) {
            // Show overlay.
            explanationHolder.rationaleOverlayLockView.setVisibility(View.VISIBLE);

            // Get app model.
            AppAsset appAsset = App.getInstance(mContext);

            // Set custom alert title variable or use fallback.
            explanationHolder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(
                    mContext,
                    mContext.getString(R.string.locked_rationale_alert_title),
                    mContext.getString(R.string.explanation_locked)
            ));

            // Set upgrade text based on business model.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                // Check if is has a trial period.
                if (appAsset.getSubscriptionTrialPeriod() > 0) {
                    // Set message and button text for trial.
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    // Trial wording is used only when the trial period is above zero. Zero or less
                    // falls back to plain subscription wording.
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                } else {
                    // Set message and button text for subscription.
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            } else {
                // Set message and button text for one time purchase.
                explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                // Any purchase type name other than exactly Subscription, including null, lands
                // here, because equals is called on the literal.
                explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }

            // Check if there is a custom alert body variable.
            String lockedRationaleAlertBody = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.locked_rationale_alert_body),
                null
            );
            // A product variable for the body, when set, replaces whichever message the
            // purchase-type branch chose above. With the null fallback, an unset variable leaves
            // that message in place.
            if (lockedRationaleAlertBody != null) {
                // Set custom message body.
                explanationHolder.rationaleOverlayLockMessageView.setText(lockedRationaleAlertBody);
            }

            // Set button on click listener.
            explanationHolder.rationaleOverlayLockButton.setOnClickListener((v) -> FragmentFactory.showUpgradeScreen(
                    mContext,
                    mContext.getString(R.string.property_upgrade_screen_source_locked_rationale),
                    String.valueOf(mFlashcardAsset.getId())
            ));
        } else {
            // Hide overlay.
            explanationHolder.rationaleOverlayLockView.setVisibility(View.GONE);
        }
    }

    /**
     * Only relabels the toggle text and arrow from the current flag. The row insertions and
     * removals are made in toggleQuestion.
     */
    private void bindToggleItem(ToggleQuestionViewHolder holder) {
        if (mQuestionCollapsed) {
            toggleViewCollapse(holder.toggleTextView);
        } else {
            toggleViewExpand(holder.toggleTextView);
        }
    }

    private void bindQuestionStatusHolder(@NonNull QuestionStatusHolder holder) {
        Debug.v();

        // With no answers, the row is left as inflated, with no colour or text set.
        if (!mFlashcardAsset.getAnswers().isEmpty()) {
            boolean answeredCorrectly;

            // The result is cached on the row's view tag the first time it is computed. Later
            // binds of the same view reuse the tag instead of calling Utils.isAnsweredCorrectly
            // again.
            Object tag = holder.itemView.getTag();
            if (tag == null) {
                answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
                holder.itemView.setTag(answeredCorrectly);
            } else {
                answeredCorrectly = (boolean) tag;
            }
            Debug.v("Answered correctly: %b", answeredCorrectly);

            holder.questionStatusHolder.setBackgroundResource(answeredCorrectly ? R.color.accent_four : R.color.accent_two);
            holder.questionStatus.setText(answeredCorrectly ? R.string.correct : R.string.incorrect);
            holder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(answeredCorrectly ? R.drawable.icon_correct : R.drawable.icon_incorrect, 0, 0, 0);
            // Tags the status text so it can be found by this tag value.
            holder.questionStatus.setTag("tag_question_status");
        }
    }

    private void renderMnemonicButton(@NonNull ImageView mnemonicButton, boolean bAnsweredCorrectly) {
        Debug.v();

        // Check if hiding the Mnemonic button via product variable.
        boolean bHideMnemonic = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.practice_questions_rationale_mnemonic_button_hide), false);

        // Load mnemonics.
        final ArrayList mnemonicAssets = mFlashcardAsset.getMnemonics();

        // Check if hiding or if no mnemonics exist.
        if (bHideMnemonic || mnemonicAssets.size() <= 0) {
            // Returns early, leaving the button's visibility untouched, when a product variable
            // hides mnemonics or the card has none.
            return;
        }

        // Reveal and setup mnemonics button.
        mnemonicButton.setVisibility(View.VISIBLE);
        mnemonicButton.setBackgroundResource(bAnsweredCorrectly ? R.drawable.btn_icon_mnemonic_correct : R.drawable.btn_icon_mnemonic_incorrect);
        // The click handler casts mContext to FragmentActivity to reach its fragment manager, so
        // the adapter must be built with such a context for the dialog to open.
        mnemonicButton.setOnClickListener((view) -> {
            Debug.v("View mnemonics");

            // Create mnemonics dialog.
            MnemonicsDialogFragment dialog = MnemonicsDialogFragment.newInstance(mnemonicAssets);

            // Create and show dialog.
            dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), MnemonicsDialogFragment.class.getSimpleName());
        });
    }

    private void renderImageButton(@NonNull ImageView imageButton, boolean bAnsweredCorrectly) {
        Debug.v();

        // Check if disabling images via product variable.
        boolean bDisableImages = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_image_ids), false);
        // When images are disabled, the button is left as it is and no list is built.
        Debug.v("disableImages: %s", bDisableImages);

        // Check if disabling images.
        if (!bDisableImages) {
            // Combine images and media attachments.
            ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
            // Card images come first, then only those attachments whose content type MediaHelper
            // reports as an image, in list order.
            assetAssociables.addAll(mFlashcardAsset.getImages());
            for (AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments()) {
                // Check if type is an image.
                if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                    // Add image to attachments.
                    assetAssociables.add(attachmentAsset);
                }
            }

            // Check if images exist.
            if (assetAssociables.size() > 0) {
                // Reveal and setup image button.
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setBackgroundResource(
                        bAnsweredCorrectly ? R.drawable.btn_icon_pic_correct : R.drawable.btn_icon_pic_incorrect
                );
                // The list built above is captured by the click handler and handed to the images
                // dialog on each tap.
                imageButton.setOnClickListener((v) -> {
                    Debug.v("View image");

                    // Show images dialog.
                    ImagesDialogFragment.newInstance(assetAssociables).show(((FragmentActivity) mContext).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                });
            }
        }
    }

    private void toggleQuestion() {
        Debug.v();
        // The flag is flipped before any notification, so getItemCount and getItemViewType already
        // report the new layout when RecyclerView asks.
        mQuestionCollapsed = !mQuestionCollapsed;

        int collapseItemCount = getCollapsibleItemCount();
        
        if (mQuestionCollapsed) {
            Debug.v("Removing question and status");

            // Collapsing removes the one row at position 1, and expanding inserts one there, using
            // the count from getCollapsibleItemCount.
            notifyItemRangeRemoved(1, collapseItemCount);
        } else {
            Debug.v("Inserting question and status");

            notifyItemRangeInserted(1, collapseItemCount);

            // The show-question event is tracked only when expanding, never when collapsing.
            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }

        // Rebinds the toggle at its new position so its label and arrow follow the flag. Collapsed
        // gives 0 + 1 = 1 and expanded gives 1 + 1 = 2, matching getItemViewType.
        notifyItemChanged((mQuestionCollapsed ? 0 : collapseItemCount) + 1);
    }

    private void toggleViewCollapse(@NonNull TextView toggleViewText) {
        // Collapsed state: the label offers to view the question, with a downward arrow at the
        // end.
        toggleViewText.setText(mContext.getString(R.string.view_question));
        toggleViewText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
    }

    private void toggleViewExpand(@NonNull TextView toggleViewText) {
        // Expanded state: the label offers to hide the question, with an upward arrow at the end.
        toggleViewText.setText(mContext.getString(R.string.hide_question));
        toggleViewText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
    }

    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {
        View toggleQuestionButton;
        TextView toggleTextView;

        ToggleQuestionViewHolder(View itemView) {
            super(itemView);

            toggleQuestionButton = itemView.findViewById(R.id.toggle_button);
            // The listener is attached once, when the holder is made. It calls toggleQuestion,
            // which works from the adapter's flag rather than this holder's position.
            toggleQuestionButton.setOnClickListener((view) -> toggleQuestion());

            toggleQuestionButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_toggle_question));

            toggleTextView = itemView.findViewById(R.id.toggle_text);
        }
    }

    public class QuestionStatusHolder extends RecyclerView.ViewHolder {
        /**
         * Container whose background shows the correct or incorrect colour, separate from the text
         * view that carries the label and icon.
         */
        View questionStatusHolder;
        TextView questionStatus;

        QuestionStatusHolder(View itemView) {
            super(itemView);

            questionStatusHolder = itemView.findViewById(R.id.question_status_holder);
            questionStatus = itemView.findViewById(R.id.question_status);
        }
    }

    private class ExplanationHolder extends RecyclerView.ViewHolder {
        ContentSmartView explanation;
        AssetAssociationFlexboxLayout associationsHolderView;

        ImageView mnemonicButton;
        ImageView imageButton;
        ImageView scratchpadButton;

        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;

        ExplanationHolder(View itemView) {
            super(itemView);

            explanation = itemView.findViewById(R.id.explanation);
            mnemonicButton = itemView.findViewById(R.id.btn_view_mnemonics);
            imageButton = itemView.findViewById(R.id.btn_view_image);
            scratchpadButton = itemView.findViewById(R.id.scratchpad_button);

            rationaleOverlayLockView = itemView.findViewById(R.id.rationale_overlay_lock);

            // Title, message and button are looked up inside the lock overlay, not across the
            // whole row.
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);

            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    public void updateLockedRationales(boolean bLockRationales) {
        bLockRationale = bLockRationales;
        // A full rebind is used because the lock affects both the explanation row and each
        // answer's rationale overlay.
        notifyDataSetChanged();
    }
}
