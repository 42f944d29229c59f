/*
 * Sends the active user's identity and login state to several analytics and support SDKs.
 * processTask calls executeIdentify only when mAnalyticsInfo is set. executeIdentify reads the
 * login result code and first name from mAnalyticsInfo.eventProperties and loads the active user,
 * then sets up Crashlytics, Apptimize and Zendesk only when that user exists. It then builds a
 * Localytics Customer, clears the event properties, and updates the Localytics and Carnival
 * profiles, each only if the shared Analytics instance reports that SDK as initialized. Finally it
 * asks sAnalytics to refresh the package and trial tags, and it records the install source in
 * Crashlytics.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.apptimize.Apptimize;
import com.crashlytics.android.Crashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.localytics.android.Customer;
import com.localytics.android.Localytics;
import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.EventSource;
import com.belmenia.sdk.AttributeMap;

import java.util.ArrayList;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

@SuppressWarnings({"unused", "WeakerAccess"})
class IdentifyTask extends BaseAnalyticsTask {
    IdentifyTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();
        // Without analytics info there is no result code and no property map to read, so the whole
        // identify step is skipped.
        if (mAnalyticsInfo != null) {
            executeIdentify();
        }
    }

    private void executeIdentify() {
        Debug.v();

        //Load login result code
        String resultCodeString = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_result_code));
        // A missing result code becomes 0, which matches none of the switch cases below, so no
        // login, registration or logout is tagged. A non-numeric value makes parseInt throw
        // NumberFormatException. For example, "202" becomes 202 and selects the registration
        // branches for both Localytics and Carnival.
        int resultCode = resultCodeString == null ? 0 : Integer.parseInt(resultCodeString);

        //Load user
        Context context = mContext;
        // loadUser may return null, as the check below allows. In that case every extracted field
        // stays null and the Crashlytics, Apptimize and Zendesk steps are skipped, but Localytics
        // and Carnival still run with null values.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        Debug.v("user: %s", user);

        //Extract parameters
        String email = null;
        String accountType = null;
        String classification = null;
        String institution = null;
        if (user != null) {
            email = user.getEmail();
            accountType = user.getAccountType();
            classification = user.getClassification();
            institution = user.getInstitution();

            //Crashlytics
            if (sAnalytics.isCrashlyticsInitialized()) {
                Crashlytics.setUserEmail(email);
                Crashlytics.setBool(mContext.getString(R.string.property_user_tester), user.isTester());
            }

            //Apptimize
            Apptimize.setCustomerUserId(String.valueOf(user.getId()));
            // The Apptimize id is the numeric user id as text, so id 42 gives "42". Localytics and
            // Carnival use the email as their customer id instead.
            Apptimize.setUserAttribute(mContext.getString(R.string.property_user_classification), classification);

            //Zendesk
            AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
            builder.withNameIdentifier(user.getFirstName());
            builder.withEmailIdentifier(email);
            Zendesk.INSTANCE.setIdentity(builder.build());
            // Support is initialized only after the identity is set on the Zendesk instance, so
            // the user's first name and email are already in place when Support starts.
            Support.INSTANCE.init(Zendesk.INSTANCE);
        }

        //Build Customer
        Customer customer = new Customer.Builder()
                .setCustomerId(email)
                .setEmailAddress(email)
                .setFirstName(mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.first_name)))
                .build();

        //Clear properties
        mAnalyticsInfo.eventProperties.clear();

        // The property map was cleared just above. From here on the first name comes from the
        // customer built beforehand, and the result code was read before the clear. Moving either
        // read below the clear would lose those values.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            //Set Localytics default profile attributes
            if (Analytics.getInstance().mAdInfo != null) {
                // The advertising id and lat values are sent only when mAdInfo is present, and lat
                // is turned into text with String.valueOf.
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_id), Analytics.getInstance().mAdInfo.id);
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }
            Localytics.setProfileAttribute(mContext.getString(R.string.property_android_user), String.valueOf(true));
            Localytics.setProfileAttribute(mContext.getString(R.string.property_app_name), App.getInstance(mContext).getProductName());

            //Profiles
            Localytics.setProfileAttribute(mContext.getString(R.string.first_name), customer.getFirstName());

            //Custom dimensions
            Localytics.setCustomDimension(0, email);
            // Dimension indices 0, 12, 13 and 14 carry the email, account type, classification and
            // institution. All four are null when no user was loaded.
            Localytics.setCustomDimension(12, accountType);
            Localytics.setCustomDimension(13, classification);
            Localytics.setCustomDimension(14, institution);

            //Profiles
            Localytics.setCustomerId(customer.getCustomerId());
            Localytics.setCustomerEmail(customer.getEmailAddress());
            Localytics.setCustomerFirstName(customer.getFirstName());

            //Tag user based on login result code
            switch (resultCode) {
                case 201: //native login
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_native), null);
                    break;
                case 202: //native registration
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_native), null);
                    break;
                case 203: //logout
                    // Logout passes no customer, so the customer built above is not used for this
                    // tag.
                    Localytics.tagCustomerLoggedOut(null);
                    break;
                case 204: //facebook login
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_facebook), null);
                    break;
                case 205: //facebook registration
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_facebook), null);
                    break;
            }

            //Payment method attribute
            if (user != null) {
                //Populate payment method custom dimension
                ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(
                        mContext.getContentResolver(),
                        user,
                        App.getInstance(mContext).getPurchaseOrderTypeName(),
                        false,
                        true,
                        false,
                        false,
                        false
                );

                //Use last purchase order to get payment method
                if (!purchaseOrders.isEmpty()) {
                    // Takes the final element of the returned list as the most recent order and
                    // sends only its receipt's payment method, as dimension 7. Nothing is set when
                    // the list is empty or the order has no receipt.
                    PurchaseOrderAsset purchaseOrder = purchaseOrders.get(purchaseOrders.size() - 1);
                    PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
                    if (purchaseReceipt != null) {
                        Localytics.setCustomDimension(7, purchaseReceipt.getPaymentMethod());
                    }
                }
            }
        }

        // Runs whether or not Localytics is initialized. Carnival gets the app name, first name
        // and advertising data like Localytics, but it gets email, classification and institution
        // as named attributes in one map instead of as numbered custom dimensions.
        if (Analytics.getInstance().isCarnivalInitialized()) {
            AttributeMap attributeMap = new AttributeMap();

            //Set Carnival default profile attributes
            attributeMap.putString(mContext.getString(R.string.property_app_name), App.getInstance(mContext).getProductName());

            //Profiles
            attributeMap.putString(mContext.getString(R.string.first_name), customer.getFirstName());
            attributeMap.putString(mContext.getString(R.string.property_email), customer.getEmailAddress());

            //Extra dimensions
            attributeMap.putString(mContext.getString(R.string.property_user_classification), classification);
            attributeMap.putString(mContext.getString(R.string.property_user_institution), institution);

            //Set Google Advertising Id
            if (Analytics.getInstance().mAdInfo != null) {
                attributeMap.putString(mContext.getString(R.string.property_google_advertising_id), Analytics.getInstance().mAdInfo.id);
                attributeMap.putString(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }

            //SailthruMobile
            Carnival sailthruMobile = new Carnival();

            //Identify user in Carnival
            sailthruMobile.setUserId(customer.getCustomerId(), null);
            // The customer id and the email are both the user's email, so both calls send the same
            // value, which is null when no user was loaded.
            sailthruMobile.setUserEmail(customer.getEmailAddress(), null);

            //Set profile attributes
            sailthruMobile.setAttributes(attributeMap, null);

            //Tag user based on login result code
            switch (resultCode) {
                // Unlike the Localytics switch, Carnival does not record the login method: native
                // and Facebook logins map to one event, and native and Facebook registrations map
                // to another.
                case 201: //native login
                case 204: //facebook login
                    sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_logged_in));
                    break;
                case 202: //native registration
                case 205: //facebook registration
                    sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_registered));
                    break;
                case 203: //logout
                    sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_logged_out));
                    break;
            }
        }

        //Tag purchase package type
        sAnalytics.updatePurchasedPackageInfo();

        //Tag trial status
        sAnalytics.updateTrialStatus();

        //Tag app store install source
        String packageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        String source;
        // Only the Play Store installer package name yields value_google_play. A null or empty
        // installer name, or any other installer, gives the property_unavailable value.
        if (!TextUtils.isEmpty(packageName) && packageName.equals("com.android.vending")) {
            source = context.getString(R.string.value_google_play);
        } else {
            source = context.getString(R.string.property_unavailable);
        }

        //Update Crashlytics app property for app store source
        if (sAnalytics.isCrashlyticsInitialized()) {
            // Unlike the Crashlytics calls in the user block, this runs even when no user was
            // loaded.
            Crashlytics.setString(mContext.getString(R.string.property_app_store), source);
        }
    }
}
