/*
 * Waits for a recognition result in the JSON shape ParseResultCallable builds, splits its "text"
 * at periods and translates each sentence offline, one at a time. It maps each sentence back onto
 * the timed word array by counting its words. Each translation becomes a Gson-serialized c9.k_2
 * holding the first word's start, the last word's end and the text.
 */
package app.recognition;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.offlinelanguages.OfflineTranslator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import j0.e_2;

import p5.f_2;
import p5.l_2;

import text.TextNormalizer;

public class TranslateOfflineCallable implements AppTask<List<String>>
{
    private int index = 0;
    private final String targetLang;
    private final String sourceLang;
    private final Context context;
    List<String> translations;
    FutureTask<e_2<List<String>, Double>> sourceFuture;
    double offset;
    private AppTask.ProgressListener listener;

    Semaphore lock = new Semaphore(0);
    /**
     * A failed translation adds an empty string, which keeps translations aligned with sentences
     * by index. Each outcome releases the one permit that the loop in call waits for.
     */
    final f_2<String> completionListener = new f_2<String>() {
        @Override public void onComplete(l_2<String> task) {
            if (task.p()) {
                translations.add(task.m());
            } else {
                translations.add("");
            }
            lock.release();
        }
    };


    public TranslateOfflineCallable(FutureTask<e_2<List<String>, Double>> sourceTask,
                                    Context context,String sourceLang, String targetLang)
    {
        this.context = context;
        sourceFuture = sourceTask;
        offset = 0.0;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    @Override
    public void setProgressListener(final AppTask.ProgressListener listener)
    {
        this.listener = listener;
    }

    @Override
    public List<String> call() throws InterruptedException, ExecutionException, JSONException
    {
        e_2<List<String>, Double> sourceAnswers =  sourceFuture.get();
        String text_o = sourceAnswers.a.get(0);
        translations = new ArrayList<>();

        // Text that is not JSON throws JSONException here. Missing keys or empty text return the
        // input list unchanged.
        JSONObject origObject = new JSONObject(text_o);
        String text;
        JSONArray mainArray;
        try {
            text = origObject.getString("text");
            mainArray = origObject.getJSONArray("result");
        }
        catch (Exception e)
        {
            return sourceAnswers.a;
        }

        if (text.length() == 0)
            return sourceAnswers.a;

        // String.split drops trailing empty pieces, so "Hello there. Bye." gives "Hello there" and
        // " Bye".
        String[] sentences = text.split("\\.");
        List<Integer> wordsNum = new ArrayList<>();

        for (String sentence: sentences)
        {
            // Splits the trimmed sentence on single spaces, which gives counts of 2 and 1 in that
            // example. Consecutive spaces add empty entries to the count.
            int wordsCount = sentence.trim().split(" ").length;
            wordsNum.add(wordsCount);

            OfflineTranslator tr = new OfflineTranslator(context);
            l_2<String> task = tr.translateText(sentence, sourceLang, targetLang);
            task.c(completionListener);

            // Waits for this sentence's translation before starting the next one. An interrupt
            // returns a list holding one empty string.
            while (!lock.tryAcquire()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException exc) {
                    return Collections.singletonList("");
                }

                if (Thread.currentThread().isInterrupted()) {
                    return Collections.singletonList("");
                }
            }
        }

        List<e_2<Integer, Integer>> wordIndices = new ArrayList<>();
        int startW = 0;
        for (Integer wordsCntr: wordsNum)
        {
            // Running sums turn the counts into inclusive word index ranges: counts 2 and 1 give 0
            // to 1 and 2 to 2.
            e_2<Integer, Integer> interval = e_2.a(startW, startW + wordsCntr - 1);
            wordIndices.add(interval);
            startW += wordsCntr;
        }

        List<String> answers = new ArrayList<>();
        for (int i = 0; i < sentences.length; i++)
        {
            String photoCaptionText = translations.get(i);
            photoCaptionText = TextNormalizer.normalize(photoCaptionText);
            photoCaptionText = TextNormalizer.endWith(photoCaptionText, ".");
            // These indices must exist in the "result" array; if the counts run past its end,
            // getJSONObject throws JSONException.
            JSONObject object1 = mainArray.getJSONObject(wordIndices.get(i).a);
            JSONObject object2 = mainArray.getJSONObject(wordIndices.get(i).b);
            Double startInterval = object1.getDouble("start");
            Double endInterval = object2.getDouble("end");
            // offset starts at 0.0 in the constructor and is added to both times.
            startInterval += offset;
            endInterval += offset;

            c9.k_2 capt0 = new c9.k_2<>(startInterval, endInterval, photoCaptionText);
            Gson gsons0 = new Gson();
            String capt_s0 = gsons0.toJson(capt0);
            answers.add(capt_s0);
        }

        return answers;
    }
}
