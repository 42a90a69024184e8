/*
 * Places a bundled sample video into shared storage under DCIM/Test, for runs on Firebase Test
 * Lab. shouldCopySampleVideo combines the Test Lab system setting with a "copied" preference that
 * markSampleVideoCopied sets. copySampleVideo removes earlier sample entries, inserts a pending
 * MediaStore row, streams the asset into it, then clears the pending state so other apps can see
 * the file.
 */
package org.evvora.autocaptions.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TestLabSampleVideo {

  /**
   * No trailing slash here for insert; the lookup appends "/" because MediaStore stores
   * RELATIVE_PATH with one.
   */
  private static final String sampleVideoPath =
      Environment.DIRECTORY_DCIM + "/Test";

  @NonNull
  public static Uri copySampleVideo(@NonNull Context context) throws IOException {
    final ContentResolver resolver = context.getContentResolver();
    // Clearing earlier copies keeps the insert from getting a renamed duplicate display name.
    deleteExistingSampleVideos(resolver);

    final ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "test_video.mp4");
    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, sampleVideoPath);
    // IS_PENDING 1 hides the row from other apps while bytes are written; it is cleared after the
    // copy.
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);

    final Uri uri = resolver.insert(
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
        values);
    if (uri == null) {
      throw new IOException("Failed to create Test Lab sample video entry");
    }

    // Both streams are closed when the block ends, before the row is published.
    try (
        InputStream input = context.getAssets().open("test_video.mp4");
        OutputStream output = resolver.openOutputStream(uri, "w")
    ) {
      if (output == null) {
        throw new IOException("Failed to open output stream for Test Lab sample video");
      }

      final byte[] buffer = new byte[8192];
      int read;
      // Writes only the bytes read, since the last chunk is usually shorter than 8192.
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
      output.flush();
    } catch (Exception exception) {
      // Remove the half-written entry before reporting the failure
      resolver.delete(uri, null, null);
      // IOExceptions pass through unchanged and others are wrapped, so callers only ever see
      // IOException.
      if (exception instanceof IOException) {
        throw (IOException) exception;
      }
      throw new IOException("Failed to copy Test Lab sample video", exception);
    }

    final ContentValues publishedValues = new ContentValues();
    publishedValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
    // Publishing after the streams close makes only the complete file visible.
    resolver.update(uri, publishedValues, null, null);

    PosthogTracker.trackError("TestLabAutomation", "sample_video", "copied_to_dcim_test");
    return uri;
  }

  private static void deleteExistingSampleVideos(@NonNull ContentResolver resolver) {
    final Uri collection = MediaStore.Video.Media.getContentUri(
        MediaStore.VOLUME_EXTERNAL_PRIMARY);
    final String[] projection = new String[] {MediaStore.Video.Media._ID};
    final String selection =
        MediaStore.Video.Media.RELATIVE_PATH + " = ? AND " +
            MediaStore.Video.Media.DISPLAY_NAME + " = ?";
    // Matches only this exact file name in this folder.
    final String[] selectionArgs = new String[] {sampleVideoPath + "/", "test_video.mp4"};

    try (Cursor cursor = resolver.query(collection, projection, selection, selectionArgs, null)) {
      if (cursor == null) {
        return;
      }

      final int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
      // A missing id column ends the loop after the first move, deleting nothing.
      while (cursor.moveToNext() && idColumn >= 0) {
        final Uri existingUri = ContentUris.withAppendedId(
            collection,
            cursor.getLong(idColumn));
        resolver.delete(existingUri, null, null);
      }
    } catch (Exception exception) {
      // Cleanup failures are only tracked; the copy proceeds and may then find the old entry still
      // present.
      PosthogTracker.trackError("TestLabAutomation", "sample_video_cleanup", exception.toString());
    }
  }

  public static boolean isFirebaseTestLab(@Nullable Context context) {
    if (context == null) {
      return false;
    }
    // A missing setting yields null, so the comparison is false.
    return "true".equals(Settings.System.getString(
        context.getContentResolver(),
        "firebase.test.lab"));
  }

  public static void markSampleVideoCopied(@NonNull Context context) {
    getSampleVideoPrefs(context).edit()
        .putBoolean("copied", true)
        .apply();
  }

  private static SharedPreferences getSampleVideoPrefs(@NonNull Context context) {
    return context.getApplicationContext().getSharedPreferences(
        "test_lab_sample_video",
        Context.MODE_PRIVATE);
  }

  public static boolean shouldCopySampleVideo(@NonNull Context context) {
    // Example: on Test Lab before marking it returns true, after markSampleVideoCopied false; off
    // Test Lab it is always false.
    return isFirebaseTestLab(context) && !getSampleVideoPrefs(context).getBoolean("copied", false);
  }
}
