/*
 * Shares a video into ShareReceiverActivity and follows the share to SharedVideoOptionsActivity.
 * It waits until that screen's import ends, then checks where each button leads through
 * HistoryActivity. The import's copy is expected as the media store's first row, COPY. Before each
 * test, the source video's real duration is registered for that uri with the metadata shadow, so
 * reading the copy's duration gives a real value. The context and temporary folder come from
 * ExportFixture.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.evvora.autocaptions.services.ExportFixture;
import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest extends ExportFixture {
    /** The copy an import makes: the media store's first row. */
    private static final Uri COPY = ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1);

    @Before
    public void copyReportsTheVideosDuration() throws Exception {
        MediaMetadataRetriever video = new MediaMetadataRetriever();
        video.setDataSource(context, RecognitionTaskTest.VIDEO);
        // Reads the duration from the real video and registers it as the copy's duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, COPY), MediaMetadataRetriever.METADATA_KEY_DURATION,
                video.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    private static Intent send(Uri video) {
        // A single-video ACTION_SEND with the uri in EXTRA_STREAM, as a sharing app would send it.
        return new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video);
    }

    /** Shares the video, opens the options screen the share leads to and waits until its import has ended. */
    private Activity share(Uri video) throws InterruptedException {
        Activity receiver = Robolectric.buildActivity(ShareReceiverActivity.class, send(video)).setup().get();
        Intent options = shadowOf(receiver).getNextStartedActivity();
        assertEquals(SharedVideoOptionsActivity.class.getName(), options.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SharedVideoOptionsActivity.class, options).setup().get();
        long end = System.currentTimeMillis() + 60_000;
        // Waits until the subtitles button is enabled, when the import succeeded, or until the
        // screen finishes, when it was refused. The wait gives up after 60 seconds.
        while (!screen.findViewById(R.id.buttonSharedVideoSubtitles).isEnabled() && !screen.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return screen;
    }

    @Test
    public void sharedVideoIsCopiedAndSubtitlesOpenTheSourceLanguageScreenWithIt() throws Exception {
        Activity screen = share(RecognitionTaskTest.VIDEO);
        screen.findViewById(R.id.buttonSharedVideoSubtitles).performClick();

        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // The copy has the same byte length as speech.mp4 in the temporary folder.
        assertEquals(new File(tmp.getRoot(), "speech.mp4").length(), Media.file(COPY).length());
        ActivityController<HistoryActivity> list = Robolectric.buildActivity(HistoryActivity.class, history).setup();
        // On creation, HistoryActivity passes the shared copy on to OriginalLanguageActivity, with
        // translate false for the subtitles button.
        Intent language = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(OriginalLanguageActivity.class.getName(), language.getComponent().getClassName());
        assertEquals(COPY, language.getParcelableExtra(CaptionUtils.videoUri));
        assertFalse(language.getBooleanExtra(CaptionUtils.translate, true));

        // Recreated (rotation, process restore), the screen does not open it again.
        list.recreate();
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void translateSharedWhileTheHistoryIsOpenOpensTheSourceLanguageScreenWithTheTranslateFlag() throws Exception {
        // The history is already open here, so the share reaches it through newIntent and not
        // through a fresh launch.
        ActivityController<HistoryActivity> list = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity screen = share(RecognitionTaskTest.VIDEO);
        screen.findViewById(R.id.buttonSharedVideoTranslate).performClick();

        list.newIntent(shadowOf(screen).getNextStartedActivity());
        Intent language = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(COPY, language.getParcelableExtra(CaptionUtils.videoUri));
        assertTrue(language.getBooleanExtra(CaptionUtils.translate, false));
    }

    @Test
    public void videoAlreadyInAProjectOpensThatProjectInTheOpenHistory() throws Exception {
        // Saves a one-record project for the same video, in en-US with no translation, so the
        // share finds an existing project.
        ResultKeeper project = new ResultKeeper(context, RecognitionTaskTest.VIDEO, "en-US", CaptionUtils.undefinedValue);
        project.saveRecords(Arrays.asList(new Record("hello world", 0.2, 1.2)), false);
        ActivityController<HistoryActivity> list = Robolectric.buildActivity(HistoryActivity.class).setup();

        Activity screen = share(RecognitionTaskTest.VIDEO);
        screen.findViewById(R.id.buttonSharedVideoOpenExisting).performClick();

        list.newIntent(shadowOf(screen).getNextStartedActivity());
        Intent editor = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(CaptionsEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor opens that project by its name, and the imported copy is deleted because it
        // is not needed.
        assertEquals(project.getName(), editor.getStringExtra(CaptionUtils.projectUri));
        assertFalse(Media.file(COPY).exists());
    }

    @Test
    public void shareOfTwoVideosIsRefused() {
        // ACTION_SEND_MULTIPLE with two uris, even when both are the same video.
        Intent two = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(RecognitionTaskTest.VIDEO, RecognitionTaskTest.VIDEO)));
        Activity receiver = Robolectric.buildActivity(ShareReceiverActivity.class, two).setup().get();

        // The receiver finishes with the single-video toast and starts nothing.
        assertTrue(receiver.isFinishing());
        assertNull(shadowOf(receiver).getNextStartedActivity());
        assertEquals(context.getString(R.string.share_single_video_only), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoWithoutAudioEndsWithItsMessage() throws Exception {
        File silent = new File(tmp.getRoot(), "silent.mp4");
        // ffmpeg writes a one-second red 320x240 video with no audio stream. waitFor blocks until
        // the file is complete, so ffmpeg must be on the PATH.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=320x240:d=1", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-y", silent.getPath()).inheritIO().start().waitFor();

        Activity screen = share(Uri.fromFile(silent));

        // The import ends by finishing the screen with the no-audio toast, and leaves no copy
        // behind.
        assertTrue(screen.isFinishing());
        assertEquals(context.getString(R.string.no_audio_in_file), ShadowToast.getTextOfLatestToast());
        assertFalse(Media.file(COPY).exists());
    }
}
