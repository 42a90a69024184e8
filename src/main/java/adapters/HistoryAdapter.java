/*
 * Lists saved projects as history cards, each with a thumbnail, original and translated language
 * names, a duration and a date. bindItem resolves each item string to a project path and loads the
 * saved thumbnail, or falls back to a frame pulled from the media. It scales the image to screen
 * width at 16:9 and fills the text fields from ResultKeeper metadata. Every bind also attaches
 * listeners: a card tap reports the position, and the delete icon opens a confirmation dialog.
 * Confirming deletes the project, removes it from items and notifies the adapter; once items is
 * empty, onDeleteClick is called.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.b_2;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.recognition.CaptionLookup;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.MediaHelper;

public class HistoryAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private LayoutInflater inflater;
    private HistoryListener listener;
    /**
     * Resolves language codes to display names for the two language rows.
     */
    private CaptionLookup languages;

    public HistoryAdapter(Context context, List items, HistoryListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.languages = new CaptionLookup(context);
        this.listener = listener;
    }

    /**
     * Falls back to the undefined_language string when the lookup returns an empty name.
     */
    private String getLanguageName(String language) {
        String langName = languages.lookup(language);

        if (langName.isEmpty()) {
            return context.getString(R.string.undefined_language);
        }
        else {
            return langName;
        }
    }

    /**
     * setRectToRect with CENTER scales uniformly to fit inside the target while keeping the aspect
     * ratio, so the result is at most targetWidth by targetHeight. For example, a 1000x1000 frame
     * scaled into 1080x607 uses min(1.08, 0.607) and becomes about 607x607.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Matrix sizeMatrix = new Matrix();
        sizeMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, targetWidth, targetHeight),
                Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), sizeMatrix,true);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView originalLanguage;
        TextView translatedLanguage;
        TextView dateTime;
        TextView duration;
        ImageView durationIcon;
        ImageView deleteButton;
        CardView card;

        HistoryViewHolder (View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageHistory);
            originalLanguage = itemView.findViewById(R.id.titleLanguageOriginal);
            translatedLanguage = itemView.findViewById(R.id.titleLanguageTranslated);
            dateTime = itemView.findViewById(R.id.textViewDateTime);
            duration = itemView.findViewById(R.id.textViewDuration);
            durationIcon = itemView.findViewById(R.id.imageViewDuration);
            card = itemView.findViewById(R.id.cardViewHistory);
            deleteButton = itemView.findViewById(R.id.imageDeleteProject);
        }

        /**
         * Listeners are attached again on every bind, and positions are read when a click happens
         * rather than at bind time, so they reflect any rows removed since then.
         */
        public void bindListeners(int position, HistoryListener listener) {
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(view, getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(view ->
            {
                if (view.getId() == R.id.imageDeleteProject) {
                    // Ask for confirmation before removing the project
                    b_2.a_2 builder = new b_2.a_2(context);
                    builder.p(R.string.remove_project);
                    builder.d(false);
                    builder.a();
                    builder.m(R.string.ok, (dialog, which) -> {
                        // The binding position is read when OK is pressed; NO_POSITION or an index
                        // past the end is reported to the error tracker, and nothing is deleted.
                        int position1 = getBindingAdapterPosition();
                        if (position1 == RecyclerView.NO_POSITION || position1 >= items.size()) {
                            PosthogTracker.trackError("HistoryRecyclerViewAdapter", "error",
                                    "Invalid position: " + position1);
                        } else {
                            // Stored project data is deleted first, then the in-memory item, and
                            // then the removal is notified so the RecyclerView animates it and
                            // renumbers the rows below.
                            ResultKeeper.deleteProject(context, position1);
                            items.remove(position1);
                            HistoryAdapter.this.notifyItemRemoved(position1);
                        }

                        // Checked after every OK press, including the invalid-position branch, so
                        // the listener hears about an empty list whenever one is left.
                        if (items.size() == 0) {
                            if (listener != null) {
                                listener.onDeleteClick(view);
                            }
                        }
                    });
                    builder.i(R.string.cancel, (dialog, which) -> {});
                    builder.s();
                }
            });
        }

    }

    public void bindItem(HistoryViewHolder holder, int position) {
        // Each item string is mapped by ResultKeeper to a project path and, for the fallback, to a
        // media Uri.
        String projectPath = ResultKeeper.getProjectPath((String)items.get(position));
        Uri mediaUri;
        Bitmap bitmap = MediaHelper.loadSavedThumbnail(context, projectPath);

        // Without a saved thumbnail, take a frame from the media itself
        if (bitmap == null) {
            // Any failure while extracting a frame is logged, and the row is bound without a
            // thumbnail.
            try {
                mediaUri = ResultKeeper.getMediaUri((String)items.get(position));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, mediaUri);
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            } catch (Exception e) {
                PosthogTracker.trackError("HistoryRecyclerViewAdapter", "exception", e.toString());
            }
        }

        ResultKeeper keeper = new ResultKeeper(context, Uri.parse(projectPath));
        long time = keeper.getTimestamp();
        HashMap  mediaData = keeper.getMetadata();
        if (bitmap != null) {
            // The target is the screen width by 9/16 of that width; a 1080 px wide screen gives
            // 1080x607, since 607.5 is truncated by the int cast.
            bitmap = scaleBitmap(bitmap, context.getResources().getDisplayMetrics().widthPixels,
                    (int) (context.getResources().getDisplayMetrics().widthPixels * (9.0 / 16.0)));
            holder.thumbnail.setImageBitmap(bitmap);
        }
        else {
            // Clearing the image prevents a reused holder from showing a thumbnail left over from
            // a previous row.
            holder.thumbnail.setImageBitmap(null);
        }
        // All three metadata values must be non-null, since equals is called on each of them
        // below.
        String originalLanguage = (String) mediaData.get(MediaHelper.languageOriginalKey);
        String translatedLanguage = (String) mediaData.get(MediaHelper.languageTranslatedKey);
        String durationString = (String) mediaData.get(MediaHelper.videoDurationKey);

        // The original-language row is shown in both branches, using undefined_language for an
        // undefined code, whereas the translated row is hidden instead.
        if (!originalLanguage.equals(MediaHelper.undefinedValue)) {
            holder.originalLanguage.setVisibility(View.VISIBLE);
            holder.originalLanguage.setText(context.getString(R.string.original_language) + " " + getLanguageName(originalLanguage));
        }
        else {
            holder.originalLanguage.setVisibility(View.VISIBLE);
            holder.originalLanguage.setText(context.getString(R.string.original_language) + " " + context.getString(R.string.undefined_language));
        }

        if (!translatedLanguage.equals(MediaHelper.undefinedValue)) {
            holder.translatedLanguage.setVisibility(View.VISIBLE);
            holder.translatedLanguage.setText(context.getString(R.string.translated_language) + " " + getLanguageName(translatedLanguage));
        }
        else {
            holder.translatedLanguage.setVisibility(View.GONE);
        }

        // The duration text and its icon are shown and hidden together.
        if (!durationString.equals(MediaHelper.undefinedValue)) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(durationString);
            holder.durationIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.duration.setVisibility(View.GONE);
            holder.durationIcon.setVisibility(View.GONE);
        }

        String dateTime = MediaHelper.formatDate(time);
        holder.dateTime.setText(dateTime);
        holder.bindListeners(position, listener);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_cardview_row, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    public interface HistoryListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view);
    }
}
