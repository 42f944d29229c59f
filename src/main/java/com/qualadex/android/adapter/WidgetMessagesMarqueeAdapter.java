/*
 * Shows SDK messages as image cells in a RecyclerView. refreshMessages replaces the list and
 * rebinds every cell; each bind loads the message's image URL with Picasso when the URL is not
 * empty, and sets a tap handler that opens the message through CarnivalHelper with the
 * viewed-message event string.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.R;
import com.belmenia.sdk.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter {
	private Context mContext;
	/**
	 * Starts empty, so getItemCount returns 0 until refreshMessages is called.
	 */
	private ArrayList<Message> mMessages = new ArrayList<>();
	
	public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
		super();
		
		mContext = context;
	}
	
	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_widget_message, parent, false));
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((MessageHolder) holder).bind();
	}
	
	@Override
	public int getItemCount() {
		return mMessages.size();
	}
	
	/**
	 * Keeps the caller's list reference and requests a full rebind of all cells.
	 */
	public void refreshMessages(@NonNull ArrayList<Message> messages) {
		mMessages = messages;
		notifyDataSetChanged();
	}
	
	private class MessageHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
		ImageView mMessageGraphic;
		
		private MessageHolder(View itemView) {
			super(itemView);
			
			mMessageGraphic = itemView.findViewById(R.id.message_graphic);
		}
		
		@Override
		public void bind() {
			int position = getAdapterPosition();
			Message message = mMessages.get(position);
			String messageGraphicURL = message.getImageURL();
			
			// A null or empty URL skips loading, so the view keeps whatever image it last showed,
			// which for a recycled holder may be an earlier message's graphic.
			if (!TextUtils.isEmpty(messageGraphicURL)) {
				Picasso.get().load(messageGraphicURL).into(mMessageGraphic);
			}
			
			// The lambda captures this bind's message, so recycled holders open the message they
			// currently show.
			itemView.setOnClickListener(view -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message));
		}
	}
}
