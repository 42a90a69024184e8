/*
 * Switches a result screen between a normal and a fullscreen layout by rewriting ConstraintLayout
 * constraints for the preview card, the controls row and an optional subtitle actions card.
 * applyFullscreenLayout records the mode, sets bar and export visibility, builds a ConstraintSet
 * from the current root, connects and sizes the views for the mode, applies it and then updates
 * the icon and system bars. Margins come from small helpers that read the compact, largeScreen,
 * fullscreen and actionsVisible fields at call time, so setDense and setCompact must run before
 * applyFullscreenLayout to take effect. The preview top margin is also written directly to the
 * card's layout params, and a caller-supplied Runnable runs last.
 */
package org.evvora.autocaptions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.card.MaterialCardView;

final class VideoResultLayout {

    private final Activity activity;
    private final ConstraintLayout root;
    private final MaterialCardView previewCard;
    private final View subtitleEditor;
    private final View bottomBar;
    private final HorizontalScrollView exportActions;
    private final MaterialCardView subtitleActionsCard;
    private final ImageButton fullscreenButton;
    /**
     * fullscreen and actionsVisible are written at the start of applyFullscreenLayout and read by
     * the margin helpers, so they must be set before any margin is computed.
     */
    private boolean fullscreen = false;
    private boolean actionsVisible = false;
    private boolean compact = false;
    /**
     * When true, the helpers pick the smaller margin of each pair.
     */
    private boolean largeScreen = false;

