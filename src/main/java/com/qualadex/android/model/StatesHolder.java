/*
 * Gson writes only @Expose fields when it is configured to require that annotation, and by default
 * it leaves out null fields, so each upload carries just the list or object that was set.
 * user_quiz_asset goes out under the key user_quiz.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The JSON body of a state upload to the sync service: the sync code fills the one field of the
 * kind it sends, and only filled fields go out.
 */
public class StatesHolder {

    @Expose
    public HashMap<String, String> user_profile;

    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;

    @Expose
    @SerializedName("user_quiz")
    public UserQuizAsset user_quiz_asset;

    /**
     * The user's authentication_token field is left out of this object by
     * SerializationExclusionStrategy when that strategy is registered.
     */
    @Expose
    public UserAsset user;

    @Expose
    public ArrayList<FlashcardState> flashcard_states;

    @Expose
    public ArrayList<CategoryState> category_states;

    @Expose
    public ArrayList<UserState> user_states;

    @Expose
    public BookmarkState bookmark;

    @Expose
    public HighlightState highlight;

    @Expose
    public NoteState note;

    @Expose
    public ArrayList<TopicState> topic_states;

    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;
}
