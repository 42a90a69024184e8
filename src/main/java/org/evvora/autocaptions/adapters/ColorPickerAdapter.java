/*
 * Shows a palette of color swatches and tracks a single selection. The palette from CaptionUtils
 * gets a placeholder 0 at index 0, which is drawn as a picker icon rather than a swatch. The
 * selection is kept as the position and the ImageView of the last tapped row. On each tap the
 * holder redraws the old row with its idle icon, draws the new row with its selected icon, then
 * notifies the listener. Holders are not recycled, so the stored ImageView keeps showing the row
 * it came from, and updateSelectedPreview can later repaint the picker row with a chosen color.
 */
package org.evvora.autocaptions.adapters;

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
import org.evvora.autocaptions.utils.CaptionUtils;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    /**
     * Palette colors with a placeholder at index 0, so each item's position is also its index in
     * this list.
     */
    ArrayList<Integer> colors;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected yet; it is set together with selectedView in onClick.
     */
    private int selectedPosition = -1;
    private ImageView selectedView = null;
    private final Context context;
    private OnColorSelectedListener listener;

    public ColorPickerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        colors = CaptionUtils.getColorPalette();
        // Inserting the placeholder shifts every palette color one slot right, so the first
        // palette color ends up at position 1.
        colors.add(0, 0);
    }

    public int getSelectedPosition() {
        return selectedPosition ;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Binding always draws the idle variant; the selected variant is drawn only from onClick.
        Bitmap bmp;
        if (position == 0) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickertransp);
            Bitmap pckr = Bitmap.createScaledBitmap(bm, 100, 100, true);
            bmp = CaptionUtils.createCircleIcon(pckr, 100, 76, Color.WHITE);
        } else {
            int color = colors.get(position);
            bmp = CaptionUtils.createColorButtonIcon(100,70,color, false);
        }
        holder.colorImage.setImageBitmap(bmp);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.colorsview_row, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);

        // Keeps each holder bound to one row, so the selectedView held across taps does not end up
        // showing another position.
        holder.setIsRecyclable(false);

        return holder;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(View v, int position);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Repaints the selected row with a circle filled with the given color, but only while the
     * picker entry at position 0 is selected; otherwise the built bitmap is discarded.
     */
    public void updateSelectedPreview(int color) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickertransp);
        Bitmap pckr = Bitmap.createScaledBitmap(bm, 100, 100, true);
        Bitmap bmp = CaptionUtils.createCircleIcon(pckr, 100, 100, color);
        if (selectedPosition == 0) selectedView.setImageBitmap(bmp);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView colorImage;

        ColorViewHolder(View view) {
            super(view);
            colorImage = view.findViewById(R.id.imageColor);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            //clear old
            if (selectedPosition != -1 && selectedView != null) {
                Bitmap bmp;
                if (selectedPosition == 0) {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickertransp);
                    Bitmap pckr = Bitmap.createScaledBitmap(bm, 100, 100, true);
                    bmp = CaptionUtils.createCircleIcon(pckr, 100, 76, Color.WHITE);
                } else {
                    bmp = CaptionUtils.createColorButtonIcon(100,70, colors.get(selectedPosition), false);
                }
                selectedView.setImageBitmap(bmp);
                selectedView.requestLayout();
            }


            int adapterPosition = getAdapterPosition();
            Bitmap bm;
            // When selected, the picker entry switches to a different drawable, and colors pass
            // true and 100 where the idle icon passes false and 70.
            if (adapterPosition == 0) {
                Bitmap cpr = BitmapFactory.decodeResource(context.getResources(), R.drawable.picker);
                bm = Bitmap.createScaledBitmap(cpr, 100, 100, true);
            } else {

                bm = CaptionUtils.createColorButtonIcon(100,100,colors.get(adapterPosition), true);
            }
            colorImage.setImageBitmap(bm);
            colorImage.requestLayout();

            // Remembers this row so the next tap can restore it.
            selectedPosition = adapterPosition;
            selectedView = colorImage;

            if (listener != null) {
                // The adapter position is passed on as is, so 0 means the picker entry and n means
                // the color at colors.get(n).
                listener.onColorSelected(v, adapterPosition);
            }
        }
    }
}
