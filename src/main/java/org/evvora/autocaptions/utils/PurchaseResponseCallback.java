package org.evvora.autocaptions.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.revenuecat.purchases.PurchaserInfo;

import org.json.JSONObject;

/**
 * Holds the purchase context so a later response can be passed to
 * PurchaseManager.onPurchaseResponse.
 */
public final class PurchaseResponseCallback implements e3.p_2.b_2 {
   public final PurchaseManager owner;
   public final PurchaserInfo purchaserInfo;
   public final Context context;
   public final ProgressDialog dialog;
   public final e3.o_2 completion;

   public PurchaseResponseCallback(PurchaseManager owner, PurchaserInfo purchaserInfo, Context context, ProgressDialog dialog, e3.o_2 completion) {
      this.owner = owner;
      this.purchaserInfo = purchaserInfo;
      this.context = context;
      this.dialog = dialog;
      this.completion = completion;
   }

   @Override
   public final void onResponse(Object p0) {
      // The response is cast to JSONObject, so any other type throws ClassCastException.
      PurchaseManager.onPurchaseResponse(this.owner, this.purchaserInfo, this.context, this.dialog, this.completion, (JSONObject)p0);
   }
}
