/*
 * Shows a list of records as word tokens that wrap like text, with at most one token replaced by
 * an inline text editor. setRecords stores the configuration and records, then rebuilds every
 * child. A record at editIndex gets an editor when adding is enabled and a plain token otherwise;
 * an empty list gets a single editor or placeholder. onMeasure and onLayout walk the children in
 * the same order and wrap them the same way: when the next child would overflow the width, and
 * after any record that reports a line end. Taps, long presses, drags past the touch slop,
 * keystrokes and the Done key are reported to a TokenListener by index. The open editor is tracked
 * in editingView, which commitEdit, cancelEdit, finishEditing and setRecords reset.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.utils.Record;

/** Word-wrapped flow layout of subtitle word tokens. */
public class SubtitleTokenFlowLayout extends ViewGroup {
    /**
     * Holds Record objects in display order; child i corresponds to record i whenever the list is
     * non-empty.
     */
    private final List records = new ArrayList<>();
    private final int horizontalSpacing;
    private final int horizontalPadding;
    private final int verticalSpacing;
    private final int verticalPadding;
    private final int minTokenWidth;
    /**
     * True while commitEdit runs, so a commit triggered from inside the listener callback or the
     * keyboard hiding is ignored.
     */
    private boolean committing;
    /**
     * Set once a press moves past the touch slop; clicks are ignored while it is set.
     */
    private boolean dragging;
    private boolean editable;
    private boolean addEnabled;
    private boolean longClickable = true;
    private boolean touchEnabled = true;
    private boolean editorActionEnabled = true;
    private int editIndex = -1;
    /**
     * Token index that received the last ACTION_DOWN, or -1 when no press is in progress.
     */
    private int pressedIndex = -1;
    /**
     * Index drawn in bold amber; -1 selects nothing.
     */
    private int selectedIndex = -1;
    /**
     * Distance in pixels a press must travel before it counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private AppCompatEditText editingView;
    private TokenListener listener;

    public SubtitleTokenFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleTokenFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalSpacing = dpToPx(6);
        verticalSpacing = dpToPx(8);
        horizontalPadding = dpToPx(8);
        verticalPadding = dpToPx(5);
        minTokenWidth = dpToPx(44);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Lets tokens, such as one lifted during a drag, draw beyond this view's bounds and
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Stores the new editor in editingView as a side effect. The index is captured both by the
     * listeners and in the tag that commitEdit reads back.
     */
    private View createEditor(String text, int index) {
        AppCompatEditText editor = new AppCompatEditText(getContext());
        editingView = editor;
        editor.setText(text);
        editor.setSingleLine(true);
        editor.setMinWidth(minTokenWidth);
        editor.setTextSize(16f);
        editor.setTextColor(0xFFFFFFFF);
        editor.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        editor.setIncludeFontPadding(false);
        editor.setBackground(createBackground(0x18FFFFFF, 0x66FFFFFF));
        editor.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editor.setSelectAllOnFocus(false);
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // Every keystroke reports the editor's whole current text, with null reported
                    // as an empty string.
                    listener.onWordTextChanged(index, s == null ? "" : s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editor.setOnEditorActionListener((v, actionId, event) -> {
            // Done commits only when editorActionEnabled is set; returning false otherwise leaves
            // the action to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE && editorActionEnabled) {
                commitEdit();
                return true;
            }
            return false;
        });
        editor.setTag(index);
        return editor;
    }

