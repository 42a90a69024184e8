/*
 * Drives the global settings screen under Robolectric. It changes the editor switch, both
 * line-length steppers, the split option and the export switch, then presses Apply. It then checks
 * that AppConfig and MediaHelper.getEditActivityClass report the new values.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import org.evvora.autocaptions.utils.AppConfig;
import org.evvora.autocaptions.utils.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsActivityTest {

    @Test
    public void appliedSettingsAreStoredAndTheEditorChoiceFollows() {
        Activity activity = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        AppConfig config = new AppConfig(activity);
        // Before any change the edit class is EditParametersActivityAwesome, so turning the editor
        // switch off is what changes it to EditParametersActivity.
        assertEquals(EditParametersActivityAwesome.class, MediaHelper.getEditActivityClass(activity));

        ((CompoundButton) activity.findViewById(R.id.switchGSEditor)).setChecked(false);
        IncrementDecrementButton vertical = activity.findViewById(R.id.vertical_btn);
        // Child 2 of the vertical stepper is clicked twice and child 0 of the horizontal one once;
        // the asserts below expect 34 and 43 as the results of these clicks.
        vertical.getChildAt(2).performClick();
        vertical.getChildAt(2).performClick();
        IncrementDecrementButton horizontal = activity.findViewById(R.id.horizontal_btn);
        horizontal.getChildAt(0).performClick();
        activity.findViewById(R.id.radioSplitSymbols).performClick();
        activity.findViewById(R.id.switchHighQualityExport).performClick();
        activity.findViewById(R.id.buttonGSApply).performClick();

        // Apply stores the values and finishes the activity. The AppConfig built before any click
        // reads the new values afterwards, including split method 1 and high-quality export on.
        assertTrue(activity.isFinishing());
        assertEquals("34", vertical.getMiddleText());
        assertEquals(34, config.getMaxSymbolsInVerticalLine());
        assertEquals(43, config.getMaxSymbolsInHorizontalLine());
        assertEquals(1L, config.getTranslateSplitMethod());
        assertTrue(config.isHighQualityExport());
        assertFalse(config.isNewEditor());
        assertEquals(EditParametersActivity.class, MediaHelper.getEditActivityClass(activity));
    }
}
