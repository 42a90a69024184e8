package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The last five languages picked on a language screen, newest first, kept as JSON in the
 * "recentlanguages" preferences under the screen's key ("translated" appended in translate mode).
 */
public class RecentLanguages {
    private static final int MAX = 5;
    private final SharedPreferences prefs;
    private final String key;

    public RecentLanguages(Context context, String key, boolean translateMode) {
        this.prefs = context.getSharedPreferences("recentlanguages", Context.MODE_PRIVATE);
        this.key = key + (translateMode ? "translated" : "");
    }

    /** Every caller passes a constant; the flag is not read here. */
    public List<Pair<String, String>> getRecent(boolean flag) {
        List<Pair<String, String>> recent = new Gson().fromJson(prefs.getString(key, "[]"),
                new TypeToken<List<Pair<String, String>>>() { }.getType());
        return recent == null ? new ArrayList<>() : recent;
    }

    public void addRecent(Pair<String, String> language) {
        List<Pair<String, String>> recent = getRecent(false);
        recent.remove(language);
        recent.add(0, language);
        while (recent.size() > MAX) {
            recent.remove(MAX);
        }
        prefs.edit().putString(key, new Gson().toJson(recent)).apply();
    }
}
