/*
 * A subclass that only rewrites one intent extra before the parent screen starts.
 */
package org.evvora.autocaptions;

import android.os.Bundle;

import androidx.core.util.Pair;

import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;
import org.evvora.autocaptions.utils.MediaHelper;

/**
 * The target-language screen reached from an offline source language: the same picker as
 * TranslateLanguageActivity, with the extras OriginalLanguageActivity sends.
 */
public class TranslateLanguageOfflineActivity extends TranslateLanguageActivity {
    /** OriginalLanguageActivity sends the offline language's name: the recognition gets its model's code. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra must be rewritten before super.onCreate, which reads the intent. If no
        // downloaded model has that name, the extra is left as sent.
        for (Pair<String, String> model : new LanguageModelsDownloader(this).getLangaugesDownloaded(false)) {
            // A missing extra yields null, which equals never matches.
            if (model.second.equals(getIntent().getStringExtra(MediaHelper.languageOriginalKey))) {
                getIntent().putExtra(MediaHelper.languageOriginalKey, model.first);
            }
        }
        super.onCreate(savedInstanceState);
    }
}
