/*
 * Shows caption lines in a RecyclerView list as cards. The list and every piece of per-line state
 * (current, expanded, selected, menu shown) live in an EditorHost, which the adapter asks on each
 * bind. Taps on the card or its two menu buttons are turned into the holder's current binding
 * position and passed back to the host. After a collapsed line is laid out, the holder measures
 * whether its text was cut off and reports the result through setEllipsized.
 */
package org.evvora.autocaptions;

import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

import org.evvora.autocaptions.utils.Record;

public final class EditorLineAdapter extends RecyclerView.Adapter {
    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_result_editor_line, parent, false);
        return new LineViewHolder(view, this.callbacks);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLine((LineViewHolder) holder, position);
    }

    public void bindLine(LineViewHolder holder, int position) {
        List lines = this.callbacks.getRecords();
        // A missing list or a position outside it binds a null record instead of throwing; bind
        // then shows time 0 for it.
        Record line = lines == null || position < 0 || position >= lines.size()
                ? null
                : (Record) lines.get(position);
        holder.bind(line, position);
    }

    @Override
    public int getItemCount() {
        // The count is read from the host on every call, so the adapter keeps no copy of the list.
        List lines = this.callbacks.getRecords();
        return lines == null ? 0 : lines.size();
    }

    /**
     * Everything the rows need comes through this interface: per-position state flags, the record
     * list, a shared time-column width, and the time and text formatters. onMenuClick's topSlot
     * flag tells which of the two menu buttons was tapped.
     */
    interface EditorHost {
        boolean isCurrent(int position);

        boolean isExpanded(int position);

        boolean isMenuVisible(int position);

        boolean isSelected(int position);

        void setEllipsized(int position, boolean ellipsized);

        void onLineClick(int position);

        void onMenuClick(View menuButton, int position, boolean topSlot);

        List getRecords();

        int getMaxTextWidth();

        String formatTime(long timeMs);

        CharSequence formatText(Record record, int position, boolean selectable);
    }

    private final EditorHost callbacks;

    EditorLineAdapter(EditorHost callbacks) {
        this.callbacks = callbacks;
    }

    static final class LineViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;
        private final View topSlot;
        private final View topButton;
        private final View bottomSlot;
        private final View bottomButton;
        private final TextView timeView;
        private final TextView textView;
        private final EditorHost callbacks;

        LineViewHolder(View itemView, EditorHost callbacks) {
            super(itemView);
            this.callbacks = callbacks;
            this.card = (MaterialCardView) itemView.findViewById(R.id.cardVideoResultEditorLine);
            this.topSlot = itemView.findViewById(R.id.layoutVideoResultEditorLineMenuTopSlot);
            this.topButton = itemView.findViewById(R.id.buttonVideoResultEditorLineMenuTop);
            this.bottomSlot = itemView.findViewById(R.id.layoutVideoResultEditorLineMenuBottomSlot);
            this.bottomButton = itemView.findViewById(R.id.buttonVideoResultEditorLineMenuBottom);
            this.timeView = (TextView) itemView.findViewById(R.id.textViewVideoResultEditorLineTime);
            this.textView = (TextView) itemView.findViewById(R.id.textViewVideoResultEditorLineText);
            // A highlight colour of 0 is fully transparent, so tapping a link draws no highlight
            // behind it.
            this.textView.setHighlightColor(0);
            // One listener serves both the item view and the card. The NO_POSITION guard drops
            // taps on a holder that is being removed or has no adapter position yet.
            View.OnClickListener lineClick = view -> {
                int position = this.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                callbacks.onLineClick(position);
            };
            itemView.setOnClickListener(lineClick);
            this.card.setOnClickListener(lineClick);
            this.topButton.setOnClickListener(view -> onMenuButtonClick(view, true));
            this.bottomButton.setOnClickListener(view -> onMenuButtonClick(view, false));
        }

        private static int dpToPx(View view, int dp) {
            // Rounds to the nearest pixel. For example, 6 dp at density 2.75 gives 16.5, which
            // rounds to 17 px.
            return Math.round(dp * view.getResources().getDisplayMetrics().density);
        }

        private void onMenuButtonClick(View anchor, boolean topSlot) {
            int position = this.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            callbacks.onMenuClick(anchor, position, topSlot);
        }

        // Reports whether the line's text does not fit into the collapsed two-line view.
        private void updateEllipsis(int position, Record record, boolean expanded) {
            String text = record == null ? null : record.getText();
            // Empty or null text, or a null record, counts as not cut off, so there is nothing to
            // expand.
            if (TextUtils.isEmpty(text)) {
                callbacks.setEllipsized(position, false);
                return;
            }
            // An expanded line is reported as true without measuring, because with unlimited lines
            // its layout would never show an ellipsis.
            if (expanded) {
                callbacks.setEllipsized(position, true);
                return;
            }
            // Measuring is deferred with post because the new text has no layout until the next
            // pass. The position check drops the result if the holder was recycled for another row
            // in the meantime.
            this.textView.post(() -> {
                int adapterPosition = LineViewHolder.this.getBindingAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition != position) {
                    return;
                }
                Layout layout = LineViewHolder.this.textView.getLayout();
                boolean ellipsized = false;
                if (layout != null) {
                    int lineCount = layout.getLineCount();
                    ellipsized = lineCount > 2 || (lineCount > 0 && layout.getEllipsisCount(Math.min(1, lineCount - 1)) > 0);
                }
                callbacks.setEllipsized(position, ellipsized);
            });
        }

        void bind(Record record, int position) {
            boolean current = callbacks.isCurrent(position);
            // Only the current line can be expanded; expansion state held for any other position
            // is ignored.
            boolean expanded = current && this.callbacks.isExpanded(position);
            boolean selected = this.callbacks.isSelected(position);
            ViewGroup.LayoutParams timeParams = this.timeView.getLayoutParams();
            int maxTextWidth = this.callbacks.getMaxTextWidth();
            // Every row's time column gets the host-supplied width so times line up across rows.
            // Layout params are set again only when the width changes, which avoids extra layout
            // passes.
            if (timeParams != null && maxTextWidth > 0 && timeParams.width != maxTextWidth) {
                timeParams.width = maxTextWidth;
                this.timeView.setLayoutParams(timeParams);
            }
            // Start seconds become rounded milliseconds, for example 2.5 s becomes 2500.
            this.timeView.setText(this.callbacks.formatTime(record == null ? 0L : Math.round(record.getStart().doubleValue() * 1000.0)));
            this.timeView.setTextColor(current ? Color.WHITE : Color.parseColor("#CCFFFFFF"));
            this.textView.setTextColor(Color.WHITE);
            this.textView.setText(this.callbacks.formatText(record, position, selected));
            // Collapsed lines stop at two lines with a trailing ellipsis. This is the state that
            // updateEllipsis measures.
            this.textView.setMaxLines(expanded ? Integer.MAX_VALUE : 2);
            this.textView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
            this.textView.setAlpha(current ? 1f : 0.82f);
            this.textView.setVisibility(View.VISIBLE);
            // Link clicks and the link movement method are turned on only for the selected line,
            // which is also the only one whose text formatText is asked to make selectable.
            this.textView.setLinksClickable(selected);
            this.textView.setClickable(selected);
            this.textView.setLongClickable(false);
            this.textView.setMovementMethod(selected ? LinkMovementMethod.getInstance() : null);
            updateEllipsis(position, record, expanded);

            boolean menuVisible = this.callbacks.isMenuVisible(position);
            // The two slots and both menu buttons are always shown or hidden together.
            this.topSlot.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            this.topButton.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            this.topButton.setContentDescription(this.itemView.getContext().getString(R.string.video_result_editor_more));
            this.bottomSlot.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            this.bottomButton.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            this.bottomButton.setContentDescription(this.itemView.getContext().getString(R.string.video_result_editor_more));

            // The current line stands out with a light 2 dp stroke, a 6 dp elevation and a darker
            // fill. Other lines get a faint 1 dp stroke and no elevation.
            this.card.setCardBackgroundColor(Color.parseColor(current ? "#80151618" : "#5C141519"));
            this.card.setStrokeColor(Color.parseColor(current ? "#F2E7DB" : "#24FFFFFF"));
            this.card.setStrokeWidth(dpToPx(this.itemView, current ? 2 : 1));
            this.card.setCardElevation(current ? dpToPx(this.itemView, 6) : 0f);
        }

        MaterialCardView getCard() {
            return this.card;
        }

        View getTopButton() {
            return this.topButton;
        }

        View getBottomButton() {
            return this.bottomButton;
        }
    }
}
