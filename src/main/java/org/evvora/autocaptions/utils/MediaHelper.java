/*
 * Static helpers for video and caption-text work: shared intent keys, language and model lists
 * read from bundled JSON assets, video metadata and thumbnails, MediaStore output files, and
 * caption TextView styling. Language lists are built from asset text into (code, label) Pairs, and
 * every loader returns an empty result while offlineOnly is set. Video metadata comes from
 * MediaMetadataRetriever through setRetrieverSource and releaseRetriever, and thumbnails fall back
 * to VideoFrameExtractor when the retriever fails. Caption styling goes through
 * applyTextHighlight, which resets the view and then hands the style code to one of four painters.
 * Fonts are chosen by an index into loadFontList, which loadTypeface resolves, and output videos
 * are inserted hidden by createVideoOutput until finalizePendingMediaEntry publishes them.
 */
package org.evvora.autocaptions.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;

import com.google.common.base.Splitter;

import kotlin.Triple;

import org.evvora.autocaptions.EditParametersActivity;
import org.evvora.autocaptions.EditParametersActivityAwesome;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.TranscodeActivityNew;
import org.evvora.autocaptions.VideoResultActivity;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds only static members; being abstract keeps it from being instantiated directly, and no
 * method reads instance state.
 */
public abstract class MediaHelper {

    /**
     * modeOne and modeTwo are reused as stateFailed and stateDone below, so changing either value
     * also changes the outcome codes.
     */
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static String activityKey = "activity";
    public static String projectUriKey = "project_uri";
    public static String videoUriKey = "video_uri";
    public static String srtUriKey = "srt_uri";
    public static String languageOriginalKey = "language_original";
    public static String languageWhisperKey = "language_whisper";
    public static String languageTranslatedKey = "language_translated";
    public static String languageTranslatedOfflineKey = "language_translated_offline";
    public static String recognitionTypeKey = "recognition_type";
    public static String undefinedValue = "UNDEFINED";
    public static String subscriptionTabKey = "subscription_tab";
    public static String videoDurationKey = "video_duration";
    public static String preparedCaptionsKey = "prepared_captions";
    public static String audioTimeshiftKey = "audio_timeshift";
    public static String videoPositionKey = "video_position";
    public static String videoTextKey = "video_text";
    public static String applyToListKey = "apply_to_list";
    public static String videoParametersKey = "video_paramenters";
    public static String translateKey = "translate";
    public static String languageModeKey = "language_mode";
    /**
     * Never assigned in this class, so it holds Java's default of 0 unless other code sets it.
     */
    public static int unsetValue;
    public static String saveModeKey = "save_mode";
    public static String sizeKey = "size";
    public static String colorKey = "color";
    // The same keys under the names the screens and services use
    public static String mediaUriKey = videoUriKey;
    public static String originalLanguageKey = languageOriginalKey;
    public static String translatedLanguageKey = languageTranslatedKey;
    public static String durationKey = videoDurationKey;
    public static String whisperLanguageKey = languageWhisperKey;
    public static String sourceKey = activityKey;
    public static String resultUriKey = projectUriKey;
    public static String resultNameKey = preparedCaptionsKey;
    public static String languageKey = languageOriginalKey;
    public static String translationKey = languageTranslatedKey;
    public static String positionKey = videoPositionKey;
    public static String recordKey = videoTextKey;
    public static String styleKey = videoParametersKey;
    public static String applyToAllKey = applyToListKey;
    public static String EXTRA_MEDIA_URI = videoUriKey;
    public static String EXTRA_LANGUAGE = languageOriginalKey;
    public static String EXTRA_TARGET_LANGUAGE = languageTranslatedKey;
    public static String EXTRA_PREMIUM_LANGUAGE = languageWhisperKey;
    public static String EXTRA_RECOGNITION_MODE = languageModeKey;
    public static String EXTRA_RESULT_URI = preparedCaptionsKey;
    // Recognition outcome, as TTS and transcoding report theirs: modeOne failed, modeTwo done
    public static int stateFailed = modeOne;
    public static int stateDone = modeTwo;
    /**
     * When true, loadLanguages, getWhisperModels, getWhisperLanguageFlags and
     * getWhisperLanguageList all return empty results, so getLanguageOptions yields an empty list
     * whatever its argument.
     */
    public static boolean offlineOnly;

