/*
 * Lists installed offline models by scanning the models directory; each subfolder counts as one
 * model.
 */
package org.evvora.autocaptions.offlinelanguages;

import android.content.Context;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Offline recognition models on the device: each one is unpacked (ZipManager) into a folder named
 * after its language code under files/models.
 */
public class LanguageModelsDownloader {
    private final Context context;

    public LanguageModelsDownloader(Context context) {
        this.context = context;
    }

    /**
     * (language code, language name) of each model on the device, in a list the caller may extend.
     * Every caller passes false; the flag is not read here.
     */
    public List<Pair<String, String>> getLangaugesDownloaded(boolean flag) {
        List<Pair<String, String>> languages = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, and the result is then an empty
        // list; its order is whatever the file system returns.
        File[] models = new File(context.getFilesDir(), "models").listFiles(File::isDirectory);
        if (models != null) {
            for (File model : models) {
                // Names come from Locale in the device's language: a folder "de" shows as German
                // on an English device.
                languages.add(Pair.create(model.getName(), new Locale(model.getName()).getDisplayName()));
            }
        }
        return languages;
    }
}
