/*
 * Turns recognized-speech JSON into groups of caption strings sized for translation requests,
 * writes each group as a JSON request body, and reads translated text back out of a reply. A
 * caller first runs splitPhrases or splitWords, which parse the strings given to the constructor
 * and fill batches, then calls getBatchJson for each index below the returned count, and passes
 * each reply to parseTranslations. Both split methods append to the same batches list, and nothing
 * clears it.
 */
package org.evvora.autocaptions.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evvora.autocaptions.batchapiresulttranscription.RecognizedPhraseBatchApi;
import org.evvora.autocaptions.batchapiresulttranscription.ResultTranscription;
import org.evvora.autocaptions.utils.jsonModels.RecognizedPhrase;
import org.evvora.autocaptions.utils.jsonModels.Result;
import org.evvora.autocaptions.utils.jsonModels.VCLSubtitles;

public class BatchSplitter {

    private List<String> texts;
    /**
     * Ordered groups of strings; each inner list becomes one request body through getBatchJson.
     */
    private List<List<String>> batches;

    public BatchSplitter(List<String> texts){
        this.texts = texts;
        this.batches = new ArrayList<>();
    }

    public String getBatchJson(int i) {
        List<String> batch = this.batches.get(i);
        String batchJson = "[";
        for (String s : batch){
            // A length of 1 means only "[" has been written, so a comma goes before every element
            // but the first; an empty batch yields "[]".
            if (batchJson.length() > 1) {
                batchJson += ",";
            }
            // quoteAsString escapes quotes, backslashes and control characters, so a text a"b is
            // written as a\"b inside the Text field.
            String partition = "{\n\t\"Text\": \"" +  new String(JsonStringEncoder.getInstance().quoteAsString(s));
            partition += "\"\n}";
            batchJson += partition;
        }
        return batchJson + "]";
    }

    /**
     * Returns the total count of batches held. With isBatchResult false, every input string is
     * read as one phrase object; with it true, only the first input string is read, as a
     * transcription holding many phrases. Parse errors propagate as JsonProcessingException.
     */
    public int splitPhrases(boolean isBatchResult) throws JsonProcessingException {
        if (this.texts == null || this.texts.size() == 0){
            return 0;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

        List<String> batchOfPhrases = new ArrayList<>();

        int total = 0;

        List<String> allPhrases = new ArrayList<>();

        if(!isBatchResult){
           for (String p : this.texts){
               RecognizedPhrase phrase = mapper.readValue(p, RecognizedPhrase.class);
               allPhrases.add(phrase.displayText);
           }
        }
        else {
            ResultTranscription result = mapper.readValue(this.texts.get(0), ResultTranscription.class);

            for (RecognizedPhraseBatchApi phraseBatchApi : result.recognizedPhrases) {
                // Takes the first nBest alternative of each phrase; an empty nBest list throws
                // IndexOutOfBoundsException.
                allPhrases.add(phraseBatchApi.nBest.get(0).display);
            }
        }


        for (String phrase : allPhrases){

            int phraseLength = phrase.length();
            phraseLength=phraseLength+50; // overhead from translation json conversion

            total+=phraseLength;

            // Each phrase costs its length plus 50. With 150-character phrases (cost 200), 47 fit
            // at a total of 9400; the 48th brings it to 9600, so the 47 are stored and the 48th
            // opens a new batch with total 200. The size test caps a batch at 95 entries.
            if (total >= 9500 || batchOfPhrases.size() >= 95){
                this.batches.add(batchOfPhrases);
                batchOfPhrases = new ArrayList<>();
                batchOfPhrases.add(phrase);
                total = 0+phraseLength;
            }
            else{
                batchOfPhrases.add(phrase);
            }
        }
        // Once any phrase has been seen, total is at least 50, so the last open batch is kept;
        // with no phrases nothing is added.
        if (total > 0){
            this.batches.add(batchOfPhrases);
        }

        return this.batches.size();
    }

    /**
     * Reads only the first input string as a word list, joins the words, and regroups them with
     * TranscriptParser.splitSentences before batching under the same limits as splitPhrases. A
     * parse failure is printed and leaves the joined text empty.
     */
    public int splitWords(){
        if (this.texts == null || this.texts.size() == 0){
            return 0;
        }

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

        List<String> batchOfPhrases = new ArrayList<>();

        int total = 0;

        String phrase = "";

        try{
            VCLSubtitles resultVcl = mapper.readValue(this.texts.get(0), VCLSubtitles.class);
            List<Result> vclResult = resultVcl.getResult();

            for (int i=0; i< vclResult.size();i++){
                Result w = vclResult.get(i);
                // Every word gets a leading space, so the joined text starts with one; pieces are
                // trimmed only when stored.
                phrase += " "+w.getWord();
            }
        }
        catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        List<String> allPhrases = Arrays.asList(TranscriptParser.splitSentences(phrase));


        for (String ph: allPhrases){

            // Length is measured before trimming, so surrounding spaces count toward the 9500
            // limit.
            int phraseLength = ph.length();
            phraseLength=phraseLength+50; // overhead from translation json conversion

            total+=phraseLength;

            if (total >= 9500 || batchOfPhrases.size() >= 95){
                this.batches.add(batchOfPhrases);
                batchOfPhrases = new ArrayList<>();
                batchOfPhrases.add(ph.trim());
                total = 0+phraseLength;
            }
            else{
                batchOfPhrases.add(ph.trim());
            }
        }

        if (total > 0){
            this.batches.add(batchOfPhrases);
        }

        return this.batches.size();
    }

    /**
     * Expects an array with one object per sent text, each holding a translations array; the text
     * of its first entry is taken, which keeps input order. A reply that is not an array returns
     * null, and missing fields throw from Gson's accessors.
     */
    public List<String> parseTranslations(String json) {
        JsonElement batchResp = JsonParser.parseString(json);
        List<String> batchTranslations = new ArrayList<>();
        if (!batchResp.isJsonArray()){
            return null;
        }
        for (JsonElement el : batchResp.getAsJsonArray()){
            JsonElement translationsArray = el.getAsJsonObject().get("translations");
            JsonElement translationObject = translationsArray.getAsJsonArray().get(0);
            String translation = translationObject.getAsJsonObject().get("text").getAsString();
            batchTranslations.add(translation);
        }

        return batchTranslations;
    }

}
