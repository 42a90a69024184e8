/*
 * Tests how the recognition mode screen grants access to a premium recognition: through the one
 * free premium video, through a watched rewarded ad, or else by showing a dialog. setUp starts the
 * backend, prepares the speech test video in a temporary folder and configures RevenueCatProvider.
 * open then polls until the loading layout is gone and advances the looper past the ad preloads.
 * pickEnglish taps the first language row, and each test reads the intent or dialog that follows.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.time.Duration;

import org.evvora.autocaptions.recognition.RecognitionFreeVideoClient;
import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.RevenueCatProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecognitionModeActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureRunning(context.getString(R.string.domain));
        // speechVideo is given the temporary folder, which the rule deletes after each test.
        RecognitionTaskTest.speechVideo(context, tmp.getRoot());
        // A new user on the backend, with its one free premium video.
        RevenueCatProvider.configure(context);
    }

    @After
    public void tearDown() {
        // Test fill is static, so it is reset after every test.
        RewardedAd.setTestFill(false);
    }

    /** Opens the screen on the test video and lets the access load and the ad preloads finish. */
    private RecognitionModeActivity open() throws Exception {
        Intent start = new Intent(context, RecognitionModeActivity.class).putExtra(MediaHelper.videoUriKey, RecognitionTaskTest.VIDEO);
        RecognitionModeActivity activity = Robolectric.buildActivity(RecognitionModeActivity.class, start).setup().get();
        View loading = activity.findViewById(R.id.layoutRecognitionModeLoading);
        // Polls up to 200 times at 50 ms, about ten seconds, while the loading layout is visible.
        // The sleeps give the access load time to answer, and each idle runs what it queued on the
        // main looper.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ads the screen preloads answer after a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void tapRow(RecognitionModeActivity activity, int listId, String title, int titleId) {
        RecyclerView list = activity.findViewById(listId);
        // Measuring and laying out by hand makes the list bind its rows; only the first row is
        // checked by its title and then clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals(title, ((TextView) row.findViewById(titleId)).getText().toString());
        row.performClick();
        // Idling runs the click's queued work before the caller looks for a started intent or a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecognitionModeActivity pickEnglish() throws Exception {
        RecognitionModeActivity activity = open();
        tapRow(activity, R.id.recyclerViewRecognitionModeLanguages, "English", R.id.textViewRecognitionLanguageTitle);
        return activity;
    }

    @Test
    public void freePremiumVideoStartsRecognitionAndIsListedAsRecent() throws Exception {
        RecognitionModeActivity activity = pickEnglish();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", next.getStringExtra(MediaHelper.languageOriginalKey));
        // With the free video still unused, the intent names premium_free_video as the access type
        // and carries the language code en.
        assertEquals("premium_free_video", next.getStringExtra("recognition_access_consumption_type"));
        assertEquals(RecognitionTaskTest.VIDEO, next.getParcelableExtra(MediaHelper.videoUriKey));
        // recognizeToProject runs the started intent through to a project, whose records must not
        // be empty.
        assertFalse(RecognitionPathTest.recognizeToProject(next).getRecords().isEmpty());

        // Opened again, the screen lists the choice as recent and starts it from there.
        RecognitionModeActivity again = open();
        tapRow(again, R.id.recyclerViewRecognitionModeRecent, "English", R.id.textViewRecognitionRecentSelectionTitle);
        next = shadowOf(again).getNextStartedActivity();
        assertEquals("en", next.getStringExtra(MediaHelper.languageOriginalKey));
    }

    @Test
    public void withoutFreeVideoCreditsOrAdTheAccessDialogShows() throws Exception {
        // Using up the free video and 100 credit minutes leaves no access. With no ad filled, the
        // access dialog shows and no activity starts.
        new RecognitionFreeVideoClient(context).consumePremiumFreeVideo();
        new CreditStore(context).consumeMinutes(100);

        RecognitionModeActivity activity = pickEnglish();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.recognition_premium_dialog_access_message), message.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWatchedRewardedAdGivesAccess() throws Exception {
        new RecognitionFreeVideoClient(context).consumePremiumFreeVideo();
        new CreditStore(context).consumeMinutes(100);
        // Access is used up as in the test above, but a filled ad is watched on tap, so the intent
        // names premium_rewarded_ad and carries a non-empty ad uuid.
        RewardedAd.setTestFill(true);

        RecognitionModeActivity activity = pickEnglish();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("premium_rewarded_ad", next.getStringExtra("recognition_access_consumption_type"));
        assertFalse(next.getStringExtra("recognition_rewarded_ad_uuid").isEmpty());
    }
}
