/*
 * Runs the caption exporter end to end, using the command-line ffmpeg and ffprobe. exporter()
 * builds an export of the recognised test project into output, and its listener appends every
 * progress value to progress and sets complete. export() runs it and, on the first report above
 * 0.1, copies the overlay plan, the filter script and the caption frame sizes out of the
 * exporter's work directory. The tests compare those lines, and ffprobe readings of the output,
 * with the source video; the cancellation test stops the export from inside the same callback.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import org.evvora.autocaptions.TestProjects;
import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Caption burn-in of the recognised project over its speech video. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegPngExporterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ResultKeeper project;
    private File output;
    /**
     * Every progress value in the order it was reported; the tests read its first and last
     * entries, and the callbacks read the last one to see the current value.
     */
    private final List<Float> progress = new ArrayList<>();
    /**
     * Set only by onComplete, so the cancellation path leaves it false.
     */
    private boolean complete;

    @Before
    public void setUp() throws Exception {
        project = new ResultKeeper(context, TestProjects.recognizedProject(context));
        output = new File(context.getFilesDir(), "export.mp4");
    }

    private FfmpegPngExporter exporter(String input, Runnable onProgress) throws Exception {
        // MODE_TRUNCATE empties any earlier export, so the zero-length check in the cancellation
        // test sees only the bytes of this run.
        ParcelFileDescriptor out = ParcelFileDescriptor.open(output,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        return new FfmpegPngExporter(context, input, out, project.getRecords(), project.getStyleOptions(),
                new ProgressListener2() {
                    @Override
                    public void onProgress(float value) {
                        // The value is recorded before the hook runs, so the hook finds it as the
                        // last element of progress.
                        progress.add(value);
                        onProgress.run();
                    }

                    @Override
                    public void onComplete() {
                        complete = true;
                    }
                }, true);
    }

    /**
     * Under Robolectric's LEGACY graphics the caption PNGs carry no pixels, so the burned-in frame
     * equals the source's; the test reads what the exporter handed ffmpeg while it encodes.
     */
    @Test
    public void exportedVideoHasTheSourceLengthItsAudioAndOneCaptionFramePerLineInTheOverlay() throws Exception {
        List<String> overlay = export(RecognitionTaskTest.VIDEO.toString());

        assertTrue(complete);
        assertEquals(0f, progress.get(0), 0);
        // The run must both start at 0 and end above 0.9.
        assertTrue(progress.toString(), progress.get(progress.size() - 1) > 0.9f);
        File source = RecognitionTaskTest.Videos.file;
        // The burned-in copy must keep the source length to within 0.2 s.
        assertEquals(Double.parseDouble(probe(source, "format=duration")), Double.parseDouble(probe(output, "format=duration")), 0.2);
        // ffprobe prints one codec type per line, so the output must hold exactly one video stream
        // followed by one audio stream.
        assertEquals(Arrays.asList("video", "audio"), Arrays.asList(probe(output, "stream=codec_type").split("\n")));
        Record first = project.getRecords().get(0);
        Record second = project.getRecords().get(1);
        // Each caption follows a transparent gap that lasts until its start, and it is held for
        // its own length, formatted to six decimals. For example, a first record from 1.2 s to 2.0
        // s gives "duration 1.200000", then caption_00000.png and "duration 0.800000".
        List<String> expected = Arrays.asList("ffconcat version 1.0",
                "transparent.png", duration(first.getStart()), "caption_00000.png", duration(first.getEnd() - first.getStart()),
                "transparent.png", duration(second.getStart() - first.getEnd()), "caption_00001.png", duration(second.getEnd() - second.getStart()));
        // Only the prefix is compared, so any lines after the second caption are not checked.
        assertEquals(expected, overlay.subList(0, expected.size()));
        assertTrue(overlay.toString(), overlay.contains("[0:v]setpts=PTS-STARTPTS[base];[1:v]format=rgba,setpts=PTS-STARTPTS[subs];"
                + "[base][subs]overlay=0:0:eof_action=pass[vout]"));
        // Caption frames take the source size, 320x240.
        assertTrue(overlay.toString(), overlay.containsAll(Arrays.asList("caption_00000.png 320x240", "caption_00001.png 320x240")));
    }

    @Test
    public void sourceRotatedByItsMetadataIsBurnedInAsDisplayedUpright() throws Exception {
        File rotated = new File(context.getFilesDir(), "rotated.mp4");
        // The stream is copied, not re-encoded, so the stored picture stays 320x240 and only the
        // rotate tag changes.
        run("ffmpeg", "-v", "error", "-i", RecognitionTaskTest.Videos.file.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90",
                "-y", rotated.getPath());

        List<String> overlay = export(Uri.fromFile(rotated).toString());

        // With a 90° tag, the caption frames take the displayed size, with width and height
        // swapped.
        assertTrue(overlay.toString(), overlay.contains("caption_00000.png 240x320"));
        // The first ffprobe line is the video stream, so the encoded picture is upright at
        // 240x320.
        assertEquals("240,320", probe(output, "stream=width,height").split("\n")[0]);
    }

    /** Exports the project over the input; returns the overlay plan and caption frame sizes read while ffmpeg encodes. */
    private List<String> export(String input) throws Exception {
        List<String> overlay = new ArrayList<>();
        exporter(input, () -> {
            // The work directory is found by its prefix in the cache, and the first match is used.
            File[] work = context.getCacheDir().listFiles((dir, name) -> name.startsWith("work_"));
            // The isEmpty guard makes the snapshot happen once. The 0.1 threshold waits for
            // ffmpeg's own statistics, by which time the plan and frames are on disk.
            if (overlay.isEmpty() && progress.get(progress.size() - 1) > 0.1f) {
                overlay.addAll(read(new File(work[0], "overlay.ffconcat")));
                overlay.addAll(read(new File(work[0], "overlay_filter.txt")));
                for (String name : new String[] {"caption_00000.png", "caption_00001.png"}) {
                    android.graphics.Bitmap png = BitmapFactory.decodeFile(new File(work[0], "frames/" + name).getPath());
                    overlay.add(name + " " + png.getWidth() + "x" + png.getHeight());
                }
            }
        }).export();
        return overlay;
    }

    private static String duration(double seconds) {
        // Locale.US keeps the decimal point, whatever the default locale, so the text matches what
        // the exporter wrote.
        return String.format(Locale.US, "duration %.6f", seconds);
    }

    /** The file's lines, with each listed path cut to its file name. */
    private static List<String> read(File file) {
        try {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath())) {
                // "file '" is six characters; cutting it and the closing quote, then keeping the
                // name, turns "file '/x/work_1/frames/caption_00000.png'" into
                // "caption_00000.png".
                lines.add(line.startsWith("file '") ? new File(line.substring(6, line.length() - 1)).getName() : line);
            }
            return lines;
        } catch (java.io.IOException e) {
            // The checked exception is wrapped so read() can be called inside the Runnable passed
            // to exporter().
            throw new RuntimeException(e);
        }
    }

    @Test
    public void cancelWhileFfmpegEncodesEndsInCancellationWithoutOutput() throws Exception {
        // The one-element array lets the lambda reach the exporter, which is only assigned after
        // the lambda is created.
        FfmpegPngExporter[] exporter = new FfmpegPngExporter[1];
        // The first report above 0.1 comes from ffmpeg's statistics, while it encodes.
        exporter[0] = exporter(RecognitionTaskTest.VIDEO.toString(), () -> {
            // cancel() is called from inside the progress callback, and again on every later
            // report above 0.1.
            if (progress.get(progress.size() - 1) > 0.1f) exporter[0].cancel();
        });

        assertThrows(CancellationException.class, exporter[0]::export);
        // A cancelled export must leave the truncated output empty.
        assertEquals(0, output.length());
    }

    private static String probe(File file, String entries) throws Exception {
        // csv=p=0 prints bare values, comma-separated and one stream per line; trim removes the
        // final newline.
        return new String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())).trim();
    }

    /** The picture at a time, as raw RGB bytes. */
    private static byte[] frame(File file, double seconds) throws Exception {
        return run("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", file.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    private static byte[] run(String... command) throws Exception {
        // stderr goes to the test log, and stdout is read to the end before waitFor, so a full
        // pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        // Any non-zero exit code fails the calling test.
        assertEquals(0, process.waitFor());
        return out;
    }
}
