/*
 * Writes SRT text to the cache directory and reads it back with SubtitleReader. Times come back in
 * milliseconds, cues keep their ids, and a cue's lines are joined with "\n". A cue with a
 * malformed time line is skipped, and a missing file gives null. The last test builds one Record
 * per cue, exports them with SubtitleExporter and expects the exact input bytes back.
 */
package app.subtitles;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.utils.Record;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubtitleReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Uri write(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    @Test
    public void readsCuesWithTheirTimesAndLines() throws Exception {
        // The input uses CRLF endings. The expected "Hello" and "second\nline" show that carriage
        // returns are dropped and lines are joined with "\n".
        List<Subtitle> cues = SubtitleReader.readSubtitles(context, write("two.srt",
                "1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n\r\n2\r\n01:02:03,004 --> 01:02:05,000\r\nsecond\r\nline\r\n"));
        assertEquals(2, cues.size());
        assertEquals(1000, cues.get(0).timeIn);
        assertEquals(2500, cues.get(0).timeOut);
        assertEquals("Hello", cues.get(0).text);
        assertEquals(2, cues.get(1).id);
        assertEquals(3723004, cues.get(1).timeIn);
        assertEquals("second\nline", cues.get(1).text);
    }

    @Test
    public void skipsACueWithAMalformedTimeLine() throws Exception {
        List<Subtitle> cues = SubtitleReader.readSubtitles(context, write("bad.srt",
                "1\n00:00:01 --> 00:00:02\nbroken\n\n2\n00:00:03,000 --> 00:00:04,000\nkept\n"));
        assertEquals(1, cues.size());
        assertEquals("kept", cues.get(0).text);
        // A file that does not exist gives null rather than an empty list.
        assertEquals(null, SubtitleReader.readSubtitles(context, Uri.fromFile(new File(context.getCacheDir(), "none.srt"))));
    }

    @Test
    public void srtReadThenExportedComesBackTheSame() throws Exception {
        String srt = "1\n00:00:00,500 --> 00:00:01,750 \nHello world\n\n2\n00:00:02,000 --> 00:00:03,250 \nSecond cue\n\n";
        List<Record> records = new ArrayList<>();
        for (Subtitle cue : SubtitleReader.readSubtitles(context, write("in.srt", srt))) {
            // An empty parent record holds the cue as its single segment at index 0.
            Record line = new Record("", 0L, 0L, 0.0);
            // Times are scaled by 10000 from milliseconds, so 500 ms becomes 5,000,000. The
            // exporter must map this back to 00:00:00,500 for the round trip to match.
            line.addSegment(new Record(cue.text, cue.timeIn * 10000L, cue.timeOut * 10000L, 0.0), 0);
            records.add(line);
        }
        File out = new File(context.getCacheDir(), "out.srt");
        SubtitleExporter.exportSrt(context, records, Uri.fromFile(out));
        assertEquals(srt, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
