/*
 * Binds one card per project path. Each bind opens the project's ResultKeeper, shows the duration
 * icon only when a duration is recorded, collects up to five record texts as preview lines and
 * shows the first. Card taps go through ExpandClickListener to toggleExpanded, while taps on the
 * text itself report the position to OnSubtitleClickListener. The holder's expanded flag and
 * previewLines are per-row state, reset on every bind.
 */
package app.captions.adapters;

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
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.Record;

/**
 * Lists existing subtitle projects.
 *
 * The {@link SubtitlesViewHolder} inner class holds the expand/collapse logic: tapping the card
 * starts a transition and toggles between the first subtitle line and a preview of up to five
 * lines. The duration indicator is rotated 180° to signal the state change.
 */
public class ExistingSubtitlesAdapter extends RecyclerView.Adapter<ExistingSubtitlesAdapter.SubtitlesViewHolder> {

    private LayoutInflater inflater;
    private OnSubtitleClickListener listener;
    private List<String> paths;
    private Context context;

    @Override
    public SubtitlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.existing_subtitles_cardview_row, parent, false);
        return new SubtitlesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubtitlesViewHolder holder, int position) {
        String path = paths.get(position);
        // A new ResultKeeper is constructed on every bind from the stored path string.
        ResultKeeper projectStore = new ResultKeeper(context, Uri.parse(path));
        HashMap<String, String> details = projectStore.getProjectDetails();

        if (!details.get(CaptionUtils.videoDuration).equals(CaptionUtils.undefinedValue)) {
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }

        // update preview
        // Builds a fresh list on each bind from at most the first five records. For example,
        // 12 records give 5 lines and 3 records give 3.
        holder.previewLines = new ArrayList<>();
        // Reset the expansion state and the indicator rotation, because a holder reused for
        // another row would otherwise keep the previous row's expanded look.
        holder.expanded = false;
        holder.thumbnail.setRotationX(0);
        if (projectStore.getRecords() != null) {
            int lines = Math.min(5, projectStore.getRecords().size());
            List<Record> records = projectStore.getRecords();
            for (int i = 0; i < lines; i++) {
                holder.previewLines.add(records.get(i).getText());
            }
        }
        if (holder.previewLines != null && holder.previewLines.size() > 0
                && holder.previewLines.get(0) != null) {
            // add first subtitle line to card
            holder.text.setText(holder.previewLines.get(0));
        } else {
            holder.text.setText("");
        }
        // The text height is set to the measured height of the current text, so a rebound card
        // shows one collapsed line. updatePreview does the same on each toggle.
        ViewGroup.LayoutParams textParams = holder.text.getLayoutParams();
        textParams.height = CaptionUtils.measureTextHeight(holder.text);
        holder.text.setLayoutParams(textParams);
    }

    public interface OnSubtitleClickListener {
        void onItemClick(View view, int position);
    }

    public ExistingSubtitlesAdapter(Context context, List<String> paths) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.paths = paths;
    }

    public class SubtitlesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView thumbnail;
        CardView card;
        TextView text;
        List<String> previewLines;
        boolean expanded = false;

        SubtitlesViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageViewDuration);
            card = itemView.findViewById(R.id.cardViewHistory);
            text = itemView.findViewById(R.id.textViewSubtitles);
            // The text and the card get separate listeners. A tap on the text reports the row to
            // the listener and does not toggle; a tap elsewhere on the card toggles the preview.
            text.setOnClickListener(this);
            card.setOnClickListener(new ExpandClickListener(this));
        }

        public static void onToggleClick(SubtitlesViewHolder holder, View v) {
            holder.toggleExpanded(v);
        }

        /**
         * beginDelayedTransition must run before the state change, so the transition captures the
         * layout both before and after updatePreview resizes the text.
         */
        private void toggleExpanded(View v) {
            Transition transition = TransitionInflater.from(card.getContext())
                    .inflateTransition(R.transition.icon_expand_toggle);
            TransitionManager.beginDelayedTransition(card, transition);
            expanded = !expanded;
            updatePreview();
        }

        private void updatePreview() {
            // With no preview lines, for example a project without records, a toggle flips
            // expanded but changes nothing on screen.
            if (previewLines != null && previewLines.size() > 0) {
                String subtitles;
                if (expanded) {
                    // expand text field, show more subtitles preview
                    subtitles = "";
                    // Every preview line is followed by a newline and then "..." is appended;
                    // lines A and B give A, B and ... on three lines. The ellipsis is added even
                    // when every record fits in the preview.
                    for (String l : previewLines) {
                        subtitles += l + "\n";
                    }
                    subtitles += "...";
                    text.setText(subtitles);
                    int measuredHeight = CaptionUtils.measureTextHeight(text);
                    ViewGroup.LayoutParams textParams = text.getLayoutParams();
                    textParams.height = measuredHeight;
                    text.setLayoutParams(textParams);
                    thumbnail.setRotationX(180);
                } else {
                    if (previewLines.get(0) != null) {
                        text.setText(previewLines.get(0));
                    }
                    int measuredHeight = CaptionUtils.measureTextHeight(text);
                    ViewGroup.LayoutParams textParams = text.getLayoutParams();
                    textParams.height = measuredHeight;
                    text.setLayoutParams(textParams);
                    thumbnail.setRotationX(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time and can be -1 (NO_POSITION) while a list update is
            // pending.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }

    }

    // allows clicks events to be caught
    public void setListener(OnSubtitleClickListener listener) {
        this.listener = listener;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // paths must be non-null; the constructor keeps the caller's list itself, not a copy.
        return paths.size();
    }

}
