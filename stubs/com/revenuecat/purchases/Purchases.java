// Stand-in for RevenueCat Purchases (its service and Play Billing can't be had here), both the older PurchaserInfo
// and the newer CustomerInfo call shapes. It answers unpaid: no entitlement, no purchase; offerings and purchases
// fail through the callbacks; it never throws. Only a test's own call to grantEntitlementForTest makes an
// entitlement active. The anonymous app user id is kept in the app's preferences, as the SDK keeps it.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Purchases {
    private static Purchases shared;
    private static final Set<String> testEntitlements = new HashSet<>();
    private final String appUserID;
    private final List<String> oneTimePurchases = new ArrayList<>();

    private Purchases(String appUserID) {
        this.appUserID = appUserID;
    }

    private static String newAnonymousId() {
        return "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The apiKey is ignored here, while the SDK sends it with every request to its service.
     */
    public static synchronized Purchases configure(Context context, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("com.revenuecat.purchases.stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("app_user_id", null);
        if (id == null) {
            id = newAnonymousId();
            prefs.edit().putString("app_user_id", id).apply();
        }
        shared = new Purchases(id);
        return shared;
    }

    /** The SDK throws when it was not configured; the stand-in answers (unpaid) instead. */
    public static synchronized Purchases getSharedInstance() {
        if (shared == null) shared = new Purchases(newAnonymousId());
        return shared;
    }

    public static synchronized void grantEntitlementForTest(String entitlementId) {
        testEntitlements.add(entitlementId);
    }

    static synchronized boolean isEntitlementActive(String entitlementId) {
        return testEntitlements.contains(entitlementId);
    }

    /** A test's own one-time purchase (store product id) by this customer; it shows in the customer's raw data. */
    public synchronized void addOneTimePurchaseForTest(String productId) {
        oneTimePurchases.add(productId);
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        listener.onReceived(new PurchaserInfo());
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        listener.onReceived(new PurchaserInfo());
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        // The callback runs at once on the calling thread, while the SDK answers later on the main
        // thread.
        callback.onReceived(new CustomerInfo(appUserID, new ArrayList<>(oneTimePurchases)));
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        // Nothing is restored from the store; this returns the same customer state that
        // getCustomerInfo gives.
        callback.onReceived(new CustomerInfo(appUserID, new ArrayList<>(oneTimePurchases)));
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onError(PurchasesError.storeUnavailable());
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        callback.onError(PurchasesError.storeUnavailable(), false);
    }
}
