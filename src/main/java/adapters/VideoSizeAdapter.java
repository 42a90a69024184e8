/*
 * Lists video export sizes with a label and an orientation icon, puts the source video's own size
 * first, and marks one row in bold. The constructor takes the presets from MediaHelper and inserts
 * an entry for the given width and height at index 0. Binding bolds the row at originalPosition
 * and records its text view as the selected one. A click resets the typeface of the previously
 * selected view, bolds the tapped row and then reports its position to the optional listener.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Triple;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.MediaHelper;

public class VideoSizeAdapter extends RecyclerView.Adapter<VideoSizeAdapter.VideoSizeViewHolder> {

    private OnSizeClickListener listener;
    private LayoutInflater inflater;
    private final Context context;
    private int selectedPosition = 0;
    private int originalPosition;

    private TextView selectedView = null;

    /**
     * A raw list; each element is read as a Pair of an Integer Triple (width, height and a third
     * value) and a display label.
     */
    ArrayList items;


    public VideoSizeAdapter(Context context, int width, int height, int originalPosition) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.originalPosition = originalPosition;
        items = MediaHelper.getExportPresets(context);
        // Inserting at index 0 shifts every preset down by one, so callers must use the adapter's
        // positions, not indexes into the preset list.
        items.add(0,
                new Pair<>(
                        new Triple<>(width, height, 20000000),
                        context.getString(R.string.original)));
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull VideoSizeViewHolder holder, int position) {
        holder.sizeText.setText(((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).second);

        // Pick the icon from the aspect of width against height.
        if (Objects.equals(((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).first.getFirst(), ((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).first.getSecond())) {
            holder.sizeIcon.setImageDrawable(context.getDrawable(R.drawable.square_video_big));
        } else if (((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).first.getFirst() > ((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).first.getSecond()) {
            holder.sizeIcon.setImageDrawable(context.getDrawable(R.drawable.horizontal_video_big));
        } else if (((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).first.getFirst() < ((Pair<Triple<Integer, Integer, Integer>, String>) items.get(position)).first.getSecond()) {
            holder.sizeIcon.setImageDrawable(context.getDrawable(R.drawable.vertical_video_big));
        }

        if (position == originalPosition) {
            holder.sizeText.setTypeface(holder.sizeText.getTypeface(), Typeface.BOLD);
            selectedPosition = position;
            selectedView = holder.sizeText;
        }
    }

    @Override
    public VideoSizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.videosizeview_row, parent, false);
        VideoSizeViewHolder holder = new VideoSizeViewHolder(view);
        // Holders are not recycled, so the TextView held in selectedView stays tied to the row it
        // was bound for.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void setListener(OnSizeClickListener listener) {
        this.listener = listener;
    }

    public interface OnSizeClickListener {
        void onSizeClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VideoSizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView sizeText;
        ImageView sizeIcon;

        VideoSizeViewHolder(View itemView) {
            super(itemView);
            sizeText = itemView.findViewById(R.id.text_text_fillv);
            sizeIcon = itemView.findViewById(R.id.image_text_fillv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reset the previously bold entry before marking this one.
            if (selectedView != null) {
                selectedView.setTypeface(sizeText.getTypeface());
                selectedView.invalidate();
            }
            int position = getAdapterPosition();
            sizeText.setTypeface(sizeText.getTypeface(), Typeface.BOLD);
            if (listener != null) {
                // The listener is told after the bold style is applied, and selectedView is
                // updated last, so on the next click it points at this row's text.
                listener.onSizeClick(view, position);
            }
            selectedPosition = position;
            selectedView = sizeText;
        }
    }
}
