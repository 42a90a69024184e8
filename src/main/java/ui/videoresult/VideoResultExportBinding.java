/*
 * Wraps an export card whose root is a MaterialCardView, exposing the create and more-export
 * buttons and a divider view. bind finds the three children by id in that order and constructs the
 * object only when each one exists; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package ui.videoresult;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

import org.evvora.autocaptions.R;

public final class VideoResultExportBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton createButton;

  @NonNull
  public final MaterialButton exportMoreButton;

  @NonNull
  public final View exportDivider;

  private VideoResultExportBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton createButton, @NonNull MaterialButton exportMoreButton,
      @NonNull View exportDivider) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.exportMoreButton = exportMoreButton;
    this.exportDivider = exportDivider;
  }

  @NonNull
  public static VideoResultExportBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is
    // reported by its resource name.
    int id;
    missingId: {
      id = R.id.buttonCreateVideoResult;
      View createButtonView;
      createButtonView = ViewBindings.findChildViewById(rootView, id);
      if (createButtonView == null) {
        break missingId;
      }
      MaterialButton createButton;
      createButton = (MaterialButton) createButtonView;
      id = R.id.buttonVideoResultExportMore;
      View exportMoreButtonView;
      exportMoreButtonView = ViewBindings.findChildViewById(rootView, id);
      if (exportMoreButtonView == null) {
        break missingId;
      }
      MaterialButton exportMoreButton;
      exportMoreButton = (MaterialButton) exportMoreButtonView;
      id = R.id.viewVideoResultExportDivider;
      View exportDividerView;
      exportDividerView = ViewBindings.findChildViewById(rootView, id);
      if (exportDividerView == null) {
        break missingId;
      }
      View exportDivider;
      // The divider is kept as a plain View, so no cast is needed and any view type with this id
      // is accepted.
      exportDivider = exportDividerView;
      return new VideoResultExportBinding((MaterialCardView) rootView, createButton, exportMoreButton, exportDivider);
    }
    // Reached only when a lookup broke out, so id names the missing child, for example
    // R.id.buttonVideoResultExportMore when the create button exists but the more button does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
