/*
 * Drives an in-editor feedback card. Edits reported through onTokenChanged build per-session
 * statistics, and once the cooldown and FeedbackPolicy allow it, a delayed check on the
 * main-thread Handler shows the card with like and dislike buttons, then hides it after a timeout.
 * Nothing is scheduled until onSessionStarted marks the panel active, and both session methods
 * clear the statistics and the card. A dislike swaps in three reason toggles, each sending its own
 * analytics event. Shows and responses are stored as FeedbackStore timestamps that FeedbackPolicy
 * reads on later checks.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;

/**
 * Owns the feedback card state, timers, and feedback analytics.
 *
 * <p>This class computes {@link FeedbackPolicy.FeedbackSignals} on demand from live session fields
 * and rechecks eligibility when it detects a state transition. In other words, callers notify the
 * panel about edit-session changes and lifecycle transitions, and the panel itself decides when the
 * card becomes eligible to appear.
 */
final class FeedbackPanel {
    /**
     * Stroke for unselected reason buttons; selected ones are filled and stroked in solid white.
     */
    private static final int STROKE_COLOR = Color.parseColor("#33FFFFFF");

    /**
     * The label is sent as the reason property of the feedback_dislike_reason event.
     */
    private enum DislikeReason {
        WRONG_WORDS("wrong_words"),
        MISSED_WORDS("missed_words"),
        MISSPELLED_WORDS("misspelled_words");

        private final String label;

        DislikeReason(String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }
    }

    /**
     * Supplies the languages and video duration added to each event; unknown languages and
     * non-positive durations are left out.
     */
    interface SessionInfo {
        String getOriginalLanguage();

        String getTranslatedLanguage();

        long getVideoDuration();
    }

    private final View anchorView;
    private final View bottomView;
    private final MaterialCardView card;
    private final View normalPanel;
    private final View reasonPanel;
    private final AppCompatImageButton likeButton;
    private final AppCompatImageButton dislikeButton;
    private final MaterialButton wrongWordsButton;
    private final MaterialButton missedWordsButton;
    private final MaterialButton misspelledWordsButton;
    /**
     * All timers post to the main looper, so callbacks run on the UI thread alongside the view
     * updates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SessionInfo sessionInfo;
    /**
     * Holds the times of the last show, like and dislike; it is read on every eligibility check.
     */
    private final FeedbackStore cooldown;

    /**
     * True between onSessionStarted and onSessionEnded; while false, edits never schedule the
     * card.
     */
    private boolean active = false;
    /**
     * 0 means no edit yet in this session; the two-second delay is counted from the first edit.
     */
    private long sessionStart = 0L;
    private int editCount = 0;
    private boolean usedLineBreak = false;
    private int lineIndex = -1;

    /**
     * Neither shown nor responded is reset by any method here, so once the card has been shown or
     * answered this instance never schedules it again.
     */
    private boolean shown = false;
    private boolean responded = false;
    private boolean panelOpen = false;
    /**
     * True while showRunnable is pending, so repeated edits do not stack several delayed shows;
     * cleared when it runs or when the card is dismissed or reset.
     */
    private boolean hideScheduled = false;
    /**
     * Line captured when the card appears, so events keep naming it even if later edits move
     * lineIndex; -1 falls back to lineIndex.
     */
    private int selectedLine = -1;
    private final EnumSet<DislikeReason> dislikedReasons = EnumSet.noneOf(DislikeReason.class);

    private final Runnable showRunnable = () -> {
        hideScheduled = false;
        showIfEligible();
    };

    private final Runnable hideRunnable = this::dismissCard;

    FeedbackPanel(
            Context context,
            View anchorView,
            View bottomView,
            MaterialCardView card,
            View normalPanel,
            View reasonPanel,
            AppCompatImageButton likeButton,
            AppCompatImageButton dislikeButton,
            MaterialButton wrongWordsButton,
            MaterialButton missedWordsButton,
            MaterialButton misspelledWordsButton,
            SessionInfo sessionInfo
    ) {
        this.anchorView = anchorView;
        this.bottomView = bottomView;
        this.card = card;
        this.normalPanel = normalPanel;
        this.reasonPanel = reasonPanel;
        this.likeButton = likeButton;
        this.dislikeButton = dislikeButton;
        this.wrongWordsButton = wrongWordsButton;
        this.missedWordsButton = missedWordsButton;
        this.misspelledWordsButton = misspelledWordsButton;
        this.sessionInfo = sessionInfo;
        this.cooldown = new FeedbackStore(context);
        bindListeners();
    }

