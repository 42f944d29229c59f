/*
 * Pages through a learning module. onCreate loads the module by id and finishes at once if it is
 * missing. It then builds the page list with the module at both ends and its sections between,
 * hands that list to the adapter and wires the previous and next buttons to the pager. A
 * page-change listener keeps the buttons in step, so swiping and tapping agree. The adapter tells
 * the two module pages apart only by position; sections get the small fragment defined at the end.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.LearningModuleFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * A learning module (destination "learning_module", the module's id as resource id), page by
 * page: its front page, each of its sections in order, then its completion page. The previous
 * and next buttons move through the pages; next on the completion page closes the module.
 */
public class LearningModuleActivity extends BasePagerActivity {

    /**
     * Null only when onCreate finishes early; every later use comes after that check.
     */
    private LearningModuleAsset mLearningModuleAsset;

    private Button mPreviousButton;

    private Button mNextButton;

    @Override
    public int getContentView() {
        return R.layout.activity_learning_module;
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        return new ModulePagerAdapter(this, mFragmentManager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the pager and tabs already exist with an empty
        // adapter; the pages are filled in below.
        mLearningModuleAsset = AssetHelper.loadLearningModule(this, mNavigationItemAsset.getResourceId());
        Debug.v("learningModule: %s", mLearningModuleAsset);
        if (mLearningModuleAsset == null) {
            finish();
            return;
        }
        // The title may hold HTML. A null title becomes an empty string so fromHtml never receives
        // null.
        setToolbarTitle(Html.fromHtml(mLearningModuleAsset.getTitle() != null ? mLearningModuleAsset.getTitle() : "").toString());

        // The module stands for its front and its completion pages, the sections between them.
        ArrayList<BaseAsset> pages = new ArrayList<>();
        pages.add(mLearningModuleAsset);
        pages.addAll(AssetHelper.loadModuleSections(getContentResolver(), mLearningModuleAsset.getId()));
        // The same object is added a second time, so the front and completion pages can only be
        // told apart by position. With three sections the list has five entries: positions 0 and 4
        // are the module and 1 to 3 are the sections.
        pages.add(mLearningModuleAsset);
        mAdapter.setAssets(pages);

        mPreviousButton = findViewById(R.id.previous);
        mNextButton = findViewById(R.id.next);
        // There is no bound check here; updateButtons disables this button at position 0.
        mPreviousButton.setOnClickListener(view -> mPager.setCurrentItem(mPager.getCurrentItem() - 1));
        mNextButton.setOnClickListener(view -> {
            // The last index is the completion page, where next closes the screen instead of
            // moving on. With five pages, tapping next at position 4 finishes.
            if (mPager.getCurrentItem() == mAdapter.getCount() - 1) {
                finish();
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        // Called once directly because the listener fires only on a change, and the first page is
        // selected without one.
        updateButtons();
    }

    /**
     * No previous page on the front page; next reads "Done" on the completion page.
     */
    private void updateButtons() {
        int position = mPager.getCurrentItem();
        mPreviousButton.setEnabled(position > 0);
        // With no sections the list still holds two entries, so position 0 shows Next with
        // previous disabled, and position 1 shows Done.
        mNextButton.setText(position == mAdapter.getCount() - 1 ? R.string.done : R.string.next);
    }

    /**
     * The module's pages: the front page, the sections, the completion page.
     */
    private static class ModulePagerAdapter extends BasePagerAdapter {

        ModulePagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        /**
         * Compares against the current count, so the answer stays right whatever the number of
         * sections.
         */
        private boolean isCompletionPage(int position) {
            return position == getCount() - 1;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            BaseAsset page = mAssets.get(position);
            // Anything that is not a section is cast to the module without a check; the list built
            // in onCreate holds nothing else.
            if (page instanceof ModuleSectionAsset) {
                return SectionFragment.newInstance((ModuleSectionAsset) page);
            }
            return LearningModuleFragment.newInstance((LearningModuleAsset) page, isCompletionPage(position));
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            BaseAsset page = mAssets.get(position);
            if (page instanceof ModuleSectionAsset) {
                String title = ((ModuleSectionAsset) page).getTitle();
                return title != null ? Html.fromHtml(title).toString() : null;
            }
            // Module pages carry no title of their own, so position alone chooses the label.
            return mContext.getString(isCompletionPage(position) ? R.string.module_completion : R.string.overview);
        }
    }

    /**
     * A section of the module: its title and description.
     */
    public static class SectionFragment extends BaseFragment {

        /**
         * The key of the section parcelable in the fragment's arguments.
         */
        private static final String KEY_MODULE_SECTION = "key_module_section";

        /**
         * An empty public constructor lets the framework recreate the fragment; the section then
         * comes back from its arguments.
         */
        public SectionFragment() {
        }

        @NonNull
        public static SectionFragment newInstance(@NonNull ModuleSectionAsset moduleSectionAsset) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(KEY_MODULE_SECTION, moduleSectionAsset);
            SectionFragment fragment = new SectionFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The section comes only from the arguments that newInstance set; requireArguments
            // throws if there are none.
            ModuleSectionAsset section = requireArguments().getParcelable(KEY_MODULE_SECTION);
            mView = inflater.inflate(R.layout.fragment_module_section, container, false);
            ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(section.getTitle() != null ? section.getTitle() : ""));
            ((ContentSmartView) mView.findViewById(R.id.description)).setContent(null, section.getDescription());
            return mView;
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public void updateView(int contentType) {
        }
    }
}
