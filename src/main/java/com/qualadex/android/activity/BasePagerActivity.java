/*
 * Sets up a tabbed pager screen. onCreate builds the toolbar, finds the pager and tab strip in the
 * subclass's layout, asks the subclass once for its adapter, then links the tabs to the pager and
 * colours them. Subclasses fill the adapter with assets after super.onCreate returns, so these
 * fields are set before any subclass code reads them. The voice helper only launches the
 * recognizer; reading its answer is left to whichever onActivityResult handles the shared request
 * code.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;

/**
 * A screen of pages with a tab for each: its layout ({@link #getContentView()}) holds a
 * {@code tab_layout} TabLayout and a {@code pager} ViewPager, and the subclass gives the pages'
 * adapter. It can also show a search in its toolbar, typed or spoken.
 */
public abstract class BasePagerActivity extends BaseActivity {

    /**
     * The request code of the speech recognizer's answer.
     */
    protected static final int REQUEST_VOICE_RECOGNIZER = 77;

    /**
     * Set in onCreate from R.id.pager and null until then, so subclasses may use it only after
     * super.onCreate.
     */
    protected ViewPager mPager;

    protected TabLayout mTabLayout;

    /**
     * The same adapter that onCreate installs on the pager; subclasses give it the pages with
     * setAssets.
     */
    protected BasePagerAdapter mAdapter;

    /**
     * @return the adapter of the pages, made once when the screen is created.
     */
    public abstract BasePagerAdapter setupAdapter();

    /**
     * @return the colour of the tabs' titles and icons; the selected tab's is the primary colour.
     */
    @ColorRes
    protected int getTabColorResourceId() {
        return R.color.text_secondary;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        mPager = findViewById(R.id.pager);
        mTabLayout = findViewById(R.id.tab_layout);

        // The adapter must exist before setupWithViewPager, which builds one tab per adapter page
        // and takes each tab's text from getPageTitle.
        mAdapter = setupAdapter();
        mPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mPager);
        // The first colour is for unselected tabs and the second for the selected one; both are
        // resolved from resources against this context.
        mTabLayout.setTabTextColors(ContextCompat.getColor(this, getTabColorResourceId()), ContextCompat.getColor(this, R.color.primary));
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primary));
        setTabIcons();
    }

    /**
     * Gives the tabs' icons the tabs' colour (the TabLayout keeps it for tabs made anew when the
     * pages change). No page has an icon of its own.
     */
    protected void setTabIcons() {
        mTabLayout.setTabIconTint(ColorStateList.valueOf(ContextCompat.getColor(this, getTabColorResourceId())));
    }

    /**
     * Sets the hint of the toolbar's search view.
     */
    protected void setSearchViewHint(@Nullable String hint) {
        if (mSearchView != null) {
            mSearchView.setQueryHint(hint);
        }
    }

    /**
     * Asks the speech recognizer for a spoken search; its text comes back to
     * {@link #onActivityResult} with request code {@link #REQUEST_VOICE_RECOGNIZER}. Without a
     * recognizer on the device, says so.
     */
    protected void startVoiceRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // resolveActivity returns null when no installed activity handles the speech action;
        // starting the intent anyway would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_VOICE_RECOGNIZER);
        } else {
            showMessage(R.string.voice_search_unavailable);
        }
    }
}
