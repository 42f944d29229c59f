/*
 * Builds a pager over mAssets, the list the base class fills from the launch, and makes each page
 * through createPageFragment, which subclasses may override. A strategy destination that arrives
 * with no assets starts as an empty pager. A loader then refills mAssets in place and tells the
 * adapter to redraw. The toolbar title follows the shown page. The start page comes from the first
 * extra when that extra is progress meter data.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.FlashcardContainerFragment;
import com.qualadex.android.loader.StrategyAssetsLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

/**
 * The screen that pages through the assets FragmentFactory.setFragment started it with (the
 * flashcards of a quiz, a category or a term, the mnemonics...), one page each: flashcards and
 * mnemonics are the study pages of FlashcardContainerFragment; other assets open as the
 * destination of their item; the exam and study strategies, which come without assets, are
 * loaded here (StrategyAssetsLoader). It starts at the page the quiz's progress meter data (the first
 * extra) names; the toolbar shows the page number.
 */
public class ViewPagerActivity extends BaseActivity {

    /**
     * Loader id, used only for strategies.
     */
    private static final int LOADER_STRATEGY_ASSETS = 1;

    /**
     * Protected so subclasses can reach the pager.
     */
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
        // The strategies come without their assets: they are loaded here.
        String destination = mNavigationItemAsset.getNavigationDestination();
        if (mAssets.isEmpty() && destination != null && NavigationDestination.isStrategy(destination)) {
            mLoaderManager.initLoader(LOADER_STRATEGY_ASSETS, null, new LoaderManager.LoaderCallbacks<ArrayList<? extends BaseAsset>>() {
                @NonNull
                @Override
                public Loader<ArrayList<? extends BaseAsset>> onCreateLoader(int id, @Nullable Bundle args) {
                    return new StrategyAssetsLoader(ViewPagerActivity.this, mNavigationItemAsset);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<? extends BaseAsset>> loader, ArrayList<? extends BaseAsset> assets) {
                    Debug.v("assets: %d", assets.size());
                    // Cleared and refilled in place, because the adapter's getCount and getItem
                    // read this same list.
                    mAssets.clear();
                    mAssets.addAll(assets);
                    // The adapter is set later in onCreate; the check covers a result delivered
                    // before setAdapter has run.
                    if (mViewPager.getAdapter() != null) {
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }
                    // The title is redone because the page count has changed.
                    updateTitle(mViewPager.getCurrentItem());
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<? extends BaseAsset>> loader) {
                }
            });
        }
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages below RESUMED, so only the
        // page in view is resumed.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = createPageFragment(mAssets.get(position), position);
                // A page is never null: an asset with no page of its own gets a blank Fragment.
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
        int index = 0;
        // The start index is read only from the first extra. For example, index 3 with 10 assets
        // opens the fourth page. Index 0, a negative one or one past the end leaves the pager on
        // page 0. The same happens for strategies whose assets are still loading, since mAssets is
        // empty then.
        if (!mExtras.isEmpty() && mExtras.get(0) instanceof ProgressMeterData) {
            index = ((ProgressMeterData) mExtras.get(0)).getIndex();
        }
        if (index > 0 && index < mAssets.size()) {
            mViewPager.setCurrentItem(index, false);
        }
        updateTitle(mViewPager.getCurrentItem());
    }

    private void updateTitle(int position) {
        // With one page or none no page title is set, so the toolbar keeps its earlier title.
        // Otherwise x_of_x gets position + 1 and the count, e.g. 3 and 10 for position 2 of 10.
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
        // FlashcardContainerFragment.newPage gets the first chance, along with the position and
        // the total so the page knows where it sits. Only when it returns null does the asset go
        // through the general fragment factory.
        Fragment fragment = FlashcardContainerFragment.newPage(mNavigationItemAsset, asset, position, mAssets.size());
        if (fragment == null) {
            // Other assets open as the destination of a copy of the item that carries the asset.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            // The copy points at the asset by id and carries it as the extra parcelable, leaving
            // the screen's own item unchanged.
            navigationItemAsset.setResourceId(asset.getId());
            navigationItemAsset.setExtraParcelable(asset);
            fragment = FragmentFactory.getFragment(this, navigationItemAsset);
        }
        return fragment;
    }

    /**
     * Moves to the page (e.g. the study pages' previous and next buttons); a position out of the
     * pages does nothing.
     */
    public void setCurrentItem(int position) {
        Debug.v(position);
        // With 5 pages, position 4 moves to the last page while 5 or -1 are ignored; unlike the
        // start page set in onCreate, this move is animated.
        if (position >= 0 && position < mAssets.size()) {
            mViewPager.setCurrentItem(position);
        }
    }
}
