/*
 * Waits for a recognition result, splits its timed word array into sentences at unusually long
 * pauses, and restores punctuation sentence by sentence. It returns one JSON string holding the
 * original words under "result" and the punctuated text under "text". The confidence passes
 * through unchanged, and input that is not such JSON is returned as it came.
 */
package app.recognition;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import j0.e_2;

import p5.f_2;
import p5.l_2;

import punctuation.PunctuationRestorer;

import text.TextNormalizer;

public class ParseResultCallable implements AppTask<e_2<List<String>, Double>>
{

    private final Context context;
    private final String language;
    private int index = 0;
    List<String> sentences;
    FutureTask<e_2<List<String>, Double>> recognitionFuture;
    double confidence;
    private AppTask.ProgressListener listener;

    Semaphore lock = new Semaphore(0);
    final f_2<String> completionListener = new f_2<String>() {
        @Override public void onComplete(l_2<String> task) {
            if (task.p()) {
                sentences.add(task.m());
            }
            lock.release();
        }
    };

    public ParseResultCallable(FutureTask<e_2<List<String>, Double>> future, Context ctx, String lang)
    {
        recognitionFuture = future;
        context = ctx;
        confidence = 0.0;
        language = lang;
    }

    /**
     * Makes two passes over the words. The first averages the gaps between one word's "end" and
     * the next word's "start", counting only gaps above 0.1 and below 4.0 and using 0.5 when none
     * qualify. The second pass starts a new sentence whenever a gap exceeds that average. For gaps
     * 0.2, 0.3 and 1.0 the average is 0.5, so only the 1.0 gap splits. An empty array yields an
     * empty list.
     */
    private List<String> splitSentences(JSONArray array) throws JSONException {
        List<String> splitted = new ArrayList<>();
        double avgInterval = 0.0;
        int intervalNum = 0;
        double prevEnd = -1.0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // -1.0 marks that no earlier word exists, so the first word has no gap to measure.
            if (prevEnd != -1.0)
            {
                double interval = obj.getDouble("start") - prevEnd;
                if (interval < 4.0 && interval > 0.1) {
                    avgInterval += interval;
                    intervalNum++;
                }
            }

            prevEnd = obj.getDouble("end");
        }
        double avgInt = 0.5;
        if (intervalNum > 0) {
            avgInt = avgInterval/intervalNum;
        }
        prevEnd = -1.0;
        String sentence = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            if (prevEnd != -1.0)
            {
                double interval = obj.getDouble("start") - prevEnd;
                if (interval > avgInt) {
                    splitted.add(sentence.trim());
                    sentence = "";
                }
            }

            prevEnd = obj.getDouble("end");
            sentence += obj.getString("word") + " ";
        }
        if (sentence.length() > 0)
            splitted.add(sentence.trim());
        return splitted;
    }

    @Override
    public void setProgressListener(final AppTask.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public e_2<List<String>, Double> call() throws InterruptedException, ExecutionException, JSONException {
        // Blocks until the recognition future finishes; its list must hold at least one string,
        // since get(0) runs before any check.
        e_2<List<String>, Double> assetLoaded = recognitionFuture.get();

        String recoResult = assetLoaded.a.get(0);
        confidence = assetLoaded.b;
        JSONArray mainArray;
        try {
            JSONObject origObject = new JSONObject(recoResult);

            mainArray = origObject.getJSONArray("result");
        }
        catch (Exception e)
        {
            // Text that does not parse, or that lacks a "result" array, returns the input
            // untouched, confidence included.
            return assetLoaded;
        }

        List<String> sentences = splitSentences(mainArray);

        String text = "";
        // Any exception from creating or using PunctuationRestorer switches to passing each
        // sentence through TextNormalizer.endWith with a period. The results are joined with no
        // added separator.
        try {
            PunctuationRestorer pr = new PunctuationRestorer(context, language);
            for (String s : sentences) {
                text += pr.restorePunctuation(s);
            }
        } catch (Exception e) {
            // fall back to plain sentence endings
            for (String s : sentences)
                text += TextNormalizer.endWith(s, ".");
        }

        JSONObject object = new JSONObject();
        object.put("result", mainArray);
        object.put("text", text);


        // Wraps the JSON in a single-element list, paired with the confidence that came in.
        List<String> answers = Collections.singletonList(object.toString());
        return e_2.a(answers, confidence);
    }
}
