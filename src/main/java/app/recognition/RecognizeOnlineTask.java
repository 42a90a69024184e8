/*
 * Runs a remote recognition job for an audio file on a background thread. The worker submits the
 * file name to a language-specific endpoint, polls a progress endpoint by job id every five
 * seconds, and on success downloads the named result file from storage. call waits for the path,
 * starts the worker, checks each second whether it is alive, and returns its transcript with
 * confidence 0.0. A Thread starts only once, so each instance supports a single call.
 */
package app.recognition;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import l8.b0_2;

import m8.p_2;

import org.json.JSONObject;

import j0.e_2;

import org.evvora.autocaptions.utils.CaptionUtils;

public class RecognizeOnlineTask implements AppTask<e_2<List<String>, Double>> {
    private String language = "";
    private String audioPath = "";
    private FutureTask<String> pathFuture;
    /**
     * Written by the worker on success and read by call after the worker ends; it stays null after
     * any failure or interruption.
     */
    String transcript = null;
    private AppTask.ProgressListener progressListener;
    private Context context;

    Thread worker = new Thread() {
        @Override
        public void run()  {
            try {
                // Lets an interrupt that arrives right after start end the run before any request
                // is made.
                if (Thread.currentThread().isInterrupted()) return;

                String url = "";
                // Each supported language code maps to its own endpoint. Only the part of the path
                // after the last '/' is sent, so "/data/clips/a.ogg" sends "a.ogg"; a path with no
                // '/' is sent whole, because lastIndexOf returns -1. Any other code throws.
                if (language.equals("en-nm"))
                    url = "https://recognition.example/reco" + "?ogg=" + audioPath.substring(audioPath.lastIndexOf('/') + 1);
                else if(language.equals("es-nm"))
                    url = "https://recognition.example/reco_es" + "?ogg=" + audioPath.substring(audioPath.lastIndexOf('/') + 1);
                else if(language.equals("pt-hf"))
                    url = "https://recognition.example/reco_pt" + "?ogg=" + audioPath.substring(audioPath.lastIndexOf('/') + 1);
                else if(language.equals("de-nm"))
                    url = "https://recognition.example/reco_de" + "?ogg=" + audioPath.substring(audioPath.lastIndexOf('/') + 1);
                else if(language.equals("fr-vs"))
                    url = "https://recognition.example/reco_fr" + "?ogg=" + audioPath.substring(audioPath.lastIndexOf('/') + 1);
                else if(language.equals("ru-vs"))
                    url = "https://recognition.example/reco_ru" + "?ogg=" + audioPath.substring(audioPath.lastIndexOf('/') + 1);
                else
                    throw new Exception("RecognizeVclOnlineCallable wrong language");

                URL myUrl = new URL(url);
                HttpURLConnection urlc = (HttpURLConnection) myUrl.openConnection();
                urlc.setReadTimeout(30000);
                int status = urlc.getResponseCode();

                if (status != 200)
                    throw new Exception("RecognizeVclOnlineCallable error");

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF-8"));
                // The first response line is taken as the job id for the progress and result
                // requests.
                String jobid = reader.readLine();

                String newurl = "https://recognition.example/progress" + "?jobid=" + jobid;

                // poll the job state until it succeeds or fails
                while (true)
                {
                    try {
                        // An interrupt during the sleep ends the worker quietly, with no log
                        // entry.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }

                    if (Thread.currentThread().isInterrupted()) return;

                    URL newMyUrl = new URL(newurl);
                    HttpURLConnection newUrlc = (HttpURLConnection) newMyUrl.openConnection();
                    newUrlc.setReadTimeout(30000);
                    int newStatus = newUrlc.getResponseCode();

                    if (newStatus != 200)
                        throw new Exception("RecognizeVclOnlineCallable error");

                    BufferedReader newReader = new BufferedReader(new InputStreamReader(newUrlc.getInputStream(), "UTF-8"));

                    String answerString = newReader.readLine();
                    JSONObject answerObj = new JSONObject(answerString);

                    // The reply's "state" decides the next step: SUCCESS fetches the result,
                    // FAILURE throws, and any other state keeps polling.
                    String state = answerObj.getString("state");

                    if (state.equals("SUCCESS"))
                    {
                        String jsonurl = "https://recognition.example/result" + "?jobid=" + jobid;

                        URL jsonMyUrl = new URL(jsonurl);
                        HttpURLConnection jsonUrlc = (HttpURLConnection) jsonMyUrl.openConnection();
                        jsonUrlc.setReadTimeout(30000);
                        int jsonStatus = jsonUrlc.getResponseCode();

                        if (jsonStatus != 200)
                            throw new Exception("RecognizeVclOnlineCallable error");

                        BufferedReader jsonReader = new BufferedReader(new InputStreamReader(jsonUrlc.getInputStream(), "UTF-8"));
                        // The result endpoint replies with a file name, which fetchTranscript
                        // downloads.
                        String jsonFileName = jsonReader.readLine();

                        transcript = fetchTranscript(jsonFileName);
                        return;
                    }

                    if (state.equals("FAILURE"))
                        throw new Exception("RecognizeVclOnlineCallable error");
                }
            }
            catch (Exception exc) {
                // Each failure is only logged here: bad language, a non-200 status, JSON or
                // storage errors. call therefore sees a null transcript.
                CaptionUtils.logAnalyticsEvent("RecognizeVclOnlineCallable", "exception", exc.toString());
            }
        }
    };

    public RecognizeOnlineTask(FutureTask<String> future, String lang, Context ctx)
    {
        pathFuture = future;
        language = lang;
        context = ctx;
    }

    /**
     * Builds a client from the connection string and looks up jsonFileName under "autocaps". It
     * returns the text that C() gives and calls d() on the same object first. Errors propagate to
     * the worker's catch.
     */
    private String fetchTranscript(String jsonFileName) throws UnsupportedEncodingException, URISyntaxException, InvalidKeyException, b0_2 {
        p_2 blob = l8.c_2.x("BlobEndpoint=https://blob.storage.example/;QueueEndpoint=https://queue.storage.example/;FileEndpoint=https://file.storage.example/;TableEndpoint=https://table.storage.example/;SharedAccessSignature=YOUR_SAS_TOKEN")
                .c().c("autocaps").a(jsonFileName);
        String json = blob.C();
        blob.d();
        return json;
    }

    @Override
    public void setProgressListener(AppTask.ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public e_2<List<String>, Double> call() throws InterruptedException, ExecutionException {
        audioPath = pathFuture.get();

        // progressListener must be set before call, since it is used here with no null check.
        progressListener.onProgress(-1, "");

        worker.start();

        // If the calling thread is interrupted, during the sleep or after it, the worker is
        // interrupted and waiting stops, returning whatever transcript exists.
        while (worker.isAlive())
        {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException exc) {
                worker.interrupt();
                break;
            }
            if (Thread.currentThread().isInterrupted())
            {
                worker.interrupt();
                break;
            }
        }

        // The list holds null when no transcript was fetched.
        return e_2.a(Collections.singletonList(transcript), 0.0);
    }
}
