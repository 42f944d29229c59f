/*
 * Backs one page of a study pager, turning a flashcard into a card that can be flipped between its
 * front and back. The static factory picks the page kind from the asset and the destination.
 * onAttach loads the flashcard and its category into fields that the subclasses' showBackFirst and
 * createSide read. onViewCreated places the first side as a child fragment unless a restored one
 * is already there, and flipSide swaps it. onResume and onPause start and stop the timer of
 * whichever side is showing.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A card of a pager of flashcards (questions or terms): it loads the flashcard as studied in its
 * category (answers, the user's state, media) and shows one of its sides, front or back, as a
 * child fragment that {@link #flip} turns over.
 */
public abstract class FlashcardContainerFragment extends BaseFragment {

    /**
     * Argument keys written by newPage and read back in onAttach.
     */
    static final String ARGS_FLASHCARD = "key_flashcard";
    static final String ARGS_POSITION = "args_position";
    static final String ARGS_COUNT = "args_count";

    /**
     * Set once in onAttach. It is non-null afterwards whenever the arguments carried a flashcard,
     * because a failed load falls back to the parceled copy.
     */
    FlashcardAsset mFlashcardAsset;
    CategoryAsset mCategoryAsset;
    int mPosition;
    int mCount;
    /**
     * Tracks which side is in the container. It is rebuilt from the restored side in onViewCreated
     * and toggled by flipSide.
     */
    boolean mShowingBack;

    /**
     * Makes the page of a pager for an asset of the list it pages through: a question
     * ({@link QuestionContainerFragment}), a term ({@link TerminologyContainerFragment}) or a
     * mnemonic ({@link MnemonicFragment}).
     *
     * @return the page, or null for an asset of another kind.
     */
    @Nullable
    public static Fragment newPage(@NonNull NavigationItemAsset navigationItemAsset, @NonNull BaseAsset asset, int position, int count) {
        Debug.v("asset: %s, position: %d", asset, position);
        Fragment fragment = null;
        if (asset instanceof FlashcardAsset) {
            String destination = navigationItemAsset.getNavigationDestination();
            // A terminology destination, or the literal "term", gives a terminology card; every
            // other destination, null included, gives a question card.
            fragment = destination != null && (NavigationDestination.isTerminology(destination) || "term".equals(destination))
                    ? new TerminologyContainerFragment() : new QuestionContainerFragment();
            Bundle args = new Bundle();
            // This is the same navigation-item key that every factory in this package writes.
            args.putParcelable("key_navigation_item_asset", navigationItemAsset);
            args.putParcelable(ARGS_FLASHCARD, asset);
            args.putInt(ARGS_POSITION, position);
            args.putInt(ARGS_COUNT, count);
            fragment.setArguments(args);
        } else if (asset instanceof MnemonicAsset) {
            fragment = MnemonicFragment.newInstance(navigationItemAsset, (MnemonicAsset) asset);
        }
        return fragment;
    }

    /**
     * Resets the user's state of the flashcard to unanswered, now, and stores it.
     *
     * @param isStateNew whether the state was never answered, so there are no answers to clear.
     */
    static void resetFlashcard(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean isStateNew) {
        Debug.v("flashcard: %d, new: %b", flashcardAsset.getId(), isStateNew);
        // The reset receives the negation of isStateNew, so it is true only for a state that has
        // been answered before.
        AssetHelper.resetFlashcardState(context, flashcardAsset, !isStateNew, true);
    }

