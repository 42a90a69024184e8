/*
 * Shows a finished captioned video with its captions drawn over a preview, lets the user pick a
 * style preset, edit lines, words and timings, and export the result. loadSession picks a loader
 * from the intent's source extra, and each loader fills segments, styleOptions, videoSize and a
 * ResultKeeper before initializeSession. Player callbacks drive refreshUi, which updates the time
 * labels and seek bar, follows the playing line in edit mode and redraws the overlay through
 * CaptionLookup. Line edits go through SegmentOps with segmentHost and come back through
 * applyEditResult. enterEditMode snapshots the lines so a discard can restore them, and
 * persistSession writes everything to the ResultKeeper and refreshes the copy that presets start
 * from. Layout work is mostly posted to stageFrame so it runs after the views have sizes.
 */
package org.evvora.autocaptions;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import kotlin.Triple;

import org.evvora.autocaptions.utils.ActivityRefresher;
import org.evvora.autocaptions.utils.AppConfig;
import org.evvora.autocaptions.utils.AwesomeTextView;
import org.evvora.autocaptions.utils.CaptionsUtils;
import org.evvora.autocaptions.utils.EditTracker;
import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.PresetUtils;
import org.evvora.autocaptions.utils.ProgressDialogHelper;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordChecks;
import org.evvora.autocaptions.utils.RecordCopier;
import org.evvora.autocaptions.utils.RecordFactory;
import org.evvora.autocaptions.utils.RecordFormatter;
import org.evvora.autocaptions.utils.RecordMerger;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.SessionStore;
import org.evvora.autocaptions.utils.TranscriptUtils;
import org.evvora.autocaptions.utils.SubtitleRecordUtils;
import org.evvora.autocaptions.utils.TranscriptMerger;

import ui.videoresult.ActivityVideoResultBinding;
import ui.videoresult.SubtitleActionsMenuBinding;
import ui.videoresult.SubtitleEditorBarBinding;
import ui.videoresult.VideoResultBinding;
import ui.videoresult.VideoResultControlsBinding;
import ui.videoresult.VideoResultPresetsBinding;
import ui.videoresult.WordEditorOverlayBinding;

import app.subtitles.SubtitleExport;
import app.subtitles.SubtitleFormat;

public class VideoResultActivity extends AppCompatActivity {
	// Non-static segment editing context
	private final SegmentOps.SegmentHost segmentHost = new SegmentOps.SegmentHost() {
		@Override
		public void prepareRecord(Record record) {
			SubtitleRecordUtils.normalizeRecord(record);
		}

		@Override
		public Record copyRecord(Record record) {
			return RecordFactory.copyRecord(record);
		}

		@Override
		public Record createToken(Record record, String text, double start, double end) {
			return SubtitleRecordUtils.newWordRecord(record, text, start, end);
		}

		@Override
		public void setTokens(Record record, List words, double start, double end) {
			SubtitleRecordUtils.setWordsAndTimes(record, words, start, end);
		}

		@Override
		public ArrayList copyRecords(List records) {
			return RecordFactory.copyList(records);
		}

		@Override
		public ArrayList copyTokens(List records) {
			return RecordFactory.copyList(records);
		}
	};

	/**
	 * Each code tells onActivityResult which launched screen is answering, so the five values must
	 * stay distinct.
	 */
	private static final int REQUEST_PREVIEW = 7104;
	private static final int REQUEST_SRT = 7105;
	private static final int REQUEST_TXT = 7106;
	private static final int REQUEST_AUDIO_DUB = 7107;
	private static final int REQUEST_EDIT_RECORD = 7103;

	/**
	 * Runs on the main looper, so everything posted here, including the hint hide and the subtitle
	 * export, can touch views directly.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ActivityVideoResultBinding activityBinding;
	private VideoResultBinding videoBinding;
	private VideoResultControlsBinding controlsBinding;
	private VideoResultPresetsBinding presetsBinding;
	private WordEditorOverlayBinding wordEditorBinding;
	private SubtitleEditorBarBinding editorBarBinding;
	private ConstraintLayout rootLayout;
	private MaterialCardView videoCard;
	private FrameLayout stageFrame;
	private FrameLayout contentFrame;
	private View topGlowView;
	private View bottomShadowView;
	private HorizontalScrollView presetsScroll;
	private LinearLayout presetRow;
	private LinearLayout presetRowExpanded;
	private ImageView backdropView;
	private ImageView playOverlay;
	private ProgressBar loadingProgress;
	private TextView statusText;
	private TextView hintText;
	private View touchTargetView;
	private TextView currentTimeText;
	private TextView durationText;
	private TextureView previewSurface;
	private AwesomeTextView subtitleText;
	private SubtitleStrokeTextView legacySubtitleText;
	private OverlayView subtitleOverlay;
	private final CaptionLookup captionLookup = new CaptionLookup();
	private FrameLayout subtitleEditorOverlay;
	private MaterialCardView editorSheetCard;
	private LinearLayout editorSheetContent;
	private MaterialCardView subtitleActionsCard;
	private RecyclerView subtitleEditorList;
	private ConstraintLayout trimContainer;
	private FrameLayout wordEditorRoot;
	private MaterialCardView wordEditorCard;
	private SubtitleTokenFlowLayout tokenFlowLayout;
	private SeekBar seekBar;
	private MaterialCardView exportActionsCard;
	private MaterialButton createVideoButton;
	private MaterialButton exportMoreButton;
	private View exportDivider;
	private MaterialButton discardButton;
	private MaterialButton saveButton;
	private MaterialCardView backCard;
	private ImageButton backButton;
	private ImageButton playPauseButton;
	private ImageButton previewToggleButton;
	/**
	 * Filled once by bindPresetCards; read for click listeners, selection strokes and card sizing.
	 */
	private final EnumMap<RecordChecks.Preset, MaterialCardView> presetCards = new EnumMap<>(RecordChecks.Preset.class);
	/**
	 * The wrapper views that fillPresetRow moves between the top and bottom preset rows.
	 */
	private final EnumMap<RecordChecks.Preset, View> presetItems = new EnumMap<>(RecordChecks.Preset.class);
	private Uri videoUri;
	private Uri srtUri;
	private ResultKeeper resultKeeper;
	private FrameSize videoSize;
	private String resultName;
	/**
	 * Both languages stay at the undefined marker until a loader reads them; they feed the dub
	 * check and the feedback panel.
	 */
	private String originalLanguage = MediaHelper.undefinedValue;
	private String translatedLanguage = MediaHelper.undefinedValue;
	/**
	 * Live caption lines in play order, held as a raw list and cast to Record at each use; every
	 * edit, preset and export works on this list.
	 */
	private ArrayList segments = new ArrayList<>();
	/**
	 * Copy of segments taken by initializeSession and every persistSession; applyPreset restarts
	 * from it so one preset does not stack on top of another.
	 */
	private ArrayList snapshotSegments = new ArrayList<>();
	/**
	 * Style map that always holds a size index (0 keeps the video's own frame, n > 0 picks export
	 * preset n - 1) and a background color, once it has gone through withDefaultStyle.
	 */
	private HashMap styleOptions = new HashMap<>();
	private RecordChecks.Preset currentPreset;
	/**
	 * Gates the line list, the trim panel, the follow-playback logic in refreshUi and the styled
	 * overlay copy.
	 */
	private boolean editMode = false;
	/**
	 * True from openEditorActivity until onStart or the edit result; refreshUi does nothing
	 * meanwhile, and the player is told a seek is pending.
	 */
	private boolean launchingEditor = false;
	/**
	 * Fullscreen state saved by enterEditMode so exitEditMode can put it back.
	 */
	private boolean actionsWereVisible = false;
	/**
	 * Set by any line edit or timing change and cleared on enter, save and exit; back asks for
	 * confirmation only while it is true.
	 */
	private boolean dirty = false;
	private int topInset = 0;
	/**
	 * Both indexes use -1 for none; selectedIndex is the highlighted line and pendingIndex is the
	 * line shown expanded with its menu buttons.
	 */
	private int selectedIndex = -1;
	private int pendingIndex = -1;
	/**
	 * Which lines the adapter reported as ellipsized; cleared before each full rebind so stale
	 * flags never outlive a relayout.
	 */
	private final SparseBooleanArray flaggedLines = new SparseBooleanArray();
	/**
	 * Pixel width of the formatted duration label, -1 until first measured; the adapter reads it
	 * to size time text.
	 */
	private int timeDigitsWidth = -1;
	/**
	 * Baseline taken on entering edit mode and on save; while it is empty, persistEditState writes
	 * nothing.
	 */
	private SegmentOps.Snapshot editState = SegmentOps.Snapshot.empty();
	private final Runnable hideHintRunnable = this::hideHintCard;
	private LinearLayoutManager listLayoutManager;
	private EditorLineAdapter lineAdapter;
	private PopupWindow actionsPopup;
	/**
	 * popupIndex and popupAbove name the open menu so tapping the same anchor again closes it
	 * instead of reopening it.
	 */
	private int popupIndex = -1;
	private boolean popupAbove = false;
	/**
	 * Set on leaving edit mode so the next hint request hides the hint; refreshUi clears it once
	 * playback runs.
	 */
	private boolean hidePending = false;
	private int editorIndex = -1;
	private PreviewPlayer previewPlayer;
	private VideoResultLayout videoLayout;
	private ExportMenuPopup exportMenu;
	private SubtitleTokenEditor subtitleEditor;
	private TrimController trimTimeline;
	/**
	 * Read from AppConfig in setupOverlay; picks which overlay class and which caption view is
	 * used.
	 */
	private boolean useNewEditor;
	/**
	 * True only inside closeTrim(false), which keeps the trim cancel callback from showing the
	 * controls again.
	 */
	private boolean suppressPreview = false;
	/**
	 * Visibility change and seek time that setControlsHidden records and applyPendingControlsState
	 * applies after the editor sheet has been laid out; null means nothing waits.
	 */
	private Boolean pendingControlsHidden = null;
	private Long pendingSeekMs = null;
	/**
	 * Null until updateCompactLayout first runs, so the first call always counts as a change.
	 */
	private Boolean lastCompact;

