/*
 * Connects a Material bottom sheet of three subtitle options, hidden at start, to a toggle button,
 * a dim scrim and a bottom panel. The toggle and scrim change the BottomSheetBehavior state. The
 * behavior's callback then fades the scrim and panel and reports each opening once through
 * SheetListener.onOpened. Option taps hide the sheet before reporting their SheetAction. A
 * window-insets listener and a layout listener keep the header, panel, sheet and list paddings in
 * step with the system bars and panel height, building on paddings captured at construction.
 */
package org.evvora.autocaptions;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Handles the bottom sheet UI for subtitle actions.
 */
public final class SubtitleSheet {
	public enum SheetAction {
		SUBTITLES_ORIGINAL,
		SUBTITLES_TRANSLATED,
		OPEN_EXISTING
	}

	public interface SheetListener {
		void onAction(SheetAction action);
		void onOpened();
	}

	private final View rootView;
	private final View headerView;
	private final RecyclerView list;
	private final View dimView;
	private final View bottomPanel;
	private final MaterialCardView card;
	private final MaterialButton toggleButton;
	private final TextView subtitleHint;
	private final LinearLayout sheetLayout;
	private final View originalOption;
	private final View translatedOption;
	private final View openOption;
	private final SheetListener listener;
	private final BottomSheetBehavior behavior;
	private final int bottomPanelPadding;
	private final int sheetPaddingBottom;
	private final int listPaddingBottom;
	private final int headerPaddingTop;
	private final float cardElevation;

	private int bottomInset;
	/**
	 * Set on the first STATE_EXPANDED and cleared on STATE_HIDDEN, so onOpened fires once per
	 * opening even if the expanded state is reported again.
	 */
	private boolean sheetOpenNotified;
	private boolean entranceShown;

	public SubtitleSheet(View rootView,
			View headerView,
			RecyclerView list,
			View dimView,
			View bottomPanel,
			MaterialCardView card,
			MaterialButton toggleButton,
			TextView subtitleHint,
			LinearLayout sheetLayout,
			View originalOption,
			View translatedOption,
			View openOption,
			SheetListener listener) {
		this.rootView = rootView;
		this.headerView = headerView;
		this.list = list;
		this.dimView = dimView;
		this.bottomPanel = bottomPanel;
		this.card = card;
		this.toggleButton = toggleButton;
		this.subtitleHint = subtitleHint;
		this.sheetLayout = sheetLayout;
		this.originalOption = originalOption;
		this.translatedOption = translatedOption;
		this.openOption = openOption;
		this.listener = listener;

		this.behavior = BottomSheetBehavior.from(sheetLayout);
		// Base paddings and elevation are captured before any inset is applied; the insets
		// listener adds to these bases, so repeated inset passes don't stack.
		this.bottomPanelPadding = bottomPanel.getPaddingBottom();
		this.sheetPaddingBottom = sheetLayout.getPaddingBottom();
		this.listPaddingBottom = list.getPaddingBottom();
		this.headerPaddingTop = headerView.getPaddingTop();
		this.cardElevation = card.getCardElevation();

		configureBehavior();
		installClickListeners();
		installInsetListener();
		// Sizes the list padding from whatever panel height is known now; later inset and layout
		// passes refresh it.
		updateListPadding();
	}

	public void setHintVisible(boolean visible) {
		int targetVisibility = visible ? View.VISIBLE : View.GONE;
		// Elevation is reapplied even when visibility is unchanged; list padding is recomputed,
		// after the next layout pass, only when visibility actually changes.
		if (subtitleHint.getVisibility() == targetVisibility) {
			updateCardElevation(visible);
			return;
		}
		subtitleHint.setVisibility(targetVisibility);
		updateCardElevation(visible);
		subtitleHint.post(this::updateListPadding);
	}

	public boolean collapseIfExpanded() {
		if (!isExpanded()) {
			return false;
		}
		collapse();
		return true;
	}

	public void onAttached() {
		updateListPadding();
		// entranceShown limits the intro animation to the first attach.
		if (!entranceShown) {
			playIntroAnimation();
			entranceShown = true;
		}
	}

	public void cancelAnimations() {
		dimView.animate().cancel();
		bottomPanel.animate().cancel();
		toggleButton.animate().cancel();
		subtitleHint.animate().cancel();
		sheetLayout.animate().cancel();
	}

	private void playIntroAnimation() {
		// Both views start transparent and shifted down by 18 dp and 10 dp, then slide up while
		// fading in; the hint starts 110 ms later.
		float dropHint = dpToPx(18);
		float hintOffset = dpToPx(10);
		toggleButton.setAlpha(0f);
		toggleButton.setTranslationY(dropHint);
		subtitleHint.setAlpha(0f);
		subtitleHint.setTranslationY(hintOffset);

		toggleButton.animate()
				.alpha(1f)
				.translationY(0f)
				.setDuration(260L)
				.start();
		subtitleHint.animate()
				.alpha(1f)
				.translationY(0f)
				.setDuration(220L)
				.setStartDelay(110L)
				.start();
	}

