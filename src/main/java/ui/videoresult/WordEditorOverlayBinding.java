/*
 * View binding for the word editor overlay. bind looks up each child view by its resource id under
 * the given root. Once every one is found, it stores them in the final fields of a new instance.
 * Callers reach the views through these fields and the FrameLayout through getRoot. The instance
 * only holds references and adds no listeners, so each bind on the same view returns a new object
 * over the same views.
 */
package ui.videoresult;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.SubtitleTokenFlowLayout;

/**
 * The word editor overlay: a FrameLayout root holding the editor card (word tokens and the word
 * actions) and the ASR feedback card. It has no inflate method, so an existing view must be
 * passed to bind.
 */
public final class WordEditorOverlayBinding {
  /**
   * The view passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound from R.id.cardVideoResultWordEditor, the first id that bind checks.
   */
  @NonNull
  public final MaterialCardView cardWordEditor;

  /**
   * A SubtitleTokenFlowLayout bound from R.id.flowVideoResultWordEditorTokens; a view of another
   * type under that id fails the cast in bind.
   */
  @NonNull
  public final SubtitleTokenFlowLayout flowTokens;

  /**
   * This button and the eight after it are bound from the buttonVideoResultWordEditor ids ending
   * in the same word, checked in field order.
   */
  @NonNull
  public final MaterialButton buttonMergePrevious;

  @NonNull
  public final MaterialButton buttonDelete;

  @NonNull
  public final MaterialButton buttonMergeNext;

  @NonNull
  public final MaterialButton buttonChangeCase;

  @NonNull
  public final MaterialButton buttonLineBreak;

  @NonNull
  public final MaterialButton buttonClose;

  @NonNull
  public final MaterialButton buttonUndo;

  @NonNull
  public final MaterialButton buttonRedo;

  @NonNull
  public final MaterialButton buttonDone;

  /**
   * Bound from R.id.cardVideoResultWordEditorFeedback; the feedback views after it are looked up
   * from the root, not from inside this card.
   */
  @NonNull
  public final MaterialCardView cardFeedback;

  /**
   * Both feedback layouts are LinearLayouts bound from the layoutVideoResultWordEditorFeedback
   * ids, and bind casts them to that type.
   */
  @NonNull
  public final LinearLayout layoutFeedbackNormal;

  @NonNull
  public final LinearLayout layoutFeedbackReasons;

  /**
   * The like and dislike controls are AppCompatImageButtons, not MaterialButtons, and are cast as
   * such.
   */
  @NonNull
  public final AppCompatImageButton buttonFeedbackLike;

  @NonNull
  public final AppCompatImageButton buttonFeedbackDislike;

  /**
   * The three reason buttons are bound from the ids ending in WrongWords, MissedWords and
   * MisspelledWords.
   */
  @NonNull
  public final MaterialButton buttonFeedbackWrongWords;

  @NonNull
  public final MaterialButton buttonFeedbackMissedWords;

  @NonNull
  public final MaterialButton buttonFeedbackMisspelledWords;

