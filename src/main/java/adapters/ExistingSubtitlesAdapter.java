/*
 * Lists saved subtitle projects as cards that preview their first subtitle lines. Each item is a
 * path string: bindItem opens it with ResultKeeper, uses the duration metadata to decide whether
 * the expand icon shows, and stores up to five record texts in the holder. Tapping a card toggles
 * between showing the first line and showing all stored lines, with an animated transition.
 * Tapping the text instead reports the position to the listener. The expanded flag lives on the
 * adapter, so every card reads the same expand state.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.MediaHelper;

public class ExistingSubtitlesAdapter extends RecyclerView.Adapter {

    /**
     * Path strings, one per card, each turned into a Uri by Uri.parse when the card is bound.
     */
    private List items;
    private final Context context;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Held by the adapter, not by each holder: toggling one card flips the value that every holder
     * reads in updateText.
     */
    private boolean expanded = false;

    public ExistingSubtitlesAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView subtitleText;
        ImageView expandIcon;
        CardView card;
        /**
         * Preview texts for the bound item, at most five, rebuilt on every bind; null when the
         * project has no records.
         */
        List lines;

        SubtitleViewHolder(View itemView) {
            super(itemView);
            expandIcon = itemView.findViewById(R.id.imageViewDuration);
            card = itemView.findViewById(R.id.cardViewHistory);
            subtitleText = itemView.findViewById(R.id.textViewSubtitles);
            // The text and the card have separate click listeners: taps on the text go to the item
            // listener, and taps elsewhere on the card toggle the expand state.
            subtitleText.setOnClickListener(this);

            card.setOnClickListener((View.OnClickListener) (view) -> {
                // beginDelayedTransition is called before the text and height change, so the
                // transition animates the layout change that follows.
                Transition t = TransitionInflater.from(this.card.getContext()).inflateTransition(R.transition.icon_expand_toggle);
                TransitionManager.beginDelayedTransition(card, t);
                expanded = !expanded;
                updateText();
            });
        }

        /**
         * When expanded, shows each stored line followed by a newline and then a trailing "...",
         * so the lines "A" and "B" give "A\nB\n...". When collapsed, shows only the first line. In
         * both cases the TextView height is set to the measured text height, and the icon is
         * flipped 180 degrees on X only when expanded. Does nothing when lines is null or empty.
         */
        private void updateText() {
            if (lines != null && lines.size() > 0) {
                if (expanded) {
                    String text = "";
                    for (Object line : lines) {
                        text += (String) line + "\n";
                    }
                    text += "...";
                    subtitleText.setText(text);
                    int height = MediaHelper.measureTextHeight(subtitleText);
                    ViewGroup.LayoutParams params = subtitleText.getLayoutParams();
                    params.height = height;
                    subtitleText.setLayoutParams(params);
                    expandIcon.setRotationX(180);
                }
                else {
                    // A null first line leaves the previous text in place, while the height is
                    // still measured again.
                    if (lines.get(0) != null)
                        subtitleText.setText((CharSequence) lines.get(0));
                    int height = MediaHelper.measureTextHeight(subtitleText);
                    ViewGroup.LayoutParams params = subtitleText.getLayoutParams();
                    params.height = height;
                    subtitleText.setLayoutParams(params);
                    expandIcon.setRotationX(0);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public void bindItem(SubtitleViewHolder holder, int position) {
        String path = (String) (items.get(position));
        ResultKeeper keeper = new ResultKeeper(context, Uri.parse(path));

        HashMap map = keeper.getMetadata();
        String duration = (String) map.get(MediaHelper.videoDurationKey);
        // The expand icon is hidden when the duration equals undefinedValue; the duration key must
        // be present in the metadata, since equals is called on its value.
        if (!duration.equals(MediaHelper.undefinedValue)) {
            holder.expandIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.expandIcon.setVisibility(View.GONE);
        }

        // Keep at most the first five subtitle lines for the preview
        holder.lines = null;
        if (keeper.getRecords() != null) {
            holder.lines = new ArrayList();
            // Math.min caps the preview at five lines, so 12 records give 5 lines and 3 records
            // give 3.
            int nlLimit = Math.min(5, keeper.getRecords().size());
            List records = keeper.getRecords();
            for (int i = 0; i < nlLimit; i++) {
                Record currentRecord = (Record) records.get(i);
                holder.lines.add(currentRecord.getText());
            }
        }
        // Binding always shows only the first line, even when expanded is true, until the next
        // card tap calls updateText.
        if (holder.lines != null && holder.lines.size() > 0 && holder.lines.get(0) != null)
            holder.subtitleText.setText((CharSequence) holder.lines.get(0));
        else
            holder.subtitleText.setText("");
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.existing_subtitles_cardview_row, parent, false);
        SubtitleViewHolder holder = new SubtitleViewHolder(view);
        return holder;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubtitleViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
