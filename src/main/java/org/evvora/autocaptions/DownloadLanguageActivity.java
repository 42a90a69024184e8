/*
 * Drives one model download from choice to unpack. onCreate collects languages with no model
 * folder and shows a single-choice dialog; confirming shows a blocking progress dialog and starts
 * a worker thread, which fetches and unpacks the archive and posts finishDownload or
 * resumeDownload back to the UI thread. While progress is set, closing the choice dialog does not
 * end the screen.
 */
package org.evvora.autocaptions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listeners.DownloadLanguageCancelListener;
import app.listeners.DownloadLanguageConfirmListener;
import app.listeners.FinishDownloadRunnable;
import app.listeners.ResumeDownloadRunnable;
import app.listeners.ShowDownloadDialogRunnable;
import app.listeners.StartDownloadRunnable;

import org.evvora.autocaptions.offlinelanguages.ZipManager;
import org.evvora.autocaptions.utils.CaptionUtils;

/**
 * Downloads an offline recognition model: the user picks a language not yet on the device, its
 * archive (models/<code>.zip in the app's storage) is unpacked into files/models/<code>, and the
 * screen returns RESULT_OK so the caller reloads its offline list. Leaving any dialog closes it.
 */
public class DownloadLanguageActivity extends AppCompatActivity {
    /**
     * These are (code, name) pairs of languages not yet installed; the dialog's row indexes index
     * into this list.
     */
    private final List<Pair<String, String>> available = new ArrayList<>();
    /**
     * Index of the ticked row; it starts at 0 to match the dialog's default selection.
     */
    private int chosen = 0;
    /**
     * Non-null only while a download runs; the choice dialog's dismiss listener reads it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Pair<String, String>> languages = CaptionUtils.getTargetLanguages(this);
        if (languages != null) {
            for (Pair<String, String> language : languages) {
                // Only the folder's presence is checked, not its contents.
                if (!new File(getFilesDir(), "models/" + language.first).isDirectory()) {
                    available.add(language);
                }
            }
        }
        runOnUiThread(new ShowDownloadDialogRunnable(this));
    }

    public static void showDownloadDialog(DownloadLanguageActivity activity) {
        CharSequence[] names = new CharSequence[activity.available.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = activity.available.get(i).second;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.get_more_languages)
                .setSingleChoiceItems(names, 0, (dialog, which) -> activity.chosen = which)
                .setPositiveButton(R.string.download, new DownloadLanguageConfirmListener(activity))
                .setNegativeButton(R.string.cancel, new DownloadLanguageCancelListener())
                .setOnDismissListener(dialog -> {
                    // A dismissal with no download under way ends the screen; once confirmDownload
                    // has set progress, the dialog can close without ending it.
                    if (activity.progress == null) activity.finish();
                })
                .show();
    }

    public static void confirmDownload(DownloadLanguageActivity activity, DialogInterface dialog, int which) {
        // Nothing to download: the choice dialog then closes and, with progress still null, the
        // screen ends.
        if (activity.available.isEmpty()) {
            return;
        }
        activity.progress = new ProgressDialog(activity);
        activity.progress.setMessage(activity.getString(R.string.please_wait));
        activity.progress.setIndeterminate(true);
        // Not cancelable, so back cannot close it while the worker thread still runs.
        activity.progress.setCancelable(false);
        activity.progress.show();
        new Thread(new StartDownloadRunnable(activity)).start();
    }

    /** Runs on a worker thread. */
    public static void startDownload(DownloadLanguageActivity activity) {
        String code = activity.available.get(activity.chosen).first;
        // The archive goes to the cache directory and is deleted in finally, on success or failure
        // alike.
        File archive = new File(activity.getCacheDir(), code + ".zip");
        try {
            // Tasks.await blocks until the download finishes and throws if it fails, which is why
            // this runs off the UI thread.
            Tasks.await(FirebaseStorage.getInstance().getReference().child("models/" + code + ".zip").getFile(archive));
            // A null result from unzip is treated as failure, so the catch path logs it and
            // reopens the choice.
            if (ZipManager.unzip(archive.getPath(), new File(activity.getFilesDir(), "models/" + code).getPath()) == null) {
                throw new IllegalStateException("empty model archive");
            }
            activity.runOnUiThread(new FinishDownloadRunnable(activity));
        } catch (Exception e) {
            CaptionUtils.logAnalyticsEvent("DownloadLanguageActivity", "download " + code, e.toString());
            activity.runOnUiThread(new ResumeDownloadRunnable(activity));
        } finally {
            archive.delete();
        }
    }

    public static void finishDownload(DownloadLanguageActivity activity) {
        activity.progress.dismiss();
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /** A failed download: the user may pick again or leave. */
    public static void resumeDownload(DownloadLanguageActivity activity) {
        activity.progress.dismiss();
        // Clearing progress makes a later dismissal of the reopened dialog end the screen again.
        activity.progress = null;
        Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
        showDownloadDialog(activity);
    }

    public static void cancelDownload(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public static void dismissDownloadDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissDownloadDialogTwo(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
