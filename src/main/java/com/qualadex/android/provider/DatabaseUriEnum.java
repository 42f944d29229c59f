/*
 * Lists every content URI the provider serves as an enum constant. Each constant carries its
 * matcher path, a numeric code, an optional insert table and a MIME type, all fixed once when the
 * constant is created. The code is the constant's ordinal, so inserting, removing or moving a
 * constant renumbers every later code, and the matcher and the insert switch both depend on those
 * numbers. The item or directory MIME type is decided only in the constructor, from the last
 * character of the path. New resources therefore belong at the end of the list.
 */
package com.qualadex.android.provider;

import android.content.ContentResolver;

/**
 * The URIs of {@link DatabaseProvider}: for each, its path under the provider's authority (in
 * {@link android.content.UriMatcher} form, "#" a number and "*" any one segment) and the table that
 * a plain insert writes to. The table is null where the provider writes the row itself (the
 * per-user states, which get the user id) or where the URI only reads a join.
 * <p>
 * {@link DatabaseProvider#insert} switches on {@link #ordinal()}, so the order of the constants is
 * part of the contract: the trailing comments give each constant's ordinal.
 */
public enum DatabaseUriEnum {
    /**
     * The collection path and its "#" id path share one table, so a plain insert through either
     * URI writes to "flashcards". Only the MIME type differs: FLASHCARDS gets a directory type and
     * FLASHCARDS_ID an item type, because its path ends with "#".
     */
    FLASHCARDS("flashcards", "flashcards"), // 0
    FLASHCARDS_ID("flashcards/#", "flashcards"), // 1
    /**
     * Although this path holds a flashcard id, it ends with the literal word "images", so the
     * constructor gives it a directory type. It has no insert table.
     */
    FLASHCARDS_ID_IMAGES("flashcards/#/images", null), // 2
    FLASHCARDS_ID_MNEMONICS("flashcards/#/mnemonics", null), // 3
    /**
     * Paths written with an underscore name a table of their own, unlike the nested
     * "flashcards/#/images" form, so rows inserted here go straight to "flashcards_images".
     */
    FLASHCARDS_IMAGES("flashcards_images", "flashcards_images"), // 4
    FLASHCARDS_MNEMONICS("flashcards_mnemonics", "flashcards_mnemonics"), // 5
    FLASHCARDS_ATTACHMENTS("flashcards_attachments", "flashcards_attachments"), // 6
    /**
     * FLASHCARDS_ID_ATTACHMENTS sits after FLASHCARDS_ATTACHMENTS rather than next to the other
     * flashcard id paths. Moving it up would change its ordinal, 7, and that of
     * FLASHCARDS_ATTACHMENTS, 6.
     */
    FLASHCARDS_ID_ATTACHMENTS("flashcards/#/attachments", null), // 7
    CATEGORIES("categories", "categories"), // 8
    CATEGORIES_ID("categories/#", "categories"), // 9
    CATEGORIES_ID_MNEMONICS("categories/#/mnemonics", null), // 10
    CATEGORIES_ID_WEB_PAGES("categories/#/web_pages", null), // 11
    /**
     * The path has two "#" segments: the category id, then a status id at the end. Because the
     * last segment is a number, this path and the correct and unanswered paths below all get an
     * item type.
     */
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID("categories/#/flashcards/status/#", null), // 12
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS("categories/#/flashcards/saved", null), // 13
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT("categories/#/flashcards/correct/#", null), // 14
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED("categories/#/flashcards/unanswered/#", null), // 15
    /**
     * The second segment is a fixed word. "subcategories" is not a number, so it cannot fill the
     * "#" of "categories/#". It gets a directory type.
     */
    CATEGORIES_SUBCATEGORIES("categories/subcategories", null), // 16
    CATEGORIES_STATS_CATEGORY_ID("categories/stats/#", null), // 17
    CATEGORIES_MNEMONICS("categories_mnemonics", "categories_mnemonics"), // 18
    CATEGORIES_WEB_PAGES("categories_web_pages", "categories_web_pages"), // 19
    CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID("categories/recursive_assets/#", null), // 20
    ANSWERS("answers", "answers"), // 21
    ANSWERS_ID("answers/#", "answers"), // 22
    IMAGES("images", "images"), // 23
    IMAGES_ID("images/#", "images"), // 24
    SYNC_HISTORY("sync_history", "sync_history"), // 25
    /**
     * Unlike the other paths that end with a fixed word, this one carries the "category_types"
     * table, so inserting through it writes a row there. Its type is still a directory type.
     */
    SYNC_HISTORY_ASSET_URI("sync_history/*", "sync_history"), // 26
    CASES("cases", "cases"), // 27
    CASES_IMAGES("cases_images", "cases_images"), // 28
    CASES_ID("cases/#", "cases"), // 29
    MNEMONICS("mnemonics", "mnemonics"), // 30
    MNEMONICS_ID("mnemonics/#", "mnemonics"), // 31
    MNEMONICS_IMAGES("mnemonics_images", "mnemonics_images"), // 32
    MNEMONICS_ID_IMAGES("mnemonics/#/images", null), // 33
    PRODUCT_VAR_TYPES("product_var_types", "product_var_types"), // 34
    PRODUCT_VAR_TYPES_ID("product_var_types/*", "product_var_types"), // 35
    PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS("product_var_types/*/product_vars", null), // 36
    PRODUCT_VARS("product_vars", "product_vars"), // 37
    PRODUCT_VARS_ID("product_vars/#", "product_vars"), // 38
    APP("app", "app"), // 39
    CATEGORY_TYPES("category_types", "category_types"), // 40
    /**
     * None of the owned purchase order views has an insert table. All of them end with a word, so
     * all get directory types.
     */
    CATEGORY_TYPES_ID("category_types/#", "category_types"), // 41
    CATEGORY_TYPES_NAVIGATION_DESTINATION("category_types/navigation_destination", "category_types"), // 42
    WEB_PAGES("web_pages", "web_pages"), // 43
    WEB_PAGES_ID("web_pages/#", "web_pages"), // 44
    WEB_PAGES_ID_CATEGORIES("web_pages/#/categories", null), // 45
    EXAM_STRATEGIES("exam_strategies", "exam_strategies"), // 46
    EXAM_STRATEGIES_ID("exam_strategies/#", "exam_strategies"), // 47
    STUDY_STRATEGIES("study_strategies", "study_strategies"), // 48
    STUDY_STRATEGIES_ID("study_strategies/#", "study_strategies"), // 49
    PURCHASE_ORDERS("purchase_orders", "purchase_orders"), // 50
    PURCHASE_ORDER_ID("purchase_orders/#", "purchase_orders"), // 51
    PURCHASE_ORDER_ID_CATEGORIES("purchase_orders/#/categories", null), // 52
    PURCHASE_ORDER_ID_NAVIGATION_ITEMS("purchase_orders/#/navigation_items", null), // 53
    PURCHASE_ORDER_ID_ATTACHMENTS("purchase_orders/#/attachments", null), // 54
    PURCHASE_ORDER_ID_FEATURES("purchase_orders/#/features", null), // 55
    PURCHASE_ORDER_ID_LEARNING_MODULES("purchase_orders/#/learning_modules", null), // 56
    PURCHASE_ORDERS_OWNED("purchase_orders/owned", null), // 57
    PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL("purchase_orders/owned/exclude_trial", null), // 58
    PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED("purchase_orders/owned/include_expired", null), // 59
    PURCHASE_ORDERS_OWNED_CATEGORY_IDS("purchase_orders/owned/category_ids", null), // 60
    PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS("purchase_orders/owned/navigation_item_ids", null), // 61
    PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS("purchase_orders/owned/attachment_ids", null), // 62
    PURCHASE_ORDERS_CATEGORIES("purchase_orders_categories", "purchase_orders_categories"), // 63
    PURCHASE_ORDERS_NAVIGATION_ITEMS("purchase_orders_navigation_items", "purchase_orders_navigation_items"), // 64
    PURCHASE_ORDERS_ATTACHMENTS("purchase_orders_attachments", "purchase_orders_attachments"), // 65
    PURCHASE_ORDERS_FEATURES("purchase_orders_features", "purchase_orders_features"), // 66
    PURCHASE_ORDERS_LEARNING_MODULES("purchase_orders_learning_modules", "purchase_orders_learning_modules"), // 67
    PURCHASE_ORDERS_OWNED_FEATURES("purchase_orders/owned/features", null), // 68
    PURCHASE_ORDER_TYPES("purchase_order_types", "purchase_order_types"), // 69
    PURCHASE_ORDER_TYPES_ID("purchase_order_types/#", "purchase_order_types"), // 70
    CATEGORY_STATUSES("category_statuses", "category_statuses"), // 71
    /**
     * The search term is any one segment, so "attachments/search/anatomy" matches, while a term
     * holding "/" spans two segments and matches nothing. Because the path ends with "*", it is
     * given an item type, as are the other search paths.
     */
    FLASHCARD_STATUSES("flashcard_statuses", "flashcard_statuses"), // 72
    MATHML_IMAGES("mathml_images", "mathml_images"), // 73
    MATHML_IMAGES_NAME("mathml_images/*", "mathml_images"), // 74
    USER("user", "user"), // 75
    USER_ID("user/#", "user"), // 76
    NAVIGATION_ICONS("navigation_icons", "navigation_icons"), // 77
    NAVIGATION_ICONS_ID("navigation_icons/#", "navigation_icons"), // 78
    NAVIGATION_ITEMS("navigation_items", "navigation_items"), // 79
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS("navigation_items/#/purchase_orders", null), // 80
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED("navigation_items/#/purchase_orders/owned", null), // 81
    NAVIGATION_ITEMS_ID("navigation_items/#", "navigation_items"), // 82
    NAVIGATION_GROUPS("navigation_groups", "navigation_groups"), // 83
    NAVIGATION_GROUPS_ID("navigation_groups/#", "navigation_groups"), // 84
    SYNC_USER_HISTORY("sync_user_history", "sync_user_history"), // 85
    SYNC_USER_HISTORY_ASSET_URI("sync_user_history/*", "sync_user_history"), // 86
    ATTACHMENTS("attachments", "attachments"), // 87
    ATTACHMENT_FTS("attachments/search/*", null), // 88
    ATTACHMENTS_ID("attachments/#", "attachments"), // 89
    CROSS_SELLS("cross_sells", "cross_sells"), // 90
    CROSS_SELLS_ID("cross_sells/#", "cross_sells"), // 91
    HOTSPOTS("hotspots", "hotspots"), // 92
    HOTSPOTS_ID("hotspots/#", "hotspots"), // 93
    EXHIBITS_EXHIBIT_ID("exhibits/exhibit/#", null), // 94
    EXHIBITS("exhibits", "exhibits"), // 95
    MNEMONIC_SUBTOPICS("mnemonic_subtopics", "mnemonic_subtopics"), // 96
    MNEMONIC_SUBTOPICS_ID("mnemonic_subtopics/#", "mnemonic_subtopics"), // 97
    EXHIBITS_EXHIBIT_ITEM_ID("exhibits/item/#", null), // 98
    /**
     * Every user quiz path has no insert table, including the plain "user_quizzes" collection, so
     * a plain table insert is never made for any of them.
     */
    USER_QUIZZES("user_quizzes", null), // 99
    USER_QUIZZES_ALL("user_quizzes/all", null), // 100
    USER_QUIZZES_ID("user_quizzes/#", null), // 101
    USER_QUIZZES_ID_FLASHCARDS("user_quizzes/#/flashcards", null), // 102
    USER_QUIZZES_CATEGORY_STATES("user_quizzes/category_states", null), // 103
    USER_QUIZZES_UNSYNCED("user_quizzes/unsynced", null), // 104
    USER_QUIZZES_DELETED("user_quizzes/deleted", null), // 105
    THEMES("themes", "themes"), // 106
    THEMES_ID("themes/#", "themes"), // 107
    CERTIFICATIONS("certifications", "certifications"), // 108
    CERTIFICATIONS_ID("certifications/#", "certifications"), // 109
    CERTIFICATIONS_AVAILABLE("certifications/available", null), // 110
    USER_CERTIFICATIONS("user_certifications", "user_certifications"), // 111
    USER_CERTIFICATIONS_ID("user_certifications/#", "user_certifications"), // 112
    MONOGRAPHS("monographs", "monographs"), // 113
    MONOGRAPHS_ID("monographs/#", "monographs"), // 114
    MONOGRAPH_DRUG_NAMES("monograph_drug_names", "monograph_drug_names"), // 115
    MONOGRAPH_DRUG_NAMES_ID("monograph_drug_names/name/*", null), // 116
    MONOGRAPH_FTS("monographs/search/*", null), // 117
    ANNOTATIONS("annotations", "annotations"), // 118
    ANNOTATIONS_ID("annotations/#", "annotations"), // 119
    MONOGRAPH_DRUG_NAME_FTS("monograph_drug_names/search/*", null), // 120
    /**
     * From here on the ordinals interleave resources: TOPICS is 121, APP_DASHBOARDS 122 and
     * TOPICS_ID 123. Regrouping them by name would renumber every later constant and change what
     * the insert switch selects.
     */
    TOPICS("topics", "topics"), // 121
    APP_DASHBOARDS("app_dashboards", "app_dashboards"), // 122
    TOPICS_ID("topics/#", "topics"), // 123
    APP_DASHBOARDS_ID("app_dashboards/#", "app_dashboards"), // 124
    APP_DASHBOARD_ID_DASHBOARD_WIDGETS("app_dashboards/#/dashboard_widgets", null), // 125
    DASHBOARD_WIDGETS("dashboard_widgets", "dashboard_widgets"), // 126
    APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS("app_dashboards/dashboard_widgets", null), // 127
    DASHBOARD_WIDGETS_ID("dashboard_widgets/#", "dashboard_widgets"), // 128
    /**
     * The table name differs from the path. Inserts write to "questionnaire_state", in the
     * singular, so renaming either side alone changes what this URI reaches.
     */
    QUESTIONNAIRE_STATES("questionnaire_states", "questionnaire_state"), // 129
    /**
     * The path takes a number and then any one segment, so "questionnaire_states/12/intake"
     * matches. The next constant adds a third, numeric segment.
     */
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID("questionnaire_states/#/*", null), // 130
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID("questionnaire_states/#/*/#", null), // 131
    GROUPINGS("groupings", "groupings"), // 132
    GROUPINGS_ID("groupings/#", "groupings"), // 133
    CLASSIFICATIONS("classifications", "classifications"), // 134
    CLASSIFICATIONS_ID("classifications/#", "classifications"), // 135
    /**
     * Here too the table, "user_profile_configuration", is singular while the path is plural.
     * USER_PROFILE_CONFIGURATIONS_ID, further down, shares the same table.
     */
    USER_PROFILE_CONFIGURATIONS("user_profile_configurations", "user_profile_configuration"), // 136
    LEARNING_MODULES("learning_modules", "learning_modules"), // 137
    USER_PROFILE_CONFIGURATIONS_ID("user_profile_configurations/#", "user_profile_configuration"), // 138
    MODULE_SECTIONS("module_sections", "module_sections"), // 139
    LEARNING_MODULE_ID("learning_modules/#", "learning_modules"), // 140
    DECKS("decks", "decks"), // 141
    MODULE_SECTION_ID("module_sections/#", "module_sections"), // 142
    CARDS("cards", "cards"), // 143
    DECKS_ID("decks/#", "decks"), // 144
    DASHBOARD_WIDGETS_DECKS("dashboard_widgets_decks", "dashboard_widgets_decks"), // 145
    CARDS_ID("cards/#", "cards"), // 146
    DASHBOARD_WIDGETS_DECKS_ID("dashboard_widgets_decks/#", "dashboard_widgets_decks"), // 147
    DASHBOARD_WIDGETS_DECKS_DECKS("dashboard_widgets/#/decks", null), // 148
    FLASHCARDS_ID_ANSWERS("flashcards/#/answers", null), // 149
    FLASHCARDS_MNEMONIC_ID("flashcards_mnemonics/#", null), // 150
    FLASHCARDS_FTS("flashcards/search/*", null), // 151
    USER_QUIZZES_FLASHCARDS_ID("user_quizzes_flashcards/#", null), // 152
    /**
     * The product association paths split by asset type and take no inserts. Only
     * PRODUCT_ASSOCIATIONS and PRODUCT_ASSOCIATIONS_ID, at 182 and 189, carry the
     * "product_associations" table.
     */
    CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID("categories/recursive_flashcards/#", null), // 153
    CATEGORIES_QUIZZES_CATEGORY_TYPE_ID("categories/quizzes/#", null), // 154
    CATEGORIES_FTS("categories/search/*", null), // 155
    MNEMONICS_ID_CATEGORIES("mnemonics/#/categories", null), // 156
    MNEMONICS_FTS("mnemonics/search/*", null), // 157
    MNEMONIC_ID("mnemonic_subtopics/mnemonic/#", null), // 158
    CASES_ID_IMAGES("cases/#/images", null), // 159
    USER_QUIZZES_FLASHCARDS("user_quizzes_flashcards", "user_quizzes_flashcards"), // 160
    MONOGRAPHS_CATEGORIES("monographs_categories", "monographs_categories"), // 161
    TOPICS_FTS("topics/search/*", null), // 162
    TOPICS_LAST_VIEWED_TOPIC_ROOT_ID("topics/last_viewed/#", null), // 163
    PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS("purchase_orders/owned/monograph_ids", null), // 164
    PURCHASE_ORDERS_OWNED_TOPIC_IDS("purchase_orders/owned/topic_ids", null), // 165
    PURCHASE_ORDERS_OWNED_FLASHCARD_IDS("purchase_orders/owned/flashcard_ids", null), // 166
    PURCHASE_ORDERS_OWNED_MNEMONIC_IDS("purchase_orders/owned/mnemonic_ids", null), // 167
    PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS("purchase_orders/owned/learning_module_ids", null), // 168
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC("product_associations/topics", null), // 169
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS("product_associations/topics/category_types/#", null), // 170
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS("product_associations/topics/categories/#", null), // 171
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID("product_associations/topics/#", null), // 172
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT("product_associations/attachments", null), // 173
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS("product_associations/attachments/category_types/#", null), // 174
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS("product_associations/attachments/categories/#", null), // 175
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID("product_associations/attachments/#", null), // 176
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD("product_associations/flashcards", null), // 177
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_TYPES_FLASHCARDS("product_associations/flashcards/category_types/#", null), // 178
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS("product_associations/flashcards/categories/#", null), // 179
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID("product_associations/flashcards/#", null), // 180
    ASSET_ASSOCIATIONS("asset_associations", "asset_associations"), // 181
    PRODUCT_ASSOCIATIONS("product_associations", "product_associations"), // 182
    APP_DASHBOARDS_DASHBOARD_WIDGETS("app_dashboards_dashboard_widgets", "app_dashboards_dashboard_widgets"), // 183
    /**
     * The "#" in the middle is a flashcard id, and this path gets a directory type. The next
     * constant adds a category id at the end, which gives it an item type instead.
     */
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES("product_associations/flashcards/#/categories", null), // 184
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID("product_associations/flashcards/#/categories/#", null), // 185
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE("product_associations/learning_modules", null), // 186
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES("product_associations/learning_modules/category_types/#", null), // 187
    PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES("product_associations/interactive_case_studies/category_types/#", null), // 188
    PRODUCT_ASSOCIATIONS_ID("product_associations/#", "product_associations"), // 189
    ASSET_ASSOCIATIONS_ID("asset_associations/#", "asset_associations"), // 190
    /**
     * Asset association paths pick an owning asset by id, then a context and a target type as
     * fixed words, for example "asset_associations/flashcard/5/question/topics". All of them end
     * with a word, so all get directory types, and none has an insert table.
     */
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT("asset_associations/flashcard/#/question/attachments", null), // 191
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT("asset_associations/flashcard/#/rationale/attachments", null), // 192
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC("asset_associations/flashcard/#/question/topics", null), // 193
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC("asset_associations/flashcard/#/rationale/topics", null), // 194
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD("asset_associations/flashcard/#/question/flashcards", null), // 195
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD("asset_associations/flashcard/#/rationale/flashcards", null), // 196
    /**
     * Despite its name, ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING lives under the flashcard path,
     * as "flashcard/#/exhibits".
     */
    ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING("asset_associations/flashcard/#/exhibits", null), // 197
    ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION("asset_associations/topic/#/primary_action", null), // 198
    ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY("asset_associations/topic/#/asset_tray", null), // 199
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT("asset_associations/topic/#/content/attachments", null), // 200
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD("asset_associations/topic/#/content/flashcards", null), // 201
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC("asset_associations/topic/#/content/topics", null), // 202
    ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS("asset_associations/grouping/#/topics", null), // 203
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION("asset_associations/grouping/#/asset_associations", null), // 204
    ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION("asset_associations/module_section/#/asset_associations", null), // 205
    /**
     * Each user state resource has an id path, a collection and usually a literal "reset" path.
     * "reset" cannot fill the "#" of the id path because it is not a number.
     */
    FLASHCARD_STATE_ID("flashcard_states/#", null), // 206
    FLASHCARD_STATES("flashcard_states", null), // 207
    FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID("flashcard_states/flashcard/#/category/#", null), // 208
    FLASHCARD_STATES_RESET("flashcard_states/reset", null), // 209
    FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID("flashcard_states_answers/#", null), // 210
    /**
     * FLASHCARD_STATES_ANSWERS is the only state collection with a table, so inserts through it
     * are plain writes to "flashcard_states_answers".
     */
    FLASHCARD_STATES_ANSWERS("flashcard_states_answers", "flashcard_states_answers"), // 211
    CATEGORY_STATE_ID("category_states/#", null), // 212
    CATEGORY_STATES("category_states", null), // 213
    CATEGORY_STATE_CATEGORY_ID("category_states/category/#", null), // 214
    CATEGORY_STATES_RESET("category_states/reset", null), // 215
    USER_STATE_ID("user_states/#", null), // 216
    USER_STATES("user_states", null), // 217
    USER_STATES_RESET("user_states/reset", null), // 218
    PURCHASE_RECEIPT_ID("purchase_receipts/#", null), // 219
    PURCHASE_RECEIPTS("purchase_receipts", null), // 220
    /**
     * The path takes two ids in a row, user certification and then certification flashcard, for
     * example "certification_flashcards/4/17".
     */
    CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID("certification_flashcards/#/#", null), // 221
    /**
     * Inserts through this collection go to a table named "ase_flashcards", not to one named after
     * the path.
     */
    CERTIFICATION_FLASHCARDS("certification_flashcards", "ase_flashcards"), // 222
    CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID("certification_flashcards/#/category/#", null), // 223
    BOOKMARK_ID("bookmarks/#", null), // 224
    BOOKMARKS("bookmarks", null), // 225
    BOOKMARKS_RESET("bookmarks/reset", null), // 226
    /**
     * Bookmarks of a given type end with any one segment, so the key after "monographs/" need not
     * be numeric. These paths get item types.
     */
    BOOKMARKS_BOOKMARKABLE_TYPE_MONOGRAPH("bookmarks/monographs/*", null), // 227
    BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC("bookmarks/topics/*", null), // 228
    HIGHLIGHT_ID("highlights/#", null), // 229
    HIGHLIGHTS("highlights", null), // 230
    NOTE_ID("notes/#", null), // 231
    NOTES("notes", null), // 232
    NOTES_RESET("notes/reset", null), // 233
    TOPIC_STATE_ID("topic_states/#", null), // 234
    TOPIC_STATES_RESET("topic_states/reset", null), // 235
    TOPIC_STATES("topic_states", null), // 236
    ASSET_ASSOCIATION_STATE_ID("asset_association_states/#", null), // 237
    ASSET_ASSOCIATION_STATES_RESET("asset_association_states/reset", null), // 238
    ASSET_ASSOCIATION_STATES("asset_association_states", null), // 239
    QUESTIONS_ANSWERED_COUNT_STATE_ID("questions_answered_count_states/#", null), // 240
    /**
     * MONOGRAPHS_CATEGORIES_MONOGRAPH_ID has no table, while MONOGRAPHS_CATEGORIES at 161 does, so
     * only the collection form takes plain inserts.
     */
    MONOGRAPHS_CATEGORIES_MONOGRAPH_ID("monographs_categories/#", null), // 241
    QUESTIONS_ANSWERED_COUNT_STATES("questions_answered_count_states", null), // 242
    /**
     * The date is taken as any one segment, so the matcher does not check its format. It cannot
     * contain "/".
     */
    QUESTIONS_ANSWERED_COUNT_STATE_DATE("questions_answered_count_states/date/*", null), // 243
    USER_PROFILE_STATE("user_profile_states", null), // 244
    /**
     * The last constant closes the list with ";". Appending new constants after it keeps every
     * existing ordinal, 0 to 245, unchanged.
     */
    USER_PROFILE_STATE_ID("user_profile_states/#", null); // 245

