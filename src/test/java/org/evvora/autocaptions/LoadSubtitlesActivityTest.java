/*
 * Checks that an SRT file picked on the load-subtitles screen reaches the caption editor as rows.
 * The path runs from the picker result to the started CaptionsEditActivity intent, and from that
 * intent to the built editor.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Loading an SRT file for a picked video opens the editor on its cues. */
@RunWith(RobolectricTestRunner.class)
public class LoadSubtitlesActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickedSrtFileOpensTheEditorWithItsCues() throws Exception {
        File srt = tmp.newFile("cues.srt");
        // Two cues, from 0.5 to 1.0 s and from 1.2 to 2.0 s, each followed by a blank line; their
        // texts are what rows 0 and 1 must show.
        Files.write(srt.toPath(), "1\n00:00:00,500 --> 00:00:01,000\nhello world\n\n2\n00:00:01,200 --> 00:00:02,000\ngood bye\n\n".getBytes("UTF-8"));
        // The screen starts with the video URI that CaptionsEditActivityTest.video gives for this
        // context.
        Intent start = new Intent(context, LoadSubtitlesActivity.class).putExtra(CaptionUtils.videoUri, CaptionsEditActivityTest.video(context));
        LoadSubtitlesActivity screen = Robolectric.buildActivity(LoadSubtitlesActivity.class, start).setup().get();
        screen.findViewById(R.id.buttonLoadSrt).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker result returns a file URI to the temporary file.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));

        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptionsEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built only from the intent the screen started, so the row asserts check
        // what that intent gives the editor.
        CaptionsEditActivity editor = Robolectric.buildActivity(CaptionsEditActivity.class, edit).setup().get();
        assertEquals("hello world", CaptionsEditActivityTest.row(editor, 0).getText().toString());
        assertEquals("good bye", CaptionsEditActivityTest.row(editor, 1).getText().toString());
    }
}
