/*
 * Checks MediaInfoProvider against videos that the command-line ffmpeg makes: duration and stream
 * types for a content URI served through the content resolver, a silent video with only a video
 * stream, and null for a file that is not media. makeVideo is shared with VideoFrameExtractorTest.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.antonkarpenko.ffmpegkit.MediaInformation;
import com.antonkarpenko.ffmpegkit.StreamInformation;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 3 s, 320x240 blue video, with a sine tone when withAudio. */
    static File makeVideo(File dir, String name, boolean withAudio) throws Exception {
        File out = new File(dir, name);
        // The lavfi color source generates 3 s of solid blue at 320x240, with no input file.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=320x240:d=3"));
        // The sine input is also 3 s; -shortest stops at the shorter of the two inputs, and the
        // audio is encoded as AAC.
        if (withAudio) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=d=3", "-shortest", "-c:a", "aac"));
        // -y overwrites any earlier file of the same name.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-y", out.getAbsolutePath()));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    private static List<String> streamTypes(MediaInformation info) {
        List<String> types = new ArrayList<>();
        for (StreamInformation stream : info.getStreams()) types.add(stream.getType());
        return types;
    }

    @Test
    public void probesDurationAndStreamsOfAPickedContentUri() throws Exception {
        File video = makeVideo(context.getFilesDir(), "picked.mp4", true);
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // Robolectric's content resolver serves this URI from the file's stream, so the provider
        // can reach the bytes only through the resolver, not by a path.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new FileInputStream(video));

        MediaInformation info = MediaInfoProvider.Companion.getMediaInformation(context, uri);

        // The duration arrives as a string and must parse to about 3 s.
        assertEquals(3.0, Double.parseDouble(info.getDuration()), 0.1);
        assertEquals(Arrays.asList("video", "audio"), streamTypes(info));
    }

    @Test
    public void silentVideoHasNoAudioStreamAndANonVideoHasNoInformation() throws Exception {
        File silent = makeVideo(context.getFilesDir(), "silent.mp4", false);
        assertEquals(Arrays.asList("video"), streamTypes(MediaInfoProvider.Companion.getMediaInformation(context, Uri.fromFile(silent))));

        File text = new File(context.getFilesDir(), "notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        // A file with a video name but text content gives null, not an exception.
        assertNull(MediaInfoProvider.Companion.getMediaInformation(context, Uri.fromFile(text)));
    }
}
