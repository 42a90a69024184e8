package org.evvora.autocaptions;

/**
 * The target-language screen reached from an offline source language: the same picker as
 * TranslateLanguageActivity, with the extras OriginalLanguageActivity sends.
 */
public class TranslateLanguageOfflineActivity extends TranslateLanguageActivity {
}
