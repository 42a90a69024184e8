// Stand-in for Firebase Storage: a reference to one object, read and written over HTTP on the replacement backend.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        return new StorageReference(storage, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> delete() {
        return run(() -> {
            close(open("DELETE"));
            return null;
        });
    }

    /** Fails when the object is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return run(() -> {
            HttpURLConnection connection = open("GET");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(out);
            }
            if (out.size() > maxDownloadSizeBytes) {
                throw new StorageException(StorageException.ERROR_UNKNOWN, 200, "the maximum allowed size was exceeded for " + path, null);
            }
            return out.toByteArray();
        });
    }

    /**
     * This returns a plain Task of the byte count here, where Firebase returns a FileDownloadTask
     * with progress listeners and snapshots.
     */
    public Task<Long> getFile(File destinationFile) {
        return run(() -> {
            HttpURLConnection connection = open("GET");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destinationFile)) {
                return in.transferTo(out);
            }
        });
    }

    public Task<StorageMetadata> getMetadata() {
        return run(() -> {
            // Only a HEAD request is sent, and an empty StorageMetadata comes back, with none of
            // the object's name, size or content type.
            close(open("HEAD"));
            return new StorageMetadata();
        });
    }

    /** Reads the Uri (file or content) through the app's ContentResolver. */
    public UploadTask putFile(Uri uri) {
        return upload(() -> storage.app.getContentResolver().openInputStream(uri));
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(() -> new ByteArrayInputStream(bytes));
    }

    public UploadTask putStream(InputStream stream) {
        return upload(() -> stream);
    }

    /**
     * Each upload reads the whole source into memory and sends one PUT, reporting progress per 64
     * KiB written; Firebase uses a resumable upload session instead.
     */
    private UploadTask upload(Callable<InputStream> source) {
        UploadTask task = new UploadTask();
        storage.executor.execute(() -> {
            try (InputStream in = source.call()) {
                byte[] data = in.readAllBytes();
                HttpURLConnection connection = connect("PUT");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = connection.getOutputStream()) {
                    for (int offset = 0; offset < data.length; offset += 65536) {
                        int length = Math.min(65536, data.length - offset);
                        out.write(data, offset, length);
                        task.reportProgress(task.new TaskSnapshot(offset + length, data.length));
                    }
                }
                close(checked(connection));
                task.source.setResult(task.new TaskSnapshot(data.length, data.length));
            } catch (StorageException e) {
                task.source.setException(e);
            } catch (Exception e) {
                task.source.setException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.toString(), e));
            }
        });
        return task;
    }

    private <T> Task<T> run(Callable<T> call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        storage.executor.execute(() -> {
            try {
                source.setResult(call.call());
            } catch (StorageException e) {
                source.setException(e);
            } catch (Exception e) {
                source.setException(new StorageException(StorageException.ERROR_UNKNOWN, 0, e.toString(), e));
            }
        });
        return source.getTask();
    }

    private HttpURLConnection open(String method) throws IOException, StorageException {
        return checked(connect(method));
    }

    private HttpURLConnection connect(String method) throws IOException {
        StringBuilder url = new StringBuilder(storage.baseUrl).append("/storage");
        for (String segment : path.split("/")) {
            url.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8.name()).replace("+", "%20"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        return connection;
    }

    /** Non-2xx answers become a StorageException (404 = ERROR_OBJECT_NOT_FOUND). */
    private HttpURLConnection checked(HttpURLConnection connection) throws IOException, StorageException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw StorageException.fromHttp(code, path);
        }
        return connection;
    }

    private static void close(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        in.transferTo(OutputStream.nullOutputStream());
        in.close();
    }
}
