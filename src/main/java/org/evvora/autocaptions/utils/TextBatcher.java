/*
 * Prepares recognized text for translation requests and reads back the translations.
 * splitIntoBatches extracts the display texts from recognition JSON and groups them by estimated
 * size and by count. buildBatchJson then renders one batch by index as a JSON array of Text
 * objects, and parseTranslations takes the first translation text from each element of a response
 * array. splitIntoBatches must run before buildBatchJson, since the batch list starts empty.
 */
package org.evvora.autocaptions.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.batchapiresulttranscription.RecognizedPhraseBatchApi;
import org.evvora.autocaptions.batchapiresulttranscription.ResultTranscription;
import org.evvora.autocaptions.utils.jsonModels.RecognizedPhrase;
import org.json.JSONObject;

public class TextBatcher {
    private List<String> texts;
    private List<List<String>> batches;

    public TextBatcher(List<String> texts) {
        this.texts = texts;
        batches = new ArrayList<List<String>>();
    }

    public String buildBatchJson(int index) {
        List<String> batch = batches.get(index);

        String mainJsonString = "[";
        for (String text : batch) {
            // Any content after the opening bracket means an earlier item, so a comma goes before
            // every item but the first; an empty batch gives "[]".
            if (mainJsonString.length() > 1) {
                mainJsonString += ",";
            }
            // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
            // control characters in the text.
            String jsonString = "{\n" + "\t\"Text\": " + JSONObject.quote(text);
            jsonString += "\n}";
            mainJsonString += jsonString;
        }

        mainJsonString += "]";
        return mainJsonString;
    }

    public int splitIntoBatches(boolean batchMode) throws IOException {
        if (this.texts == null || this.texts.size() == 0) {
            return 0;
        }

        ObjectMapper objectMapper = new ObjectMapper();

        List<String> batch = new ArrayList<String>();
        int currentJsonSize = 0;
        List<String> textsToBeAdded = new ArrayList<>();
        if (!batchMode) {
            // Without batch mode, each string is a separate RecognizedPhrase JSON and contributes
            // its displayText.
            for (String jsonStr : this.texts) {
                RecognizedPhrase phrase = objectMapper.readValue(jsonStr, RecognizedPhrase.class);
                textsToBeAdded.add(phrase.displayText);
            }
        } else {
            // Batch mode reads only the first string as a whole transcription and takes the top
            // nBest display text of each phrase.
            String jsonStr = this.texts.get(0);
            ResultTranscription rt = objectMapper.readValue(jsonStr, ResultTranscription.class);
            for (RecognizedPhraseBatchApi rpb : rt.recognizedPhrases) {
                textsToBeAdded.add(rpb.nBest.get(0).display);
            }
        }

        for (String speechToTextResultText : textsToBeAdded) {
            // Each text is estimated at its length plus 50. Example: 150-char texts cost 200 each,
            // so 47 fit (9400) and the 48th would reach 9600 and starts a new batch; 10-char texts
            // cost 60, so the 95-item cap closes a batch first.
            int estJsonSize = 50 + speechToTextResultText.length();

            if ((currentJsonSize + estJsonSize) < 9500 && batch.size() < 95) {
                batch.add(speechToTextResultText);
                currentJsonSize += estJsonSize;
            } else {
                // batch is full, start a new one
                this.batches.add(batch);
                batch = new ArrayList<String>();
                batch.add(speechToTextResultText);
                currentJsonSize = estJsonSize;
            }
        }
        // Any text costs at least 50, so this holds whenever something was added; with no texts
        // there are no batches and the result is 0.
        if (currentJsonSize > 0) {
            this.batches.add(batch);
        }

        return this.batches.size();
    }

    public List<String> parseTranslations(String jsonBatch) {
        com.google.gson.JsonElement jsonTree = com.google.gson.JsonParser.parseString(jsonBatch);
        if (!jsonTree.isJsonArray()) {
            // A response that is not an array yields null instead of a list.
            return null;
        }

        List<String> texts = new ArrayList<>();
        for (com.google.gson.JsonElement jsonElement : jsonTree.getAsJsonArray()) {
            // Only the first entry of each element's translations array is read, giving one text
            // per input item in input order.
            com.google.gson.JsonElement lastTranslation = jsonElement.getAsJsonObject()
                    .get("translations")
                    .getAsJsonArray()
                    .get(0)
                    .getAsJsonObject()
                    .get("text");
            texts.add(lastTranslation.getAsString());
        }
        return texts;
    }


}
