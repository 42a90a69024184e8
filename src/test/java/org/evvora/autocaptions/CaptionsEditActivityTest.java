/*
 * Drives CaptionsEditActivity on a project saved in setUp: two lines of two 0.5 s words each, over
 * a 2 s red test video made by ffmpeg and described to the shadow metadata retriever. open()
 * starts the activity with the history key and the project's URI string. row() reads the text
 * cell, child 1, of a table row, while child 0 holds the row's start time. The tests cover the
 * loaded rows, the seek bar length, the time format, merging, SRT export through a create-document
 * request, and the placeholder row when the activity starts with only a video.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The classic editor on a project saved by the test for the test video. */
@RunWith(RobolectricTestRunner.class)
public class CaptionsEditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private ResultKeeper project;

    @Before
    public void setUp() throws Exception {
        project = new ResultKeeper(context, video(context), "en-US", CaptionUtils.undefinedValue);
        List<Record> records = new ArrayList<>();
        // t runs across both lines: "hello" 0–0.5, "world" 0.5–1.0, "good" 1.0–1.5 and "bye"
        // 1.5–2.0. Each line record is created at its first word's start.
        double t = 0;
        for (String line : new String[]{"hello world", "good bye"}) {
            Record record = new Record("", t, t);
            for (String word : line.split(" ")) {
                record.addSegment(new Record(word, t, t + 0.5), Record.STRING_END);
                t += 0.5;
            }
            records.add(record);
        }
        project.setRecords(records, false);
    }

    /** A 2 s 320x240 video, and the retriever's report of it; the player plays it without decoders. */
    static Uri video(Context context) throws Exception {
        File file = new File(context.getFilesDir(), "video.mp4");
        // A real encoded file is made because the player opens it. inheritIO sends ffmpeg's output
        // to the test console.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=320x240:d=2", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-y", file.getPath()).inheritIO().start().waitFor();
        Uri video = Uri.fromFile(file);
        // The values pair by index with the keys below: width 320, height 240, rotation 0 and
        // duration 2000 ms.
        String[] metadata = {"320", "240", "0", "2000"};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_DURATION};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, video), keys[i], metadata[i]);
        }
        return video;
    }

    private ActivityController<CaptionsEditActivity> open() {
        Intent intent = new Intent(context, CaptionsEditActivity.class)
                .putExtra(CaptionUtils.activityKey, "history").putExtra(CaptionUtils.projectUri, project.getUriString());
        return Robolectric.buildActivity(CaptionsEditActivity.class, intent).setup();
    }

    static TextView row(Activity activity, int index) {
        TableLayout table = activity.findViewById(R.id.tableLayout);
        // Each table row holds the time in child 0 and the text in child 1.
        return (TextView) ((TableRow) table.getChildAt(index)).getChildAt(1);
    }

    @Test
    public void savedProjectOpensWithItsRows() {
        CaptionsEditActivity activity = open().get();
        assertEquals(2, ((TableLayout) activity.findViewById(R.id.tableLayout)).getChildCount());
        assertEquals("hello world", row(activity, 0).getText().toString());
        assertEquals("good bye", row(activity, 1).getText().toString());
    }

    @Test
    public void readyPlayerWithoutVideoFormatSetsTheSeekBarToTheVideosLength() throws Exception {
        CaptionsEditActivity activity = open().get();
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        // Polls at most 3000 times 20 ms, about 60 s, idling the main looper each round so the
        // player's posted callbacks run.
        for (int i = 0; i < 3000 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // The seek bar maximum must be within 100 of the 2000 ms duration.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax(), 100);
    }

    @Test
    public void timeColumnShowsEachRowsStartWithItsMilliseconds() {
        List<Record> records = new ArrayList<>();
        // Each row's start time prints as HH:MM:SS.mmm with a dot. For example, 65.005 s prints as
        // 00:01:05.005.
        for (double start : new double[] {0.03, 1.8, 65.005}) {
            Record record = new Record("", start, start);
            record.addSegment(new Record("word", start, start + 0.5), Record.STRING_END);
            records.add(record);
        }
        // Replaces the records saved in setUp before the activity opens.
        project.setRecords(records, false);
        CaptionsEditActivity activity = open().get();
        TableLayout table = activity.findViewById(R.id.tableLayout);
        String[] expected = {"00:00:00.030", "00:00:01.800", "00:01:05.005"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void mergingTheTappedRowWithTheNextSavesOneRecordWithBothWords() {
        ActivityController<CaptionsEditActivity> controller = open();
        TextView first = row(controller.get(), 0);
        ((Spanned) first.getText()).getSpans(0, 5, ClickableSpan.class)[0].onClick(first);
        controller.get().findViewById(R.id.btnMoveDownRow).performClick();
        // The test relies on pausing to save the project. A new ResultKeeper then reads it back
        // from the URI.
        controller.pause();

        List<Record> saved = new ResultKeeper(context, Uri.parse(project.getUriString())).getRecords();
        assertEquals(1, saved.size());
        assertEquals("hello world good bye", saved.get(0).getText());
        // All four words survive the merge as the record's segments.
        assertEquals(4, saved.get(0).getWords().size());
    }

    @Test
    public void saveSrtWritesTheRowsToTheCreatedDocument() throws Exception {
        CaptionsEditActivity activity = open().get();
        // Lets the main looper run its first 2 s of delayed work before the menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(activity).clickMenuItem(R.id.save_srt_file);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());

        File out = tmp.newFile("out.srt");
        // The SRT takes each row's span from its first to its last word: 0–1 s and 1–2 s.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1\n00:00:00,000 --> 00:00:01,000 \nhello world\n\n2\n00:00:01,000 --> 00:00:02,000 \ngood bye\n\n",
                new String(Files.readAllBytes(out.toPath()), "UTF-8"));

        // A document that can't be written closes the progress dialog and says so
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clickMenuItem(R.id.save_srt_file);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A folder URI cannot be opened for writing, so the second save fails. The progress dialog
        // must close and the error text must appear as a toast.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tmp.newFolder())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freshStartWithoutProjectShowsThePlaceholderRowAndPauses() throws Exception {
        // Started with only a video URI and no project, the table's first row shows the
        // new_sentence text.
        Intent intent = new Intent(context, CaptionsEditActivity.class).putExtra(CaptionUtils.videoUri, video(context));
        ActivityController<CaptionsEditActivity> controller = Robolectric.buildActivity(CaptionsEditActivity.class, intent).setup();
        assertEquals(context.getString(R.string.new_sentence), row(controller.get(), 0).getText().toString());
        // Runs pause, stop and destroy, so a start without a project must also shut down without
        // error.
        controller.pause().stop().destroy();
    }
}
