/*
 * Displays a single SDK message. If the navigation item carries the Message object, it is shown at
 * once. Otherwise the supported messages are fetched through CarnivalHelper and searched for the
 * id held in the item's extra string. showMessage fills the title and body, sets the toolbar
 * title, records a detail-view impression and marks the message read if it was not.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.CarnivalImpressionType;
import com.belmenia.sdk.Message;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * One message of the messaging SDK (destination internal_carnival_message): the message the
 * navigation item holds as its extra parcelable, or else the one of the stream whose id it holds
 * as its extra string. Showing it reports it seen and marks it read.
 */
public class CarnivalMessageFragment extends BaseFragment {

    private TextView mTitle;
    private TextView mBody;

    public static CarnivalMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CarnivalMessageFragment fragment = new CarnivalMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_carnival_message, container, false);
        mTitle = mView.findViewById(R.id.title);
        mBody = mView.findViewById(R.id.body);

        if (mNavigationItemAsset.getExtraParcelable() instanceof Message) {
            showMessage((Message) mNavigationItemAsset.getExtraParcelable());
        } else {
            String messageId = mNavigationItemAsset.getExtraString();
            // The callback receives the message list and a flag saying whether the list came from
            // the server.
            CarnivalHelper.loadSupportedMessages(mContext, true, (messages, fromServer) -> {
                for (Message message : messages) {
                    // A null messageId matches nothing, because equals(null) is false.
                    if (message.getMessageID().equals(messageId)) {
                        showMessage(message);
                        // Returns at the first match, which skips the error text below.
                        return;
                    }
                }
                // A miss is reported only for a list from the server; a miss in any other list
                // leaves the body unchanged.
                if (fromServer && mBody != null) {
                    mBody.setText(R.string.carnival_message_error);
                }
            });
        }
        return mView;
    }

    private void showMessage(@NonNull Message message) {
        Debug.v("message: %s", message.getMessageID());
        mTitle.setText(message.getTitle());
        String html = message.getHtmlText();
        // The HTML text is used when there is any; otherwise the plain text is shown.
        mBody.setText(TextUtils.isEmpty(html) ? message.getText() : Html.fromHtml(html));
        setToolbarTitle(message.getTitle());
        Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message);
        // The impression above is recorded every time, but only an unread message is marked read.
        if (!message.isRead()) {
            Carnival.setMessageRead(message, null);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int contentType) {
    }
}
