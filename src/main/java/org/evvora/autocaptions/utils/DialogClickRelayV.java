package org.evvora.autocaptions.utils;

import android.content.DialogInterface;

/**
 * Forwards the dialog click and button index to PurchaseManager.onDialogClickV.
 */
public final class DialogClickRelayV implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface p, int idx) {
      PurchaseManager.onDialogClickV(p, idx);
   }
}
