/*
 * Shows caption sentences as rows of a table and lets the user edit them: each row has a
 * start-time cell and a text cell whose words are clickable spans, and tapping a word selects that
 * word, its sentence and the row. Edit actions share one pattern: finish any render still in
 * progress, look up the selected sentence's index, change the records list, then rebuild every
 * row. The records list, the table's children and the list of text-cell views must stay in the
 * same order, because all three are addressed by one index. A separate panel bounded by the
 * neighbouring sentences lets the selected sentence's start and end be retimed on a video
 * timeline.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.jsonModels.Word;

/**
 * Keeps selection as three linked fields: the tapped word, its sentence, and the sentence's text
 * view. Every render increments a generation counter so that delayed batches from an earlier
 * render stop themselves.
 */
public class CaptionEditor {

    private final Activity activity;
    private final ConstraintLayout timeAdjustLayout;
    private final ScrollView scrollContainer;
    /**
     * Child i of this table is the row for records.get(i). Highlighting relies on that through
     * getChildAt(index).
     */
    private final TableLayout rowTable;
    VideoTimelineView timelineView;
    /**
     * The text-cell view of the selected row. It is set by a span click or looked up from
     * rowViews, and it is where span highlights are cleared.
     */
    private View selectedView = null;
    /**
     * The sentence that holds the tapped word. It is found again in records by indexOf after each
     * rebuild.
     */
    private Record selectedRecord = null;
    /**
     * The tapped word record itself. The edit dialog and deleteWord act on it.
     */
    private Record editingRecord;
    private EditListener listener;
    /**
     * Sentence records in display order. It stays null after the Uri-only constructor until a load
     * assigns it or an empty render creates a list.
     */
    private List records = null;
    /**
     * Text-cell views added by buildRow, kept parallel to records and the table children.
     */
    private List rowViews = null;
    private int renderGeneration = 0;
    /**
     * True only while incremental batches are still pending. ensureRowsRendered checks it before
     * index-based edits.
     */
    private boolean rendering = false;
    /**
     * The last generation whose fallback sync was reported, so each generation is tracked at most
     * once.
     */
    private int lastSyncGeneration = -1;
    /**
     * Bounds of the retiming window in milliseconds, set by openTimeAdjust. fractionToMs maps
     * handle fractions into this range.
     */
    int adjustStartMs = 0;
    int adjustEndMs = 0;
    /**
     * The sentence being retimed. saveAdjustedTimings writes the chosen range into it.
     */
    Record activeRecord;
    private Uri videoUri;

    /**
     * onSeek receives a sentence start in seconds when a row is tapped. onChanged fires after a
     * word is tapped or the edit dialog is cancelled.
     */
    public interface EditListener {
        void onSeek(Double time);

        void onChanged();
    }

    /**
     * One span per word of a row. The highlighted flag decides the background drawn behind that
     * word's text.
     */
    private class WordSpan extends ClickableSpan {
        private final Record word;
        private final Record parentRecord;
        private boolean highlighted = false;

        public WordSpan(Record word, Record parentRecord) {
            this.word = word;
            this.parentRecord = parentRecord;
        }

        public void setHighlighted(boolean value) {
            this.highlighted = value;
        }

