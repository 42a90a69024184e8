/*
 * Entry point for saving subtitles in two steps. createExportIntent builds a create-document
 * Intent whose MIME type and suggested file name come from the chosen SubtitleFormat. write or
 * exportSubtitles then sends the records for a target Uri to the SubtitleExporter method that
 * matches that format.
 */
package app.subtitles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.evvora.autocaptions.utils.Record;

public abstract class SubtitleExport {
    @NonNull
    private static String buildFileName(@NonNull final SubtitleFormat format) {
        // Locale.US keeps the digits ASCII whatever the device locale; the time has one-second
        // resolution, so two exports within the same second get the same suggested name.
        final String timestamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "subtitles_" + timestamp + "." + format.getExtension();
    }

    @NonNull
    public static Intent createExportIntent(@NonNull final SubtitleFormat format) {
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE asks only for locations that can be opened as streams, which the
        // exporter needs because it opens an output stream on the returned Uri.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(format.getMimeType());
        intent.putExtra(Intent.EXTRA_TITLE, buildFileName(format));
        return intent;
    }

    @NonNull
    public static Intent createDocumentIntent(@NonNull final SubtitleFormat format) {
        // Alias that returns exactly what createExportIntent builds.
        return createExportIntent(format);
    }

    public static void write(@NonNull final Context context, @Nullable final List<Record> records,
                             @NonNull final Uri targetUri, @NonNull final SubtitleFormat format) throws IOException {
        // Alias that passes its arguments straight to exportSubtitles.
        exportSubtitles(context, records, targetUri, format);
    }

    public static void exportSubtitles(
            @NonNull final Context context,
            @Nullable final List<Record> records,
            @NonNull final Uri targetUri,
            @NonNull final SubtitleFormat format
    ) throws IOException {
        // A null format throws NullPointerException at the switch; the default branch rejects any
        // constant that has no case here.
        switch (format) {
            case SRT:
                SubtitleExporter.exportSrt(context, records, targetUri);
                return;

            case TEXT_ONLY:
                SubtitleExporter.exportText(context, records, targetUri);
                return;

            default:
                throw new IllegalStateException("Unsupported subtitle export format: " + format);
        }
    }
}
