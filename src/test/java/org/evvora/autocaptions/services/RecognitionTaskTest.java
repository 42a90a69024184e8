/*
 * Builds a short spoken video with espeak-ng and ffmpeg, exposes it through a Robolectric content
 * provider and shadow retriever metadata, and runs RecognitionTask routes against the backend
 * server that setUp starts. setUp runs before each test because it starts the server, makes the
 * video and serves it. run prepares the task, attaches an Events listener, starts a route and
 * waits on the completion latch before shutting the task down. The tests then read the saved
 * project through ResultKeeper, or check that failure and cancellation surface from
 * getProjectFileUri and leave no project. speechVideo and serve are public and static, so other
 * test classes reuse the same video under VIDEO.
 */
package org.evvora.autocaptions.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.BackendServer;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.recognition.RecognitionUnlockType;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Recognition of a video made by the test, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTaskTest {
    /**
     * The words espeak-ng speaks by default. The English test passes if any recognised word is
     * among them, so an imperfect recognition still counts.
     */
    private static final List<String> SENTENCE = Arrays.asList("hello", "world", "this", "is", "a", "test");

    /** The picked video: served from the file the test made. */
    public static class Videos extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself. speechVideo sets it
         * before serve registers the provider, every query and open reads it, and each call to
         * speechVideo replaces it.
         */
        public static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the requested columns, so a caller asking for DISPLAY_NAME
            // and SIZE gets one row holding both.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // SIZE gets the file length and every other column gets the file name, whatever
                // the column is called; for projection {DISPLAY_NAME, SIZE} the row is
                // {"speech.mp4", length}.
                row[i] = projection[i].equals(OpenableColumns.SIZE) ? (Object) file.length() : file.getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the real file read-only whatever the uri says, so the task reads the exact
            // bytes ffmpeg wrote.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return "video/mp4"; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** What the task reported, and the wait for its end. */
    private static class Events implements RecognitionTask.Listener {
        /**
         * Synchronized because the callbacks come from the task's worker thread while the test
         * thread reads. Each entry is prefixed by its callback kind, e.g. "words 6", so assertions
         * match whole strings; the percent argument is dropped.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        /**
         * Counted down by onRecognitionComplete; run and the cancel test wait on it.
         */
        final CountDownLatch complete = new CountDownLatch(1);
        /**
         * Released on the first onStatus call; later calls leave a latch already at zero
         * unchanged. The cancel test waits on it before cancelling.
         */
        final CountDownLatch started = new CountDownLatch(1);

        @Override
        public void onRecognitionComplete() { complete.countDown(); }
        @Override
        public void onPercent(int percent, String message) { seen.add("percent " + message); }
        @Override
        public void onStatus(int percent, String message) {
            seen.add("status " + message);
            started.countDown();
        }
        @Override
        public void onWordCount(int percent, String message) { seen.add("words " + message); }
        @Override
        public void onStepProgress(int percent, String message) { seen.add("step " + message); }
    }

    /**
     * The authority test.videos is the one serve registers Videos under; the provider never reads
     * the path.
     */
    public static final Uri VIDEO = Uri.parse("content://test.videos/speech.mp4");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Length of the made video in ms; word and line end times, which are in seconds, are bounded
     * by durationMs / 1000.0.
     */
    private long durationMs;

    @Before
    public void setUp() throws Exception {
        // The server is started for the app's domain string before any task runs.
        BackendServer.ensureRunning(context.getString(R.string.domain));
        // Each test gets a fresh video in its own temporary folder.
        durationMs = speechVideo(context, tmp.getRoot());
    }

    /**
     * The sentence spoken by espeak-ng over a blue 320x240 picture, picked as VIDEO; returns its
     * length in ms.
     */
    public static long speechVideo(Context context, File dir) throws Exception {
        return speechVideo(context, dir, String.join(" ", SENTENCE));
    }

    /** The same with other words spoken. */
    public static long speechVideo(Context context, File dir, String sentence) throws Exception {
        // Both files go in dir, so a second call with the same dir overwrites them (ffmpeg runs
        // with -y).
        File wav = new File(dir, "speech.wav");
        Videos.file = new File(dir, "speech.mp4");
        // A US English voice at 150 words per minute, written to the wav file rather than played.
        exec("espeak-ng", "-v", "en-us", "-s", "150", "-w", wav.getPath(), sentence);
        // The blue colour source never ends, so -shortest cuts the output at the end of the speech
        // and the video is as long as the spoken sentence; H.264 yuv420p video with AAC audio.
        exec("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=320x240:r=25", "-i", wav.getPath(), "-shortest",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-y", Videos.file.getPath());
        // ffprobe prints the duration in seconds as a bare number, which is rounded to ms, e.g.
        // "2.345000" gives 2345.
        long durationMs = Math.round(1000 * Double.parseDouble(exec("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", Videos.file.getPath()).trim()));
        // Registered only after the file exists, with the measured duration.
        serve(context, durationMs);
        return durationMs;
    }

    /** Serves the video made last as VIDEO in this test's app (provider and retriever metadata). */
    public static void serve(Context context, long durationMs) {
        // Routes content resolver calls for the test.videos authority, and so VIDEO, to a Videos
        // instance.
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        // What the platform's retriever reports for this video.
        DataSource source = DataSource.toDataSource(context, VIDEO);
        // Keyed by the DataSource of VIDEO, so the shadow retriever answers only for that uri;
        // values are strings, as the real retriever returns them, and width, height and rotation
        // match the 320x240 ffmpeg source.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    @Test
    public void englishVideoIsSavedAsProjectOfItsWordsWithTimes() throws Exception {
        // The assertions below expect "en-US" back as the original language and undefinedValue as
        // the translated one.
        RecognitionTask task = new RecognitionTask(context, VIDEO, "en-US", CaptionUtils.undefinedValue, null, RecognitionUnlockType.NONE, "");
        Events events = run(task, RecognitionTask::runPremiumRecognition);

        // getProjectFileUri gives the saved project's uri after a good run; the failure and cancel
        // tests show it throws otherwise.
        ResultKeeper project = new ResultKeeper(context, Uri.parse(task.getProjectFileUri()));
        // Exactly one stored project: the one this run made.
        assertEquals(Arrays.asList(project.getName()), ResultKeeper.getProjectUris(context));
        List<String> heard = new ArrayList<>();
        for (Record line : project.getRecords()) {
            for (Record word : line.getWords()) {
                heard.add(word.getText());
                // Each word needs 0 ≤ start < end ≤ video length in seconds; with durationMs 2345,
                // every end must be at most 2.345.
                assertTrue(0 <= word.getStart() && word.getStart() < word.getEnd() && word.getEnd() <= durationMs / 1000.0);
            }
        }
        assertTrue(heard.toString(), heard.stream().anyMatch(SENTENCE::contains));
        // The reported word count must equal the number of words saved across all lines.
        assertTrue(events.seen.contains("words " + heard.size()));
        assertTrue(events.seen.contains("step " + context.getString(R.string.recognition_stage_uploading_audio)));
        assertEquals("en-US", project.getMetadata().get(CaptionUtils.languageOriginal));
        assertEquals(CaptionUtils.undefinedValue, project.getMetadata().get(CaptionUtils.languageTranslated));
        assertEquals(durationMs, project.getProjectInfo().getDurationMs());
        assertEquals(0, project.getStyleOptions().get(CaptionUtils.size));
    }

    @Test
    public void whisperModelWithSpanishTargetSavesTheTranslation() throws Exception {
        // With this argument order, the project records "en" as the original language and "es" as
        // the translated one.
        RecognitionTask task = new RecognitionTask(context, VIDEO, "base", "es", "en", RecognitionUnlockType.NONE, "");
        run(task, RecognitionTask::runStandardTranslation);

        ResultKeeper project = new ResultKeeper(context, Uri.parse(task.getProjectFileUri()));
        StringBuilder text = new StringBuilder();
        for (Record line : project.getRecords()) {
            // Lines are lowercased and joined with spaces, so the split below also breaks words at
            // line boundaries.
            text.append(line.getText().toLowerCase()).append(' ');
            // Only line times are checked here, and the start has no lower bound.
            assertTrue(line.getStart() < line.getEnd() && line.getEnd() <= durationMs / 1000.0);
        }
        List<String> spanish = Arrays.asList("hola", "mundo", "esto", "es", "una", "prueba");
        // Splitting on whitespace and punctuation turns "Hola," into "hola"; one expected Spanish
        // word is enough.
        assertTrue(text.toString(), Arrays.stream(text.toString().split("[\\s\\p{Punct}]+")).anyMatch(spanish::contains));
        assertEquals("en", project.getMetadata().get(CaptionUtils.languageOriginal));
        assertEquals("es", project.getMetadata().get(CaptionUtils.languageTranslated));
    }

    @Test
    public void languageTheServerCannotRecogniseEndsInTheErrorPathWithoutProject() throws Exception {
        // French sent to the premium route, which the server is expected to reject.
        RecognitionTask task = new RecognitionTask(context, VIDEO, "fr-FR", CaptionUtils.undefinedValue, null, RecognitionUnlockType.NONE, "");
        run(task, RecognitionTask::runPremiumRecognition);

        // The failure surfaces when the result is asked for, wrapped in an ExecutionException
        // whose message holds the "[fail]" marker.
        ExecutionException error = assertThrows(ExecutionException.class, task::getProjectFileUri);
        assertTrue(String.valueOf(error.getMessage()), error.getMessage().contains("[fail]"));
        // No projects at all gives null, not an empty list.
        assertNull(ResultKeeper.getProjectUris(context));
    }

    @Test
    public void cancelDuringPollingLeavesNoProject() throws Exception {
        RecognitionTask task = new RecognitionTask(context, VIDEO, "en-US", CaptionUtils.undefinedValue, null, RecognitionUnlockType.NONE, "");
        // Not waiting, so the test can cancel while the task runs.
        Events events = run(task, RecognitionTask::runPremiumRecognition, false);
        // The server's task is started once the poller reports it; its first poll comes 10 s later.
        assertTrue(events.started.await(120, TimeUnit.SECONDS));
        // The one-second pause puts the cancel well inside the gap before the first poll.
        Thread.sleep(1000);
        task.cancel();
        // A cancelled run still ends with onRecognitionComplete, within 10 s.
        assertTrue(events.complete.await(10, TimeUnit.SECONDS));

        // Shutdown comes only here because run skipped it when not waiting for the end.
        assertThrows(CancellationException.class, task::getProjectFileUri);
        task.shutdown();
        assertNull(ResultKeeper.getProjectUris(context));
    }

    private Events run(RecognitionTask task, Consumer<RecognitionTask> route) throws Exception {
        return run(task, route, true);
    }

    /** Starts the route as RecognitionService does; the steps run on the task's own worker thread. */
    private Events run(RecognitionTask task, Consumer<RecognitionTask> route, boolean waitForEnd) throws Exception {
        Events events = new Events();
        // prepare must succeed first, and the listener is set before the route starts, so no event
        // from the route is missed.
        assertTrue(task.prepare());
        task.setListener(events);
        route.accept(task);
        if (waitForEnd) {
            // Allows up to 300 s for the whole recognition; the task is shut down only after it
            // completes.
            assertTrue(events.complete.await(300, TimeUnit.SECONDS));
            task.shutdown();
        }
        return events;
    }

    private static String exec(String... command) throws Exception {
        // stderr is merged into stdout so a failing tool's messages reach the assertion. The
        // output is read fully before waitFor, so the process cannot block on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test, with the tool's output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
