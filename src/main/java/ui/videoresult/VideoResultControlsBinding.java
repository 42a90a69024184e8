/*
 * Wraps the playback controls row, a LinearLayout root, and exposes its fullscreen and play/pause
 * buttons, its seek bar and its current-time and duration texts as fields. bind looks up those
 * five children by id in a fixed order and builds the instance only once all of them are found;
 * the first missing one ends construction with a NullPointerException.
 */
package ui.videoresult;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import org.evvora.autocaptions.R;

public final class VideoResultControlsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton fullscreenButton;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final TextView duration;

  /**
   * Private, so every instance comes from bind after all five views were found.
   */
  private VideoResultControlsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton fullscreenButton, @NonNull ImageButton playPauseButton,
      @NonNull SeekBar seekBar, @NonNull TextView currentTime, @NonNull TextView duration) {
    this.rootView = rootView;
    this.fullscreenButton = fullscreenButton;
    this.playPauseButton = playPauseButton;
    this.seekBar = seekBar;
    this.currentTime = currentTime;
    this.duration = duration;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static VideoResultControlsBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is
    // reported by its resource name.
    int id;
    // id is reassigned before every lookup, so after a break it holds the id of the child that was
    // not found, and the later lookups are skipped.
    missingId: {
      id = R.id.buttonVideoResultFullscreen;
      View fullscreenButtonView;
      fullscreenButtonView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButtonView == null) {
        break missingId;
      }
      ImageButton fullscreenButton;
      // Casts rely on the layout's view types: a view found with another class throws
      // ClassCastException instead of the missing-view error.
      fullscreenButton = (ImageButton) fullscreenButtonView;
      id = R.id.buttonVideoResultPlayPause;
      View playPauseButtonView;
      playPauseButtonView = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButtonView == null) {
        break missingId;
      }
      ImageButton playPauseButton;
      playPauseButton = (ImageButton) playPauseButtonView;
      id = R.id.seekBarVideoResult;
      View seekBarView;
      seekBarView = ViewBindings.findChildViewById(rootView, id);
      if (seekBarView == null) {
        break missingId;
      }
      SeekBar seekBar;
      seekBar = (SeekBar) seekBarView;
      id = R.id.textViewVideoResultCurrentTime;
      View currentTimeView;
      currentTimeView = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeView == null) {
        break missingId;
      }
      TextView currentTime;
      currentTime = (TextView) currentTimeView;
      id = R.id.textViewVideoResultDuration;
      View durationView;
      durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }
      TextView duration;
      duration = (TextView) durationView;
      // rootView is cast to LinearLayout only here, after all lookups succeeded, so a wrong root
      // type is reported only once every child has been found.
      return new VideoResultControlsBinding((LinearLayout) rootView, fullscreenButton, playPauseButton, seekBar, currentTime, duration);
    }
    // Reached only through a break; resolves id to a name such as
    // org.evvora.autocaptions:id/seekBarVideoResult.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
