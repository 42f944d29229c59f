/*
 * Binds the assets held by one NavigationItemAsset to a RecyclerView. It picks one of four row
 * holders based on the navigation destination, whether the list came from a search, and, for
 * bookmarks, each asset's class. Each holder's bind reads its asset from the shared asset list by
 * adapter position, fills its views with the query from the extra string shown in bold, dims
 * locked rows and installs a click listener. Clicking an owned item, topic or monograph row opens
 * it through FragmentFactory and may record a recent search, while a locked one opens the upgrade
 * screen; category rows navigate without that check, and every click sends analytics. For some
 * monograph lists it also acts as a SectionIndexer, building first-letter sections that
 * getPositionForSection reads back.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The adapter used when displaying a list of assets for any view.
 */
public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * View types returned by getItemViewType and mapped to holders and layouts in
     * onCreateViewHolder; any position not matched there gets GENERIC_ITEM.
     */
    private static final int GENERIC_ITEM = 0;
    private static final int MONOGRAPH_ITEM = 1;
    private static final int TOPIC_ITEM = 2;
    private static final int CATEGORY_ITEM = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Set only in the constructor, so it stays fixed for the adapter's life; it gates getSections
     * and the extra lock icon margin in setLockedItem.
     */
    private boolean mIsIndexBarVisible;

    /**
     * Adapter position of the first item of each section, in the same order as the labels
     * getSections returns, so entry n is where section n starts. Only getSections fills it.
     */
    private ArrayList<Integer> mSectionPositions = new ArrayList<>();

    /**
     * ViewHolder that contains a text view.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * Wraps the single asset in a one-element list so FragmentFactory opens the pager form
         * with just that asset.
         */
        private void startAssetInPager(@NonNull BaseAsset asset) {
            ArrayList<BaseAsset> baseAssets = new ArrayList<>();
            baseAssets.add(asset);

            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, baseAssets);
        }

        @Override
        public void bind() {
            // The asset is looked up by adapter position in the shared list and cast according to
            // the navigation destination, so the list must hold the class each case expects or the
            // cast fails. A destination with no case here, such as a bookmarked asset that is
            // neither a topic nor a monograph, leaves contentText null and the row shows empty
            // text.
            final BaseAsset asset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

            String contentText = null;

            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monographs":
                case "monograph_category":
                    MonographDrugName monographDrugName = (MonographDrugName) asset;
                    contentText = monographDrugName.getDrugName();
                    break;
                case "mnemonics":
                    MnemonicAsset mnemonicAsset = (MnemonicAsset) asset;
                    contentText = mnemonicAsset.getRawContent();
                    break;
                case "flashcards":
                case "terminology":
                    FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                    contentText = flashcardAsset.getQuestion();
                    break;
                case "quizzes":
                    CategoryAsset categoryAsset = (CategoryAsset) asset;
                    contentText = categoryAsset.getName();
                    break;
                case "attachments":
                    final AttachmentAsset attachmentAsset = (AttachmentAsset) asset;
                    // The thumbnail is made visible only after Picasso loads it. A failed load, or
                    // an empty URL, leaves it cleared and hidden.
                    Picasso.get().cancelRequest(mediaThumbnail);
                    // With any earlier request for this recycled view cancelled above, the old
                    // image is cleared and hidden, so the row shows nothing from a previous
                    // binding until the new load succeeds.
                    mediaThumbnail.setImageDrawable(null);
                    mediaThumbnail.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(attachmentAsset.getSmallImageUrl())) {
                        Picasso.get()
                                .load(attachmentAsset.getSmallImageUrl())
                                .into(mediaThumbnail, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        mediaThumbnail.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // no-op
                                    }
                                });
                    }
                    contentText = attachmentAsset.getName();
                    break;
            }

            // setContent strips HTML from the text and bolds the search query; a null contentText
            // becomes an empty string.
            setContent(contentText, content);

            setLockedItem(asset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                // The asset is read again at click time from the current adapter position rather
                // than taken from the value captured during bind.
                final BaseAsset clickedAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

                if (clickedAsset.isPurchased()) {
                    final SavedSearch savedSearch = new SavedSearch(clickedAsset.getId());
                    // The saved search takes its name from the text shown in the row, which is the
                    // HTML-stripped, trimmed content rather than the raw asset field.
                    savedSearch.name = content.getText().toString();

                    switch (mNavigationItemAsset.getNavigationDestination()) {
                        // Monograph items open the single monograph view with the drug name as
                        // title and pass the list's extra int on; their saved search gets only an
                        // id and a name, with no category or destination set here.
                        case "monographs":
                        case "monograph_category":
                            MonographDrugName monographDrugName = (MonographDrugName) clickedAsset;
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setNavigationDestination("monograph");
                            navigationItemAsset.setResourceId(monographDrugName.getId());
                            navigationItemAsset.setExtraString(monographDrugName.getDrugName());
                            navigationItemAsset.setExtraInt(mNavigationItemAsset.getExtraInt());

                            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                            break;
                        case "mnemonics":
                            MnemonicAsset selectedMnemonicAsset = (MnemonicAsset) clickedAsset;
                            startAssetInPager(selectedMnemonicAsset);

                            savedSearch.categoryId = selectedMnemonicAsset.getCategoryId();
                            savedSearch.assetDestination = "mnemonic";
                            break;
                        case "flashcards":
                            FlashcardAsset selectedFlashcardAsset = (FlashcardAsset) clickedAsset;
                            startAssetInPager(selectedFlashcardAsset);

                            savedSearch.categoryId = selectedFlashcardAsset.getCategoryId();
                            savedSearch.assetDestination = "flashcard";
                            break;
                        case "terminology":
                            FlashcardAsset selectedTerminologyAsset = (FlashcardAsset) clickedAsset;
                            startAssetInPager(selectedTerminologyAsset);

                            savedSearch.categoryId = selectedTerminologyAsset.getCategoryId();
                            savedSearch.assetDestination = "term";
                            break;
                        case "quizzes":
                            // For quizzes the clicked asset's own id doubles as the category id in
                            // the saved search.
                            QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, clickedAsset.getId());

                            savedSearch.categoryId = clickedAsset.getId();
                            savedSearch.assetDestination = "quiz";
                            break;
                        case "attachments":
                            AttachmentAsset selectedAttachment = (AttachmentAsset) clickedAsset;
                            MediaHelper.startMediaAttachments(mContext, selectedAttachment, null);

                            // Attachments record only a destination; no category id is set here.
                            savedSearch.assetDestination = "attachment";
                            break;
                    }

                    // Called for every owned asset, but saveSearch stores it only when the list
                    // came from a search with a non-empty query.
                    saveSearch(savedSearch);
                } else {
                    // Locked assets open the upgrade screen instead, tagged with the locked-search
                    // source and the asset id; nothing is saved.
                    FragmentFactory.showUpgradeScreen(
                        mContext,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(clickedAsset.getId())
                    );
                }

                // Sent for owned and locked assets alike.
                sendAnalytics(clickedAsset);
            });
        }
    }

    /**
     * ViewHolder specific for topics.
     */
    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView status;
        TextView header;
        TextView content;
        ImageView lockIcon;

        TopicItemHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            header = itemView.findViewById(R.id.header);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Cast without a check: getItemViewType gives TOPIC_ITEM only for topic destinations
            // or for bookmarked TopicAssets.
            final TopicAsset topicAsset = (TopicAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Only Standard topics show a status icon, matched ignoring case; any other type hides
            // it.
            if ("Standard".equalsIgnoreCase(topicAsset.getTopicType())) {
                status.setVisibility(View.VISIBLE);

                String topicStatus = topicAsset.getStatus();
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_topic_status);
                if (drawable != null) {
                    boolean isViewed = "viewed".equalsIgnoreCase(topicStatus);

                    // mutate gives this row its own drawable state, so tinting it does not
                    // recolour other rows that loaded the same resource. Viewed topics are tinted
                    // accent_four, and any other status, including null, gets the faint black.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            ContextCompat.getColor(mContext, isViewed ? R.color.accent_four : R.color.black_10_transparent),
                            PorterDuff.Mode.SRC_ATOP)
                    );
                }

                status.setImageDrawable(drawable);
                // The raw status string is used as the accessibility description.
                status.setContentDescription(topicStatus);
            } else {
                status.setVisibility(View.GONE);
            }

            setContent(topicAsset.getTitle(), content);

            // The header naming the root topic shows only for subtopics, meaning a non-zero parent
            // id with a root title present.
            if (topicAsset.getParentId() == 0 || topicAsset.getRootTitle() == null) {
                header.setVisibility(View.GONE);
            } else {
                setContent(topicAsset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            }

            setLockedItem(topicAsset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Subtopics are opened and saved under their root topic's id; a root id of zero
                // means the topic is its own root. Example: a subtopic with id 42 and root id 7
                // gives topicId 7.
                int topicId = topicAsset.getRootId() != 0 ? topicAsset.getRootId() : topicAsset.getId();

                if (topicAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setExtraString(topicAsset.getTitle());

                    // Pager-capable topics open in a pager holding every owned, pager-capable
                    // topic of the current list, in list order, starting at the clicked one.
                    if (topicAsset.supportsViewPager()) {
                        ArrayList<BaseAsset> baseAssets = new ArrayList<>();
                        for (BaseAsset baseAsset : mNavigationItemAsset.getAssets()) {
                            if (baseAsset instanceof TopicAsset) {
                                TopicAsset topicAssetToUse = (TopicAsset) baseAsset;
                                if (topicAssetToUse.isPurchased() && topicAssetToUse.supportsViewPager()) {
                                    baseAssets.add(topicAssetToUse);
                                }
                            }
                        }

                        // Here the progress meter carries just the page count and the starting
                        // index. Example: assets [locked A, owned B, owned C] with B and C
                        // pager-capable; clicking C gives a count of 2 and index 1. The clicked
                        // topic is in the list because it passed the same owned and pager checks
                        // and the same instance was added.
                        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, baseAssets.size(), 0, 0, 0, 0, 0, false, 0, null);
                        progressMeterData.setIndex(baseAssets.indexOf(topicAsset));

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, baseAssets, progressMeterData);
                    } else {
                        // Other topics open by root id and category; when the topic has a path, a
                        // new TopicAsset built from it, carrying the root id and that path as its
                        // subtopic path, is passed along as the parcelable extra.
                        navigationItemAsset.setResourceId(topicId);
                        navigationItemAsset.setExtraInts(new int[] { topicAsset.getCategoryId() });
                        navigationItemAsset.setExtraString(topicAsset.getTitle());

                        if (topicAsset.getPath() != null) {
                            TopicAsset selectedTopicAsset = new TopicAsset(topicAsset);
                            selectedTopicAsset.setId(topicId);
                            selectedTopicAsset.setSubTopicPath(topicAsset.getPath());

                            navigationItemAsset.setExtraParcelable(selectedTopicAsset);
                        }

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    }

                    // The saved search uses the root-based id, the row text as name, the category
                    // and the path as extra string.
                    SavedSearch savedSearch = new SavedSearch(topicId, content.getText().toString(), "topic");
                    savedSearch.categoryId = topicAsset.getCategoryId();
                    savedSearch.extraString = topicAsset.getPath();

                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(
                        mContext,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(topicAsset.getId())
                    );
                }

                sendAnalytics(topicAsset);
            });
        }
    }

    /**
     * ViewHolder specific for monographs.
     */
    private class MonographItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private TextView monographName;
        private TextView tradeName;
        private TextView lrc;
        private ImageView lockIcon;

        MonographItemHolder(View view) {
            super(view);
            monographName = view.findViewById(R.id.monograph_name);
            tradeName = view.findViewById(R.id.trade_name);
            lrc = view.findViewById(R.id.lrc);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Cast without a check: MONOGRAPH_ITEM is given only to monograph search results and
            // bookmarked MonographAssets.
            final MonographAsset monographAsset = (MonographAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            setContent(monographAsset.getGenericName(), monographName);

            // The trade name line is hidden when there are no trade names; otherwise they are
            // formatted through the trade_x string and highlighted like the name.
            if (TextUtils.isEmpty(monographAsset.getTradeNames())) {
                tradeName.setVisibility(View.GONE);
            } else {
                setContent(mContext.getString(R.string.trade_x, monographAsset.getTradeNames()), tradeName);
                tradeName.setVisibility(View.VISIBLE);
            }

            // The LRC rating is rendered from HTML directly, without the query highlighting that
            // setContent applies.
            if (TextUtils.isEmpty(monographAsset.getLrcRating())) {
                lrc.setVisibility(View.GONE);
            } else {
                lrc.setVisibility(View.VISIBLE);
                lrc.setText(Html.fromHtml(monographAsset.getLrcRating()));
            }

            setLockedItem(monographAsset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Owned monographs open by id with the generic name as title, and the saved search
                // uses that name rather than the row text.
                if (monographAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("monograph");
                    navigationItemAsset.setResourceId(monographAsset.getId());
                    navigationItemAsset.setExtraString(monographAsset.getGenericName());

                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                    saveSearch(new SavedSearch(monographAsset.getId(), monographAsset.getGenericName(), "monograph"));
                } else {
                    FragmentFactory.showUpgradeScreen(
                        mContext,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(monographAsset.getId())
                    );
                }

                sendAnalytics(monographAsset);
            });
        }
    }

    /**
     * ViewHolder specific for monograph and topic categories.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * Fills the navigation target and, when given, the saved search for a monograph category.
         * With subcategories it opens the category list for the category's type, and the saved
         * search's id is replaced by the type id. Without subcategories it opens the monographs of
         * that one category. The category id travels as the extra int in both cases.
         */
        private void onClickMonographCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch savedSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            if (categoryInfo.hasSubCategories) {
                navigationItemAsset.setNavigationDestination("monograph_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (savedSearch != null) {
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "monograph_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("monograph_category");

                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "monograph_category";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        /**
         * Works like onClickMonographCategory but for topic categories, except that subcategories
         * are detected from a non-empty subcategoryInfos list rather than a flag, and the leaf
         * case opens the topics list.
         */
        private void onClickTopicCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch savedSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            if (categoryInfo.subcategoryInfos.size() != 0) {
                navigationItemAsset.setNavigationDestination("topic_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (savedSearch != null) {
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topic_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("topics");

                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topics";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        @Override
        public void bind() {
            // Cast without a check: CATEGORY_ITEM is given only to category destinations, whose
            // lists are expected to hold CategoryInfo.
            final CategoryInfo categoryInfo = (CategoryInfo) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            final CategoryTypeAsset categoryType = categoryInfo.getCategoryType();
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            setContent(categoryInfo.getName(), category);

            setLockedItem(categoryInfo, itemView, lockIcon);

            // && binds tighter than ||, so the status line shows when the list is
            // topic_categories, or is internal_all_categories and this category leads to
            // topic_categories, and in either case only when a category type is present. Example:
            // in internal_all_categories, a category leading to monograph_categories hides it.
            if (("topic_categories".equals(navigationDestination)
                || "internal_all_categories".equals(navigationDestination)
                && "topic_categories".equals(categoryInfo.getNavDestination()))
                && categoryType != null) {
                // The status text is built from the type's singular and plural display names and
                // the purchased and total unanswered counts.
                String statusText = Utils.getStatusText(
                    mContext,
                    categoryType.getDisplayNameSingular(),
                    categoryType.getDisplayNamePlural(),
                    categoryInfo.unansweredPurchased,
                    categoryInfo.unansweredTotal
                );

                status.setText(statusText);
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Browsing lists navigate without recording a search. The all-categories list
                // builds a saved search and routes by the category's own destination; the search
                // is stored even when that destination matches neither case, with only its id and
                // name set. Any other destination only sends analytics.
                switch (navigationDestination) {
                    case "monograph_categories":
                        onClickMonographCategory(categoryInfo, null);
                        break;
                    case "topic_categories":
                        onClickTopicCategory(categoryInfo, null);
                        break;
                    case "internal_all_categories":
                        SavedSearch savedSearch = new SavedSearch(categoryInfo.getId());
                        savedSearch.name = category.getText().toString();

                        if ("monograph_categories".equals(categoryInfo.getNavDestination())) {
                            onClickMonographCategory(categoryInfo, savedSearch);
                        }

                        if ("topic_categories".equals(categoryInfo.getNavDestination())) {
                            onClickTopicCategory(categoryInfo, savedSearch);
                        }

                        saveSearch(savedSearch);
                        break;
                }

                sendAnalytics(categoryInfo);
            });
        }
    }

    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        // The index bar is always on for monograph category lists, and on for the monographs list
        // unless that list holds search results.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monographs":
                if ("search".equals(mNavigationItemAsset.getExtraSource())) {
                    break;
                }
                // Not from search: fall through and show the index bar

            case "monograph_categories":
            case "monograph_category":
                mIsIndexBarVisible = true;
                break;
        }

        notifyDataSetChanged();
    }

    private void saveSearch(@NonNull SavedSearch savedSearch) {
        // A recent search is recorded only for lists that came from a search, and only when the
        // query, held in the extra string, is non-empty.
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
                UserHelper.addRecentSearch(mContext, savedSearch);
            }
        }
    }

    private void sendAnalytics(@NonNull BaseAsset asset) {
        Debug.v(asset);

        // One property map serves both events: ownership, asset id and asset type.
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_owned), String.valueOf(asset.isPurchased()));
        properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(asset.getId()));
        properties.put(mContext.getString(R.string.property_asset_type), asset.getType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, properties);

        // Bookmark lists, matched ignoring case, send a second event with the same properties.
        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, properties);
        }
    }

    /**
     * Sets the text of the {@link TextView} and highlights the matched word in the text.
     *
     * @param text     A string to set the text view to
     * @param textView A TextView where you want to set the styled text
     */
    private void setContent(@Nullable String text, TextView textView) {
        final SpannableString spanString = createBoldSpan(text);

        // createBoldSpan already trims, so the slice normally keeps the whole text; slicing the
        // SpannableString rather than its string form keeps the bold span.
        textView.setText(spanString.subSequence(0, spanString.toString().trim().length()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Generate the bold character span from the exact matched word.
     *
     * @param text A string to set the text view to
     *
     * @return the generated character span
     */
    private SpannableString createBoldSpan(String text) {
        // Remove new line and join the html lines
        final String fullContent = text != null ? Html.fromHtml(text).toString().trim() : "";

        // The presence check runs on the raw text, HTML included, but the index is found in the
        // stripped content, so a query that appears only inside markup yields -1 and nothing is
        // bolded. containsIgnoreCase is false when the text or the query is null. Only the first
        // match is bolded. Example: text "<b>Aspirin</b>" with query "pir" gives content
        // "Aspirin", start 2, end 5.
        final SpannableString spannableString = new SpannableString(fullContent);
        if (StringUtils.containsIgnoreCase(text, mNavigationItemAsset.getExtraString())) {
            final int start = StringUtils.indexOfIgnoreCase(spannableString, mNavigationItemAsset.getExtraString());
            if (start > -1) {
                final int end = start + mNavigationItemAsset.getExtraString().length();
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    private void setLockedItem(@NonNull BaseAsset baseAsset, @NonNull View parentView, @NonNull View lockIcon) {
        if (baseAsset.isPurchased()) {
            parentView.setAlpha(1f);
            lockIcon.setVisibility(View.GONE);
        } else {
            // Locked assets are drawn at 60% opacity with the lock icon shown.
            parentView.setAlpha(0.6f);
            lockIcon.setVisibility(View.VISIBLE);
        }

        // While the index bar is shown, the lock icon gets a large right margin; because the flag
        // never changes after construction, recycled rows never need it reset. Only LinearLayout
        // parameters are adjusted.
        if (mIsIndexBarVisible) {
            final ViewGroup.LayoutParams layoutParams = lockIcon.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type inflates its own layout without attaching it, as RecyclerView requires;
        // unknown types get the simple list item.
        switch (viewType) {
            case MONOGRAPH_ITEM:
                return new MonographItemHolder(mLayoutInflater.inflate(R.layout.search_monograph_item, parent, false));
            case TOPIC_ITEM:
                return new TopicItemHolder(mLayoutInflater.inflate(R.layout.search_topic_item, parent, false));
            case CATEGORY_ITEM:
                return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.search_category_item, parent, false));
            default:
                return new ItemHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder implements ViewHolderBinder and reads its own position in bind, so the
        // position argument is only logged.
        Debug.v("ViewType: %d; position: %d", holder.getItemViewType(), position);
        ((ViewHolderBinder) holder).bind();
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAsset.getAssets().size();
    }

    @Override
    public int getItemViewType(int position) {
        // For search results, the type follows the destination alone, and destinations without a
        // case here, such as mnemonics or attachments, fall to GENERIC_ITEM. Otherwise bookmarks
        // are typed per asset, so a bookmarked asset that is neither a topic nor a monograph also
        // gets GENERIC_ITEM.
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monographs":
                    return MONOGRAPH_ITEM;
                case "topics":
                    return TOPIC_ITEM;
                case "internal_all_categories":
                    return CATEGORY_ITEM;
            }
        } else {
            final BaseAsset baseAsset;

            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "bookmarks":
                    baseAsset = mNavigationItemAsset.getAssets().get(position);
                    if (baseAsset instanceof TopicAsset) {
                        return TOPIC_ITEM;
                    }

                    if (baseAsset instanceof MonographAsset) {
                        return MONOGRAPH_ITEM;
                    }
                    break;
                case "topic_categories":
                case "monograph_categories":
                    return CATEGORY_ITEM;
                case "topics":
                    return TOPIC_ITEM;
            }
        }

        return GENERIC_ITEM;
    }

    @Override
    public Object[] getSections() {
        if (mIsIndexBarVisible) {
            final ArrayList<String> sectionLabels = new ArrayList<>();

            // Each item whose name starts with a letter not yet seen adds an upper-cased label and
            // its position. Labels follow the order in which letters first appear, and later items
            // with a seen letter are skipped. Example: names Abacavir, Acyclovir, Baclofen,
            // amoxicillin give labels A and B at positions 0 and 2, since amoxicillin upper-cases
            // to the A already seen.
            for (int i = 0, size = getItemCount(); i < size; i++) {
                final BaseAsset baseAsset = mNavigationItemAsset.getAssets().get(i);

                final String itemName = getItemName(baseAsset);

                if (itemName != null) {
                    final String sectionName = String.valueOf(itemName.charAt(0)).toUpperCase();

                    if (!sectionLabels.contains(sectionName)) {
                        sectionLabels.add(sectionName);
                        mSectionPositions.add(i);
                    }
                }
            }

            return sectionLabels.toArray(new String[0]);
        }

        // No sections are offered when the index bar is hidden.
        return new String[0];
    }

    @Nullable
    private String getItemName(@NonNull BaseAsset baseAsset) {
        // Only the destinations that can turn the index bar on return a name; any other gives
        // null, and that item adds no section.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monographs":
            case "monograph_category":
                MonographDrugName monographDrugName = (MonographDrugName) baseAsset;
                return monographDrugName.getDrugName();
            case "monograph_categories":
                CategoryAsset categoryAsset = (CategoryAsset) baseAsset;
                return categoryAsset.getName();
        }

        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Reads the list built by getSections, so that method must run first; a section index past
        // the list's size throws IndexOutOfBoundsException.
        return mSectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always reports the first section.
        return 0;
    }

    /**
     * Whether the alphabetical index bar is shown for this list.
     *
     * @return true if the index bar is visible
     */
    public boolean isIndexBarVisible() {
        return mIsIndexBarVisible;
    }
}
