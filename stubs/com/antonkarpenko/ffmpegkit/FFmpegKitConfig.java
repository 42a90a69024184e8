// Stand-in for ffmpeg-kit's FFmpegKitConfig: SAF parameters are real paths (a content Uri is copied to a
// temporary file for reading, or copied back from one after writing), the global statistics callback, and
// the command line split into arguments (spaces separate, quotes group).
package com.antonkarpenko.ffmpegkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpegKitConfig {
    static volatile StatisticsCallback statisticsCallback;
    private static final Map<String, SafFile> safFiles = new ConcurrentHashMap<>();

    private static final class SafFile {
        final Context context;
        final Uri uri;
        final boolean write;

        SafFile(Context context, Uri uri, boolean write) {
            this.context = context;
            this.uri = uri;
            this.write = write;
        }
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static String getSafParameterForRead(Context context, Uri uri) {
        return getSafParameter(context, uri, false);
    }

    public static String getSafParameterForWrite(Context context, Uri uri) {
        return getSafParameter(context, uri, true);
    }

    /**
     * Gives the path of a temporary copy, or the Uri's own path or text for other schemes, where
     * ffmpeg-kit opens a file descriptor through the content resolver and returns a "saf:"
     * parameter.
     */
    private static String getSafParameter(Context context, Uri uri, boolean write) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return uri.toString();
        try {
            File file = File.createTempFile("saf", extension(context, uri), context.getCacheDir());
            if (!write) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            safFiles.put(file.getAbsolutePath(), new SafFile(context, uri, write));
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot open " + uri, e);
        }
    }

    /** The extension of the Uri's display name (ffmpeg picks the output format by it). */
    private static String extension(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        } catch (RuntimeException ignored) {
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Called when a session ends: copies written SAF files back to their Uri and removes them. */
    static void closeSafParameters(String[] arguments) throws IOException {
        for (String argument : arguments) {
            SafFile saf = safFiles.remove(argument);
            if (saf == null) continue;
            File file = new File(argument);
            try {
                if (saf.write) {
                    try (OutputStream out = saf.context.getContentResolver().openOutputStream(saf.uri, "w")) {
                        if (out == null) throw new IOException("Cannot write " + saf.uri);
                        Files.copy(file.toPath(), out);
                    }
                }
            } finally {
                file.delete();
            }
        }
    }

    /**
     * A quote after a backslash still opens or closes a group here, while ffmpeg-kit keeps such an
     * escaped quote as text.
     */
    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ' ') {
                if (current.length() > 0) arguments.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) arguments.add(current.toString());
        return arguments.toArray(new String[0]);
    }
}
