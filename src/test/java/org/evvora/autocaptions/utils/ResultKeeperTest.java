/*
 * Round-trips two projects through ResultKeeper. It saves records, style options and a preset,
 * lists the projects newest first, reads one back by its name as a URI, derives project info and
 * duration labels, and deletes one. The picked videos come from the test provider below, and their
 * durations come from Robolectric's metadata retriever shadow.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ResultKeeperTest {
    /** Picked videos: every one exists, named by its last path segment, 1234 bytes. */
    public static class Videos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the requested columns and one row, so every URI looks like an
            // existing file.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(OpenableColumns.SIZE) ? (Object) 1234L : uri.getLastPathSegment();
            }
            cursor.addRow(row);
            return cursor;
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

    private final Context context = RuntimeEnvironment.getApplication();

    private Uri video(String name, String durationMs) {
        Uri uri = Uri.parse("content://test.videos/" + name);
        // The duration is registered for this exact URI, so a MediaMetadataRetriever opened on it
        // reports the value, in milliseconds as a string.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return uri;
    }

    @Test
    public void twoProjectsRoundTripNewestFirstAndOneIsDeleted() {
        // The provider is registered before any project is made, because the project's title and
        // size come from it.
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        ResultKeeper first = new ResultKeeper(context, video("first.mp4", "65000"), "en-US", CaptionUtils.undefinedValue);
        // A new project with no saved records is not complete yet.
        assertFalse(first.getProjectInfo().isComplete());
        first.saveRecords(Arrays.asList(new Record("hello there", 0.0, 1.5), new Record("second line", 1.5, 3.0)), false);
        HashMap<String, Integer> options = new HashMap<>();
        options.put(CaptionUtils.size, 2);
        options.put(CaptionUtils.color, 0xFF102030);
        first.saveStyleOptions(options);
        first.savePreset(RecordChecks.Preset.BOX);
        ResultKeeper second = new ResultKeeper(context, video("second.mp4", "3725000"), "es-ES", "en-US");
        second.saveRecords(Arrays.asList(new Record("hola", 0.0, 1.0)), false);

        List<String> projects = ResultKeeper.getProjectUris(context);
        // second was created last, so it is listed first.
        assertEquals(Arrays.asList(second.getName(), first.getName()), projects);

        // A project's name doubles as the URI that reopens it; index 1 is first.
        ResultKeeper reread = new ResultKeeper(context, Uri.parse(projects.get(1)));
        assertEquals(Uri.parse("content://test.videos/first.mp4"), reread.getVideoUri());
        assertEquals(2, reread.getRecords().size());
        assertEquals("second line", reread.getRecords().get(1).getText());
        assertEquals(3.0, reread.getRecords().get(1).getEnd(), 1e-9);
        assertEquals(2, reread.getStyleOptions().get(CaptionUtils.size));
        assertEquals(0xFF102030, reread.getStyleOptions().get(CaptionUtils.color));
        assertEquals(RecordChecks.Preset.BOX, reread.getPreset());
        assertEquals("en-US", reread.getMetadata().get(CaptionUtils.languageOriginal));
        // 65000 ms is 65 s, which shows as "1:05".
        assertEquals("1:05", reread.getMetadata().get(CaptionUtils.videoDuration));
        ResultKeeper.ProjectInfo info = reread.getProjectInfo();
        // Once records are saved the project counts as complete.
        assertTrue(info.isComplete());
        assertEquals("first.mp4", info.getTitle());
        // The title and size come from the provider's row, and the duration from the metadata
        // registered above.
        assertEquals(1234L, info.getSizeBytes());
        assertEquals(65000L, info.getDurationMs());
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, which shows as "1:02:05" once an hour is
        // reached.
        assertEquals("1:02:05", new ResultKeeper(context, Uri.parse(projects.get(0))).getMetadata().get(CaptionUtils.videoDuration));

        // Index 0 of the newest-first list is second.
        ResultKeeper.deleteProject(context, 0);
        assertEquals(Arrays.asList(first.getName()), ResultKeeper.getProjectUris(context));
        // A deleted project reopened by its name has no records.
        assertNull(new ResultKeeper(context, Uri.parse(second.getName())).getRecords());
    }
}
