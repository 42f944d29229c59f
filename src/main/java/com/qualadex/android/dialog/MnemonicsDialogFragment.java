/*
 * Builds a dialog from a list of mnemonic assets passed in the fragment arguments. newInstance
 * stores the list in a Bundle, and onCreateView reads it back and inflates one item row per
 * mnemonic into a vertical container. Because the list is kept in the arguments rather than a
 * field, Android restores it when it recreates the fragment. The close button dismisses the
 * dialog.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * Shows the mnemonics of a question's explanation, each with its title and content.
 */
public class MnemonicsDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    private static final String KEY_MNEMONICS = "key_mnemonics";

    public static MnemonicsDialogFragment newInstance(@NonNull ArrayList<MnemonicAsset> mnemonicAssets) {
        MnemonicsDialogFragment fragment = new MnemonicsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_MNEMONICS, mnemonicAssets);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mnemonics, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        LinearLayout list = view.findViewById(R.id.mnemonics);
        // If the arguments or the list are missing, the container stays empty and the dialog shows
        // only its close button.
        ArrayList<MnemonicAsset> mnemonics = getArguments() != null ? getArguments().getParcelableArrayList(KEY_MNEMONICS) : null;
        if (mnemonics != null) {
            Debug.v("mnemonics: %d", mnemonics.size());
            for (MnemonicAsset mnemonic : mnemonics) {
                // The row is inflated with the list as parent but not attached (false), so it gets
                // the list's layout params; addView below attaches it.
                View item = inflater.inflate(R.layout.dialog_mnemonics_item, list, false);
                ((TextView) item.findViewById(R.id.title)).setText(mnemonic.getTitle());
                ((ContentSmartView) item.findViewById(R.id.content)).setContent(mnemonic, mnemonic.getRawContent());
                list.addView(item);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            // Uses dismissAllowingStateLoss rather than dismiss, so a tap that arrives after the
            // state is saved does not throw.
            dismissAllowingStateLoss();
        }
    }
}
