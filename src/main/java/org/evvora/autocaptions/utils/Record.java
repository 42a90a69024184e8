/*
 * Models a caption or one of its words: a start and end time, text, and rendering style. A
 * caption's segments are word Records whose texts, joined by single spaces, form its text. Records
 * are built from a JSON word object, from a Word or offsets scaled down by 1E07, from explicit
 * times, or as a styled empty copy of another record. The segment editing methods keep text and
 * the start or end time in step with the segment list. Records cross Android components as
 * Parcelables, with the segment list nested as a Gson JSON string.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.graphics.Color;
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

public class Record implements Parcelable {
    /**
     * These say which end addSegment and removeEdgeSegment act on; any other value leaves a
     * non-empty record unchanged.
     */
    public static final int STRING_START = 1;
    public static final int STRING_END = 2;

    /**
     * Rebuilds records through the private Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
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

    /**
     * conf is read from the JSON "conf" key and set to 1.0 by the Word constructor. It is not
     * written to the Parcel, so a record read back from one has a null conf.
     */
    private Double end, start, conf;
    private String text;
    /**
     * length records text.length() at construction; the text-editing methods below leave it as it
     * was.
     */
    private int length;
    /**
     * These defaults stay as given only when the scale factor is 1, as for a 1080 by 1920 frame.
     * The video-size constructor multiplies textSize and verticalBottomPosition by that factor.
     */
    private int textSize = 140;
    private int horizontalCenterPosition = 0;
    private int verticalBottomPosition = 300;
    private int textColor = -1;
    private int textFont = 0;
    /**
     * Holds this record's one highlight code. As a non-transient field it is also written by Gson
     * when segments are turned into JSON.
     */
    TextHighlightOptions textHighlightOptions;
    private int splitTextToTwo = 1;
    private int textAlignment = 1;

    /**
     * Word-level records of a caption. getWords and getSegments return this same list, not a copy,
     * so callers that change it change the record.
     */
    private List<Record> segments;

    /**
     * Set only by the video-size constructor; it is neither copied by the copy constructor nor
     * parceled.
     */
    private CaptionsTextSize captionsTextSize;

    // Style of the newer editor: emphasis code (1 bold, 2 italic, 3 both, 4 underline, 5 strike),
    // case (1 upper), active-word box (1 on) and its colour, position (centre x, top y, rotation) in frame
    // pixels, wrap width, outline, measured text height, and a word's line break after it.
    private int textEmphasis = 0;
    private int textCase = 0;
    private int textBox = 0;
    private int textBoxColor = 0xFFD862BC;
    /**
     * The copy constructor clones this array, while setPoints and getPoints share the caller's
     * array.
     */
    private float[] points = new float[3];
    private float allowedWidth = 0f;
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 0f;
    private int height = 0;
    private boolean lineBreak = false;

    // Gson builds records through this constructor, so fields missing from the JSON keep their defaults.
    private Record() {
        segments = new ArrayList<>();
        initHighlightOptions();
    }

    public Record(JSONObject object, double offset) throws JSONException {
        // An empty originalText and a zero externalOffset mean the trailing-period check in the
        // full constructor never matches.
        this(object, offset, "", 0, false);
    }

    public Record(Context context, Double conf, Double start, Double end, String text, List<Record> segments, int videoWidth, int videoHeight) {
        this(conf, start, end, text, segments, videoWidth, videoHeight);
    }

    /**
     * Reads one JSON word and shifts its times by offset. externalOffset is where this word starts
     * in originalText and is used to carry over a period that follows it there.
     */
    public Record(JSONObject object, double offset, String originalText, int externalOffset, boolean optimizeTypes) throws JSONException {
        conf = object.getDouble("conf");
        start = object.getDouble("start") + offset;
        end = object.getDouble("end") + offset;
        text = object.getString("word");
        // Normalizing first means the period check below uses the normalized length.
        if (optimizeTypes) {
            text = TextNormalizer.normalize(text);
        }
        // The bounds check keeps charAt inside originalText. Example: originalText "hi there."
        // with externalOffset 3 and word "there" checks index 8, finds '.', and text becomes
        // "there.".
        if (text.length() + externalOffset < originalText.length()) {
            if (originalText.charAt(externalOffset + text.length()) == '.') {
                text += ".";
            }
        }
        length = text.length();
        segments = new ArrayList<>();
        initHighlightOptions();
    }


    public Record(Word word, double offset) {
        conf = 1.0;
        // offset 25,000,000 with an offset argument of 1.0 gives start 3.5. A duration of
        // 5,000,000 then gives end 4.0, since end is start plus the scaled duration.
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

        // Scales the default bottom position and text size to the frame. For 540 by 960 the factor
        // is 0.5, so verticalBottomPosition 300 becomes 150 and textSize 140 becomes 70.
        captionsTextSize = new CaptionsTextSize(videoWidth, videoHeight);

        verticalBottomPosition = (int) (verticalBottomPosition * captionsTextSize.getScaleFactor());
        textSize = (int) (textSize * captionsTextSize.getScaleFactor());
        initHighlightOptions();
    }

    /**
     * Creates an empty caption at a single instant that carries over the given record's style and
     * conf but no words. height and lineBreak keep their defaults.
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
        this.horizontalCenterPosition = given.horizontalCenterPosition;
        this.textEmphasis = given.textEmphasis;
        this.textCase = given.textCase;
        this.textBox = given.textBox;
        this.textBoxColor = given.textBoxColor;
        // Cloned so that moving the new record doesn't move the given one; a null array is
        // replaced by three zeros.
        this.points = given.points == null ? new float[3] : given.points.clone();
        this.allowedWidth = given.allowedWidth;
        this.strokeColor = given.strokeColor;
        this.strokeWidth = given.strokeWidth;
        segments = new ArrayList<>();
        initHighlightOptions();
        // Only the highlight code is copied, into fresh options, so the two records never share a
        // TextHighlightOptions.
        textHighlightOptions.setHighlight(given.getTextHighlight());
    }

    /**
     * Uses the same 1E07 scaling as the Word constructor, but both ends are absolute offsets plus
     * timeOffset, and conf stays null.
     */
    public Record(String text, Long offset, Long endOffset, double timeOffset) {
        start = (double) offset / 1E07 + timeOffset;
        end = (double) endOffset / 1E07 + timeOffset;
        this.text = text;
        this.length = text.length();
        segments = new ArrayList<>();
        initHighlightOptions();
    }

    /**
     * The times are stored unscaled, and conf stays null.
     */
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
     * Must read fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names. The options are created before the highlight code is read into them.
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

        String segmentJson = in.readString();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<Record> element type, so Gson builds
        // Record elements rather than maps.
        Type type = new TypeToken<List<Record>>() {
        }.getType();
        segments = gson.fromJson(segmentJson, type);
        textEmphasis = in.readInt();
        textCase = in.readInt();
        textBox = in.readInt();
        textBoxColor = in.readInt();
        // createFloatArray returns null when a null array was written; afterLoad replaces a null
        // points array.
        points = in.createFloatArray();
        allowedWidth = in.readFloat();
        strokeColor = in.readInt();
        strokeWidth = in.readFloat();
        height = in.readInt();
        lineBreak = in.readInt() == 1;
    }

    public int getVerticalBottomPosition() {
        return verticalBottomPosition;
    }

    /**
     * Each cycle method advances within one highlight group, or jumps into that group when the
     * current code belongs to another one.
     */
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
     * Finds the segment by equals, which Record leaves as object identity, so only that same
     * object is removed. The text is then rebuilt from the remaining words joined by single
     * spaces, or "" when none remain. Start and end are left as they were.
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
     * The word's own text is changed in place, so the change is seen through any other reference
     * to that object. The caption text is then rebuilt as in removeSegment. Nothing happens if
     * oldRecord isn't in the list.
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
     * Divides both arguments by 1000: 1500 and 4200 become start 1.5 and end 4.2.
     */
    public void setTimeRange(long start, long end) {
        this.start = start / 1000.0;
        this.end = end / 1000.0;
    }

    /**
     * An empty caption adopts the added word's text and times whatever section is. Afterwards,
     * STRING_END appends and takes end from the new last word, and STRING_START prepends and takes
     * start from the new first word. Example: "hello" plus "world" at STRING_END gives "hello
     * world".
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
     * Both branches need a non-empty segment list, or get throws IndexOutOfBoundsException. For
     * STRING_END the text is cut at the last occurrence of the last word's text, and end moves
     * back to that word's start. Example: "a big cat" minus "cat" cuts at index 6 to "a big ",
     * which is trimmed to "a big".
     */
    public void removeEdgeSegment(int location) {
        if (location == STRING_END) {
            Record removeSegment = segments.get(segments.size() - 1);
            int location2 = text.lastIndexOf(removeSegment.getText());
            text = text.substring(0, location2);
            text = text.trim();
            end = removeSegment.getStart();
            segments.remove(segments.indexOf(removeSegment));
        } else if (location == STRING_START) {
            // Cuts after the first occurrence of the first word's text, and start moves forward to
            // that word's end.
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
     * Both edge getters return null when the segment list is empty.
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
        // Segments go out as Gson JSON, so each word and its own segments are serialised by
        // reflection rather than by writeToParcel.
        Gson gson = new Gson();
        String segmentsJson = gson.toJson(segments);
        dest.writeString(segmentsJson);
        dest.writeInt(textEmphasis);
        dest.writeInt(textCase);
        dest.writeInt(textBox);
        dest.writeInt(textBoxColor);
        dest.writeFloatArray(points);
        dest.writeFloat(allowedWidth);
        dest.writeInt(strokeColor);
        dest.writeFloat(strokeWidth);
        dest.writeInt(height);
        dest.writeInt(lineBreak ? 1 : 0);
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

    /**
     * Restores what a JSON record from an older version lacks: options, word list and position.
     */
    public void afterLoad() {
        ensureHighlightOptions();
        if (segments == null) segments = new ArrayList<>();
        if (points == null) points = new float[3];
        // Recurses so that each word gets the same repairs; null entries in the list are skipped.
        for (Record word : segments) {
            if (word != null) word.afterLoad();
        }
    }

    public List<Record> getWords() {
        return segments;
    }

    /**
     * Installs the caller's list itself, so later changes to that list show in this record.
     */
    public void setWords(List<Record> words) {
        this.segments = words;
    }

    public boolean hasLineBreak() {
        return lineBreak;
    }

    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
    }

    public int getTextEmphasis() {
        return textEmphasis;
    }

    public void setTextEmphasis(int textEmphasis) {
        this.textEmphasis = textEmphasis;
    }

    public int getTextCase() {
        return textCase;
    }

    public void setTextCase(int textCase) {
        this.textCase = textCase;
    }

    public int getTextBox() {
        return textBox;
    }

    public void setTextBox(int textBox) {
        this.textBox = textBox;
    }

    public int getTextBoxColor() {
        return textBoxColor;
    }

    public void setTextBoxColor(int textBoxColor) {
        this.textBoxColor = textBoxColor;
    }

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public float getAllowedWidth() {
        return allowedWidth;
    }

    public void setAllowedWidth(float allowedWidth) {
        this.allowedWidth = allowedWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHorizontalCenterPosition() {
        return horizontalCenterPosition;
    }

    public void setHorizontalCenterPosition(int horizontalCenterPosition) {
        this.horizontalCenterPosition = horizontalCenterPosition;
    }

    // The names below are the same members as other callers name them.
    public List<Record> getTokens() { return getWords(); }
    public void setTokens(List<Record> tokens) { setWords(tokens); }
    public List<Record> getSubRecords() { return getWords(); }
    public boolean isLineEnd() { return hasLineBreak(); }
    public int getType() { return getTextBox(); }
    public int getFont() { return getTextFont(); }
    public void setFont(int font) { setTextFont(font); }
    public int getFontSize() { return getTextSize(); }
    public void setFontSize(int size) { setTextSize(size); }
    public int getAlignment() { return getTextAlignment(); }
    public void setAlignment(int alignment) { setTextAlignment(alignment); }
    public int getHighlightStyle() { return getTextHighlight(); }
    public int getTextStyle() { return getTextEmphasis(); }
    public int getBottomOffset() { return getVerticalBottomPosition(); }
    public int getBottomMargin() { return getVerticalBottomPosition(); }
    public void setBottomMargin(int margin) { setVerticalBottomPosition(margin); }
    public float getMaxWidth() { return getAllowedWidth(); }
    public void setMatrix(float[] matrix) { setPoints(matrix); }
    public int getFlags() { return getSplitTextToTwo(); }
    public void setFlags(int flags) { setSplitTextToTwo(flags); }
    /**
     * Both take the same arguments as setTimeRange and divide them by 1000.
     */
    public void setTiming(long startMs, long endMs) { setTimeRange(startMs, endMs); }
    public void setTimeRangeMillis(long startMs, long endMs) { setTimeRange(startMs, endMs); }
    public void applySimpleHighlight() { cycleSimpleHighlight(); }
    public void applyInstaHighlight() { cycleInstaHighlight(); }
    public void applyGradientHighlight() { cycleGradientHighlight(); }
    public void applyGradient() { cycleGradientHighlight(); }
    public void applyShadowsHighlight() { cycleShadowStyle(); }
    public void applyShadows() { cycleShadowStyle(); }
    public int getLine() { return getVerticalBottomPosition(); }
    public void setLine(int line) { setVerticalBottomPosition(line); }
    public int getToken() { return getTextFont(); }
    public void setToken(int font) { setTextFont(font); }
    public int getSpeaker() { return getTextCase(); }
    public void setSpeaker(int textCase) { setTextCase(textCase); }
    public int getX() { return getHorizontalCenterPosition(); }
    public void setX(int x) { setHorizontalCenterPosition(x); }
    /**
     * getY and setY map to textSize, while getLine, getBottomOffset and getBottomMargin map to
     * verticalBottomPosition.
     */
    public int getY() { return getTextSize(); }
    public void setY(int size) { setTextSize(size); }
    public float getWidth() { return getAllowedWidth(); }
    public void setWidth(float width) { setAllowedWidth(width); }
    public int getAlign() { return getTextAlignment(); }
    public void setAlign(int align) { setTextAlignment(align); }
    public int getStyle() { return getTextEmphasis(); }
    public void setStyle(int style) { setTextEmphasis(style); }
    public int getColor() { return getTextColor(); }
    public void setColor(int color) { setTextColor(color); }
    public int getHighlight() { return getTextHighlight(); }
    public void setHighlight(int highlight) { setTextHighlight(highlight); }
    public int getBackground() { return getTextBoxColor(); }
    public void setBackground(int color) { setTextBoxColor(color); }
    public int getBox() { return getTextBox(); }
    public void setBox(int box) { setTextBox(box); }
    public float[] getPositions() { return getPoints(); }
    public void setPositions(float[] positions) { setPoints(positions); }
}
