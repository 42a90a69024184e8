/*
 * Dubs a generated three-second video through SpeechSynthesisTask with a two-cue SRT file and the
 * backend server. The test class is its own listener, recording progress strings, percentages and
 * completion. Every test goes through run, which builds the task, sets the listener, starts the
 * task and waits for onSynthesisComplete. finish then gives the output Uri on success or throws on
 * failure. Success cases check the muxed streams and audio length with ffprobe, and failure cases
 * check that no output file is left.
 */
package org.evvora.autocaptions.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import org.evvora.autocaptions.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dubbing a video through the server's TTS task (the replacement server on this machine). */
@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesisTaskTest implements SpeechSynthesisTask.Listener {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One completion per test; JUnit makes a new instance for each test method, so the latch is
     * never reused.
     */
    private final CountDownLatch completed = new CountDownLatch(1);
    /**
     * Copy-on-write lists, so callbacks from other threads can add while assertions read.
     */
    private final List<String> progress = new CopyOnWriteArrayList<>();
    private final List<Integer> percents = new CopyOnWriteArrayList<>();
    private File video;
    private Uri srt;
    private File output;

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureRunning(context.getString(R.string.domain));
        video = new File(tmp.getRoot(), "video.mp4");
        // A 3 s blue video with a 3 s sine tone as mp3 audio, so the source audio codec differs
        // from the aac expected in the output.
        exec("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=320x240:d=3", "-f", "lavfi", "-i", "sine=d=3",
                "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "libmp3lame", "-y", video.getPath());
        File srtFile = tmp.newFile("captions.srt");
        // Two cues, 0.2–1.4 s and 1.6–3.0 s, both inside the video's 3 s.
        Files.writeString(srtFile.toPath(), "1\n00:00:00,200 --> 00:00:01,400\nHello there\n\n2\n00:00:01,600 --> 00:00:03,000\nGood bye\n\n",
                StandardCharsets.UTF_8);
        srt = Uri.fromFile(srtFile);
        output = new File(tmp.getRoot(), "dubbed.mp4");
    }

    @Override
    public void onSynthesisComplete() {
        completed.countDown();
    }

    @Override
    public void onProgress(int progress, String info) {
        // Stored as "progress info", e.g. "80 Voice-over: uploading the audio", the exact string
        // the first test looks for.
        this.progress.add(progress + " " + info);
    }

    @Override
    public void onPercent(int percentage) {
        percents.add(percentage);
    }

    private SpeechSynthesisTask run(File media, String language) throws Exception {
        SpeechSynthesisTask task = new SpeechSynthesisTask(context, Uri.fromFile(media), srt, language, Uri.fromFile(output));
        task.setListener(this);
        task.start();
        // Failed syntheses also reach completion within the 120 s, since the failure tests call
        // run and then finish.
        assertTrue(completed.await(120, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void dubbedVideoHasTheVideoAndSynthesisedAudioOfItsLength() throws Exception {
        SpeechSynthesisTask task = run(video, "en");

        // finish returns the very Uri given as the output.
        assertEquals(Uri.fromFile(output), task.finish());
        // The video's own audio is mp3; the synthesised one is aac.
        assertEquals("h264,video\naac,audio", exec("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type", "-of", "csv=p=0", output.getPath()).trim());
        String audioDuration = exec("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", output.getPath());
        // The audio must last within 0.3 s of 3.0 s, i.e. between 2.7 and 3.3 s.
        assertEquals(3.0, Double.parseDouble(audioDuration.trim()), 0.3);
        assertTrue(progress.toString(), progress.contains("80 Voice-over: uploading the audio"));
        // Both 5 and 90 must have been reported at some point.
        assertTrue(percents.toString(), percents.contains(5) && percents.contains(90));
        task.cleanup();
    }

    @Test
    public void videoWithPcmAudioIsDubbed() throws Exception {
        File mov = new File(tmp.getRoot(), "camera.mov");
        // The video stream is copied, and the audio is re-encoded as 16-bit PCM in a mov
        // container.
        exec("ffmpeg", "-v", "error", "-i", video.getPath(), "-c:v", "copy", "-c:a", "pcm_s16le", "-y", mov.getPath());

        assertEquals(Uri.fromFile(output), run(mov, "en").finish());
    }

    @Test
    public void languageWithoutVoiceFailsTheTaskAndLeavesNoOutput() throws Exception {
        // A language code with no voice.
        assertFailsWithoutOutput(run(video, "xx-XX"));
    }

    @Test
    public void mediaWithoutVideoStreamFailsTheMuxAndLeavesNoOutput() throws Exception {
        File audioOnly = new File(tmp.getRoot(), "audio.mp4");
        // Audio only, so the mux has no video stream to take.
        exec("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=d=3", "-c:a", "aac", "-y", audioOnly.getPath());

        assertFailsWithoutOutput(run(audioOnly, "en"));
    }

    private void assertFailsWithoutOutput(SpeechSynthesisTask task) {
        try {
            // Any exception passes; only the absence of the output file is then checked.
            task.finish();
            fail("finish() gave an output Uri for a failed synthesis");
        } catch (Exception expected) {
            assertFalse(output.exists());
        }
    }

    private static String exec(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
