/*
 * Shows a list of labeled entries in a RecyclerView, one text row each, and reports row taps to a
 * listener that is set after construction. Each entry is a Pair: its second is shown as the row's
 * text, and its first is compared against the get_more_languages string to choose italic or normal
 * style. The index given to the constructor is passed back with every click as the old position,
 * and the adapter itself never changes it.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evvora.autocaptions.R;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {

    /**
     * Null until setListener is called; taps made before then are dropped.
     */
    private OnTextItemClickListener listener;
    private LayoutInflater inflater;
    private Context context;

    /**
     * This is a raw list. Each element must be a Pair<String, String>, or the cast in
     * onBindViewHolder throws ClassCastException.
     */
    private List items;
    /**
     * Handed to the listener as oldPosition on each click; only the constructor assigns it.
     */
    private int selectedIndex;


    public LanguageListAdapter(Context context, List items, int selectedIndex) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }


    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        // The entry's first is checked for null before equals, so a null first gets the normal style
        // instead of throwing.
        Pair<String, String> labeledValue = (Pair<String, String>) items.get(position);
        // The style is set on every bind, in both branches, because a recycled holder keeps the
        // typeface of the row it showed before.
        holder.textView.setText(labeledValue.second);

        // The "get more languages" entry is shown in italics.
        if ((((Pair<String, String>) items.get(position)).first != null)
                && ((Pair<String, String>) items.get(position)).first.equals(context.getString(R.string.get_more_languages))) {
            holder.textView.setTypeface(null, Typeface.ITALIC);
        } else {
            holder.textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(view);
        return holder;
    }

    public void setListener(OnTextItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnTextItemClickListener {
        void onItemClick(View view, int position, int oldPosition);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_language);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition(), selectedIndex);
            }
        }
    }
}