	/**
	 * Sets the export card's side and bottom margins, 20 and 8 dp when compact and 36 and 10 dp
	 * otherwise, and writes layout params only when a value differs, which avoids needless layout
	 * requests.
	 */
	private void applyExportCardSizes(boolean compact) {
		if (exportActionsCard == null) {
			return;
		}
		ViewGroup.LayoutParams params = exportActionsCard.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
			int side = dpToPx(compact ? 20 : 36);
			int bottom = dpToPx(compact ? 8 : 10);
			if (lp.leftMargin != side || lp.rightMargin != side || lp.bottomMargin != bottom) {
				lp.leftMargin = side;
				lp.rightMargin = side;
				lp.bottomMargin = bottom;
				exportActionsCard.setLayoutParams(lp);
			}
		}
		applyCardStyles(exportActionsCard, createVideoButton, exportMoreButton, exportDivider, compact);
	}

	/**
	 * Whole seconds only, with negatives shown as zero; for example 65,000 ms gives 01:05 and
	 * 3,725,000 ms gives 1:02:05, the hour field appearing only from one hour up.
	 */
	private String formatTimestamp(long timeMs) {
		long totalSeconds = Math.max(0L, timeMs / 1000L);
		long hours = totalSeconds / 3600L;
		long minutes = totalSeconds % 3600L / 60L;
		long seconds = totalSeconds % 60L;
		if (hours > 0L) {
			return String.format("%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
		}
		return String.format("%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds));
	}

	/**
	 * Returns the second child of the card's LinearLayout root, or null if the card has no such
	 * layout or child; applyCardStyles uses it as the header row whose height it sets.
	 */
	private View getCardContentRow(MaterialCardView card) {
		if (card == null || card.getChildCount() == 0) {
			return null;
		}
		View root = card.getChildAt(0);
		if (!(root instanceof LinearLayout)) {
			return null;
		}
		LinearLayout layout = (LinearLayout) root;
		return layout.getChildCount() > 1 ? layout.getChildAt(1) : null;
	}

	/**
	 * Measures the formatted duration and, only when the width changes, clears the ellipsis flags
	 * and rebinds every line, because line layout depends on this width.
	 */
	private void updateTimeDigitsWidth(long durationMs) {
		int width = measureTimeWidth(durationMs);
		if (width <= 0 || width == timeDigitsWidth) {
			return;
		}
		timeDigitsWidth = width;
		if (lineAdapter != null) {
			clearFlaggedLines();
			lineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Play and fullscreen buttons shrink from 42 to 38 dp in compact mode, keeping their outer
	 * margins on the sides that face the time labels; the seek bar stays 16 dp high in both modes.
	 */
	private void applyTimeTextSizes(boolean compact) {
		int buttonSize = dpToPx(compact ? 38 : 42);
		int buttonPadding = dpToPx(compact ? 6 : 8);
		setButtonSize(playPauseButton, buttonSize, buttonPadding, null, dpToPx(compact ? 6 : 8));
		setButtonSize(previewToggleButton, buttonSize, buttonPadding, dpToPx(compact ? 4 : 6), null);
		if (currentTimeText != null) {
			currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 15 : 16);
			ViewGroup.LayoutParams layoutParams = currentTimeText.getLayoutParams();
			if (layoutParams instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) layoutParams;
				int endMargin = dpToPx(compact ? 8 : 10);
				if (timeParams.getMarginEnd() != endMargin) {
					timeParams.setMarginEnd(endMargin);
					currentTimeText.setLayoutParams(timeParams);
				}
			}
		}
		if (durationText != null) {
			durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 15 : 16);
			ViewGroup.LayoutParams layoutParams = durationText.getLayoutParams();
			if (layoutParams instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) layoutParams;
				int startMarginValue = dpToPx(compact ? 8 : 10);
				if (timeParams.getMarginStart() != startMarginValue) {
					timeParams.setMarginStart(startMarginValue);
					durationText.setLayoutParams(timeParams);
				}
			}
		}
		if (seekBar != null) {
			ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
			int targetHeight = dpToPx(16);
			if (layoutParams.height != targetHeight) {
				layoutParams.height = targetHeight;
				seekBar.setLayoutParams(layoutParams);
			}
			seekBar.setMaxHeight(targetHeight);
			seekBar.setMinimumHeight(targetHeight);
		}
	}

	/**
	 * Returns true for every event so the view keeps receiving the gesture, and acts only on
	 * ACTION_UP. The checks run in order: no player does nothing, playback pauses, a trim preview
	 * toggles, edit mode toggles playback, and otherwise a tap inside the caption's highlight rect
	 * (8 dp padding) enters edit mode while any other tap toggles playback.
	 */
	private boolean onPreviewTouch(MotionEvent event) {
		if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
			if (!previewPlayer.hasPlayer()) {
				return true;
			}
			if (previewPlayer.isPlaying()) {
				pausePreview();
				return true;
			}
			if (isCustomPreviewActive()) {
				cancelTrimPreview();
				return true;
			}
			if (editMode) {
				togglePlaybackOrCancel();
				return true;
			}
			RectF bounds = subtitleOverlay == null ? null : subtitleOverlay.getHighlightRect(dpToPx(8));
			if (bounds != null && bounds.contains(event.getX(), event.getY())) {
				enterEditMode();
			} else {
				togglePlaybackOrCancel();
			}
		}
		return true;
	}

	/**
	 * Prefers the frame picked by the export size index and falls back to the video's own size;
	 * null only before a video size is known.
	 */
	private FrameSize getActiveVideoInfo() {
		FrameSize stored = resolveStoredVideoInfo();
		if (stored != null) {
			return stored;
		}
		return videoSize;
	}

	/**
	 * With lines, shows the primary and child match for the time or clears the overlay; in edit
	 * mode the primary is a styled copy. With no lines it clears the overlay and, once the player
	 * is ready, shows the no-captions message.
	 */
	private void updateCaptionsForTime(long timeMs) {
		if (segments != null && !segments.isEmpty()) {
			CaptionLookup.Match match = findCaptionAt(timeMs);
			if (match.hasPrimary()) {
				if (subtitleOverlay != null) {
					Record primary = editMode ? applyPreviewStyle(match.getPrimary()) : match.getPrimary();
					subtitleOverlay.showRecords(primary, match.getChild());
				}
			} else if (subtitleOverlay != null) {
				subtitleOverlay.clear();
			}
			positionHintCard();
			return;
		}
		if (subtitleOverlay != null) {
			subtitleOverlay.clear();
		}
		positionHintCard();
		if (previewPlayer.isReady()) {
			showStatusMessage(getString(R.string.video_result_no_captions), false);
		}
	}

	/**
	 * Sizes the timing editor's texts and its timeline, 48 or 56 dp high, then styles its button
	 * card like the other cards.
	 */
	private void applyEditorTextSizes(boolean compact) {
		if (videoBinding == null) {
			return;
		}
		videoBinding.timingTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 15 : 16);
		videoBinding.timingStartText.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 12 : 13);
		videoBinding.timingEndText.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 13 : 14);
		videoBinding.timingRangeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 13 : 14);
		ViewGroup.LayoutParams layoutParams = videoBinding.subtitleTimingTimeline.getLayoutParams();
		int actionsHeight = dpToPx(compact ? 48 : 56);
		if (layoutParams.height != actionsHeight) {
			layoutParams.height = actionsHeight;
			videoBinding.subtitleTimingTimeline.setLayoutParams(layoutParams);
		}
		MaterialCardView trimCard = videoBinding.timingButtonsCard;
		applyCardStyles(trimCard, videoBinding.timingCancelButton, videoBinding.timingSaveButton, getCardContentRow(trimCard), compact);
	}

	/**
	 * Any code other than REQUEST_SRT is written as plain text. The write is posted so it runs
	 * after show() returns on a later main-loop turn; on failure the dialog is closed, the error
	 * is tracked and a centred toast appears.
	 */
	private void handleSubtitleExportResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			SubtitleFormat format = requestCode == REQUEST_SRT ? SubtitleFormat.SRT : SubtitleFormat.TEXT_ONLY;
			AlertDialog dialog = ProgressDialogHelper.Factory.createProgressDialog(this, getString(R.string.save_srt_message));
			dialog.show();
			handler.post(() -> {
				try {
					SubtitleExport.write(this, segments, data.getData(), format);
					dialog.dismiss();
					showSavedDialog();
				} catch (IOException e) {
					dialog.dismiss();
					PosthogTracker.trackError("VideoResultActivity", "subtitle_document_export_failed", e.toString());
					Toast toast = Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	/**
	 * A missing or zero size index keeps the video's own size. Index n picks export preset n - 1,
	 * so index 2 reads the entry at position 1; an index past the list also falls back. Null when
	 * the video size is still unknown, whatever the index.
	 */
	private FrameSize resolveStoredVideoInfo() {
		if (videoSize == null) {
			return null;
		}
		Object value = styleOptions == null ? null : styleOptions.get(MediaHelper.sizeKey);
		int sizeIndex = value instanceof Integer ? (Integer) value : 0;
		if (sizeIndex <= 0) {
			return videoSize;
		}
		List ratios = MediaHelper.getExportPresets(this);
		sizeIndex--;
		if (sizeIndex >= 0 && sizeIndex < ratios.size()) {
			// The entry's first and second values become the frame's width and height.
			Triple ratio = (Triple) ((Pair) ratios.get(sizeIndex)).first;
			return new FrameSize((Integer) ratio.getFirst(), (Integer) ratio.getSecond());
		}
		return videoSize;
	}

	/**
	 * Only while a trim selection exists: moves the sheet so its bottom sits its bottom margin
	 * above the stage's bottom. With stage 2000 px, margin 30, height 600 and top 1500, offset is
	 * max(0, 1370) - 1500 = -130, lifting it 130 px. Missing sizes reset the offset to 0.
	 */
	private void alignEditorSheet(int sheetHeight) {
		if (editorSheetCard == null || contentFrame == null || stageFrame == null) {
			return;
		}
		if (!isCustomPreviewActive()) {
			editorSheetCard.setTranslationY(0f);
			return;
		}
		if (sheetHeight <= 0) {
			sheetHeight = editorSheetCard.getHeight();
			if (sheetHeight <= 0) {
				editorSheetCard.setTranslationY(0f);
				return;
			}
		}
		int frameHeight = contentFrame.getHeight();
		if (frameHeight <= 0) {
			editorSheetCard.setTranslationY(0f);
			return;
		}
		int targetHeight = computeEditorSheetHeight(frameHeight);
		// Portrait keeps the taller of the computed and measured heights; landscape uses the
		// computed height alone.
		int height = !isLandscapeVideo() ? Math.max(targetHeight, sheetHeight) : targetHeight;
		float top = editorSheetCard.getTop();
		ViewGroup.LayoutParams layoutParams = editorSheetCard.getLayoutParams();
		int bottomMargin = layoutParams instanceof ViewGroup.MarginLayoutParams
				? ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin : 0;
		float offset = Math.max(0f, stageFrame.getHeight() - bottomMargin - height) - top;
		editorSheetCard.setTranslationY(offset);
	}

	/**
	 * Finds the edited line by text and timing, falling back to the line that was sent to the
	 * editor.
	 */
	private void applyRecordEdit(Record updated, boolean applyAll) {
		int index = findCaptionIndexOf(updated, editorIndex);
		if (applyAll) {
			applyToAll(updated, index);
		} else {
			applyToOne(updated, index);
		}
	}

	/**
	 * While the word editor is open, only a tap on its active, ellipsized line does anything, and
	 * that only expands the line. Otherwise a tap on another line selects and seeks to it. A tap
	 * on the selected line opens the editor when the text is empty or fits, and expands it when it
	 * is ellipsized; an already expanded line ignores the tap, its words being clickable instead.
	 */
	private void onLineClicked(int index) {
		if (index < 0 || segments == null || index >= segments.size()) {
			return;
		}
		if (isSubtitleEditorActive()) {
			if (subtitleEditor != null && index == subtitleEditor.getActiveLine()
					&& isLineFlagged(index, (Record) segments.get(index)) && pendingIndex != index) {
				pendingIndex = index;
				if (lineAdapter != null) {
					lineAdapter.notifyItemChanged(index);
				}
				scrollCaptionIntoView(index);
			}
			return;
		}
		if (index == selectedIndex) {
			Record caption = (Record) segments.get(index);
			if (caption != null && TextUtils.isEmpty(caption.getText())) {
				pendingIndex = index;
				openEditor(index, 0);
				return;
			}
			if (!isLineFlagged(index, caption)) {
				openEditor(index, 0);
				return;
			}
			if (pendingIndex != index && isLineFlagged(index, caption)) {
				pendingIndex = index;
				if (lineAdapter != null) {
					lineAdapter.notifyItemChanged(index);
				}
				scrollCaptionIntoView(index);
			}
		} else {
			selectLine(index, true, true);
		}
	}

	private int getEditTargetIndex() {
		if (segments == null || segments.isEmpty()) {
			return -1;
		}
		if (editMode && selectedIndex >= 0 && selectedIndex < segments.size()) {
			return selectedIndex;
		}
		int index = findLastStartedCaption(previewPlayer.getPosition());
		return index >= 0 ? index : 0;
	}

	private void updateTimeLabels(long timeMs, long durationMs) {
		updateTimeDigitsWidth(durationMs);
		currentTimeText.setText(formatTimestamp(timeMs));
		durationText.setText(formatTimestamp(durationMs));
	}

	/**
	 * keepWords copies the word list too; otherwise the copy goes through copyAndRemapIds. Either
	 * way the line is placed again within the active frame.
	 */
	private void copyRecordFields(Record target, Record from, boolean keepWords) {
		if (keepWords) {
			RecordCopier.copyWithWords(target, from);
		} else {
			RecordCopier.copyAndRemapIds(target, from);
		}
		updatePreviewLayout(target);
	}

	private boolean hasSegmentBounds() {
		return subtitleOverlay != null
				&& subtitleOverlay.getHighlightRect(dpToPx(8)) != null;
	}

	/**
	 * Starts the editor at the player position only when it falls inside the line. For a line at
	 * 2.5 to 4.0 s, position 3,200 ms gives 3,200 and position 5,000 ms gives 2,500; a null line
	 * or bad index gives the position itself, floored at 0.
	 */
	private long getEditorStartTime(int index) {
		long position = previewPlayer.getPosition();
		if (segments != null && index >= 0 && index < segments.size()) {
			Record caption = (Record) segments.get(index);
			if (caption == null) {
				return Math.max(0L, position);
			}
			long start = Math.max(0L, (long) (caption.getStart().doubleValue() * 1000.0));
			long end = Math.max(start, (long) (caption.getEnd().doubleValue() * 1000.0));
			if (position >= start && position < end) {
				return position;
			}
			return start;
		}
		return Math.max(0L, position);
	}

	/**
	 * Only the edited line gets its words copied; every other line gets the copy through
	 * copyAndRemapIds. Null lines are skipped.
	 */
	private void applyToAll(Record updated, int index) {
		for (int i = 0; i < segments.size(); i++) {
			Record caption = (Record) segments.get(i);
			if (caption == null) {
				continue;
			}
			boolean isTarget = i == index;
			copyRecordFields(caption, updated, isTarget);
		}
	}

	/**
	 * True when the style map holds a positive size index, meaning an export frame replaces the
	 * video's own.
	 */
	private boolean hasCustomFrame() {
		if (styleOptions == null) {
			return false;
		}
		Object value = styleOptions.get(MediaHelper.sizeKey);
		return value instanceof Integer && ((Integer) value).intValue() > 0;
	}

	/**
	 * Landscape edit mode fills the room under the content frame minus two gaps, at least 132 or
	 * 160 dp. Portrait takes 48 % of the frame (40 % compact), floored at 220 dp (176 compact);
	 * the 56 % or 46 % cap is always above that share. Example: frame 1,000 px at density 2 gives
	 * 480 px.
	 */
	private int computeEditorSheetHeight(int frameHeight) {
		boolean compact = isCompactHeight();
		if (isLandscapeVideo()) {
			int gap = dpToPx(compact ? 6 : 10);
			int available = Math.round(stageFrame.getHeight() - (contentFrame.getY() + contentFrame.getHeight()) - gap * 2.0f);
			return Math.max(dpToPx(compact ? 132 : 160), available);
		}
		int minHeight = dpToPx(compact ? 176 : 220);
		float height = frameHeight;
		int preferred = Math.round((compact ? 0.4f : 0.48f) * height);
		return Math.max(minHeight, Math.min(Math.round(height * (compact ? 0.46f : 0.56f)), preferred));
	}

	private void applyToOne(Record updated, int index) {
		if (index < 0 || index >= segments.size()) {
			return;
		}
		Record current = (Record) segments.get(index);
		if (current == null) {
			return;
		}
		copyRecordFields(current, updated, true);
	}

	/**
	 * Cancels any pending timed hide first, then fades out over 160 ms and sets GONE at the end;
	 * the end action checks hintText again because it runs later.
	 */
	private void hideHintCard() {
		handler.removeCallbacks(hideHintRunnable);
		if (hintText != null && hintText.getVisibility() == View.VISIBLE) {
			hintText.animate().alpha(0f).setDuration(160L).withEndAction(() -> {
				if (hintText != null) {
					hintText.setVisibility(View.GONE);
				}
			}).start();
		}
	}

	/**
	 * The trim panel counts only while a trim selection exists; computeEditingFrame returns null
	 * when neither panel is shown.
	 */
	private View getVisibleEditorPanel() {
		if (isCustomPreviewActive() && trimContainer != null && trimContainer.getVisibility() != View.GONE) {
			return trimContainer;
		}
		if (subtitleEditorList != null && subtitleEditorList.getVisibility() != View.GONE) {
			return subtitleEditorList;
		}
		return null;
	}

	/**
	 * The edit screen returns one record and possibly a new style map. Wideness is compared before
	 * and after so the layout is rebuilt only when the frame switches between wide and tall. With
	 * an explicit apply-to-all extra the edit goes through applyRecordEdit; without it, only
	 * layout and style fields are copied to every line. The preset becomes CUSTOM, the session is
	 * saved, and the preview is laid out on a posted run.
	 */
	private void applyEditorResult(Intent data) {
		Record updated = (Record) data.getParcelableExtra(MediaHelper.recordKey);
		if (updated == null || segments == null || segments.isEmpty()) {
			return;
		}
		boolean wideBefore = isWideVideo();
		HashMap previousStyle = (HashMap) data.getSerializableExtra(MediaHelper.styleKey);
		if (previousStyle != null) {
			styleOptions = withDefaultStyle(previousStyle);
		}
		boolean wideAfter = isWideVideo();
		Record result = toEditRecord(updated);
		if (data.hasExtra(MediaHelper.applyToAllKey)) {
			applyRecordEdit(result, data.getBooleanExtra(MediaHelper.applyToAllKey, true));
		} else {
			applyRecordToAll(result);
		}
		currentPreset = RecordChecks.Preset.CUSTOM;
		updatePresetSelection();
		if (wideBefore != wideAfter) {
			updateLayoutForEditing();
		}
		updateBackgrounds();
		refreshOverlay();
		persistSession();
		if (stageFrame != null) {
			stageFrame.post(() -> layoutPreview());
		} else {
			layoutPreview();
		}
		refreshUi();
	}

	/**
	 * Runs from the player's ready callback: hides the status text and spinner and lets the
	 * preview shades show.
	 */
	private void resetLoadingState() {
		statusText.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		setPreviewVisibility(true);
	}

	/**
	 * Builds the area, in video pixels, where captions fit above the editor panel. With margin 24
	 * dp = 48 px, content 540 x 960, video 1080 x 1920 and panel top 700, bottom is clamp(652)
	 * scaled by 2 to 1,304, top 96 and width (540 - 96) x 2 = 888. Null without a panel or height.
	 */
	private EditTracker.Frame computeEditingFrame(FrameSize info) {
		if (contentFrame == null) {
			return null;
		}
		View panel = getVisibleEditorPanel();
		if (panel == null) {
			return null;
		}
		int frameHeight = contentFrame.getHeight();
		if (frameHeight <= 0) {
			return null;
		}
		int[] frameLocation = new int[2];
		int[] panelLocation = new int[2];
		contentFrame.getLocationInWindow(frameLocation);
		panel.getLocationInWindow(panelLocation);
		float panelTop = panelLocation[1] - frameLocation[1];
		float margin = dpToPx(24);
		float height = frameHeight;
		// Keeps the bottom between one margin and the frame height, so a panel sitting above the
		// frame still leaves room.
		float bottom = Math.max(margin, Math.min(height, panelTop - margin));
		float width = Math.max(1.0f, contentFrame.getWidth() - 2.0f * margin);
		float scaleX = (float) info.getWidth() / Math.max(1, contentFrame.getWidth());
		float scaleY = info.getHeight() / height;
		return new EditTracker.Frame(info.getWidth(), info.getHeight(), width * scaleX, margin * scaleY, bottom * scaleY);
	}

	/**
	 * Copies the word editor's unsaved changes for the selected line onto the given record, so the
	 * preview shows them before they are committed.
	 */
	private void applyEditorPreview(Record record) {
		if (record != null && subtitleEditor != null) {
			subtitleEditor.copyEditsTo(record, selectedIndex);
		}
	}

	/**
	 * A preset saved with the result is reselected without restyling. Otherwise the default preset
	 * is applied to the lines, or with no lines it is saved straight away.
	 */
	private void restorePreset() {
		RecordChecks.Preset restored = resultKeeper == null ? null : resultKeeper.getPreset();
		if (restored != null) {
			currentPreset = restored;
			updatePresetSelection();
			return;
		}
		currentPreset = RecordChecks.defaultPreset();
		if (segments != null && !segments.isEmpty()) {
			applyPreset(currentPreset);
			return;
		}
		savePreset();
		updatePresetSelection();
	}

	/**
	 * Sorts the screen by its smaller dp side and its height: 360 x 740 dp is a compact phone, 411
	 * x 891 dp a medium one. The flag only changes card size within those two classes, for example
	 * 82 against 84 dp. All values return in pixels.
	 */
	private LayoutMetrics computeLayoutMetrics(boolean compact) {
		float density = getResources().getDisplayMetrics().density;
		float widthDp = getResources().getDisplayMetrics().widthPixels / density;
		float heightDp = getResources().getDisplayMetrics().heightPixels / density;
		float minWidth = Math.min(widthDp, heightDp);
		boolean compactPhone = minWidth < 380 || heightDp < 760;
		boolean mediumPhone = !compactPhone && (minWidth < 420 || heightDp < 840);
		int cardSize;
		int cardGap;
		int cardPadding;
		int sidePadding;
		int bottomPadding;
		int rowTopMargin;
		int cardRadius;
		if (compactPhone) {
			cardSize = compact ? 82 : 84;
			cardGap = 8;
			cardPadding = 10;
			sidePadding = 12;
			bottomPadding = 16;
			rowTopMargin = 10;
			cardRadius = 19;
		} else if (mediumPhone) {
			cardSize = compact ? 88 : 90;
			cardGap = 10;
			cardPadding = 12;
			sidePadding = 14;
			bottomPadding = 18;
			rowTopMargin = 12;
			cardRadius = 20;
		} else {
			cardSize = 96;
			cardGap = 12;
			cardPadding = 14;
			sidePadding = 16;
			bottomPadding = 20;
			rowTopMargin = 12;
			cardRadius = 22;
		}
		return new LayoutMetrics(
				dpToPx(cardSize),
				dpToPx(cardGap),
				dpToPx(cardPadding),
				dpToPx(sidePadding),
				dpToPx(bottomPadding),
				dpToPx(rowTopMargin),
				dpToPx(cardRadius));
	}

	/**
	 * Copies only layout and style fields, so each line keeps its own text and timing.
	 */
	private void applyRecordToAll(Record updated) {
		for (Record caption : (ArrayList<Record>) segments) {
			if (caption == null) {
				continue;
			}
			copyRecordProps(caption, updated);
		}
	}

	/**
	 * Picks the overlay class from AppConfig and shows only the caption view that class draws
	 * into.
	 */
	private void setupOverlay() {
		AppConfig config = new AppConfig(getApplicationContext());
		useNewEditor = config.isNewEditor();
		subtitleOverlay = useNewEditor
				? new CaptionLayer(this, subtitleText, contentFrame)
				: new SubtitleOverlayPresenter(this, legacySubtitleText, contentFrame);
		if (subtitleText != null) {
			subtitleText.setVisibility(useNewEditor ? View.VISIBLE : View.GONE);
		}
		if (legacySubtitleText != null) {
			legacySubtitleText.setVisibility(useNewEditor ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Each missing step, whether keeper, metadata map or key, gives the undefined marker instead
	 * of null.
	 */
	private String getKeeperString(ResultKeeper keeper, String key) {
		if (keeper == null) return MediaHelper.undefinedValue;
		HashMap map = keeper.getMetadata();
		if (map == null) return MediaHelper.undefinedValue;
		String value = (String) map.get(key);
		return value == null ? MediaHelper.undefinedValue : value;
	}

	/**
	 * The token is copied only when the source has one (not -1), otherwise the target keeps its
	 * own. The line value is then used as the bottom offset when the record is placed again.
	 */
	private void copyRecordProps(Record target, Record source) {
		target.setLine(source.getLine());
		if (source.getToken() != -1) {
			target.setToken(source.getToken());
		}
		target.setSpeaker(source.getSpeaker());
		target.setX(source.getX());
		target.setY(source.getY());
		target.setWidth(source.getWidth());
		target.setHeight(source.getHeight());
		target.setAlign(source.getAlign());
		target.setStyle(source.getStyle());
		target.setColor(source.getColor());
		target.setHighlight(source.getHighlight());
		target.setBackground(source.getBackground());
		target.setBox(source.getBox());
		updateRecordStyle(target, source.getLine());
	}

	/**
	 * Connects the trim controller to this screen: applying writes the times and shows the list
	 * again at the new start, and cancelling shows the list again unless closeTrim(false) set
	 * suppressPreview.
	 */
	private void setupTrimTimeline() {
		trimTimeline = new TrimController(this, videoBinding.timingAdjustLayout, videoBinding.subtitleTimingTimeline,
				videoBinding.timingRangeText, videoBinding.timingStartText, videoBinding.timingEndText,
				videoBinding.timingCancelButton, videoBinding.timingPreviewButton, videoBinding.timingSaveButton,
				new TrimController.TrimCallback() {
			@Override
			public void onApplied(int index, long startMs, long endMs) {
				updateSegmentTiming(index, startMs, endMs);
				setControlsHidden(false, startMs);
			}

			@Override
			public void onPreviewReset() {
				pausePreview();
			}

			@Override
			public void onSeekTo(long timeMs) {
				if (previewPlayer == null) {
					return;
				}
				previewPlayer.seekWhilePaused(timeMs);
			}

			@Override
			public void onCancelled() {
				if (!suppressPreview) {
					long timeMs = previewPlayer == null ? 0L : previewPlayer.getPosition();
					setControlsHidden(false, timeMs);
				}
			}

			@Override
			public void onPreviewStarted(long timeMs) {
				if (previewPlayer != null) {
					previewPlayer.seekAndPlay(timeMs);
				}
				refreshUi();
			}
		});
	}

	private int findNearestCaptionIndex(long timeMs) {
		int index = findCaptionIndex(timeMs);
		if (index >= 0) {
			return index;
		}
		if (segments == null || segments.isEmpty()) {
			return -1;
		}
		long bestDistance = Long.MAX_VALUE;
		int bestIndex = 0;
		for (int i = 0; i < segments.size(); i++) {
			Record caption = (Record) segments.get(i);
			if (caption != null) {
				long distance = Math.abs((long) (caption.getStart().doubleValue() * 1000.0) - timeMs);
				if (distance < bestDistance) {
					bestIndex = i;
					bestDistance = distance;
				}
			}
		}
		return bestIndex;
	}

	/**
	 * Centres the text bottomOffset pixels above the frame bottom and clamps it into the frame.
	 * For height 1,920, offset 200 and text height 100, y is min(1,720 - 50, 1,820) = 1,670. When
	 * the text cannot be measured, positions are reset to three zeros.
	 */
	private void updateRecordStyle(Record target, int bottomOffset) {
		FrameSize info = getActiveVideoInfo();
		if (info == null) {
			return;
		}
		EditTracker.TextMeasure metrics = EditTracker.measure(this, target, Math.max(1, info.getWidth()));
		if (metrics == null) {
			target.setPositions(new float[3]);
			return;
		}
		float y = Math.max(0f, Math.min(Math.max(0f, info.getHeight() - bottomOffset) - metrics.getHeight() / 2f,
				Math.max(0f, info.getHeight() - metrics.getHeight())));
		EditTracker.placeRecord(target, info.getWidth() / 2f, y, 0f, info.getWidth(), Math.max(1, info.getHeight()),
				metrics.getHeight());
	}

	private void addLineAbove(int index) {
		insertLineAt(index);
	}

	/**
	 * During a trim selection, the selected line is matched with its trimmed times while the time
	 * falls inside the selection, and the other lines are matched without it; otherwise all lines
	 * are matched as stored.
	 */
	private CaptionLookup.Match findCaptionAt(long timeMs) {
		if (isCustomPreviewActive() && trimTimeline != null) {
			TrimController.TrimSelection segment = trimTimeline.currentSelection();
			if (segment != null && segments != null && segment.getIndex() >= 0 && segment.getIndex() < segments.size()) {
				if (segment.contains(timeMs)) {
					Record caption = (Record) segments.get(segment.getIndex());
					if (caption != null) {
						return captionLookup.matchRecord(segment.applyTo(caption), timeMs);
					}
				}
				return captionLookup.matchExcluding(segments, timeMs, segment.getIndex());
			}
		}
		return captionLookup.match(segments, timeMs);
	}

	/**
	 * Takes the pending state once, clearing it before use so a later layout pass does not apply
	 * it again, then swaps the INVISIBLE panels for VISIBLE. The seek shown in the progress UI
	 * waits for a posted layout when the stage exists.
	 */
	private void applyPendingControlsState() {
		if (pendingControlsHidden == null || !editMode) {
			return;
		}
		boolean hidden = pendingControlsHidden;
		Long seekMs = pendingSeekMs;
		pendingControlsHidden = null;
		pendingSeekMs = null;
		if (trimContainer != null) {
			trimContainer.setVisibility(hidden ? View.VISIBLE : View.GONE);
		}
		if (subtitleEditorList != null) {
			subtitleEditorList.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
		if (subtitleActionsCard != null) {
			subtitleActionsCard.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
		if (stageFrame != null) {
			stageFrame.post(() -> {
				layoutPreview();
				if (seekMs != null) {
					updateProgressUi(seekMs);
				}
			});
			return;
		}
		if (seekMs != null) {
			updateProgressUi(seekMs);
		}
	}

	/**
	 * Any open word edit is dropped first. The gap check only runs when the new line goes before
	 * an existing line; a negative gap shows a toast and inserts nothing.
	 */
	private void insertLineAt(int index) {
		closeEditor(false);
		int position = Math.max(0, Math.min(index, segments == null ? 0 : segments.size()));
		if (segments != null && !segments.isEmpty() && position < segments.size()
				&& SegmentOps.availableGap(segments, position, previewPlayer.getDuration()) < 0.0) {
			Toast.makeText(this, R.string.video_result_editor_insufficient_gap, Toast.LENGTH_SHORT).show();
			return;
		}
		applyEditResult(SegmentOps.insertLine(segments, index, previewPlayer.getDuration(),
				getString(R.string.new_sentence), segmentHost));
	}

	private String getKeeperStringHelper(ResultKeeper keeper) {
		return getKeeperString(keeper, MediaHelper.translationKey);
	}

	/**
	 * Starts from a fresh copy of the saved snapshot each time so styles never compound, then
	 * applies the preset rules and styles. With no snapshot lines only the selection changes; a
	 * null frame size changes nothing.
	 */
	private void applyPreset(RecordChecks.Preset preset) {
		if (snapshotSegments != null && !snapshotSegments.isEmpty()) {
			FrameSize info = getActiveVideoInfo();
			if (info == null) {
				return;
			}
			segments = RecordFactory.copyList(snapshotSegments);
			RecordChecks.applyPreset(this, segments, info, preset);
			EditTracker.applyPresetStyles(this, info, segments);
			currentPreset = preset;
			updatePresetSelection();
			refreshUi();
			return;
		}
		currentPreset = preset;
		updatePresetSelection();
	}

	private void addLineBelow(int index) {
		insertLineAt(index + 1);
	}

	/**
	 * Rebuilds the lines from the edit-mode baseline and resets the preset snapshot to them before
	 * saving; an empty baseline changes nothing.
	 */
	private void revertToSnapshot() {
		if (editState != null && !editState.isEmpty()) {
			closeEditor(false);
			segments = SegmentOps.restore(editState, segmentHost);
			snapshotSegments = RecordFactory.copyList(segments);
			if (editState.getPreset() != null) {
				currentPreset = editState.getPreset();
				updatePresetSelection();
			}
			persistSession();
		}
	}

	/**
	 * Applies preset paddings, the second row's top margin, card size, corner radius and inner
	 * padding, writing each only when it differs.
	 */
	private void applyPresetMetrics(boolean wide) {
		LayoutMetrics metrics = computeLayoutMetrics(wide);
		if (presetsScroll != null && (presetsScroll.getPaddingStart() != metrics.sidePadding
				|| presetsScroll.getPaddingEnd() != metrics.sidePadding
				|| presetsScroll.getPaddingBottom() != metrics.bottomPadding)) {
			presetsScroll.setPaddingRelative(metrics.sidePadding, presetsScroll.getPaddingTop(),
					metrics.sidePadding, metrics.bottomPadding);
		}
		if (presetRowExpanded != null && presetRowExpanded.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams presetParams = (ViewGroup.MarginLayoutParams) presetRowExpanded.getLayoutParams();
			if (presetParams.topMargin != metrics.rowTopMargin) {
				presetParams.topMargin = metrics.rowTopMargin;
				presetRowExpanded.setLayoutParams(presetParams);
			}
		}
		for (MaterialCardView card : presetCards.values()) {
			if (card == null) {
				continue;
			}
			ViewGroup.LayoutParams params = card.getLayoutParams();
			if (params != null && (params.width != metrics.size || params.height != metrics.size)) {
				params.width = metrics.size;
				params.height = metrics.size;
				card.setLayoutParams(params);
			}
			if (Math.round(card.getRadius()) != metrics.radius) {
				card.setRadius(metrics.radius);
			}
			if (card.getChildCount() > 0) {
				View child = card.getChildAt(0);
				if (child != null && (child.getPaddingLeft() != metrics.padding
						|| child.getPaddingTop() != metrics.padding
						|| child.getPaddingRight() != metrics.padding
						|| child.getPaddingBottom() != metrics.padding)) {
					child.setPadding(metrics.padding, metrics.padding, metrics.padding, metrics.padding);
				}
			}
		}
	}

	private void clearFlaggedLines() {
		flaggedLines.clear();
	}

	/**
	 * A trim selection takes priority over plain playback.
	 */
	private void togglePlaybackOrCancel() {
		if (isCustomPreviewActive()) {
			cancelTrimPreview();
			return;
		}
		previewPlayer.togglePlayback();
	}

	private void applyTopInset() {
		if (videoLayout == null) {
			return;
		}
		videoLayout.applyPreviewTopMargin(topInset);
	}

	/**
	 * Asks the remote config whether dubbing works for this language pair.
	 */
	private boolean hasAudioDubSupport() {
		return CaptionsUtils.isDubAvailable(FirebaseRemoteConfig.getInstance(), originalLanguage, translatedLanguage);
	}

	/**
	 * The open word edit is committed before anything is saved, so its text is part of the new
	 * baseline. Preset styles are applied again, the session is saved, and the new baseline is
	 * what a later discard returns to.
	 */
	private void saveEdits() {
		dismissActionsPopup();
		if (isSubtitleEditorActive()) {
			commitActiveLine();
		}
		persistEditState();
		applyPresetStyles();
		persistSession();
		editState = SegmentOps.snapshot(segments, currentPreset, segmentHost);
		dirty = false;
		exitEditMode(false);
	}

	/**
	 * A null result means the operation changed nothing. Words of the changed lines are rebuilt
	 * before the edit state is saved and styles reapplied, then selection and scrolling follow the
	 * result's flags.
	 */
	private void applyEditResult(SegmentOps.EditResult result) {
		if (result == null) {
			return;
		}
		refreshChangedLines(result.getChangedIndices());
		persistEditState();
		reapplyPresetStyles();
		onEditApplied(result.getSelectedIndex(), result.shouldSeek(), result.shouldOpenEditor(), result.keepsPopup());
	}

	/**
	 * Edit mode counts heights up to 860 dp as compact, viewing mode up to 760 dp; an unmeasured
	 * root is never compact.
	 */
	private boolean isCompactHeight() {
		if (rootLayout == null) {
			return false;
		}
		int height = rootLayout.getHeight();
		if (height <= 0) {
			return false;
		}
		return height <= dpToPx(editMode ? 860 : 760);
	}

	/**
	 * Smooth scrolling animates; otherwise the line is put at the top of the list.
	 */
	private void scrollToLine(int index, boolean smooth) {
		if (listLayoutManager != null && subtitleEditorList != null && index >= 0 && index < segments.size()) {
			if (smooth) {
				subtitleEditorList.smoothScrollToPosition(index);
				return;
			}
			listLayoutManager.scrollToPositionWithOffset(index, 0);
		}
	}

	private void setControlsHidden(boolean hidden) {
		setControlsHidden(hidden, null);
	}

	private boolean isSubtitleEditorActive() {
		return subtitleEditor != null && subtitleEditor.isActive();
	}

	/**
	 * Checks the index against the list size before scrollToLine.
	 */
	private void scrollToLineIfValid(int index, boolean smooth) {
		if (index >= 0 && index < segments.size()) {
			scrollToLine(index, smooth);
		}
	}

	/**
	 * Outside edit mode nothing happens. hidden true brings up the trim panel; false brings back
	 * the list and the actions card. Panels go INVISIBLE first so they take space while the sheet
	 * is resized, and applyPendingControlsState makes them VISIBLE once the sheet is laid out.
	 */
	private void setControlsHidden(boolean hidden, Long seekTimeMs) {
		if (!editMode) {
			return;
		}
		pendingControlsHidden = hidden;
		pendingSeekMs = seekTimeMs;
		if (trimContainer != null) {
			trimContainer.setVisibility(hidden ? View.INVISIBLE : View.GONE);
		}
		if (subtitleEditorList != null) {
			subtitleEditorList.setVisibility(hidden ? View.GONE : View.INVISIBLE);
		}
		if (subtitleActionsCard != null) {
			subtitleActionsCard.animate().cancel();
			subtitleActionsCard.setAlpha(1f);
			subtitleActionsCard.setVisibility(hidden ? View.GONE : View.INVISIBLE);
		}
		if (videoLayout != null) {
			videoLayout.setControlsHidden(hidden);
		}
		updateEditorSheetLayout();
	}

	/**
	 * Two lines count as the same only with equal text and exactly equal non-null start and end
	 * times; a null on either side is never a match.
	 */
	private boolean isSameCaption(Record a, Record b) {
		if (a == null || b == null) {
			return false;
		}
		return TextUtils.equals(a.getText(), b.getText())
				&& a.getStart() != null && b.getStart() != null
				&& a.getEnd() != null && b.getEnd() != null
				&& Double.compare(a.getStart(), b.getStart()) == 0
				&& Double.compare(a.getEnd(), b.getEnd()) == 0;
	}

	/**
	 * Seeks without starting playback; refreshEditor also refreshes the time labels and overlay at
	 * once.
	 */
	private void seekPreviewToLine(int index, boolean refreshEditor) {
		if (index < 0 || index >= segments.size()) {
			return;
		}
		Record caption = (Record) segments.get(index);
		if (caption == null) {
			return;
		}
		long timeMs = (long) (caption.getStart() * 1000.0);
		previewPlayer.seekWhilePaused(timeMs);
		if (refreshEditor) {
			refreshUi();
		}
	}

	/**
	 * Stores the new times, marks the edit dirty, seeks the paused player to the new start and
	 * rebinds every line, since a timing change can move labels.
	 */
	private void updateSegmentTiming(int index, long startMs, long endMs) {
		if (segments == null || index < 0 || index >= segments.size()) {
			return;
		}
		Record caption = (Record) segments.get(index);
		if (caption != null) {
			caption.setTiming(startMs, endMs);
			persistEditState();
			dirty = true;
		}
		if (previewPlayer != null) {
			previewPlayer.seekWhilePaused(startMs);
		}
		if (lineAdapter != null) {
			clearFlaggedLines();
			lineAdapter.notifyDataSetChanged();
		}
		updateProgressUi(startMs);
	}

	/**
	 * Lines with empty text are never treated as ellipsized.
	 */
	private boolean isLineFlagged(int index, Record caption) {
		if (caption != null && !TextUtils.isEmpty(caption.getText())) {
			return flaggedLines.get(index, false);
		}
		return false;
	}

	/**
	 * Choosing a different line clears expansion and any open word edit. Selecting the same line
	 * again without seek does nothing; otherwise the list is rebound, scrolled and the trim frame
	 * rebound to the line.
	 */
	private void selectLine(int index, boolean seek, boolean smooth) {
		if (index < 0 || index >= segments.size()) {
			return;
		}
		dismissActionsPopup();
		if (selectedIndex != index) {
			pendingIndex = -1;
			closeEditor(false);
		}
		if (selectedIndex != index || seek) {
			selectedIndex = index;
			if (seek) {
				seekPreviewToLine(index, true);
			}
			if (lineAdapter != null) {
				clearFlaggedLines();
				lineAdapter.notifyDataSetChanged();
			}
			scrollToLineIfValid(index, smooth);
			updatePreviewFrame(index);
			refreshUi();
		}
	}

	/**
	 * Wide frames use the compact video layout and two preset rows; then the current fullscreen
	 * state is applied again.
	 */
	private void updateLayoutForEditing() {
		boolean wide = isWideVideo();
		if (videoLayout != null) {
			videoLayout.setCompact(wide);
		}
		layoutPresetRows(wide);
		if (videoLayout != null) {
			applyActionsState(videoLayout.isFullscreen());
		}
	}

	private boolean isCustomPreviewActive() {
		return trimTimeline != null && trimTimeline.hasSelection();
	}

	/**
	 * Closes the export menu before relayout; the layout runs the preview layout on a posted run
	 * once it finishes.
	 */
	private void applyActionsState(boolean expanded) {
		if (videoLayout == null) {
			return;
		}
		dismissExportMenu();
		updateCompactLayout(false);
		videoLayout.applyFullscreenLayout(expanded, editMode, isCustomPreviewActive(), topInset,
				() -> stageFrame.post(() -> layoutPreview()));
	}

	/**
	 * Wide frames give each card an equal weight and zero width; otherwise cards wrap their
	 * content with a gap after every card but the last. Each item is detached from its old row
	 * first, because a view with a parent cannot be added to another.
	 */
	private void fillPresetRow(LinearLayout layout, RecordChecks.Preset[] presets) {
		layout.removeAllViews();
		boolean wide = isWideVideo();
		if (wide) {
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setWeightSum(presets.length);
		} else {
			layout.setGravity(Gravity.NO_GRAVITY);
			layout.setWeightSum(0f);
		}
		int gap = computeLayoutMetrics(wide).gap;
		for (int i = 0; i < presets.length; i++) {
			View item = presetItems.get(presets[i]);
			if (item == null) {
				continue;
			}
			ViewGroup parent = item.getParent() instanceof ViewGroup ? (ViewGroup) item.getParent() : null;
			if (parent != null) {
				parent.removeView(item);
			}
			ViewGroup.MarginLayoutParams source = item.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
					? (ViewGroup.MarginLayoutParams) item.getLayoutParams()
					: new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
			params.width = wide ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.weight = wide ? 1f : 0f;
			params.setMarginEnd(wide || i == presets.length - 1 ? 0 : gap);
			item.setLayoutParams(params);
			if (item instanceof LinearLayout) {
				((LinearLayout) item).setGravity(Gravity.CENTER_HORIZONTAL);
			}
			layout.addView(item);
		}
	}

	/**
	 * Landscape counts only in edit mode; a square frame counts as landscape and as wide.
	 */
	private boolean isLandscapeVideo() {
		FrameSize info = getActiveVideoInfo();
		return editMode && info != null && info.getWidth() >= info.getHeight();
	}

	/**
	 * Shades show only when overlayVisible and the preview sits centred in a wide frame; the top
	 * glow is also hidden in edit mode.
	 */
	private void setPreviewVisibility(boolean overlayVisible) {
		boolean hasVideo = overlayVisible && isPreviewOffsetValid();
		if (topGlowView != null) {
			topGlowView.setVisibility(hasVideo && !editMode ? View.VISIBLE : View.GONE);
		}
		if (bottomShadowView != null) {
			bottomShadowView.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Preview taps, seeking, preset cards, export and edit actions all go through this screen's
	 * methods; the fullscreen button leaves edit mode instead of toggling fullscreen while
	 * editing.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(v -> onBackPressed());

		touchTargetView.setOnTouchListener((view, event) -> onPreviewTouch(event));

		if (playPauseButton != null) {
			playPauseButton.setOnClickListener(v -> onCenterPlayClicked());
		}

		createVideoButton.setOnClickListener(v -> openPreviewScreen());
		if (exportMoreButton != null) {
			exportMoreButton.setOnClickListener(v -> showExportMenu());
		}

		previewToggleButton.setOnClickListener(v -> {
			if (editMode) {
				exitEditing();
				return;
			}
			applyActionsState(videoLayout == null || !videoLayout.isFullscreen());
		});

		if (discardButton != null) {
			discardButton.setOnClickListener(v -> discardEdits());
		}
		if (saveButton != null) {
			saveButton.setOnClickListener(v -> saveEdits());
		}

		// One listener per card bound to its preset; cards missing from the layout are skipped.
		for (RecordChecks.Preset preset : RecordChecks.Preset.values()) {
			MaterialCardView card = presetCards.get(preset);
			if (card != null) {
				card.setOnClickListener(v -> selectPreset(preset));
			}
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				previewPlayer.seek(progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				previewPlayer.beginSeek();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				previewPlayer.endSeek(seekBar.getProgress());
			}
		});
	}

	private boolean isWideVideo() {
		FrameSize info = getActiveVideoInfo();
		return info != null && info.getWidth() >= info.getHeight();
	}

	/**
	 * The adapter reads lines and state through the host below and calls back for taps, menus and
	 * ellipsis reports. Item animations are off, and any scroll closes the actions menu.
	 */
	private void setupLineList() {
		if (subtitleEditorList == null) {
			return;
		}
		listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		lineAdapter = new EditorLineAdapter(new EditorLineAdapter.EditorHost() {
				@Override public boolean isCurrent(int index) {
					return index == selectedIndex && !isSubtitleEditorActive();
				}

				@Override public boolean isSelected(int index) {
					return index == selectedIndex;
				}

				// Reported by the adapter after measuring; a line that no longer overflows also
				// loses its expanded state.
				@Override public void setEllipsized(int index, boolean flagged) {
					flaggedLines.put(index, flagged);
					if (!flagged && pendingIndex == index) {
						pendingIndex = -1;
					}
				}

				// A line shows expanded only when it is both selected and pending and no word edit
				// is open.
				@Override public boolean isExpanded(int index) {
					return index == selectedIndex && pendingIndex == index && !isSubtitleEditorActive();
				}

				@Override public String formatTime(long durationMs) {
					return formatTimestamp(durationMs);
				}

				@Override public void onLineClick(int index) {
					VideoResultActivity.this.onLineClicked(index);
				}

				@Override public void onMenuClick(View anchor, int index, boolean above) {
					showLineMenu(anchor, index, above);
				}

				@Override public int getMaxTextWidth() {
					return timeDigitsWidth;
				}

				@Override public boolean isMenuVisible(int index) {
					return pendingIndex == index;
				}

				@Override public List getRecords() {
					return segments;
				}

				@Override public CharSequence formatText(Record caption, int index, boolean selected) {
					return buildLineText(caption, index, selected);
				}
			});
		subtitleEditorList.setLayoutManager(listLayoutManager);
		subtitleEditorList.setAdapter(lineAdapter);
		subtitleEditorList.setItemAnimator(null);
		subtitleEditorList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		subtitleEditorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					if (newState != RecyclerView.SCROLL_STATE_IDLE) {
						dismissActionsPopup();
					}
				}
			});
	}

	private void bindPresetCards() {
		presetCards.put(RecordChecks.Preset.HIGHLIGHT, presetsBinding.highlightCard);
		presetCards.put(RecordChecks.Preset.KARAOKE, presetsBinding.karaokeCard);
		presetCards.put(RecordChecks.Preset.CLEAN, presetsBinding.cleanCard);
		presetCards.put(RecordChecks.Preset.BOLD, presetsBinding.boldCard);
		presetCards.put(RecordChecks.Preset.BOX, presetsBinding.boxCard);
		presetCards.put(RecordChecks.Preset.CUSTOM, presetsBinding.customCard);
		presetItems.put(RecordChecks.Preset.HIGHLIGHT, presetsScroll.findViewById(R.id.itemPresetHighlight));
		presetItems.put(RecordChecks.Preset.KARAOKE, presetsScroll.findViewById(R.id.itemPresetKaraoke));
		presetItems.put(RecordChecks.Preset.CLEAN, presetsScroll.findViewById(R.id.itemPresetClean));
		presetItems.put(RecordChecks.Preset.BOLD, presetsScroll.findViewById(R.id.itemPresetBold));
		presetItems.put(RecordChecks.Preset.BOX, presetsScroll.findViewById(R.id.itemPresetBox));
		presetItems.put(RecordChecks.Preset.CUSTOM, presetsScroll.findViewById(R.id.itemPresetCustom));
	}

	/**
	 * The session is saved before the dub screen opens so it reads the current lines; the target
	 * language goes as a language code.
	 */
	private void startAudioDub() {
		if (resultKeeper == null || videoUri == null) {
			return;
		}
		dismissExportMenu();
		pausePreview();
		persistSession();
		Intent intent = new Intent(this, TTSActivity.class);
		intent.putExtra(MediaHelper.languageKey, CaptionsUtils.toLanguageCode(translatedLanguage));
		intent.putExtra(MediaHelper.videoUriKey, videoUri);
		intent.putExtra(MediaHelper.resultNameKey, resultKeeper.getName());
		startActivityForResult(intent, REQUEST_AUDIO_DUB);
	}

	/**
	 * True only in edit mode with a portrait frame; used to decide whether captions are placed in
	 * the editing frame.
	 */
	private boolean isExpandedLayout() {
		FrameSize info = getActiveVideoInfo();
		return editMode && info != null && info.getHeight() > info.getWidth();
	}

	/**
	 * keepPopup leaves the menu open after the action, which the move-word actions use so they can
	 * be repeated.
	 */
	private void setupMenuButton(MaterialButton button, int textRes, int iconRes, boolean keepPopup, Runnable action) {
		button.setText(textRes);
		button.setIconResource(iconRes);
		button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
		button.setIconPadding(dpToPx(10));
		button.setIconSize(dpToPx(20));
		button.setIconTint(ColorStateList.valueOf(button.getCurrentTextColor()));
		button.setOnClickListener(v -> {
			if (!keepPopup) {
				dismissActionsPopup();
			}
			action.run();
		});
	}

	/**
	 * Reads the thumbnail on a background thread and sets it on the UI thread; failures are only
	 * tracked.
	 */
	private void loadBackdrop() {
		if (backdropView == null || videoUri == null) {
			return;
		}
		backdropView.setVisibility(View.VISIBLE);
		new Thread(() -> {
			try {
				Pair result = MediaHelper.getVideoThumbnailAndDuration(this, videoUri);
				if (result != null && result.first != null) {
					runOnUiThread(() -> backdropView.setImageBitmap((Bitmap) result.first));
				}
			} catch (Exception e) {
				PosthogTracker.trackError("VideoResultActivity", "backdrop", e.toString());
			}
		}).start();
	}

	/**
	 * True when the content frame's left margin is at most 1 dp in a wide frame.
	 */
	private boolean isPreviewOffsetValid() {
		if (contentFrame == null || stageFrame == null) {
			return false;
		}
		ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
		if (!(params instanceof FrameLayout.LayoutParams)) {
			return false;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
		float offsetX = lp.leftMargin;
		return isCenteredPreview(Math.max(0f, offsetX));
	}

	/**
	 * Caches the binding's views in fields; the export card and its buttons are looked up by id
	 * from the root.
	 */
	private void bindViews() {
		rootLayout = activityBinding.getRootView();
		videoBinding = activityBinding.preview;
		controlsBinding = activityBinding.controls;
		presetsBinding = activityBinding.presets;
		wordEditorBinding = activityBinding.wordEditorOverlay;
		editorBarBinding = activityBinding.subtitleActions;
		videoCard = videoBinding.getRoot();
		stageFrame = videoBinding.stageFrame;
		contentFrame = videoBinding.contentFrame;
		topGlowView = videoBinding.topGlowView;
		if (topGlowView != null) {
			topGlowView.setTranslationZ(0f);
		}
		bottomShadowView = videoBinding.bottomShadowView;
		if (bottomShadowView != null) {
			bottomShadowView.setTranslationZ(0f);
		}
		setPreviewVisibility(false);
		presetsScroll = presetsBinding.getRootView();
		presetRow = (LinearLayout) presetsScroll.findViewById(R.id.layoutPresetRowTop);
		presetRowExpanded = (LinearLayout) presetsScroll.findViewById(R.id.layoutPresetRowBottom);
		backdropView = activityBinding.backdrop;
		playOverlay = videoBinding.playOverlay;
		loadingProgress = videoBinding.previewProgressBar;
		statusText = videoBinding.previewEmptyText;
		hintText = videoBinding.pauseHintText;
		touchTargetView = videoBinding.touchTargetView;
		currentTimeText = controlsBinding.currentTime;
		durationText = controlsBinding.duration;
		previewSurface = videoBinding.previewSurface;
		if (previewSurface != null) {
			previewSurface.setOpaque(false);
		}
		subtitleText = videoBinding.subtitleText;
		legacySubtitleText = videoBinding.legacySubtitleText;
		subtitleEditorOverlay = videoBinding.subtitleEditorOverlay;
		editorSheetCard = videoBinding.subtitleEditorSheet;
		editorSheetContent = videoBinding.subtitleEditorSheetContent;
		subtitleActionsCard = editorBarBinding.getRoot();
		subtitleEditorList = videoBinding.subtitleEditorList;
		trimContainer = videoBinding.timingAdjustLayout;
		wordEditorRoot = wordEditorBinding.getRoot();
		wordEditorCard = wordEditorBinding.cardWordEditor;
		tokenFlowLayout = wordEditorBinding.flowTokens;
		seekBar = controlsBinding.seekBar;
		exportActionsCard = (MaterialCardView) rootLayout.findViewById(R.id.layoutVideoResultExportActions);
		createVideoButton = (MaterialButton) rootLayout.findViewById(R.id.buttonCreateVideoResult);
		exportMoreButton = (MaterialButton) rootLayout.findViewById(R.id.buttonVideoResultExportMore);
		exportDivider = rootLayout.findViewById(R.id.viewVideoResultExportDivider);
		discardButton = editorBarBinding.undoButton;
		saveButton = editorBarBinding.saveButton;
		backCard = videoBinding.backCard;
		backButton = videoBinding.backButton;
		playPauseButton = controlsBinding.playPauseButton;
		previewToggleButton = controlsBinding.fullscreenButton;
	}

	/**
	 * Reopens a saved result: name, video, languages, lines and style all come from the keeper at
	 * the given result URI.
	 */
	private boolean loadFromHistory(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		String resultUri = bundle.getString(MediaHelper.resultUriKey);
		if (TextUtils.isEmpty(resultUri)) {
			return false;
		}
		resultKeeper = new ResultKeeper(this, Uri.parse(resultUri));
		resultName = resultKeeper.getName();
		videoUri = resultKeeper.getVideoUri();
		originalLanguage = getKeeperString(resultKeeper, MediaHelper.languageKey);
		translatedLanguage = getKeeperStringHelper(resultKeeper);
		segments = RecordFactory.copyList(resultKeeper.getRecords());
		styleOptions = withDefaultStyle(resultKeeper.getStyleOptions());
		videoSize = MediaHelper.getResolution(this, videoUri);
		return initializeSession();
	}

	private boolean isCenteredPreview(float offsetX) {
		return isWideVideo() && offsetX <= dpToPx(1);
	}

	/**
	 * The top inset is the larger of the status bar and cutout insets, reapplied whenever the
	 * insets change.
	 */
	private void setupInsets() {
		// Keeps the top controls below the system bars and display cutout
		ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (view, insets) -> {
			topInset = Math.max(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top);
			applyTopInset();
			return insets;
		});
		ViewCompat.requestApplyInsets(rootLayout);
	}

	/**
	 * With no extras or an unknown source the screen loads from history.
	 */
	private boolean loadSession(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		String source = extras == null ? "history" : extras.getString(MediaHelper.sourceKey, "history");
		if ("history".equals(source)) {
			return loadFromHistory(extras);
		}
		if ("from_existing_subtitles".equals(source)) {
			return loadFromExistingSubtitles(extras);
		}
		if ("from_srt_file".equals(source)) {
			return loadFromSrt(extras);
		}
		return loadFromHistory(extras);
	}

	/**
	 * The action runs only on yes; no just closes the dialog.
	 */
	private void confirmDiscard(Runnable action) {
		new androidx.appcompat.app.AlertDialog.Builder(this)
				.setMessage(R.string.video_result_discard_changes)
				.setPositiveButton(R.string.yes, (dialog, which) -> action.run())
				.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
				.show();
	}

	/**
	 * Works on a copy so the word editor preview and the editing frame never change the stored
	 * line. Without a frame size the record comes back as given.
	 */
	private Record applyPreviewStyle(Record record) {
		FrameSize info = getActiveVideoInfo();
		if (record != null && info != null) {
			record = RecordFactory.copyRecord(record);
			applyEditorPreview(record);
			if (subtitleOverlay != null && isExpandedLayout()) {
				EditTracker.Frame frame = computeEditingFrame(info);
				if (frame != null) {
					EditTracker.applyFrame(this, record, frame);
					subtitleOverlay.showFeedback(record, frame);
				}
			}
		}
		return record;
	}

	/**
	 * Both URIs and a readable video size are required. A file that does not parse gives an empty
	 * list, not a failure. A new keeper is created and the lines and default style saved to it at
	 * once.
	 */
	private boolean loadFromSrt(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		originalLanguage = bundle.getString(MediaHelper.languageKey, MediaHelper.undefinedValue);
		translatedLanguage = bundle.getString(MediaHelper.translationKey, MediaHelper.undefinedValue);
		videoUri = (Uri) bundle.getParcelable(MediaHelper.videoUriKey);
		srtUri = (Uri) bundle.getParcelable(MediaHelper.srtUriKey);
		if (videoUri == null || srtUri == null) {
			return false;
		}
		videoSize = MediaHelper.getResolution(this, videoUri);
		if (videoSize == null) {
			return false;
		}
		List parsed = TranscriptUtils.loadRecordsFromUri(this, srtUri, videoSize);
		if (parsed != null) {
			segments = RecordFactory.copyList(parsed);
		} else {
			segments = new ArrayList<>();
		}
		styleOptions = withDefaultStyle(null);
		resultKeeper = new ResultKeeper(this, videoUri, originalLanguage, translatedLanguage);
		resultName = resultKeeper.getName();
		resultKeeper.saveRecords(segments, false);
		resultKeeper.saveStyleOptions(styleOptions);
		return initializeSession();
	}

	/**
	 * Right after leaving edit mode it hides instead. The hint shows only when a caption has
	 * bounds, fades in over 180 ms and hides after 1,800 ms.
	 */
	private void showHintCard() {
		if (hidePending) {
			hideHintCard();
			return;
		}
		if (hintText != null && hasSegmentBounds()) {
			handler.removeCallbacks(hideHintRunnable);
			positionHintCard();
			hintText.setVisibility(View.VISIBLE);
			hintText.setAlpha(0f);
			hintText.animate().alpha(1f).setDuration(180L).start();
			handler.postDelayed(hideHintRunnable, 1800L);
			return;
		}
		hideHintCard();
	}

	/**
	 * Only a selected line outside word editing gets clickable words, each opening the editor at
	 * that word. Spans that run past the shown text are skipped. Empty or null lines show the
	 * empty-line string.
	 */
	private CharSequence buildLineText(Record record, int index, boolean clickable) {
		String text;
		if (record == null) {
			text = getString(R.string.subtitle_text_editor_empty_line);
		} else {
			text = RecordFormatter.format(record).toString();
		}
		String display = TextUtils.isEmpty(text) ? getString(R.string.subtitle_text_editor_empty_line) : text;
		SpannableStringBuilder builder = new SpannableStringBuilder(display);
		if (record != null && !TextUtils.isEmpty(record.getText())) {
			// Normalizes the stored line in place before reading its word spans.
			SubtitleRecordUtils.normalizeRecord(record);
			List spans = SubtitleRecordUtils.getWordSpans(record);
			for (int i = 0; i < spans.size(); i++) {
				SubtitleRecordUtils.WordSpan span = (SubtitleRecordUtils.WordSpan) spans.get(i);
				if (span.getStart() < span.getEnd() && span.getEnd() <= builder.length() && clickable && !isSubtitleEditorActive()) {
					int wordIndex = i;
					builder.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View view) {
							openEditor(index, wordIndex);
						}

						@Override
						public void updateDrawState(TextPaint paint) {
							paint.setColor(Color.WHITE);
							paint.setUnderlineText(false);
							paint.bgColor = 0;
						}
					}, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return builder;
	}

	/**
	 * Copies another result's lines and style into a new keeper for the given video, saving them
	 * before the session starts.
	 */
	private boolean loadFromExistingSubtitles(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		String resultUri = bundle.getString(MediaHelper.resultUriKey);
		videoUri = (Uri) bundle.getParcelable(MediaHelper.videoUriKey);
		if (TextUtils.isEmpty(resultUri) || videoUri == null) {
			return false;
		}
		ResultKeeper source = new ResultKeeper(this, Uri.parse(resultUri));
		originalLanguage = getKeeperString(source, MediaHelper.languageKey);
		translatedLanguage = getKeeperStringHelper(source);
		segments = RecordFactory.copyList(source.getRecords());
		styleOptions = withDefaultStyle(source.getStyleOptions());
		resultKeeper = new ResultKeeper(this, videoUri, originalLanguage, translatedLanguage);
		resultName = resultKeeper.getName();
		resultKeeper.saveRecords(segments, false);
		resultKeeper.saveStyleOptions(styleOptions);
		videoSize = MediaHelper.getResolution(this, videoUri);
		return initializeSession();
	}

	/**
	 * Hides the preview shades while the message shows; the spinner is shown only when asked.
	 */
	private void showStatusMessage(String message, boolean showProgress) {
		setPreviewVisibility(false);
		statusText.setText(message);
		statusText.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}

	private void discardEditorChanges() {
		if (subtitleEditor != null) {
			subtitleEditor.closeEditor(false);
		}
	}

	/**
	 * Measured in 14 sp bold text; the result is never less than 1 pixel.
	 */
	private int measureTimeWidth(long timeMs) {
		Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		float sp = 14;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics()));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String text = formatTimestamp(Math.max(0, timeMs));
		return Math.max(1, (int) Math.ceil(paint.measureText(text)));
	}

	/**
	 * The preset is applied only on confirm.
	 */
	private void confirmReplaceCustom(RecordChecks.Preset preset) {
		new androidx.appcompat.app.AlertDialog.Builder(this)
				.setTitle(R.string.video_result_replace_custom_preset_title)
				.setMessage(R.string.video_result_replace_custom_preset_message)
				.setPositiveButton(R.string.video_result_replace_custom_preset_apply, (dialog, which) -> applyPreset(preset))
				.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
				.show();
	}

	private void closeEditor(boolean keepState) {
		if (subtitleEditor != null) {
			subtitleEditor.closeEditor(keepState);
		}
	}

	private void mergeWithNext(int index) {
		closeEditor(false);
		applyEditResult(SegmentOps.mergeWithNext(segments, index, segmentHost));
	}

	private void showSavedDialog() {
		new androidx.appcompat.app.AlertDialog.Builder(this)
				.setTitle(R.string.subtitles_saved)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Keeps the old text to compare. A changed line is matched back to the baseline's lines, and
	 * dirty is set only if the text really differs. With no editor or a bad index the editor is
	 * just closed.
	 */
	private void commitEditedLine(int index) {
		if (subtitleEditor != null && index >= 0 && index < segments.size()) {
			String before = ((Record) segments.get(index)).getText();
			boolean changed = subtitleEditor.replaceRecordAt(segments, index);
			if (changed && editState != null && !editState.isEmpty()) {
				TranscriptMerger.syncLine(segments, editState.getLines(), index);
			}
			persistEditState();
			reapplyPresetStyles();
			dirty = dirty || index >= 0 && index < segments.size() && changed
					&& !TextUtils.equals(before, ((Record) segments.get(index)).getText());
			return;
		}
		closeEditor(false);
	}

	private void mergeWithPrevious(int index) {
		closeEditor(false);
		applyEditResult(SegmentOps.mergeWithPrevious(segments, index, segmentHost));
	}

	/**
	 * Tapping the same anchor again closes the menu. Above a line with a previous line, or below
	 * one with a next line, all four actions show; at the first or last line only add, timing and
	 * delete remain. The menu is centred on the anchor, clamped 12 dp from the edges, and sits 10
	 * dp above it, never above the top inset plus 12 dp.
	 */
	private void showLineMenu(View anchor, int index, boolean above) {
		if (!editMode || segments == null || segments.isEmpty() || index < 0 || index >= segments.size()) {
			return;
		}
		if (actionsPopup != null && popupIndex == index && popupAbove == above) {
			dismissActionsPopup();
			return;
		}
		dismissActionsPopup();
		SubtitleActionsMenuBinding menuBinding = SubtitleActionsMenuBinding.inflate(getLayoutInflater(), rootLayout, false);
		View menuView = menuBinding.getRoot();
		MaterialButton moveButton = menuBinding.primaryButton;
		MaterialButton addButton = menuBinding.secondaryButton;
		MaterialButton mergeButton = menuBinding.tertiaryButton;
		MaterialButton timingButton = menuBinding.quaternaryButton;
		MaterialButton deleteButton = menuBinding.deleteButton;
		View divider = menuBinding.divider;
		boolean hasPrevious = index > 0;
		boolean hasNext = index < segments.size() - 1;
		moveButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		mergeButton.setVisibility(View.VISIBLE);
		timingButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		if (divider != null) {
			divider.setVisibility(View.VISIBLE);
		}
		if (above && hasPrevious) {
			setupMenuButton(moveButton, R.string.video_result_editor_move_first_to_previous,
					R.drawable.ic_video_result_menu_move_up, true, () -> moveFirstWordToPrevious(index));
			setupMenuButton(addButton, R.string.video_result_editor_add_above,
					R.drawable.ic_baseline_add_24, false, () -> addLineAbove(index));
			setupMenuButton(mergeButton, R.string.video_result_editor_merge_with_previous,
					R.drawable.ic_video_result_menu_merge, false, () -> mergeWithPrevious(index));
			setupMenuButton(timingButton, R.string.adjust_timestamps,
					R.drawable.clock_24, false, () -> openTimingEditor(index));
		} else if (!above && hasNext) {
			setupMenuButton(moveButton, R.string.video_result_editor_move_last_to_next,
					R.drawable.ic_video_result_menu_move_down, true, () -> moveLastWordToNext(index));
			setupMenuButton(addButton, R.string.video_result_editor_add_below,
					R.drawable.ic_baseline_add_24, false, () -> addLineBelow(index));
			setupMenuButton(mergeButton, R.string.video_result_editor_merge_with_next,
					R.drawable.ic_video_result_menu_merge, false, () -> mergeWithNext(index));
			setupMenuButton(timingButton, R.string.adjust_timestamps,
					R.drawable.clock_24, false, () -> openTimingEditor(index));
		} else {
			setupMenuButton(moveButton, above ? R.string.video_result_editor_add_above
					: R.string.video_result_editor_add_below,
					R.drawable.ic_baseline_add_24, false, () -> {
				if (above) {
					addLineAbove(index);
					return;
				}
				addLineBelow(index);
			});
			setupMenuButton(addButton, R.string.adjust_timestamps,
					R.drawable.clock_24, false, () -> openTimingEditor(index));
			mergeButton.setVisibility(View.GONE);
			timingButton.setVisibility(View.GONE);
		}
		setupMenuButton(deleteButton, R.string.video_result_editor_delete_subtitle,
				R.drawable.ic_video_result_menu_delete, false, () -> deleteLine(index));
		menuView.measure(View.MeasureSpec.makeMeasureSpec(rootLayout.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(rootLayout.getHeight(), View.MeasureSpec.AT_MOST));
		int menuWidth = menuView.getMeasuredWidth();
		int menuHeight = menuView.getMeasuredHeight();
		int[] anchorLocation = new int[2];
		int[] rootLocation = new int[2];
		anchor.getLocationInWindow(anchorLocation);
		rootLayout.getLocationInWindow(rootLocation);
		// Example: root 1,080 wide, menu 600, anchor at 900 and 100 wide gives 650, clamped to
		// 1,080 - 600 - 24 = 456 at density 2.
		int centeredX = anchorLocation[0] - rootLocation[0] + (anchor.getWidth() - menuWidth) / 2;
		int edgeMargin = dpToPx(12);
		int left = Math.max(edgeMargin, Math.min(centeredX, Math.max(edgeMargin, rootLayout.getWidth() - menuWidth - dpToPx(12))));
		int anchorTop = anchorLocation[1] - rootLocation[1];
		if (!above) {
			// Menus for the lower button are measured from the top of the line's card, so they
			// appear above the whole line.
			EditorLineAdapter.LineViewHolder holder = findLineHolder(index);
			if (holder != null && holder.getCard() != null) {
				int[] contentLocation = new int[2];
				holder.getCard().getLocationInWindow(contentLocation);
				anchorTop = contentLocation[1] - rootLocation[1];
			}
		}
		int preferredTop = anchorTop - menuHeight - dpToPx(10);
		int top = Math.max(topInset + dpToPx(12), preferredTop);
		PopupWindow popup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setElevation(dpToPx(12));
		popup.setOnDismissListener(() -> {
			actionsPopup = null;
			popupIndex = -1;
			popupAbove = false;
		});
		popup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, left, top);
		actionsPopup = popup;
		popupIndex = index;
		popupAbove = above;
	}

	/**
	 * Clears the word selection before committing so the active line is written in its final form.
	 */
	private void commitActiveLine() {
		if (!isSubtitleEditorActive()) {
			return;
		}
		int index = subtitleEditor.getActiveLine();
		subtitleEditor.clearFlowSelection();
		commitEditedLine(index);
	}

	private void moveFirstWordToPrevious(int index) {
		closeEditor(false);
		applyEditResult(SegmentOps.moveFirstWordToPrevious(segments, index, segmentHost));
	}

	private void openEditor(int index, int wordIndex) {
		if (index >= 0 && index < segments.size() && subtitleEditor != null) {
			subtitleEditor.open((Record) segments.get(index), index, wordIndex);
		}
	}

	private void deleteLine(int index) {
		closeEditor(false);
		applyEditResult(SegmentOps.deleteLine(segments, index));
	}

	private void moveLastWordToNext(int index) {
		closeEditor(false);
		applyEditResult(SegmentOps.moveLastWordToNext(segments, index, segmentHost));
	}

	/**
	 * The request code tells onActivityResult which format to write into the picked document.
	 */
	private void exportSubtitles(SubtitleFormat format) {
		startActivityForResult(SubtitleExport.createDocumentIntent(format),
				format == SubtitleFormat.SRT ? REQUEST_SRT : REQUEST_TXT);
	}

	private void discardEdits() {
		closeEditor(false);
		exitEditMode(true);
	}

	private Record toEditRecord(Record source) {
		return source;
	}

	/**
	 * Needs edit mode, lines, the video and a valid index. The line becomes selected and pending,
	 * the player pauses, and the controls are hidden with a seek to the line start, rounded to
	 * milliseconds.
	 */
	private void openTimingEditor(int index) {
		if (!editMode || trimTimeline == null) {
			return;
		}
		if (segments == null || segments.isEmpty() || videoUri == null || index < 0 || index >= segments.size()) {
			return;
		}
		dismissActionsPopup();
		closeEditor(false);
		pausePreview();
		selectedIndex = index;
		pendingIndex = index;
		trimTimeline.show(videoUri, segments, index, previewPlayer == null ? 0L : previewPlayer.getDuration());
		Record caption = (Record) segments.get(index);
		setControlsHidden(true, caption != null ? Math.round(caption.getStart().doubleValue() * 1000.0) : 0L);
		if (lineAdapter != null) {
			clearFlaggedLines();
			lineAdapter.notifyDataSetChanged();
		}
	}

	private void dismissExportMenu() {
		if (exportMenu != null) {
			exportMenu.dismiss();
		}
	}

	/**
	 * Only indexes inside the list are rebuilt; null or empty lists change nothing.
	 */
	private void refreshChangedLines(List changedIndices) {
		if (segments == null || segments.isEmpty() || changedIndices == null || changedIndices.isEmpty()) {
			return;
		}
		for (Integer changed : (List<Integer>) changedIndices) {
			if (changed != null && changed >= 0 && changed < segments.size()) {
				SubtitleRecordUtils.refreshWords((Record) segments.get(changed));
			}
		}
	}

	private void pauseForEdit() {
		previewPlayer.stop();
	}

	/**
	 * The fields are cleared before dismiss so the dismiss listener and any re-entry see the menu
	 * already closed.
	 */
	private void dismissActionsPopup() {
		PopupWindow popup = actionsPopup;
		actionsPopup = null;
		popupIndex = -1;
		popupAbove = false;
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * CUSTOM is skipped so manual styling is not overwritten.
	 */
	private void applyPresetStyles() {
		FrameSize info = getActiveVideoInfo();
		if (info == null || segments == null || segments.isEmpty() || currentPreset == null || currentPreset == RecordChecks.Preset.CUSTOM) {
			return;
		}
		EditTracker.applyPresetStyles(this, info, segments);
	}

	/**
	 * Writes the live lines with the baseline lines only while a baseline exists.
	 */
	private void persistEditState() {
		if (editState == null || editState.isEmpty()) {
			return;
		}
		SessionStore.persist(this, getActiveVideoInfo(), segments, editState.getLines());
	}

	private void closeTrimTimeline() {
		closeTrim(true);
	}

	/**
	 * CUSTOM opens the edit screen. Switching in a way that shouldConfirmReplace flags asks first,
	 * otherwise the preset applies at once.
	 */
	private void selectPreset(RecordChecks.Preset preset) {
		if (preset == RecordChecks.Preset.CUSTOM) {
			openEditorActivity();
			return;
		}
		if (PresetUtils.shouldConfirmReplace(currentPreset, preset)) {
			confirmReplaceCustom(preset);
			return;
		}
		applyPreset(preset);
	}

	/**
	 * Passes the video size, the active frame and the size index so the overlay can mark what
	 * changed.
	 */
	private void refreshOverlay() {
		if (subtitleOverlay == null || videoSize == null) {
			return;
		}
		FrameSize info = getActiveVideoInfo();
		if (info != null) {
			Object value = styleOptions.get(MediaHelper.sizeKey);
			int sizeIndex = value instanceof Integer ? ((Integer) value).intValue() : 0;
			subtitleOverlay.highlightChanges(videoSize, info, sizeIndex);
		}
	}

	/**
	 * restoreControls false keeps the cancel callback from showing the list again; the flag goes
	 * back to its old value in finally even if cancelling throws.
	 */
	private void closeTrim(boolean restoreControls) {
		if (trimTimeline == null || !trimTimeline.hasSelection()) {
			return;
		}
		boolean wasSuppressed = suppressPreview;
		suppressPreview = !restoreControls;
		try {
			trimTimeline.cancelPreview();
		} finally {
			suppressPreview = wasSuppressed;
		}
	}

	/**
	 * Without a keeper, video or dub support only a toast appears.
	 */
	private void showAudioDubDialog() {
		if (resultKeeper == null || videoUri == null || !hasAudioDubSupport()) {
			Toast.makeText(this, R.string.video_result_preview_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.audio_dub_title);
		builder.setMessage(R.string.audio_dub_message);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> startAudioDub());
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Reuses the stored position, treating an x of 0 as unset and centring it, and clamps y so the
	 * text stays inside the frame; rotation defaults to 0.
	 */
	private void updatePreviewLayout(Record record) {
		FrameSize info = getActiveVideoInfo();
		if (info == null) {
			return;
		}
		float[] positions = record.getPositions();
		if (positions == null || positions.length < 2) {
			return;
		}
		EditTracker.TextMeasure metrics = EditTracker.measure(this, record, Math.max(1, info.getWidth()));
		if (metrics == null) {
			return;
		}
		float x;
		if (positions.length <= 0 || (x = positions[0]) == 0f) {
			x = info.getWidth() / 2f;
		}
		float y = positions[1];
		float rotation = positions.length > 2 ? positions[2] : 0f;
		EditTracker.placeRecord(record, x, Math.max(0f, Math.min(y, Math.max(0f, info.getHeight() - metrics.getHeight()))),
				rotation, info.getWidth(), Math.max(1, info.getHeight()), metrics.getHeight());
	}

	/**
	 * Rounds to the nearest pixel, so 24 dp at density 2.75 gives 66.
	 */
	private int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/**
	 * The copy, the target index and the launching flag are set before the player stops. The
	 * session is saved and the start time read while the player still exists, and only then is the
	 * player released.
	 */
	private void openEditorActivity() {
		if (resultKeeper == null || videoUri == null || segments == null || segments.isEmpty()) {
			return;
		}
		int index = getEditTargetIndex();
		if (index < 0 || index >= segments.size()) {
			return;
		}
		Record record = RecordFactory.copyRecord((Record) segments.get(index));
		editorIndex = index;
		launchingEditor = true;
		hideHintCard();
		pauseForEdit();
		persistSession();
		long positionMs = getEditorStartTime(index);
		releasePlayer();
		Intent intent = new Intent(this, MediaHelper.getEditActivityClass(this));
		intent.putExtra(MediaHelper.positionKey, positionMs);
		intent.putExtra(MediaHelper.recordKey, record);
		intent.putExtra(MediaHelper.videoUriKey, videoUri);
		intent.putExtra(MediaHelper.styleKey, styleOptions);
		startActivityForResult(intent, REQUEST_EDIT_RECORD);
	}

	/**
	 * Tapping export again while its menu is open closes it.
	 */
	private void showExportMenu() {
		if (exportMenu == null || exportActionsCard == null) {
			return;
		}
		if (exportMenu.isShowing()) {
			exportMenu.dismiss();
			return;
		}
		exportMenu.show(exportActionsCard, topInset, hasAudioDubSupport(), new ExportMenuPopup.ExportMenuActions() {
			@Override
			public void dubAudio() {
				showAudioDubDialog();
			}

			@Override
			public void exportVideo() {
				openPreviewScreen();
			}

			@Override
			public void saveText() {
				exportSubtitles(SubtitleFormat.TEXT_ONLY);
			}

			@Override
			public void saveSrt() {
				exportSubtitles(SubtitleFormat.SRT);
			}
		});
	}

	/**
	 * Posted so the row has been laid out. Scrolls only by the overflow: with the visible area 0
	 * to 800 and a row at 750 to 900 it scrolls 100 down. Rows not on screen are left alone.
	 */
	private void scrollCaptionIntoView(int index) {
		if (index < 0 || subtitleEditorList == null) {
			return;
		}
		subtitleEditorList.post(() -> {
			if (subtitleEditorList == null) {
				return;
			}
			RecyclerView.ViewHolder holder = subtitleEditorList.findViewHolderForAdapterPosition(index);
			if (holder == null) {
				return;
			}
			View itemView = holder.itemView;
			int visibleTop = subtitleEditorList.getPaddingTop();
			int visibleBottom = subtitleEditorList.getHeight() - subtitleEditorList.getPaddingBottom();
			int top = itemView.getTop();
			int bottom = itemView.getBottom();
			int delta;
			if (top < visibleTop) {
				delta = top - visibleTop;
			} else if (bottom > visibleBottom) {
				delta = bottom - visibleBottom;
			} else {
				delta = 0;
			}
			if (delta != 0) {
				subtitleEditorList.smoothScrollBy(0, delta);
			}
		});
	}

	/**
	 * The session is saved first so the render screen reads the current lines.
	 */
	private void openPreviewScreen() {
		if (resultKeeper == null || videoUri == null) {
			Toast.makeText(this, R.string.video_result_preview_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		dismissExportMenu();
		persistSession();
		Intent intent = MediaHelper.createTranscodeIntent(this, 0);
		intent.putExtra(MediaHelper.videoUriKey, videoUri);
		intent.putExtra(MediaHelper.resultNameKey, resultKeeper.getName());
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	private void onCenterPlayClicked() {
		if (isCustomPreviewActive()) {
			cancelTrimPreview();
			return;
		}
		previewPlayer.togglePlayback();
	}

	/**
	 * Always returns a new map, with size index 0 and gray added only where the keys are missing.
	 */
	private HashMap withDefaultStyle(HashMap stored) {
		HashMap style = stored == null ? new HashMap<>() : new HashMap<>(stored);
		if (!style.containsKey(MediaHelper.sizeKey)) {
			style.put(MediaHelper.sizeKey, 0);
		}
		if (!style.containsKey(MediaHelper.colorKey)) {
			style.put(MediaHelper.colorKey, Color.GRAY);
		}
		return style;
	}

	private void pausePreview() {
		previewPlayer.pause();
	}

	/**
	 * Sizes the button's card parent and sets its radius to half the size, making it round;
	 * margins given as null stay as they are.
	 */
	private void setButtonSize(ImageButton button, int size, int padding, Integer marginStart, Integer marginEnd) {
		if (button == null || !(button.getParent() instanceof MaterialCardView)) {
			return;
		}
		MaterialCardView parent = (MaterialCardView) button.getParent();
		ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
		if (layoutParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
			boolean changed = params.width != size || params.height != size;
			if (marginStart != null && params.getMarginStart() != marginStart.intValue()) {
				params.setMarginStart(marginStart);
				changed = true;
			}
			if (marginEnd != null && params.getMarginEnd() != marginEnd.intValue()) {
				params.setMarginEnd(marginEnd);
				changed = true;
			}
			if (changed) {
				params.width = size;
				params.height = size;
				parent.setLayoutParams(params);
			}
		}
		parent.setRadius(size / 2f);
		button.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Needs lines and the editor views. The nearest line is selected and a baseline taken before
	 * any panel changes, and open word and trim edits are closed without keeping them. The
	 * overlay, list and actions card fade in over 180 ms, and viewing controls and the live
	 * subtitles are hidden.
	 */
	private void enterEditMode() {
		if (segments == null || segments.isEmpty() || subtitleEditorOverlay == null || subtitleEditorList == null) {
			return;
		}
		hidePending = false;
		hideHintCard();
		dismissActionsPopup();
		actionsWereVisible = videoLayout != null && videoLayout.isFullscreen();
		selectedIndex = findNearestCaptionIndex(previewPlayer.getPosition());
		editState = SegmentOps.snapshot(segments, currentPreset, segmentHost);
		dirty = false;
		pendingIndex = -1;
		closeEditor(false);
		closeTrimTimeline();
		editMode = true;
		applyActionsState(true);
		setPreviewVisibility(statusText == null || statusText.getVisibility() != View.VISIBLE);
		if (subtitleOverlay != null) {
			subtitleOverlay.setVisible(true);
		}
		if (touchTargetView != null) {
			touchTargetView.setVisibility(View.GONE);
		}
		subtitleEditorOverlay.setVisibility(View.VISIBLE);
		subtitleEditorOverlay.setAlpha(0f);
		subtitleEditorOverlay.animate().alpha(1f).setDuration(180L).start();
		setControlsHidden(false);
		if (subtitleActionsCard != null) {
			subtitleActionsCard.setAlpha(0f);
			subtitleActionsCard.animate().alpha(1f).setDuration(180L).start();
		}
		if (backCard != null) {
			backCard.setVisibility(View.GONE);
		}
		previewToggleButton.setVisibility(View.GONE);
		setSubtitlesVisible(false);
		setPlayIconVisible(false);
		clearFlaggedLines();
		lineAdapter.notifyDataSetChanged();
		updateEditorSheetLayout();
		scrollToLineIfValid(selectedIndex, false);
		updatePreviewFrame(selectedIndex);
		refreshUi();
	}

	/**
	 * Saves lines, style and preset, then refreshes the preset snapshot to the saved lines.
	 */
	private void persistSession() {
		ResultKeeper keeper = resultKeeper;
		if (keeper == null) {
			return;
		}
		keeper.saveRecords(segments, true);
		resultKeeper.saveStyleOptions(styleOptions);
		resultKeeper.savePreset(currentPreset);
		snapshotSegments = RecordFactory.copyList(segments);
	}

	private void setSubtitlesVisible(boolean visible) {
		if (subtitleOverlay == null) {
			return;
		}
		subtitleOverlay.setActive(visible);
	}

	private void exitEditing() {
		exitEditMode(false);
	}

	/**
	 * Saves only the preset, leaving lines and style untouched.
	 */
	private void savePreset() {
		ResultKeeper keeper = resultKeeper;
		if (keeper == null) {
			return;
		}
		keeper.savePreset(currentPreset);
	}

	/**
	 * Never shown in edit mode.
	 */
	private void setPlayIconVisible(boolean show) {
		boolean visible = show && !editMode;
		playOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
		playOverlay.setContentDescription(getString(R.string.video_result_play));
	}

	/**
	 * Trim is closed without restoring controls and released before any revert. Selection,
	 * baseline flags and panels are reset, fullscreen goes back to its earlier state, and a paused
	 * player shows the play icon and subtitles again. The overlay is refreshed on a posted run.
	 */
	private void exitEditMode(boolean revert) {
		if (!editMode) {
			return;
		}
		dismissActionsPopup();
		closeTrim(false);
		if (trimTimeline != null) {
			trimTimeline.release();
		}
		boolean restoreExpanded = actionsWereVisible;
		if (revert) {
			revertToSnapshot();
		}
		editMode = false;
		selectedIndex = -1;
		pendingIndex = -1;
		closeEditor(false);
		actionsWereVisible = false;
		dirty = false;
		hidePending = true;
		hideHintCard();
		setPreviewVisibility(statusText == null || statusText.getVisibility() != View.VISIBLE);
		if (subtitleEditorOverlay != null) {
			subtitleEditorOverlay.animate().cancel();
			subtitleEditorOverlay.setVisibility(View.GONE);
		}
		if (subtitleActionsCard != null) {
			subtitleActionsCard.animate().cancel();
			subtitleActionsCard.setVisibility(View.GONE);
		}
		if (backCard != null) {
			backCard.setVisibility(View.VISIBLE);
		}
		if (touchTargetView != null) {
			touchTargetView.setVisibility(View.VISIBLE);
		}
		previewToggleButton.setVisibility(View.VISIBLE);
		if (videoLayout != null && videoLayout.isFullscreen()) {
			applyActionsState(restoreExpanded);
		}
		if (previewPlayer.hasPlayer() && !previewPlayer.isPlaying()) {
			setPlayIconVisible(true);
			setSubtitlesVisible(true);
		}
		refreshNavigation();
	}

	/**
	 * With a trim selection, pauses a playing preview and otherwise starts the trimmed preview
	 * again.
	 */
	private void cancelTrimPreview() {
		if (isCustomPreviewActive() && previewPlayer.isPlaying()) {
			pausePreview();
		} else if (isCustomPreviewActive()) {
			trimTimeline.startPreview();
		}
	}

	private void updatePlayPauseIcon(boolean playing) {
		if (playPauseButton == null) {
			return;
		}
		playPauseButton.setImageResource(playing ? R.drawable.ic_subtitle_text_editor_pause
				: R.drawable.ic_video_result_play);
		playPauseButton.setContentDescription(getString(playing ? R.string.video_result_pause
				: R.string.video_result_play));
	}

	/**
	 * Needs a keeper, video and size. Fills a missing list and style defaults, takes the first
	 * preset snapshot and hands the video to the player.
	 */
	private boolean initializeSession() {
		if (resultKeeper == null || videoUri == null || videoSize == null) {
			return false;
		}
		if (segments == null) {
			segments = new ArrayList<>();
		}
		styleOptions = withDefaultStyle(styleOptions);
		snapshotSegments = RecordFactory.copyList(segments);
		if (previewPlayer != null) {
			previewPlayer.setMediaUri(videoUri);
		}
		updateLayoutForEditing();
		updateTimeLabels(0L, previewPlayer == null ? 0L : previewPlayer.getDuration());
		return true;
	}

	/**
	 * Rebinds the trim timeline to the line, only in edit mode with a valid index.
	 */
	private void updatePreviewFrame(int index) {
		if (!editMode || trimTimeline == null || segments == null || segments.isEmpty() || videoUri == null
				|| index < 0 || index >= segments.size()) {
			return;
		}
		long duration = previewPlayer == null ? 0L : previewPlayer.getDuration();
		trimTimeline.bindVideo(videoUri, segments, index, duration);
	}

	/**
	 * Skipped while the edit screen opens. The seek bar max is at least 1 and progress is capped
	 * at the duration, and both stay untouched while the user drags. In edit mode, without a word
	 * edit or trim, the selection follows playback and scrolls smoothly only while playing.
	 */
	private void refreshUi() {
		if (launchingEditor) {
			return;
		}
		if (previewPlayer.isPlaying()) {
			hidePending = false;
		}
		long position = previewPlayer.getCurrentPosition();
		long duration = previewPlayer.getDuration();
		updateTimeLabels(position, duration);
		if (!previewPlayer.isSeeking()) {
			seekBar.setMax((int) Math.max(duration, 1L));
			seekBar.setProgress((int) Math.min(position, duration));
		}
		if (isCustomPreviewActive() && trimTimeline != null && trimTimeline.checkPreviewEnd(position)) {
			pausePreview();
		}
		if (editMode && previewPlayer.hasPlayer() && !isSubtitleEditorActive() && !isCustomPreviewActive()) {
			int index = findCaptionIndex(position);
			if (index >= 0 && index != selectedIndex) {
				dismissActionsPopup();
				pendingIndex = -1;
				closeEditor(false);
				selectedIndex = index;
				if (lineAdapter != null) {
					clearFlaggedLines();
					lineAdapter.notifyDataSetChanged();
				}
				scrollToLineIfValid(index, previewPlayer.isPlaying());
			}
		}
		updateCaptionsForTime(position);
	}

	/**
	 * Marks the edit dirty and clamps the selected index into the list, making it pending too.
	 * With openEditor the editor opens on the new line; otherwise it seeks or scrolls. A menu kept
	 * open is checked after layout. An emptied list clears the selection.
	 */
	private void onEditApplied(int index, boolean seek, boolean openEditor, boolean keepPopup) {
		if (!keepPopup) {
			dismissActionsPopup();
		}
		dirty = true;
		if (segments != null && !segments.isEmpty()) {
			selectedIndex = Math.max(0, Math.min(index, segments.size() - 1));
			pendingIndex = selectedIndex;
			if (lineAdapter != null) {
				clearFlaggedLines();
				lineAdapter.notifyDataSetChanged();
			}
			if (openEditor) {
				if (seek) {
					seekPreviewToLine(selectedIndex, false);
				} else {
					scrollToLine(selectedIndex, true);
				}
				scrollCaptionIntoView(selectedIndex);
				openEditor(selectedIndex, 0);
				refreshUi();
				return;
			}
			if (seek) {
				seekPreviewToLine(selectedIndex, true);
			} else {
				scrollToLine(selectedIndex, true);
				refreshUi();
			}
			scrollCaptionIntoView(selectedIndex);
			if (keepPopup) {
				// Close the menu if its anchor button is no longer shown for the selected line
				subtitleEditorList.post(() -> {
					if (actionsPopup != null) {
						EditorLineAdapter.LineViewHolder holder = findLineHolder(selectedIndex);
						View menuButton;
						if (holder == null) {
							menuButton = null;
						} else if (popupAbove) {
							menuButton = holder.getTopButton();
						} else {
							menuButton = holder.getBottomButton();
						}
						if (menuButton == null || menuButton.getVisibility() != View.VISIBLE) {
							dismissActionsPopup();
						}
					}
				});
			}
			return;
		}
		selectedIndex = -1;
		pendingIndex = -1;
		if (lineAdapter != null) {
			clearFlaggedLines();
			lineAdapter.notifyDataSetChanged();
		}
		refreshUi();
	}

	private void reapplyPresetStyles() {
		if (currentPreset == null || currentPreset == RecordChecks.Preset.CUSTOM) {
			return;
		}
		FrameSize info = getActiveVideoInfo();
		if (info != null && segments != null && !segments.isEmpty()) {
			EditTracker.applyPresetStyles(this, info, segments);
		}
	}

	/**
	 * Leaves the row alone when it has no layout params yet.
	 */
	private void setRowFillWidth(LinearLayout layout, boolean fill) {
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		if (layoutParams == null) {
			return;
		}
		layoutParams.width = fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.setLayoutParams(layoutParams);
	}

	private int findCaptionIndex(long timeMs) {
		for (int i = 0; i < segments.size(); i++) {
			Record caption = (Record) segments.get(i);
			if (caption != null) {
				long start = (long) (caption.getStart() * 1000.0);
				long end = (long) (caption.getEnd() * 1000.0);
				if (start <= timeMs && end > timeMs) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Restyles for the current height every time, but reruns the fullscreen layout only when
	 * relayout is asked and the compact state changed.
	 */
	private void updateCompactLayout(boolean relayout) {
		boolean compact = isCompactHeight();
		boolean changed = lastCompact == null || lastCompact.booleanValue() != compact;
		lastCompact = compact;
		applyCompactLayout(compact);
		if (videoLayout != null) {
			videoLayout.setDense(compact);
			if (relayout && changed) {
				videoLayout.applyFullscreenLayout(videoLayout.isFullscreen(), editMode, isCustomPreviewActive(), topInset,
						() -> stageFrame.post(() -> layoutPreview()));
			}
		}
	}

	/**
	 * Wide frames split six presets into two rows of three filling the width; tall frames show all
	 * six in one scrolling row.
	 */
	private void layoutPresetRows(boolean wide) {
		if (presetRow == null || presetRowExpanded == null) {
			return;
		}
		applyPresetMetrics(wide);
		if (wide) {
			setRowFillWidth(presetRow, true);
			setRowFillWidth(presetRowExpanded, true);
			fillPresetRow(presetRow, new RecordChecks.Preset[]{RecordChecks.Preset.HIGHLIGHT,
					RecordChecks.Preset.KARAOKE, RecordChecks.Preset.CLEAN});
			fillPresetRow(presetRowExpanded, new RecordChecks.Preset[]{RecordChecks.Preset.BOX,
					RecordChecks.Preset.BOLD, RecordChecks.Preset.CUSTOM});
			presetRowExpanded.setVisibility(View.VISIBLE);
			presetsScroll.setFillViewport(true);
			return;
		}
		setRowFillWidth(presetRow, false);
		setRowFillWidth(presetRowExpanded, false);
		fillPresetRow(presetRow, new RecordChecks.Preset[]{RecordChecks.Preset.HIGHLIGHT, RecordChecks.Preset.KARAOKE,
				RecordChecks.Preset.CLEAN, RecordChecks.Preset.BOX, RecordChecks.Preset.BOLD, RecordChecks.Preset.CUSTOM});
		presetRowExpanded.setVisibility(View.GONE);
		presetsScroll.setFillViewport(false);
	}

	private int findLastStartedCaption(long timeMs) {
		int index = findCaptionIndex(timeMs);
		if (index >= 0) {
			return index;
		}
		int lastStarted = -1;
		for (int i = 0; i < segments.size(); i++) {
			Record caption = (Record) segments.get(i);
			if (caption != null) {
				if ((long) (caption.getStart() * 1000.0) > timeMs) {
					return lastStarted;
				}
				lastStarted = i;
			}
		}
		return lastStarted;
	}

	/**
	 * Like refreshUi for a time the player may not have reached yet, used after a seek or timing
	 * change.
	 */
	private void updateProgressUi(long timeMs) {
		long duration = previewPlayer == null ? 0L : previewPlayer.getDuration();
		updateTimeLabels(timeMs, duration);
		if (seekBar != null && (previewPlayer == null || !previewPlayer.isSeeking())) {
			seekBar.setMax((int) Math.max(duration, 1L));
			seekBar.setProgress((int) Math.min(timeMs, duration));
		}
		updateCaptionsForTime(timeMs);
	}

	/**
	 * The selected card gets a 2 dp white stroke and full opacity; the others get a 1 dp faint
	 * stroke and 86 % opacity.
	 */
	private void updatePresetSelection() {
		for (RecordChecks.Preset preset : RecordChecks.Preset.values()) {
			MaterialCardView card = presetCards.get(preset);
			boolean selected = preset == currentPreset;
			if (card != null) {
				card.setStrokeWidth(selected ? dpToPx(2) : dpToPx(1));
				card.setStrokeColor(selected ? Color.WHITE : Color.parseColor("#26FFFFFF"));
				card.setAlpha(selected ? 1f : 0.86f);
			}
		}
	}

	/**
	 * Card margins are set only for the actions card and the timing card. The export card gets
	 * larger radius and buttons, 56 dp (48 compact) against 40 dp (36 compact); the header row is
	 * 22 or 18 dp high.
	 */
	private void applyCardStyles(MaterialCardView card, MaterialButton primaryButton, MaterialButton secondaryButton,
			View header, boolean compact) {
		if (card != null) {
			if (card == subtitleActionsCard && card.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
				ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) card.getLayoutParams();
				int side = dpToPx(compact ? 18 : 24);
				int top = dpToPx(compact ? 8 : 10);
				int bottom = dpToPx(compact ? 10 : 18);
				if (lp.getMarginStart() != side || lp.getMarginEnd() != side
						|| lp.topMargin != top || lp.bottomMargin != bottom) {
					lp.setMarginStart(side);
					lp.setMarginEnd(side);
					lp.topMargin = top;
					lp.bottomMargin = bottom;
					card.setLayoutParams(lp);
				}
			}
			if (videoBinding != null && card == videoBinding.timingButtonsCard
					&& card.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
				ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) card.getLayoutParams();
				int top = dpToPx(compact ? 8 : 10);
				int bottom = dpToPx(compact ? 0 : 2);
				if (lp.topMargin != top || lp.bottomMargin != bottom) {
					lp.topMargin = top;
					lp.bottomMargin = bottom;
					card.setLayoutParams(lp);
				}
			}
			boolean primary = card == exportActionsCard;
			int radius = primary ? (compact ? 28 : 32) : (compact ? 24 : 26);
			card.setRadius(dpToPx(radius));
			View content = card.getChildCount() > 0 ? card.getChildAt(0) : null;
			if (content instanceof LinearLayout) {
				int pad = dpToPx(primary ? 4 : (compact ? 4 : 6));
				ViewCompat.setPaddingRelative((LinearLayout) content, pad, pad, pad, pad);
			}
			int height = dpToPx(primary ? (compact ? 48 : 56) : (compact ? 36 : 40));
			float textSize = primary ? (compact ? 16 : 18) : (compact ? 15 : 16);
			if (primaryButton != null) {
				primaryButton.setMinimumHeight(height);
				primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			if (secondaryButton != null) {
				secondaryButton.setMinimumHeight(height);
				secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			if (header != null) {
				ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
				int statusHeight = dpToPx(compact ? 18 : 22);
				if (layoutParams.height != statusHeight) {
					layoutParams.height = statusHeight;
					header.setLayoutParams(layoutParams);
				}
			}
		}
	}

	/**
	 * Looks for a line equal in text and timing and falls back to the given index when valid; -1
	 * otherwise.
	 */
	private int findCaptionIndexOf(Record target, int fallback) {
		if (segments != null) {
			for (int i = 0; i < segments.size(); i++) {
				if (isSameCaption((Record) segments.get(i), target)) {
					return i;
				}
			}
		}
		if (fallback >= 0 && segments != null && fallback < segments.size()) {
			return fallback;
		}
		return -1;
	}

	/**
	 * Clears the overlay at once, then runs refresh, preview layout and UI update on a posted run
	 * when the stage exists.
	 */
	private void refreshNavigation() {
		if (subtitleOverlay != null) {
			subtitleOverlay.clear();
			subtitleOverlay.setVisible(true);
		}
		Runnable refresh = () -> {
			refreshOverlay();
			layoutPreview();
			refreshUi();
		};
		if (stageFrame != null) {
			stageFrame.post(refresh);
			return;
		}
		refresh.run();
	}

	/**
	 * The frame color shows only with an export frame. The background drawable is mutated first so
	 * the color change does not touch other views sharing its state.
	 */
	private void updateBackgrounds() {
		if (videoCard != null) {
			videoCard.setCardBackgroundColor(Color.TRANSPARENT);
		}
		if (stageFrame != null) {
			stageFrame.setBackgroundColor(Color.TRANSPARENT);
		}
		if (contentFrame == null) {
			return;
		}
		int color = Color.TRANSPARENT;
		if (hasCustomFrame()) {
			Object value = styleOptions == null ? null : styleOptions.get(MediaHelper.colorKey);
			color = value instanceof Integer ? ((Integer) value).intValue() : Color.GRAY;
		}
		Drawable background = contentFrame.getBackground();
		if (background instanceof GradientDrawable) {
			GradientDrawable drawable = (GradientDrawable) background.mutate();
			drawable.setColor(color);
			ViewCompat.setBackground(contentFrame, drawable);
			return;
		}
		contentFrame.setBackgroundColor(color);
	}

	/**
	 * Runs each style helper with the same compact flag.
	 */
	private void applyCompactLayout(boolean compact) {
		applyEditorMargins(compact);
		applyCardStyles(subtitleActionsCard, discardButton, saveButton, getCardContentRow(subtitleActionsCard), compact);
		applyEditorTextSizes(compact);
		applyTimeTextSizes(compact);
		applyExportCardSizes(compact);
	}

	/**
	 * Null for lines not bound on screen.
	 */
	private EditorLineAdapter.LineViewHolder findLineHolder(int index) {
		if (subtitleEditorList != null && index >= 0) {
			RecyclerView.ViewHolder holder = subtitleEditorList.findViewHolderForAdapterPosition(index);
			if (holder instanceof EditorLineAdapter.LineViewHolder) {
				return (EditorLineAdapter.LineViewHolder) holder;
			}
		}
		return null;
	}

	private void releasePlayer() {
		previewPlayer.release();
	}

	/**
	 * Posted so the hint has a size. Centred horizontally, placed 10 dp above the caption
	 * highlight or 84 dp above the stage bottom when there is none, and never above 24 dp.
	 */
	private void positionHintCard() {
		if (hintText == null || stageFrame == null) {
			return;
		}
		hintText.post(() -> {
			if (hintText == null || stageFrame == null) {
				return;
			}
			int width = hintText.getWidth();
			int height = hintText.getHeight();
			if (width <= 0 || height <= 0) {
				return;
			}
			RectF bounds = subtitleOverlay == null ? null : subtitleOverlay.getHighlightRect(dpToPx(8));
			float x = (stageFrame.getWidth() - width) / 2f;
			float fallbackY = Math.max(dpToPx(24), stageFrame.getHeight() - height - dpToPx(84));
			float y = bounds != null ? Math.max(dpToPx(24), bounds.top - height - dpToPx(10)) : fallbackY;
			hintText.setX(x);
			hintText.setY(y);
		});
	}

	/**
	 * Margins shrink from 10 to 8 dp and the radius from 28 to 24 dp in compact mode; only the
	 * list's bottom padding changes.
	 */
	private void applyEditorMargins(boolean compact) {
		if (editorSheetCard != null) {
			ViewGroup.LayoutParams params = editorSheetCard.getLayoutParams();
			if (params instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
				int side = dpToPx(compact ? 8 : 10);
				int bottom = dpToPx(compact ? 8 : 10);
				if (lp.leftMargin != side || lp.rightMargin != side || lp.bottomMargin != bottom) {
					lp.leftMargin = side;
					lp.rightMargin = side;
					lp.bottomMargin = bottom;
					editorSheetCard.setLayoutParams(lp);
				}
			}
			editorSheetCard.setRadius(dpToPx(compact ? 24 : 28));
		}
		if (editorSheetContent != null) {
			int pad = dpToPx(compact ? 10 : 12);
			int topPad = dpToPx(compact ? 12 : 14);
			int bottomPad = dpToPx(compact ? 10 : 12);
			ViewCompat.setPaddingRelative(editorSheetContent, pad, topPad, pad, bottomPad);
		}
		if (subtitleEditorList != null) {
			int bottomPad = dpToPx(compact ? 6 : 10);
			subtitleEditorList.setPadding(subtitleEditorList.getPaddingLeft(),
					subtitleEditorList.getPaddingTop(),
					subtitleEditorList.getPaddingRight(),
					bottomPad);
		}
	}

	/**
	 * Fits the video's aspect inside the area. A 1,920 x 1,080 video in 1,000 x 1,000 px gets
	 * 1,000 x 563, because 1,000/1,920 is smaller than 1,000/1,080.
	 */
	private void fitTextureView(int width, int height) {
		if (previewSurface == null || videoSize == null || width <= 0 || height <= 0) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = previewSurface.getLayoutParams();
		FrameLayout.LayoutParams params;
		if (layoutParams instanceof FrameLayout.LayoutParams) {
			params = (FrameLayout.LayoutParams) layoutParams;
		} else {
			params = new FrameLayout.LayoutParams(width, height);
		}
		float videoWidth = Math.max(1, videoSize.getWidth());
		float videoHeight = Math.max(1, videoSize.getHeight());
		float aspect = videoWidth / videoHeight;
		if ((float) width / videoWidth > (float) height / videoHeight) {
			params.width = Math.round(height * aspect);
			params.height = height;
		} else {
			params.width = width;
			params.height = Math.round(width / aspect);
		}
		params.gravity = Gravity.CENTER;
		previewSurface.setLayoutParams(params);
	}

	/**
	 * Fits the frame to the stage width, or to the height limit when too tall. A 1,080 x 1,920
	 * video on a 1,080 x 2,000 stage is 1,080 x 1,920 with top 40. In landscape edit mode 180 dp
	 * are kept free: at density 2, a 1,920 x 1,080 video on 1,080 x 1,600 gets 1,080 x 608 placed
	 * at the top inset.
	 */
	private void layoutPreview() {
		FrameSize info = getActiveVideoInfo();
		if (info == null || stageFrame.getWidth() == 0 || stageFrame.getHeight() == 0) {
			return;
		}
		float aspect = (float) info.getWidth() / info.getHeight();
		int stageWidth = stageFrame.getWidth();
		int stageHeight = stageFrame.getHeight();
		boolean landscape = isLandscapeVideo();
		boolean compact = isCompactHeight();
		int frameHeight;
		if (landscape) {
			int reserved = dpToPx(compact ? 148 : 180);
			frameHeight = Math.max(dpToPx(compact ? 104 : 120), stageHeight - reserved);
		} else {
			frameHeight = stageHeight;
		}
		float fittedHeight = stageWidth / aspect;
		float maxHeight = frameHeight;
		int frameWidth;
		if (fittedHeight <= maxHeight) {
			frameHeight = Math.round(fittedHeight);
			frameWidth = stageWidth;
		} else {
			frameWidth = Math.round(maxHeight * aspect);
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentFrame.getLayoutParams();
		params.width = frameWidth;
		params.height = frameHeight;
		params.gravity = Gravity.TOP | Gravity.START;
		int shadeUnit = dpToPx(28);
		float left = (stageWidth - frameWidth) / 2f;
		float top;
		if (landscape) {
			top = topInset;
		} else {
			top = (stageHeight - frameHeight) / 2f;
		}
		params.leftMargin = Math.round(left);
		params.topMargin = Math.round(top);
		contentFrame.setLayoutParams(params);
		contentFrame.setTranslationX(0f);
		contentFrame.setTranslationY(0f);
		fitTextureView(frameWidth, frameHeight);
		// Shades show only when the frame fills the width of a wide stage; the glow is five units
		// tall and starts two units above the frame, the shadow starts one unit above its bottom.
		boolean showShades = isCenteredPreview(left);
		if (showShades) {
			if (topGlowView != null) {
				int fallbackHeight = dpToPx(220);
				ViewGroup.LayoutParams glowLayoutParams = topGlowView.getLayoutParams();
				FrameLayout.LayoutParams glowParams;
				if (glowLayoutParams instanceof FrameLayout.LayoutParams) {
					glowParams = (FrameLayout.LayoutParams) glowLayoutParams;
				} else {
					glowParams = new FrameLayout.LayoutParams(frameWidth, fallbackHeight);
				}
				glowParams.width = frameWidth;
				glowParams.height = shadeUnit * 5;
				glowParams.gravity = Gravity.TOP | Gravity.START;
				glowParams.leftMargin = Math.round(left);
				glowParams.topMargin = Math.round(top - shadeUnit * 2);
				topGlowView.setLayoutParams(glowParams);
				topGlowView.setTranslationX(0f);
				topGlowView.setTranslationY(0f);
				topGlowView.setTranslationZ(0f);
			}
			topGlowView.setVisibility(View.VISIBLE);
		} else {
			topGlowView.setVisibility(View.GONE);
		}
		if (bottomShadowView != null) {
			bottomShadowView.setVisibility(showShades ? View.VISIBLE : View.GONE);
			if (!showShades) {
				updateEditorSheetLayout();
				updateCaptionsForTime(previewPlayer.getCurrentPosition());
				return;
			}
			int minShadowHeight = dpToPx(64);
			float height = frameHeight;
			int shadowHeight = Math.max(minShadowHeight, Math.round(0.18f * height));
			int shadowWidth = Math.max(0, frameWidth);
			ViewGroup.LayoutParams shadowLayoutParams = bottomShadowView.getLayoutParams();
			FrameLayout.LayoutParams shadowParams;
			if (shadowLayoutParams instanceof FrameLayout.LayoutParams) {
				shadowParams = (FrameLayout.LayoutParams) shadowLayoutParams;
			} else {
				shadowParams = new FrameLayout.LayoutParams(shadowWidth, shadowHeight);
			}
			shadowParams.width = shadowWidth;
			shadowParams.height = shadowHeight;
			shadowParams.gravity = Gravity.TOP | Gravity.START;
			shadowParams.leftMargin = Math.round(left);
			shadowParams.topMargin = Math.round(top + height - shadeUnit);
			bottomShadowView.setLayoutParams(shadowParams);
			bottomShadowView.setTranslationX(0f);
			bottomShadowView.setTranslationY(0f);
			bottomShadowView.setTranslationZ(0f);
		}
		updateEditorSheetLayout();
		updateCaptionsForTime(previewPlayer.getCurrentPosition());
	}

	/**
	 * First fixes the compact styling, then on a posted run sizes the sheet to wrap its content
	 * during trim or to the computed height otherwise. A second post aligns the sheet and applies
	 * the pending visibility once that size has been laid out.
	 */
	private void updateEditorSheetLayout() {
		if (editorSheetCard == null || editorSheetContent == null || contentFrame == null) {
			return;
		}
		updateCompactLayout(false);
		editorSheetCard.post(() -> {
			int frameHeight = contentFrame.getHeight();
			if (frameHeight <= 0) {
				return;
			}
			ViewGroup.LayoutParams sheetParams = editorSheetCard.getLayoutParams();
			ViewGroup.LayoutParams contentParams = editorSheetContent.getLayoutParams();
			int sheetHeight;
			if (isCustomPreviewActive()) {
				sheetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				if (contentParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
					contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					editorSheetContent.setLayoutParams(contentParams);
				}
			} else {
				if (contentParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
					contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					editorSheetContent.setLayoutParams(contentParams);
				}
				sheetHeight = computeEditorSheetHeight(frameHeight);
			}
			if (sheetParams.height != sheetHeight) {
				sheetParams.height = sheetHeight;
				editorSheetCard.setLayoutParams(sheetParams);
			}
			int appliedHeight = sheetHeight;
			editorSheetCard.post(() -> {
				alignEditorSheet(appliedHeight);
				applyPendingControlsState();
			});
		});
	}

	/**
	 * Each code returns early after its own handling. A completed render refreshes the whole
	 * activity, and the dub result is ignored. For a record edit, launchingEditor clears first so
	 * refreshUi runs again, and editorIndex resets after.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PREVIEW) {
			if (resultCode == RESULT_OK) {
				handler.post(() -> ActivityRefresher.refreshActivity(this));
			}
			return;
		}
		if (requestCode == REQUEST_SRT || requestCode == REQUEST_TXT) {
			handleSubtitleExportResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode == REQUEST_AUDIO_DUB) {
			return;
		}
		if (requestCode == REQUEST_EDIT_RECORD) {
			launchingEditor = false;
			if (resultCode == RESULT_OK && data != null) {
				applyEditorResult(data);
			}
			editorIndex = -1;
		}
	}

	/**
	 * Each press closes one layer at a time: export menu, line menu, trim, word edit (after
	 * confirming), edit mode (confirming only when dirty), then fullscreen, before leaving the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (exportMenu != null && exportMenu.isShowing()) {
			exportMenu.dismiss();
			return;
		}
		if (actionsPopup != null) {
			dismissActionsPopup();
			return;
		}
		if (isCustomPreviewActive()) {
			closeTrimTimeline();
			return;
		}
		if (isSubtitleEditorActive()) {
			confirmDiscard(() -> discardEditorChanges());
			return;
		}
		if (editMode) {
			if (dirty) {
				confirmDiscard(() -> discardEdits());
				return;
			}
			discardEdits();
			return;
		}
		if (videoLayout != null && videoLayout.isFullscreen()) {
			applyActionsState(false);
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Views must be bound before the overlay and player are built, and the editors before
	 * loadSession. A failed load shows an error and finishes. The loading message stays up until
	 * the player reports it is ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityBinding = ActivityVideoResultBinding.inflate(getLayoutInflater());
		setContentView(activityBinding.getRootView());
		bindViews();
		setupOverlay();
		previewPlayer = new PreviewPlayer(this, previewSurface, 50L, 250L, new PreviewPlayer.PreviewCallback() {
			@Override
			public void showError(String message) {
				PosthogTracker.trackError("VideoResultActivity", "player_error", message);
			}

			@Override
			public void onReset() {
				showHintCard();
			}

			@Override
			public void setPlaying(boolean playing) {
				updatePlayPauseIcon(playing);
			}

			@Override
			public boolean hasPendingSeek() {
				return launchingEditor;
			}

			@Override
			public void showMessage(String message, boolean showProgress) {
				showStatusMessage(message, showProgress);
			}

			@Override
			public void showFirstFrame() {
				stageFrame.post(() -> layoutPreview());
			}

			@Override
			public void setPlayButtonVisible(boolean visible) {
				setPlayIconVisible(visible);
			}

			@Override
			public void onPlayStarted() {
				hideHintCard();
			}

			@Override
			public void refreshProgress() {
				refreshUi();
			}

			@Override
			public void setUserSeeking(boolean visible) {
				setSubtitlesVisible(visible);
			}

			@Override
			public boolean isEditing() {
				return editMode;
			}

			@Override
			public void onReady() {
				resetLoadingState();
			}
		});
		videoLayout = new VideoResultLayout(this, rootLayout, videoCard, controlsBinding.getRootView(),
				exportActionsCard, presetsScroll, subtitleActionsCard, previewToggleButton);
		exportMenu = new ExportMenuPopup(this, rootLayout);
		// Only real size changes restyle the layout; moves alone are ignored.
		rootLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
				return;
			}
			updateCompactLayout(true);
		});
		rootLayout.post(() -> updateCompactLayout(true));
		FeedbackPanel feedbackPanel = new FeedbackPanel(this, wordEditorRoot,
				wordEditorCard, wordEditorBinding.cardFeedback,
				wordEditorBinding.layoutFeedbackNormal, wordEditorBinding.layoutFeedbackReasons,
				wordEditorBinding.buttonFeedbackLike, wordEditorBinding.buttonFeedbackDislike,
				wordEditorBinding.buttonFeedbackWrongWords, wordEditorBinding.buttonFeedbackMissedWords, wordEditorBinding.buttonFeedbackMisspelledWords,
				new FeedbackPanel.SessionInfo() {
					@Override public String getTranslatedLanguage() { return translatedLanguage; }
					@Override public String getOriginalLanguage()   { return originalLanguage; }
					@Override public long getVideoDuration() { return previewPlayer == null ? 0L : previewPlayer.getDuration(); }
				});
		subtitleEditor = new SubtitleTokenEditor(wordEditorRoot, wordEditorCard, tokenFlowLayout,
				wordEditorBinding.buttonMergePrevious, wordEditorBinding.buttonDelete,
				wordEditorBinding.buttonMergeNext, wordEditorBinding.buttonChangeCase,
				wordEditorBinding.buttonLineBreak, wordEditorBinding.buttonClose,
				wordEditorBinding.buttonUndo,
				wordEditorBinding.buttonRedo, wordEditorBinding.buttonDone, feedbackPanel,
				new SubtitleTokenEditor.SubtitleRecordOps() {
					@Override
					public void prepareRecord(Record record) {
						SubtitleRecordUtils.normalizeRecord(record);
					}

					@Override
					public Record copyRecord(Record record) {
						return RecordFactory.copyRecord(record);
					}

					@Override
					public Record createToken(Record template, String text, double start, double end) {
						return SubtitleRecordUtils.newWordRecord(template, text, start, end);
					}

					@Override
					public Record mergeRecords(Record primary, Record secondary) {
						return RecordMerger.merge(primary, secondary);
					}

					@Override
					public ArrayList tokenizeText(String text) {
						return SubtitleRecordUtils.splitWords(text);
					}

					@Override
					public String formatText(String text) {
						return SubtitleRecordUtils.cleanWord(text);
					}

					@Override
					public void rebuildRecord(Record record) {
						SubtitleRecordUtils.rebuildText(record);
					}

					@Override
					public String normalizeText(String text) {
						return SubtitleRecordUtils.normalizeText(text);
					}

					@Override
					public String joinTokens(List tokens) {
						return SubtitleRecordUtils.joinText(tokens);
					}
				},
				new SubtitleTokenEditor.EditorCallbacks() {
					@Override
					public void onStateChanged() {
						refreshUi();
					}

					@Override
					public void onVisibilityChanged(boolean visible) {
					}

					@Override
					public void onBeforeOpen() {
						dismissActionsPopup();
					}

					@Override
					public void onLineSelectionChanged(int previous, int current) {
						pendingIndex = current;
						if (lineAdapter != null) {
							if (previous >= 0 && previous != current) {
								lineAdapter.notifyItemChanged(previous);
							}
							lineAdapter.notifyItemChanged(current);
						}
						scrollCaptionIntoView(current);
					}

					@Override
					public void onDoneClicked() {
						if (subtitleEditor != null && subtitleEditor.isActive()) {
							commitEditedLine(subtitleEditor.getActiveLine());
						}
					}

					@Override
					public void onClosed(int index, boolean changed) {
						if (changed && index >= 0 && lineAdapter != null) {
							lineAdapter.notifyItemChanged(index);
						}
					}
				});
		setupLineList();
		setupTrimTimeline();
		setupInsets();
		bindPresetCards();
		bindListeners();
		if (!loadSession(getIntent())) {
			Toast.makeText(this, R.string.video_result_load_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		refreshOverlay();
		updateBackgrounds();
		restorePreset();
		showStatusMessage(getString(R.string.video_result_loading_preview), true);
		stageFrame.post(() -> layoutPreview());
		loadBackdrop();
	}

	@Override
	protected void onDestroy() {
		if (trimTimeline != null) {
			trimTimeline.release();
		}
		super.onDestroy();
	}

	/**
	 * The session is saved on every pause. The player stops here, and before API 24 it is also
	 * released here, while later versions release it in onStop.
	 */
	@Override
	protected void onPause() {
		persistSession();
		previewPlayer.stop();
		if (Util.SDK_INT < 24) {
			previewPlayer.release();
		}
		super.onPause();
	}

	/**
	 * Before API 24, or when the player was released, it is prepared again here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Util.SDK_INT < 24 || !previewPlayer.hasPlayer()) {
			previewPlayer.prepare();
		}
		previewPlayer.start();
		stageFrame.post(() -> layoutPreview());
	}

	/**
	 * Clears launchingEditor on return from the edit screen; from API 24 the player is prepared
	 * here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		launchingEditor = false;
		if (Util.SDK_INT >= 24) {
			previewPlayer.prepare();
		}
		previewPlayer.start();
	}

	/**
	 * Both menus are closed so none stays attached to the window after stop.
	 */
	@Override
	protected void onStop() {
		previewPlayer.stop();
		dismissExportMenu();
		dismissActionsPopup();
		if (Util.SDK_INT >= 24) {
			previewPlayer.release();
		}
		super.onStop();
	}

	/**
	 * Pixel sizes for preset cards from computeLayoutMetrics: card size, gap, inner padding,
	 * scroll paddings, second row's top margin and corner radius.
	 */
	private static final class LayoutMetrics {
		final int size;
		final int gap;
		final int padding;
		final int sidePadding;
		final int bottomPadding;
		final int rowTopMargin;
		final int radius;

		LayoutMetrics(int size, int gap, int padding, int sidePadding, int bottomPadding, int rowTopMargin, int radius) {
			this.size = size;
			this.gap = gap;
			this.padding = padding;
			this.sidePadding = sidePadding;
			this.bottomPadding = bottomPadding;
			this.rowTopMargin = rowTopMargin;
			this.radius = radius;
		}
	}
}
