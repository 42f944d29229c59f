/*
 * Data flows from QuizCategoriesLoader, which maps each owned category that has questions to its
 * flashcards, into mCategories. updateView turns each key into a check box tagged with its
 * category. Every check change recomputes the distinct picked questions and resets the seek bar's
 * range and value. The create button takes that many questions from the list
 * Utils.randomizeFlashcards returns, saves the quiz through UserHelper and finishes the activity
 * with RESULT_OK. The check boxes and the map must stay in step, because getChosenFlashcards looks
 * up each checked box's tag in mCategories.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.HeaderSeekBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Builds a user's own quiz: the user names it, picks categories they own and how many of their
 * questions to ask; the questions are drawn at random from those categories and the quiz is kept
 * with the user's quizzes (and uploaded by the next sync).
 */
public class CustomQuizBuilderFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Loader id that only this fragment's callbacks see.
     */
    private static final int LOADER_CATEGORIES = 101;

    private EditText mNameView;
    private HeaderSeekBar mCountView;
    private LinearLayout mCategoriesView;
    private Button mCreateButton;

    /**
     * The questions of each category shown, by category.
     */
    private LinkedHashMap<CategoryAsset, ArrayList<FlashcardAsset>> mCategories = new LinkedHashMap<>();
    /**
     * Rebuilt together with the views in updateView, in the key order of mCategories.
     */
    private final ArrayList<CheckBox> mCheckBoxes = new ArrayList<>();

    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CustomQuizBuilderFragment fragment = new CustomQuizBuilderFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_custom_quiz_builder, container, false);
        mNameView = mView.findViewById(R.id.quiz_name);
        mCountView = mView.findViewById(R.id.question_count);
        mCountView.setHeaderText(getString(R.string.number_of_questions));
        // This fragment receives the seek bar's callbacks, so the header can show the current
        // count.
        mCountView.setSeekBarOnChangeListener(this);
        mCategoriesView = mView.findViewById(R.id.categories);
        mCreateButton = mView.findViewById(R.id.btn_create_quiz);
        mCreateButton.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started once, with no reload on resume, so the categories are read only when the
        // fragment is first set up.
        mLoaderManager.initLoader(LOADER_CATEGORIES, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.create_quiz));
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_CATEGORIES) {
            // The item's resource id is taken as a category type id; 0 means every question type.
            return new QuizCategoriesLoader(mContext, mNavigationItemAsset.getResourceId());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_CATEGORIES) {
            //noinspection unchecked
            mCategories = (LinkedHashMap<CategoryAsset, ArrayList<FlashcardAsset>>) data;
            updateView(LOADER_CATEGORIES);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int contentType) {
        // Clears old rows and boxes first, so no leftover box carries a tag from an earlier
        // result.
        mCategoriesView.removeAllViews();
        mCheckBoxes.clear();
        for (CategoryAsset category : mCategories.keySet()) {
            CheckBox checkBox = new CheckBox(mContext);
            // Each label shows the category's question count, which may include questions shared
            // with other categories.
            checkBox.setText(getString(R.string.category_with_count, category.getName(), mCategories.get(category).size()));
            // The tag is the map key that getChosenFlashcards looks up.
            checkBox.setTag(category);
            // New boxes start unchecked, so this listener fires only on user changes.
            checkBox.setOnCheckedChangeListener((button, checked) -> updateCount());
            mCategoriesView.addView(checkBox);
            mCheckBoxes.add(checkBox);
        }
        // With nothing checked yet, the count range starts at 0 to 0 and the create button is
        // disabled.
        updateCount();
    }

    /**
     * @return the questions of the categories picked, each once.
     */
    @NonNull
    private ArrayList<FlashcardAsset> getChosenFlashcards() {
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        // Questions are deduplicated by flashcard id. For example, checked categories of 10 and 8
        // questions that share 3 give 15.
        HashSet<Integer> ids = new HashSet<>();
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) {
                for (FlashcardAsset flashcard : mCategories.get((CategoryAsset) checkBox.getTag())) {
                    // HashSet.add returns false for an id already seen, so a repeat is skipped.
                    if (ids.add(flashcard.getId())) {
                        flashcards.add(flashcard);
                    }
                }
            }
        }
        return flashcards;
    }

    /**
     * Lets the user ask from one question up to all those of the categories picked.
     */
    private void updateCount() {
        int available = getChosenFlashcards().size();
        // Math.min(1, available) is 1 once any question is available and 0 when none is, so the
        // range is 1 to n, or 0 to 0.
        mCountView.setLimits(Math.min(1, available), available);
        // Every change in the picks moves the value to the upper limit, so any count the user set
        // earlier is dropped.
        mCountView.setSeekBarProgress(mCountView.getSeekBarUpperLimit());
        // With nothing available, the button is disabled.
        mCreateButton.setEnabled(available > 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_create_quiz) {
            createQuiz();
        }
    }

    private void createQuiz() {
        // Takes the deduplicated picks in the order Utils.randomizeFlashcards returns; the first
        // count of them become the quiz.
        ArrayList<FlashcardAsset> flashcards = Utils.randomizeFlashcards(mContext, getChosenFlashcards());
        // The count is clamped to the questions available, and a count of zero or less, as when
        // nothing is picked, does nothing.
        int count = Math.min(flashcards.size(), mCountView.getSeekBarProgress());
        if (count <= 0) {
            return;
        }
        int[] flashcardIds = new int[count];
        for (int i = 0; i < count; i++) {
            flashcardIds[i] = flashcards.get(i).getId();
        }
        String name = mNameView.getText().toString().trim();
        // A blank name, or one of spaces only, gets the default quiz title.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.custom_quiz_title);
        }
        Debug.v("name: %s, questions: %d", name, count);
        UserHelper.createUserQuiz(mContext, name, flashcardIds, false);

        Activity activity = getActivity();
        if (activity != null) {
            // Lets the caller know a quiz was created. If the activity is already gone, the quiz
            // is still saved but nothing closes.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The header shows the label, a colon and the seek bar's current value.
        mCountView.setHeaderText(getString(R.string.number_of_questions) + ": " + mCountView.getSeekBarProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Loads the categories the user owns that hold questions (of the category type, or of the
     * question lists' types), with their questions.
     */
    static class QuizCategoriesLoader extends AsyncTaskLoader<LinkedHashMap<CategoryAsset, ArrayList<FlashcardAsset>>> {

        private final int mCategoryTypeId;

        QuizCategoriesLoader(@NonNull Context context, int categoryTypeId) {
            super(context);
            mCategoryTypeId = categoryTypeId;
        }

        @Override
        protected void onStartLoading() {
            // Always loads when started, because this loader keeps no result of its own.
            forceLoad();
        }

        @Override
        public LinkedHashMap<CategoryAsset, ArrayList<FlashcardAsset>> loadInBackground() {
            Context context = getContext();
            HashSet<Integer> typeIds = new HashSet<>();
            // Zero means no single type was given, so all types under the three keys below are
            // used.
            if (mCategoryTypeId != 0) {
                typeIds.add(mCategoryTypeId);
            } else {
                for (CategoryTypeAsset type : AssetHelper.loadCategoryTypes(context.getContentResolver(), "quiz_categories", "quizzes", "flashcard_categories")) {
                    typeIds.add(type.getId());
                }
            }
            // Only categories whose ids are in the user's purchases qualify.
            HashSet<Integer> purchased = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
            LinkedHashMap<CategoryAsset, ArrayList<FlashcardAsset>> categories = new LinkedHashMap<>();
            for (CategoryAsset category : AssetHelper.loadCategories(context.getContentResolver())) {
                if (typeIds.contains(category.getCategoryTypeId()) && purchased.contains(category.getId())) {
                    ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(context, category.getId(), false);
                    // Categories with no questions are left out, so every box offers at least one
                    // question.
                    if (!flashcards.isEmpty()) {
                        categories.put(category, flashcards);
                    }
                }
            }
            return categories;
        }
    }
}