    private View createAddPlaceholder() {
        AppCompatTextView placeholder = new AppCompatTextView(getContext());
        // Shows the add-word prompt when editable, or the empty-line text when read-only, with
        // matching dimmer colors and fill.
        placeholder.setText(editable ? R.string.subtitle_text_editor_add_word : R.string.subtitle_text_editor_empty_line);
        placeholder.setTextColor(editable ? 0x80FFFFFF : 0x66FFFFFF);
        placeholder.setTextSize(14f);
        placeholder.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        placeholder.setBackground(createBackground(editable ? 0x12FFFFFF : 0x0FFFFFFF, 0));
        // Only an editable, add-enabled placeholder reacts to clicks.
        if (editable && addEnabled) {
            placeholder.setClickable(true);
            placeholder.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAddWordClick();
                }
            });
        }
        return placeholder;
    }

    private View createTokenView(String text, int index) {
        AppCompatTextView tokenView = new AppCompatTextView(getContext());
        // Empty text is shown as a single space, so the token is never measured from an empty
        // string.
        tokenView.setText(TextUtils.isEmpty(text) ? " " : text);
        tokenView.setTextSize(16f);
        tokenView.setTextColor(index == selectedIndex ? 0xFFFFD54F : 0xFFFFFFFF);
        tokenView.setTypeface(Typeface.create("sans-serif", index == selectedIndex ? Typeface.BOLD : Typeface.NORMAL));
        tokenView.setIncludeFontPadding(false);
        tokenView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        tokenView.setBackground(createBackground(editable ? 0x14FFFFFF : 0x00000000, 0));
        // Listeners are attached only when both editable and addEnabled are set; otherwise the
        // token is display-only and non-selected text is dimmed.
        if (editable && addEnabled) {
            tokenView.setClickable(true);
            tokenView.setLongClickable(longClickable);
            tokenView.setOnClickListener(v -> {
                if (dragging) {
                    return;
                }
                if (listener != null) {
                    listener.onTokenClick(index);
                }
            });
            // Consumes the long press only when a listener received it, so without a listener the
            // event continues as usual.
            tokenView.setOnLongClickListener(v -> {
                if (!longClickable) {
                    return false;
                }
                if (listener != null) {
                    listener.onTokenLongPress(index, v);
                    return true;
                }
                return false;
            });
            // With touchEnabled false no touch listener is set, so presses take the normal click
            // and long-press path.
            tokenView.setOnTouchListener(touchEnabled ? (v, event) -> onTokenTouch(v, event, index) : null);
        } else {
            tokenView.setTextColor(index == selectedIndex ? 0xFFFFD54F : 0xCCFFFFFF);
        }
        return tokenView;
    }

    /** Reports the edited text and closes the keyboard. */
    private void commitEdit() {
        AppCompatEditText editor = editingView;
        if (editor == null || committing) {
            return;
        }
        committing = true;
        // Falls back to index 0 when the tag is missing or not an Integer.
        int index = editor.getTag() instanceof Integer ? (Integer) editor.getTag() : 0;
        CharSequence text = editor.getText();
        if (listener != null) {
            listener.onEditCommitted(index, text == null ? "" : text.toString());
        }
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
        // The listener may call setRecords, which builds a new editor; the new one is kept and
        // only the editor just committed is forgotten.
        if (editingView == editor) {
            editingView = null;
        }
        committing = false;
    }

    /** Rounded rectangle with an optional 1dp stroke. */
    private GradientDrawable createBackground(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(10));
        drawable.setColor(fillColor);
        // A stroke color of 0 draws no border at all.
        if (strokeColor != 0) {
            drawable.setStroke(dpToPx(1), strokeColor);
        }
        return drawable;
    }

    /** Shared dp-to-pixel conversion for spacing and paddings. */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Tracks a press on a token and reports drag start, move and release. */
    private boolean onTokenTouch(View view, MotionEvent event, int index) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = index;
                dragging = false;
                downX = event.getRawX();
                downY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // touchEnabled is checked again on each event, not only when the listener was
                // attached.
                if (!touchEnabled) {
                    return false;
                }
                if (pressedIndex == index) {
                    if (!dragging && (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop)) {
                        dragging = true;
                        // Moves and the release are consumed from here on, so the token never
                        // clears its own pending long-press.
                        view.cancelLongPress();
                        if (listener != null) {
                            listener.onDragStart(index, view, event.getRawX(), event.getRawY());
                        }
                        return true;
                    }
                    if (dragging) {
                        if (listener != null) {
                            listener.onDragMove(event.getRawX(), event.getRawY());
                        }
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (!touchEnabled) {
                    pressedIndex = -1;
                    return false;
                }
                // Only a drag that began on this same token reports a release, with cancelled
                // false.
                if (dragging && pressedIndex == index) {
                    if (listener != null) {
                        listener.onTouchRelease(event.getRawX(), event.getRawY(), false);
                    }
                    dragging = false;
                    pressedIndex = -1;
                    return true;
                }
                pressedIndex = -1;
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (!touchEnabled) {
                    dragging = false;
                    pressedIndex = -1;
                    return false;
                }
                // A cancelled gesture reports the release with cancelled true, then always clears
                // the drag state.
                if (dragging && pressedIndex == index) {
                    if (listener != null) {
                        listener.onTouchRelease(event.getRawX(), event.getRawY(), true);
                    }
                }
                dragging = false;
                pressedIndex = -1;
                return false;
            default:
                return false;
        }
    }

    /** Checks whether the record of this token ends its line. */
    private boolean isLineBreakAfter(int index) {
        if (index < 0 || index >= records.size() - 1) {
            return false;
        }
        Record record = (Record) records.get(index);
        return record != null && record.isLineEnd();
    }

    /**
     * Any non-null params are accepted; children are placed from their measured size only.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params != null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(android.util.AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Positions children left to right, wrapping when one would cross the right padding. Example:
     * with 300 px of room, x at 250 and a child 80 px wide, 330 > 300, so the child starts the
     * next row.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The x > getPaddingLeft() test keeps a child wider than the row on the current empty
            // row instead of wrapping it onto a new, equally empty one.
            if (x > getPaddingLeft() && x + childWidth > getPaddingLeft() + width) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
            // A record marked as a line end starts a new row even when the next token would fit.
            if (isLineBreakAfter(i)) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at most as wide as the content area and at their natural height;
        // the total height adds each row's tallest child plus verticalSpacing between rows.
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = Math.max(0, specWidth - getPaddingLeft() - getPaddingRight());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int totalHeight = getPaddingTop() + getPaddingBottom();
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap rule as onLayout: the next child plus the spacing would overflow. Example:
            // lineWidth 250, spacing 16, child 80 gives 346 > 300, so a new row starts.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > availableWidth) {
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = lineWidth > 0 ? lineWidth + horizontalSpacing + childWidth : childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            childCount++;
            if (isLineBreakAfter(i)) {
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
        }

        // The last row is added without trailing spacing. Example: two rows 30 px tall with 8 px
        // spacing give 30 + 8 + 30 = 68 px plus vertical padding.
        if (childCount > 0 && lineHeight > 0) {
            totalHeight += lineHeight;
        }
        int desiredHeight = Math.max(totalHeight, getSuggestedMinimumHeight());
        // The width always takes the spec size, so the view fills whatever the parent offers
        // rather than shrinking to its tokens.
        setMeasuredDimension(View.resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                View.resolveSize(desiredHeight, heightMeasureSpec));
    }

    /**
     * Rebuilds every child from scratch and resets press, drag and edit state. editingView is
     * nulled first and set again only if createEditor runs.
     */
    public void setRecords(List recordList, boolean editable, boolean addEnabled,
                            int editIndex, int selectedIndex, TokenListener listener,
                            boolean longClickable, boolean touchEnabled, boolean editorActionEnabled) {
        this.listener = listener;
        this.editable = editable;
        this.addEnabled = addEnabled;
        this.longClickable = longClickable;
        this.touchEnabled = touchEnabled;
        this.editorActionEnabled = editorActionEnabled;
        this.editIndex = editIndex;
        this.selectedIndex = selectedIndex;
        this.editingView = null;
        pressedIndex = -1;
        dragging = false;
        records.clear();
        if (recordList != null) {
            records.addAll(recordList);
        }
        removeAllViews();
        if (records.isEmpty()) {
            // An empty list shows an editor only when adding is enabled and editIndex is 0;
            // otherwise it shows the placeholder.
            if (addEnabled && editIndex == 0) {
                addView(createEditor("", 0));
            } else {
                addView(createAddPlaceholder());
            }
        } else {
            for (int i = 0; i < records.size(); i++) {
                Record record = (Record) records.get(i);
                // The record at editIndex becomes an editor only when adding is enabled; every
                // other record is a plain token.
                if (addEnabled && editIndex == i) {
                    addView(createEditor(record == null ? "" : record.getText(), i));
                } else {
                    addView(createTokenView(record == null ? "" : record.getText(), i));
                }
            }
        }
        requestLayout();
    }

    public View getEditingView() {
        return editingView;
    }

    /**
     * True whenever an editor exists, whether or not it currently has focus.
     */
    public boolean isEditing() {
        return editingView != null;
    }

    /**
     * Focus, cursor placement and the keyboard request are posted to run later. setRecords may
     * replace the editor by then, so a stale editor is skipped.
     */
    public void showKeyboard() {
        AppCompatEditText editor = editingView;
        if (editor == null) {
            return;
        }
        editor.post(() -> {
            if (editingView != editor) {
                return;
            }
            editor.requestFocus();
            // Puts the cursor after the last character rather than selecting the text.
            editor.setSelection(editor.getText() == null ? 0 : editor.getText().length());
            android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editor, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Targets the editor, else the focused descendant, else this view. Hiding is attempted only
     * while that view has a window token.
     */
    public void hideKeyboard() {
        View focusView = editingView != null ? editingView : findFocus();
        if (focusView == null) {
            focusView = this;
        }
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focusView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        if (focusView != this) {
            focusView.clearFocus();
        }
        clearFocus();
    }

    /**
     * Drops the editor without reporting its text, so onEditCommitted is not called. It also
     * clears the committing flag.
     */
    public void cancelEdit() {
        if (editingView == null) {
            hideKeyboard();
            return;
        }
        hideKeyboard();
        editingView = null;
        committing = false;
    }

    /**
     * Reports through commitEdit; this does nothing when no editor exists or a commit is already
     * running.
     */
    public void finishEditing() {
        if (editingView == null || committing) {
            return;
        }
        commitEdit();
    }

    /**
     * Indices are positions in the list last passed to setRecords. onWordTextChanged fires on each
     * keystroke, onEditCommitted on Done or finishEditing, and onTouchRelease with cancelled true
     * only on ACTION_CANCEL.
     */
    public interface TokenListener {
        void onTokenClick(int index);

        void onTokenLongPress(int index, View view);

        void onDragStart(int index, View view, float rawX, float rawY);

        void onDragMove(float rawX, float rawY);

        void onAddWordClick();

        void onWordTextChanged(int index, String text);

        void onTouchRelease(float rawX, float rawY, boolean cancelled);

        void onEditCommitted(int index, String text);
    }
}