        @Override
        public void onClick(View view) {
            // Clears the old row background and the span flags of the previous text view before
            // the new word is selected.
            unhighlightSelected();

            editingRecord = word;
            selectedRecord = parentRecord;
            selectedView = view;

            // Highlights the row through selectedRecord's index, which also resets selectedView
            // from rowViews.
            applyHighlight();

            // Set after the clearing above, because clearing can reset this span too when the same
            // row is tapped again.
            highlighted = true;

            if (listener != null)
                listener.onChanged();

            // Redraws the text so updateDrawState runs again with the new flag.
            view.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (highlighted)
                ds.bgColor = ContextCompat.getColor(activity, android.R.color.holo_green_light);
            else
                ds.bgColor = 0;

            // Clickable spans are underlined by default; words here are shown without it.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Takes the sentence list from the transcript holder. Both panels are looked up in the
     * activity, so its layout must contain these ids.
     */
    public CaptionEditor(Activity activity, TableLayout table, ResultKeeper transcriptData,
                         int leftMarginPx, int rightMarginPx, int maxWidthPx,
                         Uri videoUri) {
        this.activity = activity;
        this.rowTable = table;
        this.records = transcriptData.getRecords();

        this.timeAdjustLayout = this.activity.findViewById(R.id.clTimeAdjusting);
        this.scrollContainer = this.activity.findViewById(R.id.scroll_view);
        this.videoUri = videoUri;
    }

    /**
     * Leaves records null; loadFromUri or a load call must run before any edit.
     */
    public CaptionEditor(Activity activity, TableLayout table, Uri videoUri) {
        this.activity = activity;
        this.rowTable = table;

        this.timeAdjustLayout = this.activity.findViewById(R.id.clTimeAdjusting);
        this.scrollContainer = this.activity.findViewById(R.id.scroll_view);
        this.videoUri = videoUri;
    }

    /**
     * Looks first for selectedRecord in records and syncs selectedView from rowViews at that
     * index. Otherwise it falls back to selectedView's position in rowViews and adopts the record
     * at that position. Returns -1 when neither is found.
     */
    private int findSelectedIndex() {
        if (records == null)
            return -1;

        if (selectedRecord != null) {
            int index = records.indexOf(selectedRecord);
            if (index >= 0) {
                selectRowView(index);
                return index;
            }
        }

        if (selectedView != null && rowViews != null) {
            int index = rowViews.indexOf(selectedView);
            if (index >= 0 && index < records.size()) {
                selectedRecord = (Record) records.get(index);
                return index;
            }
        }

        return -1;
    }

    /**
     * Gives start and end seconds for a sentence about to be inserted at newSentenceIndex, which
     * is the index of the sentence that will follow it. Examples: at 0 with a first start of 4.0,
     * the bounds are 2.0–4.0. Between an end of 10.0 and a start of 12.0, they are 11.0–12.0. At
     * the end after 20.0, they are 20.0–22.0.
     */
    private Pair computeSplitBounds(int newSentenceIndex) {
        Double startTime;
        Double endTime;

        if (newSentenceIndex == 0) {
            // start halfway to the first sentence's start
            startTime = ((Record) records.get(newSentenceIndex)).getStart() / 2;
        } else if (newSentenceIndex < records.size()) {
            // we are splitting a sentence, get the middle time as start of new sentence
            startTime = (((Record) records.get(newSentenceIndex - 1)).getEnd()
                    + ((Record) records.get(newSentenceIndex)).getStart()) / 2;
        } else {
            // newSentenceIndex == records.size(), set new sentence start time to end of old one
            startTime = (((Record) records.get(newSentenceIndex - 1)).getEnd());
        }

        if (newSentenceIndex == records.size()) {
            // create new sentence at the end of the old one
            endTime = startTime + 2;
        } else {
            // we are splitting the middle of a sentence. Just set end time to new sentence start time
            endTime = ((Record) records.get(newSentenceIndex)).getStart();
        }

        // Overlapping neighbours, e.g. a previous end of 13 and a next start of 12, give a start
        // of 12.5 and an end of 12. The start is clamped to 12, so the result is zero-length
        // instead of reversed.
        if (endTime < startTime) {
            startTime = endTime;
        }

        return Pair.create(startTime, endTime);
    }

    /**
     * Uses the records index as the table child index. That holds because rows are built in
     * records order, including the placeholder at 0.
     */
    private void applyHighlight() {
        if (selectedRecord == null || records == null || rowTable == null) return;

        int index = records.indexOf(selectedRecord);
        if (index < 0) return;

        selectRowView(index);
        View rowCell = rowTable.getChildAt(index);
        if (rowCell != null) {
            rowCell.setBackground(ContextCompat.getDrawable(activity, R.drawable.row_cell_highlighted));
        }
    }

    /**
     * Builds a one-word sentence: both records are constructed from the anchor, and the word then
     * gets the new-sentence text and the bounds for insertIndex. Callers compute bounds before
     * inserting, so insertIndex still points at the future successor.
     */
    private Record createNewSentence(int insertIndex, Record anchorRecord) {
        Record sentence = new Record(anchorRecord, anchorRecord.getStart());
        Record word = new Record(anchorRecord, anchorRecord.getStart());
        word.setText(activity.getString(R.string.new_sentence));
        Pair bounds = computeSplitBounds(insertIndex);
        word.setStart((Double) bounds.first);
        word.setEnd((Double) bounds.second);
        sentence.addWord(word, 0);
        return sentence;
    }

    // Rows are added in batches; batches from an older render generation are dropped.
    private void addRowsBatch(List snapshot, int generation, int startIndex, int batchSize) {
        // Also stops when the table is missing. A stale generation means a newer render has
        // already cleared the table.
        if (rowTable == null || generation != renderGeneration) return;

        // Example with 125 records: the first call adds 0–9, then 50-row batches add 10–59, 60–109
        // and 110–124. After that, rendering is set to false.
        int end = Math.min(snapshot.size(), startIndex + batchSize);
        for (int i = startIndex; i < end; i++) {
            Record record = (Record) snapshot.get(i);
            rowTable.addView(buildRow(record, -1));
        }

        // Runs after each batch so the selection is highlighted as soon as its row exists.
        refreshSelection();

        if (end >= snapshot.size()) {
            rendering = false;
            return;
        }

        // The next batch is posted on the table's handler 50 ms later, which keeps the UI thread
        // responsive between batches.
        rowTable.postDelayed(() -> addRowsBatch(snapshot, generation, end, 50), 50L);
    }

    /**
     * Renders in timed batches. An empty or null list becomes a single placeholder row instead.
     */
    private void reloadRowsIncremental(boolean applyHighlight) {
        int generation = beginRender(applyHighlight);
        if (records == null || records.isEmpty()) {
            // A list must exist because the placeholder is added to it.
            if (records == null) records = new ArrayList();
            else records.clear();
            selectedRecord = null;
            editingRecord = null;
            insertPlaceholderRow();
            return;
        }

        // Batches walk a copy, so later changes to records do not alter the rows this render adds.
        List snapshot = new ArrayList(records);
        // Set before the first batch. If that batch already covers every record, addRowsBatch
        // resets it at once.
        rendering = true;
        addRowsBatch(snapshot, generation, 0, 10);
    }

    /**
     * Builds every row in one pass on the calling thread. beginRender has already cancelled any
     * pending incremental batches.
     */
    private void renderAllRows(boolean applyHighlight) {
        int generation = beginRender(applyHighlight);
        if (records == null || records.isEmpty()) {
            if (records == null) records = new ArrayList();
            else records.clear();
            selectedRecord = null;
            editingRecord = null;
            insertPlaceholderRow();
            return;
        }

        for (Record record : (List<Record>) records) {
            rowTable.addView(buildRow(record, -1));
        }

        refreshSelection();
    }

    /**
     * Re-finds the selection after rows are rebuilt. If the sentence and its view are both gone,
     * the whole selection is dropped.
     */
    private void refreshSelection() {
        if (selectedRecord == null) {
            selectedView = null;
            return;
        }

        int selectedIndex = findSelectedIndex();
        if (selectedIndex < 0) {
            selectedView = null;
            selectedRecord = null;
            editingRecord = null;
            return;
        }

        applyHighlight();
    }

    /**
     * Offsets are in milliseconds and are multiplied by 1000 because getFrameAtTime takes
     * microseconds. OPTION_CLOSEST asks for the frame nearest that time rather than the nearest
     * sync frame.
     */
    private void setThumbnails(ImageView imgYFrom, int offsetFrom, ImageView imgYTo, int offsetTo) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(activity, videoUri);
            imgYFrom.setImageBitmap(retriever.getFrameAtTime(offsetFrom * 1000L, MediaMetadataRetriever.OPTION_CLOSEST));
            imgYFrom.setScaleType(ImageView.ScaleType.FIT_XY);
            imgYTo.setImageBitmap(retriever.getFrameAtTime(offsetTo * 1000L, MediaMetadataRetriever.OPTION_CLOSEST));
            imgYTo.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (Exception e) {
            // On failure the error is tracked and the image views keep whatever was set before the
            // exception.
            PosthogTracker.trackError("CaptionsParser", "setImagaViewToTime", e.toString());
        } finally {
            try {
                // Release runs in every case so the retriever's native resources are freed.
                retriever.release();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Increments the generation so queued batches drop out, and empties the table and rowViews
     * together. With applyHighlight, the selected sentence and word are kept so the rebuilt rows
     * can be highlighted again; otherwise the whole selection is cleared.
     */
    private int beginRender(boolean applyHighlight) {
        renderGeneration++;
        rendering = false;

        if (applyHighlight) {
            unhighlightSelected();
            selectedView = null;
        } else {
            clearSelection();
        }

        if (rowTable != null) {
            rowTable.removeAllViews();
        }

        if (rowViews == null) {
            rowViews = new ArrayList();
        } else {
            rowViews.clear();
        }

        return renderGeneration;
    }

    /**
     * Gives an empty transcript one selectable row. The placeholder goes to index 0 of records,
     * the table and rowViews, keeping all three aligned.
     */
    private void insertPlaceholderRow() {
        Word placeholderWord = new Word(10000000L, 0L, activity.getString(R.string.new_sentence));
        Word placeholderSentence = new Word(0L, 0L, "");
        Record sentence = new Record(placeholderSentence, 0.0D);

        sentence.addWord(new Record(placeholderWord, 0.0D), 0);
        records.add(0, sentence); // always add placeholder at top
        TableRow row = buildRow(sentence, 0);
        rowTable.addView(row, 0);
    }

    /**
     * An index outside rowViews, such as a row not yet built by a batch, leaves no selected view.
     */
    private void selectRowView(int index) {
        if (rowViews != null && index >= 0 && index < rowViews.size()) {
            selectedView = (View) rowViews.get(index);
        } else {
            selectedView = null;
        }
    }

    /**
     * Adds the word to the sentence at index. Callers pass 1 when moving down and 2 when moving
     * up.
     */
    private void mergeIntoRecord(int index, Record record, int position) {
        ((Record) records.get(index)).addWord(record, position);
    }

    /**
     * insertIndex -1 appends the cell view to rowViews; any other value inserts it at that
     * position.
     */
    private TableRow buildRow(Record rowData, int insertIndex) {
        TableRow tableRow = new TableRow(activity);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView timeCell = new TextView(activity);
        // The start is formatted as a UTC clock time so seconds read as an offset: 75.5 becomes
        // 75500 ms and shows "00:01:15.500". A local time zone would shift the hours.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeCell.setText(timeFormat.format(new Date((long) (rowData.getStart() * 1000))));
        tableRow.addView(timeCell);

        tableRow.setPadding(10, 10, 10, 10);
        timeCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.timeTextSize));

        TextView wordCell = new TextView(activity);
        SpannableString spannableText = buildSpannableText(rowData);
        // The cell is added before its layout params are read below, because a view gets default
        // params only once it is added to a parent.
        tableRow.addView(wordCell);
        wordCell.setText(spannableText);
        // Without LinkMovementMethod, taps on the word spans would not reach their onClick.
        wordCell.setMovementMethod(LinkMovementMethod.getInstance());
        wordCell.setPadding(20, 10, 20, 10);
        wordCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.defaultTextSize));
        wordCell.setMaxLines(10);

