/*
 * Lists languages as (first, second) pairs, showing second as the row text. A row whose first
 * equals the get_more_languages string is set in italics, and every other row in normal style.
 * Clicks pass the tapped position and the selectedPosition given at construction to the listener,
 * which decides what to do; the adapter itself never changes selectedPosition.
 */
package app.captions.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evvora.autocaptions.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private List<Pair<String,String>> languages;
    private Context context;
    private OnLanguageClickListener listener;
    private LayoutInflater inflater;
    private int selectedPosition;

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_row, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {

        Pair<String, String> languagePair = languages.get(position);
        holder.languageText.setText(languagePair.second);

        // Both branches set a style, because a reused holder would otherwise keep italics from an
        // earlier row.
        if (languages.get(position).first != null &&
                languages.get(position).first.equals(context.getString(R.string.get_more_languages))) {
            holder.languageText.setTypeface(null, Typeface.ITALIC);
        } else {
            holder.languageText.setTypeface(null, Typeface.NORMAL);
        }
    }

    public LanguageAdapter(Context context, List<Pair<String,String>> languages,
                           int selectedPosition) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.languages = languages;
        // The caller's list is kept as is, so changes the caller makes show up after a notify
        // call.
        this.selectedPosition = selectedPosition;
    }

    public void setListener(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is allowed and shows no rows.
        if (languages == null) {
            return 0;
        }
        return languages.size();
    }

    public interface OnLanguageClickListener {
        void onLanguageClick(View view, int position, int selectedPosition);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView languageText;

        LanguageViewHolder(View itemView) {
            super(itemView);
            languageText = (TextView) itemView.findViewById(R.id.text_language);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position can be -1 (NO_POSITION) if the row is tapped while its position is
                // pending.
                listener.onLanguageClick(view, getAdapterPosition(), selectedPosition);
            }
        }
    }
}
