/*
 * Checks that RecognitionRouter.selectRoute gives the standard routes when the source is one of
 * the listed model names and the premium routes for a language code, with the first flag choosing
 * translation over recognition. It also checks that the two mixed cases shown give UNSUPPORTED.
 */
package org.evvora.autocaptions.recognition;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionRouterTest {
    private final RecognitionRouter router = new RecognitionRouter();
    /**
     * "large" is in the list, yet with the second flag false it still yields UNSUPPORTED.
     */
    private final List<String> models = Arrays.asList("base", "medium", "large");

    @Test
    public void whisperModelsRunStandardOtherLanguagesRunPremium() {
        assertEquals(RecognitionRoute.STANDARD_RECOGNITION, router.selectRoute(false, true, 1, "medium", models));
        assertEquals(RecognitionRoute.STANDARD_TRANSLATION, router.selectRoute(true, true, 1, "base", models));
        assertEquals(RecognitionRoute.PREMIUM_RECOGNITION, router.selectRoute(false, false, 1, "en-US", models));
        assertEquals(RecognitionRoute.PREMIUM_TRANSLATION, router.selectRoute(true, false, 5, "en-US", models));
        // A model needs the spoken language; an undefined source has nothing to recognise.
        assertEquals(RecognitionRoute.UNSUPPORTED, router.selectRoute(false, false, 1, "large", models));
        assertEquals(RecognitionRoute.UNSUPPORTED, router.selectRoute(false, true, 1, CaptionUtils.undefinedValue, models));
    }
}
