/*
 * Base class for the export and dub tests. Before each test it writes the speech video into a temp
 * folder, resets Media and registers it under the MediaStore authority, grants the notification
 * permission and subscribes to the service's local broadcasts. Media keeps inserted rows in
 * insertion order, numbers them from 1 and backs each one with an .mp4 file in dir, so a test can
 * read back both the metadata written and the file bytes. project() saves a two-caption project,
 * await() pumps the main looper until a condition holds, and ffprobe() reports an output's
 * streams.
 */
package org.evvora.autocaptions.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the export and dub tests share: the test video, a saved project, the media store, the service broadcasts. */
public abstract class ExportFixture {
    /** The device's media store: each inserted row keeps its values and a file of its own. */
    public static class Media extends ContentProvider {
        /**
         * Static state outlives each test, so setUp clears it before the provider is registered
         * again.
         */
        static final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
        static File dir;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the current row count plus one, so the first insert gets 1 and the second
            // gets 2.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            // Copies the values, so later changes by the caller do not alter the stored row.
            rows.put(row, new ContentValues(values));
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // Checked exceptions from open are rethrown unchecked, because this override declares
            // none.
            try {
                return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the new values into the existing row, so columns written earlier are kept.
            rows.get(uri).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes the backing file, and reports 1 only when the row existed.
            file(uri).delete();
            return rows.remove(uri) != null ? 1 : 0;
        }

        /**
         * A row whose last path segment is 5 maps to 5.mp4 in dir.
         */
        public static File file(Uri row) { return new File(dir, row.getLastPathSegment() + ".mp4"); }
        @Override
        public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds one row with exactly the requested columns taken from the stored values; a
            // column never written comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(rows.get(uri).get(column));
            }
            return cursor;
        }
        @Override
        public String getType(Uri uri) { return "video/mp4"; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final Application context = RuntimeEnvironment.getApplication();
    /**
     * Wrapped as a synchronized list so it can be read while broadcasts add to it.
     */
    final List<String> updates = Collections.synchronizedList(new ArrayList<>());
    long durationMs;

    @Before
    public void setUp() throws Exception {
        // Video length in milliseconds, for tests to compare outputs against.
        durationMs = RecognitionTaskTest.speechVideo(context, tmp.getRoot());
        Media.rows.clear();
        // A fresh folder per test holds the row files.
        Media.dir = tmp.newFolder("media");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Grants POST_NOTIFICATIONS so the service can post its notification during the test.
        shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Keeps only the extra keys, not their values, so tests check which kinds of
                // update arrived.
                updates.addAll(intent.getExtras().keySet());
            }
        }, new IntentFilter("ForegroundServiceUpdates"));
    }

    /** A project of the test video with two captions, saved through ResultKeeper. */
    static String project(Context context) {
        ResultKeeper project = new ResultKeeper(context, RecognitionTaskTest.VIDEO, "en-US", CaptionUtils.undefinedValue);
        // Two adjacent captions, from 0.2 to 1.2 s and from 1.2 to 2.0 s, the second starting
        // where the first ends.
        project.saveRecords(Arrays.asList(new Record("hello world", 0.2, 1.2), new Record("this is a test", 1.2, 2.0)), false);
        // Returns getName() rather than a Uri string.
        return project.getName();
    }

    /** Runs the main looper until the condition holds (the workers post their broadcasts there). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after three minutes; each pass idles the looper and then sleeps 50 ms so worker
        // threads can make progress.
        long end = System.currentTimeMillis() + 180_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String ffprobe(File file, String entries) throws Exception {
        // stderr is merged into stdout so any error text shows in the result, and trim() drops the
        // trailing newline.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
