/*
 * Runs a batch transcription on the cloud speech-to-text REST API. call() waits for the audio URL
 * and subscription key futures, starts pollingThread and checks every second whether it is still
 * alive. The thread POSTs a transcription job, polls its location until it succeeds, lists the
 * job's files and downloads the content of the transcription file into transcript. call() returns
 * transcript in a singleton list, which is null if the job failed, hit an HTTP error or was
 * interrupted. Errors inside the thread are only logged and never reach the caller.
 */
package app.recognition;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import j0.Pair2;
import org.evvora.autocaptions.transcription.Transcription;
import org.evvora.autocaptions.transcription.TranscriptionDefinition;
import org.evvora.autocaptions.transcription.TranscriptionFiles;
import org.evvora.autocaptions.transcription.Value;
import org.evvora.autocaptions.utils.AppUtils;
import u6.CharsetConstants;
import v6.ReaderUtils;

public class OnlineBatchRecognizeTask implements AppTask<Pair2<List<String>, Double>> {
    /**
     * region builds the endpoint host. Both fields are static, so the constructor's locale
     * assignment applies to every instance.
     */
    private static String region = "eastus";
    private static String locale = "";
    private FutureTask<String> keyTask;
    private FutureTask<String> urlTask;
    private AppTask.ProgressListener2 listener;
    private String subscriptionKey = "";
    private String audioUrl = "";
    /**
     * Written by pollingThread and read by call() once the thread has ended or been interrupted;
     * it stays null until a transcription file is downloaded.
     */
    String transcript = null;


    /**
     * One thread per instance, and a Thread can be started only once, so call() can run once per
     * instance.
     */
    Thread pollingThread = new Thread() {
        public void run() {
            try {
                String newTranscriptionEndpoint = "https://" + region + ".api.cognitive.microsoft.com/speechtotext/v3.0/transcriptions";
                URL newTranscriptionURL;
                newTranscriptionURL = new URL(newTranscriptionEndpoint);
                HttpURLConnection connection = (HttpURLConnection) newTranscriptionURL.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                // The body holds the display name "Transcription", the shared locale and the audio
                // URL. A malformed audioUrl throws MalformedURLException here, which the outer
                // catch logs.
                TranscriptionDefinition requestObject = new TranscriptionDefinition("Transcription", locale, new URL(audioUrl));
                Gson gson = new Gson();
                OutputStream stream = connection.getOutputStream();
                stream.write(gson.toJson(requestObject).getBytes());
                stream.flush();
                // Only 201 Created is accepted. Its location header is the job URL that every
                // later poll uses.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                    throw new Exception("RecognizeTaskOnlineBatchApi error");
                }
                String transcriptionLocation = connection.getHeaderField("location");
                URL pollingURL = new URL(transcriptionLocation);
                boolean isCompleted = false;
                // Each cycle sleeps 45 seconds before checking, so the first status request comes
                // 45 seconds after creation. An interrupt during or after the sleep ends the
                // thread quietly with transcript still null.
                while (!isCompleted) {
                    try {
                        sleep(45000);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    HttpURLConnection pollingURLConnection = (HttpURLConnection) pollingURL.openConnection();
                    pollingURLConnection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                    pollingURLConnection.setRequestMethod("GET");
                    int responseCode = pollingURLConnection.getResponseCode();
                    // 429 (too many requests) is retried on the next cycle, 200 goes on to parse
                    // the status, and any other code ends the thread.
                    switch (responseCode) {
                        default:
                            throw new Exception("RecognizeTaskOnlineBatchApi error");
                        case 429:
                            continue;
                        case 200:
                            break;
                    }
                    Transcription transcriptionQueryResult = gson.fromJson(new InputStreamReader(pollingURLConnection.getInputStream()), Transcription.class);
                    // Statuses other than FAILED and SUCCEEDED leave isCompleted false, so polling
                    // continues.
                    switch (transcriptionQueryResult.getStatus()) {
                        case FAILED:
                            throw new Exception("RecognizeTaskOnlineBatchApi error");
                        case SUCCEEDED:
                            URL transcriptionFilesURL = new URL(transcriptionQueryResult.getLinks().getFiles());
                            HttpURLConnection filesQueryConnection = (HttpURLConnection) transcriptionFilesURL.openConnection();
                            filesQueryConnection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                            filesQueryConnection.setRequestMethod("GET");
                            if (filesQueryConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                TranscriptionFiles filesResponseObject = gson.fromJson(new InputStreamReader(filesQueryConnection.getInputStream()), TranscriptionFiles.class);
                                // Only files of kind TRANSCRIPTION are downloaded. The break
                                // leaves the file loop after the first successful download, and a
                                // non-200 download ends the thread.
                                for (Value file : filesResponseObject.getValues()) {
                                    if (file.getKind() == Value.Kind.TRANSCRIPTION) {
                                        URL transcriptionURL = new URL(file.getLinks().getContentUrl());
                                        HttpURLConnection transcriptionURLConnection = (HttpURLConnection) transcriptionURL.openConnection();
                                        transcriptionURLConnection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                                        transcriptionURLConnection.setRequestMethod("GET");
                                        if (transcriptionURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            InputStream transcriptInputStream = transcriptionURLConnection.getInputStream();
                                            // The body is stored as unparsed text in the
                                            // CharsetConstants.TEXT charset.
                                            String transcriptContent = ReaderUtils.readFully(new InputStreamReader(transcriptInputStream, CharsetConstants.TEXT));
                                            transcript = transcriptContent;
                                            break;
                                        } else {
                                            throw new Exception("RecognizeTaskOnlineBatchApi error");
                                        }
                                    }
                                }
                            } else {
                                throw new Exception("RecognizeTaskOnlineBatchApi error");
                            }
                            // Set even when no transcription file was listed, which ends polling
                            // with transcript null.
                            isCompleted = true;
                    }
                }
            } catch (Exception e) {
                AppUtils.logEvent("RecognizeOnlineBatchApiCallable", "exception", e.toString());
            }
        }
    };

    public OnlineBatchRecognizeTask(FutureTask<String> keyTask, FutureTask<String> urlTask, String locale) {
        this.keyTask = keyTask;
        this.urlTask = urlTask;
        this.locale = locale;
    }

    @Override
    public void setListener(AppTask.ProgressListener2 listener) {
        this.listener = listener;
    }

    @Override
    public Pair2<List<String>, Double> call() throws InterruptedException, ExecutionException {
        audioUrl = urlTask.get();
        subscriptionKey = keyTask.get();
        // The only progress report this task makes; it is sent once before the thread starts.
        listener.onProgress(-1, "");
        pollingThread.start();
        // A caller interrupt breaks the wait, and the still-running thread is then interrupted. It
        // stops at its next sleep or check, so the returned transcript may be null.
        while (pollingThread.isAlive()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                break;
            }
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        if (pollingThread.isAlive()) {
            pollingThread.interrupt();
        }
        List<String> result = Collections.singletonList(transcript);
        return Pair2.create(result, 0.0);
    }
}
