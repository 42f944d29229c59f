/*
 * Shows categories ranked by how well they were answered, each with a percentage and a segmented
 * progress meter. updateData must be called to fill the list. It drops section entries and puts
 * answered categories first in descending percentage order, with strongest and weakest labels on
 * the two ends. Unanswered categories follow in their input order, and the result replaces the
 * adapter contents. Binding reads that list by position, and rows with subcategories open a
 * ProgressFragment for the tapped category through the fragment manager. A flag read once in the
 * constructor chooses whether the meter shows correct and incorrect counts or red, yellow and
 * green counts.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.CategoryHolder> {

    private Context mContext;
    private FragmentManager mFragmentManager;
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    private ArrayList<CategoryInfo> mCategories = new ArrayList<>();
    /**
     * Read only once, in the constructor, so a changed setting takes effect only in a new adapter.
     */
    private boolean mShowSimpleFilters;

    public ProgressAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FragmentManager fragmentManager) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFragmentManager = fragmentManager;
        mNavigationItemAsset = navigationItemAsset;

        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public void updateData(@NonNull ArrayList<CategoryInfo> updatedBrowserItems) {
        Debug.v();

        ArrayList<CategoryInfo> categories = new ArrayList<>();
        final ArrayList<CategoryInfo> answered = new ArrayList<>();
        ArrayList<CategoryInfo> unanswered = new ArrayList<>();

        // Sort categories (ignore sections) into correct arrays
        for (CategoryInfo categoryInfo : updatedBrowserItems) {
            // Section entries never reach the display list.
            if (categoryInfo instanceof CategoriesSection) {
                continue;
            }

            // A category with no correct and no incorrect answers counts as unanswered, whatever
            // its other counts.
            if (categoryInfo.correct <= 0 && categoryInfo.incorrect <= 0) {
                unanswered.add(categoryInfo);
            } else {
                answered.add(categoryInfo);
            }
        }

        // Sort the categories by percentage correct in descending order
        Collections.sort(answered, (c1, c2) -> {
            // Share of correct answers, e.g. 3 correct and 1 incorrect gives 100 / 4 * 3 = 75;
            // comparing percentage2 against percentage1 yields descending order.
            double percentage1 = 100.0 / (c1.correct + c1.incorrect) * c1.correct;
            double percentage2 = 100.0 / (c2.correct + c2.incorrect) * c2.correct;

            return Double.compare(percentage2, percentage1);
        });
        // Set strongest/weakest labels on answered categories
        if (answered.size() > 0) {
            // With a single answered category it is both first and last, so the strongest label
            // assigned after this one overwrites weakest.
            CategoryInfo weakestCategory = answered.get(answered.size() - 1);
            weakestCategory.label = mContext.getResources().getString(R.string.weakest);

            CategoryInfo strongestCategory = answered.get(0);
            strongestCategory.label = mContext.getResources().getString(R.string.strongest);
        }

        // Combine answered/unanswered categories in correct order
        categories.addAll(answered);
        // Unanswered categories keep their input order behind the sorted ones.
        categories.addAll(unanswered);

        // Set new categories and update UI
        mCategories.clear();
        // The existing list object is refilled rather than replaced.
        mCategories.addAll(categories);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(mLayoutInflater.inflate(R.layout.progress_category_row, parent, false));
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView mCategoryName;
        TextView mStrength;
        ImageView mMore;
        ProgressMeter mBar;
        TextView mPercentComplete;

        private CategoryHolder(View view) {
            super(view);
            mCategoryName = view.findViewById(R.id.category);
            mStrength = view.findViewById(R.id.strength);
            mMore = view.findViewById(R.id.more);
            mBar = view.findViewById(R.id.bar);
            mPercentComplete = view.findViewById(R.id.lbl_percent_complete);
        }

        private void bind(int position) {
            Debug.v();
            CategoryInfo categoryInfo = mCategories.get(position);

            // Enable next screen if subcategories exist
            itemView.setEnabled(categoryInfo.subcategoryInfos.size() > 0);
            // The listener checks for subcategories again, so a tap on a leaf row does nothing
            // even if the view receives it.
            itemView.setOnClickListener(view -> {
                if (categoryInfo.subcategoryInfos.size() > 0) {
                    // The next level's navigation asset is built from this adapter's asset and
                    // carries the category id as its extra int.
                    NavigationItemAsset nextItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                    nextItemAsset.setExtraInt(categoryInfo.getId());
                    FragmentFactory.commitFragment(mFragmentManager, ProgressFragment.newInstance(nextItemAsset, categoryInfo));
                }
            });

            mCategoryName.setText(categoryInfo.getName());

            // INVISIBLE keeps the arrow's space, so rows without subcategories keep the same
            // layout.
            mMore.setVisibility(categoryInfo.subcategoryInfos.size() > 0 ? View.VISIBLE : View.INVISIBLE);

            // Shows the strongest or weakest label set in updateData, if the category has one.
            mStrength.setText(categoryInfo.label);
            
            // Compute the percentage correct and show the percentage correct to the user
            int percentageCorrect = Math.round(100f / (categoryInfo.correct + categoryInfo.incorrect) * categoryInfo.correct);
            Debug.v("percentageCorrect: %d", percentageCorrect);
            // For unanswered rows both counts are 0, so the float division gives NaN and
            // Math.round returns 0, showing "0%"; e.g. 2 correct and 1 incorrect gives 66.67,
            // shown as "67%".
            mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));
            // In simple mode the total is unanswered plus correct plus incorrect, with incorrect
            // in the first segment, nothing in the second and correct in the third.
            if (mShowSimpleFilters) {
                mBar.updateProgressBar(true, categoryInfo.unansweredTotal + categoryInfo.correct + categoryInfo.incorrect, categoryInfo.incorrect, 0, categoryInfo.correct);
            } else {
                // Otherwise the three segments come from the red, yellow and green counts, over a
                // total that also adds the unanswered count.
                mBar.updateProgressBar(true, categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green, categoryInfo.red, categoryInfo.yellow, categoryInfo.green);
            }
        }
    }
}
