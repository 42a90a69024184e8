/*
 * Uploads the extracted audio file from the owner's files directory to tts_input under a random
 * name, reports 100 percent and stores the blob name in the owner. It releases the owner's done
 * semaphore after either a success or a caught exception.
 */
package app.captions.tasks;

import java.io.File;
import java.util.UUID;

class TtsCopyThread extends Thread {
    final TtsCopyAndSendTaskOnline owner;

    TtsCopyThread(TtsCopyAndSendTaskOnline owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Rebuilt from the same directory and cacheName that call() used as the FFmpeg output, so
        // it points at the extracted file.
        File cacheDir = TtsCopyAndSendTaskOnline.getContext(owner).getFilesDir();
        try {
            File f = new File(cacheDir, TtsCopyAndSendTaskOnline.getCacheName(owner));


            String name = UUID.randomUUID().toString();
            // The name is "bb", the 32 hex digits of a random UUID and the detected suffix; with
            // ".mp3" it is 38 characters.
            byte[] uuid = ("bb" + name.replace("-", "")
                    + TtsCopyAndSendTaskOnline.getSuffix(owner)).getBytes();

            UploadTask.UploadProgressListener uploadListener = new UploadTask.UploadProgressListener() {
                @Override
                public void onProgress(int percent) {
                    TtsCopyAndSendTaskOnline.getListener(owner).onPercent(percent);
                }
            };
            UploadTask task = new UploadTask(f, "tts_input", new String(uuid), uploadListener);
            String blobUri = task.upload();
            TtsCopyAndSendTaskOnline.setBlobUri(owner, blobUri);
            // Sent only after a successful upload; a failed upload leaves the last truncated
            // percentage in place.
            TtsCopyAndSendTaskOnline.getListener(owner).onPercent(100);
        } catch (Exception callableException) {
            // Logged and swallowed, so the owner finds blobUri still null and throws.
            TtsCopyAndSendTaskOnline.reportError(owner, "Exception", callableException.toString());
        }
        owner.done.release();
        return;
    }
}
