/*
 * Saves the result screen's edit session as three Gson JSON strings in the private "edit_session"
 * preferences. Every call overwrites all three keys, so only the latest session is kept.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

/**
 * The caption edit in progress on the result screen, kept after every change: the frame size, the
 * edited lines and the lines a discard goes back to. One session at a time.
 */
public abstract class SessionStore {
    public static void persist(Context context, FrameSize frameSize, List segments, List savedLines) {
        Gson gson = new Gson();
        // apply writes to disk asynchronously, so this returns before the save has finished.
        context.getApplicationContext().getSharedPreferences("edit_session", Context.MODE_PRIVATE).edit()
                .putString("frame_size", gson.toJson(frameSize))
                .putString("segments", gson.toJson(segments))
                .putString("saved_lines", gson.toJson(savedLines))
                .apply();
    }
}
