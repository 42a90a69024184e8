/*
 * Starts a TapTargetView sequence over views found by id in the given activity, and passes the
 * library's events to the caller's listener.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import org.evvora.autocaptions.R;

/**
 * One-time guided tours that point at a screen's views.
 */
public final class TutorialHelper {
    private TutorialHelper() {
    }

    /** The recognition screen's progress and cancel button, one after the other. */
    public static void showRecognizeTutorial(Activity activity, TapTargetSequence.Listener listener) {
        // The activity's layout must already hold both ids, because they are looked up at this
        // moment. Targets show in this order, and with continueOnCancel a cancelled target moves
        // on to the next one.
        new TapTargetSequence(activity)
                .targets(
                        TapTarget.forView(activity.findViewById(R.id.progressBarRecognize),
                                activity.getString(R.string.tutorial_recognize_progress_title),
                                activity.getString(R.string.tutorial_recognize_progress_text)),
                        TapTarget.forView(activity.findViewById(R.id.buttonCancel),
                                activity.getString(R.string.tutorial_recognize_cancel_title),
                                activity.getString(R.string.tutorial_recognize_cancel_text)))
                .continueOnCancel(true)
                .listener(listener)
                .start();
    }
}
