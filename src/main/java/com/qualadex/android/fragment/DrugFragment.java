/*
 * Shows one drug from the FdbData singleton, chosen by an id carried in the arguments. updateView
 * looks the drug up again each time it runs. It then sets the toolbar title, the title, a subtitle
 * built from generic name and class, and the content view.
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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A drug of {@link FdbData} (destination "internal_fdb_drug"): its name, generic name and class,
 * and its monograph text.
 */
public class DrugFragment extends BaseFragment {

    /**
     * Argument key for the drug id. newInstance writes it and updateView reads it.
     */
    private static final String KEY_DRUG_ID = "key_drug_id";

    public static DrugFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int drugId) {
        Debug.v(drugId);
        DrugFragment fragment = new DrugFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(KEY_DRUG_ID, drugId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic, container, false);
        // The view is filled right after inflation because no loader is involved; the contentType
        // value is ignored.
        updateView(0);
        return mView;
    }

    @Override
    public void updateView(int contentType) {
        // Without arguments the lookup asks for drug 0.
        FdbData.Drug drug = FdbData.getInstance().getDrug(getArguments() != null ? getArguments().getInt(KEY_DRUG_ID) : 0);
        Debug.v(drug);
        TextView titleView = mView.findViewById(R.id.title);
        // For an unknown id only the title changes, to the not-found text. The toolbar, subtitle
        // and content keep their inflated state.
        if (drug == null) {
            titleView.setText(R.string.content_not_found);
            return;
        }
        setToolbarTitle(drug.getName());
        titleView.setText(drug.getName());
        TextView subtitleView = mView.findViewById(R.id.subtitle);
        // With a class, the generic name and class are formatted together through drug_name_x_x.
        // With no class, the generic name alone is shown, and it may itself be empty.
        String subtitle = TextUtils.isEmpty(drug.getDrugClass()) ? drug.getGenericName()
                : getString(R.string.drug_name_x_x, drug.getGenericName(), drug.getDrugClass());
        subtitleView.setText(subtitle);
        // The subtitle is hidden when empty, for example when the drug has neither a class nor a
        // generic name.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        ((ContentSmartView) mView.findViewById(R.id.content)).setContent(null, drug.getContent());
    }
}
