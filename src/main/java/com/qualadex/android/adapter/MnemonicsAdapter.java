/*
 * Narrows the categories adapter to a flat list of mnemonics. It passes an empty FilterState up,
 * and overrides the count and view type so every row is a mnemonic row. Each row shows its title,
 * and a tap hands the whole list and the tapped mnemonic to startMnemonicPager from the base
 * class.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The mnemonics of a category, a row each; a tap opens the mnemonics in a pager at that one.
 */
public class MnemonicsAdapter extends CategoriesItemAdapter {

    private ArrayList<MnemonicAsset> mMnemonics = new ArrayList<>();

    public MnemonicsAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset, new FilterState());
    }

    /**
     * Stored by reference, and every row is redrawn.
     */
    public void setMnemonics(@NonNull ArrayList<MnemonicAsset> mnemonics) {
        mMnemonics = mnemonics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMnemonics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, so onCreateViewHolder never needs to look at viewType.
        return TYPE_MNEMONIC_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MnemonicHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
    }

    private class MnemonicHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        final TextView title;

        MnemonicHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.content);
        }

        @Override
        public void bind() {
            // The mnemonic is read by adapter position at bind time, and the click listener
            // captures that object, so a tap opens the mnemonic shown when the row was last bound.
            MnemonicAsset mnemonic = mMnemonics.get(getAdapterPosition());
            title.setText(mnemonic.getTitle());
            itemView.setContentDescription(mnemonic.getTitle());
            itemView.setOnClickListener(v -> {
                Debug.v("mnemonic: %d", mnemonic.getId());
                startMnemonicPager(mMnemonics, mnemonic);
            });
        }
    }
}
