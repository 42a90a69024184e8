package org.evvora.autocaptions.recognition;

import java.util.List;

/**
 * Finds the supported language key a tag stands for: the key written alike ("en_US" and "en-US"),
 * else the key of its language part ("en" for "en-US").
 */
public class LocaleTagResolver {
    private final LanguageNormalizer normalizer = new LanguageNormalizer();

    /** Null when no supported key fits. */
    public String resolve(String tag, List<String> supported) {
        for (String key : supported) {
            if (normalizer.normalize(key).equals(normalizer.normalize(tag))) {
                return key;
            }
        }
        for (String key : supported) {
            if (normalizer.normalize(key).equals(normalizer.toLanguageCode(tag))) {
                return key;
            }
        }
        return null;
    }
}