        ViewGroup.LayoutParams layoutParams = wordCell.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wordCell.requestLayout();

        if (insertIndex == -1)
            rowViews.add(wordCell);
        else
            rowViews.add(insertIndex, wordCell);

        // Tapping the row outside a word seeks the player to the sentence start.
        tableRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onSeek(rowData.getStart());
            }
        });

        tableRow.setBackground(ContextCompat.getDrawable(activity, R.drawable.row_cell));

        return tableRow;
    }

    /**
     * Completes any partial render first so the index from findSelectedIndex refers to built rows.
     * The typed text goes to updateWord together with the tapped word.
     */
    private void applyWordUpdate(Record dialogRecord, String typedText) {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "updateWord", "index < 0");
            return;
        }

        Record saved = (Record) records.get(index);
        saved.updateWord(dialogRecord, typedText);
        selectedRecord = saved;

        refreshViews();
        editingRecord = null;
    }

    /**
     * Resets every word span in the selected text view and redraws it.
     */
    private void clearSpanHighlights() {
        if (selectedView instanceof TextView) {
            CharSequence text = ((TextView) selectedView).getText();
            if (text instanceof SpannableString) {
                SpannableString spannable = (SpannableString) text;
                WordSpan[] spans = (WordSpan[]) spannable.getSpans(0, spannable.length(), WordSpan.class);
                for (WordSpan span : spans) span.setHighlighted(false);
                selectedView.invalidate();
            }
        }
    }

    private void clearSelection() {
        unhighlightSelected();
        selectedView = null;
        selectedRecord = null;
        editingRecord = null;
    }

    /**
     * Restores the plain row background at the selected sentence's index, then clears the span
     * highlights.
     */
    private void unhighlightSelected() {
        if (rowTable != null && records != null && selectedRecord != null) {
            int index = records.indexOf(selectedRecord);
            if (index >= 0) {
                View rowCell = rowTable.getChildAt(index);
                if (rowCell != null) {
                    rowCell.setBackground(ContextCompat.getDrawable(activity, R.drawable.row_cell));
                }
            }
        }
        clearSpanHighlights();
    }

    /**
     * Calls removeWordAt with value on the sentence at index. moveWordDown passes 2 and moveWordUp
     * passes 1.
     */
    private void setRecordFlag(int index, int value) {
        ((Record) records.get(index)).removeWordAt(value);
    }

    /**
     * When batches are still pending, it replaces them with a full synchronous render, so every
     * record has a row and view before index-based edits. It returns at once when no incremental
     * render is running.
     */
    private void ensureRowsRendered() {
        if (!rendering) return;
        if (lastSyncGeneration != renderGeneration) {
            lastSyncGeneration = renderGeneration;
            PosthogTracker.trackError("CaptionsParser", "ensureRowsFullyRendered", "fallback_sync");
        }
        renderAllRows(true);
    }

    private int getAdjustEndMs() {
        return adjustEndMs;
    }

    private int getAdjustStartMs() {
        return adjustStartMs;
    }

    /**
     * Returns 0 when no timeline is open, which fractionToMs maps to the window start.
     */
    public float getLeftTrimFraction() {
        return timelineView != null ? timelineView.getLeftProgress() : 0f;
    }

    public float getRightTrimFraction() {
        return timelineView != null ? timelineView.getRightProgress() : 0f;
    }

    /**
     * Linear interpolation in the window: with bounds 10000–14000, a fraction of 0.25 gives 10000
     * + 0.25 × 4000 = 11000.
     */
    public long fractionToMs(float fraction) {
        int start = getAdjustStartMs();
        int end = getAdjustEndMs();
        return (long) (start + fraction * (end - start));
    }

    public void loadCaptions(int leftMarginPx, int rightMarginPx, int maxWidthPx) {
        // A remote config flag chooses between a full synchronous render and the batched one. The
        // event label adds a size bucket, e.g. 50 or more records give "50plus".
        boolean useSync = FirebaseRemoteConfig.getInstance().getBoolean("showSlowSubsLoading");
        int size = records == null ? 0 : records.size();
        String bucket = size >= 50 ? "50plus" : "under50";

        if (useSync) {
            PosthogTracker.trackError("CaptionsParser", "loadCaptions", "sync_" + bucket);
            loadCaptionsSync(0.0, leftMarginPx, rightMarginPx, maxWidthPx, false);
        } else {
            PosthogTracker.trackError("CaptionsParser", "loadCaptions", "responsive_" + bucket);
            loadCaptionsResponsive(0.0, leftMarginPx, rightMarginPx, maxWidthPx, false);
        }
    }

    /**
     * Finds the first sentence whose [start, end) range in milliseconds contains the position. For
     * a sentence with getType() 1, it also finds the word containing it. Example: a sentence
     * 2.0–4.5 matches at 3000, and a word 3.0–3.4 matches at 3000 but not at 3400 because the end
     * is exclusive. Both halves are null when nothing matches.
     */
    public Pair findRecordsAtTime(long currentPositionMs) {
        if (records == null || records.size() <= 0) {
            return new Pair(null, null);
        }

        Record segment = null;
        Record activeWord = null;

        for (Record record : (List<Record>) records) {
            if ((long) (record.getStart() * 1000) <= currentPositionMs && (long) (record.getEnd() * 1000) > currentPositionMs) {
                segment = record;
                break;
            }
        }

        if (segment != null) {
            if (segment.getType() == 1) {
                for (Record word : (List<Record>) segment.getWords()) {
                    if ((long) (word.getStart() * 1000) <= currentPositionMs && (long) (word.getEnd() * 1000) > currentPositionMs) {
                        activeWord = word;
                        break;
                    }
                }

                if (activeWord == null) {
                    return new Pair(segment, null);
                }

                return new Pair(segment, activeWord);
            }

            return new Pair(segment, null);
        }

        return new Pair(segment, activeWord);
    }

    public void showEditDialog() {
        // The dialog edits the tapped word, so it does nothing without a prior span click.
        if (editingRecord == null) {
            PosthogTracker.trackError("CaptionsParser", "onEditWord", "selectedRecord == null");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final EditText input = new EditText(activity);
        input.setText(editingRecord.getText());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(input);
        builder.setPositiveButton("OK", (dialog, which) -> {
            // The entered text is trimmed before it is passed to the update.
            applyWordUpdate(editingRecord, input.getText().toString().trim());
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
            listener.onChanged();
        });
        builder.show();
    }

    /**
     * Moves the last word of the selected sentence to the next one. On the last row, a new
     * sentence is first built from the current one with the same time shift, duration and scale
     * factor, so there is a target.
     */
    public void moveWordDown() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "onMoveDown", "clickedViewIndex < 0");
            return;
        }

        if (index == records.size() - 1) {
            Record current = (Record) records.get(index);
            Record extra = new Record(current, 0.0D);
            extra.setTimeShift(current.getTimeShift());
            extra.setDuration(current.getDuration());
            extra.setScaleFactor(current.getScaleFactor());
            records.add(extra);
        }

        mergeIntoRecord(index + 1, ((Record) records.get(index)).getLastWord(), 1);
        setRecordFlag(index, 2);

        // A sentence left with empty text is removed. Its successor then takes that index, so the
        // selection follows the moved word.
        if (((Record) records.get(index)).getText().isEmpty()) {
            records.remove(index);
        }

        if (index < 0 || index >= records.size()) {
            selectedRecord = null;
        } else {
            selectedRecord = (Record) records.get(index);
        }

        refreshViews();
    }

    /**
     * Merges the whole selected sentence into the next one and removes it. The words are passed
     * last to first, each with position 1. On the last row nothing changes.
     */
    public void moveRowDown() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "onMoveDownRow", "clickedViewIndex < 0");
            return;
        }

        if (index < records.size() - 1) {
            Record current = (Record) records.get(index);
            Record next = (Record) records.get(index + 1);

            for (int i = current.getWords().size() - 1; i >= 0; i--) {
                next.addWord((Record) current.getWords().get(i), 1);
            }

            // The text is cleared before removal.
            current.setText("");

            records.remove(index);

            if (index < 0 || index >= records.size()) {
                selectedRecord = null;
            } else {
                // After removal the merged sentence sits at the old index, so it becomes the
                // selection.
                selectedRecord = (Record) records.get(index);
            }
            refreshViews();
        }
    }

    /**
     * Moves the first word of the selected sentence into the previous one. On the first row, a
     * sentence copying the current one's shift, duration and scale factor is added at 0, and index
     * is incremented so it still points at the selected sentence.
     */
    public void moveWordUp() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "onMoveUp", "clickedViewIndex < 0");
            return;
        }

        if (index == 0) {
            Record current = (Record) records.get(index);
            Record extra = new Record(current, 0.0D);
            extra.setTimeShift(current.getTimeShift());
            extra.setDuration(current.getDuration());
            extra.setScaleFactor(current.getScaleFactor());
            records.add(0, extra);
            ++index;
        }

        Record word = ((Record) records.get(index)).getFirstWord();
        mergeIntoRecord(index - 1, word, 2);
        setRecordFlag(index, 1);

        // If the sentence is now empty it is removed, and the selection moves to the sentence that
        // received the word at index - 1.
        if (((Record) records.get(index)).getText().isEmpty()) {
            records.remove(index);
            if (index - 1 >= 0)
                selectedRecord = (Record) records.get(index - 1);
            else
                selectedRecord = null;
        } else {
            selectedRecord = (Record) records.get(index);
        }

        refreshViews();
    }

    /**
     * Appends all words of the selected sentence, in order and with position 2, to the previous
     * sentence, then removes it. The first row has no previous sentence, so nothing changes.
     */
    public void moveRowUp() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "onMoveUpRow", "clickedViewIndex < 0");
            return;
        }

        if (index <= 0) {
            return;
        }

        Record current = (Record) records.get(index);
        Record previous = (Record) records.get(index - 1);

        for (Record child : (List<Record>) current.getWords()) {
            previous.addWord(child, 2);
        }

        current.setText("");
        records.remove(index);

        selectedRecord = (Record) records.get(index - 1);

        refreshViews();
    }

    /**
     * Inserts a sentence after the selected one. Its timing comes from the gap before the
     * following sentence, or starts at the end plus 2 s when the selected sentence is last. The
     * selection stays on the anchor.
     */
    public void insertRowAfter() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "onNewRowDown", "clickedViewIndex < 0");
            return;
        }

        Record anchor = (Record) records.get(index);
        int insertAt = index + 1;
        Record newSentence = createNewSentence(insertAt, anchor);
        records.add(insertAt, newSentence);

        refreshViews();
    }

    /**
     * Inserts a sentence before the selected one, timed in the gap after the previous sentence. At
     * index 0 it starts at half the first sentence's start.
     */
    public void insertRowBefore() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "onNewRowUp", "clickedViewIndex < 0");
            return;
        }

        Record anchor = (Record) records.get(index);
        Record newSentence = createNewSentence(index, anchor);
        records.add(index, newSentence);

        refreshViews();
    }

    public void loadCaptionsSync(double fontScale, int leftMarginPx, int rightMarginPx, int maxWidthPx, boolean loadFurigana) {
        // Renders every row at once and clears the selection.
        renderAllRows(false);
    }

    public void loadCaptionsResponsive(double fontScale, int leftMarginPx, int rightMarginPx, int maxWidthPx, boolean loadFurigana) {
        // A null or empty list is reported; the incremental render then shows the placeholder row.
        if (records == null)
            PosthogTracker.trackError("CaptionsParser", "parseJSONString_Responsive", "textRecordsList == null");

        if (records != null && records.isEmpty())
            PosthogTracker.trackError("CaptionsParser", "parseJSONString_Responsive", "textRecordsList.isEmpty()");

        reloadRowsIncremental(false);
    }


    public void loadFromUri(Context context, Uri uri, Dimensions videoDimensions) {
        // The existing list is emptied before the field is pointed at the newly loaded one.
        if (records != null) {
            records.clear();
        }

        records = TranscriptUtils.loadRecordsFromUri(context, uri, videoDimensions);
        renderAllRows(false);
    }

    /**
     * Each word is searched, trimmed, in the sentence text from fromIndex. fromIndex then grows by
     * the word's trimmed length plus one, not by the match position. Example: for "hi there" with
     * words "hi" and "there", "hi" is spanned at 0–2, fromIndex becomes 3, and "there" is spanned
     * at 3–8.
     */
    public SpannableString buildSpannableText(Record rowData) {
        String fullText = rowData.getText();
        int fromIndex = 0;
        SpannableString spannableText = new SpannableString(fullText);

        List wordRecords = rowData.getWords();
        for (Record wordRecord : (List<Record>) wordRecords) {
            WordSpan span = new WordSpan(wordRecord, rowData);
            String wordText = wordRecord.getText();

            if (wordText.length() == 0) {
                continue;
            }

            int startIndex = fullText.indexOf(wordText.trim(), fromIndex);
            if (startIndex >= 0 && startIndex + wordText.length() <= fullText.length()) {
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
                // join the span.
                spannableText.setSpan(span, startIndex, startIndex + wordText.length(), 33);
                fromIndex += wordText.trim().length() + 1;
            } else {
                // The same random number prefixes all four values so one event's fields can be
                // matched up. Later words get no spans because of the break.
                int seed = (new Random()).nextInt();
                Map params = new HashMap();
                params.put("index", String.valueOf(seed) + " " + String.valueOf(startIndex));
                params.put("from", String.valueOf(seed) + " " + String.valueOf(fromIndex));
                params.put("text", String.valueOf(seed) + " " + fullText);
                params.put("word", String.valueOf(seed) + " " + wordText);
                PosthogTracker.track("Spannable string error", params);
                break;
            }
        }

        return spannableText;
    }

    /**
     * A scalePercent of -1 leaves each scale factor unchanged; other values are cast to int, e.g.
     * 99.7 becomes 99.
     */
    public void shiftAllTimings(int offsetMs, float scalePercent) {
        for (Record record : (List<Record>) records) {
            record.setTimeShift(offsetMs);
            if (scalePercent != -1f) {
                record.setScaleFactor((int) scalePercent);
            }
        }
    }

    public void setAllPositions(int percent) {
        for (Record record : (List<Record>) records) {
            record.setPosition(percent);
        }
    }

    public void setAllDurations(int durationMs) {
        for (Record record : (List<Record>) records) {
            record.setDuration(durationMs);
        }
    }

    public void setAllOffsets(int offsetMs) {
        for (Record record : (List<Record>) records) {
            record.setOffset(offsetMs);
        }
    }

    public void setAllScales(int percent) {
        for (Record record : (List<Record>) records) {
            record.setScale(percent);
        }
    }

    /**
     * A full rebuild that keeps the current selection for re-highlighting.
     */
    public void refreshViews() {
        renderAllRows(true);
    }

    public void dismissSelection() {
        clearSelection();
    }

    /**
     * Maps both timeline handles into milliseconds within the window and swaps them if they cross.
     * The result is written to activeRecord, so openTimeAdjust must have run first. Example:
     * window 8000–15000 with handles at 0.2 and 0.8 gives 9400–13600.
     */
    public void saveAdjustedTimings() {
        long leftFraction = fractionToMs(getLeftTrimFraction());
        long rightFraction = fractionToMs(getRightTrimFraction());

        if (rightFraction < leftFraction) {
            long tmp = rightFraction;
            rightFraction = leftFraction;
            leftFraction = tmp;
        }

        activeRecord.setTimingsMs(leftFraction, rightFraction);

        // The sentence is re-found only after its timings are set, so the re-render shows the new
        // start time.
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "saveAdjustTimings", "clickedViewIndex < 0");
            return;
        }

        selectedRecord = (Record) records.get(index);
        refreshViews();
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the list again and releases the timeline. The null reference makes both trim fractions
     * read 0.
     */
    public void closeTimeAdjust() {
        scrollContainer.setVisibility(View.VISIBLE);
        timeAdjustLayout.setVisibility(View.INVISIBLE);
        if (timelineView != null) {
            timelineView.releaseAll();
            timelineView = null;
        }
    }

    /**
     * Retimes the selected sentence within the gap left by its neighbours: from the previous
     * sentence's end, or 0, to the next sentence's start, or the selected end plus 10000 ms on the
     * last row. Example: a previous end of 5.2 s and a next start of 9.0 s give a window of
     * 5200–9000.
     */
    public void openTimeAdjust(VideoTimelineView.DragDelegate dragDelegate) {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "adjustTimings", "clickedViewIndex < 0");
            return;
        }

        if (index > 0) {
            Record previous = (Record) records.get(index - 1);
            adjustStartMs = (int) (previous.getEnd() * 1000);
        } else {
            adjustStartMs = 0;
        }

        activeRecord = (Record) records.get(index);
        int selectedStartMs = (int) (activeRecord.getStart() * 1000);
        int selectedEndMs = (int) (activeRecord.getEnd() * 1000);

        if (index < records.size() - 1) {
            Record next = (Record) records.get(index + 1);
            adjustEndMs = (int) (next.getStart() * 1000);
        } else {
            adjustEndMs = selectedEndMs + 10000;
        }

        scrollContainer.setVisibility(View.INVISIBLE);
        timeAdjustLayout.setVisibility(View.VISIBLE);

        ImageView imgYFrom = activity.findViewById(R.id.imageViewTPrev);
        ImageView imgYTo = activity.findViewById(R.id.imageViewTNext);
        // Thumbnails show the frames at the two window edges.
        setThumbnails(imgYFrom, adjustStartMs, imgYTo, adjustEndMs);

        timelineView = activity.findViewById(R.id.videoTimelineView);
        timelineView.setDelegate(dragDelegate);
        timelineView.ensureMinHeight();
        timelineView.setVideoPath(videoUri);
        timelineView.setRange(adjustStartMs, adjustEndMs);
        // The handles start at the sentence's current start and end in milliseconds.
        timelineView.setProgressFromPixels(selectedStartMs, selectedEndMs);
    }

    /**
     * Each record whose start, end and text equal the source's goes through copyWithWords; every
     * other record goes through copyAndRemapIds with the same source.
     */
    public void replaceMatchingRecords(Record source) {
        for (Object recordObj : records) {
            Record record = (Record) recordObj;
            if (record.getStart().equals(source.getStart())
                    && record.getEnd().equals(source.getEnd())
                    && record.getText().equals(source.getText())) {
                RecordCopier.copyWithWords(record, source);
            } else {
                RecordCopier.copyAndRemapIds(record, source);
            }
        }
    }

    /**
     * Copies only into the first record with equal start, end and text; with no match nothing
     * changes.
     */
    public void updateMatchingRecord(Record source) {
        Record target = findMatchingRecord(source);
        if (target != null) {
            RecordCopier.copyWithWords(target, source);
        }
    }

    /**
     * Removes the tapped word from its sentence. An emptied sentence is removed, and the selection
     * moves to the sentence before it, or else to the one now at the same index. Returns false
     * when nothing is selected or the list became empty. In the empty case the re-render inserts
     * the placeholder row.
     */
    public boolean deleteWord() {
        ensureRowsRendered();

        int index = findSelectedIndex();
        if (index < 0) {
            PosthogTracker.trackError("CaptionsParser", "deleteWord", "index < 0");
            return false;
        }

        Record saved = (Record) records.get(index);
        saved.deleteWord(editingRecord);

        if (((Record) records.get(index)).getText().isEmpty()) {
            records.remove(index);
            if (index > 0) {
                selectedRecord = (Record) records.get(index - 1);
            } else if (index < records.size()) {
                selectedRecord = (Record) records.get(index);
            } else {
                selectedRecord = null;
                selectedView = null;
                editingRecord = null;

                refreshViews();
                return false;
            }
        } else {
            selectedRecord = saved;
        }

        refreshViews();
        editingRecord = null;
        return true;
    }

    /**
     * Walks the sentences in order and stops at the first one that starts after the position. It
     * returns a sentence containing the position, otherwise the last one that started before it.
     * Example with 0–2 s and 3–5 s: 2500 returns the first and 4000 the second. A position before
     * every start returns the first sentence.
     */
    public Record findRecordAtTime(long currentPositionMs) {
        if (records == null || records.size() <= 0) {
            return null;
        }

        Record current = (Record) records.get(0);

        for (Record next : (List<Record>) records) {
            if ((long) (next.getStart() * 1000) > currentPositionMs) {
                break;
            }
            if ((long) (next.getEnd() * 1000) > currentPositionMs) {
                current = next;
                break;
            }
            current = next;
        }

        return current;
    }

    /**
     * Matches on equal start and end values and equal text; the first match in list order wins.
     */
    public Record findMatchingRecord(Record query) {
        if (records != null && records.size() > 0) {
            for (Record record : (List<Record>) records) {
                if (record.getStart().equals(query.getStart())
                        && record.getEnd().equals(query.getEnd())
                        && record.getText().equals(query.getText())) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Null until openTimeAdjust has run.
     */
    public Record getActiveRecord() {
        return activeRecord != null ? activeRecord : null;
    }

    /**
     * Returns the field itself, so changes made through it also change what the editor renders.
     */
    public List getRecords() {
        return records;
    }
}
