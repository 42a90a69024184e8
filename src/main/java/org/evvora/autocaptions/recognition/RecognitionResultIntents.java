/*
 * Builds the intent that starts an allowed choice. The media Uri, the languages, the duration and
 * the unlock details are packed as extras under MediaHelper keys and two literal keys.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import org.evvora.autocaptions.RecognizeActivity;
import org.evvora.autocaptions.TranslateLanguageActivity;
import org.evvora.autocaptions.utils.MediaHelper;

/**
 * The intent that starts an allowed choice: the recognition screen, or first the target-language
 * screen when the captions are to be translated. A premium choice is recognised in its language;
 * a standard one runs its Whisper model on the chosen language.
 */
public final class RecognitionResultIntents {
    private RecognitionResultIntents() {
    }

    public static Intent create(Context context, Parcelable mediaUri, boolean translate, long videoDurationMinutes,
                                RecognitionTarget target, RecognitionUnlockType unlockType, String adId) {
        // The same extras go to either screen; only the target activity depends on translate.
        Intent intent = new Intent(context, translate ? TranslateLanguageActivity.class : RecognizeActivity.class);
        intent.putExtra(MediaHelper.videoUriKey, mediaUri);
        // For a standard target, the target string is the spoken language and the value is the
        // model. A premium target carries only its value, as the original language.
        if (target.isStandard()) {
            intent.putExtra(MediaHelper.languageOriginalKey, target.getTarget());
            intent.putExtra(MediaHelper.languageWhisperKey, target.getValue());
        } else {
            intent.putExtra(MediaHelper.languageOriginalKey, target.getValue());
        }
        // Only a run without translation pins the translated language to the undefined value. With
        // translation this extra is left unset here.
        if (!translate) {
            intent.putExtra(MediaHelper.languageTranslatedKey, MediaHelper.undefinedValue);
        }
        intent.putExtra(MediaHelper.languageModeKey, MediaHelper.modeOne);
        intent.putExtra(MediaHelper.saveModeKey, false);
        intent.putExtra(MediaHelper.videoDurationKey, videoDurationMinutes);
        // Always set, NONE included, so the unlock type is present on every intent this class
        // builds.
        intent.putExtra("recognition_access_consumption_type", unlockType.getKey());
        // A null or blank id adds no extra. The ad id is therefore either absent or non-blank,
        // never an empty string.
        if (adId != null && !adId.trim().isEmpty()) {
            intent.putExtra("recognition_rewarded_ad_uuid", adId);
        }
        return intent;
    }
}
