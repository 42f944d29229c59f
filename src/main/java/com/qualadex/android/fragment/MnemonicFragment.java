/*
 * Shows one mnemonic page of a pager, the page that FlashcardContainerFragment.newPage makes for a
 * MnemonicAsset. The mnemonic is read from the arguments in onCreate, the layout is inflated in
 * onCreateView, and the title and content are filled in onActivityCreated.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A mnemonic of a pager: its title and its content.
 */
public class MnemonicFragment extends BaseFragment {

    private static final String ARGS_MNEMONIC = "args_mnemonic";

    private MnemonicAsset mMnemonicAsset;

    public static MnemonicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull MnemonicAsset mnemonicAsset) {
        MnemonicFragment fragment = new MnemonicFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_MNEMONIC, mnemonicAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mnemonic stays null and updateView shows nothing.
        mMnemonicAsset = getArguments() != null ? getArguments().getParcelable(ARGS_MNEMONIC) : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mnemonic, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is filled only here, once it exists; onCreateView just inflates it.
        updateView(0);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
        Debug.v(mMnemonicAsset);
        // Both guards matter: the mnemonic can be missing, and updateView can be called before or
        // after the view exists.
        if (mMnemonicAsset != null && mView != null) {
            ((TextView) mView.findViewById(R.id.title)).setText(mMnemonicAsset.getTitle());
            ((ContentSmartView) mView.findViewById(R.id.content)).setContent(mMnemonicAsset, mMnemonicAsset.getRawContent());
        }
    }
}
