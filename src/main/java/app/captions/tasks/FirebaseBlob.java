package app.captions.tasks;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.f_2;
import com.google.firebase.storage.l_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

public class FirebaseBlob implements TranscriptionOutput {
    private final l_2 blob;
    private final String path;

    public FirebaseBlob(String container, String object) {
        this.blob = f_2.f()
                .l()
                .a(container + "/" + object);

        this.path = "firebase://" + container + "/" + object;
    }

    @Override
    public void delete() throws InterruptedException, ExecutionException {
        // Tasks.await wraps task failures, so each method below checks the cause, not the thrown
        // exception, for storage codes.
        try {
            Tasks.await(blob.c());
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof com.google.firebase.storage.j_2 se) {
                int code = se.f();
                int http = se.i();

                // 404 == already deleted; treat as success
                if (code == -13010 || http == 404) return;
            }
            throw e;
        }
    }

    @Override
    public String readText() throws InterruptedException, ExecutionException {
        // 10 × 1024 × 1024 = 10,485,760 bytes. The data is decoded as UTF-8.
        final long MAX_BYTES = 10L * 1024 * 1024;
        byte[] data = Tasks.await(blob.e(MAX_BYTES));
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public void writeTo(String outputPath) throws FileNotFoundException, InterruptedException, ExecutionException {
        File local = new File(outputPath);
        try {
            Tasks.await(blob.g(local));
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof com.google.firebase.storage.j_2 se) {
                int code = se.f();
                int http = se.i();

                // object not found; report as missing file
                if (code == -13010 || http == 404) {
                    // A missing object becomes FileNotFoundException, so callers can tell it apart
                    // from other failures.
                    throw new FileNotFoundException("Firebase object not found: " + blob.k()); 

                }
            }
            throw e;
        }
    }

    @Override
    public boolean exists() throws InterruptedException, ExecutionException {
        try {
            return Tasks.await(blob.h()) != null;
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // Re-sets the interrupt flag before rethrowing, so code further up still sees the
            // interruption.
            if (cause instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                throw e;
            }
            if (cause instanceof com.google.firebase.storage.j_2 se) {
                int code = se.f();
                int http = se.i();
                // A missing object yields false rather than an error.
                if (code == -13010 || http == 404) return false; // not found
            }
            throw e;
        }
    }
}
