/*
 * Builds the front side of a term card. newInstance packs the three assets into arguments under
 * fixed keys. onCreateView inflates the terminology layout, hides its answer view and makes the
 * question area the tap target handled by this fragment's click listener.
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
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The front of a term card: the term; a tap turns the card over to its definition.
 */
public class TerminologyFrontFragment extends BaseTerminologyFragment {

    public static TerminologyFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, NavigationItemAsset navigationItemAsset) {
        TerminologyFrontFragment fragment = new TerminologyFrontFragment();
        fragment.setArguments(arguments(flashcardAsset, categoryAsset, navigationItemAsset));
        return fragment;
    }

    /**
     * Package-visible, so other classes in this package can reuse the same bundle. Each key must
     * match the one used when the argument is read back.
     */
    static Bundle arguments(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology, container, false);
        mQuestionContainer = mView.findViewById(R.id.question_container);
        mQuestionContainer.setOnClickListener(this);
        mQuestionView = mView.findViewById(R.id.question);
        // The layout also has an answer view; hiding it leaves only the question on this side of
        // the card.
        mView.findViewById(R.id.answer).setVisibility(View.GONE);
        setMinimumCardHeight();
        return mView;
    }
}
