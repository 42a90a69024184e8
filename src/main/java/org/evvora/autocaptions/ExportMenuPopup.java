/*
 * Shows a small popup of export actions for a video result, placed just above a trigger view and
 * kept inside an anchor view. The show method dismisses any earlier popup, inflates the menu,
 * binds each button through configureButton and measures the content. It then computes offsets
 * relative to the anchor and shows a focusable popup. The popupWindow field holds the live popup
 * and is cleared by its dismiss listener, so isShowing and dismiss follow the real window state.
 * Each button closes the popup before running its ExportMenuActions callback.
 */
package org.evvora.autocaptions;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButton;

final class ExportMenuPopup {

    /**
     * Callbacks for the four menu buttons; dubAudio can only be reached when show is called with
     * cloudDubAvailable true, because the dub button is hidden otherwise.
     */
    interface ExportMenuActions {
        void exportVideo();
        void saveSrt();
        void saveText();
        void dubAudio();
    }

    private final Activity activity;
    private final View anchorView;
    /**
     * Null while no popup is on screen; set at the end of show and reset by the dismiss listener.
     */
    private PopupWindow popupWindow;

    ExportMenuPopup(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    void show(View triggerView, int topBoundary, boolean cloudDubAvailable, ExportMenuActions actions) {
        // Closes any popup that is already open, so at most one menu exists per instance.
        dismiss();

        // Inflated with no parent, so the root's layout params are not applied; the size comes
        // only from the measure call below.
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_video_result_export_actions_menu, null, false);
        MaterialButton videoButton = content.findViewById(R.id.buttonVideoResultExportMenuVideo);
        MaterialButton srtButton = content.findViewById(R.id.buttonVideoResultExportMenuSaveSrt);
        MaterialButton textButton = content.findViewById(R.id.buttonVideoResultExportMenuSaveText);
        MaterialButton dubButton = content.findViewById(R.id.buttonVideoResultExportMenuDubAudio);

        configureButton(videoButton, R.string.video_result_export_video_with_subtitles,
                R.drawable.ic_video_result_export_video, actions::exportVideo);
        configureButton(
                srtButton,
                R.string.save_srt_file,
                R.drawable.ic_video_result_export_srt,
                () -> actions.saveSrt()
        );
        configureButton(
                textButton,
                R.string.save_txt_file,
                R.drawable.ic_video_result_export_text,
                () -> actions.saveText()
        );
        if (cloudDubAvailable) {
            dubButton.setVisibility(View.VISIBLE);
            configureButton(
                    dubButton,
                    R.string.video_result_export_dub_audio,
                    R.drawable.ic_video_result_export_dub,
                    () -> actions.dubAudio()
            );
        } else {
            dubButton.setVisibility(View.GONE);
        }

        // AT_MOST specs cap the menu at the anchor's size while letting it wrap its content, so
        // popupWidth and popupHeight are the real sizes used for placement.
        int widthSpecForContent = View.MeasureSpec.makeMeasureSpec(anchorView.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpecForContent = View.MeasureSpec.makeMeasureSpec(anchorView.getHeight(), View.MeasureSpec.AT_MOST);
        content.measure(widthSpecForContent, heightSpecForContent);

        int popupWidth = content.getMeasuredWidth();
        int popupHeight = content.getMeasuredHeight();

        int triggerLocationInWindow[] = new int[2];

        int rootLocationInWindow[] = new int[2];
        triggerView.getLocationInWindow(triggerLocationInWindow);
        anchorView.getLocationInWindow(rootLocationInWindow);

        // Lines up the popup's right edge with the trigger's right edge, in coordinates relative
        // to the anchor. Example with dp(12)=24: trigger at x=1000, width 100, popup 400, anchor
        // 1080 gives 700, then clamped to maxX=1080-400-24=656.
        int xOffset = triggerLocationInWindow[0] - rootLocationInWindow[0] + triggerView.getWidth() - popupWidth;
        int offsetMargin = dp(12);
        // If the popup is wider than the anchor minus both margins, maxX is raised to the margin,
        // so the popup starts at the left margin and may overflow on the right.
        int maxX = Math.max(offsetMargin, anchorView.getWidth() - popupWidth - offsetMargin);
        xOffset = Math.max(offsetMargin, Math.min(xOffset, maxX));

        // Places the popup's bottom 10dp above the trigger's top, but never higher than 12dp below
        // topBoundary.
        int yOffset = triggerLocationInWindow[1] - rootLocationInWindow[1] - popupHeight - dp(10);
        yOffset = Math.max(topBoundary + dp(12), yOffset);

        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setElevation(dp(12));
        popup.setOnDismissListener(() -> popupWindow = null);
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset);
        // Stored only after showAtLocation, so the field refers to a window that is actually on
        // screen.
        popupWindow = popup;
    }

    private void configureButton(MaterialButton button, int labelRes, int iconRes, Runnable action) {
        button.setText(labelRes);
        button.setIconResource(iconRes);
        button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
        button.setIconPadding(dp(10));
        button.setIconSize(dp(20));
        button.setIconTint(ColorStateList.valueOf(button.getCurrentTextColor()));
        // Dismisses first, then runs the action, so whatever the action opens appears with the
        // menu already closed.
        button.setOnClickListener(view -> {
            dismiss();
            action.run();
        });
    }

    private int dp(int value) {
        // Rounds dp to whole pixels, for example dp(12) at density 2.625 is 31.5, which rounds to
        // 32.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
