/*
 * Wraps RevenueCat purchases and a backend restore flow for subscriptions and minute packs.
 * loadOfferings fills packages and productPrices, after which startPurchase buys a package by
 * identifier; purchaseInProgress blocks a second purchase while a callback is pending.
 * Subscription and premium products are reported straight to the listener, while other offered
 * products, and restores started from showRestoreDialog, go through sendRestoreRequest: raw
 * customer data is posted to the check endpoint, the returned SKUs are summed through
 * quotaByProduct, the same data is posted to the insert endpoint, and handleResponse credits the
 * total. Static relay methods serve as targets for separate callback classes.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.fastapi.ApiUrls;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evvora.autocaptions.R;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
  /**
   * grantPurchases compares against the same ids written as literals, so changing these fields
   * alone does not change granting.
   */
  public static String annualProductId = "gpt_annually";
  public static String monthlyProductId = "gpt_monthly";
  public static String premiumMonthlyProductId = "premium_monthly";
  /**
   * Passed to onPurchaseGranted: NONE after a quota restore, SUBSCRIPTION for the gpt and
   * offline-language products, PREMIUM for premium_monthly.
   */
  public static int GRANT_TYPE_NONE = 0;
  public static int GRANT_TYPE_SUBSCRIPTION = 1;
  public static int GRANT_TYPE_PREMIUM = 2;

  /**
   * SKU to minutes; restores add only positive values, so the two entries mapped to -1 and -2
   * contribute nothing.
   */
  private Map quotaByProduct = new HashMap();
  /**
   * Filled by loadOfferings with package identifier to store product; grantPurchases checks
   * transaction product ids against these keys to send a purchase through the restore flow.
   */
  private Map productPrices = new HashMap();
  private Context appContext;
  private PurchaseListener listener;
  /**
   * Set true in purchasePackage2 and cleared on the completion and error paths of purchase,
   * restore and the backend requests.
   */
  private boolean purchaseInProgress;
  /**
   * Null until offerings arrive; purchasePackage2 returns at once while it is null.
   */
  private List packages;
  /**
   * Set when loading starts, not when it finishes; onOfferingsLoaded is the signal that data
   * actually arrived.
   */
  private boolean offeringsLoaded = false;

  public PurchaseManager(Context appContext, PurchaseListener listener) {
    this.appContext = appContext;
    this.listener = listener;
    // Example: restoring items with SKUs 10minutes and 30minutes credits 10 + 30 = 40.
    quotaByProduct.put("5minutes", 5);
    quotaByProduct.put("10minutes", 10);
    quotaByProduct.put("30minutes", 30);
    quotaByProduct.put("60minutes", 60);
    quotaByProduct.put("offline_languages_month", -1);
    quotaByProduct.put("offline_languages_year", -2);
  }

  private void grantPurchases(Activity activity, StoreTransaction transaction, CustomerInfo customerInfo) {
    // Each product id of the transaction is handled on its own, in order.
    for(String productId : transaction.getProductIds()) {
      if (productId == null) continue;
      if (productId.equals("gpt_monthly") || productId.equals("gpt_annually")
          || (productId.equals("offline_languages_month") || productId.equals("offline_languages_year"))) {
        PosthogTracker.trackError("Purchase done", "HURRAY", productId);
        listener.onPurchaseGranted(GRANT_TYPE_SUBSCRIPTION);
        purchaseInProgress = false;
      } else if (productId.equals("premium_monthly")) {
        PosthogTracker.trackError("Purchase done", "HURRAY", productId);
        listener.onPurchaseGranted(GRANT_TYPE_PREMIUM);
        purchaseInProgress = false;
      } else if (productPrices.containsKey(productId)) {
        ProgressDialog waitDialog;
        // A spinner is shown only with a live activity; otherwise the backend flow runs without
        // one.
        if (activity != null && !activity.isFinishing()) {
          //show progress dialog for consume minutes
          waitDialog = new ProgressDialog(activity);
          waitDialog.setIndeterminate(true);
          waitDialog.setTitle(activity.getString(R.string.pleasewait));
          waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          waitDialog.setCancelable(false);
          waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogClickRelayV());
        } else {
          waitDialog = null;
          PosthogTracker.trackError("completePurchase", "error waitDialog", "null or not showing");
        }
        if(waitDialog != null) waitDialog.show();
        // On this path purchaseInProgress stays true until the backend callbacks clear it.
        sendRestoreRequest(customerInfo, activity, waitDialog);
      }
    }
  }

  private void restorePurchases2(Activity activity) {
    PosthogTracker.trackError("restore", "clicked", "yes");
    // One-element array so the anonymous callback can read a reference that is assigned only
    // conditionally.
    final ProgressDialog[] waitDialog = {null};
    if (activity != null && !activity.isFinishing()) {
      //show progress dialog for restore purchases
      waitDialog[0] = new ProgressDialog(activity);
      waitDialog[0].setIndeterminate(true);
      waitDialog[0].setTitle(activity.getString(R.string.pleasewait));
      waitDialog[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
      waitDialog[0].setCancelable(false);
      waitDialog[0].setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogClickRelayW());
      waitDialog[0].show();
    }
    //Restore all transactions for a given user.
    RevenueCatProvider.getInstance(activity).restorePurchases(new ReceiveCustomerInfoCallback() {
      @Override
      public void onReceived(@NonNull CustomerInfo customerInfo) {
        //customer info object with transactions
        sendRestoreRequest(customerInfo, activity, waitDialog[0]);
        // Cleared as soon as the customer info is handed on, while the backend requests are still
        // pending.
        purchaseInProgress = false;
      }

      @Override
      public void onError(@NonNull PurchasesError purchasesError) {
        String errorMessage;
        // Prefers the underlying store message when present; the same text goes to tracking and to
        // the toast.
        if(purchasesError.getUnderlyingErrorMessage() != null) { errorMessage = purchasesError.getUnderlyingErrorMessage(); } else { errorMessage = purchasesError.getMessage(); }
        PosthogTracker.trackError("restore", "restorePurchases", errorMessage);
        if (waitDialog[0] != null && waitDialog[0].isShowing()) {
          waitDialog[0].cancel();
        } else PosthogTracker.trackError("restore", "restorePurchases error waitDialog", "null or not showing");
        Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        purchaseInProgress = false;
      }
    });
  }

  /**
   * Sends the customer info to the backend check endpoint and, if restorable items are found,
   * to the insert endpoint, then grants the summed quota.
   */
  private void sendRestoreRequest(CustomerInfo customerInfo, Context context, ProgressDialog waitDialog) {
    VolleyLog.DEBUG = false;
    // A new Volley queue per call; it is passed to the check callback so the insert request runs
    // on the same queue.
    RequestQueue queue = Volley.newRequestQueue(context);
    VolleyLog.DEBUG = false;
    String andrurlCheck = ApiUrls.getPurchasesCheckUrl(context);

    // Method 1 is Volley's POST; the body is the customer info's raw JSON.
    Request<JSONObject> checkRequest = new JsonObjectRequest(1, andrurlCheck, customerInfo.getRawData(),
        new PurchaseResponseCallback(this, customerInfo, context, waitDialog, queue),
        error -> {
          PosthogTracker.trackError("restore", "JsonObjectRequest urlCheck", "onError");
          if(waitDialog !=null && waitDialog.isShowing()) waitDialog.cancel();
          Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          purchaseInProgress = false;
        });
    // Timeout 5000 ms, 5 retries, backoff multiplier 1: Volley grows the timeout by itself each
    // retry, so the six attempts wait 5, 10, 20, 40, 80 and 160 seconds.
    checkRequest.setRetryPolicy(new DefaultRetryPolicy(
        5000,
        5,
        1));
    queue.add(checkRequest);
  }

  /**
   * The check reply (PurchaseResponseCallback): sums the quota of the restorable items and, when
   * there are any, sends the same raw customer data to the insert endpoint.
   */
  public static void onPurchaseResponse(PurchaseManager owner, CustomerInfo customerInfo, Context context,
                                        ProgressDialog waitDialog, RequestQueue queue, JSONObject response) {
    try {
      // A reply without an items array throws here and goes to the catch below.
      final int length = response.getJSONArray("items").length();
      int urltempquota = 0;
      if(length > 0) {
        for(int i = 0; i < response.getJSONArray("items").length(); i++){
          JSONObject j_obj = (JSONObject)response.getJSONArray("items").get(i);
          String sku = (String)j_obj.get("sku");
          // Unknown SKUs count as 0, so items can be present yet sum to 0, and the insert still
          // runs and credits 0.
          int quota = (Integer)owner.quotaByProduct.getOrDefault(sku, 0);
          if(quota > 0) urltempquota += quota;
        }
        final int restoredQuota = urltempquota;
        // The insert endpoint gets the same raw data as the check; the quota summed here is
        // credited only when the insert succeeds.
        Request<JSONObject> request2 = new JsonObjectRequest(1, ApiUrls.getPurchasesInsertUrl(context), customerInfo.getRawData(),
            new ProgressResponseHandler(owner, context, restoredQuota, waitDialog),
            error -> {
              PosthogTracker.trackError("restore", "JsonObjectRequest urlInsert", "onError");
              if (waitDialog != null) waitDialog.cancel();
              Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();
              owner.purchaseInProgress = false;
            });
        request2.setRetryPolicy(new DefaultRetryPolicy(
            5000,
            5,
            1));
        queue.add(request2);
      } else {
        // An empty items list means nothing to restore: close the spinner, show no_lost_purchases
        // and release the lock.
        PosthogTracker.trackError("restore", "responseCheck", "= 0");
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.cancel();
        Toast toast = Toast.makeText(context, R.string.no_lost_purchases, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        owner.purchaseInProgress = false;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** The insert reply (ProgressResponseHandler): credits the restored quota. */
  public static void handleResponse(PurchaseManager owner, Context context, int restoredQuota,
                                    ProgressDialog waitDialog, JSONObject response) {
    CreditStore creditStore = new CreditStore(context);
    creditStore.addQuota(restoredQuota);
    PosthogTracker.trackError("Purchase done -> restored", "HURRAY", String.valueOf(restoredQuota));
    InstallTracker.update(context);
    // Passes restoredQuota to CreditStore.addQuota, then reports GRANT_TYPE_NONE because minutes
    // were credited rather than a subscription.
    owner.listener.onPurchaseGranted(GRANT_TYPE_NONE);
    Toast toast = Toast.makeText(context, R.string.purchases_updated, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
    if (waitDialog != null && waitDialog.isShowing()) waitDialog.cancel();
    owner.purchaseInProgress = false;
  }

  /** Cancel of the wait dialog of a minutes purchase (DialogClickRelayV). */
  public static void onDialogClickV(DialogInterface dialog, int which) {
    // Only tracks the tap; the button dismisses the dialog itself, and the pending backend request
    // keeps running.
    PosthogTracker.trackError("restore", "wait dialog", "cancel");
  }

  /** Cancel of the wait dialog of a restore (DialogClickRelayW). */
  public static void onDialogClickW(DialogInterface dialog, int which) {
    // Same tracking as the minutes dialog; the restore callbacks still run after this cancel.
    PosthogTracker.trackError("restore", "wait dialog", "cancel");
  }

  /** "Cancel" of the restore question (DialogClickRelayX). */
  public static void onDialogClickX(DialogInterface dialog, int which) {
    PosthogTracker.trackError("restore", "clicked", "no");
  }

  /**
   * Refused with a toast while purchaseInProgress is set; OK starts restorePurchases2.
   */
  public void showRestoreDialog(Activity activity) {
    // if a purchase is in progress
    if (purchaseInProgress){
      Toast toast = Toast.makeText(activity, R.string.pleasewait, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }
    AlertDialog.Builder restore_dialog = new AlertDialog.Builder(activity);
    restore_dialog.setTitle("Restore purchases");
    restore_dialog.setMessage("Try to recover lost purchases?");
    restore_dialog.setPositiveButton(R.string.ok, (dialog, which) ->
        restorePurchases2(activity));
    restore_dialog.setNegativeButton(R.string.cancel, new DialogClickRelayX());
    restore_dialog.show();
  }

  public Map getProductPrices(){
    // Returns the live field, so callers see later loadOfferings updates.
    return productPrices;
  }

  public boolean isOfferingsLoaded() {
    return offeringsLoaded;
  }

  public void purchasePackage2(Activity activity, String productId) {
    // Matches productId against package identifiers; with no match nothing happens and the lock is
    // untouched.
    if (packages == null || purchaseInProgress) return;
    for(com.revenuecat.purchases.Package aPackage : (List<com.revenuecat.purchases.Package>) packages) {
      if (!aPackage.getIdentifier().equals(productId)) continue;
      try {
        // The lock is set before the billing flow opens, so a second tap during it is ignored.
        purchaseInProgress = true;
        Purchases.getSharedInstance().purchasePackage(activity, aPackage, new PurchaseCallback() {
          @Override
          public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {
            for(String value : purchase.getProductIds()) {
              PosthogTracker.trackError("Purchase error", "launchBillingFlow", value);
            }
            grantPurchases(activity, purchase, customerInfo);
          }

          @Override
          public void onError(@NonNull PurchasesError purchasesError, boolean userCancelled) {
            // Released for both cancel and failure; only a real failure shows a toast, through
            // appContext.
            purchaseInProgress = false;
            if (!userCancelled) {
              PosthogTracker.trackError("Purchase error", "launchBillingFlow", purchasesError.getMessage());
              Toast toast = Toast.makeText(appContext, purchasesError.getMessage(), Toast.LENGTH_SHORT);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();
            } else {
              PosthogTracker.trackError("Purchase error", "launchBillingFlow userCancelled", purchasesError.getMessage());
            }
          }
        });
      } catch (Exception e) {
        purchaseInProgress = false;
        PosthogTracker.trackError("getSharedInstance", "launchBillingFlow", e.toString());
      }
    }
  }

  public void loadOfferings() {
    // Set before the asynchronous call, so it stays true even when loading fails.
    offeringsLoaded = true;
    try {
      RevenueCatProvider.getInstance(appContext).getOfferings(new ReceiveOfferingsCallback() {
        @Override
        public void onError(@NonNull PurchasesError purchasesError) {
          PosthogTracker.trackError("Purchase error", "MyPurchasesClient start", purchasesError.getMessage());
        }
        @Override
        public void onReceived(@NonNull Offerings offerings) {
          // Without a current offering, packages stays null and the listener is not called.
          if (offerings.getCurrent() != null) {
            packages = offerings.getCurrent().getAvailablePackages();
            for (com.revenuecat.purchases.Package p : (List<com.revenuecat.purchases.Package>) packages) {
              productPrices.put(p.getIdentifier(), p.getProduct());
            }
            if(listener != null)
              listener.onOfferingsLoaded();
          }
        }
      });
    } catch(Exception e) {
      PosthogTracker.trackError("getSharedInstance", "start", e.toString());
    }
  }

  public void startPurchase(Activity activity, String productId) {
    purchasePackage2(activity, productId);
  }

  public interface PurchaseListener {
    void onPurchaseGranted(int type);
    void onOfferingsLoaded();
  }
}
