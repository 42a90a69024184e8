/*
 * Keeps a list of caption records and a TableLayout in step, one TableRow per record, showing the
 * record's start time and its text with one clickable span per segment. Three lists share
 * positions: records, the table's children and textViews, so a row at position i always pairs with
 * records[i] and textViews[i]. Tapping a word span stores that segment in editedRecord, makes its
 * TextView the selection and highlights the row. The public edit operations then find the selected
 * position with textViews.indexOf(selectedView) and change all three lists at that position. A
 * timeline mode swaps the scroll view for a time-adjusting layout bounded by the neighbouring
 * records, and applyTimelineChanges writes the chosen range back to the record in milliseconds.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import org.m4m.domain.Resolution;

public class CaptionTableController {

  /**
   * Source of strings, the video Uri, colours and views looked up by id; rows and their drawables
   * are built from the activity held in activityRef instead.
   */
  private final CaptionsEditActivity activity;
  /**
   * Sentence TextView of the selected row. Its position in textViews is the selected index, and
   * null means nothing is selected.
   */
  private View selectedView = null;

  private WeakReference<CaptionsEditActivity> activityRef;
  private final TableLayout table;
  private final ConstraintLayout timeAdjustingLayout;

  private List<Record> records = null;
  /**
   * Segment whose word span was tapped last; showEditDialog edits it, and commitEdit and saveEdit
   * clear it once they finish.
   */
  private Record editedRecord;
  private List<TextView> textViews = null;
  /**
   * Timeline bounds in milliseconds, set by showTimeline and read by toMillis.
   */
  int rangeStart = 0;
  int rangeEnd = 0;

  VideoTimelineView timelineView;
  /**
   * Record opened by showTimeline; applyTimelineChanges writes the new times to it.
   */
  Record currentRecord;
  private VideoTimelineView.TimelineListener timelineDelegate;
  private final ScrollView scrollView;

  /**
   * Builds a parent record copied from the donor with one child holding the placeholder sentence,
   * timed to fill the gap that getTimeBounds finds before position index. It must run before the
   * new record is inserted into records, because getTimeBounds reads the neighbours at index-1 and
   * index as they stand.
   */
  private Record createNewSentenceRecord(int index, Record donorRecord) {
    Record mainRecord = new Record(donorRecord, donorRecord.getStart());

    Record child = new Record(donorRecord, donorRecord.getStart());
    String newSentence = activity.getString(R.string.new_sentence);
    child.setText(newSentence);

    Pair<Double, Double> bounds = getTimeBounds(index);
    child.setStart(bounds.first);
    child.setEnd(bounds.second);

    mainRecord.addSegment(child, 0);
    return mainRecord;
  }

  /**
   * Removes the table row and its TextView but leaves records alone, so callers must remove the
   * record themselves to keep the three lists aligned. A negative index, as indexOf returns for a
   * missing view, does nothing.
   */
  private void removeRow(int selectedIndex) {
    if (selectedIndex >= 0) {
      table.removeViewAt(selectedIndex);
      textViews.remove(selectedIndex);
    }
  }

  /**
   * Times are in milliseconds and getFrameAtTime takes microseconds, hence the factor of 1000;
   * 1500 ms becomes 1,500,000 µs. Any failure is swallowed and leaves both image views as they
   * were.
   */
  private void loadFrameThumbnails(ImageView ivPrefix, int startTime, ImageView ivSuffix,
                                   int endTime) {
    try {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(activity, activity.getVideoUri());

      Bitmap bmFrame = retriever.getFrameAtTime(startTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
      ivPrefix.setImageBitmap(bmFrame);
      ivPrefix.setScaleType(ImageView.ScaleType.FIT_XY);

      bmFrame = retriever.getFrameAtTime(endTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
      ivSuffix.setImageBitmap(bmFrame);
      ivSuffix.setScaleType(ImageView.ScaleType.FIT_XY);

      retriever.release();
    } catch (Exception ignored) {
    }
  }

  /**
   * Expects selectedView to be a current entry of textViews, because its index picks the table
   * row. Highlighting only changes the row background. Un-highlighting also clears the flag on
   * every word span in that TextView and invalidates it so the purple span background is redrawn
   * away.
   */
  private void setHighlighted(boolean highlightIt) {
    int selectedViewIndex = textViews.indexOf(selectedView);
    View rowView = table.getChildAt(selectedViewIndex);
    if (highlightIt) {
      rowView.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.row_cell_highlighted));
    } else {
      rowView.setBackground((ContextCompat.getDrawable(activityRef.get(), R.drawable.row_cell)));
      if (selectedView != null) {
        TextView selectedTextView = (TextView) selectedView;
        SpannableString spannableString = (SpannableString) selectedTextView.getText();
        ClickableWordSpan[] spans = spannableString.getSpans(0, spannableString.length(), ClickableWordSpan.class);
        for (ClickableWordSpan span : spans) {
          span.setHighlighted(false);
        }
        selectedTextView.invalidate();
      }
    }
  }

  /**
   * Rebuilds one row from records. createRow inserts a new TextView at the same index, so the old
   * TextView there is gone afterwards; that is why callers reassign selectedView from textViews
   * after this call.
   */
  private void refreshRow(int selectedIndex) {
    removeRow(selectedIndex);
    TableRow row = createRow(records.get(selectedIndex), selectedIndex);
    table.addView(row, selectedIndex);
  }

  /**
   * Replaces the segment's text inside the selected parent, rebuilds that row, then reselects its
   * new TextView and highlights it.
   */
  private void commitEdit(Record newRecord, String newChildText) throws JSONException {
    int selectedViewIndex = textViews.indexOf(selectedView);
    Record selectedRecord = records.get(selectedViewIndex);
    selectedRecord.replaceSegment(newRecord, newChildText);

    refreshRow(selectedViewIndex);
    selectedView = textViews.get(selectedViewIndex);
    setHighlighted(true);
    this.editedRecord = null;
  }

  /**
   * Gives an empty list one row to select: an empty parent record at 0 s holding a single
   * placeholder-sentence segment. It is inserted at position 0 of records, the table and textViews
   * together.
   */
  private void addInitialRecord() {
    Word w = new Word(Long.valueOf(10000000), Long.valueOf(0), activity.getString(R.string.new_sentence));
    Word w1 = new Word(Long.valueOf(0), Long.valueOf(0), "");
    Record r1 = new Record(w1, 0d);
    r1.addSegment(new Record(w, 0d), 0);
    records.add(0, r1);

    TableRow row1 = createRow(r1, 0);
    table.addView(row1, 0);
  }

  /**
   * Leaves records and textViews null, so reloadRows or loadFromMedia must run before any row
   * operation.
   */
  public CaptionTableController(CaptionsEditActivity handlerActivity, CaptionsEditActivity activity, TableLayout table) {
    this.activity = handlerActivity;
    this.activityRef = new WeakReference<>(activity);
    this.table = table;
    this.timeAdjustingLayout = handlerActivity.findViewById(R.id.clTimeAdjusting);
    scrollView = handlerActivity.findViewById(R.id.scroll_view);
  }

  /**
   * Takes its records from the store and builds every row at once.
   */
  public CaptionTableController(CaptionsEditActivity handlerActivity, CaptionsEditActivity activity, TableLayout table, ResultKeeper store, int offset, int duration, int orientation) {
    this.activity = handlerActivity;

    this.activityRef = new WeakReference<>(activity);
    this.table = table;
    this.records = store.getRecords();

    reloadRows(0, offset, duration, orientation, false);
    this.timeAdjustingLayout = handlerActivity.findViewById(R.id.clTimeAdjusting);
    scrollView = handlerActivity.findViewById(R.id.scroll_view);
  }

  /**
   * Builds the view for one record. With index -1 its TextView is appended to textViews, otherwise
   * it is inserted at index, and the caller must add the returned row to the table at that same
   * position.
   */
  private TableRow createRow(Record theRecord, int index) {
    // init table row layout
    TableRow row = new TableRow(activityRef.get());
    TableRow.LayoutParams params =
            new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
    row.setLayoutParams(params);

    // add start time TextView to TableRow
    TextView sentenceNumberTextView = new TextView(activityRef.get());

    // UTC keeps the local zone offset out of the clock. SSS prints milliseconds in three digits,
    // so 75.5 s shows as 00:01:15.500 and 0.03 s as 00:00:00.030.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    // getStart is in seconds; it is rounded to whole milliseconds before it is formatted.
    String time = format.format(new Date(Math.round(theRecord.getStart() * 1000)));
    sentenceNumberTextView.setText(time);
    row.addView(sentenceNumberTextView);
    row.setPadding(10, 10, 10, 10);
    sentenceNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.timeTextSize));

    // add sentence data TextView to TableRow
    TextView sb = new TextView(activityRef.get());
    SpannableString spannableString = buildSpannable(theRecord);
    row.addView(sb);
    sb.setText(spannableString);
    // Without a movement method the ClickableSpans inside the text would not receive taps.
    sb.setMovementMethod(LinkMovementMethod.getInstance());
    sb.setPadding(20, 10, 20, 10);
    sb.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.defaultTextSize));
    sb.setMaxLines(10);
    // Layout params exist only after addView, so the width can be set only at this point.
    sb.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    sb.requestLayout();

    if (index == -1) {
      textViews.add(sb);
    } else {
      textViews.add(index, sb);
    }

    // set onClickListener for this TableRow
    row.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TableRow row = (TableRow) v;
        TextView textCaption = (TextView) row.getChildAt(1); // for sentence
        // The position is looked up at tap time rather than captured, so rows shifted by later
        // inserts or removals still report their current record.
        int captionIndex = textViews.indexOf(textCaption);

        if (captionIndex >= 0) {
          Double start = records.get(captionIndex).getStart();
          // A listener must be set through setListener before rows are tapped.
          listener.onRecordClicked(start);
        }
      }
    });

    row.setBackground((ContextCompat.getDrawable(activityRef.get(), R.drawable.row_cell)));
    return row;
  }

  private int getRangeEnd() {
    return rangeEnd;
  }

  private int getRangeStart() {
    return rangeStart;
  }

  /**
   * Finds the time gap just before position selectedIndex, in seconds. At 0, a first record
   * starting at 4 s gives (2, 4). At records.size(), a last record ending at 30 s gives (30, 32).
   * In between, a previous end of 10 and a next start of 14 give the midpoint, so the result is
   * (12, 14).
   */
  private Pair<Double, Double> getTimeBounds(int selectedIndex) {
    Double start;
    if (selectedIndex == 0) {
      Double end = records.get(selectedIndex).getStart();
      start = end / 2;
    } else if (selectedIndex >= records.size()) {
      start = records.get(selectedIndex - 1).getEnd();
    } else {
      start = (records.get(selectedIndex - 1).getEnd() + records.get(selectedIndex).getStart()) / 2;
    }

    Pair<Double, Double> bounds;
    if (selectedIndex == records.size()) {
      bounds = Pair.create(start, start + 2);
    } else {
      bounds = Pair.create(start, records.get(selectedIndex).getStart());
    }
    return bounds;
  }

  public void clearHighlight() {
    if (selectedView != null) {
      setHighlighted(false);
    }
  }

  /**
   * Needs showTimeline to have run first. The handle fractions are mapped onto the range, so with
   * a range of 5000–15000 and handles at 0.2 and 0.6 the record gets 7000–11000 ms. The row is
   * rebuilt, so selectedView is taken again from textViews.
   */
  public void applyTimelineChanges() {
    currentRecord.setTimeRangeMillis(toMillis(getLeftProgress()), toMillis(getRightProgress()));
    int selectedViewIndex = textViews.indexOf(selectedView);
    refreshRow(selectedViewIndex);
    selectedView = textViews.get(selectedViewIndex);
  }

  /**
   * One span per segment; the highlighted flag decides the background that updateDrawState paints.
   */
  private class ClickableWordSpan extends ClickableSpan {

    private final Record record;
    private boolean highlighted = false;

    public ClickableWordSpan(Record record) {
      this.record = record;
    }

    public void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
    }

    @Override
    public void onClick(View widget) {
      Spanned spanned = (Spanned) ((TextView) widget).getText();
      final int labelStart = spanned.getSpanStart(this);
      final int labelEnd = spanned.getSpanEnd(this);

      editedRecord = record;
      // The previous selection is un-highlighted before selectedView changes, because
      // setHighlighted acts on whatever selectedView points to.
      if (selectedView != null) {
        setHighlighted(false);
      }
      selectedView = widget;
      setHighlighted(true);
      // Only the tapped span is flagged; invalidate then redraws it with the purple background.
      highlighted = true;
      listener.onSelectionChanged();

      widget.invalidate();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      if (highlighted) {
        ds.bgColor = ContextCompat.getColor(activity, android.R.color.holo_purple);
      } else {
        // A bgColor of 0 paints no background, and turning off the underline keeps words from
        // looking like links.
        ds.bgColor = 0;
      }
      ds.setUnderlineText(false);
    }
  }

  /**
   * Requires editedRecord to be set by a word tap. OK commits the trimmed text through commitEdit,
   * and a JSONException there is only printed. Cancel just tells the listener that the selection
   * changed.
   */
  public void showEditDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

    final EditText input = new EditText(activityRef.get());
    input.setText(editedRecord.getText());
    input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    input.setInputType(InputType.TYPE_CLASS_TEXT);

    builder.setView(input);

    // Set up the buttons
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          commitEdit(editedRecord, input.getText().toString().trim());
        } catch (org.json.JSONException e) {
          e.printStackTrace();
        }
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        listener.onSelectionChanged();
      }
    });

    builder.show();
  }

  /**
   * Moves the selected record's last segment to the front of the next record. On the last row it
   * first appends an empty record that copies the selected record's position, colour and size. The
   * segment is added to the next record before it is removed from this one, since getLastSegment
   * is read first. If the selected record ends up empty it is deleted, and the row now at that
   * index, the former next row, becomes the selection.
   */
  public void splitCurrent() {
    int selectedViewIndex = textViews.indexOf(selectedView);
    if (selectedViewIndex == textViews.size() - 1) {
      Record oldRecord = records.get(selectedViewIndex);
      Record newRecord = new Record(oldRecord, 0d);
      newRecord.setVerticalBottomPosition(oldRecord.getVerticalBottomPosition());
      newRecord.setTextColor(oldRecord.getTextColor());
      newRecord.setTextSize(oldRecord.getTextSize());

      records.add(newRecord);
      TableRow row = createRow(newRecord, -1);
      table.addView(row);
    }
    mergeRecordAt(selectedViewIndex + 1, records.get(selectedViewIndex).getLastSegment(), 1);
    applyOperation(selectedViewIndex, 2);
    if (records.get(selectedViewIndex).getText().isEmpty()) {
      removeRow(selectedViewIndex);
      records.remove(selectedViewIndex);
    }
    selectedView = textViews.get(selectedViewIndex);
    setHighlighted(true);
  }

  /**
   * Moves every segment of the selected record into the next one; adding them from last to first
   * with direction 1 mirrors how the other moves use 1 for a record's front edge. The emptied row
   * and record are then removed, so the merged row slides into the selected index. This does
   * nothing on the last row.
   */
  public void mergeWithNext() {
    int selectedViewIndex = textViews.indexOf(selectedView);
    if (selectedViewIndex < records.size() - 1) {
      Record sourceRecord = records.get(selectedViewIndex);
      Record destinationRecord = records.get(selectedViewIndex + 1);
      List<Record> segments = sourceRecord.getSegments();
      for (int i = segments.size() - 1; i >= 0; i--) {
        destinationRecord.addSegment(segments.get(i), 1);
      }
      sourceRecord.setText("");

      refreshRow(selectedViewIndex + 1);
      removeRow(selectedViewIndex);
      records.remove(selectedViewIndex);
      selectedView = textViews.get(selectedViewIndex);
      setHighlighted(true);
    }
  }

  /**
   * Moves the selected record's first segment to the end of the previous record. On the first row
   * it first inserts an empty styled record at 0, which shifts the selection to index 1. If the
   * source becomes empty it is deleted and the previous row is selected.
   */
  public void moveBoundaryBackward() {
    int selectedViewIndex = textViews.indexOf(selectedView);
    if (selectedViewIndex == 0) {
      Record oldRecord = records.get(selectedViewIndex);
      Record newRecord = new Record(oldRecord, 0d);
      newRecord.setVerticalBottomPosition(oldRecord.getVerticalBottomPosition());
      newRecord.setTextColor(oldRecord.getTextColor());
      newRecord.setTextSize(oldRecord.getTextSize());

      records.add(0, newRecord);
      TableRow row = createRow(newRecord, 0);
      table.addView(row, 0);
      selectedViewIndex = 1;
    }

    Record sourceRecord = records.get(selectedViewIndex).getFirstSegment();
    mergeRecordAt(selectedViewIndex - 1, sourceRecord, 2);
    applyOperation(selectedViewIndex, 1);
    // This local variable shadows the field until it is assigned to the field below.
    View selectedView;
    if (records.get(selectedViewIndex).getText().isEmpty()) {
      removeRow(selectedViewIndex);
      records.remove(selectedViewIndex);
      selectedView = textViews.get(selectedViewIndex - 1);
    } else {
      selectedView = textViews.get(selectedViewIndex);
    }
    this.selectedView = selectedView;
    setHighlighted(true);
  }

  /**
   * Appends every segment of the selected record to the previous record in order, then removes the
   * emptied row; the merged row above becomes the selection. This does nothing on the first row.
   */
  public void mergeWithPrevious() {
    int selectedViewIndex = textViews.indexOf(selectedView);
    if (selectedViewIndex > 0) {
      Record sourceRecord = records.get(selectedViewIndex);
      Record destinationRecord = records.get(selectedViewIndex - 1);
      List<Record> segments = sourceRecord.getSegments();
      for (Record r : segments) {
        destinationRecord.addSegment(r, 2);
      }
      sourceRecord.setText("");

      refreshRow(selectedViewIndex - 1);
      removeRow(selectedViewIndex);
      records.remove(selectedViewIndex);
      selectedView = textViews.get(selectedViewIndex - 1);
      setHighlighted(true);
    }
  }

  /**
   * Requires a selected row. The new placeholder row goes right after it, so the selection keeps
   * its index.
   */
  public void insertAfter() {
    int selectedViewIndex = textViews.indexOf(selectedView);

    Record selectedRecord = records.get(selectedViewIndex);
    Record newRecord = createNewSentenceRecord(selectedViewIndex + 1, selectedRecord);

    records.add(selectedViewIndex + 1, newRecord);
    TableRow row = createRow(newRecord, selectedViewIndex + 1);

    table.addView(row, selectedViewIndex + 1);
  }

  /**
   * The new row takes the selected index; selectedView still holds the same TextView, so indexOf
   * later finds it one position further down.
   */
  public void insertBefore() {
    int selectedViewIndex = textViews.indexOf(selectedView);

    Record selectedRecord = records.get(selectedViewIndex);
    Record newRecord = createNewSentenceRecord(selectedViewIndex, selectedRecord);

    records.add(selectedViewIndex, newRecord);
    TableRow row = createRow(newRecord, selectedViewIndex);
    table.addView(row, selectedViewIndex);
  }

  /**
   * Rebuilds every row from records and clears the selection. A null or empty list gets the
   * placeholder record from addInitialRecord.
   */
  public void reloadRows(final double currentTimeOffset, int startOffsetMs, int endOffsetMs, int orientation, boolean b) {
    if (table != null) {
      table.removeAllViews();
    }
    if (textViews != null) {
      textViews.clear();
    }
    selectedView = null;
    this.textViews = new ArrayList<>();
    if (records == null || records.size() <= 0) {
      if (records == null) {
        records = new ArrayList<>();
      }
      addInitialRecord();
    } else {
      for (Record r : records) {
        TableRow newRow = createRow(r, -1);
        table.addView(newRow);
      }
    }
  }

  /**
   * Same rebuild as reloadRows, but the old records are cleared and replaced by the list parsed
   * from the video's subtitles.
   */
  public void loadFromMedia(Context context, Uri videoUri, Resolution resolution) {
    if (table != null) {
      table.removeAllViews();
    }
    if (textViews != null) {
      textViews.clear();
    }
    selectedView = null;
    if (records != null) {
      records.clear();
    }
    records = TranscriptParser.loadSubtitlesFromUri(context, videoUri, resolution);
    this.textViews = new ArrayList<>();
    if (records == null || records.size() <= 0) {
      if (records == null) {
        records = new ArrayList<>();
      }
      addInitialRecord();
    } else {
      for (Record r : records) {
        TableRow newRow = createRow(r, -1);
        table.addView(newRow);
      }
    }
  }

  /**
   * Walks the segments in order and finds each one's trimmed text in the full text, searching from
   * fromIndex, then attaches a ClickableWordSpan there. For "hi there", "hi" is found at 0 with
   * span 0–2 and fromIndex becomes 3; "there" is found at 3 with span 3–8. Empty segments are
   * skipped. The first word that cannot be placed is reported to analytics and stops the loop, so
   * any later words get no span.
   */
  public SpannableString buildSpannable(final Record theRecord) {
    String text = theRecord.getText();
    SpannableString spannableString = new SpannableString(text);
    int fromIndex = 0;
    List<Record> recordList = theRecord.getSegments();
    for (Record record : recordList) {
      ClickableSpan clickableSpan = new ClickableWordSpan(record);
      String w = record.getText();
      if (w.length() == 0) {
        continue;
      }
      int index = text.indexOf(w.trim(), fromIndex);

      if (index >= 0 && index + w.length() <= text.length()) {
        spannableString.setSpan(clickableSpan, index, index + w.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fromIndex += w.trim().length() + 1;
      } else {
        // The same random number is prefixed to all four values, so the parts of one event can be
        // matched together.
        Random r = new Random();
        int seed = r.nextInt();
        Map<String, String> properties = new HashMap<>();
        properties.put("index", String.valueOf(seed) + " " + String.valueOf(index));
        properties.put("from", String.valueOf(seed) + " " + String.valueOf(fromIndex));
        properties.put("text", String.valueOf(seed) + " " + text);
        properties.put("word", String.valueOf(seed) + " " + w);
        Analytics.trackEvent("Spannable string error", properties);
        break;
      }
    }
    return spannableString;
  }

  /**
   * @param start percents between range start and range end
   * @return millis
   */
  public long toMillis(float start) {
    // Maps a fraction of the range linearly onto rangeStart..rangeEnd: 0.25 with a range of
    // 2000–6000 gives 2000 + 0.25 × 4000 = 3000 ms.
    int rangeStart = getRangeStart();
    return (long) (rangeStart + start * (getRangeEnd() - rangeStart));
  }

  public float getLeftProgress() {
    // Both progress getters return 0 while no timeline is shown.
    return timelineView != null ? timelineView.getLeftProgress() : 0f;
  }

  public float getRightProgress() {
    return timelineView != null ? timelineView.getRightProgress() : 0f;
  }

  public void setListener(TimelineListener listener) {
    this.listener = listener;
  }

  public interface TimelineListener {

    void onRecordClicked(Double start);

    void onSelectionChanged();
  }

  private TimelineListener listener;

  /**
   * A textSize of -1 keeps each record's size, and any other value is truncated to an int.
   */
  public void applyTextStyle(int verticalPosition, float textSize) {
    for(Record r : records) {
      r.setVerticalBottomPosition(verticalPosition);
      if (textSize != -1) {
        r.setTextSize((int)textSize);
      }
    }
  }

  public void applySplitTextToTwo(int splitTextToTwo) {
    for(Record r : records) {
      r.setSplitTextToTwo(splitTextToTwo);
    }
  }

  public void applyTextColor(int color) {
    for(Record r : records) {
      r.setTextAlignment(color);
    }
  }

  public void applyOutlineColor(int color) {
    for(Record r : records) {
      r.setTextColor(color);
    }
  }

  public void applyOutlineWidth(int outlineWidth) {
    for(Record r : records) {
      r.setTextFont(outlineWidth);
    }
  }

  public void applyShadowDepth(int value) {
    for(Record r : records) {
      r.setTextHighlight(value);
    }
  }

  /**
   * Shows the list again and releases the timeline view. Because timelineView becomes null, both
   * progress getters return 0 afterwards.
   */
  public void hideTimeline() {
    scrollView.setVisibility(View.VISIBLE);
    timeAdjustingLayout.setVisibility(View.INVISIBLE);
    if (timelineView != null) {
      timelineView.release();
      timelineDelegate = null;
      timelineView = null;
    }
  }

  /**
   * Requires a selected row. The range runs from the previous record's end to the next record's
   * start, in milliseconds, with 0 used before the first record and 10 s past the end after the
   * last. A previous end of 3.2 s, a current record of 4.0–6.5 s and a next start of 7.0 s give a
   * range of 3200–7000 with handles at 4000–6500. The thumbnails show the frames at the two range
   * edges.
   */
  public void showTimeline(VideoTimelineView.TimelineListener delegate) {
    int selectedViewIndex = textViews.indexOf(selectedView);
    if (selectedViewIndex > 0) {
      Record prevRecord = records.get(selectedViewIndex - 1);
      rangeStart = (int)(prevRecord.getEnd() * 1000);
    } else {
      rangeStart = 0;
    }
    currentRecord = records.get(selectedViewIndex);
    int wordStart = (int) (currentRecord.getStart() * 1000);
    int wordEnd = (int) (currentRecord.getEnd() * 1000);
    if (selectedViewIndex < records.size() - 1) {
      Record nextRecord = records.get(selectedViewIndex + 1);
      rangeEnd = (int) (nextRecord.getStart() * 1000);
    } else {
      rangeEnd = wordEnd + 10000;
    }

    scrollView.setVisibility(View.INVISIBLE);
    timeAdjustingLayout.setVisibility(View.VISIBLE);
    ImageView ivPrefix = activity.findViewById(R.id.imageViewTPrev);
    ImageView ivSuffix = activity.findViewById(R.id.imageViewTNext);

    loadFrameThumbnails(ivPrefix, rangeStart, ivSuffix, rangeEnd);

    this.timelineDelegate = delegate;
    timelineView = activity.findViewById(R.id.videoTimelineView);
    timelineView.setDelegate(timelineDelegate);
    timelineView.updateHeight();
    timelineView.setVideoPath(activity.getVideoUri());
    timelineView.setRange(rangeStart, rangeEnd);
    timelineView.setProgress(wordStart, wordEnd);
  }

  /**
   * Adds the segment to the record at index on the given side, then rebuilds that row.
   */
  public void mergeRecordAt(int index,
                            Record sourceRecord,
                            int direction) {

    Record destinationRecord = records.get(index);

    int selectedViewIndex = index;

    destinationRecord.addSegment(sourceRecord, direction);
    refreshRow(selectedViewIndex);

  }

  /**
   * Drops the segment on the given side of the record, then rebuilds its row.
   */
  public void applyOperation(int selectedViewIndex,
                             int side) {

    Record destinationRecord = records.get(selectedViewIndex);

    destinationRecord.removeEdgeSegment(side);
    refreshRow(selectedViewIndex);

  }

  /**
   * Removes the tapped segment from the selected record. If the record becomes empty its row goes
   * and the selection moves to the previous row, or to the row now at index 0. It returns false
   * only when no rows remain, leaving nothing selected.
   */
  public boolean saveEdit() {
    int selectedViewIndex = textViews.indexOf(selectedView);

    Record destinationRecord = records.get(selectedViewIndex);
    Record newRecord = this.editedRecord;

    destinationRecord.removeSegment(newRecord);
    refreshRow(selectedViewIndex);

    if (records.get(selectedViewIndex).getText().isEmpty()) {
      removeRow(selectedViewIndex);
      records.remove(selectedViewIndex);

      if (selectedViewIndex > 0) {
        selectedView = textViews.get(selectedViewIndex - 1);
      } else if (selectedViewIndex < textViews.size()) {
        selectedView = textViews.get(selectedViewIndex);
      } else {
        selectedView = null;
        return false;
      }
    } else {
      selectedView = textViews.get(selectedViewIndex);
    }
    setHighlighted(true);
    this.editedRecord = null;
    return true;
  }

  /**
   * Assumes records are ordered by start. It returns the first record whose end is past the time,
   * or in a gap the record before it: with records at 0–2 s and 5–7 s, 3000 ms gives the first
   * record and 9000 ms the last. A time before the first start also gives the first record.
   */
  public Record findRecordAt(long progressMill) {
    if (records == null || records.size() <= 0) {
      return null;
    }
    Record current = records.get(0);
    for(Record r : records) {
      if ((long)(r.getStart()*1000) > progressMill) {
        return current;
      }
      if ((long)(r.getEnd()*1000) > progressMill) {
        return r;
      }
      current = r;
    }
    return current;
  }

  public Record getCurrentRecord() {
    return currentRecord != null ? currentRecord : null;
  }

  public List<Record> getRecords() {
    return records;
  }

  /**
   * Matches only start ≤ time < end, so a time that falls in a gap returns null.
   */
  public Record findRecordAtMillis(long progressMill) {
    if (records == null || records.size() <= 0) {
      return null;
    }
    for(Record r : records) {
      if ((long)(r.getStart()*1000) <= progressMill) {
        if ((long)(r.getEnd()*1000) > progressMill) {
          return r;
        }
      }
    }
    return null;
  }
}
