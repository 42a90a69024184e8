/*
 * Dialog click listener that forwards the dialog and the clicked button index, along with the
 * OfflineTranslator it was built with, to OfflineTranslator.handleClick.
 */
package org.evvora.autocaptions.offlinelanguages;

import android.content.DialogInterface;

public final class TranslatorClickListener implements DialogInterface.OnClickListener {
  public final OfflineTranslator translator;
  public TranslatorClickListener(OfflineTranslator translator) {
    this.translator = translator;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    OfflineTranslator.handleClick(translator, dialog, which);
  }
}
