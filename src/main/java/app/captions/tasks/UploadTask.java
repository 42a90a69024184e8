package app.captions.tasks;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.f_2;
import com.google.firebase.storage.i0_2;
import com.google.firebase.storage.l_2;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Uploads a single source to the object bucket + "/gog" + containerName. For example, "tts_input"
 * and "bbX" give "tts_input/gogbbX". Returns blobRef.i() after success.
 */
public class UploadTask {

    public interface UploadProgressListener {
        void onProgress(int percent);
    }

    private final l_2 blobRef;

    // upload source: a Uri, a byte[] or a stream
    private final Uri uri;
    private final byte[] bytes;
    private final InputStream stream;

    private final UploadProgressListener listener;

    /** Upload a local file. */
    public UploadTask(File file,
                      String bucket,
                      String containerName,
                      UploadProgressListener listener) {

        this.blobRef = f_2.f()
                .l()
                .a(bucket + "/gog" + containerName);

        this.uri = Uri.fromFile(file);
        this.bytes = null;
        this.stream = null;
        this.listener = listener;
    }

    /** Upload a String (encoded with the default charset). */
    public UploadTask(String content,
                      String bucket,
                      String containerName,
                      UploadProgressListener listener) {

        this.blobRef = f_2.f()
                .l()
                .a(bucket + "/gog" + containerName);

        // Android's default charset is UTF-8.
        this.bytes = content.getBytes();
        this.uri = null;
        this.stream = null;
        this.listener = listener;
    }

    /** Upload a raw byte[]. */
    public UploadTask(byte[] data,
                      String bucket,
                      String containerName,
                      UploadProgressListener listener) {

        this.blobRef = f_2.f()
                .l()
                .a(bucket + "/gog" + containerName);

        this.bytes = data;
        this.uri = null;
        this.stream = null;
        this.listener = listener;
    }

    /** Upload a content Uri. */
    public UploadTask(Context context,
                      Uri contentUri,
                      String bucket,
                      String containerName,
                      UploadProgressListener listener) {

        this.blobRef = f_2.f()
                .l()
                .a(bucket + "/gog" + containerName);

        this.stream  = null;
        this.uri = contentUri;
        this.bytes = null;
        this.listener = listener;
    }
    public String upload() throws Exception {
        final com.google.firebase.storage.a0_2 task;

        // The order decides which source wins if more than one is set.
        if (uri != null) {
            task = blobRef.p(uri);
        } else if (bytes != null) {
            task = blobRef.o(bytes);
        } else if (stream != null) {
            task = blobRef.q(stream);
        } else {
            throw new IllegalStateException("No upload source specified");
        }

        // Report upload progress as a percentage
        task.r(snapshot -> {
            i0_2.b_2 ts = (i0_2.b_2) snapshot;
            // Skipped when b() is not positive, which also avoids dividing by zero. The percent is
            // truncated: a()=512, b()=2048 gives 25, and a()=2047, b()=2048 gives 99.
            if (listener != null && ts.b() > 0) {
                int pct = (int) (100.0 * ts.a() / ts.b());
                listener.onProgress(pct);
            }
        });

        try {
            Tasks.await(task);
        } catch (Exception e) {
            // FirebaseStorage errors are usually nested in ExecutionException
            Throwable cause = (e instanceof ExecutionException && e.getCause() != null)
                    ? e.getCause()
                    : e;

            if (cause instanceof com.google.firebase.storage.j_2 se) {
                int http = se.i();
                int code = se.f();

                String msg = se.getMessage();

                // Keeps the storage exception as the cause and adds its HTTP status and storage
                // code to the message.
                throw new Exception("FirebaseStorage upload failed. http=" + http + " storageCode=" + code + " msg=" + msg, se);
            }
            throw e;
        }

        // A task that completed without success is reported through its own exception.
        if (!task.isSuccessful()) {
            throw task.getException();
        }

        return blobRef.i();
    }
}
