package org.evvora.autocaptions.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.utils.jsonModels.Word;
import org.json.JSONException;
import org.json.JSONObject;

import qa.TextNormalizer;

public class Record implements Parcelable {
    /**
     * Section codes that addSegment and removeEdgeSegment use to choose which end of the caption
     * to change.
     */
    public static final int STRING_START = 1;
    public static final int STRING_END = 2;

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    private Double end, start, conf;
    private String text;
    private int length;
    private int textSize = 140;
    private int horizontalCenterPosition = 0;
    private int verticalBottomPosition = 300;
    private int textColor = -1;
    private int textFont = 0;
    TextHighlightOptions textHighlightOptions;
    private int splitTextToTwo = 1;
    private int textAlignment = 1;

    private List<Record> segments;

    private CaptionsTextSize captionsTextSize;

    public Record(JSONObject object, double offset, String originalText, int externalOffset, boolean optimizeTypes) throws JSONException {
        conf = object.getDouble("conf");
        start = object.getDouble("start") + offset;
        end = object.getDouble("end") + offset;
        text = object.getString("word");
        if (optimizeTypes) {
            text = TextNormalizer.normalize(text);
        }
        // Carries a full stop over from originalText when one follows this word there. The index
        // is externalOffset plus the possibly normalized word length. The bound check keeps charAt
        // in range.
        if (text.length() + externalOffset < originalText.length()) {
            if (originalText.charAt(externalOffset + text.length()) == '.') {
                text += ".";
            }
        }
        // length is fixed here and in the other constructors; later text changes do not update it.
        length = text.length();
        segments = new ArrayList<>();
        initHighlightOptions();
    }


    public Record(Word word, double offset) {
        conf = 1.0;
        // offset and duration count 1E-7 s ticks. For example, offset 15,000,000 becomes 1.5 s.
        // end is start plus duration.
        start = (double) word.offset / 1E07 + offset;
        end = (double) word.duration / 1E07 + start;
        text = word.word;
        length = text.length();
        segments = new ArrayList<>();
        initHighlightOptions();
    }

    public Record(Double conf, Double start, Double end, String text, List<Record> segments, int videoWidth, int videoHeight) {
        this.conf = conf;
        this.start = start;
        this.end = end;
        this.text = text;
        this.length = text.length();
        this.segments = segments;

        captionsTextSize = new CaptionsTextSize(videoWidth, videoHeight);

        // The defaults follow the frame scale. At 0.5625, position 300 becomes 168 and size 140
        // becomes 78.
        verticalBottomPosition = (int) (verticalBottomPosition * captionsTextSize.getScaleFactor());
        textSize = (int) (textSize * captionsTextSize.getScaleFactor());
        initHighlightOptions();
    }

    /**
     * Builds an empty caption at a single instant and copies the styling of given. The highlight
     * is set after initHighlightOptions, because that call replaces the options object.
     */
    public Record(Record given, Double time) {
        this.conf = given.conf;
        this.start = time;
        this.end = time;
        this.text = "";
        this.length = text.length();
        this.verticalBottomPosition = given.getVerticalBottomPosition();
        this.textColor = given.getTextColor();
        this.textSize = given.getTextSize();
        this.textAlignment = given.getTextAlignment();
        this.textFont = given.getTextFont();
        this.splitTextToTwo = given.getSplitTextToTwo();
        segments = new ArrayList<>();
        initHighlightOptions();
        textHighlightOptions.setHighlight(given.getTextHighlight());
    }

    public Record(String text, Long offset, Long duration, double timeOffset) {
        start = (double) offset / 1E07 + timeOffset;
        end = (double) duration / 1E07 + timeOffset;
        this.text = text;
        this.length = text.length();
        segments = new ArrayList<>();
        initHighlightOptions();
    }

    public Record(String text, double startTime, double endTime) {
        start = startTime;
        end = endTime;
        this.text = text;
        this.length = text.length();
        segments = new ArrayList<>();
        initHighlightOptions();
    }

    private void initHighlightOptions() {
        textHighlightOptions = new TextHighlightOptions();
    }

    /**
     * The read order must match writeToParcel field for field. The options object must exist
     * before setHighlight is called. conf is not part of the parcel layout.
     */
    private Record(Parcel in) {
        initHighlightOptions();
        text = in.readString();
        start = in.readDouble();
        end = in.readDouble();
        length = in.readInt();
        textSize = in.readInt();
        horizontalCenterPosition = in.readInt();
        verticalBottomPosition = in.readInt();
        textColor = in.readInt();
        textFont = in.readInt();
        textHighlightOptions.setHighlight(in.readInt());
        textAlignment = in.readInt();
        splitTextToTwo = in.readInt();

        // Segments travel as Gson JSON rather than as nested Parcelables.
        String segmentJson = in.readString();
        Gson gson = new Gson();
        Type type = new TypeToken<List<Record>>() {
        }.getType();
        segments = gson.fromJson(segmentJson, type);
    }

    public int getVerticalBottomPosition() {
        return verticalBottomPosition;
    }

    public void cycleGradientHighlight() {
        textHighlightOptions.nextGradientOption();
    }

