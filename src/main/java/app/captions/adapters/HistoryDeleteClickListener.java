/*
 * Click handler for a history row's delete icon. It keeps the holder and listener captured at bind
 * time and passes them, with the tapped view, to HistoryViewHolder.onDeleteButtonClick, which
 * shows the confirmation dialog.
 */
package app.captions.adapters;

import android.view.View;

public final class HistoryDeleteClickListener implements View.OnClickListener {
    public final HistoryAdapter.HistoryViewHolder holder;
    public final HistoryAdapter.OnHistoryClickListener listener;

    public HistoryDeleteClickListener(HistoryAdapter.HistoryViewHolder holder, HistoryAdapter.OnHistoryClickListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        HistoryAdapter.HistoryViewHolder.onDeleteButtonClick(holder, listener, v);
    }
}
