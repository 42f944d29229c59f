/*
 * Loads the FdbData drug list in a background loader and copies it into mDrugs. An anonymous
 * RecyclerView adapter reads mDrugs directly. onLoadFinished refills mDrugs and calls updateView,
 * which notifies the adapter. Each row carries its drug as its tag, and onClick turns that tag
 * into a navigation item for the drug screen.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The drug list (destination "fdb"): the drugs of {@link FdbData} by name; tapping one opens it
 * ("internal_fdb_drug" with the drug's id as the extra int).
 */
public class DrugListFragment extends BaseFragment {

    /**
     * Loader id matched by onCreateLoader and onLoadFinished; other ids go to the base class.
     */
    private static final int LOADER_DRUGS = 1;

    /**
     * The list the adapter reads. It is final so the adapter always reads the same instance, and
     * its contents are replaced on each load result.
     */
    private final ArrayList<FdbData.Drug> mDrugs = new ArrayList<>();

    public static DrugListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        DrugListFragment fragment = new DrugListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts once the activity exists. The analytics event is tracked every time
        // onActivityCreated runs.
        mLoaderManager.initLoader(LOADER_DRUGS, null, this);
        Analytics.getInstance().trackEvent(R.string.event_viewed_medications_screen);
    }

    /**
     * Opens the tapped drug.
     */
    @Override
    public void onClick(View view) {
        // The tag was set in onBindViewHolder, and only drug rows use this fragment as their click
        // listener.
        FdbData.Drug drug = (FdbData.Drug) view.getTag();
        Debug.v("drug: %d", drug.getId());
        // The drug's id travels as the extra int, and its name becomes the item's name.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(drug.getName());
        navigationItemAsset.setNavigationDestination(NavigationDestination.FDB_DRUG);
        navigationItemAsset.setExtraInt(drug.getId());
        setFragment(navigationItemAsset);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != LOADER_DRUGS) {
            return super.onCreateLoader(id, args);
        }
        return new AsyncTaskLoader<ArrayList<FdbData.Drug>>(mContext) {
            @Override
            protected void onStartLoading() {
                // Nothing is cached in the loader, so every start calls forceLoad and rereads the
                // singleton.
                forceLoad();
            }

            @Override
            public ArrayList<FdbData.Drug> loadInBackground() {
                // The start reads the list; a screen opened before that reads it itself.
                if (FdbData.getInstance().getDrugs().isEmpty()) {
                    FdbData.getInstance().initialize(getContext());
                }
                // The singleton's own list is returned. onLoadFinished copies its elements into
                // mDrugs instead of keeping this list.
                return FdbData.getInstance().getDrugs();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder has no fields of its own; onBindViewHolder looks up R.id.content on
                // each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FdbData.Drug drug = mDrugs.get(position);
                String text = drug.getName();
                // The generic name is added only when present and different from the name,
                // ignoring case. Name "Abc" with generic "xyz" is formatted through drug_name_x_x,
                // while "Abc" with "abc" stays "Abc".
                if (!TextUtils.isEmpty(drug.getGenericName()) && !drug.getGenericName().equalsIgnoreCase(drug.getName())) {
                    text = getString(R.string.drug_name_x_x, drug.getName(), drug.getGenericName());
                }
                ((TextView) holder.itemView.findViewById(R.id.content)).setText(text);
                // The tag and listener are set on every bind because rows are recycled for other
                // drugs.
                holder.itemView.setTag(drug);
                holder.itemView.setOnClickListener(DrugListFragment.this);
            }

            @Override
            public int getItemCount() {
                return mDrugs.size();
            }
        });
        return mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class sees every result first; only the drug loader's result is handled below.
        super.onLoadFinished(loader, data);
        if (loader.getId() == LOADER_DRUGS) {
            // Clearing before addAll makes a reload replace the list instead of appending
            // duplicates.
            mDrugs.clear();
            mDrugs.addAll((ArrayList<FdbData.Drug>) data);
            updateView(LOADER_DRUGS);
        }
    }

    @Override
    public void updateView(int contentType) {
        Debug.v("drugs: %d", mDrugs.size());
        // mView is null before onCreateView. The rows still appear, because the adapter reads
        // mDrugs when the view is created.
        if (mView != null) {
            ((RecyclerView) mView.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        }
    }
}
