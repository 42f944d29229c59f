/*
 * Lists the attachments of a navigation item. onCreateView creates the adapter and sets the
 * toolbar title from the inherited mNavigationItemAsset. onActivityCreated then starts an
 * AttachmentsListLoader for that item, and onLoadFinished hands the loader's list of
 * AttachmentHolder rows to the adapter. A completed content sync restarts the loader, so the list
 * is rebuilt.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The attachments of a navigation item (destination "attachments": the attachments of the
 * resource id's category type, or of the categories of its extra ints): the owned ones first, then
 * a section for each purchase order that holds others; tapping one opens it.
 */
public class AttachmentsListFragment extends BaseFragment {

    private static final int LOADER_ATTACHMENTS = 1;

    private AttachmentsAdapter mAdapter;

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        AttachmentsListFragment fragment = new AttachmentsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, so the adapter already exists when results arrive.
        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ids other than LOADER_ATTACHMENTS go to BaseFragment.
        return id == LOADER_ATTACHMENTS ? new AttachmentsListLoader(mContext, mNavigationItemAsset) : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);
        recyclerView.setAdapter(mAdapter);
        // Requires mNavigationItemAsset to be non-null by the time the view is created.
        setToolbarTitle(mNavigationItemAsset.getName());
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class sees every result first; only this fragment's own loader id is used here.
        super.onLoadFinished(loader, data);
        if (loader.getId() == LOADER_ATTACHMENTS) {
            // Unchecked cast, so AttachmentsListLoader must deliver an ArrayList of
            // AttachmentHolder.
            mAdapter.updateData((ArrayList<AttachmentsAdapter.AttachmentHolder>) data);
        }
    }

    /**
     * Loads the list again (e.g. after a content sync).
     */
    @Override
    public void updateView(int contentType) {
        mLoaderManager.restartLoader(LOADER_ATTACHMENTS, null, this);
    }

    @Override
    public void syncContentCompleted() {
        // Passes the loader id as the type argument; updateView ignores it and just restarts the
        // loader.
        updateView(LOADER_ATTACHMENTS);
    }
}
