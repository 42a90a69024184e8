/*
 * Drives a picked video end to end under Robolectric, through the source-language screen, the
 * target-language screen in translate mode, the recognition screen and RecognitionService, against
 * a backend started in setUp. Each step taps the first row of a list, reads the intent the screen
 * started and builds the next activity from it with next. The service is built by hand from the
 * intent the screen asked to start, and waitFor idles the main looper so the service's broadcasts
 * reach the screen. A receiver on "ForegroundServiceUpdates" gathers progress and init results
 * into shared lists that the tests check afterwards.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.evvora.autocaptions.services.RecognitionService;
import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.TestPeriodManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A picked English video through the language screens, the recognition screen and its service. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionPathTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets every TaskPercent the service broadcasts. A non-empty list shows that recognition
     * really started and reported progress.
     */
    private final List<Integer> percents = new ArrayList<>();
    /**
     * Gets every TaskInitResult the service broadcasts; the service test expects exactly one entry
     * here.
     */
    private final List<Integer> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The backend listens on the app's domain string, so the service's requests go to it.
        BackendServer.ensureRunning(app.getString(R.string.domain));
        // Prepares the speech video that RecognitionTaskTest.VIDEO points at, under the temporary
        // folder.
        RecognitionTaskTest.speechVideo(app, tmp.getRoot());
        // Granted up front, as recognizeToProject also does, so no flow waits on a notification
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Sets the tutorial_recognize_shown preference, so the recognition screen opens without
        // it.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("tutorial_recognize_shown", true).apply();
        // Local broadcasts are delivered through the main looper, so this receiver runs only when
        // a test idles it, as waitFor does.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("TaskPercent")) percents.add(intent.getIntExtra("TaskPercent", -1));
                if (intent.hasExtra("TaskInitResult")) failures.add(intent.getIntExtra("TaskInitResult", -1));
            }
        }, new IntentFilter("ForegroundServiceUpdates"));
    }

    @Test
    public void transcribeAndTranslateOpensTheResultOnTheNewProject() throws Exception {
        // With the translate flag true, the source screen leads to TranslateLanguageActivity and
        // not straight to recognition.
        Activity original = Robolectric.buildActivity(OriginalLanguageActivity.class, pick(true)).setup().get();
        Activity translate = next(clickRow(original, R.id.recyclerviewOnline), TranslateLanguageActivity.class);
        Intent recognize = clickRow(translate, R.id.recyclerviewOnline);
        // The first source row is en-US, and the full region code is passed on.
        assertEquals("en-US", recognize.getStringExtra(CaptionUtils.languageOriginal));

        Activity screen = next(recognize, RecognizeActivity.class);
        ServiceController<RecognitionService> service = startService();
        // Returns once the recognition screen starts any activity; that activity must be the
        // result screen.
        Intent result = waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, screen);
        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
        String project = result.getStringExtra(CaptionUtils.projectUri);
        // Exactly one project is saved, and it is the same one handed to the result screen.
        assertEquals(List.of(project), ResultKeeper.getProjectUris(app));
        // The first target row is es, and the saved metadata records it as the translation
        // language.
        assertEquals("es", new ResultKeeper(app, Uri.parse(project)).getMetadata().get(CaptionUtils.languageTranslated));
        assertTrue(percents.toString(), !percents.isEmpty());
        assertTrue(screen.isFinishing());
        service.destroy();
        // The result screen built from that intent stays open, so the project uri it got can be
        // opened.
        assertFalse(Robolectric.buildActivity(VideoResultActivity.class, result).setup().get().isFinishing());
    }

    @Test
    public void cancelDuringRecognitionLeavesNoProject() throws Exception {
        // With the translate flag false, the source tap goes straight to RecognizeActivity.
        Activity original = Robolectric.buildActivity(OriginalLanguageActivity.class, pick(false)).setup().get();
        Activity screen = next(clickRow(original, R.id.recyclerviewOnline), RecognizeActivity.class);
        ServiceController<RecognitionService> service = startService();
        // Cancels only after the first percent, so the cancel interrupts recognition that is
        // really running.
        waitFor(() -> !percents.isEmpty(), screen);

        screen.findViewById(R.id.buttonCancel).performClick();
        // The positive button confirms the cancel dialog.
        press((AlertDialog) ShadowDialog.getLatestDialog());
        // Confirming records a stop of the service on the shadow application.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        // The screen finishes on the FINISH_RECOGNIZE_ACTIVITY broadcast, which the shadow
        // application logs along with every other global broadcast.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "FINISH_RECOGNIZE_ACTIVITY".equals(i.getAction())), screen);
        assertTrue(screen.isFinishing());
        // Null, not an empty list: nothing was saved for the cancelled run.
        assertNull(ResultKeeper.getProjectUris(app));
    }

    @Test
    public void zeroBalanceLeadsToTheStore() {
        // Uses three minutes of credit before the source screen opens, so the tap meets the credit
        // dialog.
        new MinutesManager(app).consumeMinutes(3);
        Activity original = Robolectric.buildActivity(OriginalLanguageActivity.class, pick(false)).setup().get();
        clickRowOnly(original, R.id.recyclerviewOnline);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is not_enough_credit_text formatted with 0 and 1.
        assertEquals(app.getString(R.string.not_enough_credit_text, 0, 1),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog);
        // Pressing the dialog opens the store. The next assertion shows that recognition was not
        // started as well.
        assertEquals(PurchasesActivity.class.getName(), shadowOf(original).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(original).getNextStartedActivity());
    }

    @Test
    public void balanceAboveWhatThePurchasesExplainStartsTheFirstOfflineEntryNotTheTappedLanguage() {
        // With seven minutes added, the tap still starts recognition, but with the
        // get_more_languages label as the source and not en-US.
        new MinutesManager(app).addMinutes(7);
        Activity original = Robolectric.buildActivity(OriginalLanguageActivity.class, pick(false)).setup().get();
        Intent started = clickRow(original, R.id.recyclerviewOnline);
        assertEquals(RecognizeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.get_more_languages), started.getStringExtra(CaptionUtils.languageOriginal));
    }

    @Test
    public void offlineSourceLanguageInTranslateModeIsTranslatedFromItsCode() throws Exception {
        // An en folder under models lets the offline list offer English as its first row.
        assertTrue(new File(app.getFilesDir(), "models/en").mkdirs());
        Activity original = Robolectric.buildActivity(OriginalLanguageActivity.class, pick(true)).setup().get();
        clickRowOnly(original, R.id.recyclerviewOffline);
        press((AlertDialog) ShadowDialog.getLatestDialog()); // unpaid: the simple recognition, proceed anyway
        // The offline screen starts the next activity during press, so it is read from the shadow
        // and not from clickRow.
        Activity translate = next(shadowOf(original).getNextStartedActivity(), TranslateLanguageOfflineActivity.class);
        Intent recognize = clickRow(translate, R.id.recyclerviewOnline);
        // The offline source is passed as the bare code "en", without a region.
        assertEquals("en", recognize.getStringExtra(CaptionUtils.languageOriginal));

        ResultKeeper project = recognizeToProject(recognize);
        assertEquals("en", project.getProjectDetails().get(CaptionUtils.languageOriginal));
        assertEquals("es", project.getProjectDetails().get(CaptionUtils.languageTranslated));
        assertFalse(project.getRecords().isEmpty());
    }

    @Test
    public void trialOverAdWithoutFillStartsNothingAndSubscribeOpensTheSubscriptionTab() throws Exception {
        TestPeriodManager.markTrialExpired(app);
        Activity original = Robolectric.buildActivity(OriginalLanguageActivity.class, pick(false)).setup().get();
        // Runs twice: the first pass watches the ad, which never fills and starts nothing, and the
        // second pass subscribes. Both passes go through the unpaid dialog and the trial dialog
        // first.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            clickRowOnly(original, R.id.recyclerviewVclOnline);
            press((AlertDialog) ShadowDialog.getLatestDialog()); // unpaid: the simple recognition, proceed anyway
            AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.choose_option), ((TextView) trial.findViewById(android.R.id.message)).getText().toString());
            trial.getButton(button).performClick(); // watch ad, then subscribe
            // Lets real time pass before idling, so work that the button scheduled has a chance to
            // post to the looper.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The wait for the ad is still up; its cancel stops it.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).findFirst()
                .map(d -> ((ProgressDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()).orElseThrow();
        // Only the store was started, on its subscription tab; the ad attempt added no activity.
        Intent store = shadowOf(original).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra(CaptionUtils.subscriptionTab, false));
        assertNull(shadowOf(original).getNextStartedActivity());
    }

    @Test
    public void serviceWithoutSourceLanguageGoesForegroundThenFails() {
        // The intent carries the video but no source language.
        Intent intent = new Intent(app, RecognitionService.class).putExtra(CaptionUtils.videoUri, RecognitionTaskTest.VIDEO);
        // Runs onStartCommand with flags 0 and start id 1, as the system would for a first start.
        RecognitionService service = Robolectric.buildService(RecognitionService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The service goes foreground before it fails.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Exactly one init result, with the value 1, is broadcast before the service stops itself.
        assertEquals(List.of(1), failures);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static void press(AlertDialog dialog) {
        // The positive button is clicked, and the looper is idled so the work the click posted
        // runs before the caller checks anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent pick(boolean translate) {
        // The translate extra decides whether the source screen goes on to a target-language
        // screen or straight to recognition.
        return new Intent(RuntimeEnvironment.getApplication(), OriginalLanguageActivity.class)
                .putExtra(CaptionUtils.videoUri, RecognitionTaskTest.VIDEO).putExtra(CaptionUtils.translate, translate);
    }

    /** Taps the first row; returns the screen the tap started. */
    private Intent clickRow(Activity screen, int list) {
        clickRowOnly(screen, list);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the started intent off the shadow's queue, so the next read sees only later
        // starts. The tapped screen must also finish.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(screen.isFinishing());
        return started;
    }

    /** Taps the first row of the list: en-US among the source languages, es among the targets. */
    private void clickRowOnly(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        // The row's view holder exists because setup() has already laid out the list.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static <T extends Activity> T next(Intent intent, Class<T> screen) {
        // Checks the intent's target before building the next screen. Then it runs the full
        // create, start and resume cycle.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the recognition screen that the intent opens, and its service, until it opens the result; returns the new project. */
    static ResultKeeper recognizeToProject(Intent start) throws InterruptedException {
        // Static, so other tests can call it. It repeats the permission and tutorial setup that
        // setUp does for this class.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("tutorial_recognize_shown", true).apply();
        Activity screen = next(start, RecognizeActivity.class);
        ServiceController<RecognitionService> service = startService();
        // Destroys the service only after the result intent appears, so the service is not cut off
        // before the project is saved.
        Intent result = waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, screen);
        service.destroy();
        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
        return new ResultKeeper(app, Uri.parse(result.getStringExtra(CaptionUtils.projectUri)));
    }

    private static ServiceController<RecognitionService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the service intent the screen started off the queue, and checks that it targets
        // RecognitionService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RecognitionService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(RecognitionService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper (the service's broadcasts) until the condition holds. */
    private static Intent waitFor(BooleanSupplier condition, Activity screen) throws InterruptedException {
        // The deadline is 300,000 ms, five minutes; going past it fails with "timed out".
        long end = System.currentTimeMillis() + 300_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles lets the service's background work move forward in real time.
            Thread.sleep(100);
        }
        // Peeks without taking the intent, so the caller can still read it.
        return shadowOf(screen).peekNextStartedActivity();
    }
}