    /** Resets the per-session edit statistics. */
    private void resetSession() {
        sessionStart = 0L;
        editCount = 0;
        usedLineBreak = false;
    }

    private void scheduleHide(long delay) {
        // Removing first makes each call restart the timeout instead of queuing a second hide.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delay);
    }

    /**
     * Arms the delayed eligibility check when the card may appear, no sooner than two seconds
     * after the session's first edit.
     */
    private void maybeScheduleShow(long now) {
        if (panelOpen || hideScheduled) {
            return;
        }
        // When the cooldown blocks, nothing is scheduled and the next edit tries again.
        if (!FeedbackPolicy.isAllowedAt(now, cooldown.load())) {
            return;
        }
        if (shown || responded || !active) {
            return;
        }
        // Example: first edit at 10000 and this edit at 10500 give minTime 12000 and delay 1500;
        // an edit at 13000 gives delay 0.
        long minTime = sessionStart + 2 * 1000L;
        long delay = Math.max(0L, minTime - now);
        hideScheduled = true;
        // The final decision is left to showIfEligible, which rechecks the policy with the state
        // at the moment the delay ends.
        handler.postDelayed(showRunnable, delay);
    }

    private void showCard() {
        if (card == null) {
            return;
        }
        // Stops a pending hide and any running fade before the card restarts from alpha 0.
        handler.removeCallbacks(hideRunnable);
        card.animate().cancel();
        card.setVisibility(View.VISIBLE);
        card.setAlpha(0f);
        // Posting lets the card be measured first; positionCard does nothing while sizes are still
        // zero.
        card.post(() -> {
            positionCard();
            card.animate().alpha(1f).setDuration(160).start();
        });
        // Set before the fade-in ends, so button clicks are accepted at once.
        panelOpen = true;
    }

    private void showNormalPanel() {
        // Clearing here and in showReasonPanel means a reopened reason panel starts with nothing
        // selected.
        dislikedReasons.clear();
        if (normalPanel != null) {
            normalPanel.setVisibility(View.VISIBLE);
        }
        if (reasonPanel != null) {
            reasonPanel.setVisibility(View.GONE);
        }
        refreshButtons();
    }

    private void showReasonPanel() {
        dislikedReasons.clear();
        if (normalPanel != null) {
            normalPanel.setVisibility(View.GONE);
        }
        if (reasonPanel != null) {
            reasonPanel.setVisibility(View.VISIBLE);
        }
        refreshButtons();
        // Reposition once the reason panel has been laid out.
        if (card != null) {
            card.post(this::positionCard);
        }
    }

    private void styleButton(MaterialButton button, boolean selected) {
        if (button == null) {
            return;
        }
        button.setStrokeWidth(toPixels(1));
        button.setTextColor(selected ? Color.BLACK : Color.WHITE);
        button.setStrokeColor(ColorStateList.valueOf(selected ? Color.WHITE : STROKE_COLOR));
        button.setBackgroundTintList(ColorStateList.valueOf(selected ? Color.WHITE : Color.TRANSPARENT));
    }

    private void refreshButtons() {
        styleButton(wrongWordsButton, dislikedReasons.contains(DislikeReason.WRONG_WORDS));
        styleButton(missedWordsButton, dislikedReasons.contains(DislikeReason.MISSED_WORDS));
        styleButton(misspelledWordsButton, dislikedReasons.contains(DislikeReason.MISSPELLED_WORDS));
    }

