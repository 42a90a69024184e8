/*
 * Shows a font picker: the first cell is an add-font button, followed by one sample-text icon for
 * each font from CaptionUtils. A placeholder pair at index 0 of fonts makes the item count one
 * more than the number of fonts, so binding and clicks subtract one to get the font index. Taps on
 * cell 0 go to onNewFontClick and all other taps go to onFontClick.
 */
package org.evvora.autocaptions.adapters;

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
import org.evvora.autocaptions.utils.CaptionUtils;

public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.FontViewHolder> {

    ArrayList<Pair<Integer, Integer>> fonts;
    private LayoutInflater inflater;
    private final Context context;
    private OnFontPickerListener listener;

    public FontPickerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        fonts = CaptionUtils.getFontList(context);
        // The placeholder stands in for the add-font cell and is never used as a font.
        fonts.add(0, Pair.create(0,0));
    }

    /**
     * Rebuilds the list with the same placeholder; rows already on screen are redrawn only after
     * the adapter is notified of the change.
     */
    public void refreshFonts() {
        fonts = CaptionUtils.getFontList(context);
        fonts.add(0, Pair.create(0,0));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(FontPickerAdapter.FontViewHolder holder, int position) {

        // the first item is the "add font" button
        Bitmap bmp;
        if (position == 0) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.add);
            bmp = Bitmap.createScaledBitmap(bm, 76, 76, true);
            bmp = CaptionUtils.roundBitmap(bmp, 142, 76);
        } else {
            // position - 1 maps the cell to a font index; for example, cell 1 draws font 0.
            bmp = CaptionUtils.createTextIcon(150, CaptionUtils.getTypeface(context, position - 1), context.getString(R.string.ag_text));
        }
        holder.imageView.setImageBitmap(bmp);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the color row layout and its imageColor view.
        View view = inflater.inflate(R.layout.colorsview_row, parent, false);
        FontViewHolder holder = new FontPickerAdapter.FontViewHolder(view);

        holder.setIsRecyclable(false);

        return holder;
    }

    public interface OnFontPickerListener {
        void onNewFontClick(View view);
        void onFontClick(View view, int position);
    }

    public void setOnFontPickerListener(OnFontPickerListener listener){
        this.listener = listener;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        FontViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageColor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            if (listener != null) {
                if (adapterPosition == 0) {
                    listener.onNewFontClick(v);
                } else {
                    // The pre-decrement reports the font index; for example, a tap on cell 3
                    // reports position 2.
                    listener.onFontClick(v, --adapterPosition);
                }
            }
        }
    }

}
