/*
 * Keeps a private working copy of one subtitle line, a Record whose tokens are word Records, while
 * a floating panel is shown, and edits that copy. open copies the caller's record and shows the
 * panel. Button clicks go through performTokenAction and inline word edits go through
 * commitTokenText; both snapshot the record before changing it, and refreshView then rebuilds the
 * token layout and button states. The host reads results back with copyEditsTo or replaceRecordAt,
 * and closeEditor resets all state. Most state changes end with callbacks.onStateChanged, and
 * FeedbackPanel, when present, receives session start, line change, per-edit and session end
 * events.
 */
package org.evvora.autocaptions;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordEditor;

/**
 * Panel for editing the word tokens of a single subtitle line: merge, delete,
 * case and line break actions, inline text edits and undo/redo. Edit session
 * events are reported to {@link FeedbackPanel}.
 */
final class SubtitleTokenEditor {

    private final View rootView;
    private final MaterialCardView cardView;
    private final SubtitleTokenFlowLayout tokenFlowLayout;

    private final MaterialButton mergePreviousButton;
    private final MaterialButton deleteButton;
    private final MaterialButton mergeNextButton;
    private final MaterialButton changeCaseButton;
    private final MaterialButton lineBreakButton;
    private final MaterialButton closeButton;
    private final MaterialButton undoButton;
    private final MaterialButton redoButton;
    private final MaterialButton doneButton;

    /**
     * Optional; every use is null-checked.
     */
    private final FeedbackPanel listener;
    /**
     * Supplies all copying, tokenizing, text formatting and token creation; it is called without
     * null checks, so it must be non-null.
     */
    private final SubtitleRecordOps recordOps;
    /**
     * Host hooks, also called without null checks.
     */
    private final EditorCallbacks callbacks;

    /**
     * The record being edited; it is only replaced by results of copyRecord or by undo/redo
     * snapshots. A null value means no session, and isActive also requires lineIndex >= 0.
     */
    private Record currentRecord;
    private int lineIndex = -1;
    /**
     * Token that the action buttons act on; -1 after undo, redo or close, which disables token
     * actions.
     */
    private int tokenIndex = -1;
    /**
     * Token currently in inline text editing, or -1; a value of 0 or more makes refreshView show
     * the keyboard.
     */
    private int focusedTokenIndex = -1;
    private String selectedText;
    /**
     * Latest text typed into the focused token. It is not written to currentRecord until
     * copyEditsTo runs.
     */
    private String pendingText;

    /**
     * Whole-record snapshots, pushed before each successful change. Any new change clears
     * redoHistory, and both lists are cleared when a different line opens or the editor closes.
     */
    private final ArrayList<Record> undoHistory = new ArrayList<>();
    private final ArrayList<Record> redoHistory = new ArrayList<>();

    /**
     * Stroke colors for unchecked buttons in the enabled and disabled states; checked buttons use
     * plain white instead.
     */
    private static final int enabledStrokeColor = Color.parseColor("#40FFFFFF");
    private static final int disabledStrokeColor = Color.parseColor("#26FFFFFF");

