/*
 * Turns a word-level subtitle JSON into sentences, has them translated remotely and returns the
 * translated sentences. parseSegments must run first: it joins the input's words into text, splits
 * that into sentences and keeps them in a field. translate then serializes that list, uploads it
 * and starts a remote TRANSLATE task. It polls every five seconds until the output blob appears,
 * then parses the sentences from it, reporting progress through an optional stage listener. The
 * upload is cleaned up on every exit.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import app.errors.TaskCancelledException;
import app.fastapi.FastApiClient;
import app.fastapi.FastApiException;
import app.fastapi.ProgressDisplay;
import app.fastapi.ProgressTracker;
import app.fastapi.TaskStatus;
import app.fastapi.TaskStatusFormatter;
import app.fastapi.TaskType;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.jsonModels.Result;
import org.evvora.autocaptions.utils.jsonModels.ResultTranslation;
import org.evvora.autocaptions.utils.jsonModels.TranslationResult;
import org.evvora.autocaptions.utils.jsonModels.VCLSubtitles;
import app.captions.tasks.FirebaseBlob;
import app.captions.tasks.ProgressCallable;
import app.captions.tasks.TranscriptionOutput;
import app.captions.tasks.UploadTask;

public class TranslationTask {
    private final Context context;
    private final String inputJson;
    private final String sourceLanguage;
    private final String targetLanguage;
    private final boolean useGpu;
    /**
     * Translated sentences appended by translate in result order; translate returns this same
     * list.
     */
    private final List segments = new ArrayList();
    private ProgressCallable.StageListener progressListener;
    /**
     * Set to the id that the upload returns; translate and the final cleanup read it from here.
     */
    private String uploadId = "";
    /**
     * Sentences built by parseSegments and sent for translation; it starts as an empty list.
     */
    private List translatedSegments;

    public TranslationTask(Context context, String inputJson, String sourceLanguage, String targetLanguage, boolean useGpu) {
        this.context = context;
        this.inputJson = inputJson;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.useGpu = useGpu;
        this.translatedSegments = new ArrayList();
    }

    private void cancelRemoteTranslation(FastApiClient client, String uploadId) {
        try {
            // Failures are only logged, so the cancellation that led here still surfaces as
            // TaskCancelledException.
            client.cancel(TaskType.TRANSLATE, uploadId);
        } catch (Exception e) {
            PosthogTracker.trackError("MyTranslatorBody", "cancel_translation", e.toString());
        }
    }

    private void deleteTranscription(TranscriptionOutput output) {
        try {
            output.delete();
        } catch (Exception e) {
            PosthogTracker.trackError("MyTranslatorBody", "deleteTranscription", e.toString());
        }
    }

    private void reportProgress(int progressValue, String progressText) {
        if (progressListener != null) {
            progressListener.onStageEnd(progressValue, progressText);
        }
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private String getUploadId() {
        return this.uploadId;
    }

    private void requestTranslation(FastApiClient client, String inputFileUrl, String gpuSetting) throws IOException {
        AbstractMap<String, String> body = new LinkedHashMap<>();
        body.put("link", inputFileUrl);
        body.put("language_in", sourceLanguage);
        body.put("language_out", targetLanguage);
        body.put("use_gpu", gpuSetting);
        client.start(TaskType.TRANSLATE, body);
    }

    // Apostrophes and hyphens attach to the preceding word without a space.
    private static boolean startsWithPunctuation(String word) {
        return word != null && word.length() > 0
                && "'\u2019\u02bc\uff07\u02bb\u02b9-\u2010\u2011\u2012\u2013\u2014\u00b7".indexOf(word.charAt(0)) >= 0;
    }

    private void uploadInput(String inputJson, String uploadId) throws IOException {
        UploadTask upload = new UploadTask(inputJson.getBytes(StandardCharsets.UTF_8), "translation_input", uploadId, progress -> {
        });
        try {
            // The field takes whatever upload() returns, which translate then uses instead of the
            // id it generated.
            this.uploadId = upload.upload();
        } catch (Exception uploadError) {
            throw new IOException("Failed to upload translation request", uploadError);
        }
    }

    public int parseSegments() {
        // Returns the sentence count, which is 0 when the input is empty, fails to parse before
        // any word is read, or has no words.
        if (inputJson == null || inputJson.length() == 0) {
            return 0;
        }
        ObjectMapper mapper = new ObjectMapper();
        // Unknown fields in the input are ignored rather than failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        StringBuilder assembledText = new StringBuilder();
        try {
            VCLSubtitles subtitles = mapper.readValue(inputJson, VCLSubtitles.class);
            List<Result> results = subtitles.getResult();
            for (int i = 0; i < results.size(); i++) {
                String word = results.get(i).getWord();
                if (word != null && word.length() != 0) {
                    // Words are joined with single spaces except before those starting with a
                    // listed mark, so the words it, 's and fine give it's fine.
                    if (assembledText.length() > 0 && !startsWithPunctuation(word)) {
                        assembledText.append(' ');
                    }
                    assembledText.append(word);
                }
            }
        } catch (Exception bodyError) {
            // A parse failure is logged, and any text assembled before it is still used.
            PosthogTracker.trackError("MyTranslatorBody", "parseAndGetNumberOfBodiesVcl", bodyError.toString());
        }
        // Ellipses collapse to a single period before sentence splitting: "Wait... no" becomes
        // "Wait. no".
        String normalized = assembledText.toString().replace("...", ".");
        if (normalized.length() == 0) {
            translatedSegments = new ArrayList();
            return 0;
        }
        translatedSegments = Arrays.asList(TranscriptUtils.splitSentences(normalized));
        return translatedSegments.size();
    }

    public List translate() {
        try {
            FastApiClient client = new FastApiClient(context);

            TranscriptionOutput sourceFile;
            String uploadId;

            try {

                reportProgress(90, context.getString(R.string.translation_stage_preparing));
                Gson gson = new Gson();
                // Without a prior parseSegments call this is an empty JSON array.
                String translationJson = gson.toJson(translatedSegments);

                // A fixed prefix followed by the 32 hex characters of a random UUID with its
                // dashes removed.
                uploadId = "bb" + UUID.randomUUID().toString().replace("-", "");
                reportProgress(91, context.getString(R.string.translation_stage_uploading));
                uploadInput(translationJson, uploadId);
                // From here on the id returned by the upload names the request, the output blob,
                // status polls and cancellation.
                uploadId = getUploadId();
                String gpuSetting = String.valueOf(useGpu);
                requestTranslation(client, uploadId, gpuSetting);

                sourceFile = new FirebaseBlob("translation_output", uploadId);
                ProgressTracker progressTracker = new ProgressTracker(System.currentTimeMillis());
                boolean completed = false;

                // Each pass checks for interruption, waits five seconds and checks for the output
                // blob before asking for status, so a finished task ends the loop without another
                // status call.
                while (!completed) {
                    if (Thread.currentThread().isInterrupted()) {
                        cancelRemoteTranslation(client, uploadId);
                        throw new TaskCancelledException();
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        cancelRemoteTranslation(client, uploadId);
                        // Catching InterruptedException clears the thread's interrupt flag, so it
                        // is set again for code further up the stack.
                        Thread.currentThread().interrupt();
                        throw new TaskCancelledException(e);
                    }
                    completed = sourceFile.exists();
                    if (completed) {
                        break;
                    }

                    try {
                        long now = System.currentTimeMillis();
                        TaskStatus status = progressTracker.update(client.status(TaskType.TRANSLATE, uploadId), now);
                        if (status.isCancelled()) {
                            PosthogTracker.trackError("MyTranslatorBody", "terminal_status",
                                    status.getRawState() + " " + orEmpty(status.getMessage()));
                            throw new TaskCancelledException();
                        }
                        if (status.isFailed()) {
                            PosthogTracker.trackError("MyTranslatorBody", "terminal_status",
                                    status.getRawState() + " " + orEmpty(status.getMessage()));
                            throw new FastApiException(context.getString(R.string.translation_stage_failed));
                        }
                        ProgressDisplay display = TaskStatusFormatter.format(
                                context,
                                TaskStatusFormatter.Stage.TRANSLATION,
                                status,
                                progressTracker.elapsedSince(now));
                        reportProgress(display.getPercent(), display.getText());
                    } catch (TaskCancelledException | FastApiException e) {
                        throw e;
                    } catch (Exception e) {
                        PosthogTracker.trackError("MyTranslatorBody", "status_poll_error", e.toString());
                    }
                }

                reportProgress(97, context.getString(R.string.translation_stage_finalizing));
                String translationOutput = sourceFile.readText();
                // The output is deleted as soon as it is read, before the failure check and
                // parsing below.
                deleteTranscription(sourceFile);
                try {
                    client.finish(TaskType.TRANSLATE, uploadId);
                } catch (Exception finishError) {
                    PosthogTracker.trackError("MyTranslatorBody", "notify_finished", finishError.toString());
                }

                // An output of the literal marker [fail] instead of JSON becomes an IOException.
                if ("[fail]".equals(translationOutput)) {
                    throw new IOException("MyTranslatorBody [fail]");
                }

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                TranslationResult translationResult = mapper.readValue(translationOutput, TranslationResult.class);
                for (ResultTranslation result : translationResult.getResult()) {
                    this.segments.add(result.getSentence());
                }
                return this.segments;

            }
            finally {
                // Runs on every exit, including cancellation and failures. It reads the field,
                // which holds the upload's returned id only once uploadInput has succeeded.
                UploadCleaner.cleanup(this.uploadId);
            }

        }
        catch (Throwable thrown)
        {
            // translate declares no checked exceptions, yet IOException and other checked failures
            // reach the caller unchanged. A catch for IOException around a call to translate alone
            // therefore does not compile; callers must catch Exception or Throwable.
            throw sneakyThrow(thrown);
        }
    }

    public void setProgressListener(ProgressCallable.StageListener listener) {
        this.progressListener = listener;
    }

    // Rethrows any exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
