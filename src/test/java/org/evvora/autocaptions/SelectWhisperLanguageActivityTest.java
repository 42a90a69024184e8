/*
 * Opens SelectWhisperLanguageActivity and lays out its list by hand, so that rows exist as child
 * views. It taps the second row, French, and checks that the activity sets RESULT_OK with the code
 * "fr" under whisperLanguageKey.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evvora.autocaptions.utils.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SelectWhisperLanguageActivityTest {
    @Test
    public void tappedLanguageIsReturnedAsItsCode() {
        SelectWhisperLanguageActivity activity = Robolectric.setupActivity(SelectWhisperLanguageActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerviewAvailableLanguages);
        // The list is measured and laid out explicitly, so that its rows are created as children
        // and getChildAt can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View second = list.getChildAt(1);
        assertEquals("French", ((TextView) second.findViewById(R.id.text_language)).getText().toString());

        second.performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The result travels back to the caller as a code, not as the shown name.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("fr", shadow.getResultIntent().getStringExtra(MediaHelper.whisperLanguageKey));
    }
}
