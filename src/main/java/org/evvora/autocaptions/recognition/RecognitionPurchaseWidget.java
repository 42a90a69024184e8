/*
 * Binds the purchase widget views found under a given root and turns taps on any of them into a
 * single purchase callback. Its text view shows the credits balance taken from a
 * RecognitionAccessState, an infinity sign when credits are unlimited, or an ellipsis while
 * loading.
 */
package org.evvora.autocaptions.recognition;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.evvora.autocaptions.R;

public final class RecognitionPurchaseWidget {
    public interface PurchaseClickListener {
        void onPurchaseClick();
    }

    private final ConstraintLayout purchaseWidget;
    private final ImageButton primaryButton;
    private final ImageButton secondaryButton;
    private final TextView creditsText;

    public RecognitionPurchaseWidget(View root, PurchaseClickListener purchaseClickListener) {
        // All four views must exist in the root layout, because the listener setup below
        // dereferences each one without a null check.
        purchaseWidget = root.findViewById(R.id.purchaseWidget);
        primaryButton = root.findViewById(R.id.imageButtonP1);
        secondaryButton = root.findViewById(R.id.imageButtonP2);
        creditsText = root.findViewById(R.id.textViewP1);

        // One shared listener makes the container, both buttons and the text act as a single
        // purchase target.
        View.OnClickListener onClickListener = v -> purchaseClickListener.onPurchaseClick();
        purchaseWidget.setOnClickListener(onClickListener);
        primaryButton.setOnClickListener(onClickListener);
        secondaryButton.setOnClickListener(onClickListener);
        creditsText.setOnClickListener(onClickListener);
    }

    public void updateCredits(RecognitionAccessState accessState) {
        if (accessState.hasUnlimitedCredits()) {
            creditsText.setText("∞");
        } else {
            creditsText.setText(String.valueOf(accessState.getCreditsBalance()));
        }
    }

    public void showLoading() {
        creditsText.setText("...");
    }
}
