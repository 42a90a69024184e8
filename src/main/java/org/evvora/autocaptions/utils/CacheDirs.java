/*
 * Creates a uniquely named work directory under the app cache for each job, and deletes a
 * directory tree depth-first once the job is done.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Work directories in the app's cache directory, one per job, removed with their content after it.
 */
public class CacheDirs {
    private final Context context;

    public CacheDirs(Context context) {
        this.context = context;
    }

    public File createWorkDir() throws IOException {
        // The random UUID suffix keeps jobs from sharing a directory; mkdirs returns false, and so
        // this throws, if the name already exists.
        File dir = new File(context.getCacheDir(), "work_" + UUID.randomUUID());
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create work dir: " + dir.getAbsolutePath());
        }
        return dir;
    }

    public static void deleteDir(File dir) {
        // A null dir, or a plain file for which listFiles gives null, skips the recursion.
        // Children go first because File.delete does not remove a non-empty directory.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Delete results are ignored, so a file that cannot be removed leaves its parent in place
        // without any error.
        if (dir != null) dir.delete();
    }
}
