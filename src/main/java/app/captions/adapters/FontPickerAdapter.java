/*
 * Supplies font preview icons to a RecyclerView, preceded by an extra first entry that asks for a
 * new font. A placeholder pair at index 0 of fonts keeps adapter positions aligned with the list.
 * Position p therefore shows font p - 1, and clicks report font indexes shifted down by one;
 * position 0 goes to onNewFontClick instead.
 */
package app.captions.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

    private OnFontClickListener listener;

    private LayoutInflater inflater;

    ArrayList<Pair<Integer, Integer>> fonts;
    private final Context context;

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.colorsview_row, parent, false);
        FontViewHolder holder = new FontViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {

        Bitmap generatedIcon;

        // Entry 0 is the add icon scaled to 76x76 and passed to makeRoundedAvatar. Other positions
        // render the ag_text string in font position - 1, so position 3 uses font 2.
        if (position == 0) {

            Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.add);
            Bitmap bmpImgScaled = Bitmap.createScaledBitmap(bmImg, 76, 76, true);
            generatedIcon = CaptionUtils.makeRoundedAvatar(bmpImgScaled, 144 - 2, 76);
        } else {
            // draw font preview icon
            Typeface font = CaptionUtils.getFontTypeface(context, position - 1);
            generatedIcon = CaptionUtils.createTextIcon(150, font, context.getString(R.string.ag_text));
        }

        holder.iconImage.setImageBitmap(generatedIcon);
    }

    public FontPickerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fonts = CaptionUtils.getFontList(context);
        fonts.add(0, Pair.create(0, 0));
    }

    // return the number of the items in the list
    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public void setListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the list and reinserts the placeholder so positions stay shifted by one. Nothing is
     * notified here, so the change shows only after the caller calls a notify method.
     */
    public void reloadFonts() {
        this.fonts = CaptionUtils.getFontList(context);
        fonts.add(0, Pair.create(0, 0));
    }

    public interface OnFontClickListener {
        void onNewFontClick(View view);

        void onFontClick(View view, int position);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView iconImage;

        FontViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.imageColor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int currentPosition = getAdapterPosition();

            if (listener != null) {
                if (currentPosition == 0) {
                    listener.onNewFontClick(view);
                } else {
                    // Subtract one to undo the placeholder offset, giving the listener the same
                    // index that getFontTypeface uses when binding.
                    listener.onFontClick(view, currentPosition - 1);
                }
            }
        }
    }
}
