/*
 * Creates the whole schema in one pass when the database is first made. Every string in TABLES
 * becomes a CREATE TABLE statement. Every entry in SEARCHED then becomes an fts4 table, plus three
 * triggers that mirror the chosen columns into it on each insert, update and delete. The two
 * arrays are the only source of the schema, and a searched table needs an integer "id" column
 * because the triggers key the search rows on it. The version is fixed at 1 and onUpgrade throws,
 * so the version cannot be raised without adding an upgrade path.
 */
package com.qualadex.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualadex.android.Debug;

/**
 * Opens the application database and creates its schema: the synced content tables (keyed by the
 * server's "id"), their link tables, the per-user state tables (keyed by a local "_id", holding a
 * "user_id", and unique on what tells one of the user's states from another, so that a state
 * downloaded again replaces its row), the sync history, and full text search tables that triggers
 * keep in step with the searched content.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name inside the app's database directory; deleteDatabase passes the same constant,
     * so both always act on one file.
     */
    private static final String DATABASE_NAME = "qualadex.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value here
     * makes it call onUpgrade, which throws.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * In SQLite an INTEGER PRIMARY KEY aliases the rowid, so the server's id becomes the row's
     * key, and a second insert with the same id conflicts instead of adding a row.
     */
    private static final String PK = "id INTEGER PRIMARY KEY";

    /**
     * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a local id once handed
     * out never names a different row later.
     */
    private static final String LOCAL_PK = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * The tables, each as "name(columns)".
     */
    private static final String[] TABLES = {
            // Content
            "annotations(" + PK + ", body TEXT)",
            "answers(" + PK + ", flashcard_id INTEGER, answer TEXT, correct INTEGER, rationale TEXT, correct_order INTEGER, navigation_item_id INTEGER)",
            "app(" + PK + ", name TEXT, theme_id INTEGER, purchase_order_type_id INTEGER, default_trial_duration INTEGER, last_forced_mobile_data_reset_at INTEGER)",
            "app_dashboards(" + PK + ", platform TEXT, user_classification TEXT)",
            "asset_associations(" + PK + ", asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, sort_order INTEGER)",
            "attachments(" + PK + ", name TEXT, content_file_name TEXT, content_content_type TEXT, content_file_size INTEGER, content_updated_at TEXT, content_meta TEXT, created_at INTEGER, updated_at INTEGER, url TEXT, small_image_url TEXT, large_image_url TEXT)",
            "cards(" + PK + ", deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER)",
            "cases(" + PK + ", raw_content TEXT, button_text TEXT)",
            "categories(" + PK + ", name TEXT, number INTEGER, parent_category_id INTEGER, category_type_id INTEGER, randomize_answers INTEGER, scratchpad_enabled INTEGER, large_image_url TEXT, small_image_url TEXT, published INTEGER)",
            "category_statuses(" + PK + ", name TEXT)",
            "category_types(" + PK + ", display_name_singular TEXT, display_name_plural TEXT, navigation_destination TEXT)",
            "certifications(" + PK + ", name TEXT, seconds_per_question INTEGER, minimum_credits_required INTEGER, display_name TEXT, certificate_number TEXT, category_id INTEGER, questions_per_period INTEGER, days_in_period INTEGER, trial INTEGER)",
            "classifications(" + PK + ", name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER)",
            "cross_sells(_id INTEGER PRIMARY KEY, app_icon_url TEXT, app_promotional_image_url TEXT)",
            "dashboard_widgets(" + PK + ", name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER)",
            "dashboard_widgets_decks(" + PK + ", dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER)",
            "decks(" + PK + ", title TEXT, icon_id INTEGER, deck_type TEXT)",
            "exam_strategies(" + PK + ", name TEXT, content TEXT)",
            "exhibits(exhibit_item_id INTEGER PRIMARY KEY, exhibit_id INTEGER, exhibit_deleted INTEGER, exhibit_item_deleted INTEGER)",
            "flashcard_statuses(" + PK + ", name TEXT)",
            "flashcards(" + PK + ", case_id INTEGER, question_type TEXT, question TEXT, rationale TEXT, blank_text_columns INTEGER, seconds_per_question_delta INTEGER)",
            "groupings(" + PK + ", name TEXT, grouping_type TEXT, created_at INTEGER, updated_at INTEGER)",
            "hotspots(" + PK + ", flashcard_id INTEGER, image_id INTEGER, width INTEGER, height INTEGER, x1 INTEGER, y1 INTEGER, x2 INTEGER, y2 INTEGER)",
            "images(" + PK + ", url TEXT)",
            "learning_modules(" + PK + ", title TEXT, description TEXT, additional_information_html TEXT, completion_page_html TEXT, featured_image_id INTEGER)",
            "mathml_images(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url_content TEXT, content TEXT)",
            "mnemonic_subtopics(" + PK + ", mnemonic_id INTEGER)",
            "mnemonics(" + PK + ", title TEXT, raw_content TEXT)",
            "module_sections(" + PK + ", title TEXT, description TEXT, completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER)",
            "monograph_drug_names(" + PK + ", monograph_id INTEGER, name TEXT)",
            "monographs(" + PK + ", generic_name TEXT, trade_names TEXT, lrc_rating TEXT, content TEXT)",
            "navigation_groups(" + PK + ", name TEXT)",
            "navigation_icons(" + PK + ")",
            "navigation_items(" + PK + ", name TEXT, navigation_destination TEXT, resource_id INTEGER, navigation_icon_id INTEGER, navigation_group_id INTEGER, sort_order INTEGER, active_name TEXT, active_navigation_icon_id INTEGER)",
            "product_associations(" + PK + ", asset_id INTEGER, asset_type TEXT, category_id INTEGER, sort_order INTEGER, visibility INTEGER)",
            "product_var_types(" + PK + ", key TEXT UNIQUE)",
            "product_vars(" + PK + ", product_var_type_id INTEGER, value TEXT)",
            "purchase_order_types(" + PK + ", name TEXT)",
            "purchase_orders(" + PK + ", name TEXT, purchase_order_type_id INTEGER, user_classification TEXT, free INTEGER, upgrade_image_url TEXT, google_product_id TEXT, description TEXT)",
            "study_strategies(" + PK + ", name TEXT, content TEXT)",
            "themes(" + PK + ", content_css TEXT)",
            "topics(" + PK + ", parent_id INTEGER, root_id INTEGER, path TEXT, topic_type TEXT, title TEXT, content TEXT)",
            "user(" + PK + ", email TEXT, first_name TEXT, authentication_token TEXT, reset_password_token TEXT, facebook_authentication_token TEXT, classification TEXT, previewer INTEGER, last_reset_at INTEGER, last_forced_mobile_data_reset_at INTEGER, estimated_test_date INTEGER, expected_graduation_date INTEGER, account_type TEXT, institution TEXT, tester INTEGER, ab_test_opt_out INTEGER, sign_in_count INTEGER)",
            "user_certifications(" + PK + ", user_id INTEGER, certification_id INTEGER, expires_at INTEGER, user_certification_state INTEGER)",
            "user_profile_configuration(" + PK + ", user_profile_column_name TEXT, classification_id INTEGER)",
            "web_pages(" + PK + ", name TEXT, content TEXT, url TEXT)",
            // Links between content
            "app_dashboards_dashboard_widgets(app_dashboard_id INTEGER, dashboard_widget_id INTEGER, hidden INTEGER, PRIMARY KEY(app_dashboard_id, dashboard_widget_id))",
            "ase_flashcards(id INTEGER, user_certification_id INTEGER, question_type TEXT, delivery_date INTEGER, PRIMARY KEY(user_certification_id, id))",
            "cases_images(case_id INTEGER, image_id INTEGER, PRIMARY KEY(case_id, image_id))",
            "categories_mnemonics(category_id INTEGER, mnemonic_id INTEGER, PRIMARY KEY(category_id, mnemonic_id))",
            "categories_web_pages(category_id INTEGER, web_page_id INTEGER, PRIMARY KEY(category_id, web_page_id))",
            "flashcards_attachments(flashcard_id INTEGER, attachment_id INTEGER, PRIMARY KEY(flashcard_id, attachment_id))",
            "flashcards_images(flashcard_id INTEGER, image_id INTEGER, PRIMARY KEY(flashcard_id, image_id))",
            "flashcards_mnemonics(flashcard_id INTEGER, mnemonic_id INTEGER, PRIMARY KEY(flashcard_id, mnemonic_id))",
            "mnemonics_images(mnemonic_id INTEGER, image_id INTEGER, PRIMARY KEY(mnemonic_id, image_id))",
            "monographs_categories(monograph_id INTEGER, category_id INTEGER, PRIMARY KEY(monograph_id, category_id))",
            "purchase_orders_attachments(purchase_order_id INTEGER, attachment_id INTEGER, PRIMARY KEY(purchase_order_id, attachment_id))",
            "purchase_orders_categories(purchase_order_id INTEGER, category_id INTEGER, PRIMARY KEY(purchase_order_id, category_id))",
            "purchase_orders_features(purchase_order_id INTEGER, feature TEXT, PRIMARY KEY(purchase_order_id, feature))",
            "purchase_orders_learning_modules(purchase_order_id INTEGER, learning_module_id INTEGER, PRIMARY KEY(purchase_order_id, learning_module_id))",
            "purchase_orders_navigation_items(purchase_order_id INTEGER, navigation_item_id INTEGER, PRIMARY KEY(purchase_order_id, navigation_item_id))",
            // States of the users
            "asset_association_states(" + LOCAL_PK + ", user_id INTEGER, asset_association_id INTEGER, timestamp INTEGER, synced INTEGER DEFAULT 0, UNIQUE(user_id, asset_association_id, timestamp))",
            "bookmarks(" + LOCAL_PK + ", user_id INTEGER, bookmarkable_id INTEGER, bookmarkable_type TEXT, context_id INTEGER, context_type TEXT, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, UNIQUE(user_id, bookmarkable_id, bookmarkable_type, context_id))",
            "category_states(" + LOCAL_PK + ", user_id INTEGER, category_id INTEGER, category_status_id INTEGER, number INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, UNIQUE(user_id, category_id, mobile_created_at))",
            "flashcard_states(" + LOCAL_PK + ", user_id INTEGER, flashcard_id INTEGER, category_id INTEGER, flashcard_status_id INTEGER, raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER, time_in_seconds INTEGER, mobile_created_at INTEGER, last_reset_at INTEGER, correct INTEGER, synced INTEGER DEFAULT 0, UNIQUE(user_id, flashcard_id, category_id, mobile_created_at))",
            "flashcard_states_answers(flashcard_state_id INTEGER, answer_id INTEGER, PRIMARY KEY(flashcard_state_id, answer_id))",
            "highlights(" + LOCAL_PK + ", user_id INTEGER, highlightable_id INTEGER, highlightable_type TEXT, highlight_text TEXT, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, UNIQUE(user_id, highlightable_id, highlightable_type, mobile_created_at))",
            "notes(" + LOCAL_PK + ", user_id INTEGER, noteable_id INTEGER, noteable_type TEXT, note TEXT, created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, synced INTEGER DEFAULT 0, UNIQUE(user_id, noteable_id, noteable_type, created_at))",
            "purchase_receipts(" + LOCAL_PK + ", user_id INTEGER, purchase_order_id INTEGER, starts_at INTEGER, expires_at INTEGER, trial_mode INTEGER, purchased_at INTEGER, platform_receipt TEXT, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, platform TEXT, payment_method TEXT, purchased_price REAL, purchased_currency TEXT, subscription_data TEXT, auto_renew INTEGER, UNIQUE(user_id, platform_receipt))",
            "questionnaire_state(" + LOCAL_PK + ", hlt_user_id INTEGER, questionnaire_id TEXT, question_id INTEGER, timestamp INTEGER, response TEXT)",
            "questions_answered_count_states(" + LOCAL_PK + ", user_id INTEGER, date TEXT, count INTEGER, synced INTEGER DEFAULT 0, UNIQUE(date, user_id))",
            "topic_states(" + LOCAL_PK + ", user_id INTEGER, topic_id INTEGER, status TEXT, deleted INTEGER DEFAULT 0, mobile_created_at INTEGER, synced INTEGER DEFAULT 0, UNIQUE(user_id, topic_id, status, mobile_created_at))",
            "user_profile_states(" + LOCAL_PK + ", user_id INTEGER, key TEXT, value TEXT, synced INTEGER DEFAULT 0)",
            "user_quizzes(" + LOCAL_PK + ", user_id INTEGER, quiz_id INTEGER, category_id INTEGER, name TEXT, review_after_finish INTEGER, deleted INTEGER DEFAULT 0, synced INTEGER DEFAULT 0)",
            "user_quizzes_flashcards(user_quiz_id INTEGER, flashcard_id INTEGER, PRIMARY KEY(user_quiz_id, flashcard_id))",
            "user_states(" + LOCAL_PK + ", user_id INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, synced INTEGER DEFAULT 0)",
            // Sync history
            "sync_history(" + PK + ", asset_uri TEXT UNIQUE, updated_at INTEGER, priority INTEGER)",
            "sync_user_history(" + PK + ", user_id INTEGER, asset_uri TEXT, updated_at INTEGER, UNIQUE(user_id, asset_uri))",
    };

    /**
     * The searched tables and their searched columns; each gets a "table_fts" table whose docid is
     * the row's id.
     */
    private static final String[][] SEARCHED = {
            {"attachments", "name"},
            {"categories", "name"},
            {"flashcards", "question", "rationale"},
            {"mnemonics", "title", "raw_content"},
            {"monograph_drug_names", "name"},
            {"monographs", "generic_name", "trade_names"},
            {"topics", "title", "content"},
    };

    /**
     * Passing null as the cursor factory gives default cursors. SQLiteOpenHelper opens or creates
     * the file only when a readable or writable database is first requested, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Deletes the database file.
     */
    public static void deleteDatabase(Context context) {
        // The boolean that deleteDatabase returns is dropped, so deleting a file that does not
        // exist passes without notice.
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * SQLiteOpenHelper runs this once, for a file without a schema, inside a transaction it opens,
     * so a failing statement rolls back every table created before it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Debug.v();
        // Each entry already reads "name(columns)", so prefixing it gives a full statement, for
        // example "CREATE TABLE images(id INTEGER PRIMARY KEY, url TEXT)".
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
        // This loop must follow the one above, because CREATE TRIGGER fails if the table it names
        // does not exist yet.
        for (String[] searched : SEARCHED) {
            // The first element is the table and the rest are its columns, joined with ", ". For
            // example, {"flashcards", "question", "rationale"} gives table "flashcards" and
            // columns "question, rationale".
            createSearch(db, searched[0], String.join(", ", java.util.Arrays.copyOfRange(searched, 1, searched.length)));
        }
    }

    /**
     * Creates the search table of a table and the triggers that copy its searched columns. Rows
     * written with REPLACE fire no delete trigger, so the insert trigger first drops any earlier
     * copy of the row.
     */
    private static void createSearch(SQLiteDatabase db, String table, String columns) {
        // For example, "flashcards" gives "flashcards_fts"; the trigger names below use the same
        // prefix, so each searched table may appear in SEARCHED only once.
        String fts = table + "_fts";
        // Puts "new." before each column: "question, rationale" becomes "new.question,
        // new.rationale". This only works when the columns are separated by exactly ", ", as
        // onCreate joins them.
        String newValues = "new." + columns.replace(", ", ", new.");
        // The insert and update triggers both run this pair of statements. For flashcards it reads
        // "DELETE FROM flashcards_fts WHERE docid=new.id; INSERT INTO flashcards_fts(docid,
        // question, rationale) VALUES(new.id, new.question, new.rationale);", and the delete keeps
        // a single search row per content row.
        String copy = "DELETE FROM " + fts + " WHERE docid=new.id; INSERT INTO " + fts + "(docid, " + columns + ") VALUES(new.id, " + newValues + ");";
        // fts4 keeps its own copy of the searched text and does not read the content table, so the
        // triggers below must copy every change. The docid is the fts4 rowid, which ties each
        // search row to the id of its content row.
        db.execSQL("CREATE VIRTUAL TABLE " + fts + " USING fts4(" + columns + ")");
        // AFTER INSERT matters here because, when a row is inserted with a null id, new.id only
        // holds the rowid SQLite assigned once the row exists.
        db.execSQL("CREATE TRIGGER " + table + "_fts_insert AFTER INSERT ON " + table + " BEGIN " + copy + " END");
        // Deletes under old.id as well as new.id, so an update that changes a row's id leaves no
        // stale search row under the former id.
        db.execSQL("CREATE TRIGGER " + table + "_fts_update AFTER UPDATE ON " + table + " BEGIN DELETE FROM " + fts + " WHERE docid=old.id; " + copy + " END");
        // Removes the search row of a deleted content row, so a full text match does not return
        // the id of a row that is gone.
        db.execSQL("CREATE TRIGGER " + table + "_fts_delete AFTER DELETE ON " + table + " BEGIN DELETE FROM " + fts + " WHERE docid=old.id; END");
    }

    /**
     * There is one version so far, so no upgrade path exists yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The exception makes opening the database fail, and the transaction SQLiteOpenHelper
        // holds around upgrades rolls back, so the file keeps its old version and data.
        throw new UnsupportedOperationException("No upgrade from version " + oldVersion + " to " + newVersion);
    }
}
