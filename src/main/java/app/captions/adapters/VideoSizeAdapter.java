/*
 * Lists export sizes, each a (width, height, third value) triple with a label, preceded by an
 * Original entry built from the source video's dimensions. Rows show a square, landscape or
 * portrait icon, and the selected row's label is bold. The row at initialSelected is bolded on
 * bind and becomes the selection. A tap unbolds the previous label, bolds the tapped one and
 * reports its position.
 */
package app.captions.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Triple;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionUtils;

public class VideoSizeAdapter extends RecyclerView.Adapter<VideoSizeAdapter.VideoSizeViewHolder> {

    private OnVideoSizeClickListener listener;

    private LayoutInflater inflater;

    ArrayList<Pair<Triple<Integer, Integer, Integer>, String>> sizes;
    private final Context context;

    private int selectedIndex = 0;
    private TextView selectedText = null;
    private int initialSelected;

    @Override
    public VideoSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.videosizeview_row, parent, false);
        VideoSizeViewHolder holder = new VideoSizeViewHolder(view);
        // Holders are not recycled, so selectedText stays tied to the row it was captured from.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoSizeViewHolder holder, int position) {

        holder.sizeText.setText(sizes.get(position).second);
        // The shape comes from comparing width and height: equal gives the square icon, 1920x1080
        // the horizontal one and 1080x1920 the vertical one. Objects.equals compares the boxed
        // Integers by value.
        if (Objects.equals(sizes.get(position).first.getFirst(), sizes.get(position).first.getSecond())) {
            holder.iconImage.setImageDrawable(context.getDrawable(R.drawable.square_video_big));
        } else if (sizes.get(position).first.getFirst() > sizes.get(position).first.getSecond()) {
            holder.iconImage.setImageDrawable(context.getDrawable(R.drawable.horizontal_video_big));
        } else if (sizes.get(position).first.getFirst() < sizes.get(position).first.getSecond()) {
            holder.iconImage.setImageDrawable(context.getDrawable(R.drawable.vertical_video_big));
        }

        // Bold is applied only here and in onClick; other rows keep the layout's typeface.
        if (position == initialSelected) {
            // if previously selected
            holder.sizeText.setTypeface(holder.sizeText.getTypeface(), Typeface.BOLD);
            selectedIndex = position;
            selectedText = holder.sizeText;
        }
    }

    public VideoSizeAdapter(Context context, int originalWidth, int originalHeight, int initialSelected) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.initialSelected = initialSelected;
        this.sizes = CaptionUtils.getExportPresets(context);
        // The Original entry goes first, so export presets start at position 1 and initialSelected
        // counts it.
        sizes.add(0, new Pair<>(new Triple<>(originalWidth, originalHeight, 20000000),
                context.getString(R.string.original)));
    }

    // return the number of the items in the list
    @Override
    public int getItemCount() {
        return sizes.size();
    }

    public void setListener(OnVideoSizeClickListener listener) {
        this.listener = listener;
    }

    public interface OnVideoSizeClickListener {
        void onItemClick(View view, int position);
    }

    public class VideoSizeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView sizeText;
        ImageView iconImage;

        VideoSizeViewHolder(View itemView) {
            super(itemView);
            sizeText = itemView.findViewById(R.id.text_text_fillv);
            iconImage = itemView.findViewById(R.id.image_text_fillv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The previous label gets the tapped label's typeface, read before the tapped label is
            // bolded below.
            if (selectedText != null) {
                selectedText.setTypeface(sizeText.getTypeface());
                selectedText.invalidate();
            }
            int currentPosition = getAdapterPosition();
            sizeText.setTypeface(sizeText.getTypeface(), Typeface.BOLD);
            // The listener runs before selectedIndex and selectedText are updated.
            if (listener != null) listener.onItemClick(view, currentPosition);
            selectedIndex = currentPosition;
            selectedText = sizeText;
        }
    }
}
