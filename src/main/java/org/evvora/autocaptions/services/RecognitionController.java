/*
 * Drives one recognition or translation run for a single video and turns its output into a stored
 * subtitle project. loadResolution must succeed first, because it creates the caption loader and
 * sets the duration that picks local or cloud queues. A start method then sets a mode, builds a
 * task queue, registers this controller for progress, runs the queue and starts a watchdog thread
 * that calls onTaskDone once every task is done. Progress is forwarded to the RecognitionListener
 * as percentages or status strings depending on mode. buildResult then parses the queue's result
 * by mode, charges minutes for cloud modes and returns the saved project's URI string.
 */
package org.evvora.autocaptions.services;

import android.content.Context;
import android.net.Uri;

import j0.e_2;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.recognition.AppTask;
import app.queue.RecognizeFileTaskQueue;
import app.queue.RecognizeOfflineTaskQueue;
import app.queue.RecognizeOnlineBatchTaskQueue;
import app.queue.RecognizeVclOnlineTaskQueue;
import app.queue.TaskQueue;
import app.queue.TranslateBatchTaskQueue;
import app.queue.TranslateLocalTaskQueue;
import app.queue.TranslateOnlineTaskQueue;
import app.queue.TranslateVclOnlineTaskQueue;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.CaptionsLoader;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.ProjectStore;
import org.evvora.autocaptions.utils.Record;
import org.m4m.domain.Resolution;

public class RecognitionController implements AppTask.ProgressListener2 {

    /**
     * Progress callbacks and the watchdog call this without a null check, so setListener must run
     * before any start method.
     */
    private RecognitionListener listener;
    /**
     * Stays null until a start method runs, so stop, buildResult and getTranslatedLines all
     * require a prior start.
     */
    private TaskQueue engine;
    private Context context;
    private String sourceLanguage;
    private String targetLanguage;
    /**
     * Stays 0 unless loadResolution succeeds, in which case the 4-minute checks in
     * startRecognition and startTranslation pick the local queue.
     */
    private Uri videoUri;
    private long durationMs;
    // engine mode 1..8, chosen by the start* methods
    private int mode = 0;

    /**
     * Created only by a successful loadResolution; buildResult uses it unchecked.
     */
    CaptionsLoader parser;

