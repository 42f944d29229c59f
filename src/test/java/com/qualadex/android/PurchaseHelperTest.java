/*
 * Checks that PurchaseHelper.processPurchase refuses store purchases it must not record. It runs
 * against an app started for a signed-in user with the subscription orders loaded. The rule chain
 * brings the app server up before AppStart and tears AppStart down first.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The rules a purchase the store reports must pass before the app saves its receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
public class PurchaseHelperTest {

    private final AppServerRule mStandIn = new AppServerRule();

    private final AppStart mStart = new AppStart();

    /**
     * outerRule runs mStandIn's before first and its after last, so AppStart's devices server
     * lives within the app server's lifetime.
     */
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);

    private final Context mContext = RuntimeEnvironment.getApplication();

    private ArrayList<PurchaseOrderAsset> mOrders;

    private UserAsset mUser;

    @Before
    public void signInAndStart() throws Exception {
        // Sign-in comes before launch so the start runs as that user; user and orders are read
        // afterwards, once the start's syncs have run.
        AppServerRule.signIn(mContext);
        mStart.launch();
        mUser = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        mOrders = AssetHelper.loadAllPurchaseOrders(mContext.getContentResolver(), "Subscription");
    }

    @Test
    public void aPurchaseOfNoOrderOrStillPendingIsNotSaved() throws Exception {
        // The first purchase names a product the loaded orders are not expected to hold; the
        // second keeps a known product but changes purchaseState from 0 to 4, and both must return
        // false.
        assertFalse(PurchaseHelper.processPurchase(mContext, null, new Purchase(purchaseJson("GPA.0004", "unknown_product"), ""), mOrders, null, false));
        assertFalse(PurchaseHelper.processPurchase(mContext, null, new Purchase(purchaseJson("GPA.0005", "premium_monthly").replace("\"purchaseState\":0", "\"purchaseState\":4"), ""), mOrders, null, false));
        // Neither refused purchase may leave a receipt; an empty list prints as "[]".
        assertEquals("[]", receipts().toString());
    }

    /**
     * @return the store receipts of the user's receipts (the sample's free one left out).
     */
    private ArrayList<String> receipts() {
        ArrayList<String> receipts = new ArrayList<>();
        for (PurchaseReceiptAsset receipt : AssetHelper.loadPurchaseReceipts(mContext.getContentResolver(), mUser, false)) {
            // Only receipts with the GPA. prefix count, the prefix purchaseJson's order ids carry.
            if (receipt.getPlatformReceipt().startsWith("GPA.")) {
                receipts.add(receipt.getPlatformReceipt());
            }
        }
        return receipts;
    }

    private static String purchaseJson(String orderId, String productId) {
        // Always writes purchaseState 0, so callers change the state by replacing the exact text
        // "purchaseState":0; the token is derived from the order id.
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.qualadex.cfp\",\"productId\":\"" + productId + "\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\",\"acknowledged\":false}";
    }
}
