package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A topic of the reference content, in a tree (its parent, its root and its path of ids), with a
 * type, a title and content (markup); title and content are searched.
 */
@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable {

    @Expose
    private int parent_id;

    @Expose
    private int root_id;

    @Expose
    private String path;

    @Expose
    private String topic_type;

    @Expose
    private String title;

    @Expose
    private String content;

    public TopicAsset() {
    }

    public TopicAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        column = cursor.getColumnIndex("parent_id");
        if (column != -1) {
            parent_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("root_id");
        if (column != -1) {
            root_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("path");
        if (column != -1) {
            path = cursor.getString(column);
        }
        column = cursor.getColumnIndex("topic_type");
        if (column != -1) {
            topic_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("content");
        if (column != -1) {
            content = cursor.getString(column);
        }
        readListColumns(cursor);
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("parent_id", parent_id);
        values.put("root_id", root_id);
        values.put("path", path);
        values.put("topic_type", topic_type);
        values.put("title", title);
        values.put("content", content);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    public int getParentId() {
        return parent_id;
    }

    public int getRootId() {
        return root_id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(parent_id);
        dest.writeInt(root_id);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeString(title);
        dest.writeString(content);
    }

    protected TopicAsset(@NonNull Parcel in) {
        super(in);
        parent_id = in.readInt();
        root_id = in.readInt();
        path = in.readString();
        topic_type = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel source) {
            return new TopicAsset(source);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    @Override
    public boolean isHighlightable() {
        return true;
    }

    /*
     * The association that lists the topic with another asset (e.g. in a topic's asset tray): its
     * button text, order and context; not stored.
     */
    private String asset_association_button_text;

    private int asset_association_order;

    private String asset_association_asset_a_context;

    @Override
    public int getAssetId() {
        return id;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    public void setAssetAssociationAssetAContext(String context) {
        asset_association_asset_a_context = context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        asset_association_button_text = buttonText;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        asset_association_order = order;
    }

    /*
     * What a list shows with the topic (not stored): the category it was listed in, the user's
     * status of it ("viewed"), its root topic's title, and the path of a subtopic to open in it.
     */
    private int category_id;

    private String status;

    private String root_title;

    private String sub_topic_path;

    /**
     * A copy of the topic with what its list showed.
     */
    public TopicAsset(@NonNull TopicAsset other) {
        id = other.id;
        deleted = other.deleted;
        parent_id = other.parent_id;
        root_id = other.root_id;
        path = other.path;
        topic_type = other.topic_type;
        title = other.title;
        content = other.content;
        setPurchased(other.isPurchased());
        category_id = other.category_id;
        status = other.status;
        root_title = other.root_title;
        sub_topic_path = other.sub_topic_path;
    }

    /**
     * Reads the list columns (category_id, status, root_title) when the query has them.
     */
    private void readListColumns(@NonNull Cursor cursor) {
        int column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            category_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("status");
        if (column != -1) {
            status = cursor.getString(column);
        }
        column = cursor.getColumnIndex("root_title");
        if (column != -1) {
            root_title = cursor.getString(column);
        }
    }

    public String getPath() {
        return path;
    }

    public String getTopicType() {
        return topic_type;
    }

    public String getContent() {
        return content;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public String getStatus() {
        return status;
    }

    public String getRootTitle() {
        return root_title;
    }

    public void setSubTopicPath(String subTopicPath) {
        sub_topic_path = subTopicPath;
    }

    /**
     * @return whether the topic opens among its list's topics in a pager: a root topic that is not
     * a case study (subtopics open inside their root, case studies in their own screen).
     */
    public boolean supportsViewPager() {
        return parent_id == 0 && !"Case Study".equals(topic_type);
    }
}
