/*
 * Keeps a short list of language choices in SharedPreferences, newest first, with one list for
 * translated mode and one for original. addSelection normalizes the new choice and moves it to the
 * front. It then drops duplicates, caps the list at five and writes it back as JSON.
 * getRecentSelections reads that JSON, or migrates a legacy list on first use. It keeps only
 * entries whose language is among the keys of MediaHelper.getWhisperLanguageList, and whose model,
 * for standard entries, WhisperModels accepts.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.core.util.Pair;

import org.evvora.autocaptions.utils.MediaHelper;

public final class RecognitionRecentSelectionsManager {
    private static final int MAX_RECENT_ITEMS = 5;

    private final Context context;
    private final boolean translated;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final LocaleTagResolver localeTagResolver = new LocaleTagResolver();
    private final LanguageNormalizer languageNormalizer = new LanguageNormalizer();

    public RecognitionRecentSelectionsManager(Context context, boolean translated) {
        this.context = context.getApplicationContext();
        this.translated = translated;
        prefs = this.context.getSharedPreferences("recentlanguages", Context.MODE_PRIVATE);
    }

    public void addSelection(RecognitionTarget selection) {
        // The new choice is normalized first. That way the duplicate check and the saved JSON use
        // the same form that getRecentSelections returns.
        RecognitionTarget storedSelection = toStoredSelection(selection);
        // Existing entries come through getRecentSelections, so entries that can no longer be read
        // or matched are dropped on every add.
        List<RecognitionTarget> currentSelections = getRecentSelections();
        List<RecognitionTarget> updated = new ArrayList<>();

        updated.add(storedSelection);
        for (RecognitionTarget current : currentSelections) {
            if (!storedSelection.sameAs(current)) {
                updated.add(current);
            }
        }

        // For example, with A to E stored, adding C gives C, A, B, D, E. Adding F gives F, A, B,
        // C, D, E, which is trimmed to F, A, B, C, D.
        if (updated.size() > MAX_RECENT_ITEMS) {
            updated = updated.subList(0, MAX_RECENT_ITEMS);
        }

        List<StoredSelection> stored = new ArrayList<>();
        for (RecognitionTarget item : updated) {
            stored.add(new StoredSelection(item));
        }
        saveSelections(stored);
    }

    public List<RecognitionTarget> getRecentSelections() {
        String key = prefKey();
        String json = prefs.getString(key, null);
        List<StoredSelection> storedSelections;
        if (json == null) {
            storedSelections = loadLegacySelections();
            // Migrated entries are written under the new key, so later calls find JSON there and
            // skip the legacy read.
            if (!storedSelections.isEmpty()) {
                saveSelections(storedSelections);
            }
        } else {
            Type type = new TypeToken<List<StoredSelection>>() {
            }.getType();
            storedSelections = (List<StoredSelection>) gson.fromJson(json, type);
            // Gson returns null for JSON text such as null, and that case is treated as an empty
            // list.
            if (storedSelections == null) {
                storedSelections = new ArrayList<>();
            }
        }

        List<RecognitionTarget> selections = new ArrayList<>();
        Set<String> whisperKeys = collectKeys(MediaHelper.getWhisperLanguageList(context));
        for (StoredSelection stored : storedSelections) {
            RecognitionTarget selection = fromStoredSelection(stored, whisperKeys);
            if (selection != null) {
                selections.add(selection);
            }
        }

        return selections;
    }

    private String prefKey() {
        // The two keys are recognition_recent_v2_translated and recognition_recent_v2_original.
        return "recognition_recent_v2_" + (translated ? "translated" : "original");
    }

    private List<StoredSelection> loadLegacySelections() {
        // For original mode the legacy key is the MediaHelper prefix alone. For translated mode it
        // is the prefix with translated appended.
        String legacyKey = MediaHelper.languageOriginalKey + (translated ? "translated" : "");
        String json = prefs.getString(legacyKey, null);
        if (json == null) {
            return new ArrayList<>();
        }

        Type type = new TypeToken<List<Pair>>() {
        }.getType();
        List<Pair> raw = gson.fromJson(json, type);
        if (raw == null) {
            return new ArrayList<>();
        }

        List<StoredSelection> migrated = new ArrayList<>();
        Set<String> whisperKeys = collectKeys(MediaHelper.getWhisperLanguageList(context));
        for (Pair value : raw) {
            if (value == null || value.first == null) {
                continue;
            }
            String legacyId = (String) value.first;
            // Legacy ids containing a bar are standard choices in the form model|tag. All other
            // ids are resolved as premium language ids.
            if (legacyId.contains("|")) {
                String[] parts = legacyId.split("\\|");
                // Ids without exactly two parts are skipped. For example, a|b|c splits into three
                // parts, and base| splits into one because split drops trailing empty strings.
                if (parts.length != 2) {
                    continue;
                }
                String model = parts[0].trim();
                String tag = languageNormalizer.normalize(parts[1].trim());
                // A legacy standard entry is kept only if its model is accepted and its normalized
                // tag is in the supported key set.
                if (WhisperModels.isValidModel(model) && whisperKeys.contains(tag)) {
                    migrated.add(new StoredSelection(SelectionKind.STANDARD.getKey(), tag, model));
                }
            } else {
                String tag = resolveLegacy(legacyId, whisperKeys);
                if (tag != null) {
                    migrated.add(new StoredSelection(SelectionKind.PREMIUM.getKey(), tag, null));
                }
            }
        }

        if (migrated.size() > MAX_RECENT_ITEMS) {
            return migrated.subList(0, MAX_RECENT_ITEMS);
        }
        return migrated;
    }

    private void saveSelections(List<StoredSelection> selections) {
        prefs.edit().putString(prefKey(), gson.toJson(selections)).apply();
    }

    private RecognitionTarget toStoredSelection(RecognitionTarget selection) {
        // Premium values go through LocaleTagResolver.normalizeTag. Standard values go through
        // LanguageNormalizer, and their model is kept unchanged.
        if (selection.getType() == SelectionKind.PREMIUM) {
            return RecognitionTarget.ofPremium(localeTagResolver.normalizeTag(selection.getValue()));
        }
        return RecognitionTarget.ofStandard(languageNormalizer.normalize(selection.getValue()),
                selection.getTarget());
    }

    private RecognitionTarget fromStoredSelection(StoredSelection stored, Set<String> whisperKeys) {
        if (stored == null || stored.a == null || stored.b == null) {
            return null;
        }

        SelectionKind kind = SelectionKind.fromKey(stored.a);
        // Premium entries are resolved again against the supported keys on every read. Any other
        // kind falls through to the standard check below.
        if (kind == SelectionKind.PREMIUM) {
            String tag = resolveLegacy(stored.b, whisperKeys);
            if (tag == null) {
                return null;
            }
            return RecognitionTarget.ofPremium(tag);
        }

        String tag = languageNormalizer.normalize(stored.b);
        // A standard entry needs its model in c. A null or unknown model fails isValidModel, and
        // the entry is dropped.
        if (WhisperModels.isValidModel(stored.c) && whisperKeys.contains(tag)) {
            return RecognitionTarget.ofStandard(tag, stored.c);
        }
        return null;
    }

    private String resolveLegacy(String id, Set<String> whisperKeys) {
        // Returns null when matchTag finds no key in the supported set. Otherwise the matched key
        // is turned back into a tag.
        String key = localeTagResolver.matchTag(id, whisperKeys);
        if (key == null) {
            return null;
        }
        return localeTagResolver.toTag(key);
    }

    private Set<String> collectKeys(List<Pair> items) {
        Set<String> keys = new HashSet<>();
        if (items == null) {
            return keys;
        }
        for (Pair item : items) {
            if (item != null && item.first != null) {
                keys.add((String) item.first);
            }
        }
        return keys;
    }

    // Field names are the JSON keys of the stored preference: a = kind key, b = language tag, c = model.
    private static final class StoredSelection {
        String a;
        String b;
        String c;

        /**
         * Stores the kind's key, the language value and the target, which for standard choices is
         * the model.
         */
        StoredSelection(RecognitionTarget selection) {
            this(selection.getType().getKey(), selection.getValue(), selection.getTarget());
        }

        StoredSelection(String kind, String id, String label) {
            this.a = kind;
            this.b = id;
            this.c = label;
        }
    }
}
