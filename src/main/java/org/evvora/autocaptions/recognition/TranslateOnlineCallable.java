/*
 * Translates recognized text once two earlier tasks are done. The task stored as recognitionTask
 * supplies the subscription key, and the one stored as translateTask supplies the recognition
 * pair. The pair's text list goes to Translator along with text, language and the detection flag.
 * Any translation failure is rethrown as a generic exception without its cause.
 */
package org.evvora.autocaptions.recognition;

import androidx.core.util.Pair;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.utils.Translator;

public class TranslateOnlineCallable implements ProgressCallable<List<String>> {
    private FutureTask<String> recognitionTask;
    private FutureTask<Pair<List<String>, Double>> translateTask;

    Translator translator;
    private ProgressCallable.ProgressListener callback;
    private String text;
    private String language;
    private boolean detectLanguage;

    public TranslateOnlineCallable(FutureTask<String> recognitionTask, FutureTask<Pair<List<String>, Double>> translateTask,
                                   String text, String language, boolean detectLanguage) {

        this.recognitionTask = recognitionTask;
        this.translateTask = translateTask;
        this.text = text;
        this.language = language;
        this.detectLanguage = detectLanguage;
    }

    @Override
    public void setListener(ProgressCallable.ProgressListener listener) {
        callback = listener;
    }

    @Override
    public List<String> call() throws Exception{
        String subscriptionKey = recognitionTask.get();
        // Both get() calls block, in this order; a failure of either surfaces as an
        // ExecutionException.
        Pair<List<String>, Double> result = translateTask.get();

        List<String> translatedText;

        translator = new Translator(subscriptionKey, text, language, detectLanguage);
        // The listener must be set through setListener before call() runs, or it never reaches the
        // translator.
        translator.setProgressListener(callback);
        try {
            translatedText = translator.translate(result.first);
        } catch (Exception e) {
            throw new Exception("TranslateOnlineCallable error");
        }

        return translatedText;
    }

}
