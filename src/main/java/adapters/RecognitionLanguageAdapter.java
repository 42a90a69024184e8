/*
 * Lists LanguageOption items as rows with a flag and a title, and reports the position of a tapped
 * row to a listener given in the constructor. Each holder looks up its views and registers itself
 * as the click handler once, when it is created. Binding only fills in the text and sets the
 * divider's visibility.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.recognition.LanguageOption;

public final class RecognitionLanguageAdapter extends RecyclerView.Adapter<RecognitionLanguageAdapter.RecognitionLanguageViewHolder> {
    private final LayoutInflater inflater;
    private final List<LanguageOption> items;
    /**
     * Must be non-null, since clicks call it without a null check.
     */
    private final OnLanguageClickListener listener;

    public RecognitionLanguageAdapter(
            LayoutInflater inflater,
            List<LanguageOption> items,
            OnLanguageClickListener listener
    ) {
        this.inflater = inflater;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecognitionLanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recognition_language_option, parent, false);
        return new RecognitionLanguageViewHolder(view, listener);
    }

    public void onBindViewHolder(@NonNull RecognitionLanguageViewHolder holder, int position) {
        LanguageOption item = items.get(position);
        holder.flagView.setText(item.getFlag());
        holder.titleView.setText(item.getTitle());
        // The last row has no divider below it.
        holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    public int getItemCount() {
        return items.size();
    }

    public interface OnLanguageClickListener {
        void onItemClick(int position);
    }

    static final class RecognitionLanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnLanguageClickListener listener;
        private final TextView flagView;
        private final TextView titleView;
        private final View dividerView;

        private RecognitionLanguageViewHolder(View itemView, OnLanguageClickListener listener) {
            super(itemView);
            // The row's views are looked up once here and reused on each bind.
            this.listener = listener;
            flagView = itemView.findViewById(R.id.textViewRecognitionLanguageFlag);
            titleView = itemView.findViewById(R.id.textViewRecognitionLanguageTitle);
            dividerView = itemView.findViewById(R.id.viewRecognitionLanguageDivider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // Taps on a row whose position is not known, such as one being removed, are dropped
            // instead of reaching the listener as NO_POSITION.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }
    }
}
