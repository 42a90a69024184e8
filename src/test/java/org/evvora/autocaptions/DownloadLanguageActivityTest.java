/*
 * Stores a minimal zip at models/es.zip in the local backend's storage and opens
 * DownloadLanguageActivity. It confirms the activity's dialog, then waits up to 30 s for the
 * screen to finish. It expects RESULT_OK and ("es", "Spanish") first in LanguageModelsDownloader's
 * downloaded list. The main looper is idled in every wait round so that work posted to it runs
 * while the test thread waits.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadLanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadedModelJoinsTheOfflineLanguages() throws Exception {
        BackendServer.ensureRunning(app.getString(R.string.domain));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream finishes the archive. The zip's only entry is conf/model.conf with a
        // single sample-frequency line.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("conf/model.conf"));
            out.write("--sample-frequency=16000\n".getBytes());
        }
        // The app's storage holds the model archive (awaited off the main thread, as the SDK asks).
        Executors.newSingleThreadExecutor().submit(() -> Tasks.await(
                FirebaseStorage.getInstance().getReference().child("models/es.zip").putBytes(zip.toByteArray()))).get();

        Activity screen = Robolectric.buildActivity(DownloadLanguageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checks the deadline, idles and sleeps 100 ms per round until the activity finishes.
        for (long end = System.currentTimeMillis() + 30_000; !screen.isFinishing(); Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<Pair<String, String>> models = new LanguageModelsDownloader(app).getLangaugesDownloaded(false);
        assertEquals(Pair.create("es", "Spanish"), models.get(0));
    }
}
