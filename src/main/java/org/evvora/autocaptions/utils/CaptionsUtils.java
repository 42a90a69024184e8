/*
 * Decides whether the result screen may offer an audio dub, and reduces language tags to their
 * base code.
 */
package org.evvora.autocaptions.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Language checks of the result screen's audio dub.
 */
public final class CaptionsUtils {
    private CaptionsUtils() {
    }

    /**
     * The dub reads the translated captions aloud, so it needs a translation language. The remote
     * flag audioDubDisabled can switch it off; its in-app default (false) leaves it on.
     */
    public static boolean isDubAvailable(FirebaseRemoteConfig config, String originalLanguage, String translatedLanguage) {
        // The checks short-circuit left to right, so the remote flag is read first and a null
        // language never reaches equals. Only the flag and the translated language affect the
        // result.
        return !config.getBoolean("audioDubDisabled") && translatedLanguage != null
                && !MediaHelper.undefinedValue.equals(translatedLanguage);
    }

    /**
     * The base language of a language tag: "es-ES" and "es_ES" give "es".
     */
    public static String toLanguageCode(String language) {
        // A tag without a separator comes back whole, so "en" gives "en".
        return language.split("[-_]")[0];
    }
}
