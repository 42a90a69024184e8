/*
 * Checks VideoFrameExtractor on a 3 s, 320x240 clip made by MediaInfoProviderTest. A time of -1
 * gives the middle frame together with the duration, a given time gives that frame with 0, and a
 * missing file gives null.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.antonkarpenko.ffmpegkit.MediaInformation;

import java.io.File;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameExtractorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void extractsTheMiddleFrameWithTheDurationOrAFrameAtAGivenTime() throws Exception {
        Uri video = Uri.fromFile(MediaInfoProviderTest.makeVideo(context.getFilesDir(), "clip.mp4", true));

        // With -1, the frame comes at full source size, and the second value is the 3000 ms
        // duration.
        Pair<Bitmap, Long> middle = VideoFrameExtractor.Companion.extractFrame(context, video, -1L);
        assertEquals(320, middle.getFirst().getWidth());
        assertEquals(240, middle.getFirst().getHeight());
        assertEquals(3000L, (long) middle.getSecond());

        Pair<Bitmap, Long> atOneSecond = VideoFrameExtractor.Companion.extractFrame(context, video, 1000L);
        // With an explicit time, the second value is 0 instead of the duration.
        assertEquals(0L, (long) atOneSecond.getSecond());
        // A file that does not exist gives null, not an exception.
        assertNull(VideoFrameExtractor.Companion.extractFrame(context, Uri.fromFile(new File(context.getFilesDir(), "missing.mp4")), -1L));
    }
}
