/*
 * Writes a two-cue document with SrtWriter into a file opened through the content resolver, then
 * compares the bytes with exact SRT text. Cues are numbered from 1, and times print as
 * HH:MM:SS,mmm with a trailing space after the end time. A multi-line cue keeps one line per
 * entry, and every cue ends with a blank line.
 */
package app.subtitles;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.evvora.autocaptions.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SrtWriterTest {

    @Test
    public void writesNumberedCuesWithCommaMillisThroughTheContentResolver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the app's resources resolve under Robolectric.
        assertEquals("Auto Captions", context.getString(R.string.app_name));

        SubtitleDocument doc = new SubtitleDocument();
        doc.addCue(new SubtitleCue(new Timestamp(0), new Timestamp(1500), Collections.singletonList("Hello world")));
        // 3723004 ms is 1 h, 2 min, 3 s and 4 ms, which must print as 01:02:03,004.
        doc.addCue(new SubtitleCue(new Timestamp(3723004), new Timestamp(3725000), Arrays.asList("two", "lines")));

        File out = new File(context.getCacheDir(), "out.srt");
        try (OutputStream os = context.getContentResolver().openOutputStream(Uri.fromFile(out), "w")) {
            new SrtWriter("UTF-8").write(doc, os);
        }
        assertEquals("1\n00:00:00,000 --> 00:00:01,500 \nHello world\n\n"
                        + "2\n01:02:03,004 --> 01:02:05,000 \ntwo\nlines\n\n",
                new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }
}
