/*
 * Drives TranscodeActivity end to end on the speech video. A one-caption project is saved, the
 * screen is started with the extras the editor sends, and the test waits until the play button
 * shows and clicks it. The written output is then inspected with the external ffprobe tool. Media
 * is registered under the MediaStore authority, so the output lands in a temporary file the test
 * can probe. Both tests run the same helper with a different save mode and expect the same stream
 * layout.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old transcode screen burns a project's captions into the test video. */
@RunWith(RobolectricTestRunner.class)
public class TranscodeActivityTest {
    /** The media store: the new video entry is a file of the test. */
    public static class Media extends ContentProvider {
        /**
         * Target of every openFile call; it is set per test to a file in the temporary folder
         * before the provider is registered.
         */
        static File file;

        /**
         * Every insert gets row id 1, so every write through the returned Uri ends up in the
         * single file above.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        /**
         * Opens that one file in whatever mode the caller asks; parseMode turns strings such as
         * "rw" into open flags.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Updates are accepted and ignored, and one changed row is reported.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override
        public boolean onCreate() { return true; }
        /**
         * Every query returns one row holding only a display name, whatever projection was asked
         * for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"VIDEO_1.mp4"});
            return cursor;
        }
        @Override
        public String getType(Uri uri) { return "video/mp4"; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the screen with the extras the editor passes; returns the output's ffprobe report once it shows play. */
    private String transcode(int saveMode) throws Exception {
        // Writes the speech video into the temporary folder and returns its length in
        // milliseconds, which becomes the caption's end.
        long durationMs = RecognitionTaskTest.speechVideo(context, tmp.getRoot());
        Media.file = tmp.newFile("out.mp4");
        // Registered after Media.file is set, because openFile reads that field.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ResultKeeper project = new ResultKeeper(context, RecognitionTaskTest.VIDEO, "en-US", CaptionUtils.undefinedValue);
        // One caption spanning the whole video: with durationMs 4000 it runs from 0.0 to 4.0
        // seconds.
        project.setRecords(new ArrayList<>(Collections.singletonList(new Record("hello world", 0.0, durationMs / 1000.0))), false);
        HashMap<String, Integer> settings = new HashMap<>();
        settings.put(CaptionUtils.size, 0);
        settings.put(CaptionUtils.color, Color.GRAY);
        project.setParameters(settings);

        Intent intent = new Intent(context, TranscodeActivity.class).putExtra(CaptionUtils.videoUri, RecognitionTaskTest.VIDEO)
                .putExtra(CaptionUtils.preparedCaptions, project.getUriString()).putExtra(CaptionUtils.saveMode, saveMode);
        TranscodeActivity activity = Robolectric.buildActivity(TranscodeActivity.class, intent).setup().get();
        View play = activity.findViewById(R.id.imageButtonPlay);
        // Polls up to 1200 times, each time with 100 ms of wall clock and 100 ms of looper time,
        // so the transcode gets about two minutes to finish and show play.
        for (int i = 0; i < 1200 && play.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails here if play never became visible.
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The click starts a view intent for the output, and its Uri has to belong to the media
        // store authority.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MediaStore.AUTHORITY, view.getData().getAuthority());
        // ffprobe prints one csv line per stream with codec type, width and height, for example
        // video,320,240 for the video stream.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", Media.file.getPath()).start();
        // Reads ffprobe's stdout to the end; stderr is not read, and with -v error it would carry
        // only errors.
        return new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void directTranscodeWritesTheOutputVideo() throws Exception {
        // Save mode 0 has to yield a 320x240 video stream plus an audio stream.
        String streams = transcode(0);
        assertTrue(streams, streams.contains("video,320,240") && streams.contains("audio"));
    }

    @Test
    public void emergencyModeReencodesThenMuxesTheAudioBackIn() throws Exception {
        // Save mode 1 has to yield the same stream layout as mode 0.
        String streams = transcode(1);
        assertTrue(streams, streams.contains("video,320,240") && streams.contains("audio"));
    }
}