    VideoResultLayout(Activity activity,
                      ConstraintLayout root,
                      MaterialCardView previewCard,
                      View subtitleEditor,
                      View bottomBar,
                      HorizontalScrollView exportActions,
                      MaterialCardView subtitleActionsCard,
                      ImageButton fullscreenButton) {
        this.activity = activity;
        this.root = root;
        this.previewCard = previewCard;
        this.subtitleEditor = subtitleEditor;
        this.bottomBar = bottomBar;
        this.exportActions = exportActions;
        this.subtitleActionsCard = subtitleActionsCard;
        this.fullscreenButton = fullscreenButton;
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    void setDense(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    void setCompact(boolean compact) {
        this.compact = compact;
    }

    void setControlsHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        // Writes visibility only when it differs from the current value.
        if (subtitleEditor.getVisibility() != visibility) {
            subtitleEditor.setVisibility(visibility);
        }
    }

    void applyFullscreenLayout(boolean fullscreenMode,
                               boolean subtitleActionsVisible,
                               boolean controlsHidden,
                               int statusTopInset,
                               Runnable applyPreviewTopMargin) {
        fullscreen = fullscreenMode;
        actionsVisible = subtitleActionsVisible;
        bottomBar.setVisibility(fullscreenMode ? View.GONE : View.VISIBLE);
        exportActions.setVisibility(fullscreenMode ? View.GONE : View.VISIBLE);
        setControlsHidden(controlsHidden);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current constraints keeps every link this method does not change.
        constraintSet.clone(root);
        // The actions card's vertical links are removed in both modes, so stale links from an
        // earlier fullscreen call do not remain; outside fullscreen the card is left with no
        // vertical constraint.
        if (subtitleActionsCard != null) {
            constraintSet.clear(
                    R.id.cardVideoResultSubtitleEditorActions,
                    ConstraintSet.TOP
            );
            constraintSet.clear(
                    R.id.cardVideoResultSubtitleEditorActions,
                    ConstraintSet.BOTTOM
            );
        }
        if (fullscreenMode) {
            constraintSet.connect(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
            );
            constraintSet.connect(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
            );
            // With the actions card shown, the preview, the card and the controls are stacked top
            // to bottom, and the preview's bottom margin is the gap above the card.
            if (actionsVisible && subtitleActionsCard != null) {
                constraintSet.connect(
                        R.id.cardVideoResultPreview,
                        ConstraintSet.BOTTOM,
                        R.id.cardVideoResultSubtitleEditorActions,
                        ConstraintSet.TOP
                );
                constraintSet.connect(
                        R.id.cardVideoResultSubtitleEditorActions,
                        ConstraintSet.TOP,
                        R.id.cardVideoResultPreview,
                        ConstraintSet.BOTTOM
                );
                constraintSet.connect(
                        R.id.cardVideoResultSubtitleEditorActions,
                        ConstraintSet.BOTTOM,
                        R.id.layoutVideoResultControls,
                        ConstraintSet.TOP
                );
                constraintSet.setMargin(
                        R.id.cardVideoResultSubtitleEditorActions,
                        ConstraintSet.TOP,
                        actionsTopMargin()
                );
                constraintSet.setMargin(
                        R.id.cardVideoResultSubtitleEditorActions,
                        ConstraintSet.BOTTOM,
                        actionsBottomMargin()
                );
                constraintSet.setMargin(
                        R.id.cardVideoResultPreview,
                        ConstraintSet.BOTTOM,
                        subtitleTopMargin(true)
                );
            } else {
                constraintSet.connect(
                        R.id.cardVideoResultPreview,
                        ConstraintSet.BOTTOM,
                        R.id.layoutVideoResultControls,
                        ConstraintSet.TOP
                );
                constraintSet.setMargin(
                        R.id.cardVideoResultPreview,
                        ConstraintSet.BOTTOM,
                        subtitleTopMargin(false)
                );
            }
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.TOP,
                    previewTopMargin(statusTopInset)
            );
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.START,
                    previewSideMarginFullscreen()
            );
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.END,
                    previewSideMarginFullscreen()
            );
            constraintSet.setMargin(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.START,
                    controlsStartMarginFullscreen()
            );
            constraintSet.setMargin(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.END,
                    controlsEndMarginFullscreen()
            );
            constraintSet.setMargin(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.BOTTOM,
                    controlsBottomMarginFullscreen()
            );
        } else {
            constraintSet.connect(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
            );
            constraintSet.connect(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.BOTTOM,
                    R.id.layoutVideoResultControls,
                    ConstraintSet.TOP
            );
            // Outside fullscreen the controls sit above the export actions row, which is visible
            // again.
            constraintSet.connect(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.BOTTOM,
                    R.id.layoutVideoResultExportActions,
                    ConstraintSet.TOP
            );
            // Outside fullscreen the preview's top margin equals the status bar inset.
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.TOP,
                    statusTopInset
            );
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.START,
                    previewSideMargin()
            );
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.END,
                    previewSideMargin()
            );
            constraintSet.setMargin(
                    R.id.cardVideoResultPreview,
                    ConstraintSet.BOTTOM,
                    previewBottomMargin()
            );
            constraintSet.setMargin(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.START,
                    controlsStartMargin()
            );
            constraintSet.setMargin(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.END,
                    controlsEndMargin()
            );
            constraintSet.setMargin(
                    R.id.layoutVideoResultControls,
                    ConstraintSet.BOTTOM,
                    controlsBottomMargin()
            );
        }
        // applyTo rewrites the root's constraints and margins; the following call writes the top
        // margin to the card's layout params again, and it only changes them if the value differs.
        constraintSet.applyTo(root);
        applyPreviewTopMargin(statusTopInset);

        fullscreenButton.setImageResource(fullscreenMode
                ? R.drawable.ic_video_result_fullscreen_exit
                : R.drawable.ic_video_result_fullscreen);
        fullscreenButton.setContentDescription(activity.getString(
                fullscreenMode ? R.string.video_result_exit_fullscreen : R.string.video_result_fullscreen));

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // When a controller is returned, system bars are hidden in fullscreen and shown again
        // otherwise.
        if (controller != null) {
            controller.setSystemBarsBehavior(2);
            if (fullscreenMode) {
                controller.hide(WindowInsetsCompat.Type.systemBars());
            } else {
                controller.show(WindowInsetsCompat.Type.systemBars());
            }
        }

        // The caller's hook runs last, after constraints, icon and system bars are updated.
        applyPreviewTopMargin.run();
    }

    void applyPreviewTopMargin(int topMarginPx) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewCard.getLayoutParams();
        // Example with density 3: fullscreen, not compact and not large gives dp(18)=54 whatever
        // the inset; outside fullscreen the inset is returned unchanged.
        int targetTopMargin = previewTopMargin(topMarginPx);
        if (params.topMargin != targetTopMargin) {
            params.topMargin = targetTopMargin;
            previewCard.setLayoutParams(params);
        }
    }

    private int previewSideMarginFullscreen() {
        // Compact screens use no side margin, so the preview spans the full width.
        if (compact) {
            return 0;
        }
        return dp(largeScreen ? 10 : 14);
    }

    private int previewTopMargin(int topMarginPx) {
        if (!fullscreen) {
            return topMarginPx;
        }
        // In compact fullscreen with actions shown, the top gap shrinks to 2dp or 4dp to leave
        // room for the actions card.
        if (compact && actionsVisible) {
            return dp(largeScreen ? 2 : 4);
        }
        return dp(largeScreen ? 12 : 18);
    }

    private int controlsStartMarginFullscreen() {
        return dp(largeScreen ? 12 : 20);
    }

    private int controlsEndMarginFullscreen() {
        return dp(largeScreen ? 10 : 12);
    }

    private int controlsBottomMarginFullscreen() {
        return dp(largeScreen ? 14 : 22);
    }

    private int previewSideMargin() {
        if (compact) {
            return 0;
        }
        return dp(largeScreen ? 20 : 28);
    }

    private int previewBottomMargin() {
        return dp(largeScreen ? 8 : 12);
    }

    private int controlsStartMargin() {
        return dp(largeScreen ? 14 : 28);
    }

    private int controlsEndMargin() {
        return dp(largeScreen ? 12 : 16);
    }

    private int controlsBottomMargin() {
        return dp(largeScreen ? 10 : 18);
    }

    /**
     * Used as the preview's bottom margin. With the actions card below it the margin is 0 unless
     * compact, for example dp(8)=24 at density 3 on a compact, non-large screen.
     */
    private int subtitleTopMargin(boolean subtitleEditorVisible) {
        if (subtitleEditorVisible) {
            if (compact) {
                return dp(largeScreen ? 4 : 8);
            }
            return 0;
        }
        return dp(largeScreen ? 8 : 12);
    }

    private int actionsBottomMargin() {
        return dp(largeScreen ? 10 : 18);
    }

    private int actionsTopMargin() {
        // Only compact screens get a gap between the preview and the actions card.
        if (compact) {
            return dp(largeScreen ? 6 : 10);
        }
        return 0;
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds, for example dp(10) at density 2.75 is 27.5, which
        // rounds to 28.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
