/*
 * Tests the app's task clients and storage end to end. Each task test uploads generated input
 * through UploadTask, starts a task with FastApiClient, polls until the output object appears, and
 * then checks the output's content, the task status, or both. Audio is made by running espeak-ng
 * and ffmpeg as external processes, so those tools must be on the path. Storage calls go through
 * off so that they run on a worker thread. A task is identified by the name of its uploaded input
 * object, which is also the name of its output object.
 */
package app.fastapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.captions.tasks.FirebaseBlob;
import app.captions.tasks.UploadTask;
import backend.BackendServer;
import org.evvora.autocaptions.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The task API and the storage, through the app's clients, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BackendTasksTest {
    /**
     * One shared mapper parses every JSON body, both storage text and HTTP responses.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * The folder and every file made in it are deleted after each test, so generated audio never
     * leaks between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private FastApiClient client;

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, so each test gets a fresh client built on the application
        // context.
        context = RuntimeEnvironment.getApplication();
        // The server call comes before the client is built, and it uses the same domain resource
        // the app's URLs are made from.
        BackendServer.ensureRunning(context.getString(R.string.domain));
        client = new FastApiClient(context);
    }

    @Test
    public void asrTaskOnEnglishSpeechGivesItsWordsWithTimes() throws Exception {
        String link = upload(speech("hello world this is a test"), "asr_input");
        FirebaseBlob output = run(TaskType.PREMIUM_ASR, params("link", link, "param1", "user", "language", "en-US", "version", "205"), "asr_output", link);

        // The output is expected as an object whose result array holds one entry per recognized
        // word, each with word, start and end fields.
        JsonNode words = JSON.readTree(off(output::readText)).get("result");
        boolean heard = false;
        for (JsonNode word : words) {
            // Recognition may garble some words, so hearing any one of the four listed words is
            // enough.
            heard |= List.of("hello", "world", "this", "test").contains(word.get("word").asText());
            // Times are in seconds; six words spoken at 150 words per minute take about 2.4 s, so
            // every word must end before 3.0.
            assertTrue(word.get("start").asDouble() < word.get("end").asDouble() && word.get("end").asDouble() < 3.0);
        }
        assertTrue(words.toString(), heard);
        // The output is deleted before finish is called, so the last assertion only checks that
        // the object is still gone after finish.
        off(() -> { output.delete(); return null; });
        assertTrue(client.finish(TaskType.PREMIUM_ASR, link));
        assertFalse(off(output::exists));
    }

    @Test
    public void ttsTaskOnTwoCueSrtGivesAudioAsLongAsTheSrt() throws Exception {
        String audio = upload(speech("hello"), "tts_input");
        // The last cue ends at 00:00:04,000, which is why the dub is expected to last 4.0 s.
        String srt = upload("1\n00:00:00,500 --> 00:00:02,000 \nHello there\n\n2\n00:00:02,500 --> 00:00:04,000 \nGood bye\n\n"
                .getBytes(StandardCharsets.UTF_8), "tts_input");
        FirebaseBlob output = run(TaskType.PREMIUM_TTS, params("link_audio", audio, "link_srt", srt, "language", "en-US", "version", "205"), "tts_output", audio);

        File dub = tmp.newFile("dub.m4a");
        off(() -> { output.writeTo(dub.getPath()); return null; });
        // With csv=p=0, ffprobe prints only the duration number, such as 4.02, which parseDouble
        // reads once trimmed.
        String duration = exec("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", dub.getPath());
        // The tolerance of 0.3 s allows for audio encoder padding and frame rounding.
        assertEquals(4.0, Double.parseDouble(duration.trim()), 0.3);
    }

    @Test
    public void translateTaskGivesSpanishSentences() throws Exception {
        // The input is a JSON array of sentences; the result must hold one entry per sentence, in
        // the same order.
        String link = upload("[\"Hello world.\",\"The weather is nice today.\"]".getBytes(StandardCharsets.UTF_8), "translation_input");
        FirebaseBlob output = run(TaskType.TRANSLATE, params("link", link, "language_in", "en", "language_out", "es", "use_gpu", "false"), "translation_output", link);

        JsonNode result = JSON.readTree(off(output::readText)).get("result");
        assertEquals(2, result.size());
        assertEquals("Hola Mundo.", result.get(0).get("sentence").asText());
        // The second sentence is checked only for a key word, because several Spanish wordings are
        // acceptable.
        assertTrue(result.get(1).get("sentence").asText().contains("tiempo"));
    }

    @Test
    public void taskInLanguageWithoutModelFails() throws Exception {
        String link = upload(speech("bonjour"), "asr_input");
        FirebaseBlob output = run(TaskType.PREMIUM_ASR, params("link", link, "language", "fr-FR", "version", "205"), "asr_output", link);

        // A failed task still writes its output object, so run returns normally, and the failure
        // is read from its text.
        assertEquals("[fail]", off(output::readText));
        TaskStatus status = client.status(TaskType.PREMIUM_ASR, link);
        assertTrue(status.isFailed());
        assertTrue(status.getMessage().contains("fr-FR"));
    }

    @Test
    public void statusOfUnknownIdIsUnknownAndForTranslationUnsupported() throws Exception {
        TaskStatus status = client.status(TaskType.PREMIUM_TTS, "no-such-task");
        assertEquals(TaskStatus.State.UNKNOWN, status.getState());
        assertEquals("Task not found", status.getMessage());
        // For translation the client reports the status call as unsupported, not as an unknown
        // task.
        assertTrue(client.status(TaskType.TRANSLATE, "no-such-task").isUnsupported());
    }

    @Test
    public void lowerCaseStatesAreReadUnderATurkishLocale() {
        Locale saved = Locale.getDefault();
        // Under Turkish case rules, upper-casing "i" gives a dotted capital, so "in_progress" and
        // "failed" would not match state names if they were upper-cased with the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(TaskStatus.State.PROGRESS, TaskStatus.parseState("in_progress"));
            assertEquals(TaskStatus.State.FAILURE, TaskStatus.parseState("failed"));
        } finally {
            // The default locale is global to the JVM, so it is restored even if an assertion
            // fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void purchasesAreListedUntilInsertedOncePerUser() throws Exception {
        // A random user id keeps purchases inserted by earlier runs from showing up; %s is filled
        // with the user's non-subscription purchases.
        String user = "{\"subscriber\":{\"original_app_user_id\":\"" + UUID.randomUUID() + "\",\"non_subscriptions\":%s}}";
        String none = String.format(user, "{}");
        assertEquals(0, post(ApiUrls.getPurchasesCheckUrl(context), none).get("items").size());

        String one = String.format(user, "{\"10minutes\":[{\"id\":\"t1\"}]}");
        assertEquals("10minutes", post(ApiUrls.getPurchasesCheckUrl(context), one).get("items").get(0).get("sku").asText());
        // Insert answers with the purchases it stored, here the one 10minutes item.
        assertEquals(1, post(ApiUrls.getPurchasesInsertUrl(context), one).get("items").size());
        // Once inserted, the same purchase is no longer listed by check.
        assertEquals(0, post(ApiUrls.getPurchasesCheckUrl(context), one).get("items").size());
    }

    /** Starts the task and polls as the app's pollers do, until its output object exists. */
    private FirebaseBlob run(TaskType type, Map<String, String> params, String outputBucket, String id) throws Exception {
        // Only PREMIUM_ASR goes through startV3; every other type goes through start.
        if (type == TaskType.PREMIUM_ASR) {
            client.startV3(type, params);
        } else {
            client.start(type, params);
        }
        FirebaseBlob output = new FirebaseBlob(outputBucket, id);
        // Polling stops after 300 rounds of about 200 ms, roughly one minute. If the output is
        // still missing then, it is returned anyway and the caller's read fails.
        for (int i = 0; i < 300 && !off(output::exists); i++) {
            // The task must be known to the server as soon as start returns; an UNKNOWN state at
            // any poll fails the test at once.
            assertTrue(client.status(type, id).getState() != TaskStatus.State.UNKNOWN);
            Thread.sleep(200);
        }
        return output;
    }

    /** Uploads as the app does (bucket/gogbb<hex>) and returns the object's name. */
    private String upload(byte[] data, String bucket) throws Exception {
        // The name is "bb" plus the 32 hex digits of a random UUID with its dashes removed, so
        // every upload gets a fresh name.
        String name = "bb" + UUID.randomUUID().toString().replace("-", "");
        // The upload blocks, so it runs through off.
        return off(() -> new UploadTask(data, bucket, name, null).upload());
    }

    /** Speech by espeak-ng, as the app uploads audio: mono 16 kHz opus. */
    private byte[] speech(String sentence) throws Exception {
        // newFile gives a unique empty file, and the ogg name is derived from it, so repeated
        // calls in one test never collide.
        File wav = tmp.newFile();
        File ogg = new File(tmp.getRoot(), wav.getName() + ".ogg");
        // espeak-ng takes -s as its speaking rate in words per minute.
        exec("espeak-ng", "-v", "en-us", "-s", "150", "-w", wav.getPath(), sentence);
        // The output is forced to one channel at 16000 Hz with libopus, and -y lets ffmpeg
        // overwrite any existing file.
        exec("ffmpeg", "-v", "error", "-i", wav.getPath(), "-q:a", "0", "-map", "a", "-ac", "1", "-ar", "16000", "-c:a", "libopus", "-y", ogg.getPath());
        return Files.readAllBytes(ogg.toPath());
    }

    /**
     * Arguments alternate key and value. An odd count throws on the missing value, and a repeated
     * key keeps its last value. LinkedHashMap keeps the parameters in the order they were given.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * getResponseCode sends the request, and any status other than 200 fails the test before the
     * body is read.
     */
    private static JsonNode post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return JSON.readTree(connection.getInputStream());
    }

    /**
     * Standard error is merged into the returned text. The output is read fully before waitFor, so
     * a tool that writes a lot cannot stall on a full pipe. On a nonzero exit, the tool's own
     * messages become the assertion message.
     */
    private static String exec(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Storage calls block on Tasks.await, which the main (test) thread may not do. */
    private static <T> T off(Callable<T> call) throws Exception {
        // Each call gets its own executor, which is shut down afterward. A call taking more than
        // 60 s throws TimeoutException, and an exception or assertion error inside the call comes
        // back wrapped in ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(60, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }
}
