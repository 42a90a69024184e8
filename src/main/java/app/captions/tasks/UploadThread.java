/*
 * Runs after audio extraction succeeds. It probes the extracted file with FFprobe, uploads the
 * audio and then the probe log to asr_input, and stores the audio upload's result in the owning
 * task. It always releases the task's uploadDone semaphore at the end, so the waiting call()
 * wakes.
 */
package app.captions.tasks;

import com.antonkarpenko.ffmpegkit.FFprobeKit;
import com.antonkarpenko.ffmpegkit.FFprobeSession;

import java.io.File;
import java.util.UUID;

import org.evvora.autocaptions.R;

class UploadThread extends Thread{

    final CopyAndSendTask task;
    UploadThread(CopyAndSendTask task) {
        this.task=task;
    }

    @Override
    public void run() {
        File file = CopyAndSendTask.getContext(task).getFilesDir();
        try {
            File audioFile = new File(file, "cachetempoutput.ogg");

            // A UUID without dashes has 32 hex characters, so names are bb plus those, 34 in all,
            // and the log name adds f.
            String uuid = "bb" + UUID.randomUUID().toString().replace("-", "");
            String fileName = uuid;
            String logFileName = uuid + "f";

            String command = " -v error -show_format -show_streams " + audioFile;
            FFprobeSession session = FFprobeKit.execute(command);
            String logs = session.getAllLogsAsString();

            UploadTask mediaUploadTask = new UploadTask(audioFile, "asr_input", fileName, (int percent) -> {
                CopyAndSendTask.reportStatus(this.task, CopyAndSendTask.mapUploadPercent(percent), CopyAndSendTask.getContext(this.task).getString(R.string.recognition_stage_uploading_audio));
            });
            // Set before the log upload, so a failing log upload still leaves the audio uri for
            // call() to return.
            CopyAndSendTask.setRecordingsUri(task, mediaUploadTask.upload());

            UploadTask ffprobeLogTask = new UploadTask(logs, "asr_input", logFileName, (int percent) -> {
            });
            ffprobeLogTask.upload();

            CopyAndSendTask.reportStatus(task, 9, CopyAndSendTask.getContext(task).getString(R.string.recognition_stage_uploading_audio));
        } catch (Exception e) {
            CopyAndSendTask.logInternal(task, "Exception", e.toString());
        }

        task.uploadDone.release();
    }

}
