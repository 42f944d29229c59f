/*
 * Inflates the term card layout the front also uses, makes its rating row visible and wires three
 * rating buttons. Each rating calls flip with the matching FlashcardStatus value. Any other click,
 * such as on the question container, goes to BaseTerminologyFragment's handling.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The back of a term card: the term and its definition, and how well the user knows it (don't
 * know, somewhat, know it), which is kept in the user's state of it; a tap, or a rating, turns
 * the card back over.
 */
public class TerminologyBackFragment extends BaseTerminologyFragment {

    public static TerminologyBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, NavigationItemAsset navigationItemAsset) {
        TerminologyBackFragment fragment = new TerminologyBackFragment();
        // Uses the front's argument builder, so both sides store and read the same keys.
        fragment.setArguments(TerminologyFrontFragment.arguments(flashcardAsset, categoryAsset, navigationItemAsset));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology, container, false);
        mQuestionContainer = mView.findViewById(R.id.question_container);
        // Clicks on the question area reach onClick's default branch and go to the base class.
        mQuestionContainer.setOnClickListener(this);
        mQuestionView = mView.findViewById(R.id.question);
        mAnswerView = mView.findViewById(R.id.answer);
        // This side makes the rating row visible.
        mView.findViewById(R.id.rating).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.btn_rate_red).setOnClickListener(this);
        mView.findViewById(R.id.btn_rate_yellow).setOnClickListener(this);
        mView.findViewById(R.id.btn_rate_green).setOnClickListener(this);
        setMinimumCardHeight();
        return mView;
    }

    @Override
    public void onClick(View v) {
        // The status values come from FlashcardStatus's shared instance, fetched on each click.
        FlashcardStatus statuses = FlashcardStatus.getInstance(mContext);
        switch (v.getId()) {
            case R.id.btn_rate_red:
                // Each rating makes the same flip call with true; only the status value differs.
                flip(true, statuses.red);
                break;
            case R.id.btn_rate_yellow:
                flip(true, statuses.yellow);
                break;
            case R.id.btn_rate_green:
                flip(true, statuses.green);
                break;
            default:
                // Every click other than the three ratings, including the question container, goes
                // to the base class.
                super.onClick(v);
        }
    }
}
