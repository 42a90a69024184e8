/*
 * Wraps an ExoPlayer that plays a preview of a single media URI onto a TextureView, and reports
 * play state and errors through a PreviewCallback. prepare builds the player lazily and only after
 * setMediaUri. release tears it down but keeps the position, window and play-when-ready flag, so
 * the next prepare resumes where playback stopped. While the host reports that it is editing,
 * player events are ignored. A separate main-thread tick, run between start and stop, calls
 * refreshProgress at a fixed interval.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

final class PreviewPlayer {
    interface PreviewCallback {
        boolean hasPendingSeek();

        boolean isEditing();

        void onPlayStarted();

        void onReady();

        void refreshProgress();

        void setPlayButtonVisible(boolean visible);

        void setPlaying(boolean playing);

        void setUserSeeking(boolean userSeeking);

        void showError(String message);

        void showFirstFrame();

        void showMessage(String text, boolean sync);

        void onReset();
    }

    /**
     * Each handler returns early while the host is editing, so player events do not change the UI
     * during editing.
     */
    private final class PlayerListener implements Player.Listener {
        @Override
        public void onIsPlayingChanged(boolean playing) {
            if (PreviewPlayer.this.callback.isEditing()) {
                return;
            }
            // The play button stays hidden while buffering, even though isPlaying is false then.
            boolean showPlayButton = !playing && PreviewPlayer.this.player != null && PreviewPlayer.this.player.getPlaybackState() != Player.STATE_BUFFERING;
            PreviewPlayer.this.callback.setPlayButtonVisible(showPlayButton);
            PreviewPlayer.this.callback.setPlaying(playing);
            // Playback start is announced only after a frame has been drawn. Until then the
            // surface would still show nothing.
            if (playing && PreviewPlayer.this.firstFrameRendered) {
                PreviewPlayer.this.callback.showFirstFrame();
                PreviewPlayer.this.callback.onPlayStarted();
                PreviewPlayer.this.callback.setUserSeeking(false);
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (PreviewPlayer.this.callback.isEditing()) {
                return;
            }
            if (state == Player.STATE_BUFFERING) {
                PreviewPlayer.this.callback.showMessage(PreviewPlayer.this.context.getString(R.string.video_result_loading_preview), true);
                return;
            }
            if (state == Player.STATE_READY) {
                // An unknown duration, which ExoPlayer reports as a negative constant, is clamped
                // to 0. play then skips its restart-near-end check.
                PreviewPlayer.this.duration = Math.max(PreviewPlayer.this.player == null ? 0L : PreviewPlayer.this.player.getDuration(), 0L);
                if (PreviewPlayer.this.firstFrameRendered) {
                    PreviewPlayer.this.callback.showFirstFrame();
                }
                PreviewPlayer.this.callback.refreshProgress();
                PreviewPlayer.this.callback.onReady();
                return;
            }
            if (state == Player.STATE_ENDED) {
                // Clearing playWhenReady here means a later release and prepare does not start
                // playing again on its own.
                PreviewPlayer.this.playWhenReady = false;
                PreviewPlayer.this.callback.onPlayStarted();
                PreviewPlayer.this.callback.setUserSeeking(false);
                PreviewPlayer.this.callback.setPlayButtonVisible(true);
                PreviewPlayer.this.callback.setPlaying(false);
                PreviewPlayer.this.callback.refreshProgress();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (PreviewPlayer.this.callback.isEditing()) {
                return;
            }
            PreviewPlayer.this.callback.showError(error.toString());
            PreviewPlayer.this.callback.showMessage(PreviewPlayer.this.context.getString(R.string.video_result_preview_unavailable), false);
            PreviewPlayer.this.callback.onPlayStarted();
            PreviewPlayer.this.callback.setUserSeeking(false);
            PreviewPlayer.this.callback.setPlayButtonVisible(true);
            PreviewPlayer.this.callback.setPlaying(false);
        }

        @Override
        public void onRenderedFirstFrame() {
            if (PreviewPlayer.this.callback.isEditing()) {
                return;
            }
            PreviewPlayer.this.firstFrameRendered = true;
            PreviewPlayer.this.callback.showFirstFrame();
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    private final long updateIntervalMs;
    private final long endMarginMs;
    private final PreviewCallback callback;
    /**
     * Re-posts itself on the main looper every updateIntervalMs until stop removes it.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            PreviewPlayer.this.callback.refreshProgress();
            PreviewPlayer.this.mainHandler.postDelayed(this, PreviewPlayer.this.updateIntervalMs);
        }
    };

    private Uri mediaUri;
    private SimpleExoPlayer player;
    /**
     * The last known position in milliseconds. It is used when no player exists and restored into
     * the next player by prepare.
     */
    private long lastPosition = 0L;
    private long duration = 0L;
    private int windowIndex = 0;
    private boolean playWhenReady = true;
    private boolean seeking = false;
    private boolean wasPlayingBeforeSeek = true;
    private boolean firstFrameRendered = false;
    private boolean running = false;

    PreviewPlayer(Context context, TextureView textureView, long updateIntervalMs, long endMarginMs, PreviewCallback callback) {
        this.context = context;
        this.textureView = textureView;
        this.updateIntervalMs = updateIntervalMs;
        this.endMarginMs = endMarginMs;
        this.callback = callback;
    }

    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, this.context.getString(R.string.app_name)));
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    void start() {
        // The running guard stops a second post, which would otherwise double the tick rate.
        if (this.running) {
            return;
        }
        this.running = true;
        this.mainHandler.post(this.tickRunnable);
    }

    void stop() {
        this.running = false;
        this.mainHandler.removeCallbacks(this.tickRunnable);
    }

    void togglePlayback() {
        if (this.player == null) {
            return;
        }
        if (this.player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    long getPosition() {
        if (this.player != null) {
            // Unlike getCurrentPosition, this also updates the cached position.
            this.lastPosition = this.player.getCurrentPosition();
        }
        return this.lastPosition;
    }

    long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : this.lastPosition;
    }

    long getDuration() {
        if (this.player != null) {
            long playerDuration = this.player.getDuration();
            // Only positive values replace the cache, so an unknown duration keeps the last known
            // one. The cached value also survives release.
            if (playerDuration > 0L) {
                this.duration = playerDuration;
            }
        }
        return this.duration;
    }

    boolean hasPlayer() {
        return this.player != null;
    }

    void prepare() {
        Uri uri = this.mediaUri;
        // Does nothing without a URI or when a player already exists. A new one is built only
        // after release has cleared the old one.
        if (uri == null || this.player != null) {
            return;
        }
        MediaSource mediaSource = buildMediaSource(uri);
        this.player = new SimpleExoPlayer.Builder(this.context).build();
        this.firstFrameRendered = false;
        this.player.addListener(new PlayerListener());
        if (this.textureView != null) {
            this.player.setVideoTextureView(this.textureView);
        }
        // Seeks to the state saved by release before preparing. resetPosition and resetState are
        // false so that prepare keeps this seek.
        this.player.seekTo(this.windowIndex, this.lastPosition);
        this.player.setPlayWhenReady(this.playWhenReady);
        this.player.prepare(mediaSource, false, false);
        // Updates the play button and play state at once from the flag, without waiting for a
        // listener event.
        this.callback.setPlayButtonVisible(!this.playWhenReady);
        this.callback.setPlaying(this.playWhenReady);
    }

    boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    boolean isReady() {
        return this.player != null && this.player.getPlaybackState() == Player.STATE_READY;
    }

    boolean isSeeking() {
        return this.seeking;
    }

    void seek(int position, boolean fromUser) {
        // Only seeks that come from the user move the player. Position changes made by code are
        // ignored here.
        if (fromUser && this.player != null) {
            this.player.seekTo(position);
            this.callback.refreshProgress();
        }
    }

    void beginSeek() {
        this.seeking = true;
        // Remembers whether playback was running when the drag started, so endSeek can return to
        // that state.
        this.wasPlayingBeforeSeek = this.player != null && this.player.isPlaying();
    }

    void endSeek(int position) {
        this.seeking = false;
        if (this.player != null) {
            // Resumes or stays paused according to the state recorded by beginSeek. Both play and
            // pause also send their usual callbacks.
            this.player.seekTo(position);
            if (this.wasPlayingBeforeSeek) {
                play();
            } else {
                pause();
            }
        }
        this.callback.refreshProgress();
    }

    void pause() {
        this.playWhenReady = false;
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
        this.callback.setPlayButtonVisible(true);
        this.callback.setPlaying(false);
        this.callback.setUserSeeking(true);
        // onReset is skipped while the host has a seek pending.
        if (!this.callback.hasPendingSeek()) {
            this.callback.onReset();
        }
        this.callback.refreshProgress();
    }

    void release() {
        if (this.player != null) {
            this.lastPosition = this.player.getCurrentPosition();
            this.windowIndex = this.player.getCurrentWindowIndex();
            // Playback that had reached the end is not set to resume, so reopening after the end
            // stays paused.
            this.playWhenReady = this.player.getPlayWhenReady() && this.player.getPlaybackState() != Player.STATE_ENDED;
            if (this.textureView != null) {
                this.player.clearVideoTextureView(this.textureView);
            }
            this.firstFrameRendered = false;
            this.player.stop();
            this.player.release();
            this.player = null;
            if (!this.callback.isEditing()) {
                this.callback.setPlayButtonVisible(!this.playWhenReady);
                this.callback.setPlaying(false);
            }
        }
    }

    void play() {
        if (this.player == null) {
            return;
        }
        // Restart from the beginning when playback is at (or near) the end.
        if (this.duration > 0L && this.player.getCurrentPosition() >= Math.max(0L, this.duration - this.endMarginMs)) {
            this.player.seekTo(0L);
        }
        this.playWhenReady = true;
        this.player.setPlayWhenReady(true);
        this.callback.onPlayStarted();
        this.callback.setUserSeeking(false);
        this.callback.setPlayButtonVisible(false);
        this.callback.setPlaying(true);
        this.callback.refreshProgress();
    }

    void seekWhilePaused(long timeMs) {
        // Negative times are clamped to 0. This works with no player too: the value is stored for
        // the next prepare. Unlike seekAndPlay, it sends no callbacks.
        this.lastPosition = Math.max(0L, timeMs);
        if (this.player != null) {
            this.player.seekTo(this.lastPosition);
            this.player.setPlayWhenReady(false);
        }
        this.playWhenReady = false;
    }

    void seekAndPlay(long timeMs) {
        // Without a player this only stores the position and play flag for the next prepare, but
        // it still tells the host that playback has started.
        this.lastPosition = Math.max(0L, timeMs);
        this.playWhenReady = true;
        if (this.player != null) {
            this.player.seekTo(this.lastPosition);
            this.player.setPlayWhenReady(true);
        }
        this.callback.onPlayStarted();
        this.callback.setUserSeeking(false);
        this.callback.setPlayButtonVisible(false);
        this.callback.setPlaying(true);
        this.callback.refreshProgress();
    }
}
