/*
 * Shows one certification, looked up through AssetHelper by the navigation item's resource id. It
 * fills a title, a line about the delivery schedule and a progress button. updateView reads both
 * the certification and the user's enrollment id straight from the content resolver, with no
 * loader, and runs once from onCreateView. It stores the enrollment id that onClick later puts
 * into the progress screen's navigation item.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A certification (destination certification, its id as the resource id): its name, how many
 * questions it delivers how often, and for a user enrolled in it a button that opens the user's
 * progress (internal_user_certification).
 */
public class CertificationFragment extends BaseFragment {

    /**
     * Zero means the user has no enrollment; written by updateView and read by onClick.
     */
    private int mUserCertificationId;

    public static CertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CertificationFragment fragment = new CertificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_certification, container, false);
        // The button is wired here, but updateView decides whether it shows.
        mView.findViewById(R.id.view_progress).setOnClickListener(this);
        // Fills the view before it is returned; updateView ignores its argument.
        updateView(0);
        Analytics.getInstance().trackEvent(R.string.event_viewed_certification_detail_screen);
        return mView;
    }

    @Override
    public void updateView(int contentType) {
        CertificationAsset certification = AssetHelper.loadCertification(mContext.getContentResolver(), mNavigationItemAsset.getResourceId());
        TextView name = mView.findViewById(R.id.title);
        // With no certification found, the title falls back to the navigation item's name and the
        // body is set to an empty string.
        name.setText(certification != null ? certification.getDisplayNameAsSpanned() : mNavigationItemAsset.getName());
        TextView body = mView.findViewById(R.id.body);
        body.setText(certification == null ? "" : getString(R.string.certification_x_delivers_x_questions_every_x_days,
                certification.getCertificateNumber(), certification.getQuestionsPerPeriod(), certification.getDaysInPeriod()));
        mUserCertificationId = AssetHelper.loadUserCertificationId(mContext.getContentResolver(), mNavigationItemAsset.getResourceId());
        // For example, an id of 0 hides the progress button, and any other id shows it.
        mView.findViewById(R.id.view_progress).setVisibility(mUserCertificationId != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, and then the tap does nothing.
        if (v.getId() == R.id.view_progress && getActivity() != null) {
            // Builds the progress item from the current one, then points its destination at the
            // user's certification and its resource id at the enrollment id.
            NavigationItemAsset progress = new NavigationItemAsset(mNavigationItemAsset);
            progress.setNavigationDestination("internal_user_certification");
            progress.setResourceId(mUserCertificationId);
            FragmentFactory.setFragment(getActivity(), progress);
        }
    }
}
