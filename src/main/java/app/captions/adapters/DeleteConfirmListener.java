/*
 * Positive-button handler for the delete-project dialog. It keeps the row holder, the history
 * listener and the tapped view from when the dialog was built, and on OK passes them, with the
 * dialog and button id, to HistoryViewHolder.confirmRemoveItem.
 */
package app.captions.adapters;

import android.content.DialogInterface;
import android.view.View;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final HistoryAdapter.HistoryViewHolder holder;
    public final HistoryAdapter.OnHistoryClickListener listener;
    public final View view;

    public DeleteConfirmListener(HistoryAdapter.HistoryViewHolder holder, HistoryAdapter.OnHistoryClickListener listener, View view) {
        this.holder = holder;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        HistoryAdapter.HistoryViewHolder.confirmRemoveItem(holder, listener, view, dialog, id);
    }
}
