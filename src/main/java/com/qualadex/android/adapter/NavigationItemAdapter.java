/*
 * Fills the navigation list with one row per navigation item: its name, a purchased-of-total
 * status line, an optional icon and a lock marker. Rows that count as locked are dimmed. Tapping a
 * purchased item first notifies the hosting context, if it implements NavigationItemsCallback, and
 * then shows the destination. Tapping an unpurchased item opens the upgrade screen and records an
 * analytics event with the item id. refreshAdapter must be called before any rows appear; until
 * then the count is zero.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {

    private Context mContext;
    private List<NavigationItemAsset> mNavigationItems;
    private NavigationItemsCallback mNavigationItemsCallback;
    private FragmentManager mFragmentManager;

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;

        // The callback is optional; startFragment checks it for null before use.
        if (context instanceof NavigationItemsCallback) {
            mNavigationItemsCallback = (NavigationItemsCallback) context;
        }
    }

    private void setupItemOwnership(@NonNull NavigationItemAsset navigationItemAsset, @NonNull View itemView, @NonNull TextView status, @NonNull ImageView lock) {
        // An item counts as locked unless it is purchased and its purchased count is nonzero. The
        // click handler below tests isPurchased alone, so a purchased item with a count of 0 looks
        // locked yet still opens.
        boolean locked = !(navigationItemAsset.isPurchased() && navigationItemAsset.getPurchasedAssetsCount() != 0);

        /* Alpha apply to disable item for locked items */
        status.setAlpha(locked ? 0.5f : 1f);

        /* Lock icon to indicate locked item */
        lock.setVisibility(locked ? View.VISIBLE : View.GONE);

        /* Click event to response for locked or unlocked item */
        itemView.setOnClickListener(v -> {
            if (navigationItemAsset.isPurchased()) {
                startFragment(navigationItemAsset);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);

                HashMap<String, String> properties = new HashMap<>();
                // The item id goes into the event properties under the navigation-item-id key.
                properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItemAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
            }
        });
    }

    private void startFragment(NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        // The callback runs before the fragment is shown.
        if (mNavigationItemsCallback != null) {
            mNavigationItemsCallback.onNavigationItemSelected(navigationItemAsset);
        }

        Fragment fragment = FragmentFactory.getFragment((Activity) mContext, navigationItemAsset);

        // With no ready fragment, setFragment gets the navigation item to handle directly;
        // otherwise the fragment is committed through the manager given to the constructor.
        if (fragment == null) {
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        } else {
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the list is null, before the first refreshAdapter call.
        return (mNavigationItems != null) ? mNavigationItems.size() : 0;
    }

    public void refreshAdapter(ArrayList<NavigationItemAsset> navigationItems) {
        Debug.v();

        mNavigationItems = navigationItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        NavigationItemAsset navigationItemAsset = mNavigationItems.get(position);

        holder.title.setText(navigationItemAsset.getName());
        holder.status.setText(Utils.getStatusText(
                mContext,
                mContext.getString(R.string.item),
                mContext.getString(R.string.items),
                navigationItemAsset.getPurchasedAssetsCount(),
                navigationItemAsset.getTotalAssetsCount()
        ));

        // The drawable name is built from the item's icon id, for example "nav_icon_" plus 7 gives
        // "nav_icon_7". The image is hidden when the helper returns false.
        if (Utils.setResourceDrawableFromString(mContext, holder.image, "nav_icon_" + navigationItemAsset.getNavigationIconId())) {
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        setupItemOwnership(navigationItemAsset, holder.itemView, holder.status, holder.lock);
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.navigation_item,
                parent, false);
        return new ListViewHolder(view);
    }

    /**
     * Static because it needs no adapter state, only the four views found by id.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        ImageView image;
        ImageView lock;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            status = itemView.findViewById(R.id.status);
            image = itemView.findViewById(R.id.image);
            lock = itemView.findViewById(R.id.img_lock);
        }
    }
}
