package org.evvora.autocaptions.recognition;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import m3.e_2;

public final class LanguageOptionBuilder {
    private final FlagEmoji formatter = new FlagEmoji();
    private final LocaleTagResolver normalizer = new LocaleTagResolver();

    public List<LanguageOption> buildOptions(List<e_2> languages, Map<String, String> flags) {
        List<e_2> sorted = new ArrayList<>();
        for (e_2 value : languages) {
            // Entries with a null tag or label are skipped. languages and flags themselves must
            // not be null.
            if (value == null || value.a == null || value.b == null) {
                continue;
            }
            sorted.add(value);
        }

        // Sorted by label with the default locale's collation, so the order follows the user's
        // language rules rather than character codes.
        Collator collator = Collator.getInstance(Locale.getDefault());
        sorted.sort((left, right) -> collator.compare((String) left.b, (String) right.b));

        List<LanguageOption> options = new ArrayList<>();
        for (e_2 language : sorted) {
            String tag = (String) language.a;
            String label = (String) language.b;
            // A tag with no flag entry passes null to countryFlag.
            String flag = formatter.countryFlag(flags.get(tag));
            options.add(new LanguageOption(tag, label, flag));
        }

        return options;
    }
}
