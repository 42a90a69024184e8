/*
 * Runs a batch transcription over HTTP. call() waits for the audio URL and subscription key
 * futures, then starts pollThread. pollThread POSTs a transcription definition, polls the job URL
 * once a second until it succeeds or fails, and then downloads the file list and the first
 * TRANSCRIPTION file's content into transcript. call() checks every second whether pollThread is
 * alive and interrupts it if the calling thread is interrupted. transcript stays null on any
 * error, interruption or missing transcription file, and call() returns it with a delay of 0.
 */
package org.evvora.autocaptions.recognition;

import com.google.gson.Gson;

import e.b.c.a.c_2;
import e.b.c.c.b;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.transcription.Transcription;
import org.evvora.autocaptions.transcription.TranscriptionDefinition;
import org.evvora.autocaptions.transcription.TranscriptionFiles;
import org.evvora.autocaptions.transcription.Value;

public class OnlineBatchRecognizeTask implements ProgressCallable<d.h.p.d_2<List<String>, Double>> {
    /**
     * Forms the host part of the transcriptions endpoint.
     */
    static private String region = "eastus";
    /**
     * Locale of this instance's transcription job.
     */
    private String locale = "";

    private ProgressListener listener;
    private FutureTask<String> keyTask;
    private FutureTask<String> urlTask;

    /**
     * Empty until call() fills them from the futures, so pollThread must start only after that
     * assignment.
     */
    private String subscriptionKey = "";
    private String audioUrl = "";

    public OnlineBatchRecognizeTask(FutureTask<String> keyFuture, FutureTask<String> urlFuture, String locale) {
        this.keyTask = keyFuture;
        this.urlTask = urlFuture;
        this.locale = locale;
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    String transcript = null;
    /**
     * A thread field, so each instance supports one call(); it writes the shared transcript field.
     */
    Thread pollThread = new Thread() {
        @Override
        public void run() {
            try {
                String endpoint = "https://"+region+".api.cognitive.microsoft.com/speechtotext/v3.0/transcriptions";
                URL url = new URL(endpoint);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);

                // Serialized with Gson into the request body: display name "Transcription", the
                // instance locale and the uploaded audio URL.
                TranscriptionDefinition td = new TranscriptionDefinition(
                        "Transcription",
                        locale,
                        new URL(audioUrl));

                String dataString = new Gson().toJson(td);

                OutputStream os = connection.getOutputStream();
                byte[] input = dataString.getBytes();
                os.write(input);
                os.flush();

                int responseCode = connection.getResponseCode();
                // The job must answer 201 Created; its Location header gives the URL to poll.
                if (responseCode != HttpURLConnection.HTTP_CREATED)
                    throw new Exception("RecognizeTaskOnlineBatchApi error");
                String answer = connection.getHeaderField("location");

                url = new URL(answer);
                boolean done = false;
                // Each poll sleeps first. An interrupt during the sleep or via the flag ends
                // polling with transcript unset. Statuses other than FAILED and SUCCEEDED match no
                // case, so polling continues.
                while (!done) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (Thread.currentThread().isInterrupted())
                        break;
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                    connection.setRequestMethod("GET");
                    responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK)
                        throw new Exception("RecognizeTaskOnlineBatchApi error");
                    Transcription transcription = new Gson().fromJson(
                            new InputStreamReader(connection.getInputStream()),
                            Transcription.class);
                    switch (transcription.getStatus()) {
                        case FAILED:
                            throw new Exception("RecognizeTaskOnlineBatchApi error");
                        case SUCCEEDED:
                            String filesUrl = transcription.getLinks().getFiles();
                            connection = (HttpURLConnection) new URL(filesUrl).openConnection();
                            connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                            connection.setRequestMethod("GET");
                            responseCode = connection.getResponseCode();
                            if (responseCode != HttpURLConnection.HTTP_OK)
                                throw new Exception("RecognizeTaskOnlineBatchApi error");
                            TranscriptionFiles files = new Gson().fromJson(
                                    new InputStreamReader(connection.getInputStream()),
                                    TranscriptionFiles.class);
                            // Uses only the first TRANSCRIPTION entry; the break leaves this for
                            // loop, not the polling loop.
                            for (Value v: files.getValues()) {
                                if (v.getKind() == Value.Kind.TRANSCRIPTION) {
                                    String contentUrl = v.getLinks().getContentUrl();
                                    connection = (HttpURLConnection) new URL(contentUrl).openConnection();
                                    connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
                                    connection.setRequestMethod("GET");
                                    responseCode = connection.getResponseCode();
                                    if (responseCode != HttpURLConnection.HTTP_OK)
                                        throw new Exception("RecognizeTaskOnlineBatchApi error");
                                    InputStream stream = connection.getInputStream();
                                    transcript = b.f(new InputStreamReader(stream, c_2.c));
                                    break;
                                }
                            }
                            // Set even when no TRANSCRIPTION entry exists, so polling ends with
                            // transcript still null.
                            done = true;
                            // Exits the switch; the while loop then ends because done is true.
                            break;

                    }
                }
            } catch (Exception exc)
            {
                // on failure the transcript stays null
            }
        }
    };

    @Override
    public d.h.p.d_2<List<String>, Double> call() throws InterruptedException, ExecutionException {

        audioUrl = urlTask.get();
        subscriptionKey = keyTask.get();

        // Sends progress -1 with empty text once, before polling begins; this task reports nothing
        // more.
        listener.reportPartialResult(-1,"");
        pollThread.start();
        boolean done = false;
        while (pollThread.isAlive()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                done = true;
            }
            if (Thread.currentThread().isInterrupted()) {
                done = true;
            }
            // After an interrupt, call() returns without waiting for pollThread to stop, so
            // transcript is usually still null.
            if (done) {
                pollThread.interrupt();
                break;
            }
        }

        // transcript may be null; it is wrapped as is, with a delay of 0.
        return d.h.p.d_2.a(Collections.singletonList(transcript), 0d);
    }

}
