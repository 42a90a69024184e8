/*
 * Tracked metadata wins; the provider is queried only when none is recorded.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

import org.evvora.autocaptions.utils.SharedVideoImportManager;

/**
 * Reads the picked video's name and length (as "m:ss") from the shared-video records or the
 * content provider.
 */
public final class MediaInfoLoader {
    public OutlineSpan load(Context context, Uri uri) {
        SharedVideoImportManager.SourceMetadata metadata = SharedVideoImportManager.getTrackedMetadata(context, uri);
        if (metadata == null) {
            metadata = SharedVideoImportManager.querySourceMetadata(context, uri);
        }
        // Missing data gives empty strings, never null.
        String title = metadata == null || metadata.getTitle() == null ? "" : metadata.getTitle();
        long seconds = metadata == null ? 0 : metadata.getDurationMs() / 1000;
        // Example: 125000 ms gives 125 s and "2:05"; minutes are not wrapped into hours, so 75
        // minutes shows "75:00". Under one second gives "".
        String duration = seconds <= 0 ? "" : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        return new OutlineSpan(title, duration);
    }
}