  /**
   * Private: instances come only from bind, which passes every view already checked for null.
   */
  private WordEditorOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardWordEditor,
      @NonNull SubtitleTokenFlowLayout flowTokens,
      @NonNull MaterialButton buttonMergePrevious,
      @NonNull MaterialButton buttonDelete,
      @NonNull MaterialButton buttonMergeNext,
      @NonNull MaterialButton buttonChangeCase,
      @NonNull MaterialButton buttonLineBreak,
      @NonNull MaterialButton buttonClose,
      @NonNull MaterialButton buttonUndo,
      @NonNull MaterialButton buttonRedo,
      @NonNull MaterialButton buttonDone,
      @NonNull MaterialCardView cardFeedback,
      @NonNull LinearLayout layoutFeedbackNormal,
      @NonNull LinearLayout layoutFeedbackReasons,
      @NonNull AppCompatImageButton buttonFeedbackLike,
      @NonNull AppCompatImageButton buttonFeedbackDislike,
      @NonNull MaterialButton buttonFeedbackWrongWords,
      @NonNull MaterialButton buttonFeedbackMissedWords,
      @NonNull MaterialButton buttonFeedbackMisspelledWords) {
    this.rootView = rootView;
    this.cardWordEditor = cardWordEditor;
    this.flowTokens = flowTokens;
    this.buttonMergePrevious = buttonMergePrevious;
    this.buttonDelete = buttonDelete;
    this.buttonMergeNext = buttonMergeNext;
    this.buttonChangeCase = buttonChangeCase;
    this.buttonLineBreak = buttonLineBreak;
    this.buttonClose = buttonClose;
    this.buttonUndo = buttonUndo;
    this.buttonRedo = buttonRedo;
    this.buttonDone = buttonDone;
    this.cardFeedback = cardFeedback;
    this.layoutFeedbackNormal = layoutFeedbackNormal;
    this.layoutFeedbackReasons = layoutFeedbackReasons;
    this.buttonFeedbackLike = buttonFeedbackLike;
    this.buttonFeedbackDislike = buttonFeedbackDislike;
    this.buttonFeedbackWrongWords = buttonFeedbackWrongWords;
    this.buttonFeedbackMissedWords = buttonFeedbackMissedWords;
    this.buttonFeedbackMisspelledWords = buttonFeedbackMisspelledWords;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Checks the views in field order and throws NullPointerException naming the first one that is
   * missing. A root that is not a FrameLayout throws ClassCastException.
   */
  @NonNull
  public static WordEditorOverlayBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error at the end. The block ends
    // in a return, so the error code is reached only through a break.
    missingId: {
      id = R.id.cardVideoResultWordEditor;
      // findChildViewById searches below the root by id; the cast throws ClassCastException if the
      // view found has another type.
      MaterialCardView cardWordEditor = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      // The first missing view ends the checks, so only one id is reported even when several are
      // missing.
      if (cardWordEditor == null) {
        break missingId;
      }

      id = R.id.flowVideoResultWordEditorTokens;
      SubtitleTokenFlowLayout flowTokens = (SubtitleTokenFlowLayout) ViewBindings.findChildViewById(rootView, id);
      if (flowTokens == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorMergePrevious;
      MaterialButton buttonMergePrevious = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonMergePrevious == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorDelete;
      MaterialButton buttonDelete = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorMergeNext;
      MaterialButton buttonMergeNext = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonMergeNext == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorChangeCase;
      MaterialButton buttonChangeCase = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeCase == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorLineBreak;
      MaterialButton buttonLineBreak = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonLineBreak == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorClose;
      MaterialButton buttonClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorUndo;
      MaterialButton buttonUndo = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorRedo;
      MaterialButton buttonRedo = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonRedo == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorDone;
      MaterialButton buttonDone = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      // The feedback views are found from the root like the editor views, not from inside
      // cardFeedback.
      id = R.id.cardVideoResultWordEditorFeedback;
      MaterialCardView cardFeedback = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardFeedback == null) {
        break missingId;
      }

      id = R.id.layoutVideoResultWordEditorFeedbackNormal;
      LinearLayout layoutFeedbackNormal = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedbackNormal == null) {
        break missingId;
      }

      id = R.id.layoutVideoResultWordEditorFeedbackReasons;
      LinearLayout layoutFeedbackReasons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedbackReasons == null) {
        break missingId;
      }

      // The like and dislike lookups cast to AppCompatImageButton, so a MaterialButton under these
      // ids would throw here.
      id = R.id.buttonVideoResultWordEditorFeedbackLike;
      AppCompatImageButton buttonFeedbackLike = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedbackLike == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorFeedbackDislike;
      AppCompatImageButton buttonFeedbackDislike = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedbackDislike == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorFeedbackWrongWords;
      MaterialButton buttonFeedbackWrongWords = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedbackWrongWords == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorFeedbackMissedWords;
      MaterialButton buttonFeedbackMissedWords = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedbackMissedWords == null) {
        break missingId;
      }

      id = R.id.buttonVideoResultWordEditorFeedbackMisspelledWords;
      MaterialButton buttonFeedbackMisspelledWords = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedbackMisspelledWords == null) {
        break missingId;
      }

      // The root is cast only after all nineteen child lookups succeed, so a missing child is
      // reported before a wrong root type.
      return new WordEditorOverlayBinding((FrameLayout) rootView, cardWordEditor, flowTokens,
          buttonMergePrevious, buttonDelete, buttonMergeNext, buttonChangeCase, buttonLineBreak,
          buttonClose, buttonUndo, buttonRedo, buttonDone, cardFeedback, layoutFeedbackNormal,
          layoutFeedbackReasons, buttonFeedbackLike, buttonFeedbackDislike,
          buttonFeedbackWrongWords, buttonFeedbackMissedWords, buttonFeedbackMisspelledWords);
    }
    // getResourceName gives the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
