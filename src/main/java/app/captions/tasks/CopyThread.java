/*
 * Runs a single upload of the owner's source Uri to tts_input under a random object name, then
 * hands the result or the failure back to the owner.
 */
package app.captions.tasks;

import java.util.UUID;

class CopyThread extends Thread {
    final CopyAndSendTaskOnline owner;

    CopyThread(CopyAndSendTaskOnline owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        try {
            String name = UUID.randomUUID().toString();
            // The name is "bb", then the UUID's 32 hex digits with the dashes removed, then "srt",
            // so it is 37 characters long.
            byte[] uuid = ("bb" + name.replace("-", "") + "srt").getBytes();

            UploadTask.UploadProgressListener uploadListener = new UploadTask.UploadProgressListener() {
                @Override
                public void onProgress(int percent) {
                    // Progress goes to the owner's listener, which is used here with no null
                    // check.
                    CopyAndSendTaskOnline.getListener(owner).onPercent(percent);
                }
            };
            UploadTask task = new UploadTask(CopyAndSendTaskOnline.getContext(owner), owner.sourceUri, "tts_input", new String(uuid), uploadListener);
            String blobUri = task.upload();
            CopyAndSendTaskOnline.setBlobUri(owner, blobUri);
        } catch (Exception callableException) {
            // Failures are logged and not rethrown, so the release below still runs and the owner
            // sees a null blobUri.
            CopyAndSendTaskOnline.reportError(owner, "Exception", callableException.toString());
        }
        owner.done.release();
    }
}
