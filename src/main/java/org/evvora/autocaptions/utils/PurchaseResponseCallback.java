package org.evvora.autocaptions.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.revenuecat.purchases.CustomerInfo;

import org.json.JSONObject;

/**
 * Holds the purchase context so a later response can be passed to
 * PurchaseManager.onPurchaseResponse.
 */
public final class PurchaseResponseCallback implements Response.Listener<JSONObject> {
   public final PurchaseManager owner;
   public final CustomerInfo purchaserInfo;
   public final Context context;
   public final ProgressDialog dialog;
   public final RequestQueue completion;

   public PurchaseResponseCallback(PurchaseManager owner, CustomerInfo purchaserInfo, Context context, ProgressDialog dialog, RequestQueue completion) {
      this.owner = owner;
      this.purchaserInfo = purchaserInfo;
      this.context = context;
      this.dialog = dialog;
      this.completion = completion;
   }

   @Override
   public final void onResponse(JSONObject p0) {
      PurchaseManager.onPurchaseResponse(this.owner, this.purchaserInfo, this.context, this.dialog, this.completion, p0);
   }
}
