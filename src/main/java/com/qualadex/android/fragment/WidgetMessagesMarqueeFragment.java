/*
 * Shows the newest supported messages from CarnivalHelper as swipeable pages with a dot indicator.
 * At most four messages are shown at once. onCreate builds the adapter once, onCreateView connects
 * it to a ViewPager2 and a TabLayout, and every onResume reloads the messages and resets
 * visibility. The whole view is hidden when no messages exist.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends BaseFragment {

    /**
     * Cap on the pages shown. The same number is passed to the full messages screen.
     */
    private static final int MESSAGES_LIMIT = 4;

    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private View mViewAll;

    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;

    public static WidgetMessagesMarqueeFragment newInstance() {
        return new WidgetMessagesMarqueeFragment();
    }

    private void reloadMessages() {
        Debug.v();
        // Example: 6 messages make the view, view all and indicator visible and show messages 0 to
        // 3. 1 message shows the view with no view all and no indicator. 0 messages hide the whole
        // widget.
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, isAfterSync) -> {
            Debug.v("Messages loaded: %d", messages.size());

            mView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
            mViewAll.setVisibility(messages.size() > MESSAGES_LIMIT ? View.VISIBLE : View.GONE);
            mTabLayout.setVisibility(messages.size() > 1 ? View.VISIBLE : View.GONE);

            // subList is copied into a new ArrayList so the adapter does not hold a view of the
            // loaded list. Lists of four or fewer are passed on unchanged.
            ArrayList displayMessages = messages.size() > MESSAGES_LIMIT ?
                    new ArrayList<>(messages.subList(0, MESSAGES_LIMIT)) : messages;

            mWidgetMessagesMarqueeAdapter.refreshMessages(displayMessages);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, so it exists before onCreateView attaches it, and the
        // same adapter is reused if the view is recreated.
        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);

        mViewAll = mView.findViewById(R.id.view_all);
        // View all opens the full message list, passing the same limit.
        mViewAll.setOnClickListener((v) -> CarnivalHelper.openMessages(mContext, MESSAGES_LIMIT));

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        // One page on each side of the current page is kept built offscreen.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = mView.findViewById(R.id.page_indicator);
        // The empty tab callback leaves the tabs unlabelled, so the TabLayout works only as a page
        // indicator; attach keeps one tab for each adapter page.
        TabLayoutMediator pageIndicatorManager = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {});
        pageIndicatorManager.attach();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the messages every time the user comes back to this screen.
        reloadMessages();
    }

    @Override
    public void onClick(View v) {
        // This fragment does not have any clicking needs
    }

    @Override
    public void updateView(int requestCode) {
        // This fragment does not have any updating views
    }
}