    /**
     * Any view argument may be null, and each use checks for that. Listeners are bound here,
     * before any open, so early clicks hit the guards in performTokenAction and return.
     */
    SubtitleTokenEditor(View rootView,
                        MaterialCardView cardView,
                        SubtitleTokenFlowLayout tokenFlowLayout,
                        MaterialButton mergePreviousButton,
                        MaterialButton deleteButton,
                        MaterialButton mergeNextButton,
                        MaterialButton changeCaseButton,
                        MaterialButton lineBreakButton,
                        MaterialButton closeButton,
                        MaterialButton undoButton,
                        MaterialButton redoButton,
                        MaterialButton doneButton,
                        FeedbackPanel listener,
                        SubtitleRecordOps recordOps,
                        EditorCallbacks callbacks) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.tokenFlowLayout = tokenFlowLayout;
        this.mergePreviousButton = mergePreviousButton;
        this.deleteButton = deleteButton;
        this.mergeNextButton = mergeNextButton;
        this.changeCaseButton = changeCaseButton;
        this.lineBreakButton = lineBreakButton;
        this.closeButton = closeButton;
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        this.doneButton = doneButton;
        this.listener = listener;
        this.recordOps = recordOps;
        this.callbacks = callbacks;
        bindListeners();
    }

    /**
     * Without a root view the dp value is returned unscaled. For example, at density 2.75, 1 dp
     * rounds to 3 px.
     */
    private int dpToPx(int dp) {
        if (rootView == null) return dp;
        return Math.round(dp * rootView.getResources().getDisplayMetrics().density);
    }

    /**
     * Compares only the record text, the flags, the token count and each token's text and line
     * break; token timings are ignored. A null token list counts as empty, and two null tokens at
     * the same position count as equal.
     */
    private boolean recordsDiffer(Record original, Record updated) {
        if (original == updated) return false;
        if (original == null || updated == null) return true;
        if (!TextUtils.equals(original.getText(), updated.getText())) return true;
        if (original.getFlags() != updated.getFlags()) return true;

        List<Record> originalTokens = original.getTokens();
        List<Record> updatedTokens = updated.getTokens();
        int originalCount = originalTokens == null ? 0 : originalTokens.size();
        int updatedCount = updatedTokens == null ? 0 : updatedTokens.size();
        if (originalCount != updatedCount) return true;

        for (int i = 0; i < originalCount; i++) {
            Record first = originalTokens.get(i);
            Record second = updatedTokens.get(i);
            if (first == null || second == null) {
                if (first != second) return true;
                continue;
            }
            if (!TextUtils.equals(first.getText(), second.getText())) return true;
            if (first.hasLineBreak() != second.hasLineBreak()) return true;
        }
        return false;
    }

    /**
     * Only a button that is both enabled and checked gets a white fill.
     */
    private int backgroundTint(boolean enabled, boolean checked) {
        if (!enabled) return Color.TRANSPARENT;
        return checked ? Color.WHITE : Color.TRANSPARENT;
    }

    private int strokeColor(boolean enabled, boolean checked) {
        if (!enabled) return disabledStrokeColor;
        if (checked) return Color.WHITE;
        return enabledStrokeColor;
    }

    /**
     * Returns -1 when there are no tokens, otherwise pulls the index into range. With 3 tokens, 5
     * becomes 2 and -3 becomes 0.
     */
    private int clampTokenIndex(Record record, int index) {
        if (record == null) return -1;
        List<Record> tokens = record.getTokens();
        if (tokens == null || tokens.isEmpty()) return -1;
        return Math.max(0, Math.min(index, tokens.size() - 1));
    }

    /**
     * Fades in from alpha 0 over 140 ms. If the root view or the layout is missing, nothing is
     * shown and neither callback fires.
     */
    private void showPanel() {
        if (rootView == null || tokenFlowLayout == null) return;
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(0f);
        rootView.animate().alpha(1f).setDuration(140).start();
        callbacks.onVisibilityChanged(true);
        refreshView();
    }

    /**
     * Toggle styling, used only for the line-break button: canMerge enables it, and a flagged
     * state marks it checked with a white fill and black text.
     */
    private void applyButtonState(MaterialButton button, RecordEditor.EditAvailability availability) {
        if (button == null) return;
        boolean enabled = availability.canMerge();
        boolean checked = enabled && availability.isFlagged();
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.45f);
        button.setStrokeWidth(dpToPx(1));
        button.setTextColor(checked ? Color.BLACK : Color.WHITE);
        button.setStrokeColor(ColorStateList.valueOf(strokeColor(enabled, checked)));
        button.setBackgroundTintList(ColorStateList.valueOf(backgroundTint(enabled, checked)));
    }

    private void setButtonEnabled(MaterialButton button, boolean enabled) {
        if (button == null) return;
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Availability depends on tokenIndex, so with -1 the token actions follow whatever
     * RecordEditor reports for no selection.
     */
    private void updateButtons(Record record) {
        RecordEditor.EditAvailability availability = RecordEditor.getEditAvailability(record, tokenIndex);
        setButtonEnabled(mergePreviousButton, availability.hasPrevious());
        setButtonEnabled(deleteButton, availability.isSelectable());
        setButtonEnabled(mergeNextButton, availability.hasNext());
        setButtonEnabled(changeCaseButton, availability.isEnabled());
        applyButtonState(lineBreakButton, availability);
    }

    /**
     * Applies text committed from an inline edit. A bad index clears the edit state without
     * touching history. With an empty token list, only index 0 is accepted; otherwise the index
     * must be inside the list.
     */
    private void commitTokenText(int sourceTokenIndex, String text) {
        if (currentRecord == null) return;
        recordOps.prepareRecord(currentRecord);

        List<Record> tokens = currentRecord.getTokens();
        boolean canEditToken = !(tokens == null || tokens.isEmpty()) || sourceTokenIndex == 0;
        if (!canEditToken || (!(tokens == null || tokens.isEmpty()) && (sourceTokenIndex < 0 || sourceTokenIndex >= tokens.size()))) {
            focusedTokenIndex = -1;
            selectedText = null;
            pendingText = null;
            refreshView();
            callbacks.onStateChanged();
            return;
        }

        // Snapshot taken before splitTokenText mutates currentRecord. It is pushed to history, and
        // the event reported, only when the split reports a change.
        Record before = recordOps.copyRecord(currentRecord);
        boolean changed = splitTokenText(currentRecord, sourceTokenIndex, text);
        if (changed) {
            undoHistory.add(before);
            redoHistory.clear();
            if (listener != null) {
                listener.onTokenChanged(FeedbackPanel.EditKind.TOKEN_TEXT_CHANGED, lineIndex);
            }
        }

        // The split can change the token count, so the index is clamped. Clearing the last of 3
        // tokens at index 2 leaves 2 tokens and selects index 1.
        tokenIndex = clampTokenIndex(currentRecord, sourceTokenIndex);
        focusedTokenIndex = -1;
        selectedText = null;
        pendingText = null;
        refreshView();
        callbacks.onStateChanged();
    }

    /**
     * Replaces one token with the words of text, spreading that token's time span evenly across
     * them. Returns false when the token list would be unchanged. Neighbouring tokens are passed
     * through copyRecord, and the record text is rebuilt from the new list.
     */
    private boolean splitTokenText(Record record, int sourceTokenIndex, String text) {
        recordOps.prepareRecord(record);
        List<Record> tokens = record.getTokens();
        if (tokens == null) {
            tokens = new ArrayList<>();
            record.setTokens(tokens);
        }

        // A line without tokens gets fresh tokens over the record's own span, which is at least
        // 0.2 s long. Start 10.0 and end 10.0 with "hi there" gives 10.0–10.1 and 10.1–10.2.
        if (tokens.isEmpty()) {
            if (sourceTokenIndex != 0) return false;
            String normalized = recordOps.normalizeText(text);
            List<String> parts = recordOps.tokenizeText(normalized);
            if (parts.isEmpty()) return false;

            ArrayList<Record> replacement = new ArrayList<>();
            double startTime = record.getStart();
            double endTime = Math.max(record.getEnd(), record.getStart() + 0.2d);
            double span = endTime - startTime;
            double segmentDuration = span / parts.size();

            for (int i = 0; i < parts.size(); i++) {
                double tokenStart = startTime + (segmentDuration * i);
                // The last token takes endTime directly, so rounding in segmentDuration * i cannot
                // leave the final end short of the span.
                double tokenEnd = i == parts.size() - 1 ? endTime : startTime + (segmentDuration * (i + 1));
                replacement.add(recordOps.createToken(record, parts.get(i), tokenStart, tokenEnd));
            }

            record.setTokens(replacement);
            record.setText(recordOps.joinTokens(replacement));
            return true;
        }

        if (sourceTokenIndex < 0 || sourceTokenIndex >= tokens.size()) return false;

        String normalized = recordOps.normalizeText(text);
        List<String> parts = recordOps.tokenizeText(normalized);
        Record originalToken = tokens.get(sourceTokenIndex);
        // Typing the same single word as the formatted original counts as no change.
        if (parts.size() == 1 && TextUtils.equals(recordOps.formatText(originalToken.getText()), parts.get(0))) {
            return false;
        }
        // Clearing a token that is already empty is also no change.
        if (parts.isEmpty() && TextUtils.isEmpty(recordOps.formatText(originalToken.getText()))) {
            return false;
        }

        ArrayList<Record> replacement = new ArrayList<>();
        for (int i = 0; i < sourceTokenIndex; i++) {
            replacement.add(recordOps.copyRecord(tokens.get(i)));
        }

        // For example, a token spanning 1.0–1.6 edited to three words yields 1.0–1.2, 1.2–1.4 and
        // 1.4–1.6.
        if (!parts.isEmpty()) {
            double startTime = originalToken.getStart();
            double endTime = originalToken.getEnd();
            double span = endTime - startTime;
            double segmentDuration = span / parts.size();
            for (int i = 0; i < parts.size(); i++) {
                double tokenStart = startTime + (segmentDuration * i);
                double tokenEnd = i == parts.size() - 1 ? endTime : startTime + (segmentDuration * (i + 1));
                replacement.add(recordOps.createToken(originalToken, parts.get(i), tokenStart, tokenEnd));
            }
            // The original line break moves to the last new word, so the break still follows the
            // edited text.
            if (originalToken.hasLineBreak()) {
                replacement.get(replacement.size() - 1).setLineBreak(true);
            }
        } else if (originalToken.hasLineBreak() && !replacement.isEmpty()) {
            replacement.get(replacement.size() - 1).setLineBreak(true);
        }

        for (int i = sourceTokenIndex + 1; i < tokens.size(); i++) {
            replacement.add(recordOps.copyRecord(tokens.get(i)));
        }

        record.setTokens(replacement);
        record.setText(recordOps.joinTokens(replacement));
        return true;
    }

    /**
     * Both fields become null without a valid selection. pendingText starts equal to the token's
     * text, so copyEditsTo writes back unchanged text if nothing was typed.
     */
    private void updateSelectedText() {
        if (currentRecord == null || tokenIndex < 0) {
            selectedText = null;
            pendingText = null;
            return;
        }
        List<Record> tokens = currentRecord.getTokens();
        if (tokens == null || tokenIndex >= tokens.size()) {
            selectedText = null;
            pendingText = null;
            return;
        }
        selectedText = tokens.get(tokenIndex).getText();
        pendingText = selectedText;
    }

    /**
     * Runs one RecordEditor action on the selected token, recording undo history and a feedback
     * event on success.
     */
    private void performTokenAction(TokenAction action, FeedbackPanel.EditKind editKind) {
        if (currentRecord == null || tokenIndex < 0) return;
        if (tokenFlowLayout != null && tokenFlowLayout.isEditing()) {
            tokenFlowLayout.finishEditing();
        }
        // Repeated because finishing the inline edit may run listener code that changes
        // currentRecord or tokenIndex.
        if (currentRecord == null || tokenIndex < 0) return;

        // currentRecord is not reassigned after the action, so the action must change it in place;
        // the snapshot is taken first so undo can restore the prior state.
        Record before = recordOps.copyRecord(currentRecord);
        RecordEditor.EditResult result = action.computeAction(currentRecord, tokenIndex);
        // A failed action leaves history untouched but still refreshes the buttons and layout.
        if (!result.isSuccess()) {
            refreshView();
            callbacks.onStateChanged();
            return;
        }

        undoHistory.add(before);
        redoHistory.clear();

        // The action chooses the next selection, for example the surviving token after a merge.
        tokenIndex = result.getIndex();
        focusedTokenIndex = -1;
        selectedText = null;
        pendingText = null;

        if (listener != null) {
            listener.onTokenChanged(editKind, lineIndex);
        }
        refreshView();
        callbacks.onStateChanged();
    }

    private void bindListeners() {
        // Swallow clicks so they do not reach the views behind the panel.
        if (rootView != null) {
            rootView.setOnClickListener(v -> {
            });
        }
        if (cardView != null) {
            cardView.setOnClickListener(v -> {
            });
        }
        // Each button maps a RecordEditor method onto TokenAction, so every token action shares
        // the snapshot, history and feedback path.
        bindButton(mergePreviousButton, RecordEditor::mergeWithPrevious, FeedbackPanel.EditKind.TOKEN_MERGED);
        bindButton(deleteButton, RecordEditor::removeAt, FeedbackPanel.EditKind.TOKEN_DELETED);
        bindButton(mergeNextButton, RecordEditor::mergeWithNext, FeedbackPanel.EditKind.TOKEN_MERGED);
        bindButton(changeCaseButton, RecordEditor::applyCorrection, FeedbackPanel.EditKind.TOKEN_CASE_CHANGED);
        bindButton(lineBreakButton, RecordEditor::toggleFlag, FeedbackPanel.EditKind.LINE_BREAK_CHANGED);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> requestClose());
        }
        if (undoButton != null) {
            undoButton.setOnClickListener(v -> undo());
        }
        if (redoButton != null) {
            redoButton.setOnClickListener(v -> redo());
        }
        if (doneButton != null) {
            doneButton.setOnClickListener(v -> {
                // Finishes any inline edit before the host handles done.
                clearFlowSelection();
                callbacks.onDoneClicked();
            });
        }
    }

    private void bindButton(MaterialButton button, TokenAction action, FeedbackPanel.EditKind editKind) {
        if (button == null) return;
        button.setOnClickListener(v -> performTokenAction(action, editKind));
    }

    /**
     * Does nothing while inactive. Otherwise it rebuilds the whole token layout with a new
     * listener each time. That listener captures this call's token list, so indices it checks
     * refer to that list.
     */
    private void refreshView() {
        if (tokenFlowLayout == null || !isActive() || currentRecord == null) return;
        recordOps.prepareRecord(currentRecord);
        List<Record> tokens = currentRecord.getTokens();
        setButtonEnabled(undoButton, !undoHistory.isEmpty());
        setButtonEnabled(redoButton, !redoHistory.isEmpty());
        updateButtons(currentRecord);

        tokenFlowLayout.setRecords(tokens, true, true, focusedTokenIndex, tokenIndex, new SubtitleTokenFlowLayout.TokenListener() {
            @Override
            public void onTokenClick(int index) {
                if (tokens == null || index < 0 || index >= tokens.size()) return;
                // Tapping a different token finishes the edit on the one currently focused.
                if (tokenFlowLayout != null && tokenFlowLayout.isEditing()
                        && focusedTokenIndex >= 0 && focusedTokenIndex < tokens.size()
                        && index != focusedTokenIndex) {
                    tokenFlowLayout.finishEditing();
                }
                // A tap both selects and focuses the token; the refreshView call below then shows
                // the keyboard because focusedTokenIndex is 0 or more.
                tokenIndex = index;
                focusedTokenIndex = index;
                updateSelectedText();
                refreshView();
                callbacks.onStateChanged();
            }

            @Override
            public void onTokenLongPress(int index, View view) {
            }

            @Override
            public void onDragStart(int index, View view, float touchX, float touchY) {
            }

            @Override
            public void onDragMove(float rawX, float rawY) {
            }

            @Override
            public void onTouchRelease(float rawX, float rawY, boolean isClick) {
            }

            @Override
            public void onEditCommitted(int index, String text) {
                commitTokenText(index, text);
            }

            @Override
            public void onAddWordClick() {
            }

            @Override
            public void onWordTextChanged(int index, String text) {
                // Goes through updateTokenText, which ignores text for any line or token other
                // than the focused one.
                updateTokenText(lineIndex, index, text);
            }
        }, false, false, true);

        if (focusedTokenIndex >= 0) {
            tokenFlowLayout.showKeyboard();
        }
    }

    /**
     * Writes the session's record into sourceRecords and closes the editor, returning true when
     * recordsDiffer sees a change. Only edits already in currentRecord are used; pendingText is
     * not applied here. A bad index or no session closes without saving and returns false.
     */
    boolean replaceRecordAt(ArrayList<Record> sourceRecords, int sourceIndex) {
        if (sourceIndex < 0 || sourceIndex >= sourceRecords.size() || currentRecord == null) {
            closeEditor(false);
            return false;
        }

        Record original = sourceRecords.get(sourceIndex);
        recordOps.prepareRecord(original);
        Record edited;
        if (original.getTokens() == null || original.getTokens().isEmpty()) {
            edited = recordOps.copyRecord(currentRecord);
        } else {
            // When the original has tokens, mergeRecords combines it with the edits; a null result
            // falls back to a plain copy below.
            edited = recordOps.mergeRecords(original, currentRecord);
        }

        if (edited == null) {
            edited = recordOps.copyRecord(currentRecord);
        }

        boolean changed = recordsDiffer(original, edited);
        // Stored before closeEditor, so the list already holds the edited record when onClosed
        // fires.
        sourceRecords.set(sourceIndex, edited);
        closeEditor(true);
        return changed;
    }

    /**
     * Only finishes an inline edit; tokenIndex and focusedTokenIndex are left as they are.
     */
    void clearFlowSelection() {
        if (!isActive()) return;
        if (tokenFlowLayout == null) return;
        if (tokenFlowLayout.isEditing()) {
            tokenFlowLayout.finishEditing();
        }
    }

    int getActiveLine() {
        return lineIndex;
    }

    boolean isActive() {
        return currentRecord != null && lineIndex >= 0;
    }

    /**
     * Mirrors undo. The selection is cleared because indices from the other version may not fit
     * the restored tokens.
     */
    void redo() {
        if (redoHistory.isEmpty() || currentRecord == null) return;
        undoHistory.add(recordOps.copyRecord(currentRecord));
        currentRecord = redoHistory.remove(redoHistory.size() - 1);
        recordOps.prepareRecord(currentRecord);
        focusedTokenIndex = -1;
        tokenIndex = -1;
        selectedText = null;
        pendingText = null;
        refreshView();
        callbacks.onStateChanged();
    }

    /**
     * onBeforeOpen fires before validation, so it runs even when the index is rejected. An empty
     * token list accepts only index 0. Reopening the same line keeps the working copy and its
     * history.
     */
    void open(Record record, int selectedLine, int index) {
        callbacks.onBeforeOpen();
        boolean panelWasVisible = rootView != null && rootView.getVisibility() == View.VISIBLE;

        recordOps.prepareRecord(record);
        List<Record> tokens = record.getTokens();
        boolean tokenOutOfBounds = tokens == null || tokens.isEmpty()
                ? index != 0
                : index < 0 || index >= tokens.size();
        if (tokenOutOfBounds) return;

        if (currentRecord == null || lineIndex != selectedLine) {
            currentRecord = recordOps.copyRecord(record);
            recordOps.prepareRecord(currentRecord);
            undoHistory.clear();
            redoHistory.clear();
        }

        // Same line, same focused token and panel already showing: nothing to change.
        if (lineIndex == selectedLine && focusedTokenIndex == index && rootView != null
                && rootView.getVisibility() == View.VISIBLE) {
            return;
        }

        int previousLine = lineIndex;
        lineIndex = selectedLine;
        tokenIndex = index;
        focusedTokenIndex = index;
        updateSelectedText();
        // A hidden panel starts a new feedback session, while a visible one only retargets the
        // line.
        if (listener != null) {
            if (!panelWasVisible) {
                listener.onSessionStarted(selectedLine);
            } else {
                listener.setLineIndex(selectedLine);
            }
        }
        callbacks.onLineSelectionChanged(previousLine, selectedLine);
        showPanel();
        callbacks.onStateChanged();
    }

    /**
     * Pushes the current state for redo and restores the newest snapshot. The selection is cleared
     * because the restored tokens may differ.
     */
    void undo() {
        if (undoHistory.isEmpty() || currentRecord == null) return;
        redoHistory.add(recordOps.copyRecord(currentRecord));
        currentRecord = undoHistory.remove(undoHistory.size() - 1);
        recordOps.prepareRecord(currentRecord);
        tokenIndex = -1;
        focusedTokenIndex = -1;
        selectedText = null;
        pendingText = null;
        refreshView();
        callbacks.onStateChanged();
    }

    /**
     * Stores typed text only; the record stays unchanged until copyEditsTo or a commit.
     */
    void updateTokenText(int selectedLine, int sourceTokenIndex, String text) {
        if (selectedLine != lineIndex || sourceTokenIndex != focusedTokenIndex) return;
        pendingText = text;
        callbacks.onStateChanged();
    }

    /**
     * Builds a preview on a copy that includes pendingText for the focused token, then writes its
     * text, tokens and flags into the caller's record. currentRecord and both histories stay
     * unchanged.
     */
    void copyEditsTo(Record record, int selectedLine) {
        if (selectedLine != lineIndex || currentRecord == null) return;
        Record edited = recordOps.copyRecord(currentRecord);
        recordOps.prepareRecord(edited);

        if (focusedTokenIndex >= 0) {
            List<Record> tokens = edited.getTokens();
            // With no tokens, non-blank pending text is split into new tokens; blank text leaves
            // the list empty.
            if ((tokens == null || tokens.isEmpty()) && !TextUtils.isEmpty(recordOps.normalizeText(pendingText))) {
                splitTokenText(edited, 0, pendingText);
            } else if (tokens != null && focusedTokenIndex < tokens.size()) {
                // A null or empty pendingText becomes an empty string before rebuildRecord
                // recomputes the record.
                tokens.get(focusedTokenIndex).setText(TextUtils.isEmpty(pendingText) ? "" : pendingText);
                edited.setTokens(tokens);
                recordOps.rebuildRecord(edited);
            }
        }

        record.setText(edited.getText());
        record.setTokens(edited.getTokens());
        record.setFlags(edited.getFlags());
    }

    /**
     * Closes with saving requested, and only while a session is active.
     */
    void requestClose() {
        if (!isActive()) return;
        closeEditor(true);
    }

    /**
     * Returns early when everything is already reset, so a repeated close fires no callbacks.
     * Otherwise it hides the panel at once, cancelling any fade-in, clears all state and history,
     * then notifies FeedbackPanel and the host.
     */
    void closeEditor(boolean shouldSave) {
        int previousLine = lineIndex;
        if (previousLine < 0 && tokenIndex < 0 && focusedTokenIndex < 0 && selectedText == null && pendingText == null) {
            return;
        }

        if (tokenFlowLayout != null) {
            tokenFlowLayout.hideKeyboard();
            tokenFlowLayout.cancelEdit();
        }
        if (rootView != null) {
            rootView.animate().cancel();
            rootView.setVisibility(View.GONE);
        }
        currentRecord = null;
        lineIndex = -1;
        tokenIndex = -1;
        focusedTokenIndex = -1;
        selectedText = null;
        pendingText = null;
        undoHistory.clear();
        redoHistory.clear();
        if (listener != null) {
            listener.onSessionEnded();
        }
        callbacks.onVisibilityChanged(false);
        // Receives the line captured before the reset, since lineIndex is already -1 here.
        callbacks.onClosed(previousLine, shouldSave);
        callbacks.onStateChanged();
    }

    /**
     * Shape shared by the RecordEditor methods bound in bindListeners; the result carries success
     * and the next token index.
     */
    private interface TokenAction {
        RecordEditor.EditResult computeAction(Record record, int tokenIndex);
    }

    interface SubtitleRecordOps {
        Record copyRecord(Record source);
        Record createToken(Record reference, String text, double start, double end);
        ArrayList<String> tokenizeText(String text);
        String normalizeText(String text);
        String formatText(String text);
        String joinTokens(List<Record> tokens);
        void rebuildRecord(Record record);
        void prepareRecord(Record record);
        Record mergeRecords(Record original, Record edited);
    }

    /**
     * Host notifications. onStateChanged follows almost every change in state, including rejected
     * commits and failed actions.
     */
    interface EditorCallbacks {
        void onBeforeOpen();
        void onLineSelectionChanged(int previousLine, int newLine);
        void onVisibilityChanged(boolean visible);
        void onClosed(int line, boolean shouldSave);
        void onDoneClicked();
        void onStateChanged();
    }

}
