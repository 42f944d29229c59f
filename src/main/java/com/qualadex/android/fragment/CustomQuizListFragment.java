/*
 * Lists the user's saved quizzes in a RecyclerView whose adapter lives as long as the fragment and
 * is filled by UserQuizzesLoader. The loader is restarted on every resume, so a quiz built in the
 * builder or played since then shows up when the user comes back. For each quiz it gathers the
 * category state, the right answers and the total time into a UserQuizInfo. Rows show that summary
 * through QuizUtils, and a tap hands a navigation item for the quiz to
 * QuizUtils.checkForQuizStart.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

/**
 * The user's own quizzes, each with how far the user got in it; a tap starts (or continues, or
 * reviews) the quiz, and a button opens the quiz builder.
 */
public class CustomQuizListFragment extends BaseFragment {

    /**
     * Loader id that only this fragment's callbacks see.
     */
    private static final int LOADER_USER_QUIZZES = 101;

    /**
     * Created with the fragment rather than the view, so a rebuilt view gets the same adapter and
     * rows.
     */
    private final QuizzesAdapter mAdapter = new QuizzesAdapter();
    private TextView mEmptyView;

    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CustomQuizListFragment fragment = new CustomQuizListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_custom_quiz_list, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);
        mEmptyView = mView.findViewById(R.id.empty);
        // The builder button is handled in onClick.
        mView.findViewById(R.id.btn_create_quiz).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume.
        setToolbarTitle(mNavigationItemAsset.getName());
        // A quiz built or taken since changes the list.
        mLoaderManager.restartLoader(LOADER_USER_QUIZZES, null, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_create_quiz) {
            // A new item carries only the destination and resource id; the builder reads that
            // resource id as its category type id.
            NavigationItemAsset builderItem = new NavigationItemAsset();
            builderItem.setNavigationDestination("internal_user_quiz_builder");
            builderItem.setResourceId(mNavigationItemAsset.getResourceId());
            // mContext must be an Activity here for the cast to succeed.
            FragmentFactory.setFragment((Activity) mContext, builderItem);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_USER_QUIZZES) {
            // A new loader reads every quiz again, including its flashcards.
            return new UserQuizzesLoader(mContext);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_USER_QUIZZES) {
            //noinspection unchecked
            mAdapter.mQuizzes = (ArrayList<UserQuizInfo>) data;
            mAdapter.notifyDataSetChanged();
            // Runs after the view exists, because loading starts in onResume.
            updateView(LOADER_USER_QUIZZES);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int contentType) {
        Debug.v("quizzes: %d", mAdapter.getItemCount());
        // The empty view shows only when the list has no quizzes.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the quiz as QuizUtils asks: fresh, or continued, restarted or reviewed.
     */
    private void startQuiz(@NonNull UserQuizAsset quiz) {
        NavigationItemAsset quizItem = new NavigationItemAsset();
        // The quiz id becomes the item id, and its category id becomes both the resource id and
        // the separate argument to checkForQuizStart.
        quizItem.setId(quiz.getId());
        quizItem.setName(quiz.getQuizName());
        quizItem.setNavigationDestination("internal_user_quiz_item_quiz_style");
        quizItem.setResourceId(quiz.getCategoryId());
        QuizUtils.checkForQuizStart(mContext, quizItem, quiz.getCategoryId());
    }

    /**
     * A user's quiz with what its row shows.
     */
    static class UserQuizInfo {
        UserQuizAsset quiz;
        /**
         * Stays 0, like number, when the quiz's category has no stored state.
         */
        int statusId;
        int number;
        /**
         * Number of flashcards whose correct flag is TRUE.
         */
        int correct;
        /**
         * Sum of the flashcards' timeInSeconds values.
         */
        long time;
    }

    /**
     * Loads the active user's quizzes with the state of each and its right answers.
     */
    static class UserQuizzesLoader extends AsyncTaskLoader<ArrayList<UserQuizInfo>> {

        UserQuizzesLoader(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public ArrayList<UserQuizInfo> loadInBackground() {
            ArrayList<UserQuizInfo> infos = new ArrayList<>();
            // The list comes with states, then each quiz is read again with its flashcards; a quiz
            // that cannot be read again is skipped.
            for (UserQuizAsset listed : AssetHelper.loadUserQuizzesWithStates(getContext(), false)) {
                UserQuizAsset quiz = AssetHelper.loadUserQuizWithFlashcards(getContext(), listed.getId(), false);
                if (quiz == null) {
                    continue;
                }
                UserQuizInfo info = new UserQuizInfo();
                info.quiz = quiz;
                CategoryState state = AssetHelper.loadCategoryState(getContext().getContentResolver(), quiz.getCategoryId());
                if (state != null) {
                    info.statusId = state.getCategoryStatusId();
                    info.number = state.getNumber();
                }
                for (FlashcardAsset flashcard : quiz.getFlashcardAssets()) {
                    // Boolean.TRUE.equals treats a null answer flag as not correct.
                    if (Boolean.TRUE.equals(flashcard.getCorrect())) {
                        info.correct++;
                    }
                    // Only flashcards that have a state add to the time.
                    if (flashcard.getFlashcardState() != null) {
                        info.time += flashcard.getFlashcardState().getTimeInSeconds();
                    }
                }
                infos.add(info);
            }
            return infos;
        }
    }

    private class QuizzesAdapter extends RecyclerView.Adapter<QuizHolder> {

        ArrayList<UserQuizInfo> mQuizzes = new ArrayList<>();

        @Override
        public int getItemCount() {
            return mQuizzes.size();
        }

        @NonNull
        @Override
        public QuizHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QuizHolder(LayoutInflater.from(mContext).inflate(R.layout.category_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QuizHolder holder, int position) {
            UserQuizInfo info = mQuizzes.get(position);
            holder.name.setText(info.quiz.getQuizName());
            // The total passed is the flashcard count. For example, 10 flashcards with 7 right
            // gives QuizUtils 10 and 7.
            holder.status.setText(QuizUtils.getQuizStatusText(mContext, info.statusId, info.number,
                    info.quiz.getFlashcardAssets().size(), info.correct, info.time));
            holder.itemView.setContentDescription(info.quiz.getQuizName());
            // The lambda captures this row's quiz at bind time, so a recycled holder starts the
            // quiz it now shows.
            holder.itemView.setOnClickListener(v -> startQuiz(info.quiz));
        }
    }

    private static class QuizHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        QuizHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            // The shared category_row layout has a progress bar and a lock button, which are
            // hidden for quizzes.
            itemView.findViewById(R.id.bar).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn_lock).setVisibility(View.GONE);
        }
    }
}
