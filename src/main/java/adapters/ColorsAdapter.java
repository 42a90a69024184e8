/*
 * Shows the palette colors as circular swatches, with a color-picker entry inserted at position 0
 * ahead of them. The list is loaded once in the constructor, and onBindViewHolder draws each row
 * in its unselected look. A row click redraws the previously selected row as unselected and the
 * clicked row as highlighted, then reports the position to the listener. selectedPosition and
 * selectedImage together track the single highlighted row, and updateSelectedImage repaints the
 * picker entry with a custom color while it is the selected one.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.MediaHelper;

public class ColorsAdapter extends RecyclerView.Adapter {

    /**
     * -1 means no row has been clicked yet; otherwise this is an adapter position, where 0 is the
     * picker entry.
     */
    private int selectedPosition = -1;
    /**
     * ImageView of the highlighted row, kept so that the next click can restore its look without
     * looking up its holder.
     */
    private ImageView selectedImage = null;
    private final Context context;
    private OnColorSelectedListener listener;
    private LayoutInflater inflater;
    /**
     * Boxed Integer colors from the palette, shifted by one place for the picker entry; the 0
     * placed at index 0 is never read as a color, because position 0 always takes the drawable
     * branch.
     */
    ArrayList colors;

    public ColorsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        colors = MediaHelper.getPaletteColors();
        // Position 0 is the custom color picker
        colors.add(0, 0);
    }

    public int getSelectedIndex() {
        return selectedPosition;
    }

    public int getSelectedPosition() {
        return getSelectedIndex();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView colorImage;
        ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.imageColor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Restore the previously selected item to its unselected look
            if (selectedPosition != -1 && selectedImage != null) {
                Bitmap bitmap;
                // Uses the same sizes as bindColor (a 100 px bitmap, inner size 76 for the picker
                // and 70 for a swatch), so the restored row matches a freshly bound one.
                if (selectedPosition == 0) {
                    Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickertransp);
                    Bitmap circleBitmap = Bitmap.createScaledBitmap(originalBitmap, 100, 100, true);
                    circleBitmap = MediaHelper.createCircularThumbnail(circleBitmap, 100, 76, Color.WHITE);
                    bitmap = circleBitmap;
                } else {
                    bitmap = MediaHelper.createColorCircle(100, 70, (Integer) colors.get(selectedPosition), false);
                }
                selectedImage.setImageBitmap(bitmap);
                selectedImage.requestLayout();
            }

            int currentPosition = getAdapterPosition();
            Bitmap highlightPick;
            // In the highlighted look, the picker shows the opaque picker drawable, and a color
            // becomes a circle whose inner size fills the whole 100 px, with the highlight flag
            // set.
            if (currentPosition == 0) {
                highlightPick = BitmapFactory.decodeResource(context.getResources(), R.drawable.picker);
                highlightPick = Bitmap.createScaledBitmap(highlightPick, 100, 100, true);
            } else {
                highlightPick = MediaHelper.createColorCircle(100, 100, (Integer) colors.get(currentPosition), true);
            }

            colorImage.setImageBitmap(highlightPick);
            colorImage.requestLayout();
            // The state is updated only after the old row has been restored; doing it earlier
            // would make the restore step redraw the row that was just clicked.
            selectedPosition = currentPosition;
            selectedImage = colorImage;

            // The listener receives the raw adapter position, so 0 means the picker and any other
            // value is the index of that color in colors.
            if (listener != null)
                listener.onSelected(view, currentPosition);
        }
    }


    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.colorsview_row, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        // Holders are kept out of the recycle pool, so the ImageView stored in selectedImage stays
        // tied to the row it came from.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void bindColor(ColorViewHolder holder, int position) {
        Bitmap bitmap;

        if (position == 0) {
            Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickertransp);
            Bitmap circleBitmap = Bitmap.createScaledBitmap(originalBitmap, 100, 100, true);
            circleBitmap = MediaHelper.createCircularThumbnail(circleBitmap, 100, 76, Color.WHITE);
            bitmap = circleBitmap;
        } else {
            bitmap = MediaHelper.createColorCircle(100, 70, (Integer) colors.get(position), false);
        }
        holder.colorImage.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Repaints the selected row only when it is the picker (selectedPosition 0), with the given
     * color filling the whole 100 px circle. The bitmap is built even when nothing gets repainted.
     * This expects selectedImage to have been set by an earlier click on row 0.
     */
    public void updateSelectedImage(int color) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickertransp);
        Bitmap circleBitmap = Bitmap.createScaledBitmap(originalBitmap, 100, 100, true);
        circleBitmap = MediaHelper.createCircularThumbnail(circleBitmap, 100, 100, color);
        if (selectedPosition == 0) {
            selectedImage.setImageBitmap(circleBitmap);
        }
    }

    public void setSelectedColor(int color) {
        updateSelectedImage(color);
    }

    public interface OnColorSelectedListener {
        void onSelected(View view, int position);
    }
}
