/*
 * Uploads one source, either a file Uri, a content Uri or bytes, to Firebase Storage and blocks
 * until it finishes. Each constructor fixes the storage reference, sets one source and nulls the
 * others. upload() takes the first non-null source, forwards byte progress as a percentage to the
 * optional listener, and turns storage failures into an exception that carries the HTTP status,
 * the storage code and the message.
 */
package app.captions.tasks;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Uploads a single source to the object bucket + "/gog" + containerName. For example, "tts_input"
 * and "bbX" give "tts_input/gogbbX". Returns blobRef.getName() after success.
 */
public class UploadTask {

    /**
     * Receives the truncated percentages computed in upload().
     */
    public interface UploadProgressListener {
        void onProgress(int percent);
    }

    /**
     * Fixed at construction; upload() returns its getName(), only the last path segment.
     */
    private final StorageReference blobRef;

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

        this.blobRef = FirebaseStorage.getInstance()
                .getReference()
                .child(bucket + "/gog" + containerName);

        // Uri.fromFile gives a file Uri, so the file itself is read by putFile when upload() runs,
        // not here.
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

        this.blobRef = FirebaseStorage.getInstance()
                .getReference()
                .child(bucket + "/gog" + containerName);

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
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

        this.blobRef = FirebaseStorage.getInstance()
                .getReference()
                .child(bucket + "/gog" + containerName);

        // The array reference is kept rather than copied here, so changes made before upload() are
        // what gets uploaded.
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

        this.blobRef = FirebaseStorage.getInstance()
                .getReference()
                .child(bucket + "/gog" + containerName);

        this.stream  = null;
        // putFile reads this content Uri when upload() runs.
        this.uri = contentUri;
        this.bytes = null;
        this.listener = listener;
    }
    public String upload() throws Exception {
        final com.google.firebase.storage.StorageTask task;

        // The order of checks matters only if several sources were set; each constructor sets one.
        if (uri != null) {
            task = blobRef.putFile(uri);
        } else if (bytes != null) {
            task = blobRef.putBytes(bytes);
        } else if (stream != null) {
            task = blobRef.putStream(stream);
        } else {
            // Reached only when a constructor was given a null source.
            throw new IllegalStateException("No upload source specified");
        }

        // Report upload progress as a percentage
        task.addOnProgressListener(snapshot -> {
            com.google.firebase.storage.UploadTask.TaskSnapshot ts = (com.google.firebase.storage.UploadTask.TaskSnapshot) snapshot;
            // Skipped when the total is not positive, which also avoids dividing by zero. The percent is
            // truncated: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
            if (listener != null && ts.getTotalByteCount() > 0) {
                // 100.0 makes the division floating point; with long integer division, 512 / 2048
                // would give 0.
                int pct = (int) (100.0 * ts.getBytesTransferred() / ts.getTotalByteCount());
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

            // Storage errors are rewrapped with the HTTP status, storage code and message in the
            // text, keeping the original as cause; other failures pass through unchanged.
            if (cause instanceof com.google.firebase.storage.StorageException se) {
                int http = se.getHttpResultCode();
                int code = se.getErrorCode();

                String msg = se.getMessage();

                throw new Exception("FirebaseStorage upload failed. http=" + http + " storageCode=" + code + " msg=" + msg, se);
            }
            throw e;
        }

        if (!task.isSuccessful()) {
            throw task.getException();
        }

        // Only the last segment is returned, so a caller must know the bucket in order to address
        // the object again.
        return blobRef.getName();
    }
}
