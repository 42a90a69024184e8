/*
 * Runs a real recognition at most once per JVM for each route and caches the outcome, so later
 * tests get an identical project without running the task again. Every call makes sure the
 * spoken-word video exists, points RecognitionTaskTest's served file back at it and serves it,
 * because other tests put their own videos under the same Uri. On a cache miss the method starts
 * the backend, runs the chosen RecognitionTask entry point, waits on a latch for completion, then
 * snapshots every shared-preferences file. On a hit it writes those snapshots into the current
 * test's preferences and returns the cached Uri. The static state is shared by all tests and is
 * touched only inside the synchronized method.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.BackendServer;
import org.evvora.autocaptions.recognition.RecognitionUnlockType;
import org.evvora.autocaptions.services.RecognitionTask;
import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.CaptionUtils;

/** Shared fixture: projects that the recognition task made from the speech test video. */
public final class TestProjects {
    /** Spoken in the video: long enough for the recognition to make more than one line. */
    public static final String SPEECH = "hello world this is a test of the captions that the app makes from the words of a video";
    /**
     * Length of the generated video in milliseconds. It is passed to serve() on every call, so a
     * cache hit serves the same duration the first recognition saw.
     */
    private static long durationMs;
    /**
     * Generated once on the first call and reused for every route; null means no video has been
     * made yet in this JVM.
     */
    private static File video;
    /** By route: the project Uri and the app's preferences files as the task left them, by file name. */
    private static final Map<String, String> projects = new HashMap<>();
    /**
     * Values keep the boxed types getAll() returned, which lets the replay loop pick the matching
     * Editor put method for each key.
     */
    private static final Map<String, Map<String, Map<String, ?>>> saved = new HashMap<>();

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestProjects() {
    }

    /**
     * The English recognition of the speech video (against the replacement server), made once per
     * JVM; each later call serves the same video and puts the same stored project into this test's
     * app. Returns the project Uri, as RecognizeActivity hands it to the result screen.
     */
    public static Uri recognizedProject(Context context) throws Exception {
        // Premium route with source en-US and target CaptionUtils.undefinedValue; the null
        // argument goes unchanged into the RecognitionTask constructor.
        return project(context, "recognized", "en-US", CaptionUtils.undefinedValue, null, RecognitionTask::runPremiumRecognition);
    }

    /** The same, recognised in English and translated to Spanish. */
    public static Uri translatedProject(Context context) throws Exception {
        // Standard route with "base" as source, "es" as target and "en" in the premium slot,
        // started through runStandardTranslation.
        return project(context, "translated", "base", "es", "en", RecognitionTask::runStandardTranslation);
    }

    /**
     * route names the cache slot; source, target and premium go unchanged to the RecognitionTask
     * constructor, and run picks the entry point. Being synchronized keeps two callers from making
     * the video or running the same route at once.
     */
    private static synchronized Uri project(Context context, String route, String source, String target, String premium,
            Consumer<RecognitionTask> run) throws Exception {
        // First call in this JVM: the video goes into a temp directory that is removed at exit.
        if (video == null) {
            File dir = Files.createTempDirectory("test-projects").toFile();
            dir.deleteOnExit();
            // Returns the duration; the file it wrote is then taken from
            // RecognitionTaskTest.Videos.file.
            durationMs = RecognitionTaskTest.speechVideo(context, dir, SPEECH);
            video = RecognitionTaskTest.Videos.file;
            video.deleteOnExit();
        }
        // Other tests serve their own videos under the same Uri.
        RecognitionTaskTest.Videos.file = video;
        // Served on hits and misses alike, since each Robolectric test gets a fresh app that must
        // reach the video under RecognitionTaskTest.VIDEO.
        RecognitionTaskTest.serve(context, durationMs);
        // Cache hit: the fresh app's preferences are empty, so the snapshot has to be written back
        // before the cached Uri leads anywhere.
        if (projects.containsKey(route)) {
            for (Map.Entry<String, Map<String, ?>> file : saved.get(route).entrySet()) {
                SharedPreferences.Editor editor = context.getSharedPreferences(file.getKey(), Context.MODE_PRIVATE).edit();
                for (Map.Entry<String, ?> e : file.getValue().entrySet()) {
                    Object v = e.getValue();
                    // Dispatches on the boxed type; anything not matched is taken to be a string
                    // set, the one remaining type SharedPreferences stores.
                    if (v instanceof String) editor.putString(e.getKey(), (String) v);
                    else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                    else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                    else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                    else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                    else editor.putStringSet(e.getKey(), (Set<String>) v);
                }
                // commit() writes synchronously, so the project is readable as soon as the Uri is
                // returned.
                editor.commit();
            }
            return Uri.parse(projects.get(route));
        }
        // Cache miss from here on: the backend has to be running before the task starts.
        BackendServer.ensureRunning(context.getString(R.string.domain));
        CountDownLatch done = new CountDownLatch(1);
        RecognitionTask task = new RecognitionTask(context, RecognitionTaskTest.VIDEO, source, target, premium, RecognitionUnlockType.NONE, "");
        // prepare() has to succeed before any run method; a false return fails the calling test
        // here.
        assertTrue(task.prepare());
        // Only completion matters to the fixture; the progress callbacks are left empty.
        task.setListener(new RecognitionTask.Listener() {
            @Override public void onRecognitionComplete() { done.countDown(); }
            @Override public void onPercent(int percent, String message) { }
            @Override public void onStatus(int percent, String message) { }
            @Override public void onWordCount(int percent, String message) { }
            @Override public void onStepProgress(int percent, String message) { }
        });
        // Starts the chosen entry point, for example runPremiumRecognition for the "recognized"
        // route.
        run.accept(task);
        // Waits up to five minutes; await returns false on timeout, which fails the test instead
        // of hanging it.
        assertTrue(done.await(300, TimeUnit.SECONDS));
        // The task is shut down after it reports completion and before its project Uri and the
        // stored preferences are read.
        task.shutdown();
        String uri = task.getProjectFileUri();
        Map<String, Map<String, ?>> files = new HashMap<>();
        // listFiles returns null when the shared_prefs directory does not exist, and that case is
        // treated as no files.
        File[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File file : prefs == null ? new File[0] : prefs) {
            // Strips the .xml suffix to get the name getSharedPreferences expects, so a.xml
            // becomes a.
            String name = file.getName().replaceFirst("\\.xml$", "");
            // Copied into a new map, so the snapshot does not change when the preferences are
            // edited later.
            files.put(name, new HashMap<>(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
        }
        // Stored only after a full run, so a failed run leaves the route uncached and the next
        // caller tries again.
        saved.put(route, files);
        projects.put(route, uri);
        return Uri.parse(uri);
    }
}
