/*
 * Supplies circular color swatches to a RecyclerView, with an extra first entry for a custom
 * picker instead of a palette color. Binding draws every swatch in its unselected look. A tap
 * redraws the previous choice unselected, draws the tapped entry in its selected look, records it
 * in selectedPosition and selectedView, then tells the listener. updateSelectedColor recolors the
 * first entry's border while that entry is selected.
 */
package app.captions.adapters;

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

    private final Context context;
    private LayoutInflater inflater;
    /**
     * Stays -1 until the first tap; onClick always sets it together with selectedView.
     */
    private int selectedPosition = -1;
    private ImageView selectedView = null;
    private OnColorClickListener listener;

    /**
     * Palette colors with a placeholder 0 inserted at index 0, so a list index equals its adapter
     * position and palette colors start at position 1.
     */
    ArrayList<Integer> colors;

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.colorsview_row, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        // Holders are never recycled, so selectedView keeps showing the row it came from instead
        // of being rebound to another position while still held as the selection.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {

        Bitmap generatedIcon;

        // Position 0 is the picker entry: the pickertransp image scaled to 100x100 inside a
        // white-bordered circle. Its placeholder color is never drawn.
        if (position == 0) {

            Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.pickertransp);
            Bitmap bmpImgScaled = Bitmap.createScaledBitmap(bmImg, 100, 100, true);
            generatedIcon = CaptionUtils.createBorderedCircle(bmpImgScaled, 100, 76, Color.WHITE);
        } else {
            // draw colored icon
            generatedIcon = CaptionUtils.createCircleIcon(100, 70, colors.get(position), false);
        }

        holder.colorImage.setImageBitmap(generatedIcon);
    }

    public ColorPickerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.colors = CaptionUtils.getColorPalette();
        colors.add(0, 0);
    }

    // return the number of the items in the list
    @Override
    public int getItemCount() {
        return colors.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a 100x100 circle from the pickertransp image with a newColor border, and shows it
     * only while the picker entry is selected. selectedView is non-null then, because onClick sets
     * both fields together.
     */
    public void updateSelectedColor(int newColor) {
        Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pickertransp);
        Bitmap bmpImgScaled = Bitmap.createScaledBitmap(bmImg, 100, 100, true);
        bmImg = CaptionUtils.createBorderedCircle(bmpImgScaled, 100, 100, newColor);
        if (selectedPosition == 0) {
            selectedView.setImageBitmap(bmImg);
        }
    }

    public interface OnColorClickListener {
        void onItemClick2(View view, int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView colorImage;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.imageColor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Restore the icon of the previously selected item
            if (selectedPosition != -1 && selectedView != null) {
                Bitmap generatedIcon;
                if (selectedPosition == 0) {
                    Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.pickertransp);
                    Bitmap bmpImgScaled = Bitmap.createScaledBitmap(bmImg, 100, 100, true);
                    generatedIcon = CaptionUtils.createBorderedCircle(bmpImgScaled, 100, 76, Color.WHITE);
                } else {
                    // draw colored icon
                    generatedIcon = CaptionUtils.createCircleIcon(100, 70, colors.get(selectedPosition), false);
                }
                selectedView.setImageBitmap(generatedIcon);
                selectedView.requestLayout();
            }
            int currentPosition = getAdapterPosition();
            Bitmap generatedIcon;
            // Selected look: the picker entry shows the plain picker image. A swatch is redrawn
            // with second size argument 100 and flag true, instead of 70 and false.
            if (currentPosition == 0) {
                Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.picker);
                generatedIcon = Bitmap.createScaledBitmap(bmImg, 100, 100, true);
            } else {
                // draw colored icon
                generatedIcon = CaptionUtils.createCircleIcon(100, 100, colors.get(currentPosition), true);
            }
            colorImage.setImageBitmap(generatedIcon);
            colorImage.requestLayout();
            // Stored before the listener runs, so getSelectedPosition already returns the tapped
            // position inside the callback.
            selectedPosition = currentPosition;
            selectedView = colorImage;

            if (listener != null) {
                listener.onItemClick2(view, currentPosition);
            }
        }
    }
}
