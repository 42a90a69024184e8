/*
 * Turns pairs of tag and display label into LanguageOption entries sorted by label. For each tag
 * it looks up a value in the flags map and passes it to FlagEmoji.countryFlag to get the flag
 * string.
 */
package org.evvora.autocaptions.recognition;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.util.Pair;

public final class LanguageOptionBuilder {
    private final FlagEmoji formatter = new FlagEmoji();
    private final LocaleTagResolver normalizer = new LocaleTagResolver();

    public List<LanguageOption> buildOptions(List<Pair> languages, Map<String, String> flags) {
        List<Pair> sorted = new ArrayList<>();
        for (Pair value : languages) {
            // Pairs missing either element are dropped before sorting, so the String casts below
            // never see null.
            if (value == null || value.first == null || value.second == null) {
                continue;
            }
            sorted.add(value);
        }

        // The Collator orders labels by the rules of the device's locale rather than by raw char
        // codes.
        Collator collator = Collator.getInstance(Locale.getDefault());
        sorted.sort((left, right) -> collator.compare((String) left.second, (String) right.second));

        List<LanguageOption> options = new ArrayList<>();
        for (Pair language : sorted) {
            String tag = (String) language.first;
            String label = (String) language.second;
            String flag = formatter.countryFlag(flags.get(tag));
            options.add(new LanguageOption(tag, label, flag));
        }

        return options;
    }
}
