/*
 * Shows a font picker whose first entry is an add button; each remaining entry renders a sample
 * text in one loaded typeface. Clicking row 0 calls onNewFontClick, and clicking any other row
 * calls onItemClick with the position minus one. That shifted index is also the one bindItem
 * passes to loadTypeface, so a reported index matches the font drawn in that row. refreshItems
 * replaces the list but does not notify the RecyclerView, so callers must notify it themselves.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.MediaHelper;

public class FontPickerAdapter extends RecyclerView.Adapter {
    /**
     * Font entries from loadFontList, with a placeholder pair at index 0, so the list is one
     * longer than the number of fonts.
     */
    ArrayList items;
    private final Context context;
    private FontPickerListener listener;
    private LayoutInflater inflater;

    public FontPickerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        items = MediaHelper.loadFontList(context);
        // Position 0 is the "add font" entry
        items.add(0, Pair.create(0, 0));
    }

    /**
     * Rebuilds items the same way the constructor does, replacing the list object rather than
     * editing it.
     */
    public void refreshItems() {
        items = MediaHelper.loadFontList(context);
        items.add(0, Pair.create(0, 0));
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        FontViewHolder(View itemview) {
            super(itemview);
            image = itemview.findViewById(R.id.imageColor);
            itemview.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (listener != null) {
                if (position == 0) {
                    listener.onNewFontClick(view);
                } else {
                    // Subtracts one to skip the add entry; for example, the third row (position 2)
                    // reports font index 1.
                    listener.onItemClick(view, position - 1);
                }
            }
        }
    }

    public void bindItem(FontViewHolder holder, int position) {
        Bitmap bitmap;

        if (position == 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add);
            bitmap = Bitmap.createScaledBitmap(bitmap, 76, 76, true);
            bitmap = MediaHelper.cropBitmapToCircle(bitmap, 142, 76);
        } else {
            // Font rows draw the sample string with the typeface at index position - 1, which is
            // the same index that onClick reports.
            bitmap = MediaHelper.createTextBitmap(150, MediaHelper.loadTypeface(context, position - 1),
                    context.getString(R.string.ag_text));
        }

        holder.image.setImageBitmap(bitmap);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the colorsview_row layout, which is why the image is found under the imageColor
        // id.
        View view = this.inflater.inflate(R.layout.colorsview_row, parent, false);
        FontViewHolder holder = new FontViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FontViewHolder) holder, position);
    }

    public void setListener(FontPickerListener listener) {
        this.listener = listener;
    }

    public interface FontPickerListener {
        void onNewFontClick(View view);

        void onItemClick(View view, int position);
    }
}