    public void cycleInstaHighlight() {
        textHighlightOptions.nextInstaHighlightOption();
    }

    public void cycleShadowStyle() {
        textHighlightOptions.nextShadowOption();
    }

    public void cycleSimpleHighlight() {
        textHighlightOptions.nextSimpleHighlightOption();
    }

    /**
     * Rebuilds text from the remaining segments joined by single spaces, so an empty list leaves
     * "". start and end stay as they were. A segment not in the list changes nothing.
     */
    public void removeSegment(Record segment) {
        int segmentPosition = segments.indexOf(segment);
        if (segmentPosition >= 0) {
            segments.remove(segmentPosition);
            text = "";
            for (Record rec : segments) {
                text += rec.getText() + " ";
            }
            text = text.trim();
        }
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public void setSplitTextToTwo(int splitTextToTwo) {
        this.splitTextToTwo = splitTextToTwo;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextFont(int textFont) {
        this.textFont = textFont;
    }

    public void setTextHighlight(int option) {
        textHighlightOptions.setHighlight(option);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setVerticalBottomPosition(int verticalBottomPosition) {
        this.verticalBottomPosition = verticalBottomPosition;
    }

    /**
     * Creates default highlight options if none are set.
     */
    public void ensureHighlightOptions() {
        if (textHighlightOptions == null) {
            textHighlightOptions = new TextHighlightOptions();
        }
    }

    /**
     * Changes the matching segment in place and then rebuilds the joined text. Times are
     * untouched.
     */
    public void replaceSegment(Record oldRecord, String text) {
        int segmentPosition = segments.indexOf(oldRecord);
        if (segmentPosition >= 0) {
            oldRecord.setText(text);
            segments.set(segmentPosition, oldRecord);
            this.text = "";
            for (Record rec : segments) {
                this.text += rec.getText() + " ";
            }
            this.text = this.text.trim();
        }
    }

    /**
     * Takes milliseconds and stores seconds, for example 1500 becomes 1.5.
     */
    public void setTimeRange(long start, long end) {
        this.start = start / 1000.0;
        this.end = end / 1000.0;
    }

    /**
     * When text is empty the addition supplies text and times whatever section is. Otherwise
     * STRING_END appends and moves end, STRING_START prepends and moves start, and any other
     * section leaves the record unchanged.
     */
    public void addSegment(Record addition, int section) {
        if (this.text.isEmpty()) {
            this.text = addition.getText();
            this.start = addition.getStart();
            this.end = addition.getEnd();
            segments.add(addition);
        } else {
            if (section == STRING_END) {
                segments.add(addition);
                text += " " + addition.getText();
                text = text.trim();
                end = segments.get(segments.size() - 1).getEnd();
            } else if (section == STRING_START) {
                segments.add(0, addition);
                start = segments.get(0).getStart();
                text = addition.getText() + " " + text;
                text = text.trim();
            }
        }
    }

    /**
     * Drops the edge segment and cuts its words from text. The time boundary moves to the near
     * edge of the removed segment: end takes its start, or start takes its end. The segment list
     * must not be empty.
     */
    public void removeEdgeSegment(int location) {
        if (location == STRING_END) {
            // Matches from the right so that an earlier copy of the same word is kept.
            Record removeSegment = segments.get(segments.size() - 1);
            int location2 = text.lastIndexOf(removeSegment.getText());
            text = text.substring(0, location2);
            text = text.trim();
            end = removeSegment.getStart();
            segments.remove(segments.indexOf(removeSegment));
        } else if (location == STRING_START) {
            Record removeSegment = segments.get(0);
            int location2 = text.indexOf(removeSegment.getText()) + removeSegment.getText().length();
            text = text.substring(location2);
            text = text.trim();
            start = removeSegment.getEnd();
            segments.remove(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Double getEnd() {
        return end;
    }

    /**
     * Returns null when there are no segments. getLastSegment does the same.
     */
    public Record getFirstSegment() {
        if (segments.size() > 0) return segments.get(0);
        else return null;
    }

    public Record getLastSegment() {
        if (segments.size() > 0) return segments.get(segments.size() - 1);
        else return null;
    }

    public int getLength() {
        return length;
    }

    public List<Record> getSegments() {
        return segments;
    }

    public int getSplitTextToTwo() {
        return splitTextToTwo;
    }

    public Double getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeDouble(start);
        dest.writeDouble(end);
        dest.writeInt(length);
        dest.writeInt(textSize);
        dest.writeInt(horizontalCenterPosition);
        dest.writeInt(verticalBottomPosition);
        dest.writeInt(textColor);
        dest.writeInt(textFont);
        dest.writeInt(textHighlightOptions.getHighlight());
        dest.writeInt(textAlignment);
        dest.writeInt(splitTextToTwo);
        Gson gson = new Gson();
        String segmentsJson = gson.toJson(segments);
        dest.writeString(segmentsJson);
    }

    public int getTextFont() {
        return textFont;
    }

    public int getTextHighlight() {
        return textHighlightOptions.getHighlight();
    }

    public int getTextSize() {
        return textSize;
    }
}
