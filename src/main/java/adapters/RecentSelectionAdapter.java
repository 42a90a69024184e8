/*
 * Binds RecentSelection items to rows that show a flag, a title and a chip, and routes taps on two
 * parts of each row to separate listener callbacks. Each item supplies the row's styling: the row
 * and chip backgrounds, the chip text and an optional chip icon. applyChipIcon loads that icon,
 * tints it to the chip's text color and sizes it from a dimension resource. The list and listener
 * are given once in the constructor and held as they are; each holder gets the listener when it is
 * created and reports the bound position, not the item.
 */
package adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.recognition.RecentSelection;

public final class RecentSelectionAdapter extends RecyclerView.Adapter<RecentSelectionAdapter.RecentSelectionViewHolder> {
    private final LayoutInflater inflater;
    private final List<RecentSelection> items;
    private final OnRecentClickListener listener;

    public RecentSelectionAdapter(
            LayoutInflater inflater,
            List<RecentSelection> items,
            OnRecentClickListener listener
    ) {
        this.inflater = inflater;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecentSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recognition_recent_selection, parent, false);
        return new RecentSelectionViewHolder(view, listener);
    }

    public void onBindViewHolder(@NonNull RecentSelectionViewHolder holder, int position) {
        RecentSelection item = items.get(position);
        holder.rowView.setBackgroundResource(item.getRowBackgroundRes());
        holder.flagView.setText(item.getLanguage().getFlag());
        holder.titleView.setText(item.getLanguage().getTitle());
        holder.chipView.setText(item.getChipText());
        holder.chipView.setBackgroundResource(item.getChipBackgroundRes());
        // Called on every bind, including for items without an icon, so a recycled chip is cleared
        // instead of keeping the previous item's icon.
        applyChipIcon(holder.chipView, item.getChipIconRes());
    }

    public int getItemCount() {
        return items.size();
    }

    private void applyChipIcon(TextView chipView, int iconResId) {
        // A resource id of 0 stands for no icon; an id that loads as null is handled the same way
        // below.
        if (iconResId == 0) {
            chipView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            return;
        }
        Drawable icon = AppCompatResources.getDrawable(chipView.getContext(), iconResId);
        if (icon == null) {
            chipView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            return;
        }
        // Tint the icon with the chip's text color and scale it to the chip icon size.
        Drawable wrapped = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(wrapped, chipView.getCurrentTextColor());
        int size = chipView.getResources().getDimensionPixelSize(R.dimen.recognition_mode_recent_chip_icon_size);
        // Explicit bounds are needed because setCompoundDrawablesRelative, unlike the
        // WithIntrinsicBounds variant used above, draws the drawable at the bounds it already has.
        wrapped.setBounds(0, 0, size, size);
        chipView.setCompoundDrawablesRelative(wrapped, null, null, null);
    }

    public interface OnRecentClickListener {
        void onRowClick(int position);

        void onTuneClick(int position);
    }

    static final class RecentSelectionViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;
        private final ImageView tuneIcon;
        private final TextView flagView;
        private final TextView titleView;
        private final TextView chipView;

        private RecentSelectionViewHolder(View itemView, OnRecentClickListener listener) {
            super(itemView);
            rowView = itemView.findViewById(R.id.layoutRecognitionRecentSelectionRow);
            tuneIcon = itemView.findViewById(R.id.imageViewRecognitionRecentSelectionTune);
            flagView = itemView.findViewById(R.id.textViewRecognitionRecentSelectionFlag);
            titleView = itemView.findViewById(R.id.textViewRecognitionRecentSelectionTitle);
            chipView = itemView.findViewById(R.id.textViewRecognitionRecentSelectionChip);

            // The row and the tune icon report to different callbacks.
            rowView.setOnClickListener(view -> dispatchRowClick(listener));
            tuneIcon.setOnClickListener(view -> dispatchTuneClick(listener));
        }

        private void dispatchRowClick(OnRecentClickListener listener) {
            // getBindingAdapterPosition returns NO_POSITION while the row is being removed or its
            // data is not yet laid out; such taps are ignored rather than passed on as -1.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onRowClick(position);
            }
        }

        private void dispatchTuneClick(OnRecentClickListener listener) {
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onTuneClick(position);
            }
        }
    }
}
