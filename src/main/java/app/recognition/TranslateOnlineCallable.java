/*
 * Translates recognized text online once two earlier tasks finish: one future gives the source
 * language and the other gives the text list. Both go to the translator, along with the target
 * language, the constructor's text, the punctuation and profanity flags, and the progress
 * listener.
 */
package app.recognition;

import java.util.List;
import java.util.concurrent.FutureTask;

import j0.e_2;

import org.evvora.autocaptions.utils.MicrosoftTranslator;

public class TranslateOnlineCallable implements AppTask<List<String>>
{
    private String language;
    private String text;
    private boolean punctuate;
    private boolean filter;
    MicrosoftTranslator translator;
    private FutureTask<String> languageFuture;
    private FutureTask<e_2<List<String>, Double>> textFuture;
    private AppTask.ProgressListener listener;

    public TranslateOnlineCallable(FutureTask<String> langFuture,
                                   FutureTask<e_2<List<String>, Double>> textFuture,
                                   String lang, String currText, boolean punctuation, boolean profanity)
    {
        this.languageFuture = langFuture;
        this.textFuture = textFuture;
        language = lang;
        text = currText;
        punctuate = punctuation;
        filter = profanity;
    }

    @Override
    public void setProgressListener(final AppTask.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public List<String> call() throws Exception
    {       String sourceLanguage = languageFuture.get();
            // This local shadows the field; this.text below is the constructor's text.
            e_2<List<String>, Double> text = textFuture.get();

            translator = new MicrosoftTranslator(sourceLanguage, language, this.text, punctuate, filter);
            translator.setProgressListener(listener);
            try {
                return translator.translate(text.a);
            } catch (Exception e) {
                // Any translation failure is rethrown with this fixed message and no cause. A
                // failed future raises ExecutionException from get above instead.
                throw new Exception("TranslateOnlineCallable error");
            }
    }
}
