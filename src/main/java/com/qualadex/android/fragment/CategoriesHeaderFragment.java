/*
 * Adds to the category list a radio group of filters, shown only for flashcard or terminology
 * destinations. The filter starts from the FilterState in the arguments and is copied into
 * mFilterState before the base onCreate hands that object to the adapter. Each checked change
 * writes the picked state into that shared object and redraws the rows. The boolean from
 * ApptimizeHelper.getShowSimpleFilters picks either the correct and incorrect buttons or the
 * green, yellow and red ones.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A list of question categories (quizzes, flashcards, terms) with their progress, under a header
 * of filters for flashcards and terms: all questions, those answered right or wrong (or rated
 * green, yellow, red), or those saved. The filter narrows what each row counts and what a tap
 * starts, and goes on to the subcategories' lists.
 */
public class CategoriesHeaderFragment extends CategoriesFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Argument key for the starting filter; the stored value may be null.
     */
    private static final String ARGS_FILTER_STATE = "args_filter_state";
    /**
     * Argument key for the root flag, which onViewCreated only logs.
     */
    private static final String ARGS_ROOT = "args_root";

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Starts with a new default filter and no title override, as a root list.
        return newInstance(navigationItemAsset, new FilterState(), null, true);
    }

    /**
     * @param filterState the filter the list starts with.
     * @param name        the title (a category's name); the navigation item's name when null.
     * @param root        whether the list is the top of its categories (not a subcategory list).
     */
    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable FilterState filterState, @Nullable String name, boolean root) {
        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();
        Bundle args = arguments(navigationItemAsset, name);
        // A null filter is stored as given; onCreate then keeps the base class's default
        // FilterState.
        args.putParcelable(ARGS_FILTER_STATE, filterState);
        args.putBoolean(ARGS_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        FilterState filterState = args != null ? args.getParcelable(ARGS_FILTER_STATE) : null;
        if (filterState != null) {
            // A copy, so a filter picked here does not change the list this one came from.
            mFilterState = new FilterState(filterState.state);
        }
        // Must come after mFilterState is set, because the base onCreate calls createAdapter,
        // which gives this object to the adapter.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Other destinations skip this block, so no listener is set and the filter never changes
        // on this screen.
        if (destination != null && (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination))) {
            // The two button sets are mutually exclusive: true shows correct and incorrect, false
            // shows green, yellow and red.
            boolean simple = ApptimizeHelper.getShowSimpleFilters(mContext);
            RadioGroup filters = view.findViewById(R.id.filters);
            filters.setVisibility(View.VISIBLE);
            view.findViewById(R.id.filter_correct).setVisibility(simple ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.filter_incorrect).setVisibility(simple ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.filter_green).setVisibility(simple ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.filter_yellow).setVisibility(simple ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.filter_red).setVisibility(simple ? View.GONE : View.VISIBLE);
            ((RadioButton) view.findViewById(getFilterId(mFilterState.state))).setChecked(true);
            // The listener is set after the start button is checked, so that check does not call
            // onCheckedChanged.
            filters.setOnCheckedChangeListener(this);
        }
        Debug.v("root: %b", getArguments() != null && getArguments().getBoolean(ARGS_ROOT));
    }

    /**
     * Maps each state to its radio button; every state not listed maps to filter_all, so the
     * lookup always finds a view id.
     */
    private static int getFilterId(@NonNull FilterState.State state) {
        switch (state) {
            case CORRECT:
                return R.id.filter_correct;
            case INCORRECT:
                return R.id.filter_incorrect;
            case GREEN:
                return R.id.filter_green;
            case YELLOW:
                return R.id.filter_yellow;
            case RED:
                return R.id.filter_red;
            case SAVED:
                return R.id.filter_saved;
            default:
                return R.id.filter_all;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scans every state for one whose button id matches; an unknown id leaves the filter
        // unchanged. If several states map to filter_all, checking it keeps the last of them in
        // enum order.
        for (FilterState.State state : FilterState.State.values()) {
            if (getFilterId(state) == checkedId) {
                Debug.v("filter: %s", state);
                mFilterState.state = state;
            }
        }
        // The rows count by the filter the adapter shares with this list.
        mAdapter.notifyDataSetChanged();
    }
}