    /**
     * Path under the authority, as given to {@link android.content.UriMatcher#addURI}.
     */
    public final String path;

    /**
     * Code of the path in the matcher.
     */
    public final int code;

    /**
     * Table that a plain insert writes to, or null.
     */
    public final String table;

    /**
     * MIME type reported by {@link DatabaseProvider#getType}: an item type for paths that end with
     * an id or a name, a directory type otherwise.
     */
    public final String contentType;

    /**
     * Runs once per constant, in declaration order, when the enum class loads. Each constant
     * stores its path and table as given and derives its code and MIME type from them.
     */
    DatabaseUriEnum(String path, String table) {
        this.path = path;
        // The ordinal is assigned by the Enum superclass constructor before this body runs, so
        // code always equals the constant's position. FLASHCARDS_ID, for example, gets 1.
        this.code = ordinal();
        this.table = table;
        final boolean item = path.endsWith("#") || path.endsWith("*");
        // For FLASHCARDS_ID the result is "vnd.android.cursor.item/vnd.qualadex.flashcards_id",
        // and for FLASHCARDS it is "vnd.android.cursor.dir/vnd.qualadex.flashcards". The subtype
        // comes from the constant's name, not its path, so renaming a constant changes its MIME
        // type.
        this.contentType = (item ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
                + "/vnd.qualadex." + name().toLowerCase();
    }
}
