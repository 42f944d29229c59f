/*
 * Keeps a list of SDK messages in mMessages, which the inner adapter reads directly. On every
 * resume, the supported messages are fetched through CarnivalHelper. The callback replaces the
 * list, refreshes the adapter, shows the empty view only for an empty server result, and scrolls
 * once to the starting index given by the navigation item. Binding a row records a stream-view
 * impression and sets a tap that opens the message through CarnivalHelper.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.CarnivalImpressionType;
import com.belmenia.sdk.Message;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The message stream (destination messages): the messages of the messaging SDK that the app
 * shows, newest first, unread ones in bold; a tap opens one. The list starts at the message whose
 * index the navigation item holds as its extra int.
 */
public class CarnivalMessageStreamFragment extends BaseFragment {

    /**
     * Shared with MessagesAdapter and refilled in place on each load, so the adapter's view of it
     * stays current.
     */
    private final ArrayList<Message> mMessages = new ArrayList<>();
    private RecyclerView mMessageList;
    private TextView mEmptyView;
    /**
     * Set after the first scroll, so later reloads on this instance, such as returning to the
     * screen, do not jump back to the start index.
     */
    private boolean mScrolled;

    public static CarnivalMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CarnivalMessageStreamFragment fragment = new CarnivalMessageStreamFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_carnival_message_stream, container, false);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mMessageList = mView.findViewById(R.id.message_list);
        mMessageList.setLayoutManager(new LinearLayoutManager(mContext));
        mMessageList.setAdapter(new MessagesAdapter());
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, fromServer) -> {
            // Skips the update when there is no view.
            if (mView == null) {
                return;
            }
            mMessages.clear();
            mMessages.addAll(messages);
            mMessageList.getAdapter().notifyDataSetChanged();
            // The empty view stays hidden for an empty list that did not come from the server.
            mEmptyView.setVisibility(mMessages.isEmpty() && fromServer ? View.VISIBLE : View.GONE);
            int start = mNavigationItemAsset != null ? mNavigationItemAsset.getExtraInt() : 0;
            // Example: start 3 with 5 messages scrolls to the fourth row, while start 0 or 5 does
            // nothing. At start 0 no scroll is needed, since the list already begins there.
            if (!mScrolled && start > 0 && start < mMessages.size()) {
                mMessageList.scrollToPosition(start);
                mScrolled = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
    }

    private final class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carnival_message_stream_item, parent, false);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the row's views
            // are looked up with findViewById at bind time.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Message message = mMessages.get(position);
            TextView title = holder.itemView.findViewById(R.id.title);
            TextView text = holder.itemView.findViewById(R.id.text);
            title.setText(message.getTitle());
            // Bold for unread messages; read rows are set back to normal because views are
            // recycled.
            title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            text.setText(message.getText());
            // The listener captures this row's message, so a recycled view gets a fresh listener
            // on each bind.
            holder.itemView.setOnClickListener(v -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message));
            // Recorded on every bind, so a row scrolled back into view is recorded again.
            Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_STREAM_VIEW, message);
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}
