/*
 * Runnable that, when run, hands its stored FrameLoader and index to the static
 * FrameLoader.handleIndex, so a queued task carries the index to handle.
 */
package org.evvora.autocaptions.utils;

public final class IndexedClipRunnable implements Runnable {
    public final FrameLoader owner;
    public final int index;

    public IndexedClipRunnable(FrameLoader owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        FrameLoader.handleIndex(this.owner, this.index);
    }
}
