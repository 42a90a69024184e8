/*
 * Turns recognition output into subtitle Records sized for a video resolution. Texts, an optional
 * translation list and a time offset are set first; build then picks one of four parsers by
 * whether a translation is set and whether the texts come from the batch API, while loadFromFile
 * parses an input file set with setInputFile. Both paths end in fitToResolution, which regroups
 * the records with a length limit derived from the resolution.
 */
package org.evvora.autocaptions.utils;

import java.util.List;

import org.json.JSONException;
import org.m4m.domain.Resolution;

public class SubtitleBuilder {
    public double timeOffset = 0;

    private List<String> originalTexts = null;
    private List<String> translatedTexts = null;
    private String inputFile;
    private Resolution resolution;
    private int maxLength;

    public SubtitleBuilder (Resolution resolution) {
        this.resolution = resolution;
        DisplayScale scale = new DisplayScale(resolution.width(), resolution.height());
        // The text size from DisplayScale for this width and height becomes the grouping limit
        // used in fitToResolution.
        maxLength = scale.getTextSize();
    }

    private List<Record> fitToResolution(List<Record> inputRecords) {
        return CaptionUtils2.groupRecords(inputRecords, maxLength, resolution.width(), resolution.height());
    }

    public List<Record> loadFromFile() throws JSONException {
        List<Record> records = CaptionUtils2.parseResultArray(inputFile, timeOffset);
        return fitToResolution(records);
    }

    public List<Record> build(boolean batchMode) throws Exception {
        List<Record> records;
        // A translation list switches to the parsers that take both lists; timeOffset is passed to
        // whichever parser runs.
        if (translatedTexts != null) {
            if (!batchMode) {
                records = CaptionUtils2.parseWithTimings(originalTexts, translatedTexts, timeOffset);
            } else {
                records = CaptionUtils2.parseBatchWithTimings(originalTexts, translatedTexts, timeOffset);
            }
        }
        else {
            if (!batchMode) {
                records = CaptionUtils2.parseRecognizedPhrases(originalTexts, timeOffset);
            } else {
                records = CaptionUtils2.parseBatchResults(originalTexts, timeOffset);
            }
        }

        return fitToResolution(records);
    }

    public void setOriginalTexts(List<String> originalTexts) {
        this.originalTexts = originalTexts;
    }

    public void setTranslatedTexts(List<String> translatedTexts) {
        this.translatedTexts = translatedTexts;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void setTimeOffset(double timeOffset) {
        this.timeOffset = timeOffset;
    }
}
