/*
 * Function that casts each input to Map.Entry and returns whatever
 * LanguageModelsDownloader.mapEntry builds from it.
 */
package org.evvora.autocaptions.offlinelanguages;

import java.util.Map;
import java.util.function.Function;

public final class EntryMapper implements Function {
  public EntryMapper() {}
  @Override
  public final Object apply(Object entry) {
    return LanguageModelsDownloader.mapEntry((Map.Entry) entry);
  }
}
