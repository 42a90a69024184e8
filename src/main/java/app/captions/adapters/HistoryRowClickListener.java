/*
 * Click handler for a whole history row. It keeps the holder and listener captured at bind time
 * and calls HistoryViewHolder.onRowClick, which reports the row's current position to the
 * listener.
 */
package app.captions.adapters;

import android.view.View;

public final class HistoryRowClickListener implements View.OnClickListener {
    public final HistoryAdapter.HistoryViewHolder holder;
    public final HistoryAdapter.OnHistoryClickListener listener;

    public HistoryRowClickListener(HistoryAdapter.HistoryViewHolder holder, HistoryAdapter.OnHistoryClickListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        HistoryAdapter.HistoryViewHolder.onRowClick(holder, listener, v);
    }
}