	private void installInsetListener() {
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, rawInsets) -> {
			Insets systemBars = rawInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			int topInset = systemBars.top;
			// The header gets the top inset, and the panel and sheet get the bottom inset, each
			// added to its captured base; e.g. a base of 16 px with a 48 px bottom inset gives 64
			// px.
			bottomInset = systemBars.bottom;
			headerView.setPadding(
					headerView.getPaddingLeft(),
					headerPaddingTop + topInset,
					headerView.getPaddingRight(),
					headerView.getPaddingBottom());
			bottomPanel.setPadding(
					bottomPanel.getPaddingLeft(),
					bottomPanel.getPaddingTop(),
					bottomPanel.getPaddingRight(),
					bottomPanelPadding + bottomInset);
			sheetLayout.setPadding(
					sheetLayout.getPaddingLeft(),
					sheetLayout.getPaddingTop(),
					sheetLayout.getPaddingRight(),
					sheetPaddingBottom + bottomInset);
			updateListPadding();
			// Insets are returned unconsumed so child views still receive them.
			return rawInsets;
		});
		ViewCompat.requestApplyInsets(rootView);
		// The list padding depends on the panel's measured height, which can change on any layout,
		// not only when insets change.
		bottomPanel.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
				updateListPadding());
	}

	private void configureBehavior() {
		behavior.setHideable(true);
		// Hideable plus skip-collapsed leave hidden and expanded as the only resting states the
		// toggle moves between.
		behavior.setSkipCollapsed(true);
		behavior.setFitToContents(true);
		behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
				// Negative offsets, toward hidden, are clamped to 0, which gives a fully
				// transparent scrim.
				applySlideOffset(Math.max(0f, slideOffset));
			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_EXPANDED) {
					animateDim(true);
					if (!sheetOpenNotified) {
						sheetOpenNotified = true;
						listener.onOpened();
					}
				} else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					sheetOpenNotified = false;
					animateDim(false);
				}
			}
		});
	}

	private void installClickListeners() {
		// Lets list items draw into the bottom padding, so they scroll behind the panel instead of
		// being cut off above it.
		list.setClipToPadding(false);
		toggleButton.setOnClickListener(v -> toggle());
		toggleButton.setOnTouchListener((v, event) -> onTouchScale(event));
		dimView.setOnClickListener(v -> collapse());

		originalOption.setOnClickListener(v -> dispatchAction(SheetAction.SUBTITLES_ORIGINAL));
		translatedOption.setOnClickListener(v -> dispatchAction(SheetAction.SUBTITLES_TRANSLATED));
		openOption.setOnClickListener(v -> dispatchAction(SheetAction.OPEN_EXISTING));

		// The scrim starts hidden and transparent to match the initial STATE_HIDDEN.
		dimView.setVisibility(View.GONE);
		dimView.setAlpha(0f);
	}

	private boolean onTouchScale(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			toggleButton.animate().scaleX(0.985f).scaleY(0.985f).setDuration(110).start();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			toggleButton.animate().scaleX(1f).scaleY(1f).setDuration(110).start();
		}
		// Returning false leaves the event unconsumed, so the click listener still gets the tap.
		return false;
	}

	private void toggle() {
		if (isExpanded()) {
			collapse();
		} else {
			expand();
		}
	}

	private void collapse() {
		behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void expand() {
		if (dimView.getVisibility() != View.VISIBLE) {
			dimView.setVisibility(View.VISIBLE);
		}
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		animateDim(true);
	}

	private void dispatchAction(SheetAction action) {
		// Hides the sheet before notifying, so the listener sees a closing sheet.
		collapse();
		listener.onAction(action);
	}

	private boolean isExpanded() {
		// Settling and dragging count as expanded, so a toggle tap mid-motion hides the sheet.
		return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED
				|| behavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED
				|| behavior.getState() == BottomSheetBehavior.STATE_SETTLING
				|| behavior.getState() == BottomSheetBehavior.STATE_DRAGGING;
	}

	private void animateDim(boolean show) {
		float targetDimAlpha = show ? 1f : 0f;
		// While the sheet is shown, the panel fades to 42%, the same value the slide reaches at
		// offset 1 (1 - 0.58); the scrim is set GONE only after its fade-out ends.
		float targetBottomAlpha = show ? 0.42f : 1f;
		if (show) {
			dimView.setVisibility(View.VISIBLE);
		}
		dimView.animate()
				.alpha(targetDimAlpha)
				.setDuration(180)
				.withEndAction(() -> {
					if (!show) {
						dimView.setVisibility(View.GONE);
					}
				})
				.start();
		bottomPanel.animate()
				.alpha(targetBottomAlpha)
				.setDuration(180)
				.start();
	}

	private void applySlideOffset(float slideOffset) {
		// At offset 0 with the sheet neither open nor moving, nothing changes and animateDim keeps
		// control; e.g. offset 0.5 gives scrim alpha 0.5 and panel alpha 1 - 0.29 = 0.71.
		if (slideOffset <= 0f && !isExpanded()) {
			return;
		}
		dimView.setVisibility(View.VISIBLE);
		dimView.setAlpha(slideOffset);
		bottomPanel.setAlpha(1f - slideOffset * 0.58000004f);
	}

	private void updateCardElevation(boolean expanded) {
		// True restores the elevation captured at construction; false flattens the card.
		card.setCardElevation(expanded ? cardElevation : 0f);
	}

	private void updateListPadding() {
		// A height of 0 before layout leaves just the captured base; e.g. a base of 8 px with a
		// 120 px panel gives 128 px.
		int panelHeight = Math.max(bottomPanel.getHeight(), 0);
		int bottomPadding = listPaddingBottom + panelHeight;
		list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), bottomPadding);
	}

	private float dpToPx(float dp) {
		return dp * rootView.getResources().getDisplayMetrics().density;
	}
}
