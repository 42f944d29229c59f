/*
 * Keeps TopicFragment's display but changes where the asset comes from: it is the parcelable the
 * navigation item already carries, with no lookup. Title and content are then read from it as an
 * exam strategy or a study strategy.
 */
package com.qualadex.android.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.Syncable;

/**
 * Shows an exam or study strategy (a page of the "exam_strategies" and "study_strategies"
 * destinations: the strategy the navigation item carries) as {@link TopicFragment} shows a topic:
 * its name and content.
 */
public class StrategyFragment extends TopicFragment {

    public static StrategyFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        StrategyFragment fragment = new StrategyFragment();
        // Arguments are built by createArguments, the same helper TopicFragment uses.
        fragment.setArguments(createArguments(navigationItemAsset));
        return fragment;
    }

    @Nullable
    @Override
    protected Syncable loadAsset(@NonNull Context context) {
        // The item must carry a Syncable as its extra parcelable; a null one gives null.
        return (Syncable) mNavigationItemAsset.getExtraParcelable();
    }

    @Nullable
    @Override
    protected String getTitle(@NonNull Syncable syncable) {
        // Anything that is not an ExamStrategyAsset is cast to StudyStrategyAsset, so only these
        // two types can be shown.
        return syncable instanceof ExamStrategyAsset ? ((ExamStrategyAsset) syncable).getName() : ((StudyStrategyAsset) syncable).getName();
    }

    @Nullable
    @Override
    protected String getContent(@NonNull Syncable syncable) {
        // The same two-way split as getTitle.
        return syncable instanceof ExamStrategyAsset ? ((ExamStrategyAsset) syncable).getContent() : ((StudyStrategyAsset) syncable).getContent();
    }
}