    private void bindListeners() {
        if (likeButton != null) {
            likeButton.setOnClickListener(view -> onLikeClicked());
        }
        if (dislikeButton != null) {
            dislikeButton.setOnClickListener(view -> onDislikeClicked());
        }
        if (wrongWordsButton != null) {
            wrongWordsButton.setOnClickListener(view -> onDislikeReason(DislikeReason.WRONG_WORDS));
        }
        if (missedWordsButton != null) {
            missedWordsButton.setOnClickListener(view -> onDislikeReason(DislikeReason.MISSED_WORDS));
        }
        if (misspelledWordsButton != null) {
            misspelledWordsButton.setOnClickListener(view -> onDislikeReason(DislikeReason.MISSPELLED_WORDS));
        }
        if (anchorView != null) {
            // Keeps the card centred when the anchor's layout changes while it is open.
            anchorView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (panelOpen) {
                    positionCard();
                }
            });
        }
    }

    /**
     * Numbers and booleans are stored as strings; optional properties are simply absent when
     * unknown.
     */
    private Map<String, Object> buildEventParams(String reason) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("source_screen", "word_editor");
        event.put("session_edit_count", String.valueOf(editCount));
        event.put("used_line_break_in_session", String.valueOf(usedLineBreak));

        String originalLanguage = sessionInfo.getOriginalLanguage();
        if (isKnownValue(originalLanguage)) {
            event.put("language_original", originalLanguage);
        }
        String translatedLanguage = sessionInfo.getTranslatedLanguage();
        if (isKnownValue(translatedLanguage)) {
            event.put("language_translated", translatedLanguage);
        }

        long videoDuration = sessionInfo.getVideoDuration();
        if (videoDuration > 0) {
            event.put("video_duration", String.valueOf(videoDuration));
        }

        int targetLineIndex = selectedLine >= 0 ? selectedLine : lineIndex;
        if (targetLineIndex >= 0) {
            event.put("line_index", String.valueOf(targetLineIndex));
            event.put("subtitle_index", String.valueOf(targetLineIndex));
        }

        // Null for the show, like and dislike events, which carry no reason.
        if (!TextUtils.isEmpty(reason)) {
            event.put("reason", reason);
        }
        return event;
    }

    private int toPixels(int dp) {
        if (anchorView == null) {
            // Without an anchor, dp values are returned unscaled.
            return dp;
        }
        float density = anchorView.getResources().getDisplayMetrics().density;
        // Example: 24 dp at density 2.75 gives 66 pixels.
        return Math.round(dp * density);
    }

    /**
     * Fades out only a visible card; either path ends in resetCard, which clears panelOpen.
     */
    private void dismissCard() {
        hideScheduled = false;
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        if (card == null) {
            panelOpen = false;
            return;
        }
        card.animate().cancel();
        if (card.getVisibility() != View.VISIBLE) {
            resetCard();
            return;
        }
        card.animate()
                .alpha(0f)
                .setDuration(160)
                .withEndAction(this::resetCard)
                .start();
    }

    private void resetCard() {
        hideScheduled = false;
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        if (card != null) {
            card.animate().cancel();
            card.setAlpha(0f);
            card.setVisibility(View.GONE);
        }
        if (normalPanel != null) {
            normalPanel.setVisibility(View.VISIBLE);
        }
        if (reasonPanel != null) {
            reasonPanel.setVisibility(View.GONE);
        }
        dislikedReasons.clear();
        refreshButtons();
        panelOpen = false;
        selectedLine = -1;
    }

    private boolean isKnownValue(String value) {
        return !TextUtils.isEmpty(value) && !MediaHelper.undefinedValue.equals(value);
    }

    private void showIfEligible() {
        // All three views are required; without them nothing is shown and shown stays false.
        if (card == null || normalPanel == null || reasonPanel == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Signals come from the live fields when the delay ends, not from those present when the
        // show was scheduled.
        FeedbackPolicy.FeedbackSignals signals =
                new FeedbackPolicy.FeedbackSignals(active, shown, responded, sessionStart, editCount);
        if (!FeedbackPolicy.shouldShow(now, cooldown.load(), signals)) {
            return;
        }
        // The show is counted and its time stored before the card appears, so it counts even if
        // dismissed at once.
        shown = true;
        selectedLine = lineIndex;
        cooldown.setLastShownAt(now);
        showNormalPanel();
        showCard();
        PosthogTracker.track("feedback_shown", buildEventParams(null));
        // Auto-hides after 15 seconds unless a response reschedules or dismisses it first.
        scheduleHide(15 * 1000L);
    }

    /**
     * Records an edit in the current session and checks whether the card may be shown.
     *
     * @param editKind kind of the detected edit
     * @param editedLineIndex line index associated with the edit
     */
    void onTokenChanged(EditKind editKind, int editedLineIndex) {
        lineIndex = editedLineIndex;
        long now = System.currentTimeMillis();
        // Only the first edit of a session stamps the start; the session methods set it back to 0.
        if (sessionStart <= 0L) {
            sessionStart = now;
        }
        editCount++;
        // Only a line-break change is major, which sets usedLineBreak for the rest of the session.
        if (editKind.isMajor()) {
            usedLineBreak = true;
        }
        maybeScheduleShow(now);
    }

    /** Updates the line index reported with feedback events. */
    void setLineIndex(int index) {
        lineIndex = index;
    }

    /** Records one selected dislike reason and hides after all reasons are chosen. */
    private void onDislikeReason(DislikeReason reason) {
        if (!panelOpen) {
            return;
        }
        // A reason already selected is not toggled off; it sends no event and only restarts the
        // 5-second timeout.
        if (!dislikedReasons.add(reason)) {
            scheduleHide(5 * 1000L);
            return;
        }
        PosthogTracker.track("feedback_dislike_reason", buildEventParams(reason.getLabel()));
        refreshButtons();
        // Once all three reasons are selected the card closes at once; otherwise it hides 5
        // seconds after the last choice.
        if (dislikedReasons.size() == DislikeReason.values().length) {
            dismissCard();
        } else {
            scheduleHide(5 * 1000L);
        }
    }

    private void onDislikeClicked() {
        if (!panelOpen) {
            return;
        }
        long now = System.currentTimeMillis();
        // Marking a response blocks any further show; the card stays open on the reason panel for
        // 10 seconds.
        responded = true;
        cooldown.setLastNegativeAt(now);
        PosthogTracker.track("feedback_dislike", buildEventParams(null));
        showReasonPanel();
        scheduleHide(10 * 1000L);
    }

    private void onLikeClicked() {
        if (!panelOpen) {
            return;
        }
        long now = System.currentTimeMillis();
        responded = true;
        cooldown.setLastPositiveAt(now);
        PosthogTracker.track("feedback_like", buildEventParams(null));
        // A like needs no follow-up, so the card closes straight away.
        dismissCard();
    }

    private void positionCard() {
        if (anchorView == null || bottomView == null || card == null) {
            return;
        }
        int anchorWidth = anchorView.getWidth();
        int cardWidth = card.getWidth();
        int cardHeight = card.getHeight();
        if (anchorWidth <= 0 || cardWidth <= 0 || cardHeight <= 0) {
            return;
        }
        // Example at density 2: bottomView top 1800 and card height 300 give 1800 - 300 - 72 =
        // 1428; a bottom view near the top is clamped to 48.
        float top = Math.max(toPixels(24), bottomView.getTop() - cardHeight - toPixels(36));
        // Centres the card horizontally within the anchor's width.
        card.setX((anchorWidth - cardWidth) / 2f);
        card.setY(top);
    }

    void onSessionEnded() {
        // Session end prevents delayed `showRunnable` execution from resurrecting stale UI.
        active = false;
        lineIndex = -1;
        resetSession();
        // Also cancels both pending timers, so a delayed show cannot reopen the card after the
        // session ends.
        resetCard();
    }

    void onSessionStarted(int editorLineIndex) {
        active = true;
        lineIndex = editorLineIndex;
        resetSession();
        resetCard();
    }

    enum EditKind {
        TOKEN_TEXT_CHANGED(false),
        TOKEN_DELETED(false),
        TOKEN_MERGED(false),
        TOKEN_CASE_CHANGED(false),
        LINE_BREAK_CHANGED(true);

        private final boolean major;

        EditKind(boolean major) {
            this.major = major;
        }

        boolean isMajor() {
            return major;
        }
    }
}
