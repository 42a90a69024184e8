/*
 * Checks how the saved-projects adapter shows its cards: each card starts collapsed with its
 * project's first record, expands and collapses independently of the others, and reports a tap on
 * its text, not on the card, through the listener with the adapter position. project() saves a
 * project through ResultKeeper for a video URI and returns the keeper's URI string, which is what
 * the adapter receives. The list must be laid out on the main looper before its holders can be
 * looked up.
 */
package app.captions.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExistingSubtitlesAdapterTest {
    /** A project saved for a video of the given name, one record per line. */
    static String project(Context context, String video, String... lines) {
        // The video file is never created. Its URI only keys the shadow metadata and the keeper,
        // so the duration has to be registered before the keeper is built.
        Uri uri = Uri.fromFile(new File(context.getFilesDir(), video));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ResultKeeper keeper = new ResultKeeper(context, uri, "en-US", CaptionUtils.undefinedValue);
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            // Record i spans i to i+1 seconds, so "one" gets 0–1 and "two" gets 1–2.
            records.add(new Record(lines[i], (double) i, i + 1.0));
        }
        keeper.setRecords(records, false);
        return keeper.getUriString();
    }

    @Test
    public void eachCardExpandsOnItsOwnAndItsTextOpensItsProject() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = Arrays.asList(project(activity, "a.mp4", "one", "two"), project(activity, "b.mp4", "three"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ExistingSubtitlesAdapter adapter = new ExistingSubtitlesAdapter(activity, paths);
        List<Integer> opened = new ArrayList<>();
        adapter.setListener((view, position) -> opened.add(position));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending layout so that holders exist for positions 0 and 1 before they are
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ExistingSubtitlesAdapter.SubtitlesViewHolder first = (ExistingSubtitlesAdapter.SubtitlesViewHolder) list.findViewHolderForAdapterPosition(0);
        ExistingSubtitlesAdapter.SubtitlesViewHolder second = (ExistingSubtitlesAdapter.SubtitlesViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("one", first.text.getText().toString());
        assertEquals("three", second.text.getText().toString());

        // Clicking both cards expands each one. Expanded text lists every record on its own line
        // and ends with a "..." line, for example "one\ntwo\n...".
        first.card.performClick();
        second.card.performClick();
        assertEquals("one\ntwo\n...", first.text.getText().toString());
        assertEquals("three\n...", second.text.getText().toString());
        // A second click collapses only the first card, so expansion is kept per card and not
        // shared.
        first.card.performClick();
        assertEquals("one", first.text.getText().toString());
        assertEquals("three\n...", second.text.getText().toString());

        // Only the text tap reaches the listener, and it carries position 1. The earlier card
        // clicks added nothing to the list.
        second.text.performClick();
        assertEquals(Arrays.asList(1), opened);

        // The expanded holder, rebound to another project as when the list scrolls, starts collapsed
        adapter.onBindViewHolder(second, 0);
        assertEquals("one", second.text.getText().toString());
        second.card.performClick();
        assertEquals("one\ntwo\n...", second.text.getText().toString());
    }
}
