package org.evvora.autocaptions.utils;

import android.content.DialogInterface;

/**
 * Forwards the dialog click and button index to PurchaseManager.onDialogClickX.
 */
public final class DialogClickRelayX implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface p, int idx) {
      PurchaseManager.onDialogClickX(p, idx);
   }
}
