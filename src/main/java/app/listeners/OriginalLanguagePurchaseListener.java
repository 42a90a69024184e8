/*
 * A dialog click handler that keeps a reference to its activity so the static navigation method
 * can act on it; the dialog and button index are forwarded as well.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Forwards a click with the activity to OriginalLanguageActivity.runPurchaseNavigation.
 */
public final class OriginalLanguagePurchaseListener implements DialogInterface.OnClickListener {
    public final OriginalLanguageActivity activity;

    public OriginalLanguagePurchaseListener(OriginalLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runPurchaseNavigation(this.activity, dialog, which);
    }
}
