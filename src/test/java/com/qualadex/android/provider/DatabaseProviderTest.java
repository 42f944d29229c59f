/*
 * Registers DatabaseProvider under its authority and uses it only through the ContentResolver.
 * Setup makes user 7 the active user and inserts that user's row with previewer 0; the provider
 * uses both to pick per-user rows and to hide unpublished categories. The tests store each asset
 * kind with its own insert operations and read it back through its Cursor constructor, and they
 * round-trip two models through a Parcel. They also check per-user URIs with a user override,
 * observer notifications on update and delete, refusal of unknown URIs, and the provider's
 * selection rules. The helpers single, count and values keep queries and inserts short.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.Gson;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The database provider as the manifest registers it, used through the content resolver by the
 * active user 7.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // The provider must be registered under CONTENT_AUTHORITY before any resolver call, or the
        // content URIs would not resolve to it.
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseContract.CONTENT_AUTHORITY);
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // The active user is set before its row is inserted. Per-user URIs then read user 7's
        // rows, and the categories query reads this row's previewer flag.
        UserHelper.setActiveUser(mContext, 7);
        mResolver.insert(DatabaseContract.User.CONTENT_URI, values("id", 7, "previewer", 0));
    }

    @Test
    public void contentOfEachKindIsReadBackAsItsAssetClass() throws Exception {
        // Gson's fromJson parses leniently, which allows the unquoted names and single-quoted
        // strings below. The assets point at one another by id (the card to deck 3 and attachment
        // 1, the widget deck to widget 6).
        Gson gson = new Gson();
        BaseAsset[] assets = {
                gson.fromJson("{id:1,name:'Heart',content_meta:{title:'heart'},url:'https://x/h.png',content_file_size:5}", AttachmentAsset.class),
                gson.fromJson("{id:2,deck_id:3,order:1,title:'Card',asset_type:'Attachment',asset_id:1}", CardAsset.class),
                gson.fromJson("{id:3,title:'Deck',icon_id:1,deck_type:'standard'}", DeckAsset.class),
                gson.fromJson("{id:4,user_certification_id:6,question_type:'Multiple Choice'}", CertificationFlashcardAsset.class),
                gson.fromJson("{id:5,name:'rn',display_name:'RN',preferred_purchase_order_id:20}", ClassificationAsset.class),
                gson.fromJson("{id:6,name:'Widget',navigation_group_id:2,widget_type:'deck',icon_attachment_id:1}", DashboardWidgetAsset.class),
                gson.fromJson("{id:7,dashboard_widget_id:6,deck_id:3,order:2}", DashboardWidgetsDeckAsset.class),
                gson.fromJson("{id:8,name:'Case study',grouping_type:'Standard',created_at:10}", GroupingAsset.class),
                gson.fromJson("{id:9,title:'Intro',learning_module_id:1,order:3}", ModuleSectionAsset.class),
                gson.fromJson("{id:11,name:'in-progress'}", CategoryStatusAsset.class),
                gson.fromJson("{id:12,name:'green'}", FlashcardStatusAsset.class),
                gson.fromJson("{id:13,display_name_singular:'Quiz',display_name_plural:'Quizzes'}", CategoryTypeAsset.class),
                gson.fromJson("{id:14,case_id:2,question_type:'Hotspot',question:'Where?',rationale:'There'}", FlashcardAsset.class),
                gson.fromJson("{id:20,name:'Premium',purchase_order_type_id:1,free:false}", PurchaseOrderAsset.class),
                gson.fromJson("{id:30,asset_a_id:14,asset_a_type:'V3Flashcard',asset_b_id:1,asset_b_type:'Attachment',button_text:'See',order:1}", AssetAssociation.class),
        };
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (BaseAsset asset : assets) {
            // All assets' operations go into one batch, applied in one applyBatch call.
            operations.addAll(asset.createInsertDatabaseOperations());
        }
        mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
        CategoryAsset category = gson.fromJson("{id:15,name:'Cardiac',number:2,category_type_id:13,published:true}", CategoryAsset.class);
        // The category is inserted with a plain insert, so the URI that comes back can be checked
        // against the category's by-id URI.
        assertEquals(DatabaseContract.Categories.buildCategoryUri("15"), mResolver.insert(category.getDatabaseUri(), category.getContentValues()));

        for (BaseAsset asset : assets) {
            // Equal content values show that each asset's columns survive storage and reading back
            // through its Cursor constructor.
            assertEquals(asset.getContentValues(), readBack(asset).getContentValues());
        }
        assertEquals(category.getContentValues(), readBack(category).getContentValues());
        // Destroying the singletons makes getInstance build them again, and the ids they now
        // report match the status rows with ids 11 and 12 inserted above.
        CategoryStatus.destroy();
        assertEquals(11, CategoryStatus.getInstance(mContext).inProgress);
        FlashcardStatus.destroy();
        assertEquals(12, FlashcardStatus.getInstance(mContext).green);
    }

    @Test
    public void aMonographAndATopicStateComeBackWholeFromAParcel() {
        MonographAsset monograph = new Gson().fromJson("{id:4,generic_name:'Aspirin',trade_names:'Bayer',content:'<p>Pain</p>',lrc_rating:'L3'}", MonographAsset.class);
        TopicState topicState = new TopicState(3, "viewed");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(monograph, 0);
        parcel.writeParcelable(topicState, 0);
        // The parcel must be rewound before reading, and the objects come back in the order they
        // were written.
        parcel.setDataPosition(0);
        assertEquals(monograph.getContentValues(), ((MonographAsset) parcel.readParcelable(getClass().getClassLoader())).getContentValues());
        assertEquals(topicState.getContentValues(), ((TopicState) parcel.readParcelable(getClass().getClassLoader())).getContentValues());
        parcel.recycle();
    }

    @Test
    public void perUserUrisReadOnlyTheCurrentUsersRowsUnlessOverridden() throws Exception {
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 5, "published", 1));
        // The same ContentValues object is inserted twice: with number 3 for the active user 7,
        // then with number 9 under the override for user 8.
        ContentValues state = values("category_id", 5, "number", 3);
        mResolver.insert(DatabaseContract.CategoryStates.CONTENT_URI, state);
        state.put("number", 9);
        mResolver.insert(forUser8(DatabaseContract.CategoryStates.CONTENT_URI), state);
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(4);
        flashcardState.setRawAnswerData("7's");
        mResolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, flashcardState.getContentValues());
        flashcardState.setRawAnswerData("8's");
        mResolver.insert(forUser8(DatabaseContract.FlashcardStates.CONTENT_URI), flashcardState.getContentValues());
        mResolver.insert(DatabaseContract.PurchaseOrders.CONTENT_URI, values("id", 20, "name", "Premium"));
        mResolver.insert(DatabaseContract.PurchaseOrders.CONTENT_URI, values("id", 21, "name", "Basic"));
        // User 7's receipt owns order 20 and user 8's owns order 21. The "owned" path returns the
        // orders the user holds a receipt for.
        mResolver.insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, values("purchase_order_id", 20, "starts_at", 0, "expires_at", 0));
        mResolver.insert(forUser8(DatabaseContract.PurchaseReceipts.CONTENT_URI), values("purchase_order_id", 21, "starts_at", 0, "expires_at", 0));
        Uri owned = Uri.withAppendedPath(DatabaseContract.PurchaseOrders.CONTENT_URI, "owned");

        // Each read gives exactly one row, so every user sees only their own state, receipt and
        // owned order.
        assertEquals(3, (int) single(DatabaseContract.CategoryStates.CONTENT_URI, c -> new CategoryState(c).getNumber()));
        assertEquals(9, (int) single(forUser8(DatabaseContract.CategoryStates.CONTENT_URI), c -> new CategoryState(c).getNumber()));
        assertEquals("7's", single(DatabaseContract.FlashcardStates.CONTENT_URI, c -> new FlashcardState(c).getRawAnswerData()));
        assertEquals("8's", single(forUser8(DatabaseContract.FlashcardStates.CONTENT_URI), c -> new FlashcardState(c).getRawAnswerData()));
        assertEquals("Premium", single(owned, c -> new PurchaseOrderAsset(c).getName()));
        assertEquals("Basic", single(forUser8(owned), c -> new PurchaseOrderAsset(c).getName()));
    }

    @Test
    public void updateAndDeleteNotifyAndChangeWhatIsReadNext() throws Exception {
        // The deck is inserted before the observer is registered, so its insert is not among the
        // recorded changes.
        mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, new Gson().fromJson("{id:3,title:'Deck'}", DeckAsset.class).createInsertDatabaseOperations());
        List<Uri> changes = new ArrayList<>();
        // Descendant notifications are on, so changes to the deck's own URI are reported. The
        // checks right after rely on onChange having run before the call returns.
        mResolver.registerContentObserver(DatabaseContract.Decks.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        Uri deck = DatabaseContract.Decks.buildDeckUri("3");

        assertEquals(1, mResolver.update(deck, values("title", "Renamed"), null, null));
        assertEquals("Renamed", single(deck, c -> new DeckAsset(c).getTitle()));
        assertEquals(1, mResolver.delete(deck, null, null));
        assertEquals(0, count(deck));
        // The update and the delete each notify once, with the deck's URI.
        assertEquals(List.of(deck, deck), changes);
        // The deck is already deleted, and a delete through the sync-adapter form of its URI adds
        // no notification.
        mResolver.delete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(deck), null, null);
        assertEquals(2, changes.size());
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, "nothing");
        // The query and the insert are refused with different messages, and each message ends with
        // the URI.
        UnsupportedOperationException query = assertThrows(UnsupportedOperationException.class, () -> mResolver.query(unknown, null, null, null, null));
        assertEquals("Unknown uri " + unknown, query.getMessage());
        Uri readOnly = Uri.withAppendedPath(DatabaseContract.Categories.CONTENT_URI, "subcategories");
        UnsupportedOperationException insert = assertThrows(UnsupportedOperationException.class, () -> mResolver.insert(readOnly, new ContentValues()));
        assertEquals("Unknown insert uri: " + readOnly, insert.getMessage());
    }

    @Test
    public void selectionRulesOfTheProvider() {
        // Unpublished categories are shown to previewers only.
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 1, "name", "Nurse's notes", "published", 1));
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 2, "name", "Draft", "published", 0));
        assertEquals(1, count(DatabaseContract.Categories.CONTENT_URI));
        // After this user's previewer flag is set to 1, the unpublished category is counted too.
        mResolver.update(DatabaseContract.User.CONTENT_URI, values("previewer", 1), "id=?", new String[]{"7"});
        assertEquals(2, count(DatabaseContract.Categories.CONTENT_URI));

        // Search text is quoted into the SQL, apostrophes included.
        Uri search = DatabaseContract.build(DatabaseContract.Categories.CONTENT_URI, "search", "nurse's");
        // The search matches "nurse's" case-insensitively against "Nurse's notes", so exactly one
        // row comes back.
        try (Cursor found = mResolver.query(search, CategoryAsset.PROJECTION_SUBCATEGORIES, null, null, null)) {
            assertEquals(1, found.getCount());
            found.moveToFirst();
            assertEquals("Nurse's notes", new CategoryAsset(found).getName());
        }

        // Each insert for a day adds one to the user's count of that day.
        Uri today = DatabaseContract.build(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, "date", "2024-05-01");
        // The inserts carry no values; the date in the URI selects the day, and each insert adds
        // one to that day's count, so three inserts read back as 3.
        for (int i = 0; i < 3; i++) {
            mResolver.insert(today, new ContentValues());
        }
        assertEquals(3, (int) single(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, c -> c.getInt(c.getColumnIndex("count"))));
    }

    private BaseAsset readBack(BaseAsset asset) throws Exception {
        String[] projection = null;
        try {
            // getField finds only public fields. An asset class with no PROJECTION leaves
            // projection null, which asks for all of the table's columns.
            projection = (String[]) asset.getClass().getField("PROJECTION").get(null);
        } catch (NoSuchFieldException e) {
            // The table's own columns.
        }
        // Each table holds just this row.
        try (Cursor cursor = mResolver.query(asset.getDatabaseUri(), projection, null, null, null)) {
            // The class name is the failure message, naming which asset kind found no row.
            assertTrue(asset.getClass().getSimpleName(), cursor.moveToFirst());
            // Every asset class checked here must have a public constructor that takes a Cursor.
            return asset.getClass().getConstructor(Cursor.class).newInstance(cursor);
        }
    }

    /**
     * Reads the one row the URI gives.
     */
    private <T> T single(Uri uri, Function<Cursor, T> read) {
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            // Fails unless the URI gives exactly one row, then applies read to that row.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return read.apply(cursor);
        }
    }

    private int count(Uri uri) {
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static Uri forUser8(Uri uri) {
        // The override makes a per-user URI act for user 8 instead of the active user 7.
        return DatabaseContractHelper.addOverrideUserId(uri, "8");
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate between key and value, and each value is stored as its
        // String.valueOf text. An odd count of arguments would index past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
