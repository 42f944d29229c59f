package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The screen that pages through the assets FragmentFactory.setFragment started it with (the
 * flashcards of a quiz, a category or a term, the mnemonics...), one page each: a flashcard is a
 * question (QuestionContainerFragment), or a term card for the term destinations
 * (TerminologyContainerFragment). The toolbar shows the page number. The progress meter data of
 * the quiz comes as the first extra ({@link #mExtras}).
 */
public class ViewPagerActivity extends BaseActivity {

    protected ViewPager mViewPager;

    @Override
    public int getContentView() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v("destination: %s, assets: %d", mNavigationItemAsset.getNavigationDestination(), mAssets.size());
        setupToolbar();
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = createPageFragment(mAssets.get(position), position);
                return fragment != null ? fragment : new Fragment();
            }

            @Override
            public int getCount() {
                return mAssets.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        updateTitle(0);
    }

    private void updateTitle(int position) {
        if (mAssets.size() > 1) {
            setToolbarTitle(getString(R.string.x_of_x, position + 1, mAssets.size()));
        }
    }

    /**
     * @return the page of an asset; null (an empty page) for a kind of asset the screen does not
     * page.
     */
    @Nullable
    protected Fragment createPageFragment(@NonNull BaseAsset asset, int position) {
        boolean hasPrevious = position > 0;
        boolean hasNext = position < mAssets.size() - 1;
        if (asset instanceof FlashcardAsset) {
            String destination = mNavigationItemAsset.getNavigationDestination();
            if (destination != null && NavigationDestination.isTerminology(destination)) {
                return TerminologyContainerFragment.newInstance((FlashcardAsset) asset, mNavigationItemAsset, hasPrevious, hasNext);
            }
            return QuestionContainerFragment.newInstance((FlashcardAsset) asset, null, mNavigationItemAsset, hasPrevious, hasNext);
        }
        // Other assets open as the destination of a copy of the item that carries the asset.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setResourceId(asset.getId());
        navigationItemAsset.setExtraParcelable(asset);
        return FragmentFactory.getFragment(this, navigationItemAsset);
    }

    /**
     * Moves to the next page (e.g. after a question is answered); at the last page nothing happens.
     */
    public void showNextPage() {
        if (mViewPager.getCurrentItem() < mAssets.size() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Moves to the previous page; at the first page nothing happens.
     */
    public void showPreviousPage() {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }
}
