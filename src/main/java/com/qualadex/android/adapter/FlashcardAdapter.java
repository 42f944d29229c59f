/*
 * Feeds a RecyclerView that shows one flashcard: a question row at position 0, one row per answer
 * (or per blank-text row, or a single hotspot row), then a footer. The question type string of the
 * current FlashcardAsset picks both the holder class made in onCreateViewHolder and the setup
 * method run in onBindViewHolder, so every answer row shares one view type. Setup methods bind the
 * shared data, then call package-private render hooks and updateSubmitButtonState, whose bodies
 * are empty in this class. Taps and text input are written back into the answer assets or the
 * flashcard state, and updateFlashcard and updateCategory swap the model and re-render.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.QuestionTimer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_QUESTION_STATUS = 1;
    public static final int TYPE_TOGGLE_QUESTION = 2;
    public static final int TYPE_QUESTION = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_EXPLANATION = 5;
    public static final int TYPE_DISCUSSION_ITEM = 6;
    public static final int TYPE_FOOTER = 7;

    /**
     * Set once in the constructor; the scratchpad, case and exhibit clicks cast it to
     * FragmentActivity or Activity, so the adapter needs to be built with such an activity.
     */
    Context mContext;
    /**
     * Starts as an empty asset and is replaced by updateFlashcard; every count, holder choice and
     * bind reads the question type and answers from whichever instance is current.
     */
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();
    LayoutInflater mLayoutInflater;
    private CategoryAsset mCategoryAsset = new CategoryAsset();
    /**
     * Scratchpad button of the last bound question row, kept so updateCategory can re-render it
     * without a rebind; null until the question row is first bound.
     */
    private View mScratchPadButton;
    /**
     * Set in onAttachedToRecyclerView; updateFlashcard uses it to set the adapter again when the
     * question type changes, and skips that step while it is null.
     */
    private RecyclerView mRecyclerView;
    /**
     * Computed in updateFlashcard; when true the multiple choice icons use checkbox drawables
     * instead of radio ones and the question row shows its select-all-that-apply view.
     */
    boolean mIsSata;
    /**
     * Read once from the product variable in the constructor, with false as default; when true the
     * multiple choice icons use the lettered drawables that carry the answer number in their
     * names.
     */
    private boolean mUsesMultipleChoiceLetters;

    FlashcardAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.uses_answer_choice_letters), false);
    }

    class QuestionHolder extends RecyclerView.ViewHolder {
        QuestionTimer questionTimer;
        View questionContainer;
        ViewGroup attachmentHolder;
        ContentSmartView question;
        Button caseButton;
        Button exhibitButton;
        View scratchPadButton;
        View selectAllThatApply;
        AssetAssociationFlexboxLayout associationsHolderView;

        QuestionHolder(View itemView) {
            super(itemView);

            questionTimer = itemView.findViewById(R.id.question_timer);
            questionContainer = itemView.findViewById(R.id.question_container);
            attachmentHolder = itemView.findViewById(R.id.attachments_holder);
            question = itemView.findViewById(R.id.question);
            caseButton = itemView.findViewById(R.id.btn_case);
            exhibitButton = itemView.findViewById(R.id.btn_exhibit);
            scratchPadButton = itemView.findViewById(R.id.scratchpad_button);
            selectAllThatApply = itemView.findViewById(R.id.select_all_that_apply);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Returns true here, so getItemCount adds one footer row after the answers.
     */
    boolean hasFooterView() {
        return true;
    }

    @Override
    public int getItemCount() {
        // Add one for question holder
        int count = getAnswersItemCount() + 1;
        // Example: four multiple choice answers give 4 + 1 + 1 = 6 rows, with the question at 0,
        // the answers at 1 to 4 and the footer at 5.
        if (hasFooterView()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only three types come out here: question at position 0, footer at the last position, and
        // answer for every position between them.
        int type = TYPE_ANSWER;
        // Add one for question holder
        if (position == 0) {
            type = TYPE_QUESTION;
        } else if (position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type rather than recomputing it from the position; the
        // footer needs no binding, so it falls to the default branch.
        switch (holder.getItemViewType()) {
            case TYPE_QUESTION:
                setupQuestionHolder((QuestionHolder) holder);
                break;
            case TYPE_ANSWER:
                // Passes the offset of 1 so each setup method can turn the adapter position back
                // into an answer or row index.
                setupAnswerViewHolder(holder, position, getAnswersItemOffset());
                break;
            default:
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType yields only the three types handled below.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_QUESTION:
                holder = new QuestionHolder(mLayoutInflater.inflate(R.layout.flashcard_question, parent, false));
                break;
            case TYPE_ANSWER:
                holder = createAnswerViewHolder(parent);
                break;
            case TYPE_FOOTER:
                holder = new FooterHolder(mLayoutInflater.inflate(R.layout.flashcard_footer, parent, false));
                break;
        }
        // Every created holder is also recorded as a weak reference in the inherited list, so the
        // list itself does not keep recycled holders alive.
        mWeakReferenceViewHolders.add(new WeakReference<>(holder));

        return holder;
    }

    /**
     * Row count for the answer section. Hotspot uses one row for the whole image; blank text
     * completion groups answers into rows of getBlankTextColumns cells by integer division, so 6
     * answers in 3 columns give 2 rows and 7 answers also give 2; every other type gives one row
     * per answer.
     */
    int getAnswersItemCount() {
        int count;
        switch (mFlashcardAsset.getQuestionType()) {
            case "Hotspot":
                count = 1;
                break;
            case "Blank Text Completion":
                count = mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
                break;
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                // The numeric types only log a warning when more than one answer exists and still
                // count one row per answer through the default branch.
                if (mFlashcardAsset.getAnswers().size() > 1) {
                    Debug.w("Question type does not support multiple answers");
                }
                // Fall through

                // Ordered Response, Multiple Choice, Single Correct SATA
            default:
                count = mFlashcardAsset.getAnswers().size();
                break;
        }
        return count;
    }

    int getAnswersItemOffset() {
        // The single question row sits before the answers, so adapter position 1 maps to answer
        // index 0.
        return 1;
    }

    /**
     * Has to stay in step with setupAnswerViewHolder, which casts the holder to the class picked
     * here from the same question type string; this is why updateFlashcard sets the adapter again
     * when the type changes, so holders of the old class are not bound as the new one.
     */
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        switch (mFlashcardAsset.getQuestionType()) {
            case "Hotspot":
                viewHolder = new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false));
                break;
            case "Blank Text Completion":
                viewHolder = new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_row, parent, false),
                        mFlashcardAsset.getBlankTextColumns());
                break;
            case "Numeric Entry":
                // Text watchers are attached only when this adapter is a FlashcardFrontAdapter, so
                // in any other subclass the user fields never write back to the flashcard state.
                viewHolder = new NumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_numeric_entry, parent, false), this instanceof FlashcardFrontAdapter);
                break;
            case "Fractional Numeric Entry":
                viewHolder = new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_fraction_entry, parent, false), this instanceof FlashcardFrontAdapter);
                break;
            case "Ordered Response":
                viewHolder = new OrderedResponseAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_ordered_response_answer_row, parent, false));
                break;

            // Multiple Choice, Single Correct SATA
            default:
                viewHolder = new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_multiple_choice_answer_row, parent, false));
                break;
        }

        return viewHolder;
    }

    private void setupAnswerViewHolder(RecyclerView.ViewHolder holder, int position, int offset) {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Hotspot":
                setupHotSpotAnswer((HotSpotHolder) holder);
                break;
            case "Blank Text Completion":
                setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) holder, position, offset, this instanceof FlashcardFrontAdapter);
                break;
            case "Numeric Entry":
                setupNumericEntryAnswer((NumericEntryAnswerHolder) holder);
                break;
            case "Fractional Numeric Entry":
                setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder);
                break;
            case "Ordered Response":
                setupOrderedResponseAnswers((OrderedResponseAnswerHolder) holder, position, offset);
                break;

            // Multiple Choice, Single Correct SATA
            default:
                setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position, offset);
                break;
        }
    }

    /**
     * Hook with an empty body in this class; setupMultipleChoiceAnswers calls it with the
     * 'selected' or 'unselected' base name after the selection state is applied.
     */
    void setAnswerStatusTag(@NonNull ImageView answerStatusView, int position, int offset, String baseName) {

    }

    /**
     * Hook with an empty body in this class; called from the Picasso success callback once the
     * hotspot image is in place, with the width the image was resized to.
     */
    void setupHotspotImageView(@NonNull final HotSpotHolder hotSpotHolder, @NonNull final HotspotAsset hotspotAsset, int imageWidth) {

    }

    /**
     * Holds the hotspot image and two target image views; setupHotSpotAnswer loads only the image
     * and leaves the targets to setupHotspotImageView.
     */
    class HotSpotHolder extends RecyclerView.ViewHolder {
        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View itemView) {
            super(itemView);

            hotspotImage = itemView.findViewById(R.id.hotspot_image);
            hotspotTarget = itemView.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = itemView.findViewById(R.id.hotspot_target_correct);
        }
    }

    private void setupHotSpotAnswer(@NonNull final HotSpotHolder hotSpotHolder) {
        // Loads the hotspot record by the flashcard id and then its image record; if either is
        // missing or the image URL is empty, the row is left without an image.
        final HotspotAsset hotspotAsset = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspotAsset);

        if (hotspotAsset != null) {
            final ImageAsset imageAsset = AssetHelper.loadImage(mContext.getContentResolver(), hotspotAsset.getImageId());
            Debug.v("Image: %s", imageAsset);

            if (imageAsset != null && !TextUtils.isEmpty(imageAsset.getUrl())) {
                String url = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
                Debug.v("Image path: %s", url);

                // Target width is the screen width minus the global padding on both sides; for
                // example 1080 px with 16 px padding gives 1048 px. Passing 0 as the height to
                // Picasso's resize keeps the aspect ratio.
                final int imageWidth = mContext.getResources().getDisplayMetrics().widthPixels - (2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding));
                Debug.v("Image width: %s", imageWidth);

                Picasso.get()
                        .load(url)
                        .resize(imageWidth, 0)
                        .into(hotSpotHolder.hotspotImage, new Callback() {

                            @Override
                            public void onSuccess() {
                                Debug.v();

                                // The callback runs after the asynchronous load, so it checks
                                // mContext before use; the hook then gets the same width used for
                                // the resize.
                                if (mContext != null) {
                                    hotSpotHolder.hotspotImage.setContentDescription("Image id: " + hotspotAsset.getImageId());
                                    setupHotspotImageView(hotSpotHolder, hotspotAsset, imageWidth);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load is only logged, and the hotspot row stays without
                                // an image.
                                Debug.v();
                            }

                        });
            }
        }
    }

    /**
     * The row background is built in code: a StateListDrawable uses the first entry whose states
     * all match, so selected wins over activated, and the empty entry is the fallback.
     */
    class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {
        ImageView answerStatusView;
        ContentSmartView answerView;
        ImageView answerHideView;
        ViewGroup answerRationaleHolder;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;
        View answerItem;

        MultipleChoiceAnswerHolder(View itemView) {
            super(itemView);

            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerView = itemView.findViewById(R.id.answer_view);
            answerHideView = itemView.findViewById(R.id.answer_hide);
            answerRationaleHolder = itemView.findViewById(R.id.answer_rationale_holder);
            answerRationaleView = itemView.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = itemView.findViewById(R.id.view_overlay);
            answerItem = itemView.findViewById(R.id.answer_item);

            // Answer item background
            int white = ContextCompat.getColor(mContext, R.color.white);
            // The transparent primary colour is passed through Utils.convertARGBToRGB together
            // with white to give the colour of a selected row.
            int selected = Utils.convertARGBToRGB(ContextCompat.getColor(mContext, R.color.primary_10_transparent), white);
            int rationaleViewed = ContextCompat.getColor(mContext, R.color.accent_one_10_transparent);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_selected,}, new ColorDrawable(selected));
            drawable.addState(new int[]{android.R.attr.state_activated,}, new ColorDrawable(white));
            // An empty state set matches any view, so this entry must stay last; a row that is
            // neither selected nor activated shows the rationale-viewed colour.
            drawable.addState(new int[]{}, new ColorDrawable(rationaleViewed));
            answerItem.setBackground(drawable);
        }
    }

    /**
     * Hook with an empty body in this class, called after the selection state is bound and before
     * the answer content is set on the row.
     */
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull final AnswerAsset answerAsset, int position, int offset) {

    }

    private void setupMultipleChoiceAnswers(@NonNull final MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, int position, int offset) {
        // Adapter position minus the offset is the answer index; position 3 with offset 1 reads
        // answer 2.
        final int finalPosition = position - offset;
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(finalPosition);
        Debug.v("Multiple choice answer: %s", answerAsset);

        multipleChoiceAnswerHolder.itemView.setContentDescription("Answer row: " + finalPosition);
        // Number is what's used in the naming of the resource image id
        setMultipleChoiceStates(multipleChoiceAnswerHolder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(answerAsset));

        // Selected State
        boolean selected = answerAsset.isSelected();
        multipleChoiceAnswerHolder.itemView.setSelected(selected);
        // Selection goes on both the row, which drives the background states, and the status icon,
        // which drives the icon states built by setMultipleChoiceStates.
        multipleChoiceAnswerHolder.answerStatusView.setSelected(selected);
        multipleChoiceAnswerHolder.answerStatusView.setContentDescription(selected ? "Selected" : "Unselected");

        // Answer row typeface
        multipleChoiceAnswerHolder.answerView.setTextTypeFace(selected ? Typeface.BOLD : Typeface.NORMAL);

        // Disallow user interaction in front. Let cell click manage it
        multipleChoiceAnswerHolder.answerView.setClickable(false);

        String baseName = selected ? "selected" : "unselected";

        setAnswerStatusTag(multipleChoiceAnswerHolder.answerStatusView, position, offset, baseName);

        renderMultipleChoiceAnswers(multipleChoiceAnswerHolder, answerAsset, position, offset);
        multipleChoiceAnswerHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView tagLeft;
        TextView tagRight;

        HeaderHolder(View itemView) {
            super(itemView);
            tagLeft = itemView.findViewById(R.id.tag_left);
            tagRight = itemView.findViewById(R.id.tag_right);
        }
    }

    /**
     * The footer layout is inflated once and never bound; onBindViewHolder leaves it to the
     * default branch.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row of blank text completion: a description label above a horizontal holder with one
     * inflated cell per column.
     */
    class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {
        // Container
        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        BlankTextCompletionAnswerHolder(@NonNull View itemView, int columns) {
            super(itemView);

            // Container
            rowDescription = itemView.findViewById(R.id.row_description);
            answerChoiceHolder = itemView.findViewById(R.id.answer_choice_holder);

            // The number of cells is set when the holder is created. A reused holder with too
            // few cells for the current column count gets more when it is bound.
            for (int i = 0; i < columns; i++) {
                answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false));
            }
        }
    }

    /**
     * Binds one row of cells. The row index is position minus offset, and cell i shows answer row
     * × columns + i; with 3 columns, row 1 shows answers 3, 4 and 5. When selectable, which is the
     * FlashcardFrontAdapter case, cells take taps; otherwise they are disabled and marked correct
     * or incorrect.
     */
    private void setupBlankTextCompletionAnswers(@NonNull final BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder, final int position, int offset, final boolean selectable) {
        Debug.v("Position %s; Selectable: %s", position, selectable);
        final int finalPosition = position - offset;
        final int columns = mFlashcardAsset.getBlankTextColumns();
        StringBuilder stringBuilder = new StringBuilder();
        // Appends one 'i' per row number, so row 0 gets 'i' and row 2 gets 'iii', and the result
        // is formatted into the header string resource.
        for (int n = 0; n <= finalPosition; n++) {
            stringBuilder.append("i");
        }
        String description = mContext.getString(R.string.blank_text_completion_header, stringBuilder.toString());

        blankTextCompletionAnswerHolder.rowDescription.setText(description);

        blankTextCompletionAnswerHolder.answerChoiceHolder.setContentDescription("Answer Row: " + finalPosition);
        // The weight sum equals the column count; cells are only added here, up to the column
        // count, so a reused holder built for fewer columns still gets one cell per column.
        blankTextCompletionAnswerHolder.answerChoiceHolder.setWeightSum(columns);
        while (blankTextCompletionAnswerHolder.answerChoiceHolder.getChildCount() < columns) {
            blankTextCompletionAnswerHolder.answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, blankTextCompletionAnswerHolder.answerChoiceHolder, false));
        }

        // Cell
        for (int i = 0; i < columns; i++) {
            int centerAlignedPosition = (finalPosition * columns) + i;
            final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(centerAlignedPosition);
            boolean selected = answerAsset.isSelected();

            // Cell i is the i-th child of the holder and its first child is the content view; the
            // plain background set next is reapplied on every bind, since a reused cell may still
            // carry the correct or incorrect drawable.
            final ViewGroup cell = (ViewGroup) blankTextCompletionAnswerHolder.answerChoiceHolder.getChildAt(i);
            ContentSmartView blankAnswerView = (ContentSmartView) cell.getChildAt(0);

            // Flashcard status
            cell.setBackgroundResource(R.drawable.btn_blank_text_completion);
            cell.setSelected(selected);

            // Answer row typeface
            blankAnswerView.setTextTypeFace(selected ? Typeface.BOLD : Typeface.NORMAL);
            blankAnswerView.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.text_primary : R.color.text_tertiary));

            // Disallow user interaction in front. Let cell click manage it
            blankAnswerView.setClickable(false);

            if (selectable) {
                // Answer selection
                cell.setTag(centerAlignedPosition);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBlankAnswerSelected(cell, finalPosition, columns, position, blankTextCompletionAnswerHolder, view);
                    }
                });
            } else {
                // Outside the front adapter a correct answer always gets the correct background
                // and primary text colour, even when unselected; a selected wrong answer gets the
                // incorrect background; the rest keep the plain look.
                cell.setEnabled(false);
                if (answerAsset.getCorrect()) {
                    cell.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    blankAnswerView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (selected) {
                    cell.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                }
            }

            blankAnswerView.setContent(answerAsset, answerAsset.getRawContent());
        }
    }

    /**
     * Makes the tapped cell the only selected answer in its row: each answer in the row is set
     * selected only if its index equals the cell tag, and other rows keep their selections. It
     * then rebinds the row, passing its current height as the change payload, and refreshes the
     * submit button state.
     */
    public void onBlankAnswerSelected(ViewGroup cell, int finalPosition, int columns, int position, BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder, View view) {
        int centerAlignedPosition = (int) cell.getTag();
        // Save selected state
        // Clear selection in row
        final int answerGroupStartIndex = finalPosition * columns;
        for (int i = answerGroupStartIndex; i < answerGroupStartIndex + columns; i++) {
            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(i);
            answerAsset.setSelected(i == centerAlignedPosition);
        }

        // Rebind view
        notifyItemChanged(position, blankTextCompletionAnswerHolder.itemView.getHeight());

        // Update submit button
        updateSubmitButtonState();
    }

    class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {
        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        OrderedResponseAnswerHolder(@NonNull final View itemView) {
            super(itemView);

            answerHolder = itemView.findViewById(R.id.answer_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerView = itemView.findViewById(R.id.answer_view);

            // Disallow user interaction in front. Let cell click manage it
            answerView.setClickable(false);
        }
    }

    /**
     * Looks up the answer at position minus offset, shows its raw content both as content and as
     * the accessibility description, then leaves the status icon to renderOrderedResponseAnswers.
     */
    private void setupOrderedResponseAnswers(@NonNull final OrderedResponseAnswerHolder orderedResponseAnswerHolder, int position, int offset) {
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(position - offset);
        Debug.v("Ordered response answer: %s", answerAsset);

        orderedResponseAnswerHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        orderedResponseAnswerHolder.answerView.setContentDescription(answerAsset.getRawContent());

        renderOrderedResponseAnswers(orderedResponseAnswerHolder.answerStatusView, position, offset);
    }

    /**
     * Hook with an empty body in this class; receives the status icon together with the raw
     * position and offset.
     */
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int offset) {

    }

    /**
     * Fraction entry row with a read-only correct answer pair and an editable user pair; it is its
     * own TextWatcher and listens to both user fields only when created with input enabled.
     */
    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        // Correct Answer
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;

        // User Answer
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;

        FractionNumericEntryAnswerHolder(@NonNull View itemView, boolean userInputEnabled) {
            super(itemView);

            // Container
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(R.id.numerator);
            // The correct answer fields are disabled once here, so only the user fields accept
            // input.
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);

            // Container
            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(R.id.denominator);

            if (userInputEnabled) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whichever field changed, both user fields are read to build the entry. If the edited
            // field is empty, or the pair fails hasValidFractionalEntryData, an empty string is
            // stored, so a half-finished fraction clears the saved answer.
            Debug.v(s);
            String rawAnswerData = "";

            // Update data model
            if (!TextUtils.isEmpty(s.toString())) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();

                answerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                answerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());

                if (answerNumericEntry.hasValidFractionalEntryData()) {
                    rawAnswerData = answerNumericEntry.toString();
                }
            }

            Debug.v("Raw answer: %s", rawAnswerData);

            // The raw answer is stored only when the flashcard has a state object; the submit
            // button hook runs either way.
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswerData);
            }

            // Update submit button
            updateSubmitButtonState();
        }
    }

    /**
     * Hook with an empty body in this class; called after every tap or text change that updates
     * the stored answer.
     */
    void updateSubmitButtonState() {

    }

    /**
     * Restores the saved fraction into the user fields. setText fires any attached TextWatcher, so
     * in the front adapter this reruns afterTextChanged: the first call still reads the old
     * denominator, and the second, after the denominator is set, sees both restored values.
     */
    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        Debug.v();
        // User Answer
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            fractionNumericEntryAnswerHolder.userAnswerNumerator.setText(answerNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.userAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }

        renderFractionNumericEntryAnswer(fractionNumericEntryAnswerHolder);
    }

    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {

    }

    /**
     * Single-number entry row, built like the fraction row but with one field and a unit label on
     * each side.
     */
    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        // Correct Answer
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;

        // User Answer
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        NumericEntryAnswerHolder(@NonNull View itemView, boolean userInputEnabled) {
            super(itemView);

            // Container
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(R.id.numeric);
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(R.id.unit);

            // Container
            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(R.id.unit);

            if (userInputEnabled) {
                userAnswer.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            // An empty field, or one that fails hasValidNumericEntryData, stores an empty raw
            // answer; a valid one stores the entry's string form.
            String answer = s.toString();
            String rawAnswerData = "";

            // Update data model
            if (!TextUtils.isEmpty(answer)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumeric(answer);
                if (answerNumericEntry.hasValidNumericEntryData()) {
                    rawAnswerData = answerNumericEntry.toString();
                }
            }

            Debug.v("Raw answer: %s", rawAnswerData);

            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswerData);
            }

            // Update submit button
            updateSubmitButtonState();
        }
    }

    /**
     * Restores the saved number, then shows the first answer's unit beside the user field and
     * passes that answer's parsed entry to renderNumericEntryAnswer. As with the fraction row,
     * setText reruns the watcher in the front adapter.
     */
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder) {
        Debug.v();
        // User Answer
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            numericEntryAnswerHolder.userAnswer.setText(answerNumericEntry.getNumeric());
        }

        // Correct Answer. Note that we use the unit from the first answer
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
        AnswerNumericEntry answerNumericEntry = answerAsset.getAnswerAsNumericEntry();
        numericEntryAnswerHolder.userAnswerUnit.setText(answerNumericEntry.getUnit());

        renderNumericEntryAnswer(numericEntryAnswerHolder, answerNumericEntry);
    }

    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry answerNumericEntry) {

    }

    /**
     * Hook with an empty body in this class; runs after the question content and select-all
     * visibility are set and before the attachments and buttons.
     */
    void renderQuestion(@NonNull QuestionHolder questionHolder) {

    }

    /**
     * Rebinds the whole question row each time: content, the question hook, attachments, case and
     * exhibit buttons, associations and the scratchpad button, then the tweaks for each question
     * type.
     */
    private void setupQuestionHolder(@NonNull QuestionHolder questionHolder) {
        Debug.v();
        questionHolder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        questionHolder.selectAllThatApply.setVisibility(mIsSata ? View.VISIBLE : View.GONE);

        renderQuestion(questionHolder);
        renderAttachments(questionHolder.attachmentHolder);
        renderCaseButton(questionHolder.caseButton);
        renderExhibitButton(questionHolder.exhibitButton);

        questionHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", null);

        // Kept so updateCategory can show this button later if the new category enables the
        // scratchpad.
        mScratchPadButton = questionHolder.scratchPadButton;
        renderScratchpadButton(mScratchPadButton);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Blank Text Completion":
                // Note that this code is executed every time the view is rendered
                String description = (mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::Blank Text Completion";
                // The description carries the blank text row count, so 6 answers in 3 columns give
                // '2::Blank Text Completion'.
                questionHolder.questionContainer.setContentDescription(description);
                break;

            case "Ordered Response":
                // Extra spacing below the question
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) questionHolder.itemView.getLayoutParams();
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
                break;
        }
    }

    /**
     * Builds the status icon drawable for one multiple choice answer. The letters flag picks
     * lettered or plain icons and mIsSata picks checkbox over radio; only the lettered types add
     * '_' and the answer number to the resource names, so answer 2 as a lettered checkbox uses
     * names like icon_abcd_checkbox_2_selected.
     */
    private void setMultipleChoiceStates(@NonNull ImageView answerStatusView, int number) {
        Debug.v();
        StateListDrawable stateListDrawable = new StateListDrawable();
        AnswerButtonType buttonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;

        if (mIsSata) {
            buttonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX;
        }

        switch (buttonType) {
            case TYPE_RADIO:
                createButtonStates(stateListDrawable, "radio", null);
                break;
            case TYPE_CHECKBOX:
                createButtonStates(stateListDrawable, "checkbox", null);
                break;
            case TYPE_ABCD_RADIO:
                createButtonStates(stateListDrawable, "abcd_radio", "_" + number);
                break;
            case TYPE_ABCD_CHECKBOX:
                createButtonStates(stateListDrawable, "abcd_checkbox", "_" + number);
                break;
            default:
                break;
        }

        answerStatusView.setImageDrawable(stateListDrawable);
    }

    /**
     * Adds entries in priority order, because a StateListDrawable takes the first match: the
     * custom correct and incorrect states first, then selected or unselected with focus or press,
     * with the pressed overlay, then plain selected, then activated as unselected, and last the
     * empty set as the hidden icon for any other state.
     */
    private void createButtonStates(@NonNull StateListDrawable stateListDrawable, @NonNull String baseName, @Nullable String numberedItem) {
        Debug.v(baseName);
        setupState(stateListDrawable, baseName, numberedItem, "_correct", false, new int[]{R.attr.state_correct});
        setupState(stateListDrawable, baseName, numberedItem, "_incorrect", false, new int[]{R.attr.state_incorrect});

        setupState(stateListDrawable, baseName, numberedItem, "_selected", true, new int[]{android.R.attr.state_selected, android.R.attr.state_focused});
        setupState(stateListDrawable, baseName, numberedItem, "_selected", true, new int[]{android.R.attr.state_selected, android.R.attr.state_pressed});
        setupState(stateListDrawable, baseName, numberedItem, "_unselected", true, new int[]{android.R.attr.state_focused});
        setupState(stateListDrawable, baseName, numberedItem, "_unselected", true, new int[]{android.R.attr.state_pressed});

        setupState(stateListDrawable, baseName, numberedItem, "_selected", false, new int[]{android.R.attr.state_selected});
        setupState(stateListDrawable, baseName, numberedItem, "_unselected", false, new int[]{android.R.attr.state_activated});
        setupState(stateListDrawable, baseName, numberedItem, "_hidden", false, new int[]{});
    }

    /**
     * Shows the button and wires it to open the drawing dialog with the flashcard state, but only
     * when the current category enables the scratchpad and a button has been bound; the click
     * casts mContext to FragmentActivity.
     */
    void renderScratchpadButton(View scratchPadButton) {
        Debug.v();
        if (mCategoryAsset.isScratchpadEnabled() && scratchPadButton != null) {
            scratchPadButton.setVisibility(View.VISIBLE);
            scratchPadButton.setOnClickListener(v -> DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true)
                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), DrawDialogFragment.class.getSimpleName()));
        }
    }

    /**
     * Looks a drawable up by name and adds it for the given states. A name that resolves to no
     * resource adds nothing, so that state falls through to a later entry; every call in this
     * class passes a non-null state, so names always take the icon_ form.
     */
    private void setupState(@NonNull StateListDrawable stateListDrawable, @NonNull String baseName, @Nullable String
            number, @Nullable String state, boolean hasPressed, @NonNull int[] drawableStates) {

        String name = (state == null) ? baseName : "icon_" + baseName + (number == null ? "" : number) + state;
        Debug.v("name: %s", name);

        // Add normal
        int resId = Utils.getResourceDrawableFromString(mContext, name);
        if (resId > 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, resId);

            // Layer pressed state on top
            if (hasPressed) {
                // The pressed overlay name carries no answer number, so all lettered icons of one
                // base name share one pressed drawable; if it is missing, the plain drawable is
                // used alone.
                String pressedName = "icon_" + baseName + "_pressed";
                Debug.v("pressed: %s", pressedName);
                int pressedResId = Utils.getResourceDrawableFromString(mContext, pressedName);
                Drawable pressedDrawable = null;
                if (pressedResId > 0) {
                    pressedDrawable = ContextCompat.getDrawable(mContext, pressedResId);
                }
                if (pressedDrawable != null) {
                    Drawable[] layers = {drawable, pressedDrawable};
                    drawable = new LayerDrawable(layers);
                }
            }
            stateListDrawable.addState(drawableStates, drawable);
        }
    }

    /**
     * Rebuilds the attachment list on each bind: hidden and emptied first so reused holders do not
     * stack rows, then one row per audio or video attachment unless the product variable disables
     * attachments. Other media types get no row, and the holder is shown only if at least one row
     * was added.
     */
    private void renderAttachments(@NonNull ViewGroup attachmentsHolder) {
        Debug.v();
        attachmentsHolder.setVisibility(View.GONE);
        attachmentsHolder.removeAllViews();
        boolean disableAttachments = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_attachment_ids), false);
        Debug.v("disableAttachments: %s", disableAttachments);

        if (!disableAttachments) {
            for (final AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments()) {
                String type = attachmentAsset.getContentContentType();
                int icon = 0;
                int description = 0;
                if (MediaHelper.isMediaTypeAudio(type)) {
                    icon = R.drawable.icon_play;
                    description = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(type)) {
                    icon = R.drawable.icon_play_video;
                    description = R.string.watch_video_clip;
                }

                // Validate we have assets for icon and description
                if (icon != 0 && description != 0) {
                    View attachment = mLayoutInflater.inflate(R.layout.attachment, attachmentsHolder, false);
                    attachmentsHolder.addView(attachment);

                    attachment.findViewById(R.id.attachment_clickable).setOnClickListener(view -> {
                        // A tap does nothing for an attachment without a URL.
                        if (attachmentAsset.getUrl() != null) {
                            MediaHelper.startMediaAttachments(mContext, attachmentAsset, null);
                        }
                    });

                    // The thumbnail loads only when a large image URL exists; otherwise the
                    // layout's own thumb content stays.
                    if (!TextUtils.isEmpty(attachmentAsset.getLargeImageUrl())) {
                        ImageView thumb = attachment.findViewById(R.id.attachment_thumb);
                        Picasso.get().load(attachmentAsset.getLargeImageUrl()).into(thumb);
                    }
                    ImageView attachmentPlay = attachment.findViewById(R.id.attachment_play);
                    TextView attachmentDescription = attachment.findViewById(R.id.attachment_description);
                    attachmentPlay.setImageResource(icon);
                    attachmentDescription.setText(mContext.getString(description));
                }
            }
        }

        if (attachmentsHolder.getChildCount() > 0) {
            attachmentsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the button only when the flashcard has a case; a non-empty button text replaces the
     * label, otherwise the current label stays. The click opens the case dialog with the case and
     * the flashcard id as a string, and without a case the listener is cleared.
     */
    private void renderCaseButton(@NonNull Button caseButton) {
        Debug.v();
        final CaseAsset caseAsset = mFlashcardAsset.getCase();
        Debug.v("caseAsset: %s", caseAsset);

        if (caseAsset != null) {
            if (!TextUtils.isEmpty(caseAsset.getButtonText())) {
                caseButton.setText(caseAsset.getButtonText());
            }
            caseButton.setVisibility(View.VISIBLE);
            caseButton.setOnClickListener(v -> CaseDialogFragment.newInstance(caseAsset,
                    String.valueOf(mFlashcardAsset.getId())).show(((FragmentActivity) mContext).getSupportFragmentManager(),
                    CaseDialogFragment.class.getSimpleName()));
        } else {
            caseButton.setVisibility(View.GONE);
            caseButton.setOnClickListener(null);
        }
    }

    private void renderExhibitButton(@NonNull Button exhibitButton) {
        Debug.v();
        boolean disableExhibitIds = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_exhibit_ids), false);
        Debug.v("disableExhibitIds: %b", disableExhibitIds);
        // A fresh list on each bind, captured by the click listener, so each button opens the
        // exhibits of the card it was bound for.
        final ArrayList<BaseAsset> exhibits = new ArrayList<>();
        // The product flag switches the source: exhibits normally, exhibit topics plus a custom
        // button label when the flag is set. With nothing to show, the button is hidden.
        if (!disableExhibitIds) {
            exhibits.addAll(mFlashcardAsset.getExhibits());
        } else {
            exhibits.addAll(mFlashcardAsset.getExhibitTopics());
            exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());
        }
        Debug.v("exhibits: %s", exhibits);
        if (exhibits.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener((view) -> showExhibit(exhibits));
        } else {
            exhibitButton.setVisibility(View.GONE);
            exhibitButton.setOnClickListener(null);
        }
    }

    /**
     * Swaps the category and re-renders the scratchpad button of the last bound question row at
     * once; no other row is rebound.
     */
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        mCategoryAsset = categoryAsset;
        renderScratchpadButton(mScratchPadButton);
    }

    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        // The old type is read before the swap so the check below can tell whether the holder
        // classes change.
        String previousType = mFlashcardAsset.getQuestionType();
        mFlashcardAsset = flashcardAsset;
        Debug.v("answers: %d", flashcardAsset.getAnswers().size());

        String type = mFlashcardAsset.getQuestionType();
        // False for blank text completion whatever the answers; otherwise true for the Single
        // Correct SATA type or when Utils.hasMultipleCorrectAnswers returns true for the answers.
        mIsSata = !"Blank Text Completion".equals(type) &&
                ("Single Correct SATA".equals(type) || Utils.hasMultipleCorrectAnswers(mFlashcardAsset.getAnswers()));

        // A full refresh is needed because the question type can change, which changes both the
        // row count and the answer holder class. All answer rows share one view type, so on a
        // change of type the adapter is set again, which also drops the recycled holders of the
        // old class.
        if (mRecyclerView != null && !TextUtils.equals(previousType, type)) {
            mRecyclerView.setAdapter(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept for updateFlashcard; until this runs, a change of question type only triggers
        // notifyDataSetChanged.
        mRecyclerView = recyclerView;
    }

    @SuppressWarnings("unchecked")
    private void showExhibit(ArrayList<BaseAsset> exhibits) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_exhibit");
        navigationItemAsset.setResourceId(mFlashcardAsset.getId());
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, exhibits);
    }
}
