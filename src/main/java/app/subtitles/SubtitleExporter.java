/*
 * Writes records to a content Uri either as one line of plain text or as SRT cues. Both methods
 * open the Uri for writing through the ContentResolver and build each record's text with
 * RecordFormatter. A null or empty record list gives an empty text file or an SRT file with no
 * cues.
 */
package app.subtitles;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordFormatter;

public abstract class SubtitleExporter {
    public static void exportText(
            @NonNull final Context context,
            @Nullable final List<Record> records,
            @NonNull final Uri outputUri
    ) throws IOException {
        // Mode "w" opens the target for writing, so an export replaces whatever was written there
        // before.
        final OutputStream outputStream = context.getContentResolver().openOutputStream(outputUri, "w");

        String text = "";
        if (records != null && records.size() > 0) {
            for (Record r : records) {
                String t = RecordFormatter.format(r).toString();
                // Records are joined by single spaces, and trim removes the trailing one: "Hi" and
                // "there" become "Hi there".
                text = text + t + " ";
            }
        }

        text = text.trim();

        // No charset is given, so the writer uses the platform default, the same charset the SRT
        // path passes to SrtWriter.
        final OutputStreamWriter os = new OutputStreamWriter(outputStream);
        os.write(text);
        os.flush();
        os.close();

        outputStream.flush();
        outputStream.close();
    }


    public static void exportSrt(
            @NonNull final Context context,
            @Nullable final List<Record> records,
            @NonNull final Uri outputUri
    ) throws IOException {
        final OutputStream outputStream = context.getContentResolver().openOutputStream(outputUri, "w");

        final SubtitleDocument srtDoc = new SubtitleDocument();
        final SrtWriter srtWriter = new SrtWriter(Charset.defaultCharset().name());

        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                final Record r = records.get(i);
                // Start and end are taken as seconds: they are multiplied by 1000 and truncated to
                // whole milliseconds, e.g. 1.2345 becomes 1234 ms, written as 00:00:01,234; a null
                // value throws NullPointerException when unboxed.
                final Double s = r.getStart();
                final Double e = r.getEnd();
                final String text = RecordFormatter.format(r).toString();

                srtDoc.addCue(
                        new SubtitleCue(
                                new Timestamp((long) (s * 1000)),
                                new Timestamp((long) (e * 1000)),
                                Collections.singletonList(text)
                        )
                );
            }
        }

        // Cues are written in list order; records are not sorted or checked for overlap here.
        srtWriter.write(srtDoc, outputStream);

        outputStream.flush();
        outputStream.close();
    }
}
