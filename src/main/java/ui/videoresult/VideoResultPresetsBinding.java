/*
 * Wraps a horizontally scrolling strip of six presets (bold, box, clean, custom, highlight,
 * karaoke). For each preset it exposes a card, an item layout and a sample text, plus three row
 * layouts. bind resolves twenty-one children by id in groups: all cards, then all items, then the
 * three row layouts, then all samples. It builds the instance only after every one is found, and
 * the first missing child stops the search with a NullPointerException naming its id. The root
 * must be a HorizontalScrollView.
 */
package ui.videoresult;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

import org.evvora.autocaptions.R;

public final class VideoResultPresetsBinding {
  /**
   * The scroll view that bind was called with, returned by getRootView; the other twenty-one
   * fields are views found beneath it.
   */
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Cards, items and samples follow one naming scheme per preset, so one preset's three views
   * share a prefix, for example boldCard, boldItem and boldSample.
   */
  @NonNull
  public final MaterialCardView boldCard;

  @NonNull
  public final MaterialCardView boxCard;

  @NonNull
  public final MaterialCardView cleanCard;

  @NonNull
  public final MaterialCardView customCard;

  @NonNull
  public final MaterialCardView highlightCard;

  @NonNull
  public final MaterialCardView karaokeCard;

  @NonNull
  public final LinearLayout boldItem;

  @NonNull
  public final LinearLayout boxItem;

  @NonNull
  public final LinearLayout cleanItem;

  @NonNull
  public final LinearLayout customItem;

  @NonNull
  public final LinearLayout highlightItem;

  @NonNull
  public final LinearLayout karaokeItem;

  /**
   * Found anywhere below the root like the other views, so bind does not check which row holds
   * which card.
   */
  @NonNull
  public final LinearLayout rowBottom;

  @NonNull
  public final LinearLayout rowTop;

  @NonNull
  public final LinearLayout rowsContainer;

  /**
   * The binding only stores these text views; it sets no text or style on them.
   */
  @NonNull
  public final TextView boldSample;

  @NonNull
  public final TextView boxSample;

  @NonNull
  public final TextView cleanSample;

  @NonNull
  public final TextView customSample;

  @NonNull
  public final TextView highlightSample;

  @NonNull
  public final TextView karaokeSample;

  /**
   * Parameters follow the field order: root, six cards, six items, bottom row, top row, container,
   * six samples. bind passes them in the same order, so adding a view means updating both lists.
   */
  private VideoResultPresetsBinding(@NonNull HorizontalScrollView rootView,
      @NonNull MaterialCardView boldCard, @NonNull MaterialCardView boxCard,
      @NonNull MaterialCardView cleanCard, @NonNull MaterialCardView customCard,
      @NonNull MaterialCardView highlightCard, @NonNull MaterialCardView karaokeCard,
      @NonNull LinearLayout boldItem, @NonNull LinearLayout boxItem,
      @NonNull LinearLayout cleanItem, @NonNull LinearLayout customItem,
      @NonNull LinearLayout highlightItem, @NonNull LinearLayout karaokeItem,
      @NonNull LinearLayout rowBottom, @NonNull LinearLayout rowTop,
      @NonNull LinearLayout rowsContainer, @NonNull TextView boldSample,
      @NonNull TextView boxSample, @NonNull TextView cleanSample, @NonNull TextView customSample,
      @NonNull TextView highlightSample, @NonNull TextView karaokeSample) {
    // Assignments only store references; the constructor performs no lookup or check of its own
    // and relies on bind having found every view.
    this.rootView = rootView;
    this.boldCard = boldCard;
    this.boxCard = boxCard;
    this.cleanCard = cleanCard;
    this.customCard = customCard;
    this.highlightCard = highlightCard;
    this.karaokeCard = karaokeCard;
    this.boldItem = boldItem;
    this.boxItem = boxItem;
    this.cleanItem = cleanItem;
    this.customItem = customItem;
    this.highlightItem = highlightItem;
    this.karaokeItem = karaokeItem;
    this.rowBottom = rowBottom;
    this.rowTop = rowTop;
    this.rowsContainer = rowsContainer;
    this.boldSample = boldSample;
    this.boxSample = boxSample;
    this.cleanSample = cleanSample;
    this.customSample = customSample;
    this.highlightSample = highlightSample;
    this.karaokeSample = karaokeSample;
  }

