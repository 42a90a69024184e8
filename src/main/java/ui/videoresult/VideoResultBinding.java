/*
 * Pulls the thirty-one child views of the video result screen out of an inflated layout and
 * exposes each one as a typed, non-null public field; the card at the root is available through
 * getRoot. Callers use the static bind method, which looks up every ID in a fixed order and casts
 * each hit to its declared type. Only after all of that does it run the private constructor, so no
 * instance exists with a view missing. The first absent ID stops the sequence and is reported by
 * name in a NullPointerException.
 */
package ui.videoresult;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.SubtitleStrokeTextView;
import org.evvora.autocaptions.utils.AwesomeTextView;
import org.evvora.autocaptions.utils.VideoTimelineView;

/**
 * The class is final and its constructor is private, so bind is the only way to obtain an
 * instance.
 */
public final class VideoResultBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object bind received, cast to a
   * card.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final MaterialButton timingCancelButton;

  @NonNull
  public final MaterialButton timingPreviewButton;

  @NonNull
  public final MaterialButton timingSaveButton;

  @NonNull
  public final MaterialCardView backCard;

  @NonNull
  public final MaterialCardView subtitleEditorSheet;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout stageFrame;

  @NonNull
  public final FrameLayout subtitleEditorOverlay;

  @NonNull
  public final ImageView playOverlay;

  @NonNull
  public final LinearLayout subtitleEditorSheetContent;

  @NonNull
  public final ConstraintLayout timingAdjustLayout;

  /**
   * Declared as a MaterialCardView even though its ID reads as a layout. The view behind that ID
   * must therefore be a card, or the cast in bind fails.
   */
  @NonNull
  public final MaterialCardView timingButtonsCard;

  @NonNull
  public final LinearLayout timingValuesLayout;

  @NonNull
  public final ProgressBar previewProgressBar;

  @NonNull
  public final RecyclerView subtitleEditorList;

  @NonNull
  public final TextureView previewSurface;

  @NonNull
  public final TextView pauseHintText;

  @NonNull
  public final TextView previewEmptyText;

  @NonNull
  public final AwesomeTextView subtitleText;

  /**
   * This field and subtitleText are both required. bind fails if either one is absent, so the
   * layout must carry both.
   */
  @NonNull
  public final SubtitleStrokeTextView legacySubtitleText;

  @NonNull
  public final TextView timingEndText;

  @NonNull
  public final TextView timingRangeText;

  @NonNull
  public final TextView timingStartText;

  @NonNull
  public final TextView timingTitleText;

  @NonNull
  public final VideoTimelineView subtitleTimingTimeline;

  /**
   * This field and the four after it are plain View, so their lookups in bind need no cast and
   * accept any view class.
   */
  @NonNull
  public final View topGlowView;

  @NonNull
  public final View bottomShadowView;

  @NonNull
  public final View timingDividerBottom;

  @NonNull
  public final View timingDividerTop;

  @NonNull
  public final View touchTargetView;

  /**
   * Assigns each argument to the field of the same name with no checks, relying on bind to have
   * rejected nulls. Many parameters share a type, so two swapped TextView arguments in the call
   * from bind would still compile and quietly bind the wrong views.
   */
  private VideoResultBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton backButton,
      @NonNull MaterialButton timingCancelButton, @NonNull MaterialButton timingPreviewButton,
      @NonNull MaterialButton timingSaveButton, @NonNull MaterialCardView backCard,
      @NonNull MaterialCardView subtitleEditorSheet, @NonNull FrameLayout contentFrame,
      @NonNull FrameLayout stageFrame, @NonNull FrameLayout subtitleEditorOverlay,
      @NonNull ImageView playOverlay, @NonNull LinearLayout subtitleEditorSheetContent,
      @NonNull ConstraintLayout timingAdjustLayout, @NonNull MaterialCardView timingButtonsCard,
      @NonNull LinearLayout timingValuesLayout, @NonNull ProgressBar previewProgressBar,
      @NonNull RecyclerView subtitleEditorList, @NonNull TextureView previewSurface,
      @NonNull TextView pauseHintText, @NonNull TextView previewEmptyText,
      @NonNull AwesomeTextView subtitleText, @NonNull SubtitleStrokeTextView legacySubtitleText,
      @NonNull TextView timingEndText, @NonNull TextView timingRangeText,
      @NonNull TextView timingStartText, @NonNull TextView timingTitleText,
      @NonNull VideoTimelineView subtitleTimingTimeline, @NonNull View topGlowView,
      @NonNull View bottomShadowView, @NonNull View timingDividerBottom,
      @NonNull View timingDividerTop, @NonNull View touchTargetView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.timingCancelButton = timingCancelButton;
    this.timingPreviewButton = timingPreviewButton;
    this.timingSaveButton = timingSaveButton;
    this.backCard = backCard;
    this.subtitleEditorSheet = subtitleEditorSheet;
    this.contentFrame = contentFrame;
    this.stageFrame = stageFrame;
    this.subtitleEditorOverlay = subtitleEditorOverlay;
    this.playOverlay = playOverlay;
    this.subtitleEditorSheetContent = subtitleEditorSheetContent;
    this.timingAdjustLayout = timingAdjustLayout;
    this.timingButtonsCard = timingButtonsCard;
    this.timingValuesLayout = timingValuesLayout;
    this.previewProgressBar = previewProgressBar;
    this.subtitleEditorList = subtitleEditorList;
    this.previewSurface = previewSurface;
    this.pauseHintText = pauseHintText;
    this.previewEmptyText = previewEmptyText;
    this.subtitleText = subtitleText;
    this.legacySubtitleText = legacySubtitleText;
    this.timingEndText = timingEndText;
    this.timingRangeText = timingRangeText;
    this.timingStartText = timingStartText;
    this.timingTitleText = timingTitleText;
    this.subtitleTimingTimeline = subtitleTimingTimeline;
    this.topGlowView = topGlowView;
    this.bottomShadowView = bottomShadowView;
    this.timingDividerBottom = timingDividerBottom;
    this.timingDividerTop = timingDividerTop;
    this.touchTargetView = touchTargetView;
  }

  /**
   * Returns the same object that was passed to bind.
   */
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is a MaterialCardView that contains all thirty-one IDs. A missing ID
   * raises a NullPointerException. A ClassCastException follows if a found view has a different
   * type, or if the root is not a card. Every call repeats all the lookups, so the returned
   * instance is worth keeping.
   */
  @NonNull
  public static VideoResultBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still holds the ID whose lookup
    // returned null.
    int id;
    // The labeled block gives every null check one shared exit instead of repeating the throw
    // thirty-one times. Success returns from inside the block, so reaching the code after it
    // always means some lookup failed.
    missingId: {
      id = R.id.buttonVideoResultBack;
      ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultSubtitleTimingCancel;
      MaterialButton timingCancelButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (timingCancelButton == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultSubtitleTimingPreview;
      MaterialButton timingPreviewButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (timingPreviewButton == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultSubtitleTimingSave;
      MaterialButton timingSaveButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (timingSaveButton == null) {
        break missingId;
      }

      id = R.id.cardVideoResultBack;
      MaterialCardView backCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (backCard == null) {
        break missingId;
      }

      id = R.id.cardVideoResultSubtitleEditorSheet;
      MaterialCardView subtitleEditorSheet = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleEditorSheet == null) {
        break missingId;
      }

      id = R.id.frameVideoResultContent;
      FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.frameVideoResultStage;
      FrameLayout stageFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (stageFrame == null) {
        break missingId;
      }

      id = R.id.frameVideoResultSubtitleEditorOverlay;
      FrameLayout subtitleEditorOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (subtitleEditorOverlay == null) {
        break missingId;
      }

      id = R.id.imageViewVideoResultPlayOverlay;
      ImageView playOverlay = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playOverlay == null) {
        break missingId;
      }

      id = R.id.layoutVideoResultSubtitleEditorSheetContent;
      LinearLayout subtitleEditorSheetContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subtitleEditorSheetContent == null) {
        break missingId;
      }

      id = R.id.layoutVideoResultSubtitleTimingAdjust;
      ConstraintLayout timingAdjustLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (timingAdjustLayout == null) {
        break missingId;
      }

      // Cast to MaterialCardView, matching the timingButtonsCard field.
      id = R.id.layoutVideoResultSubtitleTimingButtons;
      MaterialCardView timingButtonsCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (timingButtonsCard == null) {
        break missingId;
      }

      id = R.id.layoutVideoResultSubtitleTimingValues;
      LinearLayout timingValuesLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (timingValuesLayout == null) {
        break missingId;
      }

      id = R.id.progressBarVideoResultPreview;
      ProgressBar previewProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (previewProgressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewVideoResultSubtitleEditor;
      RecyclerView subtitleEditorList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleEditorList == null) {
        break missingId;
      }

      // The ID names a surface view, but the cast and field are TextureView. A view of any other
      // class under this ID fails the cast.
      id = R.id.surfaceViewVideoResultPreview;
      TextureView previewSurface = (TextureView) ViewBindings.findChildViewById(rootView, id);
      if (previewSurface == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultPauseHint;
      TextView pauseHintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pauseHintText == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultPreviewEmpty;
      TextView previewEmptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (previewEmptyText == null) {
        break missingId;
      }

      // The first of two subtitle views, each with its own class. A mismatch between the layout
      // and either cast throws before the constructor runs.
      id = R.id.textViewVideoResultSubtitle;
      AwesomeTextView subtitleText = (AwesomeTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultSubtitleLegacy;
      SubtitleStrokeTextView legacySubtitleText = (SubtitleStrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (legacySubtitleText == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultSubtitleTimingEnd;
      TextView timingEndText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timingEndText == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultSubtitleTimingRange;
      TextView timingRangeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timingRangeText == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultSubtitleTimingStart;
      TextView timingStartText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timingStartText == null) {
        break missingId;
      }

      id = R.id.textViewVideoResultSubtitleTimingTitle;
      TextView timingTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timingTitleText == null) {
        break missingId;
      }

      id = R.id.videoTimelineViewVideoResultSubtitleTiming;
      VideoTimelineView subtitleTimingTimeline = (VideoTimelineView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleTimingTimeline == null) {
        break missingId;
      }

      // No cast is needed here, so any view carrying this ID is accepted.
      id = R.id.viewTopGlow;
      View topGlowView = ViewBindings.findChildViewById(rootView, id);
      if (topGlowView == null) {
        break missingId;
      }

      id = R.id.viewVideoBottomShadow;
      View bottomShadowView = ViewBindings.findChildViewById(rootView, id);
      if (bottomShadowView == null) {
        break missingId;
      }

      id = R.id.viewVideoResultSubtitleTimingDividerBottom;
      View timingDividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (timingDividerBottom == null) {
        break missingId;
      }

      id = R.id.viewVideoResultSubtitleTimingDividerTop;
      View timingDividerTop = ViewBindings.findChildViewById(rootView, id);
      if (timingDividerTop == null) {
        break missingId;
      }

      id = R.id.viewVideoResultTouchTarget;
      View touchTargetView = ViewBindings.findChildViewById(rootView, id);
      if (touchTargetView == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A non-card root that holds every ID
      // therefore throws a ClassCastException here, not the NullPointerException below.
      return new VideoResultBinding((MaterialCardView) rootView, backButton, timingCancelButton,
          timingPreviewButton, timingSaveButton, backCard, subtitleEditorSheet, contentFrame,
          stageFrame, subtitleEditorOverlay, playOverlay, subtitleEditorSheetContent,
          timingAdjustLayout, timingButtonsCard, timingValuesLayout, previewProgressBar,
          subtitleEditorList, previewSurface, pauseHintText, previewEmptyText, subtitleText,
          legacySubtitleText, timingEndText, timingRangeText, timingStartText, timingTitleText,
          subtitleTimingTimeline, topGlowView, bottomShadowView, timingDividerBottom,
          timingDividerTop, touchTargetView);
    }
    // getResourceName gives the full name. For example, if the first thirty lookups succeed and
    // the touch target is missing, id is R.id.viewVideoResultTouchTarget and the message ends with
    // a name of the form package:id/viewVideoResultTouchTarget.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are signalled as a NullPointerException, so callers that catch failures from
    // bind must catch that type, along with ClassCastException for type mismatches.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
