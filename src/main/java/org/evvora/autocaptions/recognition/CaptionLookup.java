/*
 * Turns a language value into a display label by trying the primary option list, then the
 * secondary list, then a tag resolved against the languages the secondary list supports. Both
 * lists are loaded once in the constructor from the given context, and a blank or undefined value
 * short-circuits to an empty string at every step.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import java.util.List;

import org.evvora.autocaptions.utils.MediaHelper;

public final class CaptionLookup {
    private final List primaryEntries;
    private final List secondaryEntries;
    private final LocaleTagResolver translator = new LocaleTagResolver();

    public CaptionLookup(Context context) {
        this.primaryEntries = MediaHelper.getLanguageOptions(context, false);
        this.secondaryEntries = MediaHelper.getWhisperLanguageList(context);
    }

    /**
     * A null, whitespace-only or undefined-marker value counts as blank, so both lookup and
     * translation skip it.
     */
    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty() || MediaHelper.undefinedValue.equals(value);
    }

    private String lookupIn(List options, String value) {
        if (options == null || isBlank(value)) {
            return "";
        }
        return MediaHelper.findLabelByKey(options, value);
    }

    /**
     * The supported set is rebuilt from the secondary entries on each call; a blank value returns
     * null, which lookupIn then turns into an empty string.
     */
    private String translate(String value) {
        if (isBlank(value)) {
            return null;
        }

        return translator.resolve(
                value,
                SupportedLanguages.fromOptions(secondaryEntries)
        );
    }

    public String lookup(String value) {
        String localizedValue = lookupIn(primaryEntries, value);
        if (!localizedValue.isEmpty()) {
            return localizedValue;
        }

        localizedValue = lookupIn(secondaryEntries, value);
        if (!localizedValue.isEmpty()) {
            return localizedValue;
        }

        // Last resort: resolve the value to a supported tag and look that up
        String translatedValue = translate(value);
        return lookupIn(secondaryEntries, translatedValue);
    }

    /**
     * The caller's translated value is tried in the secondary list first; the full three-step
     * lookup of the original value runs only when that gives an empty label.
     */
    public String lookupWithFallback(String originalValue, String translatedValue) {
        String localizedValue = lookupIn(secondaryEntries, translatedValue);
        if (!localizedValue.isEmpty()) {
            return localizedValue;
        }
        return lookup(originalValue);
    }
}
