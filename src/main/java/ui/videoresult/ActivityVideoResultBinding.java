/*
 * Inflates or wraps the activity_video_result layout and holds typed references to its parts, so
 * callers reach views through fields instead of repeated id lookups. bind is the only path that
 * builds an instance. The inflate overloads pass their newly inflated root into it. bind then
 * resolves each required child by id and hands container children to the nested binding classes'
 * own bind methods. All fields are set once in the private constructor, and a missing child stops
 * construction with a NullPointerException naming the id that failed.
 */
package ui.videoresult;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import org.evvora.autocaptions.R;

public final class ActivityVideoResultBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Child bindings such as this one wrap a container view found by id and expose that container's
   * own children; each is built by its class's bind during this class's bind.
   */
  @NonNull
  public final VideoResultBinding preview;

  @NonNull
  public final SubtitleEditorBarBinding subtitleActions;

  @NonNull
  public final WordEditorOverlayBinding wordEditorOverlay;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final VideoResultControlsBinding controls;

  @NonNull
  public final VideoResultExportBinding exportActions;

  /**
   * Same object as rootView, because bind casts the root itself rather than looking up a child, so
   * both references point at one view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final VideoResultPresetsBinding presets;

  @NonNull
  public final View bottomGradient;

  @NonNull
  public final View scrim;

  /**
   * Private, so instances come only from bind, which has already found every argument in the
   * layout.
   */
  private ActivityVideoResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull VideoResultBinding preview, @NonNull SubtitleEditorBarBinding subtitleActions,
      @NonNull WordEditorOverlayBinding wordEditorOverlay, @NonNull Guideline bottomGuideline,
      @NonNull ImageView backdrop, @NonNull VideoResultControlsBinding controls,
      @NonNull VideoResultExportBinding exportActions,
      @NonNull ConstraintLayout contentLayout, @NonNull VideoResultPresetsBinding presets,
      @NonNull View bottomGradient, @NonNull View scrim) {
    this.rootView = rootView;
    this.preview = preview;
    this.subtitleActions = subtitleActions;
    this.wordEditorOverlay = wordEditorOverlay;
    this.bottomGuideline = bottomGuideline;
    this.backdrop = backdrop;
    this.controls = controls;
    this.exportActions = exportActions;
    this.contentLayout = contentLayout;
    this.presets = presets;
    this.bottomGradient = bottomGradient;
    this.scrim = scrim;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityVideoResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching. The parent only supplies the root's
    // layout params, and the explicit addView below does the attaching, so bind always receives
    // the inflated layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_video_result, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoResultBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is
    // reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the view that was
    // missing, so the code after the block knows what to report; only a complete set of views
    // reaches the return inside.
    missingId: {
      id = R.id.cardVideoResultPreview;
      View previewView;
      previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }
      VideoResultBinding preview;
      // A missing view inside the preview container throws from VideoResultBinding.bind itself,
      // naming that inner id, before any later lookup here runs.
      preview = VideoResultBinding.bind(previewView);
      id = R.id.cardVideoResultSubtitleEditorActions;
      View subtitleActionsView;
      subtitleActionsView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleActionsView == null) {
        break missingId;
      }
      SubtitleEditorBarBinding subtitleActions;
      subtitleActions = SubtitleEditorBarBinding.bind(subtitleActionsView);
      id = R.id.frameVideoResultWordEditorOverlay;
      View wordEditorOverlayView;
      wordEditorOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (wordEditorOverlayView == null) {
        break missingId;
      }
      WordEditorOverlayBinding wordEditorOverlay;
      wordEditorOverlay = WordEditorOverlayBinding.bind(wordEditorOverlayView);
      id = R.id.guidelineVideoResultBottomGradient;
      View bottomGuidelineView;
      bottomGuidelineView = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuidelineView == null) {
        break missingId;
      }
      Guideline bottomGuideline;
      // The cast assumes the view with this id is a Guideline; a view of another type surfaces as
      // a ClassCastException rather than the missing-view error.
      bottomGuideline = (Guideline) bottomGuidelineView;
      id = R.id.imageViewVideoResultBackdrop;
      View backdropView;
      backdropView = ViewBindings.findChildViewById(rootView, id);
      if (backdropView == null) {
        break missingId;
      }
      ImageView backdrop;
      backdrop = (ImageView) backdropView;
      id = R.id.layoutVideoResultControls;
      View controlsView;
      controlsView = ViewBindings.findChildViewById(rootView, id);
      if (controlsView == null) {
        break missingId;
      }
      VideoResultControlsBinding controls;
      controls = VideoResultControlsBinding.bind(controlsView);
      id = R.id.layoutVideoResultExportActions;
      View exportActionsView;
      exportActionsView = ViewBindings.findChildViewById(rootView, id);
      if (exportActionsView == null) {
        break missingId;
      }
      VideoResultExportBinding exportActions;
      exportActions = VideoResultExportBinding.bind(exportActionsView);
      ConstraintLayout contentLayout;
      // No lookup and no id change happen here, because the content layout is the root itself; a
      // root that is not a ConstraintLayout fails this cast before the presets lookup.
      contentLayout = ((ConstraintLayout) rootView);
      id = R.id.scrollVideoResultPresets;
      View presetsView;
      presetsView = ViewBindings.findChildViewById(rootView, id);
      if (presetsView == null) {
        break missingId;
      }
      VideoResultPresetsBinding presets;
      presets = VideoResultPresetsBinding.bind(presetsView);
      id = R.id.viewVideoResultBottomGradient;
      View bottomGradientView;
      bottomGradientView = ViewBindings.findChildViewById(rootView, id);
      if (bottomGradientView == null) {
        break missingId;
      }
      View bottomGradient;
      bottomGradient = bottomGradientView;
      id = R.id.viewVideoResultScrim;
      View scrimView;
      scrimView = ViewBindings.findChildViewById(rootView, id);
      if (scrimView == null) {
        break missingId;
      }
      View scrim;
      scrim = scrimView;
      return new ActivityVideoResultBinding((ConstraintLayout) rootView, preview, subtitleActions, wordEditorOverlay, bottomGuideline, backdrop, controls, exportActions, contentLayout, presets, bottomGradient, scrim);
    }
    // getResourceName gives package:type/entry, for example
    // org.evvora.autocaptions:id/viewVideoResultScrim when the scrim is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
