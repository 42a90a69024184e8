/*
 * Stateless dialog click listener; every click passes the dialog and button index straight to
 * OfflineTranslator.dismissTranslator.
 */
package org.evvora.autocaptions.offlinelanguages;

import android.content.DialogInterface;

public final class TranslatorDismissListener implements DialogInterface.OnClickListener {
  public TranslatorDismissListener() {}
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    OfflineTranslator.dismissTranslator(dialog, which);
  }
}
