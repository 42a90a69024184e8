/*
 * Keeps a list of caption sentence records and a TableLayout in step, one row per record showing
 * its start time and its words as clickable spans. The records list, the rowViews list of each
 * row's text view and the table's children share one index. So every edit (text change, word move,
 * merge, insert) first changes a record and then rebuilds or removes the matching row through
 * refreshRow and removeRowAt. The selection is the text view in selectedRow plus the word in
 * editingRecord, both set by a word click.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.microsoft.appcenter.analytics.Analytics;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.evvora.autocaptions.CaptionsEditActivity;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.jsonModels.Word;
import org.json.JSONException;

public class CaptionTableEditor {
    private final TableLayout table;
    /**
     * Text view (column 1) of the selected row, not the TableRow itself; its position in rowViews
     * gives the row index for every edit.
     */
    private View selectedRow = null;
    /**
     * Taken from the first constructor argument and used for resources and strings, while
     * activityRef wraps the second argument and is used to build views and drawables.
     */
    private final CaptionsEditActivity activity;
    private List<Record> records = null;
    /**
     * Holds each row's text view at the same index as its record and table child; rows are found
     * by identity lookup with indexOf.
     */
    private List<TextView> rowViews = null;
    private WeakReference<CaptionsEditActivity> activityRef;
    /**
     * The word segment last clicked; showEditDialog and finishEdit act on it, and it is cleared
     * after an edit commits.
     */
    private Record editingRecord;
    private SelectionListener listener;

    public List<Record> getRecords() { return records; }

    /**
     * Replaces the row view with a new one at the same index. The old text view leaves rowViews,
     * so any selectedRow that pointed at it no longer matches, and callers reassign selectedRow
     * afterwards.
     */
    private void refreshRow(int rowIndex){
        removeRowAt(rowIndex);
        TableRow row = createRow(records.get(rowIndex), rowIndex);
        table.addView(row, rowIndex);
    }


    public CaptionTableEditor(CaptionsEditActivity parentActivity, CaptionsEditActivity activity,
                              TableLayout table){
        this.activity = parentActivity;
        activityRef = new WeakReference<>(activity);
        this.table = table;
    }

    /**
     * Takes the records from the ResultKeeper and builds the table at once; the trailing size
     * arguments reach rebuildTable, whose body does not read them.
     */
    public CaptionTableEditor(CaptionsEditActivity parentActivity, CaptionsEditActivity activity,
                              TableLayout table, ResultKeeper currentCaptions,
                              int formWidth, int formHeight, int margin){
        this.activity = parentActivity;
        activityRef = new WeakReference<>(activity);
        this.table = table;
        records = currentCaptions.getRecords();
        rebuildTable(0, formWidth, formHeight, margin, false);
    }

    /**
     * A negative index, as indexOf gives for a missing view, leaves both the table and rowViews
     * unchanged.
     */
    private void removeRowAt(int rowIndex){
        if(rowIndex >= 0) {
            table.removeViewAt(rowIndex);
            rowViews.remove(rowIndex);
        }
    }

    /**
     * Must be set with setListener before rows or words can be clicked, because the click handlers
     * call it without a null check.
     */
    public interface SelectionListener {
        void onWordSelected(Double time);
        void onSelectionChanged();
    }

    private class WordSpan extends ClickableSpan {
        private boolean isHighlighted = false;
        private final Record record;

        public WordSpan(Record record) {
            this.record = record;
        }

        public void setHighlighted(boolean value){
            isHighlighted = value;
        }
        @Override
        public void onClick(View widget) {
            // Clicking a word takes over the selection: it stores the word's record for editing,
            // clears the previous row's row and word highlights, highlights this row and span, and
            // repaints so updateDrawState shows the purple background.
            Spanned sp = (Spanned) ((TextView) widget).getText();
            int start = sp.getSpanStart(this);
            int end = sp.getSpanEnd(this);

            editingRecord = record;
            if(selectedRow != null)
                setRowHighlighted(false);

            selectedRow = widget;
            setRowHighlighted(true);
            isHighlighted = true;

            listener.onSelectionChanged();
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (isHighlighted) {
                ds.bgColor = ContextCompat.getColor(activity, android.R.color.holo_purple);
            } else {
                ds.bgColor = 0; // transparent
            }
            ds.setUnderlineText(false); // remove default underline
        }
    }

    /**
     * Clears all rows and the selection and rebuilds one row per record in order. With no records,
     * one placeholder row is shown, so the table is never empty.
     */
    public void rebuildTable(double margin, int formWidth, int formHeight,
                             int screenMargin, boolean themeDarkness) {
        if(table != null) {
            table.removeAllViews();
        }
        if(rowViews != null){
            rowViews.clear();
        }
        selectedRow = null;
        rowViews = new ArrayList<>();
        if (records != null && records.size() > 0) {
            for (Record cur: records){
                TableRow newRow = createRow(cur, -1);
                table.addView(newRow);
            }
        } else {
            if(records == null){
                records = new ArrayList<>();
            }
            addPlaceholderRow();
        }
    }

    /**
     * Same rebuild as rebuildTable, but the records are first replaced by the list loaded from the
     * URI; a null result becomes an empty list with a placeholder row.
     */
    public void loadFromUri(Context context, Uri inputUri){
        if(table != null) {
            table.removeAllViews();
        }
        if(rowViews != null){
            rowViews.clear();
        }
        selectedRow = null;

        if(records != null) {
            records.clear();
        }
        records = CaptionUtils2.loadCaptionsFromUri(context, inputUri);

        rowViews = new ArrayList<>();
        if (records != null && records.size() > 0) {
            for (Record cur: records){
                TableRow newRow = createRow(cur, -1);
                table.addView(newRow);
            }
        } else {
            if(records == null){
                records = new ArrayList<>();
            }
            addPlaceholderRow();
        }
    }

    /**
     * Needs selectedRow to be a view still in rowViews. When unhighlighting, it also resets every
     * word span in that row so no purple word background remains.
     */
    private void setRowHighlighted(boolean value) {
        int rowIndex = rowViews.indexOf(selectedRow);
        View row = table.getChildAt(rowIndex);
        if(value) {
            row.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.row_cell_highlighted));
        } else {
            row.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.row_cell));

            if(selectedRow != null) {
                // Clear all word spans
                SpannableString spannable = (SpannableString) ((TextView) selectedRow).getText();
                WordSpan[] wordSpans = spannable.getSpans(0, spannable.length(), WordSpan.class);
                for (WordSpan span : wordSpans) {
                    span.setHighlighted(false);
                }
                selectedRow.invalidate();
            }
        }
    }

    // Start and end time for a new line inserted at the given row index
    private Pair<Double, Double> computeSplitTimes(int splitRowIndex){
        double startTime;
        if(splitRowIndex == 0){
            startTime = records.get(splitRowIndex).getStart() / 2;
        } else if(splitRowIndex >= records.size()){
            startTime = records.get(splitRowIndex-1).getEnd();
        } else {
            startTime = (records.get(splitRowIndex - 1).getEnd() +
                    records.get(splitRowIndex).getStart()) / 2;
        }
        if(splitRowIndex == records.size()){
            return Pair.create(startTime, startTime + 2);
        } else {
            return Pair.create(startTime, records.get(splitRowIndex).getStart());
        }
    }

    /**
     * Builds a sentence holding one word with the localized new-sentence text and inserts it at
     * index 0 in records, rowViews and the table.
     */
    private void addPlaceholderRow(){
        Word placeholderWord = new Word(10000000L, 0L, activity.getString(R.string.new_sentence));
        Word placeHolderLine = new Word(0L, 0L, "");
        Record sentenceRecord = new Record(placeHolderLine, 0.0);
        Record wordRecord = new Record(placeholderWord, 0.0);
        sentenceRecord.addSegment(wordRecord, 0);
        records.add(0, sentenceRecord);
        TableRow newRow = createRow(sentenceRecord, 0);
        table.addView(newRow, 0);
    }

    // Builds a table row with the start time and the clickable sentence text
    private TableRow createRow(Record record, int rowIndex) {
        TableRow row = new TableRow(activityRef.get());
        TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowLayoutParams);
        TextView timeField = new TextView(activityRef.get());
        // The start is in seconds and is formatted as a UTC time of day, so the device's time zone
        // does not shift it; 75.5 becomes 75500 ms and shows as 00:01:15.500.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date timeDate = new Date((long)(record.getStart() * 1000));
        timeField.setText(simpleDateFormat.format(timeDate));
        row.addView(timeField);
        row.setPadding(10,10,10,10);
        timeField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activityRef.get().getResources().getDimension(R.dimen.timeTextSize));

        TextView textField = new TextView(activityRef.get());
        SpannableString spannable = buildHighlightedText(record);
        row.addView(textField);
        textField.setText(spannable);
        textField.setMovementMethod(LinkMovementMethod.getInstance());
        textField.setPadding(20, 10, 20, 10);
        textField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activityRef.get().getResources().getDimension(R.dimen.defaultTextSize));
        textField.setMaxLines(10);
        textField.getLayoutParams().width = TableRow.LayoutParams.WRAP_CONTENT;
        textField.requestLayout();
        // Index -1 appends to rowViews; otherwise the view is inserted there, and the caller must
        // add the row to the table at the same index.
        if(rowIndex == -1) {
            rowViews.add(textField);
        } else {
            rowViews.add(rowIndex, textField);
        }
        // A tap outside the words looks up the row by its text view and reports the record's start
        // time; word taps go through the spans, which LinkMovementMethod makes clickable.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TableRow tr = (TableRow) view;
                TextView textView = (TextView) tr.getChildAt(1);
                int clickedRowIndex = rowViews.indexOf(textView);
                if(clickedRowIndex >= 0) {
                    Record record = records.get(clickedRowIndex);
                    Double time = record.getStart();
                    listener.onWordSelected(time);
                }
            }
        });
        row.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.row_cell));
        return row;
    }

    // Wraps every word of the sentence in a clickable span
    public SpannableString buildHighlightedText(Record record) {
        String x = record.getText();
        SpannableString spannable = new SpannableString(x);
        int pos = 0;

        List<Record> segments = record.getSegments();
        for (Record segment : segments) {
            WordSpan wordSpan = new WordSpan(segment);

            String segText = segment.getText();
            // Empty segments get no span and do not move pos.
            if (segText.length() == 0) continue;

            int index = x.indexOf(segText.trim(), pos);
            if (index < 0 || segText.length() + index > x.length()) {
                // The random number prefixes all four values so the entries of one event can be
                // matched. Spanning then stops, leaving later words in the sentence unclickable.
                Random generator = new Random();
                int random = generator.nextInt(); // generating a random integer
                Map<String, String> errorDetails = new HashMap<>();
                errorDetails.put("index", String.valueOf(random) + " " + String.valueOf(index));
                errorDetails.put("from", String.valueOf(random) + " " + String.valueOf(pos));
                errorDetails.put("text", String.valueOf(random) + " " + x);
                errorDetails.put("word", String.valueOf(random) + " " + segText);
                Analytics.trackEvent("Spannable string error", errorDetails);
                break;
            }

            spannable.setSpan(wordSpan, index, index + segText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos += segText.trim().length() + 1;
        }

        return spannable;
    }

    /**
     * Removes the row and word highlights but keeps selectedRow, so later edits still act on that
     * row.
     */
    public void clearSelection(){
        if(selectedRow != null) {
            setRowHighlighted(false);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * A textSize of -1 leaves each record's text size unchanged, while the vertical position is
     * always applied.
     */
    public void setAllTextStyle(int captionPosition, float textSize) {
        for(Record record : records){
            record.setVerticalBottomPosition(captionPosition);
            if(textSize != -1) {
                record.setTextSize((int) textSize);
            }
        }
    }

    /**
     * Each setAll method writes one option to every record: this one sets the text split option,
     * and the methods below set alignment, color, font and highlight in turn.
     */
    public void setAllColor(int splitOption) {
        for(Record record : records) {
            record.setSplitTextToTwo(splitOption);
        }
    }
    public void setAllBackground(int alignmentOption) {
        for(Record record : records) {
            record.setTextAlignment(alignmentOption);
        }
    }
    public void setAllAlignment(int textColor) {
        for(Record record : records) {
            record.setTextColor(textColor);
        }
    }
    public void setAllPadding(int textFont) {
        for(Record record : records) {
            record.setTextFont(textFont);
        }
    }
    public void setAllShadow(int highlightOption) {
        for(Record record : records) {
            record.setTextHighlight(highlightOption);
        }
    }

    /**
     * Changes one record's segments and then rebuilds its row so the spans match the new text.
     */
    public void addChildAt(int rowIndex, Record childRecord,
                           int position) {
        Record record = records.get(rowIndex);
        record.addSegment(childRecord, position);
        refreshRow(rowIndex);
    }

    public void removeSegmentAt(int rowIndex, int position) {
        Record record = records.get(rowIndex);
        record.removeEdgeSegment(position);
        refreshRow(rowIndex);
    }

    /**
     * Removes the edited word from the selected row. If the sentence is left empty, the row is
     * dropped and focus goes to the row above, or to the row that moved into its index. Returns
     * false only when no rows remain.
     */
    public boolean finishEdit() {
        int rowIndex = rowViews.indexOf(selectedRow);

        Record record = records.get(rowIndex);
        record.removeSegment(editingRecord);

        refreshRow(rowIndex);

        // Check if the row should be deleted due to no word
        int nextFocusIndex;
        if(record.getText().isEmpty()){
            removeRowAt(rowIndex);
            records.remove(rowIndex);
            if(rowIndex > 0){
                nextFocusIndex = rowIndex - 1;
            } else if(rowIndex < rowViews.size()){
                nextFocusIndex = rowIndex;
            } else {
                selectedRow = null;
                return false;
            }
        } else {
            nextFocusIndex = rowIndex;
        }
        // The row was rebuilt by refreshRow, so the selection is taken again from rowViews rather
        // than kept as the old view.
        selectedRow = rowViews.get(nextFocusIndex);
        setRowHighlighted(true);
        editingRecord = null;
        return true;
    }

    /**
     * Position is in milliseconds and records are walked in list order. It returns the record
     * covering the position, otherwise the last record that started before it. Example: records 1
     * to 2 s and 5 to 6 s with position 3000 return the first; 500 also returns the first, and
     * 9000 returns the last.
     */
    public Record findNearestRecord(long position) {
        if(records != null && records.size() > 0){
            Record prevRecord = records.get(0);
            for(Record cur : records) {
                if((long)(cur.getStart() * 1000) > position){
                    return prevRecord;
                }
                if((long)(cur.getEnd() * 1000) > position){
                    return cur;
                }
                prevRecord = cur;
            }
            return prevRecord;
        } else {
            return null;
        }
    }

    /**
     * Returns the first record whose start to end range in milliseconds holds the position, start
     * inclusive and end exclusive, or null when none does.
     */
    public Record findRecordAtTime(long position) {
        if(records != null && records.size() > 0){
            for(Record cur : records) {
                if((long)(cur.getStart() * 1000) <= position){
                    if((long)(cur.getEnd() * 1000) > position){
                        return cur;
                    }
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Requires a clicked word in editingRecord. The field is read again when OK is pressed, and
     * the entered text is trimmed before commitEdit.
     */
    public void showEditDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

        final EditText editText = new EditText(activityRef.get());
        editText.setText(editingRecord.getText());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // This call replaces the input type set on the line above, so the field ends up as plain
        // text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(editText);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    commitEdit(editingRecord, editText.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
                listener.onSelectionChanged();
                return;
            }
        });
        builder.show();
    }

    /**
     * Replaces the segment's text in the selected row, rebuilds the row and reselects its new text
     * view so the highlight stays on the same row.
     */
    private void commitEdit(Record segment, String newText) throws JSONException {
        int rowIndex = rowViews.indexOf(selectedRow);

        Record record = records.get(rowIndex);
        record.replaceSegment(segment, newText);

        refreshRow(rowIndex);
        selectedRow = rowViews.get(rowIndex);
        setRowHighlighted(true);
        editingRecord = null;
    }

    /**
     * Moves the selected row's last word to the following row, appending a new row if the
     * selection is the last one. If the row is left empty it is dropped; the row that got the word
     * then moves into rowIndex and becomes the selection.
     */
    public void moveWordToNext() {
        int rowIndex = rowViews.indexOf(selectedRow);
        //create row if doesn't exists
        if(rowIndex == rowViews.size() - 1) {
            Record prevLine = records.get(rowIndex);
            // The new line copies the vertical position, color and size of the line it follows.
            Record nextLine = new Record(prevLine, (double) 0);
            nextLine.setVerticalBottomPosition(prevLine.getVerticalBottomPosition());
            nextLine.setTextColor(prevLine.getTextColor());
            nextLine.setTextSize(prevLine.getTextSize());

            records.add(nextLine);
            TableRow newRow = createRow(nextLine, -1);
            table.addView(newRow);
        }
        //push to next row
        Record lastSegment = records.get(rowIndex).getLastSegment();
        addChildAt(rowIndex+1, lastSegment, 1);
        //remove from current row
        removeSegmentAt(rowIndex, 2);
        //drop the row if it has no words left
        if(records.get(rowIndex).getText().isEmpty()){
            removeRowAt(rowIndex);
            records.remove(rowIndex);
        }

        selectedRow = rowViews.get(rowIndex);
        setRowHighlighted(true);

    }

    /**
     * Moves the first word to the row above, inserting a new row at index 0 when the selection is
     * first. Example: a one-word first row gets a new row 0 and moves to index 1; its word moves
     * up, the empty row is dropped and index 0 is selected.
     */
    public void moveWordToPrevious() {
        int rowIndex = rowViews.indexOf(selectedRow);
        int nextRowIndex;
        //create row if doesn't exists
        if(rowIndex == 0) {
            Record prevLine = records.get(rowIndex);
            Record nextLine = new Record(prevLine, (double) 0);
            nextLine.setVerticalBottomPosition(prevLine.getVerticalBottomPosition());
            nextLine.setTextColor(prevLine.getTextColor());
            nextLine.setTextSize(prevLine.getTextSize());

            records.add(0, nextLine);
            TableRow newRow = createRow(nextLine, 0);
            table.addView(newRow, 0);
            nextRowIndex = 1;
        } else {
            nextRowIndex = rowIndex;
        }
         //push to previous row
        Record firstSegment = records.get(nextRowIndex).getFirstSegment();
        addChildAt(nextRowIndex-1, firstSegment, 2);
        //remove from current row
        removeSegmentAt(nextRowIndex, 1);
        //drop the row if it has no words left
        if(records.get(nextRowIndex).getText().isEmpty()){
            removeRowAt(nextRowIndex);
            records.remove(nextRowIndex);
            nextRowIndex = nextRowIndex - 1;
        }

        selectedRow = rowViews.get(nextRowIndex);
        setRowHighlighted(true);
    }

    /**
     * Hands all segments to the next row and deletes the current one. The next row then moves into
     * currentRowIndex, which is why that index is selected. Does nothing on the last row.
     */
    public void mergeWithNext() {
        int currentRowIndex = rowViews.indexOf(selectedRow);
        int nextRowIndex;
        if(currentRowIndex < records.size() - 1){
            Record currentRecord = records.get(currentRowIndex);
            Record nextRecord = records.get(currentRowIndex + 1);
            nextRowIndex = currentRowIndex +1;

            // Segments are handed over from last to first with position 1, while mergeWithPrevious
            // hands them over first to last with position 2.
            for(int i = currentRecord.getSegments().size() - 1; i >= 0 ; i--){
                nextRecord.addSegment(currentRecord.getSegments().get(i), 1);
            }

            currentRecord.setText("");
            refreshRow(nextRowIndex);
            removeRowAt(currentRowIndex);
            records.remove(currentRowIndex);

            selectedRow = rowViews.get(currentRowIndex);
            setRowHighlighted(true);
        }
    }

    /**
     * Hands all segments to the previous row and deletes the current one. The previous index is
     * not shifted by the removal, so it is selected directly. Does nothing on the first row.
     */
    public void mergeWithPrevious() {
        int currentRowIndex = rowViews.indexOf(selectedRow);
        int nextRowIndex;
        if(currentRowIndex > 0){
            Record currentRecord = records.get(currentRowIndex);
            Record nextRecord = records.get(currentRowIndex - 1);
            nextRowIndex = currentRowIndex - 1;

            for(Record seg: currentRecord.getSegments()){
                nextRecord.addSegment(seg, 2);
            }

            currentRecord.setText("");
            refreshRow(nextRowIndex);
            removeRowAt(currentRowIndex);
            records.remove(currentRowIndex);

            selectedRow = rowViews.get(nextRowIndex);
            setRowHighlighted(true);
        }
    }

    /**
     * Inserts a new-sentence line below the selection. Times come from computeSplitTimes before
     * the record is added, so they fit the gap the line will fill.
     */
    public void insertAfterSelected() {
        int splitRowIndex = rowViews.indexOf(selectedRow);
        Record currentLine = records.get(splitRowIndex);
        splitRowIndex += 1;

        Record newLine = createSplitRecord(splitRowIndex, currentLine);

        records.add(splitRowIndex, newLine);
        TableRow newRow = createRow(newLine, splitRowIndex);
        table.addView(newRow, splitRowIndex);
    }

    /**
     * Builds a line based on the current one whose segment is a new-sentence word, timed from
     * computeSplitTimes for the given insertion index.
     */
    private Record createSplitRecord(int splitRowIndex, Record currentLine) {
        Record rightLine = new Record(currentLine, currentLine.getStart());
        Record splitRecord = new Record(currentLine, currentLine.getStart());
        splitRecord.setText(activity.getString(R.string.new_sentence));
        Pair<Double, Double> splitTimes = computeSplitTimes(splitRowIndex);
        splitRecord.setStart(splitTimes.first);
        splitRecord.setEnd(splitTimes.second);
        rightLine.addSegment(splitRecord, 0);
        return rightLine;
    }

    /**
     * Inserts at the selected index, so the selected row moves down one place. selectedRow still
     * refers to its text view, so indexOf keeps finding it.
     */
    public void insertBeforeSelected() {
        int splitRowIndex = rowViews.indexOf(selectedRow);
        Record currentLine = records.get(splitRowIndex);

        Record newLine = createSplitRecord(splitRowIndex, currentLine);

        records.add(splitRowIndex, newLine);
        TableRow newRow = createRow(newLine, splitRowIndex);
        table.addView(newRow, splitRowIndex);
    }

}