    /**
     * Builds the dialog from layout_feedback and reads both fields only when OK is pressed. Empty
     * feedback sends nothing. Otherwise the email text is appended even when blank, and the
     * combined text is cut up by splitIntoTextParts before it is tracked, so a long message
     * arrives as several properties.
     */
    public static void showFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View FloatingActionButton2 = inflater.inflate(R.layout.layout_feedback, null);
        builder.setView(FloatingActionButton2);

        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            EditText feedback = FloatingActionButton2.findViewById(R.id.editTextFeedback);
            String feedbackStr = feedback.getText().toString();
            if (feedbackStr.length() > 0) {
                EditText email = FloatingActionButton2.findViewById(R.id.editTextTextEmailAddress);
                String emailStr = email.getText().toString();
                feedbackStr += " email: " + emailStr;
                if (feedbackStr.length() > 0) {
                    // The tracker receives a map keyed Text0, Text1 and so on rather than one
                    // string; splitIntoTextParts sets the chunk size.
                    PosthogTracker.trackEvent("User Feedback", splitIntoTextParts(feedbackStr));
                    Toast mainToast = Toast.makeText(context, R.string.feedback_thanks, Toast.LENGTH_LONG);
                    mainToast.setGravity(Gravity.CENTER, 0, 0);
                    mainToast.show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        builder.show();
    }

    /**
     * Despite the name, returns the asset's text, not its name. Mode 0 reads languages.json and
     * mode 2 reads languages_vcl.json. Every other value, including the 1 used by
     * getSecondaryLanguages, reads languages_translate_to.json. A failed read gives null from
     * readAssetText.
     */
    public static String getLanguageAssetName(Context context, int languagesMode) {
        String returnValue = "";
        if (languagesMode == 0) {
            returnValue = "languages.json";
        } else if (languagesMode == 2) {
            returnValue = "languages_vcl.json";
        } else {
            returnValue = "languages_translate_to.json";
        }
        return MediaHelper.readAssetText(context, returnValue);
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. On
     * IOException the stack trace is printed and null is returned, so a caller that passes the
     * result on to JSONObject gets null instead of text.
     */
    public static String readAssetText(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Concatenates (code, label) Pairs in a fixed order. The translate-to list always comes first.
     * Only when translation is false do the mode-0 languages, an empty list and the three model
     * entries follow. A source that returns null is skipped, so a bad asset shortens the list
     * instead of failing it. No sort is applied across the combined list.
     */
    public static List getLanguageOptions(Context context, boolean translation) {
        List list = new ArrayList<Pair>();
        List items;
        items = MediaHelper.getSecondaryLanguages(context);
        if (items != null) {
            list.addAll(items);
        }
        if (!translation) {
            items = MediaHelper.getPrimaryLanguages(context);
            if (items != null) {
                list.addAll(items);
            }
            items = MediaHelper.createEmptySortedList();
            if (items != null) {
                list.addAll(items);
            }
            items = MediaHelper.getWhisperModels(context);
            if (items != null) {
                list.addAll(items);
            }
        }
        return list;
    }

    /**
     * Returns a new, empty, mutable list of Pairs.
     */
    public static List createEmptySortedList() {
        List<Pair> items = new ArrayList<Pair>();
        items.sort(Comparator.comparing(item -> (String) item.second));
        return items;
    }

    /**
     * Mode 0 of getLanguageAssetName, read by loadLanguages as a flat code-to-name object.
     */
    public static List getPrimaryLanguages(Context context) {
        return MediaHelper.loadLanguages(context, 0);
    }

    /**
     * Mode 1 falls to the else branch of getLanguageAssetName and so reads the translate-to asset.
     */
    public static List getSecondaryLanguages(Context context) {
        return MediaHelper.loadLanguages(context, 1);
    }

    /**
     * Keys are the fixed identifiers base, medium and large. Labels come from string resources, so
     * they follow the device locale. Empty when offlineOnly is set.
     */
    public static List getWhisperModels(Context context) {
        List list = new ArrayList<Pair>();
        if (MediaHelper.offlineOnly) {
            return list;
        }
        list.add(new Pair("base", context.getString(R.string.base_whisper)));
        list.add(new Pair("medium", context.getString(R.string.medium_whisper)));
        list.add(new Pair("large", context.getString(R.string.large_whisper)));
        return list;
    }

    /**
     * Maps language code to flagRegion, but only for entries whose value is an object with a
     * non-blank flagRegion; plain string values and blank regions are left out. On a JSON parse
     * error any partly filled map is dropped and an empty map is returned. getWhisperLanguageList
     * returns null in that case instead.
     */
    public static Map getWhisperLanguageFlags(Context context) {
        Map targetMap = new HashMap<>();
        if (!MediaHelper.offlineOnly) {
            try {
                JSONObject jsonObject = new JSONObject(MediaHelper.readAssetText(context, "languages_whisper.json"));
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String flagRegion = MediaHelper.getFlagRegion(jsonObject, key);
                    if (flagRegion != null && !flagRegion.trim().isEmpty()) {
                        targetMap.put(key, flagRegion);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return new HashMap<>();
            }
        }
        return targetMap;
    }

    /**
     * Reads both value shapes through getLanguageName: a plain name string, or an object whose
     * name field is used. Entries with blank names are dropped, and the rest are sorted by label,
     * so the result does not depend on JSON key order. Returns an empty list when offlineOnly is
     * set and null on a parse error.
     */
    public static List getWhisperLanguageList(Context context) {
        List<Pair> targetList = new ArrayList<>();
        if (MediaHelper.offlineOnly) {
            return targetList;
        }
        try {
            JSONObject jsonObject = new JSONObject(MediaHelper.readAssetText(context, "languages_whisper.json"));
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String languageName = MediaHelper.getLanguageName(jsonObject, key);
                if (languageName != null && !languageName.trim().isEmpty()) {
                    targetList.add(new Pair(key, languageName));
                }
            }
            // Labels are compared in natural String order, which is case-sensitive and ignores
            // locale collation.
            Collections.sort(targetList, Comparator.comparing(item -> (String) item.second));
            return targetList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects a flat object mapping codes to name strings and keeps the JSON key iteration order
     * without sorting. Returns null on a parse error, which getLanguageOptions skips, and an empty
     * list when offlineOnly is set.
     */
    private static List loadLanguages(Context context, int languagesMode) {
        List list = new ArrayList<Pair>();
        if (!MediaHelper.offlineOnly) {
            try {
                JSONObject jsonObject = new JSONObject(MediaHelper.getLanguageAssetName(context, languagesMode));
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Values are taken as strings here. Object-shaped entries are read only
                    // through getLanguageName, which the whisper list helpers use.
                    String languageName = (String) jsonObject.get(key);
                    list.add(new Pair(key, languageName));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return list;
    }

    /**
     * First tries the Uri overload. If that throws, it reopens the Uri read-only through the
     * ContentResolver and passes the raw FileDescriptor. Returns false for any null argument, for
     * a null descriptor, or when both attempts throw. True means the retriever is ready for
     * metadata and frame calls.
     */
    public static boolean setRetrieverSource(Context context, Uri videoUri, MediaMetadataRetriever retriever) {
        if (context == null || videoUri == null || retriever == null) {
            return false;
        }
        try {
            retriever.setDataSource(context, videoUri);
            return true;
        } catch (Exception e) {
            // The descriptor is closed when this block exits, after setDataSource has returned.
            try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(videoUri, "r")) {
                if (pfd == null) {
                    return false;
                }
                retriever.setDataSource(pfd.getFileDescriptor());
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * Catches release failures and only logs them, so it can sit in finally blocks without
     * replacing the caller's result or exception. A null retriever is ignored.
     */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception e) {
            PosthogTracker.logError("releaseMediaMetadataRetriever", "release", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Throws JSONException only when the key is absent. A value of any type other than String or
     * JSONObject gives an empty string, which the caller filters out.
     */
    private static String getLanguageName(JSONObject jsonObject, String key) throws JSONException {
        Object value = jsonObject.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).optString("name", "");
        }
        return "";
    }

    /**
     * Only object values can carry a region. A plain string value gives an empty string, which
     * getWhisperLanguageFlags skips.
     */
    private static String getFlagRegion(JSONObject jsonObject, String key) throws JSONException {
        Object value = jsonObject.get(key);
        if (value instanceof JSONObject) {
            return ((JSONObject) value).optString("flagRegion", "");
        }
        return "";
    }

    /**
     * Maps 0 to LEFT, 2 to RIGHT and any other value to CENTER. Each RoundedBackgroundSpan already
     * on the text is given the new horizontal gravity, so the boxes it draws follow the text.
     * Spans added afterwards take their alignment in applyOutlineShadow.
     */
    public static void applyAlignment(TextView textVIew, int textAlignment) {
        if (textAlignment == 0) {
            textVIew.setGravity(Gravity.LEFT);
        } else if (textAlignment == 2) {
            textVIew.setGravity(Gravity.RIGHT);
        } else {
            textVIew.setGravity(Gravity.CENTER);
        }
        if (textVIew.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) textVIew.getText();
            RoundedBackgroundSpan[] spans = spannable.getSpans(0, textVIew.getText().length(), RoundedBackgroundSpan.class);
            for (RoundedBackgroundSpan span : spans) {
                span.setAlignment(textVIew.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            }
        }
    }

    /**
     * The int is an index into loadFontList, not a resource id; loadTypeface resolves it.
     */
    public static void applyFontToView(Context context, TextView textVIew, int font) {
        textVIew.setTypeface(loadTypeface(context, font));
    }

    /**
     * Code 100000 is the plain member of the gradient group and only resets the colours. Other
     * codes choose the bottom colour: 100001 red, 100002 yellow, 100003 green, 100004 gray, and
     * red for anything else. The gradient runs from y 0 to the view's current height, so the view
     * should already be laid out when this is called.
     */
    public static void applyGradientText(TextView textView, int scolor, int style) {
        if (style == 100000) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(scolor);
            return;
        }
        int ecolor;
        if (style == 100001) {
            ecolor = Color.RED;
        } else if (style == 100002) {
            ecolor = Color.YELLOW;
        } else if (style == 100003) {
            ecolor = Color.GREEN;
        } else if (style == 100004) {
            ecolor = Color.GRAY;
        } else {
            ecolor = Color.RED;
        }
        // The shader is set on the view's own Paint, not on a span, so it stays until
        // resetTextStyle sets it back to null.
        Shader textShader = new LinearGradient(0, 0, 0, textView.getHeight(),
                scolor, ecolor, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
    }

    /**
     * Indexes the list from loadFontList. For a bundled font, the first element is a font resource
     * id and the second a Typeface style (0, normal). When the second element is the marker 15,
     * the file in files/myfonts whose name is the index itself is loaded. For example, with two
     * custom files, index 1 loads myfonts/1 and index 2 gives the first bundled font. An index
     * past the end of the list throws IndexOutOfBoundsException.
     */
    public static Typeface loadTypeface(Context context, int typefaceIndex) {
        ArrayList fontsList = loadFontList(context);
        Typeface tf;
        if (((Integer) ((Pair) fontsList.get(typefaceIndex)).second) != 15) {
            tf = Typeface.create(
                    context.getResources().getFont((Integer) (((Pair) fontsList.get(typefaceIndex)).first)),
                    (Integer) (((Pair) fontsList.get(typefaceIndex)).second)
            );
        } else {
            File contextParent = context.getFilesDir();
            File fontsFolder = new File(contextParent, "myfonts");
            tf = Typeface.createFromFile(new File(fontsFolder, String.valueOf(typefaceIndex)));
        }
        return tf;
    }

    /**
     * Draws a square icon. A faint gray rounded shape inset by 8 px comes first, then the text in
     * white at half the bitmap size, centred and rotated 180 degrees about the middle, so the
     * glyphs appear upside down in the returned bitmap.
     */
    public static Bitmap createTextBitmap(int size, Typeface typeface, String text) {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Rect rect = new Rect(8, 8, size - 8, size - 8);
        final RectF rectF = new RectF(rect);

        // The corner radius is eight times the full size, far more than half the inset square; for
        // example, size 96 gives radius 768 on an 80 px rectangle.
        final float roundPx = (float) size * 8;

        final Paint paint2 = new Paint();

        paint2.setAntiAlias(true);
        paint2.setColor(Color.GRAY);
        paint2.setAlpha(50);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint2);

        // The rotation affects only what is drawn afterwards, which here is just the text; the
        // background was drawn before it.
        canvas.rotate(180, size / 2, size / 2);

        final Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(size / 2);
        textPaint.setTypeface(typeface);

        // drawCenteredText writes the clip bounds into rect and then the text bounds, so rect no
        // longer holds the inset square after this call.
        drawCenteredText(rect, canvas, textPaint, text);

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Loads a fresh drawable on every call, so re-enabling a button shows the untinted icon even
     * if it was tinted before. A disabled button gets the gray SRC_IN tint from tintDrawableGray.
     */
    public static void setButtonIcon(Context context, boolean enable, ImageButton btn, int id) {
        btn.setEnabled(enable);
        Drawable drawable = context.getResources().getDrawable(id);
        if (!enable) {
            drawable = tintDrawableGray(drawable);
        }
        btn.setImageDrawable(drawable);
    }

    /**
     * Returns Pair(Bitmap, Long), where the Long is the duration in milliseconds, or 0 when that
     * metadata is missing. If the retriever cannot be set up, throws, or gives no frame, the
     * result comes from VideoFrameExtractor through fromExtractor instead, and it may be null. The
     * retriever is always released. For the first two fallbacks the extractor runs before finally
     * releases the retriever; for the null-frame case it runs after.
     */
    public static Pair getVideoThumbnailAndDuration(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap thumbnail = null;
        Long duration = 0L;
        try {
            if (!setRetrieverSource(context, videoUri, retriever)) {
                return fromExtractor(VideoFrameExtractor.Companion.extractFrame(context, videoUri, -1L));
            }
            // With no time argument the retriever chooses a representative frame by itself.
            thumbnail = retriever.getFrameAtTime();
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null && !durationStr.isEmpty()) {
                duration = Long.parseLong(durationStr);
            }
        } catch (Exception e) {
            return fromExtractor(VideoFrameExtractor.Companion.extractFrame(context, videoUri, -1L));
        } finally {
            releaseRetriever(retriever);
        }

        if (thumbnail == null) {
            return fromExtractor(VideoFrameExtractor.Companion.extractFrame(context, videoUri, -1L));
        }

        return new Pair(thumbnail, duration);
    }

    /**
     * Converts the Kotlin pair from the extractor into the androidx Pair that callers of this
     * class use, and keeps null as null.
     */
    private static Pair fromExtractor(kotlin.Pair frame) {
        return frame == null ? null : new Pair(frame.getFirst(), frame.getSecond());
    }

    /**
     * Letterboxes the bitmap into a new params.width by params.height canvas filled with
     * backgroundColor, scaled to fit with its aspect ratio kept. The params must hold positive
     * pixel sizes, because MATCH_PARENT and WRAP_CONTENT are negative and createBitmap rejects
     * sizes that are not positive.
     */
    public static Bitmap fitBitmapToParams(Bitmap bitmap, ViewGroup.LayoutParams params, int backgroundColor) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        int paramsWidth = params.width;
        int paramsHeight = params.height;

        // Calculate the bitmap aspect ratio
        float bitmapAspect = bitmapWidth / bitmapHeight;

        // Fit by height when the target is relatively wider than the bitmap, otherwise fit by width
        int newWidth;
        int newHeight;
        // Example: a 1920x1080 bitmap into 1080x1080 compares 0.5625 with 1.0, so it fits by
        // width. That gives newHeight = 1080 / 1.777 = 607 and newWidth = 1080, then dy = (1080 -
        // 607) / 2 = 236 and dx = 0.
        if ((float) paramsWidth / bitmapWidth > (float) paramsHeight / bitmapHeight) {
            newWidth = (int) (paramsHeight * bitmapAspect);
            newHeight = paramsHeight;
        } else {
            newHeight = (int) (paramsWidth / bitmapAspect);
            newWidth = paramsWidth;
        }

        // Calculate the position to center the bitmap
        int dx = (paramsWidth - newWidth) / 2;
        int dy = (paramsHeight - newHeight) / 2;

        // Create a new bitmap with the parameters dimensions
        Bitmap resultBitmap = Bitmap.createBitmap(paramsWidth, paramsHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(backgroundColor);

        // Set up the paint for drawing
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draw the scaled bitmap onto the canvas
        Rect destRect = new Rect(dx, dy, newWidth + dx, newHeight + dy);
        canvas.drawBitmap(bitmap, null, destRect, paint);

        return resultBitmap;
    }

    /**
     * Places the text so that its measured ink bounds sit in the middle of the canvas clip. The
     * clip size is read into rect first, and rect is then reused for the text bounds, which are
     * relative to the origin and baseline. Example on a 100x100 clip with bounds left 2, width 40,
     * top -30 and bottom 5: x = 50 - 20 - 2 = 28 and y = 50 + 17.5 - 5 = 62.5, so the ink runs
     * from 32.5 to 67.5, centred on 50.
     */
    private static void drawCenteredText(Rect rect, Canvas canvas, Paint p, String text) {
        canvas.getClipBounds(rect);
        int cHeight = rect.height();
        int cWidth = rect.width();
        p.setTextAlign(Paint.Align.LEFT);
        p.getTextBounds(text, 0, text.length(), rect);
        float x = cWidth / 2f - rect.width() / 2f - rect.left;
        float y = cHeight / 2f + rect.height() / 2f - rect.bottom;
        canvas.drawText(text, x, y, p);
    }

    /**
     * Inserts a marker entry only when checkFolderExists finds none. MediaStore creates the folder
     * under Documents for an item inserted with that RELATIVE_PATH, so a small file named
     * projects_ plus the current millisecond time is inserted and the app name is written into it.
     * A null insert result ends the method, and an IOException while writing ends it without
     * further action.
     */
    public static void createProjectsFolder(Context context) {
        if (!checkFolderExists(context)) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues changes = new ContentValues();
            Uri folderUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            changes.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOCUMENTS + java.io.File.separator + "Voicella");
            changes.put(MediaStore.MediaColumns.DISPLAY_NAME, "projects_" + System.currentTimeMillis());

            Uri uri = resolver.insert(folderUri, changes);
            if (uri == null) {
                return;
            }

            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
                FileDescriptor fd = pfd.getFileDescriptor();
                FileOutputStream fos = new FileOutputStream(fd);
                fos.write(context.getString(R.string.app_name).getBytes());
                fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Cuts the text into consecutive 124-character pieces keyed Text0, Text1 and so on, in order.
     * A 300-character text gives Text0 and Text1 of 124 characters and Text2 with the last 52.
     */
    public static Map splitIntoTextParts(String text) {
        Map textMap = new HashMap<String, String>();
        List textSplits = Splitter.fixedLength(124).splitToList(text);
        for (int i = 0; i < textSplits.size(); i++) {
            textMap.put("Text" + i, (String) textSplits.get(i));
        }
        return textMap;
    }

    /**
     * Sends one event per stage, with device details and every field present. Null arguments
     * become empty strings, so each key always exists. Exception type and message are added only
     * when an exception is passed.
     */
    private static void logOutputEvent(
            String event, String stage, String filename, String relativeDir, String relativeFile, Uri uri, Exception exception) {
        Map<String, String> params = new HashMap<>();
        params.put("stage", stage);
        params.put("sdk_int", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("manufacturer", android.os.Build.MANUFACTURER != null ? android.os.Build.MANUFACTURER : "");
        params.put("model", android.os.Build.MODEL != null ? android.os.Build.MODEL : "");
        params.put("filename", filename != null ? filename : "");
        params.put("folder", relativeDir != null ? relativeDir : "");
        params.put("relative_file", relativeFile != null ? relativeFile : "");
        params.put("uri", uri != null ? uri.toString() : "");
        if (exception != null) {
            params.put("exception_type", exception.getClass().getSimpleName());
            params.put("exception_message", exception.getMessage() != null ? exception.getMessage() : "");
        }
        PosthogTracker.trackEvent(event, params);
    }

    /**
     * Inserts the video with IS_PENDING = 1, so it stays hidden until finalizePendingMediaEntry runs.
     * The name has one-second resolution, so two outputs in the same second get the same display
     * name. Every stage is logged, and every failure returns null, so callers must check for null.
     */
    public static PendingMediaEntry createVideoOutput(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues changes = new ContentValues();
        final String filename =
                "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        // The Video collection on the primary external volume; relativePath places the file in the
        // app's own folder under DCIM.
        Uri folderUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String relativePath = Environment.DIRECTORY_DCIM + java.io.File.separator + "Voicella";
        changes.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        changes.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        changes.put(MediaStore.Video.Media.IS_PENDING, 1);
        // relativeFile is used only for logging and in the returned entry; MediaStore is not given
        // it.
        String relativeFile = relativePath + java.io.File.separator + filename;
        // The start event is logged before the insert, so the stage events that follow can be
        // matched to this attempt by filename.
        logOutputEvent("createOutputFile", "insert_start", filename, relativePath, relativeFile, folderUri, null);

        Uri uri = null;
        try {
            uri = resolver.insert(folderUri, changes);
        } catch (Exception e) {
            logOutputEvent("createOutputFile", "insert_exception", filename, relativePath, relativeFile, folderUri, e);
            return null;
        }
        if (uri == null) {
            logOutputEvent("createOutputFile", "insert_returned_null", filename, relativePath, relativeFile, folderUri, null);
            return null;
        }
        // The descriptor is opened for writing and handed to the caller inside the entry; it is
        // not closed here.
        ParcelFileDescriptor ret = null;
        try {
            ret = resolver.openFileDescriptor(uri, "w", null);
        } catch (FileNotFoundException e) {
            logOutputEvent("createOutputFile", "open_descriptor_file_not_found", filename, relativePath, relativeFile, uri, e);
            return null;
        } catch (Exception e) {
            logOutputEvent("createOutputFile", "open_descriptor_exception", filename, relativePath, relativeFile, uri, e);
            return null;
        }
        if (ret == null) {
            logOutputEvent("createOutputFile", "open_descriptor_returned_null", filename, relativePath, relativeFile, uri, null);
            return null;
        }
        logOutputEvent("createOutputFile", "success", filename, relativePath, relativeFile, uri, null);
        // The same ContentValues object goes into the entry so that finalizePendingMediaEntry can
        // reuse it.
        return new PendingMediaEntry(ret, changes, uri, relativeFile);
    }

    /**
     * Clears the values used for the insert and reuses the object to update only IS_PENDING to 0,
     * which makes the video visible to other apps. Call it after all writing through the entry's
     * descriptor is done; until then the item stays pending. The row count returned by update is
     * not checked.
     */
    public static void finalizePendingMediaEntry(Context context, PendingMediaEntry eml) {
        ContentResolver resolver = context.getContentResolver();

        eml.getValues().clear();
        eml.getValues().put(MediaStore.Video.Media.IS_PENDING, 0);
        resolver.update(eml.getUri(), eml.getValues(), null, null);
    }

    /**
     * Returns 38 opaque colours in a fixed order. A list position keeps its meaning only while
     * entries are not inserted or reordered.
     */
    public static ArrayList getPaletteColors() {
        ArrayList list = new ArrayList();
        list.add(Color.parseColor("#000000"));
        list.add(Color.parseColor("#FFFFFF"));
        list.add(Color.parseColor("#FFEBB2"));
        list.add(Color.parseColor("#E59BE9"));
        list.add(Color.parseColor("#D862BC"));
        list.add(Color.parseColor("#8644A2"));
        list.add(Color.parseColor("#FFF7FC"));
        list.add(Color.parseColor("#8B93FF"));
        list.add(Color.parseColor("#5755FE"));
        list.add(Color.parseColor("#FF71CD"));
        list.add(Color.parseColor("#D9D6CF"));
        list.add(Color.parseColor("#F1E788"));
        list.add(Color.parseColor("#FBE870"));
        list.add(Color.parseColor("#FEBAAD"));
        list.add(Color.parseColor("#FF681F"));
        list.add(Color.parseColor("#ED0A3F"));
        list.add(Color.parseColor("#F7468A"));
        list.add(Color.parseColor("#FD0E35"));
        list.add(Color.parseColor("#FF8833"));
        list.add(Color.parseColor("#FFA6C9"));
        list.add(Color.parseColor("#FFAE42"));
        list.add(Color.parseColor("#FFCBA4"));
        list.add(Color.parseColor("#FDD5B1"));
        list.add(Color.parseColor("#0066FF"));
        list.add(Color.parseColor("#0095B7"));
        list.add(Color.parseColor("#01A638"));
        list.add(Color.parseColor("#02A4D3"));
        list.add(Color.parseColor("#3C69E7"));
        list.add(Color.parseColor("#4F69C6"));
        list.add(Color.parseColor("#6456B7"));
        list.add(Color.parseColor("#76D7EA"));
        list.add(Color.parseColor("#8359A3"));
        list.add(Color.parseColor("#8B8680"));
        list.add(Color.parseColor("#A9B2C3"));
        list.add(Color.parseColor("#AF593E"));
        list.add(Color.parseColor("#BB3385"));
        list.add(Color.parseColor("#C5E17A"));
        list.add(Color.parseColor("#C9A0DC"));
        return list;
    }

    /**
     * Each entry pairs a Triple of width, height and a third integer with a label. The first two
     * labels come from string resources and the rest are fixed strings. Each fixed label appears
     * twice, once for a landscape size and once for a portrait size, so a label alone does not
     * identify an entry.
     */
    public static ArrayList getExportPresets(Context context) {
        ArrayList resolutions = new ArrayList<Pair>();
        resolutions.add(new Pair(new Triple(1080, 1920, 20000000), context.getString(R.string.story)));
        resolutions.add(new Pair(new Triple(1080, 1080, 10000000), context.getString(R.string.square)));
        resolutions.add(new Pair(new Triple(1280, 720, 10000000), "Facebook"));
        resolutions.add(new Pair(new Triple(720, 1280, 10000000), "Facebook"));
        resolutions.add(new Pair(new Triple(1280, 720, 10000000), "Twitter"));
        resolutions.add(new Pair(new Triple(720, 1280, 10000000), "Twitter"));
        resolutions.add(new Pair(new Triple(1920, 1080, 20000000), "TikTok"));
        resolutions.add(new Pair(new Triple(1080, 1920, 20000000), "TikTok"));
        return resolutions;
    }

    /**
     * Replaces files/<uuid>.jpg with a JPEG at quality 90. A failure is only printed, so the
     * caller cannot tell whether the file was written.
     */
    public static void saveThumbnail(Context context, Bitmap bitmap, String uuid) {
        File contextParent = context.getFilesDir();
        File file = new File(contextParent, uuid+".jpg");
        if (file.exists()) {
            file.delete();
        }
        // save bitmap to files directory
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded, because BitmapFactory.decodeFile
     * reports failure that way.
     */
    public static Bitmap loadSavedThumbnail(Context context, String uuid) {
        File contextParent = context.getFilesDir();
        File file = new File(contextParent, uuid + ".jpg");
        String path = file.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * Removes the file written by saveThumbnail for the same uuid. A missing file is not an error.
     */
    public static void deleteThumbnail(Context context, String uuid) {
        File contextParent = context.getFilesDir();
        File file = new File(contextParent, uuid + ".jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reuses one Time object. It first holds targetDate so its year can be kept, then is set to
     * the current time. Both years are read in the device's default time zone.
     */
    public static boolean isSameYear(long targetDate) {
        Time t = new Time();
        t.set(targetDate);
        int temp = t.year;
        t.set(System.currentTimeMillis());
        return temp == t.year;
    }

    /**
     * Zero means no date and gives an empty string. Today's dates show only the time, other dates
     * in the current year show day and short month, and older ones show the full date. Today is
     * checked first, so a date from today never takes the day-month pattern.
     */
    public static String formatDate(Long projectDate) {
        if (projectDate != 0L) {
            SimpleDateFormat format;
            boolean today = DateUtils.isToday(projectDate);
            boolean sameyear = isSameYear(projectDate);
            if (today) {
                format = new SimpleDateFormat("HH:mm");
            } else if (sameyear) {
                format = new SimpleDateFormat("dd MMM");
            } else {
                format = new SimpleDateFormat("dd.MM.yyyy");
            }
            return format.format(projectDate);
        }
        return "";
    }

    /**
     * Undoes every effect the style painters can leave: background colour, RoundedBackgroundSpan
     * instances, shadow layer, padding and the gradient shader. It also sets the base text colour.
     */
    public static void resetTextStyle(TextView textView, int textColor) {
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(textColor);

        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;

            RoundedBackgroundSpan[] spans = spannable.getSpans(0, text.length(), RoundedBackgroundSpan.class);
            for (RoundedBackgroundSpan span : spans) {
                spannable.removeSpan(span);
            }
        }
        textView.setText(text);

        textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        textView.setPadding(0, 0, 0, 0);
        textView.getPaint().setShader(null);
    }

    /**
     * Always resets first, so switching styles never stacks effects. The group that
     * TextHighlightOptions.getStyleGroup reports for the code chooses the painter: 100 background,
     * 1000 outline box, 10000 shadow, 100000 gradient. A code in any other group leaves the view
     * in its reset state.
     */
    public static void applyTextHighlight(TextView textView, Record theRecord) {
        resetTextStyle(textView, theRecord.getTextColor());
        if (TextHighlightOptions.getStyleGroup(theRecord.getHighlightStyle()) == 100) {
            applyBackgroundHighlight(textView, theRecord.getTextColor(), theRecord.getHighlightStyle());
        } else if (TextHighlightOptions.getStyleGroup(theRecord.getHighlightStyle()) == 1000) {
            applyOutlineShadow(textView, theRecord.getTextColor(), 5, theRecord.getHighlightStyle());
        } else if (TextHighlightOptions.getStyleGroup(theRecord.getHighlightStyle()) == 10000) {
            applyShadowStyle(textView, theRecord.getTextColor(), 3, theRecord.getHighlightStyle());
        } else if (TextHighlightOptions.getStyleGroup(theRecord.getHighlightStyle()) == 100000) {
            applyGradientText(textView, theRecord.getTextColor(), theRecord.getHighlightStyle());
        }
    }

    /**
     * Code 1000 is plain. For other codes the text becomes white, or black when scolor is white,
     * and a RoundedBackgroundSpan in scolor is added with padding of 2 x size dp, which is 10 dp
     * at the size 5 passed by applyTextHighlight. 1003 and 1004 get round corners and a shadow
     * distance of size dp. 1002 and 1004 use alpha 128. Every other code gets square corners, no
     * shadow and full alpha.
     */
    private static void applyOutlineShadow(TextView textView, int scolor, int size, int style) {
        if (style == 1000) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(scolor);
            return;
        }

        // Set primary text color based on scolor
        if (scolor != Color.WHITE) {
            textView.setTextColor(Color.WHITE); // Set text color to white
        } else {
            textView.setTextColor(Color.BLACK); // Set text color to black
        }

        // Calculate padding in pixels
        int paddingInPixels = dpToPx(textView.getContext(), size * 2);

        // Declare variables
        float cornerRadius = 0;
        int shadowDistance = 0;

        // Determine corner radius and shadow distance based on style
        if (style == 1001 || style == 1002) {
            cornerRadius = dpToPx(textView.getContext(), 0);
        } else if (style == 1003 || style == 1004) {
            cornerRadius = dpToPx(textView.getContext(), size);
            shadowDistance = dpToPx(textView.getContext(), size);
        }

        // Set approximate opacity (alpha value) based on style
        int alpha = (style == 1002 || style == 1004) ? 128 : 255;

        // Create rounded background span with calculated parameters
        RoundedBackgroundSpan span = new RoundedBackgroundSpan(scolor, alpha, cornerRadius, shadowDistance);
        // The span takes the current horizontal gravity; applyAlignment updates it if the
        // alignment changes later.
        span.setAlignment(textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Apply shadow layer and padding
        textView.setShadowLayer(shadowDistance, 0, 0, Color.TRANSPARENT);
        textView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

        // Apply the span to the entire text
        CharSequence text = textView.getText();
        // Wrapping the text in a new SpannableString keeps its existing spans and adds the box
        // over its whole length.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Code 100 is plain. For other codes the text becomes white, or black when scolor is white,
     * and the whole view background becomes scolor, fully opaque for 101 and half opaque for any
     * other code. Example: scolor 0xFF2266AA with code 102 gives the background 0x802266AA.
     */
    private static void applyBackgroundHighlight(TextView textView, int scolor, int style) {
        if (style == 100) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(scolor);
            return;
        }

        int backgroundColor;

        // Set primary text color based on scolor
        if (scolor != Color.WHITE) {
            textView.setTextColor(Color.WHITE); // Set text color to white
        } else {
            textView.setTextColor(Color.BLACK); // Set text color to black
        }

        // Determine background color based on mode and opacity
        if (style == 101) {
            backgroundColor = ColorUtils.setAlphaComponent(scolor, 255);
        } else {
            backgroundColor = ColorUtils.setAlphaComponent(scolor, 128);
        }
        textView.setBackgroundColor(backgroundColor); // Set background color for TextView
    }

    /**
     * Code 10000 is plain. 10001 and 10002 add a drop shadow moved size px right and down with
     * radius size, in black or red. 10003 and 10004 turn the text black and add a glow in scolor
     * with no offset and radius 3 or 6 times size, which is 9 or 18 px at the size 3 passed by
     * applyTextHighlight. Other codes leave the reset view as it is.
     */
    private static void applyShadowStyle(TextView textView, int scolor, int size, int style) {
        if (style == 10000) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(scolor);
            return;
        }
        if (style == 10001) {
            textView.setShadowLayer(size, size, size, Color.BLACK);
        } else if (style == 10002) {
            textView.setShadowLayer(size, size, size, Color.RED);
        } else if (style == 10003) {
            textView.setTextColor(Color.BLACK);
            textView.setShadowLayer(size * 3, 0, 0, scolor);
        } else if (style == 10004) {
            textView.setTextColor(Color.BLACK);
            textView.setShadowLayer(size * 6, 0, 0, scolor);
        }
    }

    /**
     * Measures the height the wrapped text needs when it may be at most the screen width and its
     * height is unrestricted. The view's own width and its parent are not taken into account.
     */
    public static int measureTextHeight(TextView textView) {
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(getScreenWidth(textView.getContext()), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return textView.getMeasuredHeight();
    }

    /**
     * Uses Display.getWidth, which reports the default display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Scales uniformly to fit inside width by height without distortion, so only one side need
     * match. For example, 200x100 into 100x100 gives 100x50. The source bitmap is left as it is.
     */
    protected static Bitmap scaleBitmapToSize(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newBitmap;
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and paints every visible pixel gray.
     */
    public static Drawable tintDrawableGray(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // There MUST be mutate to change main instance of Drawable
        // or there will be changes to state: enabled or active
        Drawable mutableDrawable = drawable.mutate();
        mutableDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return mutableDrawable;
    }

    /**
     * First queries MediaStore Files for any row whose RELATIVE_PATH contains the app name and
     * returns true on the first match. A null cursor, a missing column or a query exception
     * returns false at once. Only when the query succeeds without a match does it fall back to
     * checking for an app-named directory under the public Documents folder.
     */
    public static boolean checkFolderExists(Context context) {
        Uri folderUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String[] projection = new String[]{MediaStore.Files.FileColumns.RELATIVE_PATH};
        String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " like ?";
        String[] selectionArgs = new String[]{"%" + context.getString(R.string.app_name) + "%"};

        try {
            final Cursor cursor = context.getContentResolver().query(folderUri, projection, selection, selectionArgs, null);

            // try-with-resources accepts a null resource and skips closing it, so the null check
            // inside still runs.
            try (cursor) {
                if (cursor == null) {
                    PosthogTracker.logError("checkFolderExist", "query returned null", "No cursor available");
                    return false;
                }

                int relativePathCol = -1;
                try {
                    relativePathCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH);
                } catch (Exception e) {
                    PosthogTracker.logError("checkFolderExist", "getColumnIndexOrThrow exception", e.toString());
                    return false;
                }

                while (cursor.moveToNext()) {
                    String value = cursor.getString(relativePathCol);
                    if (value != null) {
                        // SQLite LIKE matches ASCII letters case-insensitively by default; this
                        // contains test applies the case-sensitive rule to each row it returns.
                        if (value.contains(context.getString(R.string.app_name))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            PosthogTracker.logError("checkFolderExist", "query exception", e.toString());
            return false;
        }

        // check with deprecated way
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    context.getString(R.string.app_name));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a plain Intent for TranscodeActivityNew with no extras; the caller adds whatever
     * data it passes on.
     */
    public static Intent createTranscodeIntent(Context context, int operationMode) {
        return new Intent(context, TranscodeActivityNew.class);
    }

    /**
     * Reads the editor choice from a new AppConfig built on the application context at every call,
     * so a changed setting applies at the next lookup.
     */
    public static Class getEditActivityClass(Context context) {
        final AppConfig appConfig = new AppConfig(context.getApplicationContext());
        if (appConfig.isNewEditor()) {
            return EditParametersActivityAwesome.class;
        } else {
            return EditParametersActivity.class;
        }
    }

    public static Class getResultActivityClass(Context context) {
        return VideoResultActivity.class;
    }

    /**
     * Returns the label of the first Pair whose first element equals key, or an empty string when
     * none matches or key is null.
     */
    public static String findLabelByKey(List list, String key) {
        for (Object obj : list) {
            final Pair labeledValue = (Pair) obj;
            if (labeledValue.first != null && ((String) labeledValue.first).equals(key)) return (String) labeledValue.second;
        }
        return "";
    }

    /**
     * Custom fonts come first: one entry per file in files/myfonts, holding the file's position
     * and the marker 15. The 17 bundled fonts follow as (resource id, style 0). The myfonts folder
     * is created if it is missing. Because custom entries come first, adding or removing a custom
     * file shifts the index of every bundled font.
     */
    public static ArrayList loadFontList(Context context) {
        ArrayList fontsList = new ArrayList<Pair>();

        File contextParent = context.getFilesDir();
        File fontsFolder = new File(contextParent, "myfonts");
        if (!fontsFolder.exists()) {
            fontsFolder.mkdir();
        }
        File[] files = fontsFolder.listFiles();
        if (files.length > 0) {
            for (int fPos = 0; fPos < files.length; fPos++) {
                fontsList.add(new Pair(fPos, 0xF));
            }
        }

        fontsList.add(new Pair(R.font.alef, 0));
        fontsList.add(new Pair(R.font.cheque, 0));
        fontsList.add(new Pair(R.font.perfograma, 0));
        fontsList.add(new Pair(R.font.amaticsc, 0));
        fontsList.add(new Pair(R.font.atwriter, 0));
        fontsList.add(new Pair(R.font.bangers, 0));
        fontsList.add(new Pair(R.font.engagement, 0));

        fontsList.add(new Pair(R.font.firasans, 0));
        fontsList.add(new Pair(R.font.indieflower, 0));
        fontsList.add(new Pair(R.font.lobster, 0));
        fontsList.add(new Pair(R.font.lobstertwo, 0));
        fontsList.add(new Pair(R.font.luckiestguy, 0));
        fontsList.add(new Pair(R.font.mina, 0));
        fontsList.add(new Pair(R.font.opensans, 0));
        fontsList.add(new Pair(R.font.oswald, 0));
        fontsList.add(new Pair(R.font.poppins, 0));
        fontsList.add(new Pair(R.font.roboto, 0));
        return fontsList;
    }

    /**
     * Fills a rounded square of side circleSize in scolor, centred in a bitmapSize canvas with a 1
     * px inset and a corner radius larger than half its side. The same region of the source bitmap
     * is copied over it at 1:1 scale, and then an 8 px ring is drawn inside the edge. Example:
     * bitmapSize 120 and circleSize 100 give offset 10, a rect from 11 to 109, and a ring of
     * radius 46 covering 42 to 50 px from the centre.
     */
    public static Bitmap createCircularThumbnail(Bitmap bitmap, int bitmapSize, int circleSize, int scolor) {
        // Create a new bitmap with the desired size
        Bitmap rBittmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

        // Prepare canvas and paint
        Canvas canvas = new Canvas(rBittmap);
        int offset = (bitmapSize - circleSize) / 2;
        Paint paint = new Paint();
        Rect rect = new Rect(offset + 1, offset + 1, bitmapSize - 1 - offset, bitmapSize - 1 - offset);
        RectF rectF = new RectF(rect);
        float roundPx = circleSize;
        Rect rectBitmapTarget = new Rect(0, 0, bitmapSize, bitmapSize);

        // Set anti-aliasing for smoother edges
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(scolor);

        // Create the rounded bitmap
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Draw the border
        Paint borderPaint = new Paint();
        if (scolor == Color.parseColor("#FFFFFF") && bitmapSize == circleSize) {
            borderPaint.setColor(Color.GRAY);
        } else {
            borderPaint.setColor(Color.WHITE); // Set the border color
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        borderPaint.setAntiAlias(true);

        canvas.drawCircle(bitmapSize / 2, bitmapSize / 2, circleSize/2 - 4, borderPaint);

        return rBittmap;
    }

    /**
     * Same layout as createCircularThumbnail but with no source image: a rounded fill in scolor,
     * then an 8 px ring that is gray on a white fill and white otherwise. When centerMarker is
     * set, a dot of radius 16 px in the same colour as the ring marks the middle.
     */
    public static Bitmap createColorCircle(int bitmapSize, int circleSize, int scolor, boolean centerMarker) {
        // Create a new bitmap with the desired size
        Bitmap rBittmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

        // Prepare canvas and paint
        Canvas canvas = new Canvas(rBittmap);
        int offset = (bitmapSize - circleSize) / 2;
        Paint paint = new Paint();
        Rect rect = new Rect(offset + 1, offset + 1, bitmapSize - 1 - offset, bitmapSize - 1 - offset);
        RectF rectF = new RectF(rect);
        float roundPx = circleSize;

        // Set anti-aliasing for smoother edges
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(scolor);

        // Create the rounded bitmap
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Draw the border
        Paint borderPaint = new Paint();
        if (scolor == Color.parseColor("#FFFFFF")) {
            borderPaint.setColor(Color.GRAY);
        } else {
            borderPaint.setColor(Color.WHITE); // Set the border color
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        borderPaint.setAntiAlias(true);

        canvas.drawCircle(bitmapSize / 2, bitmapSize / 2, circleSize / 2 - 4, borderPaint);

        if (centerMarker) {
            Paint centerPaint = new Paint();
            if (scolor == Color.parseColor("#FFFFFF")) {
                centerPaint.setColor(Color.GRAY);
            } else {
                centerPaint.setColor(Color.WHITE);
            }
            centerPaint.setAntiAlias(true);
            canvas.drawCircle(bitmapSize / 2, bitmapSize / 2, 16, centerPaint);
        }

        return rBittmap;
    }

    /**
     * Draws a faint gray (alpha 50) rounded background over almost the whole canvas, then places
     * the source bitmap unscaled with its top-left corner at (bitmapSize - circleSize) / 2 on each
     * axis. The bitmap is drawn as a rectangle; only the background is rounded.
     */
    public static Bitmap cropBitmapToCircle(Bitmap bitmap, int bitmapSize, int circleSize) {
        // Create a new bitmap with the desired size
        Bitmap rBittmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

        // Prepare canvas and paint
        Canvas canvas = new Canvas(rBittmap);
        int offset = (bitmapSize - circleSize) / 2;
        Paint paint = new Paint();
        Rect rect = new Rect(8, 8, bitmapSize - 8, bitmapSize - 8);
        RectF rectF = new RectF(1, 1, bitmapSize - 1, bitmapSize - 1);
        float roundPx = circleSize;
        Rect rectBitmapTarget = new Rect(0, 0, bitmapSize, bitmapSize);

        // Set anti-aliasing for smoother edges
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        paint.setAlpha(50);

        // Create the rounded bitmap
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Alpha goes back to 255 so that the image is not drawn with the background's
        // transparency.
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, offset, offset, paint);

        return rBittmap;
    }

    /**
     * Returns only the oriented FrameSize, or null whenever getResolutionAndDuration fails.
     */
    public static FrameSize getResolution(Context context, Uri uri) {
        Pair values = getResolutionAndDuration(context, uri);
        if (values == null) return null;
        return (FrameSize) values.first;
    }

    /**
     * Returns Pair(FrameSize, Long duration in milliseconds). Width and height are swapped when
     * the rotation tag is 90 or 270, so the size matches the upright picture; for example,
     * 1920x1080 tagged 90 gives FrameSize(1080, 1920). A missing width, height, rotation or
     * duration tag makes parsing throw, which is logged and returns null. The outer finally
     * releases the retriever on every path, including the early returns.
     */
    public static Pair getResolutionAndDuration(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FrameSize frameSize;
        long duration;
        try {
            try {
                if (!setRetrieverSource(context, videoUri, retriever)) {
                    PosthogTracker.logError("getResolutionAndDurationFromVideo", "setDataSource", "error");
                    return null;
                }
                try {
                    int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    long dur = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    FrameSize orientedSize = (rotation == 90 || rotation == 270)
                            ? new FrameSize(height, width)
                            : new FrameSize(width, height);
                    frameSize = orientedSize;
                    duration = dur;
                } catch (Exception e) {
                    PosthogTracker.logError("getResolutionAndDurationFromVideo", "parseInt",
                            e.getClass().getSimpleName() + ": " + e.getMessage());
                    return null;
                }
                return Pair.create(frameSize, duration);
            } catch (Exception e) {
                PosthogTracker.logError("getResolutionAndDurationFromVideo", "getResolutionAndDurationFromVideo",
                        e.getClass().getSimpleName() + ": " + e.getMessage());
                return null;
            }
        } finally {
            releaseRetriever(retriever);
        }
    }
}
