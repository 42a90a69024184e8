/*
 * Runnable that, when run, calls OfflineTranslator.initTranslator on the translator given at
 * construction.
 */
package org.evvora.autocaptions.offlinelanguages;

public final class TranslatorRunnable implements Runnable {
  public final OfflineTranslator translator;
  public TranslatorRunnable(OfflineTranslator translator) {
    this.translator = translator;
  }
  @Override
  public final void run() {
    OfflineTranslator.initTranslator(translator);
  }
}
