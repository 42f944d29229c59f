/*
 * Runs the content sync when SyncUtils allows it. It downloads the app asset, downloads it again
 * after a forced content reset, then walks the stored sync history items. For each asset class it
 * downloads changes since that item's updated_at and applies them to the database provider in one
 * batch. Each successful batch stores the new updated_at through setLastUpdatedAt, which the next
 * run reads back, so the sync history table is the shared state that makes syncs incremental.
 * MathML found in inserted assets is saved without content and filled in by checkMathml
 * afterwards, and images are checked only on Wi-Fi with writable external storage. A completion
 * broadcast follows, and the sync logic is updated on every run.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("AndroidLintCommitPrefEdits")
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Prefix put on log messages for failures while writing downloaded content.
     */
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";

    /**
     * Used both as the broadcast name sent before non-priority items sync and as a
     * shared-preferences key that sendSyncCompleted removes.
     */
    public static final String SYNC_PRIORITY_ASSETS  = "SYNC_PRIORITY_ASSETS";

    /**
     * Asset classes whose sync history items are loaded on each run. syncContent rebuilds a class
     * from its simple name inside Asset's package, so each listed class must live in that package
     * for its items to sync.
     */
    public static final ArrayList<Class<? extends Syncable>> sAssets;

    static {
        sAssets = new ArrayList<Class<? extends Syncable>>();
        sAssets.add(NavigationIconAsset.class);
        sAssets.add(NavigationGroupAsset.class);
        sAssets.add(NavigationItemAsset.class);
        sAssets.add(ClassificationAsset.class);
        sAssets.add(UserProfileConfigurationAsset.class);
        sAssets.add(AppDashboardAsset.class);
        sAssets.add(DashboardWidgetAsset.class);
        sAssets.add(DashboardWidgetsDeckAsset.class);
        sAssets.add(CardAsset.class);
        sAssets.add(DeckAsset.class);
        sAssets.add(PurchaseOrderTypeAsset.class);
        sAssets.add(PurchaseOrderAsset.class);
        sAssets.add(ProductVarTypeAsset.class);
        sAssets.add(ProductVarAsset.class);
        sAssets.add(ThemeAsset.class);
        sAssets.add(ImageAsset.class);
        sAssets.add(AttachmentAsset.class);
        sAssets.add(CaseAsset.class);
        sAssets.add(MnemonicAsset.class);
        sAssets.add(MnemonicSubtopicAsset.class);
        sAssets.add(ExamStrategyAsset.class);
        sAssets.add(StudyStrategyAsset.class);
        sAssets.add(WebPageAsset.class);
        sAssets.add(AnswerAsset.class);
        sAssets.add(FlashcardStatusAsset.class);
        sAssets.add(FlashcardAsset.class);
        sAssets.add(CategoryStatusAsset.class);
        sAssets.add(CategoryTypeAsset.class);
        sAssets.add(CategoryAsset.class);
        sAssets.add(HotspotAsset.class);
        sAssets.add(ExhibitAsset.class);
        sAssets.add(CertificationAsset.class);
        sAssets.add(MonographAsset.class);
        sAssets.add(AnnotationAsset.class);
        sAssets.add(TopicAsset.class);
        sAssets.add(AssetAssociation.class);
        sAssets.add(ProductAssociation.class);
        sAssets.add(GroupingAsset.class);
        sAssets.add(LearningModuleAsset.class);
        sAssets.add(ModuleSectionAsset.class);
    }

    /**
     * These fields are set once by initialize from the context passed to the constructor.
     */
    private ContentResolver mContentResolver;

    private Context mContext;

    private SharedPreferences mSharedPreferences;

    public SyncContentAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    /**
     * Shared by both constructors so the resolver and preferences exist before the framework calls
     * onPerformSync.
     */
    private void initialize(Context context) {
        Debug.v();
        mContext = context;
        mContentResolver = context.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("account: %s, bundle: %s, authority: %s", account, extras, authority);
        // Started before the skip check and stopped after the sync logic update, so skipped runs
        // are traced too.
        Trace trace = FirebasePerformance.startTrace("SyncContentAdapter");
        long start = System.currentTimeMillis();
        boolean shouldContinueSync = SyncUtils.shouldContinueSyncContent(mContext, extras);
        Debug.v("Should continue with sync: %b", shouldContinueSync);
        if (shouldContinueSync) {
            trace.incrementMetric("onPerformSyncContent", 1);
            // Read before syncAppAsset overwrites the stored app asset, so the previous reset
            // timestamp can be compared with the downloaded one. Without a stored asset, the
            // previous value stays 0.
            AppAsset appAsset = AssetHelper.loadAppAsset(mContentResolver, 5);
            long lastForcedMobileDataResetAt = 0;
            if (appAsset != null) {
                lastForcedMobileDataResetAt = appAsset.getLastForcedMobileDataResetAt();
            }

            // Sync app asset.
            appAsset = syncAppAsset(mContext);

            // A failed or empty download only flags tooManyRetries. The asset loop, MathML check
            // and completion broadcast below still run.
            if (appAsset == null) {
                syncResult.tooManyRetries = true;
            }

            if (appAsset != null) {
                // Check forced reset of content.
                UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                // Compares the previous and downloaded reset timestamps for the active user. When
                // this returns true, the app asset is downloaded and written again.
                boolean forcedResetContent = SyncUtils.checkForForcedResetContent(mContext, user, lastForcedMobileDataResetAt, appAsset.getLastForcedMobileDataResetAt());
                Debug.v("forcedResetContent: %b", forcedResetContent);
                if (forcedResetContent) {
                    appAsset = syncAppAsset(mContext);
                    if (appAsset == null) {
                        syncResult.tooManyRetries = true;
                    }
                }
            }

            List<SyncHistoryItem> items = AssetHelper.loadSyncHistoryItems(mContentResolver, sAssets);
            for (SyncHistoryItem item : items) {
                // The broadcast is sent before every non-priority item, so it can go out several
                // times in one run.
                if (item.priority == false) {
                    SyncUtils.sendUpgradeBroadcast(mContext, SYNC_PRIORITY_ASSETS, false);
                }

                // A failed item flags tooManyRetries but does not stop the loop. Its updated_at is
                // left unchanged, so the same range is requested on the next run.
                boolean contentSynced = syncContent(mContext, item);
                if (contentSynced == false) {
                    syncResult.tooManyRetries = true;
                }
            }

            // Check if we had data restores content.
            SyncUtils.checkForForcedResetContentDataRestore(mContext);

            SyncUtils.sendUpgradeBroadcast(mContext, "SYNC_FORCED_CONTENT_UPDATE", false);

            Debug.v("Update app links");
            ShortcutsHelper.updateShortcuts(mContext);

            Debug.v("Check for mathml");
            // Must follow the asset loop, because it fills in content for the MathML rows that
            // syncContent inserted with none.
            checkMathml();

            boolean canWriteToExternalStorage = Utils.canWriteToExternalStorage();
            // All image checks below are skipped unless both conditions hold. Each pass reloads
            // the full lists, so images not checked now are checked on a later run.
            if (canWriteToExternalStorage && Utils.isWifiConnected(mContext)) {
                // Check for any new images that need to be downloaded.
                Debug.v("Verify images");
                List<ImageAsset> images = AssetHelper.loadImages(mContentResolver);
                for (ImageAsset image : images) {
                    String url = image.getUrl();
                    Utils.verifyImageDownloaded(mContext, url);
                }

                // Check for any good attachment images that need to be downloaded.
                Debug.v("Verify image attachments");
                List<AttachmentAsset> attachmentImages = AssetHelper.loadAttachments(mContentResolver);
                for (AttachmentAsset attachmentImage : attachmentImages) {
                    // Only attachments whose content type is an image have their small and large
                    // images verified.
                    boolean isMediaTypeImage = MediaHelper.isMediaTypeImage(attachmentImage.getContentContentType());
                    if (isMediaTypeImage) {
                        String smallImageUrl = attachmentImage.getSmallImageUrl();
                        Utils.verifyImageDownloaded(mContext, smallImageUrl);
                        String largeImageUrl = attachmentImage.getLargeImageUrl();
                        Utils.verifyImageDownloaded(mContext, largeImageUrl);
                    }
                }

                // Check for any cross sells images that need to be downloaded.
                Debug.v("Verify Cross Sell images");
                // appAsset is null when the last syncAppAsset call returned nothing, and
                // cross-sell images are then skipped.
                if (appAsset != null) {
                    List<CrossSellAsset> crossSells = appAsset.getCrossSells();
                    for (CrossSellAsset crossSell : crossSells) {
                        String appIconUrl = crossSell.getAppIconUrl();
                        Utils.verifyImageDownloaded(mContext, appIconUrl);
                        String appPromotionalImageUrl = crossSell.getAppPromotionalImageUrl();
                        Utils.verifyImageDownloaded(mContext, appPromotionalImageUrl);
                    }
                }

                // Check for any category images that need to be downloaded.
                Debug.v("Verify Category images");
                List<CategoryAsset> categories = AssetHelper.loadCategories(mContentResolver);
                for (CategoryAsset category : categories) {
                    String largeImageUrl = category.getLargeImageUrl();
                    Utils.verifyImageDownloaded(mContext, largeImageUrl);
                    String smallImageUrl = category.getSmallImageUrl();
                    Utils.verifyImageDownloaded(mContext, smallImageUrl);
                }

                // Check for any purchase order images that need to be downloaded.
                Debug.v("Verify Purchase Order images");
                List<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrders(mContentResolver);
                for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
                    String upgradeImageUrl = purchaseOrder.getUpgradeImageUrl();
                    Utils.verifyImageDownloaded(mContext, upgradeImageUrl);
                }
            }

            // Sent only when the sync went ahead, even if some items failed.
            sendSyncCompleted();
        } else {
            Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
        }

        // Update sync logic.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        SyncUtils.updateSyncLogic(mContext, user);

        trace.stop();

        Debug.v("Sync time: %dms", (System.currentTimeMillis() - start));
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        Debug.v();
    }

    /**
     * Downloads the app asset with 0 where syncContent passes an item's updated_at. It records the
     * returned lastUpdatedAt and writes the first downloaded asset. Returns null when the request
     * fails or returns no assets. A database write failure is only logged: the timestamp is
     * already stored and the downloaded asset is still returned.
     */
    public static AppAsset syncAppAsset(@NonNull Context context) {
        Debug.v();
        AppAsset appAsset = null;
        AssetData assetData = SyncUtils.downloadContentFromApi(context, null, AppAsset.class, 0);
        // A successful response with an empty list returns null without touching the sync history.
        if (assetData.successful && assetData.assets.size() > 0) {
            setLastUpdatedAt(context.getContentResolver(), AppAsset.class, assetData.lastUpdatedAt);

            appAsset = (AppAsset) assetData.assets.get(0);

            try {
                ArrayList<ContentProviderOperation> operations = appAsset.createInsertDatabaseOperations();
                // This authority string is the same one DatabaseProviderUriMatcher registers its
                // paths under.
                context.getContentResolver().applyBatch("com.qualadex.cfp.provider.DatabaseProvider", operations);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.v(CONTENT_SYNC_ERROR + " Error writing to database");
            }
        }
        Debug.v("appAsset: %s", appAsset);
        return appAsset;
    }

    /**
     * Records the sync position for an asset class by inserting into its sync history URI, keyed
     * by the simple class name. The stored asset_uri is the same name that syncContent later turns
     * back into a class; for example, TopicAsset.class is stored as "TopicAsset".
     */
    public static <T extends Asset> void setLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull Class<T> asset, long lastUpdatedAt) {
        String assetName = asset.getSimpleName();
        Debug.v("Updating sync history record: %s, time: %d", assetName, lastUpdatedAt);
        Uri syncHistoryUri = DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetName);
        syncHistoryUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(syncHistoryUri);
        ContentValues values = new ContentValues();
        values.put("asset_uri", assetName);
        values.put("updated_at", lastUpdatedAt);
        values.put("priority", 0); // This will also change priority flag to false.
        contentResolver.insert(syncHistoryUri, values);
    }

    public static boolean syncContent(@NonNull Context context, @NonNull SyncHistoryItem item) {
        Debug.v(item.asset_uri);
        try {
            // For example, an item with asset_uri "TopicAsset" loads TopicAsset from the package
            // that holds Asset.
            String className = Asset.class.getPackage().getName() + "." + item.asset_uri;
            Class assetClass = Class.forName(className);
            AssetData assetData = SyncUtils.downloadContentFromApi(context, null, assetClass, item.updated_at);
            if (assetData.successful) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                Api api = (Api) assetClass.getAnnotation(Api.class);
                // getAnnotation returns null for a class without @Api, and the resulting exception
                // is caught by the outer catch.
                boolean useDeltas = api.deltas();
                Debug.v("deltas: %b", useDeltas);
                // Without deltas, a delete of the class's whole table is placed first in the
                // batch. After the batch applies, only rows from this download remain.
                if (useDeltas == false) {
                    // Instance we need to get database uri.
                    BaseAsset asset = (BaseAsset) assetClass.newInstance();
                    Uri uri = asset.getDatabaseUri();
                    uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
                    ContentProviderOperation operation = ContentProviderOperation.newDelete(uri).build();
                    operations.add(operation);
                }

                int numOfInserts = 0;
                for (Object assetObject : assetData.assets) {
                    BaseAsset asset = (BaseAsset) assetObject;
                    // Assets flagged deleted add delete operations; the others add inserts and
                    // count toward numOfInserts. A response with 2 deleted and 3 live assets
                    // therefore reports 3.
                    if (asset.isDeleted()) {
                        ArrayList<ContentProviderOperation> tmp = asset.createDeleteDatabaseOperations();
                        operations.addAll(tmp);
                    } else {
                        ArrayList<ContentProviderOperation> tmp = asset.createInsertDatabaseOperations();
                        operations.addAll(tmp);
                        numOfInserts++;
                        try {
                            ArrayList<MathmlImage> mathmlImages = new ArrayList<MathmlImage>();
                            // Every content value of the inserted asset is scanned for MathML.
                            // saveMathml writes its rows right away, outside the batch, so they
                            // exist even if the batch later fails.
                            Set<Map.Entry<String, Object>> set = asset.getContentValues().valueSet();
                            for (Map.Entry<String, Object> value : set) {
                                MathmlUtils.extractMathmIntoList(value, mathmlImages);
                            }
                            saveMathml(context, DatabaseContract.MathmlImages.CONTENT_URI, mathmlImages);
                        } catch (Exception e) {
                            // The batch is still applied. Because lastUpdatedAt is put back to the
                            // item's old value, the next run downloads the same range again.
                            Debug.v("Error processing MathML: %s", e);
                            // Something is wrong with MathML.
                            // Make sure to redo whole sync on next round.
                            assetData.lastUpdatedAt = item.updated_at;
                        }
                    }

                }

                // If applyBatch throws, the outer catch returns false before updated_at is stored.
                context.getContentResolver().applyBatch("com.qualadex.cfp.provider.DatabaseProvider", operations);
                Debug.v("numOfInserts: %s", numOfInserts);
                item.numOfInserts = numOfInserts;

                Debug.v("lastUpdatedAt: %s", assetData.lastUpdatedAt);
                // Stored only after the batch succeeded, so a failed batch is retried from the old
                // position.
                setLastUpdatedAt(context.getContentResolver(), assetClass, assetData.lastUpdatedAt);
                return true;
            } else {
                Debug.v("API Error. Not able to get content for %s", item.asset_uri);
                return false;
            }
        } catch (Exception e) {
            Debug.v(CONTENT_SYNC_ERROR + " Error processing asset %s, Exception: %s", item.asset_uri, e);
            return false;
        }
    }

    /**
     * Inserts each MathML image unless exactly one row with its name already exists. No cursor, no
     * row or several rows all lead to an insert. Only name and url_content are written, which
     * leaves content null for checkMathml to fill.
     */
    private static void saveMathml(@NonNull Context context, @NonNull Uri contentUri, @Nullable ArrayList<MathmlImage> mathmlImages) {
        if (mathmlImages != null) {
            for (MathmlImage mathmlImage : mathmlImages) {
                boolean insert = false;
                Uri uri = DatabaseContract.MathmlImages.buildMathmlImageUri(mathmlImage.name);
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count != 1) {
                        insert = true;
                    }
                    cursor.close();
                } else {
                    insert = true;
                }

                if (insert) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", mathmlImage.name);
                    contentValues.put("url_content", mathmlImage.url_content);
                    context.getContentResolver().insert(contentUri, contentValues);
                }
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private void sendSyncCompleted() {
        Debug.v();
        // commit writes synchronously, so both flags are cleared before the completion broadcast
        // goes out.
        mSharedPreferences.edit().remove(SYNC_PRIORITY_ASSETS).remove("SYNC_FORCED_CONTENT_UPDATE").commit();
        Intent broadcastIntent = new Intent("com.qualadex.cfp.SYNC_CONTENT_COMPLETED");
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

    /**
     * Requests content for every MathML row whose content is NULL and writes each response back by
     * id. A row whose response content is null still matches the selection and is requested again
     * on the next run.
     */
    private void checkMathml() {
        Debug.v();
        ArrayList<MathmlImage> images = new ArrayList<MathmlImage>();
        String selection = "content IS NULL";
        Cursor cursor = mContentResolver.query(DatabaseContract.MathmlImages.CONTENT_URI, new String[]{"id", "url_content"}, selection, null, null);
        if (cursor != null) {
            // Rows are copied out first so the cursor is closed before the network requests start.
            while (cursor.moveToNext()) {
                MathmlImage mathmlImage = new MathmlImage();
                mathmlImage.id = cursor.getInt(cursor.getColumnIndex("id"));
                mathmlImage.url_content = cursor.getString(cursor.getColumnIndex("url_content"));
                images.add(mathmlImage);
            }
            cursor.close();
        }

        for (MathmlImage image : images) {
            String request = MathmlUtils.getMahtmServerUrl("production") + "?content=" + image.url_content;
            Response response = SyncUtils.downloadFromApi(mContext, null, request, 0);
            Debug.v("Response: %s", response);

            ContentValues values = new ContentValues();
            values.put("content", response.content);
            // Updates one row per request, matched by the id read from the cursor earlier.
            mContentResolver.update(DatabaseContract.MathmlImages.CONTENT_URI, values, "id=?", new String[]{String.valueOf(image.id)});
        }
    }

}