  /**
   * Returns the scroll view that bind received, not a child of it.
   */
  @NonNull
  public HorizontalScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static VideoResultPresetsBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is
    // reported by its resource name.
    int id;
    // Lookups run in the order of the constructor parameters, and id is set before each one, so a
    // break leaves id on the first absent view; for a layout lacking both the bold and box cards,
    // only cardPresetBold is reported.
    missingId: {
      id = R.id.cardPresetBold;
      View boldCardView;
      boldCardView = ViewBindings.findChildViewById(rootView, id);
      if (boldCardView == null) {
        break missingId;
      }
      MaterialCardView boldCard;
      // Every cast assumes the type declared in the layout; a view found with another class throws
      // ClassCastException, which the missing-view message does not cover.
      boldCard = (MaterialCardView) boldCardView;
      id = R.id.cardPresetBox;
      View boxCardView;
      boxCardView = ViewBindings.findChildViewById(rootView, id);
      if (boxCardView == null) {
        break missingId;
      }
      MaterialCardView boxCard;
      boxCard = (MaterialCardView) boxCardView;
      id = R.id.cardPresetClean;
      View cleanCardView;
      cleanCardView = ViewBindings.findChildViewById(rootView, id);
      if (cleanCardView == null) {
        break missingId;
      }
      MaterialCardView cleanCard;
      cleanCard = (MaterialCardView) cleanCardView;
      id = R.id.cardPresetCustom;
      View customCardView;
      customCardView = ViewBindings.findChildViewById(rootView, id);
      if (customCardView == null) {
        break missingId;
      }
      MaterialCardView customCard;
      customCard = (MaterialCardView) customCardView;
      id = R.id.cardPresetHighlight;
      View highlightCardView;
      highlightCardView = ViewBindings.findChildViewById(rootView, id);
      if (highlightCardView == null) {
        break missingId;
      }
      MaterialCardView highlightCard;
      highlightCard = (MaterialCardView) highlightCardView;
      id = R.id.cardPresetKaraoke;
      View karaokeCardView;
      karaokeCardView = ViewBindings.findChildViewById(rootView, id);
      if (karaokeCardView == null) {
        break missingId;
      }
      MaterialCardView karaokeCard;
      karaokeCard = (MaterialCardView) karaokeCardView;
      id = R.id.itemPresetBold;
      View boldItemView;
      boldItemView = ViewBindings.findChildViewById(rootView, id);
      if (boldItemView == null) {
        break missingId;
      }
      LinearLayout boldItem;
      // Item lookups start only after all six cards are found, so a missing card is always
      // reported before a missing item.
      boldItem = (LinearLayout) boldItemView;
      id = R.id.itemPresetBox;
      View boxItemView;
      boxItemView = ViewBindings.findChildViewById(rootView, id);
      if (boxItemView == null) {
        break missingId;
      }
      LinearLayout boxItem;
      boxItem = (LinearLayout) boxItemView;
      id = R.id.itemPresetClean;
      View cleanItemView;
      cleanItemView = ViewBindings.findChildViewById(rootView, id);
      if (cleanItemView == null) {
        break missingId;
      }
      LinearLayout cleanItem;
      cleanItem = (LinearLayout) cleanItemView;
      id = R.id.itemPresetCustom;
      View customItemView;
      customItemView = ViewBindings.findChildViewById(rootView, id);
      if (customItemView == null) {
        break missingId;
      }
      LinearLayout customItem;
      customItem = (LinearLayout) customItemView;
      id = R.id.itemPresetHighlight;
      View highlightItemView;
      highlightItemView = ViewBindings.findChildViewById(rootView, id);
      if (highlightItemView == null) {
        break missingId;
      }
      LinearLayout highlightItem;
      highlightItem = (LinearLayout) highlightItemView;
      id = R.id.itemPresetKaraoke;
      View karaokeItemView;
      karaokeItemView = ViewBindings.findChildViewById(rootView, id);
      if (karaokeItemView == null) {
        break missingId;
      }
      LinearLayout karaokeItem;
      karaokeItem = (LinearLayout) karaokeItemView;
      // The bottom row is searched before the top row and both before the container, matching the
      // constructor's parameter order.
      id = R.id.layoutPresetRowBottom;
      View rowBottomView;
      rowBottomView = ViewBindings.findChildViewById(rootView, id);
      if (rowBottomView == null) {
        break missingId;
      }
      LinearLayout rowBottom;
      rowBottom = (LinearLayout) rowBottomView;
      id = R.id.layoutPresetRowTop;
      View rowTopView;
      rowTopView = ViewBindings.findChildViewById(rootView, id);
      if (rowTopView == null) {
        break missingId;
      }
      LinearLayout rowTop;
      rowTop = (LinearLayout) rowTopView;
      id = R.id.layoutPresetRowsContainer;
      View rowsContainerView;
      rowsContainerView = ViewBindings.findChildViewById(rootView, id);
      if (rowsContainerView == null) {
        break missingId;
      }
      LinearLayout rowsContainer;
      rowsContainer = (LinearLayout) rowsContainerView;
      id = R.id.samplePresetBold;
      View boldSampleView;
      boldSampleView = ViewBindings.findChildViewById(rootView, id);
      if (boldSampleView == null) {
        break missingId;
      }
      TextView boldSample;
      boldSample = (TextView) boldSampleView;
      id = R.id.samplePresetBox;
      View boxSampleView;
      boxSampleView = ViewBindings.findChildViewById(rootView, id);
      if (boxSampleView == null) {
        break missingId;
      }
      TextView boxSample;
      boxSample = (TextView) boxSampleView;
      id = R.id.samplePresetClean;
      View cleanSampleView;
      cleanSampleView = ViewBindings.findChildViewById(rootView, id);
      if (cleanSampleView == null) {
        break missingId;
      }
      TextView cleanSample;
      cleanSample = (TextView) cleanSampleView;
      id = R.id.samplePresetCustom;
      View customSampleView;
      customSampleView = ViewBindings.findChildViewById(rootView, id);
      if (customSampleView == null) {
        break missingId;
      }
      TextView customSample;
      customSample = (TextView) customSampleView;
      // The highlight sample uses the samplePresetHighlightPrimary id, the only sample id that
      // does not end in the bare preset name; renaming it in the layout requires changing this
      // lookup too.
      id = R.id.samplePresetHighlightPrimary;
      View highlightSampleView;
      highlightSampleView = ViewBindings.findChildViewById(rootView, id);
      if (highlightSampleView == null) {
        break missingId;
      }
      TextView highlightSample;
      highlightSample = (TextView) highlightSampleView;
      id = R.id.samplePresetKaraoke;
      View karaokeSampleView;
      karaokeSampleView = ViewBindings.findChildViewById(rootView, id);
      if (karaokeSampleView == null) {
        break missingId;
      }
      TextView karaokeSample;
      karaokeSample = (TextView) karaokeSampleView;
      // The root cast happens only here, after all twenty-one lookups, so a layout whose root is
      // not a HorizontalScrollView passes every lookup and then fails with ClassCastException.
      return new VideoResultPresetsBinding((HorizontalScrollView) rootView, boldCard, boxCard, cleanCard, customCard, highlightCard, karaokeCard, boldItem, boxItem, cleanItem, customItem, highlightItem, karaokeItem, rowBottom, rowTop, rowsContainer, boldSample, boxSample, cleanSample, customSample, highlightSample, karaokeSample);
    }
    // Resolves the failed id, for example org.evvora.autocaptions:id/cardPresetBox when the box
    // card is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is built with concat, so the resource name
    // org.evvora.autocaptions:id/cardPresetBold yields "Missing required view with ID:
    // org.evvora.autocaptions:id/cardPresetBold".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
