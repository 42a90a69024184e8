package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.TranslateLanguageActivity;

/**
 * Holds no state. Clicks go to TranslateLanguageActivity.onCancelDialogStatic.
 */
public final class TranslateLanguageDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TranslateLanguageActivity.onCancelDialogStatic(dialog, which);
    }
}
