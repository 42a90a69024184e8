package app.listeners;

import android.content.DialogInterface;

/**
 * Holds no state. A click cancels the dialog, as the processing-time dialog's cancel button does.
 */
public final class TranslateLanguageDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
