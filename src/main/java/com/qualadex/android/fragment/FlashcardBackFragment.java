/*
 * Shows the answer side of a question in a RecyclerView fed by FlashcardBackAdapter. The
 * navigation buttons are set from the hasPrevious and hasNext flags and from whether the
 * destination is a quiz. The adapter is built in onCreate, attached in onCreateView, and told
 * about locked explanations in onActivityCreated, and that order must hold. The next-question
 * button either asks the parent QuestionContainerFragment to finish the quiz or calls moveToCard.
 * The arrow buttons go to the base class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * The back of a question: whether the user's answer was right, the answers marked right and
 * wrong, and the explanation (locked when the user does not own the question's category). Its
 * button goes on to the next question, or ends a quiz at its last question.
 */
public class FlashcardBackFragment extends BaseFlashcardFragment {

    /**
     * The next-question button. Its text and visibility depend on quiz mode and on whether a next
     * card exists.
     */
    private Button mNextButton;

    /**
     * The two flags and three assets go into the arguments under fixed keys, which the base class
     * reads into bHasPrevious, bHasNext and the asset fields.
     */
    public static FlashcardBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset,
                                                    NavigationItemAsset navigationItemAsset, boolean hasPrevious, boolean hasNext) {
        FlashcardBackFragment fragment = new FlashcardBackFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inside a QuestionContainerFragment the adapter receives the parent's analytics map
        // itself. Otherwise it gets a new empty map, so it never receives null.
        HashMap<String, String> analyticsProperties = getParentFragment() instanceof QuestionContainerFragment
                ? ((QuestionContainerFragment) getParentFragment()).mAnalyticsProperties : new HashMap<>();
        // The adapter is built before the view exists so onCreateView can attach it and
        // onActivityCreated can update it.
        mFlashcardAdapter = new FlashcardBackAdapter(mContext, analyticsProperties);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        mRecyclerView.setAdapter(mFlashcardAdapter);

        ImageButton previous = mView.findViewById(R.id.btn_previous);
        ImageButton next = mView.findViewById(R.id.btn_next);
        mNextButton = mView.findViewById(R.id.btn_next_question);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        String destination = mNavigationItemAsset.getNavigationDestination();
        boolean quiz = QuestionContainerFragment.isQuizDestination(destination);
        // In a quiz both arrows are hidden, and the button stays visible on every card.
        if (quiz) {
            // A quiz goes forward only, through the button.
            previous.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
            // On the last quiz question the button reads "finish" instead of "next".
            mNextButton.setText(bHasNext ? R.string.next_question : R.string.finish_quiz);
        } else {
            previous.setVisibility(bHasPrevious ? View.VISIBLE : View.INVISIBLE);
            next.setVisibility(bHasNext ? View.VISIBLE : View.INVISIBLE);
            mNextButton.setText(R.string.next_question);
            // Outside a quiz the button disappears on the last card, so it never needs to finish
            // anything there.
            mNextButton.setVisibility(bHasNext ? View.VISIBLE : View.GONE);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The lock state is computed after the adapter is attached, and the adapter is then told
        // which explanations to hide.
        super.onActivityCreated(savedInstanceState);
        ((FlashcardBackAdapter) mFlashcardAdapter).updateLockedRationales(isRationaleLocked());
    }

    /**
     * @return whether the explanation is kept from the user: the question is of a category the
     * user does not own. Questions outside the categories (a user's quiz) are never locked.
     */
    private boolean isRationaleLocked() {
        // A null category, an id of 0 or below, or an id the database cannot load all mean
        // unlocked. This covers questions of a user's own quiz.
        if (mCategoryAsset == null || mCategoryAsset.getId() <= 0
                || AssetHelper.loadCategory(mContext.getContentResolver(), mCategoryAsset.getId(), false, false) == null) {
            return false;
        }
        // Otherwise the category is locked unless its id is among the purchased ids. For example,
        // a loaded category 12 that is not purchased hides the explanation.
        return !PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds.contains(mCategoryAsset.getId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_question) {
            Fragment parent = getParentFragment();
            // Only the last card of a quiz parent finishes the quiz. Every other tap, including
            // outside a quiz, moves forward one card.
            if (!bHasNext && parent instanceof QuestionContainerFragment && ((QuestionContainerFragment) parent).isQuiz()) {
                ((QuestionContainerFragment) parent).finishQuiz();
            } else {
                moveToCard(1);
            }
        } else {
            // The previous and next arrows, and any other clicks, go to the base class.
            super.onClick(v);
        }
    }
}
