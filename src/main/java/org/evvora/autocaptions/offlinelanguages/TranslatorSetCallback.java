/*
 * Callback whose a method casts the received value to a Set and hands it, with the stored
 * translator, to OfflineTranslator.updateLanguages.
 */
package org.evvora.autocaptions.offlinelanguages;

import java.util.Set;

import p5.h_2;

public final class TranslatorSetCallback implements h_2 {
  public final OfflineTranslator translator;
  public TranslatorSetCallback(OfflineTranslator translator) {
    this.translator = translator;
  }
  @Override
  public final void a(Object value) {
    OfflineTranslator.updateLanguages(translator, (Set) value);
  }
}
