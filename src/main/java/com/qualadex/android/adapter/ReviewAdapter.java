/*
 * Lists flashcards with their question and a correct or incorrect icon, and opens a review screen
 * when one is tapped. updateFlashcards replaces the list and rebinds every row. Each bind renders
 * the card at that position and attaches a click listener. The listener passes the whole list to
 * FragmentFactory, together with progress meter data pointed at the tapped index. The
 * constructor's context is cast to Activity on click.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder> {

    private Context mContext;
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();

    public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> updatedFlashcards) {
        // Stores the caller's list, not a copy; the review screen later receives this same list.
        mFlashcards = updatedFlashcards;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlashcardHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public FlashcardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlashcardHolder(mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent, false));
    }

    class FlashcardHolder extends RecyclerView.ViewHolder {

        ContentSmartView question;
        ImageView correctIncorrect;
        View flashcardRow;

        FlashcardHolder(View view) {
            super(view);
            flashcardRow = view.findViewById(R.id.flashcard_row);
            question = view.findViewById(R.id.question);
            // The question view is made non-clickable, and taps on the row are handled by the
            // listener set on flashcardRow in bind.
            question.setClickable(false);
            correctIncorrect = view.findViewById(R.id.ic_correct_incorrect);
            // Hidden until bind picks the icon and makes it visible.
            correctIncorrect.setVisibility(View.INVISIBLE);
        }

        private void bind(int position) {
            Debug.v("Holder position %s", position);
            FlashcardAsset flashcard = mFlashcards.get(position);
            question.setContent(flashcard, flashcard.getQuestion());
            // The row's content description is its position, e.g. "3" for the fourth card.
            flashcardRow.setContentDescription(String.valueOf(position));
            FlashcardState state = flashcard.getFlashcardState();

            int correctIncorrectDrawableId;
            String contentDescription;
            // A missing state and a null correct flag both count as incorrect; Boolean.TRUE.equals
            // avoids unboxing a null.
            if (state != null && Boolean.TRUE.equals(state.getCorrect())) {
                correctIncorrectDrawableId = R.drawable.icon_radio_correct;
                contentDescription = "correct";
            } else {
                correctIncorrectDrawableId = R.drawable.icon_radio_incorrect;
                contentDescription = "incorrect";
            }
            correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, correctIncorrectDrawableId));
            correctIncorrect.setContentDescription(contentDescription);
            correctIncorrect.setVisibility(View.VISIBLE);

            // Start review flashcard screen if flashcard is clicked on
            flashcardRow.setOnClickListener(view -> {
                Debug.v();

                // Create the progress meter data object starting at the clicked index
                ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                        mFlashcards.size(),
                        0,
                        0,
                        0,
                        0,
                        0,
                        false,
                        FlashcardStatus.getInstance(mContext).unanswered,
                        null);
                // Uses the position captured at bind time; notifyDataSetChanged after
                // updateFlashcards rebinds the rows and so refreshes it.
                progressMeterData.setIndex(position);

                // Start review flashcard fragment
                FragmentFactory.setFragment((Activity) mContext, new NavigationItemAsset(mNavigationItemAsset), mFlashcards, progressMeterData);
            });
        }
    }

}
