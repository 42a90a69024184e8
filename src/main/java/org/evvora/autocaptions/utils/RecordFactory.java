package org.evvora.autocaptions.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep copies of caption records, words included, so a copy can be edited without touching the
 * original.
 */
public final class RecordFactory {
    private static final Gson GSON = new Gson();

    private RecordFactory() {
    }

    public static Record copyRecord(Record record) {
        if (record == null) {
            return null;
        }
        Record copy = GSON.fromJson(GSON.toJson(record), Record.class);
        copy.afterLoad();
        return copy;
    }

    public static Record copy(Record record) {
        return copyRecord(record);
    }

    /**
     * A null list gives an empty one; null entries stay null.
     */
    public static ArrayList<Record> copyList(List list) {
        ArrayList<Record> copies = new ArrayList<>();
        if (list != null) {
            for (Object record : list) {
                copies.add(copyRecord((Record) record));
            }
        }
        return copies;
    }
}
