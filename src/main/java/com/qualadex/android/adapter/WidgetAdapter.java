/*
 * Shows navigation items as dashboard widget cells in a RecyclerView, where one widget-type
 * string, fixed at construction, chooses the layout and holder class for every cell.
 * setNavigationItemAssets swaps the whole list and triggers a full rebind; onBindViewHolder then
 * calls bind on holders implementing ViewHolderBinder, and each reads its item by adapter
 * position. A tap opens the item through FragmentFactory, or the upgrade screen for unpurchased
 * reference items, and records a selected-nav-item analytics event. The open-item click handlers
 * cast the context to Activity, so the adapter needs an Activity context.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty, so getItemCount returns 0 until setNavigationItemAssets is called.
	 */
	private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();
	/**
	 * Set once; it picks the holder in onCreateViewHolder and is sent as a property with every
	 * analytics event.
	 */
	private String mWidgetType;
	
	public WidgetAdapter(@NonNull Context context, String widgetType) {
		super();
		
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mWidgetType = widgetType;
	}
	
	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Maps the widget type string to a layout code; viewType is ignored, so all cells of one
		// adapter share a layout, and an unknown type keeps -1 and falls through to the blank
		// placeholder.
		int type = -1;
		
		switch (mWidgetType) {
			case "test_prep":
				type = 0;
				break;
			
			case "recommended_queue":
				type = 1;
				break;
			
			case "tiles":
				type = 2;
				break;
			
			case "media_library":
				type = 3;
				break;
			
			case "directory":
				type = 4;
				break;
			
			case "reference":
				type = 5;
				break;
		}
		
		// "test_prep" and "recommended_queue" share the pill-button layout; the recommended
		// variant is widened and resized in the WidgetNameHolder constructor.
		if (type == 0 || type == 1) {
			return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_pill_button, parent, false));
		}
		else if (type == 2) {
			return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_tile, parent, false));
		}
		else if (type == 3) {
			return new WidgetLibraryHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_library_item, parent, false));
		}
		else if (type == 4) {
			return new WidgetImageAndNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_directory_item, parent, false));
		}
		else if (type == 5) {
			return new WidgetReferenceHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_reference_item, parent, false));
		}
		else {
			// Placeholder around an empty View; it does not implement ViewHolderBinder, so
			// onBindViewHolder leaves it untouched even though getItemCount still counts the
			// items.
			return new RecyclerView.ViewHolder(new View(mContext)) {};
		}
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Each binder looks up its own item through getAdapterPosition, so the position argument
		// is not passed on.
		if (holder instanceof ViewHolderBinder) {
			((ViewHolderBinder) holder).bind();
		}
	}
	
	@Override
	public int getItemCount() {
		return mNavigationItemAssets.size();
	}
	
	/**
	 * Stores the caller's list reference and notifies a full data change, so every visible cell
	 * rebinds.
	 */
	public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> asset) {
		mNavigationItemAssets = asset;
		notifyDataSetChanged();
	}
	
	/**
	 * Text-only cell: the item view itself is cast to TextView, so its layouts must have a
	 * TextView as root.
	 */
	private class WidgetNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
		private WidgetNameHolder(View itemView) {
			super(itemView);
			
			// Recommended-queue pills start selected and get the large width and a 16 text size in
			// pixels; this runs once per holder because mWidgetType never changes.
			if ("recommended_queue".equals(mWidgetType)) {
				itemView.setSelected(true);
				itemView.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_widget_pill_button_width_large);
				((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
			}
		}
		
		@Override
		public void bind() {
			int position = getAdapterPosition();
			NavigationItemAsset asset = mNavigationItemAssets.get(position);
			((TextView) itemView).setText(asset.getName());
			
			// The lambda captures this bind's asset, so a recycled holder gets a fresh listener
			// for its new item on each bind.
			itemView.setOnClickListener(view -> {
				FragmentFactory.setFragment((Activity) mContext, asset);
				sendSelectedItemAnalytics(asset);
			});
		}
	}
	
	/**
	 * After the base bind has set mNavigationItemAsset, tints the background square with the
	 * item's colour.
	 */
	private class WidgetLibraryHolder extends WidgetImageAndNameHolder {
		private View mBgSquare;
		
		private WidgetLibraryHolder(View itemView) {
			super(itemView);
			
			mBgSquare = itemView.findViewById(R.id.bg_square);
		}
		
		@Override
		public void bind() {
			super.bind();
			
			int color = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
			// A single empty state set matches every view state, so the tint is the same colour
			// whatever state the square is in.
			mBgSquare.setBackgroundTintList(new ColorStateList(new int[][]{
					new int[0]
			}, new int[]{
					color
			}));
		}
	}
	
	private class WidgetReferenceHolder extends WidgetImageAndNameHolder {
		private View mCardView;
		private View mCardColor;
		private View mLock;
		private int mCardLeftMargin;
		
		private WidgetReferenceHolder(View itemView) {
			super(itemView);
			
			mCardView = itemView.findViewById(R.id.card_view);
			mCardColor = itemView.findViewById(R.id.card_color);
			mLock = itemView.findViewById(R.id.lock);
			// Records the layout's original left margin so the icon branch can restore it after a
			// recycled holder was shifted by the colour-strip branch.
			mCardLeftMargin = ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin;
		}
		
		@Override
		public void bind() {
			super.bind();
			
			int iconColor = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
			int iconId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset
					.getNavigationIconId());
			
			// A non-zero id shows the tinted icon at the original margin; 0 hides the image and
			// shows the coloured strip instead.
			if (iconId != 0) {
				Drawable imageDrawable = ContextCompat.getDrawable(mContext, iconId);
				
				if (imageDrawable != null) {
					// Mutating first gives this drawable its own state, so the colour filter does
					// not spread to other drawables loaded from the same resource.
					imageDrawable.mutate();
					imageDrawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP));
				}
				
				mImage.setImageDrawable(imageDrawable);
				mImage.setVisibility(View.VISIBLE);
				mCardColor.setVisibility(View.GONE);
				((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin = mCardLeftMargin;
			}
			else {
				Debug.v("Color: %s", iconColor);
				mImage.setVisibility(View.GONE);
				mCardColor.setVisibility(View.VISIBLE);
				// Without an icon the strip carries the item's colour and the card shifts right by
				// global_padding_large.
				mCardColor.setBackgroundColor(iconColor);
				((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin = mContext.getResources()
						.getDimensionPixelSize(R.dimen.global_padding_large);
			}
			
			// Divides the pixel dimension by screen density, e.g. 42 px at density 3.0 gives 14,
			// because setTextSize(float) below takes scaled units rather than pixels.
			float defaultFontSize = (mContext.getResources().getDimension(R.dimen.text_size_14) / mContext.getResources()
					.getDisplayMetrics().density);
			float fontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), defaultFontSize);
			mName.setTextSize(fontSize);
			mName.setLines(1);
			mLock.setVisibility(mNavigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);
			
			// For unpurchased items this replaces the listener set by the base bind with one that
			// opens the upgrade screen; purchased items keep the base listener that opens the
			// item.
			if (!mNavigationItemAsset.isPurchased()) {
				itemView.setOnClickListener(view -> {
					FragmentFactory.showUpgradeScreen(mContext,
							mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()),
							null);
					
					sendSelectedItemAnalytics(mNavigationItemAsset);
				});
			}
		}
	}
	
	/**
	 * Base holder for image-and-name cells; status and lock views may be absent from a layout,
	 * which is why bind checks them for null.
	 */
	private class WidgetImageAndNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
		ImageView mImage;
		TextView mName;
		TextView mStatus;
		ImageView mLock;
		NavigationItemAsset mNavigationItemAsset;
		
		private WidgetImageAndNameHolder(View itemView) {
			super(itemView);
			
			mImage = itemView.findViewById(R.id.image);
			mName = itemView.findViewById(R.id.name);
			mStatus = itemView.findViewById(R.id.status);
			mLock = itemView.findViewById(R.id.lock);
		}
		
		@Override
		public void bind() {
			int position = getAdapterPosition();
			// Kept in a field so subclass binds and the click listener use the item of the latest
			// bind.
			mNavigationItemAsset = mNavigationItemAssets.get(position);
			int iconId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
			mImage.setImageResource(iconId);
			mName.setText(mNavigationItemAsset.getName());
			
			if (mStatus != null) {
				mStatus.setText(Utils.getStatusText(mContext,
						mContext.getString(R.string.item),
						mContext.getString(R.string.items),
						mNavigationItemAsset.getPurchasedAssetsCount(),
						mNavigationItemAsset.getTotalAssetsCount()));
				// When none of the item's assets are purchased, the status text is dimmed to half
				// opacity and the lock is shown.
				mStatus.setAlpha(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? 0.5f : 1f);
			}
			
			if (mLock != null) {
				mLock.setVisibility(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? View.VISIBLE : View.GONE);
			}
			
			itemView.setOnClickListener(view -> {
				FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
				sendSelectedItemAnalytics(mNavigationItemAsset);
			});
		}
	}
	
	/**
	 * Builds event properties from the item's id, name, group id and the widget type, adds the
	 * group name only when the group loads, then tracks the selected-nav-item event.
	 */
	private void sendSelectedItemAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
		HashMap<String, String> eventProperties = new HashMap<>();
		eventProperties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
		eventProperties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
		eventProperties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
		eventProperties.put(mContext.getString(R.string.property_widget_type), mWidgetType);
		
		// The group is loaded through the content resolver on each tap; a null result only leaves
		// out the group-name property.
		final NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(mContext
				.getContentResolver(), navigationItemAsset.getNavigationGroupId());
		
		if (navigationGroupAsset != null) {
			eventProperties.put(mContext.getString(R.string.property_nav_group_name), navigationGroupAsset.getName());
		}
		
		Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, eventProperties);
	}
}
