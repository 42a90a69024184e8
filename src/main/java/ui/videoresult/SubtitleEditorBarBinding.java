/*
 * Wraps an inflated card layout and finds its save and undo buttons by resource ID, giving callers
 * typed, non-null references through public final fields. The static bind method does the lookups
 * and calls the private constructor only when both buttons exist. Otherwise it throws a
 * NullPointerException that names the missing ID.
 */
package ui.videoresult;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;
import org.evvora.autocaptions.R;

public final class SubtitleEditorBarBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton undoButton;

  private SubtitleEditorBarBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton saveButton, @NonNull MaterialButton undoButton) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.undoButton = undoButton;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SubtitleEditorBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonVideoResultSubtitleEditorSave;
      MaterialButton saveButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultSubtitleEditorUndo;
      MaterialButton undoButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      return new SubtitleEditorBarBinding((MaterialCardView) rootView, saveButton, undoButton);
    }
    // id still holds the ID whose lookup just returned null, because each step sets it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
