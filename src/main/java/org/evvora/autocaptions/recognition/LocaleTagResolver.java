/*
 * Delegates all tag shaping to one LanguageNormalizer; every method returns normalized text or a
 * key from the caller's collection.
 */
package org.evvora.autocaptions.recognition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the supported language key a tag stands for: the key written alike ("en_US" and "en-US"),
 * else the key of its language part ("en" for "en-US").
 */
public class LocaleTagResolver {
    private final LanguageNormalizer normalizer = new LanguageNormalizer();

    /** Null when no supported key fits. */
    public String resolve(String tag, List<String> supported) {
        // A full match is sought across all keys before any language-only match, so with keys
        // ["en", "en-GB"] the tag "en_gb" gives "en-GB" even though "en" comes first.
        for (String key : supported) {
            if (normalizer.normalize(key).equals(normalizer.normalize(tag))) {
                return key;
            }
        }
        for (String key : supported) {
            // The whole key must equal the tag's language part: "en-AU" matches a key "en" but not
            // "en-US".
            if (normalizer.normalize(key).equals(normalizer.toLanguageCode(tag))) {
                return key;
            }
        }
        return null;
    }

    /** The one form a tag is stored in ("en_US" gives "en-us"). */
    public String normalizeTag(String tag) {
        return normalizer.normalize(tag);
    }

    /** The key of keys that tag stands for, or null. */
    public String matchTag(String tag, Collection<String> keys) {
        return resolve(tag, new ArrayList<>(keys));
    }

    /** The tag a supported key is stored and compared as. */
    public String toTag(String key) {
        return normalizer.normalize(key);
    }
}
