/*
 * Negative-button handler for the delete dialog; it forwards to
 * HistoryViewHolder.onCancelDialogClick, which takes no action.
 */
package app.captions.adapters;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        HistoryAdapter.HistoryViewHolder.onCancelDialogClick(dialog, id);
    }
}