    /**
     * Loads the card's flashcard as soon as the card is attached, before its sides (restored with
     * it) are created, so that they all share it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A second attach keeps the flashcard already loaded, so the sides that share it are not
        // handed a new object.
        if (mFlashcardAsset != null) {
            return;
        }
        Bundle arguments = getArguments();
        FlashcardAsset flashcard = arguments != null ? arguments.getParcelable(ARGS_FLASHCARD) : null;
        if (arguments != null) {
            // Without arguments, position and count stay 0; isLastCard then reports true.
            mPosition = arguments.getInt(ARGS_POSITION);
            mCount = arguments.getInt(ARGS_COUNT);
        }
        if (flashcard != null) {
            int categoryId = flashcard.getCategoryId();
            mCategoryAsset = AssetHelper.loadCategory(context.getContentResolver(), categoryId, false, false);
            // Answers are randomized only when the category was loaded and asks for it.
            boolean randomizeAnswers = mCategoryAsset != null && mCategoryAsset.getRandomizeAnswers();
            mFlashcardAsset = AssetHelper.loadFlashcard(context, flashcard.getId(), categoryId, randomizeAnswers, true, true);
            // If loading from the store returns null, the card uses the copy passed in the
            // arguments.
            if (mFlashcardAsset == null) {
                mFlashcardAsset = flashcard;
            }
            // A placeholder category carrying only the id, so subclasses can read mCategoryAsset
            // without a null check.
            if (mCategoryAsset == null) {
                mCategoryAsset = new CategoryAsset();
                mCategoryAsset.setId(categoryId);
            }
            // A card not answered yet gets a state that is not started (made at time 0), so the
            // front has one to write the answer into; it is stored when answered.
            if (mFlashcardAsset.getFlashcardState() == null) {
                FlashcardState state = new FlashcardState();
                state.setFlashcardId(mFlashcardAsset.getId());
                state.setCategoryId(categoryId);
                state.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                mFlashcardAsset.setFlashcardState(state);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_flashcard_container, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the fragment is recreated, the child manager already holds the side that was
        // showing.
        Fragment side = getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        // Any restored side that is neither a flashcard front nor a terminology front counts as
        // the back.
        if (side != null) {
            // A card shown again keeps the side it was on.
            mShowingBack = !(side instanceof FlashcardFrontFragment || side instanceof TerminologyFrontFragment);
        } else if (mFlashcardAsset != null) {
            // Without a flashcard the container stays empty and mShowingBack keeps its value.
            mShowingBack = showBackFirst();
            // commitNow puts the side in place synchronously, so onResume's lookup finds it and
            // starts its timer.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flashcard_container, createSide(mShowingBack))
                    .commitNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment side = getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        // Only sides of type BaseFlashcardFragment have a timer, and it runs only while the card
        // is resumed.
        if (side instanceof BaseFlashcardFragment) {
            ((BaseFlashcardFragment) side).startTimer();
        }
    }

    @Override
    public void onPause() {
        // The timer stops before super.onPause, while the side is still attached.
        Fragment side = getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        if (side instanceof BaseFlashcardFragment) {
            ((BaseFlashcardFragment) side).stopTimer();
        }
        super.onPause();
    }

    /**
     * @return whether the card opens on its back (e.g. an answered question under review).
     */
    abstract boolean showBackFirst();

    /**
     * @return a new fragment of the side (back or front) of the card.
     */
    @NonNull
    abstract Fragment createSide(boolean back);

    /**
     * Turns the card over to its other side.
     *
     * @param animation whether to animate the turn.
     */
    void flipSide(boolean animation) {
        // The flag flips even when the card is not added; onViewCreated later sets it again from
        // the side it finds or from showBackFirst.
        mShowingBack = !mShowingBack;
        Debug.v("back: %b", mShowingBack);
        if (isAdded()) {
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (animation) {
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            }
            // Allowing state loss lets a flip that comes after the state was saved go through
            // instead of throwing.
            transaction.replace(R.id.flashcard_container, createSide(mShowingBack)).commitAllowingStateLoss();
        }
    }

    /**
     * @return whether the card is the last of its pager.
     */
    boolean isLastCard() {
        // For example, position 9 of 10 gives 9 >= 9, which is true; a count of 0 makes every card
        // the last.
        return mPosition >= mCount - 1;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
    }
}
