/*
 * Binds saved projects to history cards and handles opening and deleting them. Each bind takes a
 * thumbnail from the image cache or, failing that, a frame grabbed from the project's video. It
 * then fills the language, duration and date fields from the project's ResultKeeper and attaches
 * fresh click listeners. Row taps and delete-button taps go through small listener classes to
 * static HistoryViewHolder methods. Delete shows a confirmation dialog whose OK removes the
 * project from storage and from paths, and onListEmptied fires once none remain.
 */
package app.captions.adapters;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.ResultKeeper;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private LayoutInflater inflater;
    private OnHistoryClickListener listener;
    private List<String> paths;
    private List<Pair<String,String>> languages;
    private Context context;

    /**
     * Scales bm to fit within newWidth x newHeight while keeping its aspect ratio
     * (ScaleToFit.CENTER). For example, a 1920x1080 frame fitted into 1080x607 comes out at about
     * 1080x607.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        RectF dst = new RectF(0, 0, newWidth, newHeight);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_cardview_row, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // The name derived from the path serves both as the image cache key and as the
        // ResultKeeper uri.
        String uriString = ResultKeeper.getNameFromPath(paths.get(position));
        Bitmap bitmap = CaptionUtils.loadCachedImage(context, uriString);
        if (bitmap == null) {
            try {
                // On a cache miss the frame comes from the video uri built from the full path,
                // while the cache key is the derived name.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Uri uri = ResultKeeper.getVideoUri(paths.get(position));
                retriever.setDataSource(context, uri);
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            } catch (Exception e) {
                CaptionUtils.logAnalyticsEvent("HistoryRecyclerViewAdapter",
                        "exception", e.toString());
                // Any failure is logged and the row is bound without a thumbnail.
            }
        }

        ResultKeeper projectStore = new ResultKeeper(context,
                Uri.parse(uriString));
        long creationDate = projectStore.getProjectTime();
        HashMap<String, String> details = projectStore.getProjectDetails();

        if (bitmap != null) {
            // The target is the full screen width by a 16:9 height. A 1080-pixel-wide screen gives
            // 1080 * 9 / 16 = 607.5, truncated to 607.
            int bitmapWidth = context.getResources().getDisplayMetrics().widthPixels;
            int bitmapHeight = (int) (context.getResources().getDisplayMetrics().widthPixels
                    * 9.0 / 16.0);
            holder.thumbnail.setImageBitmap(resizeBitmap(bitmap, bitmapWidth, bitmapHeight));
        } else {
            // Clear the image explicitly, because a reused holder would otherwise keep another
            // project's thumbnail.
            holder.thumbnail.setImageBitmap(null);
        }

        // All three detail keys are expected to be present; a value equal to undefinedValue marks
        // an unknown field.
        String originalLanguage = details.get(CaptionUtils.languageOriginal);
        String translatedLanguage = details.get(CaptionUtils.languageTranslated);
        String duration = details.get(CaptionUtils.videoDuration);

        // The original-language line is always shown, using undefined_language text when the value
        // is unknown. The translated line and the duration text and icon are hidden instead.
        if (!originalLanguage.equals(CaptionUtils.undefinedValue)) {
            holder.originalLanguageText.setVisibility(View.VISIBLE);
            String langShort = CaptionUtils.findLanguageName(languages, originalLanguage);
            holder.originalLanguageText.setText(context.getString(R.string.original_language)
                    + " " + langShort);
        } else {
            holder.originalLanguageText.setVisibility(View.VISIBLE);
            holder.originalLanguageText.setText(
                    context.getString(R.string.original_language) + " " + context.getString(R.string.undefined_language));
        }

        if (!translatedLanguage.equals(CaptionUtils.undefinedValue)) {
            holder.translatedLanguageText.setVisibility(View.VISIBLE);
            String langShort = CaptionUtils.findLanguageName(languages, translatedLanguage);
            holder.translatedLanguageText.setText(context.getString(R.string.translated_language)
                    + " " + langShort);
        } else {
            holder.translatedLanguageText.setVisibility(View.GONE);
        }

        if (!duration.equals(CaptionUtils.undefinedValue)) {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(duration);
            holder.durationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.durationText.setVisibility(View.GONE);
            holder.durationIcon.setVisibility(View.GONE);
        }

        String dateString = CaptionUtils.formatDate(creationDate);
        holder.dateTimeText.setText(dateString);

        // Listeners are recreated on each bind and capture only the holder and the listener; the
        // row's position is looked up at click time.
        holder.bindClickListeners(position, listener);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface OnHistoryClickListener {
        void onItemClick(View view, int position);

        void onListEmptied(View v);
    }

    /**
     * languages is loaded once here and used by findLanguageName to turn stored language values
     * into display names.
     */
    public HistoryAdapter(Context context, List<String> paths, HistoryAdapter.OnHistoryClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.languages = CaptionUtils.getAllLanguages(context, false);
        this.listener = listener;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView originalLanguageText;
        TextView translatedLanguageText;
        TextView dateTimeText;
        TextView durationText;
        ImageView durationIcon;
        CardView card;
        ImageView deleteButton;

        HistoryViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imageHistory);
            originalLanguageText = (TextView) itemView.findViewById(R.id.titleLanguageOriginal);
            translatedLanguageText = (TextView) itemView.findViewById(R.id.titleLanguageTranslated);
            dateTimeText = (TextView) itemView.findViewById(R.id.textViewDateTime);
            durationText = (TextView) itemView.findViewById(R.id.textViewDuration);
            durationIcon = (ImageView) itemView.findViewById(R.id.imageViewDuration);
            card = (CardView) itemView.findViewById(R.id.cardViewHistory);
            deleteButton = (ImageView) itemView.findViewById(R.id.imageDeleteProject);
        }

        /**
         * Takes no action; the dialog's button closes the dialog.
         */
        public static void onCancelDialogClick(DialogInterface dialog, int id) {
            ignoreDialog(dialog, id);
        }

        /**
         * These static methods are the entry points used by the separate listener classes; each
         * forwards to the holder's private instance method.
         */
        public static void onDeleteButtonClick(HistoryViewHolder holder, HistoryAdapter.OnHistoryClickListener listener, View v) {
            holder.showDeleteDialog(listener, v);
        }

        public static void confirmRemoveItem(HistoryViewHolder holder, HistoryAdapter.OnHistoryClickListener listener, View v, DialogInterface dialog, int id) {
            holder.removeItem(listener, v, dialog, id);
        }

        public static void onRowClick(HistoryViewHolder holder, HistoryAdapter.OnHistoryClickListener listener, View v) {
            holder.notifyItemClick(listener, v);
        }

        private static void ignoreDialog(DialogInterface dialogInterface, int i) {
        }

        private void notifyItemClick(HistoryAdapter.OnHistoryClickListener listener, View view) {
            // Reports the row's current adapter position, which can be -1 while the list is being
            // updated.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }

        private void removeItem(HistoryAdapter.OnHistoryClickListener listener, View v, DialogInterface dialog, int id) {
            // The position is read at confirm time. The project is deleted from storage by index,
            // so ResultKeeper's order must match paths. The list entry is then removed and the
            // view notified, and onListEmptied fires once the last row is gone.
            int position = getAdapterPosition();
            ResultKeeper.deleteProject(context, position);
            paths.remove(position);
            notifyItemRemoved(position);
            if (paths.size() == 0 && listener != null) listener.onListEmptied(v);
        }

        /**
         * Acts only when the tapped view is the delete button. The dialog is not cancelable, so it
         * closes only through OK or Cancel; OK carries this holder, the listener and the tapped
         * view.
         */
        private void showDeleteDialog(HistoryAdapter.OnHistoryClickListener listener, View v) {
            int id = v.getId();
            if (id == R.id.imageDeleteProject) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.remove_project);
                builder.setCancelable(false);
                builder.create();
                builder.setPositiveButton(R.string.ok, new DeleteConfirmListener(this, listener, v));
                builder.setNegativeButton(R.string.cancel, new DialogCancelListener());
                builder.show();
            }
        }

        public void bindClickListeners(int position, HistoryAdapter.OnHistoryClickListener listener) {
            itemView.setOnClickListener(new HistoryRowClickListener(this, listener));
            deleteButton.setOnClickListener(new HistoryDeleteClickListener(this, listener));
        }

    }

}