    public RecognitionController(Context context, Uri videoUri, String sourceLanguage, String targetLanguage) {
        this.context = context;
        this.videoUri = videoUri;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    /* load/parse/save to storage subtitles block */
    private List<Record> parseJsonResults(boolean translated) {
        // Returns null instead of throwing when the loader fails; the failure goes only to
        // analytics, and the null later reaches writeSubtitles and recordUsage.
        List<Record> captionRecords = null;
        try {
            captionRecords = parser.loadRecords(translated);
        } catch (Exception e) {
            CaptionUtils.logAnalyticsEvent("RecognitionService", "myJsonResultsParser.parseJSONString()", e.toString());
        }
        return captionRecords;
    }

    private List<Record> parseJsonArray(boolean translated) {
        List<Record> captionRecords = null;
        try {
            captionRecords = parser.loadSegmentRecords(translated);
        } catch (Exception e) {
            CaptionUtils.logAnalyticsEvent("RecognitionService", "myJsonResultsParser.parseJSONStringsArray()", e.toString());
        }
        return captionRecords;
    }

    private List<Record> parseVclResults(boolean translated) {
        List<Record> captionRecords = null;
        try {
            captionRecords = parser.loadTextRecords(translated);
        } catch (Exception e) {
            CaptionUtils.logAnalyticsEvent("RecognitionService", "myJsonResultsParser.parseJSONStringFromVCL()", e.toString());
        }
        return captionRecords;
    }

    /**
     * Saves the records, which may be null, under a project keyed by video and both languages,
     * with default caption size 0 and gray colour, and returns that project's URI string.
     */
    private String writeSubtitles(List<Record> captionRecords) {
        ProjectStore psruntime = new ProjectStore(context, videoUri, sourceLanguage, targetLanguage);
        psruntime.setRecords(captionRecords, false);
        HashMap defaultParameters = new HashMap<>();
        defaultParameters.put(CaptionUtils.size, 0);
        defaultParameters.put(CaptionUtils.color, -7829368); //Color.GRAY
        psruntime.setParameters(defaultParameters);
        return psruntime.getUriString();
    }

    /* billing block */
    private void recordUsage(List<Record> captionRecords) {
        // A null list (parse failure) charges nothing. An empty list charges 1 minute. Otherwise
        // the last record's end is divided by 60 and rounded up, e.g. an end of 125 gives
        // ceil(2.08) = 3 minutes.
        if (captionRecords!= null) {
            //minutes spent
            MinutesManager minutesManager = new MinutesManager(context);
            if (captionRecords.size()>0) {
                int minutesSpent = (int) Math.ceil(captionRecords.get(captionRecords.size()-1).getEnd()/60.0);
                minutesManager.consumeMinutes(minutesSpent);
                CaptionUtils.logAnalyticsEvent("Batch API substitute","minutes spent", String.valueOf(minutesSpent));
            } else {
                //short file, several seconds
                minutesManager.consumeMinutes(1);
                CaptionUtils.logAnalyticsEvent("Batch API substitute","1 minutes spent", "OK");
            }
        }
    }

    // modes 4 and 5 (and 7 and 8 for init and words) report a status text instead of a percentage
    @Override
    public void onTranslateProgress(int progress) {
        if (getMode() == 4 || getMode() == 5) {
            listener.onRecognitionStatus(context.getString(R.string.translate_processing));
        } else {
            listener.onTranslateProgress(progress);
        }
    }

    @Override
    public void onInitProgress(int progress) {
        if (getMode() == 4 || getMode() == 5) {
            listener.onRecognitionStatus(context.getString(R.string.init_processing));
        } else if (getMode() == 7 || getMode() == 8) {
            // Batch modes report through onRecognitionStatus, while VCL modes 7 and 8 report
            // through onOnlineStatus.
            listener.onOnlineStatus(context.getString(R.string.init_processing));
        } else {
            listener.onInitProgress(progress);
        }
    }

    @Override
    public void onWordsRecognized(int progress, String speech) {
        if (getMode() == 4 || getMode() == 5) {
            listener.onRecognitionStatus(context.getString(R.string.recognize_processing));
        } else if (getMode() == 7 || getMode() == 8) {
            listener.onOnlineStatus(context.getString(R.string.vcl_online_processing));
        } else {
            listener.onWordsRecognized(progress, speech);
        }
    }


    public int getMode() {
        return mode;
    }

    /**
     * Returns the running queue's texts; modes 3, 5, 6 and 8 use these as the translations.
     */
    public List<String> getTranslatedLines() throws InterruptedException, ExecutionException {
        return engine.getTexts();
    }

    /**
     * Waits on the queue's result, propagating its InterruptedException or ExecutionException. If
     * no start method ran (mode 0), no branch matches and null records are written.
     */
    public String buildResult() throws InterruptedException, ExecutionException {
        List<Record> records = null;
        e_2 res = engine.getResult();
        // The second result field is cast to Double and set as the threshold for every mode before
        // any parsing.
        parser.setThreshold((Double) res.b);
        if (getMode() == 1) {
            // Single-text modes 1, 7 and 8 use only the first element of the result list.
            parser.setSourceText((String) ((List) res.a).get(0));
            records = parseJsonResults(false);
        } else if (getMode() == 2) {
            parser.setTexts((List) res.a);
            records = parseJsonArray(false);
        } else if (getMode() == 4) {
            parser.setTexts((List) res.a);
            records = parseJsonArray(true);
            //billing
            recordUsage(records);
        } else if (getMode() == 3) {
            parser.setTexts((List) res.a);
            parser.setTranslations(getTranslatedLines());
            records = parseJsonArray(false);
        } else if (getMode() == 5) {
            parser.setTexts((List) res.a);
            parser.setTranslations(getTranslatedLines());
            records = parseJsonArray(true);
            //billing
            recordUsage(records);
        } else if (getMode() == 6) {
            parser.setTexts((List) res.a);
            parser.setTranslations(getTranslatedLines());
            records = parseJsonResults(true);
        } else if (getMode() == 7) {
            parser.setSourceText((String) ((List) res.a).get(0));
            records = parseVclResults(false);
        } else if (getMode() == 8) {
            parser.setSourceText((String) ((List) res.a).get(0));
            parser.setTranslations(getTranslatedLines());
            records = parseVclResults(true);
        }
        // Records are null when parsing failed or the mode matched nothing, yet a project is still
        // written.
        return writeSubtitles(records);
    }

    /**
     * On failure it returns false and leaves parser and durationMs unchanged.
     */
    public boolean loadResolution() {
        e_2 resolutionAndDurationFromVideo = CaptionUtils.getVideoResolutionAndDuration(context, videoUri);
        if (resolutionAndDurationFromVideo == null) {
            return false;
        } else {
            parser = new CaptionsLoader((Resolution) resolutionAndDurationFromVideo.a);
            durationMs = (Long) resolutionAndDurationFromVideo.b;
            return true;
        }
    }

    /**
     * Every start method follows the same order: set the mode, create the queue, build its tasks,
     * register this controller, execute, then start the watchdog. The watchdog is a single Thread
     * object, so a second start on the same controller throws IllegalThreadStateException.
     */
    public void startPrimary() {
        mode = 1;
        engine = new RecognizeFileTaskQueue(context, sourceLanguage, videoUri);
        engine.buildTasks();
        engine.notifyListeners(this);
        engine.executeAll();
        watchdog.start();
    }

    public void startRecognition() {
        // The limit is 1000*60*4 = 240000 ms; a 3-minute video (180000 ms) runs locally as mode 2,
        // while a 5-minute one goes to the cloud as mode 4.
        if (durationMs < (1000*60*4)) {
            //Local recognition
            mode = 2;
            engine = new RecognizeOfflineTaskQueue(context, sourceLanguage, videoUri);
        } else {
            //Cloud recognition
            mode = 4;
            engine = new RecognizeOnlineBatchTaskQueue(context, sourceLanguage, videoUri);
        }

        engine.buildTasks();
        engine.notifyListeners(this);
        engine.executeAll();
        watchdog.start();
    }

    public void startVcl() {
        mode = 7;
        engine = new RecognizeVclOnlineTaskQueue(context, sourceLanguage,
                videoUri);

        engine.buildTasks();
        engine.notifyListeners(this);
        engine.executeAll();
        watchdog.start();
    }

    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void stop() {
        engine.shutdown();
    }

    public void startTranslateRecognition() {
        mode = 6;

        engine = new TranslateOnlineTaskQueue(context, sourceLanguage, targetLanguage, videoUri);

        engine.buildTasks();
        engine.notifyListeners(this);
        engine.executeAll();
        watchdog.start();
    }

    public void startTranslation() {
        // Uses the same 240000 ms limit as startRecognition: shorter videos become local mode 3
        // and longer ones cloud mode 5.
        if (durationMs < (1000*60*4)) {
            //Local translation
            mode = 3;
            engine = new TranslateLocalTaskQueue(context, sourceLanguage, targetLanguage, videoUri);
        } else {
            //Cloud translation
            mode = 5;
            engine = new TranslateBatchTaskQueue(context, sourceLanguage, targetLanguage, videoUri);
        }

        engine.buildTasks();
        engine.notifyListeners(this);
        engine.executeAll();
        watchdog.start();
    }

    public void startVclTranslation() {
        mode = 8;
        engine = new TranslateVclOnlineTaskQueue(context, sourceLanguage, targetLanguage,
                videoUri);

        engine.buildTasks();
        engine.notifyListeners(this);
        engine.executeAll();
        watchdog.start();
    }

    /**
     * Checks the queue every 33 ms and calls onTaskDone only once all tasks are done. An interrupt
     * during sleep returns at once without notifying.
     */
    Thread watchdog = new Thread() {
        @Override
        public void run() {
            while (!engine.isAllDone()) {
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // An interrupt that lands between sleeps leaves the flag set instead of throwing; this
            // check keeps a cancelled run from reporting completion.
            if (isInterrupted()) {
                return;
            }
            listener.onTaskDone();
        }
    };

    /**
     * Interrupting the watchdog first stops it from sending onTaskDone while the queue's tasks are
     * cancelled. The engine check lets cancel run before any start method.
     */
    public void cancel() {
        if (watchdog != null) {
            watchdog.interrupt();
        }
        if (engine != null) {
            engine.cancelAll();
        }
    }

    /**
     * Percent values feed progress displays, and the two status methods carry localized text for
     * batch and online modes.
     */
    public interface RecognitionListener {
        void onTranslateProgress(int percent);
        void onInitProgress(int percent);
        void onWordsRecognized(int percent, String words);
        void onTaskDone();
        void onRecognitionStatus(String message);
        void onOnlineStatus(String message);
    }
}
