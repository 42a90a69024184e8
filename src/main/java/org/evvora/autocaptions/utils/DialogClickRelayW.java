package org.evvora.autocaptions.utils;

import android.content.DialogInterface;

/**
 * Forwards the dialog click and button index to PurchaseManager.onDialogClickW.
 */
public final class DialogClickRelayW implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface p, int idx) {
      PurchaseManager.onDialogClickW(p, idx);
   }
}
