package app.captions.tasks;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

public class FirebaseBlob implements TranscriptionOutput {
    private final StorageReference blob;
    private final String path;

    public FirebaseBlob(String container, String object) {
        this.blob = FirebaseStorage.getInstance()
                .getReference()
                .child(container + "/" + object);

        this.path = "firebase://" + container + "/" + object;
    }

    @Override
    public void delete() throws InterruptedException, ExecutionException {
        try {
            Tasks.await(blob.delete());
        } catch (Exception e) {
            // Tasks.await wraps task failures in ExecutionException, so the cause is examined; an
            // exception with no cause is examined as it is.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof com.google.firebase.storage.StorageException se) {
                int code = se.getErrorCode();
                int http = se.getHttpResultCode();

                // 404 == already deleted; treat as success
                if (code == -13010 || http == 404) return;
            }
            // Any other failure reaches the caller unchanged.
            throw e;
        }
    }

    @Override
    public String readText() throws InterruptedException, ExecutionException {
        // Reads at most 10 * 1024 * 1024 = 10,485,760 bytes; for a larger object getBytes fails
        // rather than truncating.
        final long MAX_BYTES = 10L * 1024 * 1024;
        byte[] data = Tasks.await(blob.getBytes(MAX_BYTES));
        // The bytes are decoded as UTF-8, however the object was written.
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public void writeTo(String outputPath) throws FileNotFoundException, InterruptedException, ExecutionException {
        File local = new File(outputPath);
        try {
            // Blocks until the whole object has been downloaded to outputPath.
            Tasks.await(blob.getFile(local));
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof com.google.firebase.storage.StorageException se) {
                int code = se.getErrorCode();
                int http = se.getHttpResultCode();

                // object not found; report as missing file
                if (code == -13010 || http == 404) {
                    throw new FileNotFoundException("Firebase object not found: " + blob.getPath()); 

                }
            }
            throw e;
        }
    }

    @Override
    public boolean exists() throws InterruptedException, ExecutionException {
        try {
            return Tasks.await(blob.getMetadata()) != null;
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // Re-asserts the interrupt on this thread before rethrowing, so callers can still see
            // it.
            if (cause instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                throw e;
            }
            if (cause instanceof com.google.firebase.storage.StorageException se) {
                int code = se.getErrorCode();
                int http = se.getHttpResultCode();
                if (code == -13010 || http == 404) return false; // not found
            }
            throw e;
        }
    }
}
