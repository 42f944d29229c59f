/*
 * Shows the post being answered above a reply field. The send click trims and checks the text,
 * then builds an email intent through Utils.SupportEmailIntentBuilder. Nothing is stored locally;
 * the text exists only in the field and the intent.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A reply to a discussion (destination internal_discussion_reply): the post replied to (the
 * navigation item's name and extra string) above a field for the reply. Sending an empty reply is
 * refused; a reply goes out by email (the app has no discussion server), with the discussion's
 * name as its subject.
 */
public class DiscussionReplyFragment extends BaseFragment {

    /**
     * The reply field. It is set in onCreateView and read only when send is tapped.
     */
    private EditText mReply;

    public static DiscussionReplyFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        DiscussionReplyFragment fragment = new DiscussionReplyFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussion_reply, container, false);
        ((TextView) mView.findViewById(R.id.title)).setText(mNavigationItemAsset.getName());
        String post = mNavigationItemAsset.getExtraString();
        ((TextView) mView.findViewById(R.id.body)).setText(TextUtils.isEmpty(post) ? "" : Html.fromHtml(post));
        mReply = mView.findViewById(R.id.reply);
        mView.findViewById(R.id.send_button).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views, and clicks after detaching, stop here because the email builder
        // needs the activity.
        if (v.getId() != R.id.send_button || getActivity() == null) {
            return;
        }
        // Trimming makes a reply of only spaces or newlines count as empty. The trimmed text is
        // what gets sent.
        String reply = mReply.getText().toString().trim();
        if (reply.isEmpty()) {
            // An empty reply shows a short toast, and no intent is built.
            Toast.makeText(mContext, R.string.reply_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The subject is the discussion's name and the body is the trimmed reply. The field is not
        // cleared afterwards, so a second tap builds the same email again.
        new Utils.SupportEmailIntentBuilder(getActivity())
                .setSubject(mNavigationItemAsset.getName())
                .setBody(reply)
                .startIntent();
    }

    @Override
    public void updateView(int contentType) {
    }
}
