/*
 * Hosts a single fragment that shows the model of the attachment carried by mNavigationItemAsset.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.fragment.HKFragment;

/**
 * The 3D viewer screen (destination "internal_humankit"): shows the HumanKit model of the
 * attachment that its navigation item carries, in an {@link HKFragment}.
 */
public class HKActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_hk;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // The fragment is tagged with its simple class name so it can be found again by tag;
            // replace removes anything already in the container.
            mFragmentManager.beginTransaction()
                    .replace(R.id.container, HKFragment.newInstance(mNavigationItemAsset), HKFragment.class.getSimpleName())
                    .commit();
        }
    }
}
