/*
 * Lists subtitle files as cards, each showing a short preview of the file. Binding a row parses
 * the file at its URI with CaptionBuilder, keeps up to five record texts on the holder and shows
 * the first one. Tapping the card animates between that single line and all the kept lines. The
 * expanded flag lives on the adapter rather than on the row, so every card's toggle flips the same
 * value. Tapping the text itself is forwarded to the registered listener along with the row
 * position.
 */
package org.evvora.autocaptions.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionBuilder;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;

public class ExistingSubtitlesAdapter extends RecyclerView.Adapter<ExistingSubtitlesAdapter.SubtitlesViewHolder> {

    private LayoutInflater inflater;
    private List<String> subtitleFiles;
    private Context context;
    /**
     * For example, expanding card A sets this to true, and a later tap on card B sets it back to
     * false, so B collapses.
     */
    private boolean expanded = false; // shared by all rows
    private List<Pair<String, String>> cachedEntries;
    private OnSubtitleClickListener listener;


    public ExistingSubtitlesAdapter(Context context, List<String> subtitleFiles) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.subtitleFiles = subtitleFiles;
        // cached only once
        cachedEntries = CaptionUtils.getAllLanguages(context, false);
    }

    @Override
    public void onBindViewHolder(SubtitlesViewHolder holder, int position) {
        // Each entry is a URI string, and the file is parsed again on every bind.
        String subtitlesUri = subtitleFiles.get(position);

        // the preview shows a few lines and the video duration
        CaptionBuilder builder = new CaptionBuilder(context, Uri.parse(subtitlesUri));
        // The duration icon is shown only when the parsed info holds a duration other than
        // CaptionUtils.undefinedValue.
        if (!builder.getInfo().get(CaptionUtils.videoDurationKey).
                equals(CaptionUtils.undefinedValue) ) holder.toggleImage.setVisibility(View.VISIBLE);
        else holder.toggleImage.setVisibility(View.GONE);

        // previewLines is rebuilt only when the builder returns records.
        if (builder.getRecords() != null) {
            holder.previewLines = new ArrayList<>();
            // up to 5 lines for the preview
            int length = Math.min(5, builder.getRecords().size());
            List<Record> records = builder.getRecords();
            for (int i = 0; i < length; i++) {
                String srt = records.get(i).getText();
                holder.previewLines.add(srt);
            }
        }

        // Binding sets only the first line of text; the height and icon rotation stay as
        // updatePreview last set them.
        if (holder.previewLines != null && holder.previewLines.size() > 0
        && holder.previewLines.get(0) != null) holder.subtitlesText.setText((holder.previewLines.get(0)));
        else holder.subtitlesText.setText("");
    } //onBindViewHolder

    @Override
    public SubtitlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.existing_subtitles_cardview_row, parent, false);
        SubtitlesViewHolder holder = new SubtitlesViewHolder(view);
        return holder;
    }

    public interface OnSubtitleClickListener {
        void onSubtitleClick(View view, int position);
    }

    public void setOnSubtitleClickListener(OnSubtitleClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return subtitleFiles.size();
    }

    public class SubtitlesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        CardView cardView;
        TextView subtitlesText;
        ImageView toggleImage;
        List<String> previewLines;

        SubtitlesViewHolder(View itemView) {
            super(itemView);
            toggleImage = itemView.findViewById(R.id.imageViewDuration);
            cardView = itemView.findViewById(R.id.cardViewHistory);
            subtitlesText = itemView.findViewById(R.id.textViewSubtitles);

            // Taps on the text go to the listener, while taps on the card toggle the preview.
            subtitlesText.setOnClickListener(this);
            cardView.setOnClickListener(clicked->{
                onToggleClicked(clicked);
            });

        }

        private void onToggleClicked(View v) {
            // beginDelayedTransition must run before the text and layout changes, so the
            // transition records the start state and animates to the new one.
            Transition transition =
                    TransitionInflater.from(cardView.getContext()).inflateTransition(R.transition.icon_expand_toggle);
            TransitionManager.beginDelayedTransition(cardView, transition);
            expanded = !expanded;
            updatePreview();
        }

        private void updatePreview() {

            // Nothing changes when no preview lines were collected.
            if (previewLines != null && previewLines.size() > 0) {
                if (expanded) {
                    // The joined lines always end with an ellipsis; for example, lines "a" and "b"
                    // give "a\nb\n...".
                    String subs = "";
                    for (String s : previewLines) {
                        subs = subs + s + "\n";
                    }
                    subs = subs + "...";
                    subtitlesText.setText(subs);

                    // The height is measured from the new text and set explicitly so the row fits
                    // it, and the 180-degree rotation flips the duration icon.
                    int fin = CaptionUtils.measureTextHeight(subtitlesText);
                    ViewGroup.LayoutParams params = subtitlesText.getLayoutParams();
                    params.height = fin;
                    subtitlesText.setLayoutParams(params);
                    toggleImage.setRotationX(180);
                } else {
                    // A null first line leaves the previous text in place, but the height is still
                    // measured again.
                    if (previewLines.get(0) != null) subtitlesText.setText(previewLines.get(0));

                    int fin = CaptionUtils.measureTextHeight(subtitlesText);
                    ViewGroup.LayoutParams params = subtitlesText.getLayoutParams();
                    params.height = fin;
                    subtitlesText.setLayoutParams(params);
                    toggleImage.setRotationX(0);
                }

            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during layout changes,
            // and that value is passed on unchanged.
            if(listener!=null)listener.onSubtitleClick(v, getAdapterPosition());
        }

    }

}
