/*
 * Gathers device, storage, file and exception details into a flat map of strings and sends it as
 * one analytics event for a transcode stage. Long text is flattened to one line and capped, and a
 * missing directory or file is recorded as a flag instead of being skipped.
 * logTranscodeDiagnostics uses a LinkedHashMap, so keys arrive in the order they were put.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StorageDiagnostics {

    private static String truncateForLog(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim().replace('\n', ' ').replace('\r', ' ');
        // Line breaks become spaces so each value stays on one line; text over 500 characters is
        // cut to 497 plus "...", which is exactly 500.
        return trimmed.length() <= 500 ? trimmed : trimmed.substring(0, 497) + "...";
    }

    private static void putDeviceInfo(Map map) {
        map.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        map.put("manufacturer", orEmpty(Build.MANUFACTURER));
        map.put("model", orEmpty(Build.MODEL));
    }

    private static void putExceptionInfo(Map map, Throwable error) {
        // With no error, no exception keys are written at all.
        if (error == null) {
            return;
        }
        map.put("exception_type", error.getClass().getSimpleName());
        map.put("exception_message", truncateForLog(error.getMessage()));
        map.put("exception", truncateForLog(error.toString()));
    }

    private static void putFileDetails(Map map, String prefix, File file) {
        if (file == null) {
            map.put(prefix + "_present", "false");
            return;
        }
        map.put(prefix + "_present", "true");
        map.put(prefix + "_exists", String.valueOf(file.exists()));
        map.put(prefix + "_path", truncateForLog(file.getAbsolutePath()));
        // A missing file reports length 0 like an empty one; the _exists key tells the two apart.
        map.put(prefix + "_length_bytes", String.valueOf(file.exists() ? file.length() : 0L));
    }

    public static void putStorageInfo(Context context, Map map) {
        putStorageStats(map, "cache", context.getCacheDir());
        putStorageStats(map, "files", context.getFilesDir());
        // External directories can be null when shared storage is unavailable, which
        // putStorageStats records as _available false.
        putStorageStats(map, "external_cache", context.getExternalCacheDir());
        putStorageStats(map, "external_files", context.getExternalFilesDir(null));
    }

    private static void putStorageStats(Map map, String prefix, File file) {
        if (file == null) {
            map.put(prefix + "_available", "false");
            return;
        }
        map.put(prefix + "_available", "true");
        map.put(prefix + "_exists", String.valueOf(file.exists()));
        map.put(prefix + "_path", truncateForLog(file.getAbsolutePath()));
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            map.put(prefix + "_usable_bytes", String.valueOf(statFs.getAvailableBytes()));
            map.put(prefix + "_free_bytes", String.valueOf(statFs.getFreeBytes()));
            map.put(prefix + "_total_bytes", String.valueOf(statFs.getTotalBytes()));
        } catch (Exception e) {
            map.put(prefix + "_stat_error", truncateForLog(e.toString()));
        }
    }

    public static void logTranscodeDiagnostics(Context context, String stage, File workingDir, File temporaryOutput, Throwable error) {
        LinkedHashMap details = new LinkedHashMap();
        details.put("stage", stage);
        putDeviceInfo(details);
        putStorageInfo(context, details);
        putFileDetails(details, "working_dir", workingDir);
        putFileDetails(details, "temporary_output", temporaryOutput);
        putExceptionInfo(details, error);
        PosthogTracker.track("Transcode storage diagnostics", details);
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
