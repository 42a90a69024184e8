/*
 * Static helpers for a captioning app. They style caption TextViews by numeric highlight codes,
 * read video metadata and frames, draw round icons and letterboxed bitmaps, write exported videos
 * to the media store, build language and font lists from assets and the app's files folder, and
 * send analytics events. applyRecordStyle first undoes any earlier look through resetTextStyle,
 * then dispatches to one of four style groups. Video output takes two calls in order:
 * createVideoOutputFile inserts a pending entry and opens it for writing, and publishVideoFile
 * makes it visible once written. Font indices are shared between getFontList and getFontTypeface,
 * and the static flag languageListsDisabled empties the asset-based and fixed offline language
 * lists.
 */
package org.evvora.autocaptions.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.microsoft.appcenter.analytics.Analytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;
import com.google.common.base.Splitter;
import kotlin.Triple;
import lombok.SneakyThrows;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;
import org.json.JSONException;
import org.json.JSONObject;
import org.m4m.domain.Resolution;

public class CaptionUtils {

    /**
     * Fixed string keys. They are public, static and not final, so any code can reassign them.
     */
    public static String SUBSCRIPTION_TAB = "subscription_tab";
    public static String ACTIVITY = "activity";
    public static String PROJECT_URI = "project_uri";
    public static String VIDEO_URI = "video_uri";
    public static String SRT_URI = "srt_uri";
    public static String LANGUAGE_ORIGINAL = "language_original";
    public static String LANGUAGE_TRANSLATED = "language_translated";
    public static String LANGUAGE_TRANSLATED_OFFLINE = "language_translated_offline";
    public static String RECOGNITION_TYPE = "recognition_type";
    public static String VIDEO_DURATION = "video_duration";
    public static String PREPARED_CAPTIONS = "prepared_captions";
    public static String AUDIO_TIMESHIFT = "audio_timeshift";
    public static String VIDEO_POSITION = "video_position";
    public static String VIDEO_TEXT = "video_text";
    /**
     * The stored value is spelt differently from the constant's name; anything that reads this key
     * must use this exact string.
     */
    public static String VIDEO_PARAMETERS = "video_paramenters";
    public static String UNDEFINED = "UNDEFINED";
    public static String TRANSLATE = "translate";
    public static String LANGUAGE_MODE = "language_mode";
    public static String SAVE_MODE = "save_mode";
    public static String SIZE = "size";
    public static String COLOR = "color";
    /**
     * When true, loadLanguages, getOfflineModelLanguages and getVclOnlineLanguages return empty
     * lists instead of reading their sources.
     */
    public static boolean languageListsDisabled;
    // The same keys under the names the screens use
    public static String activityKey = ACTIVITY;
    /**
     * Each alias copies the constant's reference once, at class initialization, so reassigning a
     * constant later does not change its alias.
     */
    public static String subscriptionTab = SUBSCRIPTION_TAB;
    public static String projectUri = PROJECT_URI;
    public static String videoUri = VIDEO_URI;
    public static String srtUri = SRT_URI;
    public static String languageOriginal = LANGUAGE_ORIGINAL;
    public static String languageTranslated = LANGUAGE_TRANSLATED;
    public static String recognitionType = RECOGNITION_TYPE;
    public static String videoDuration = VIDEO_DURATION;
    public static String preparedCaptions = PREPARED_CAPTIONS;
    public static String audioTimeshift = AUDIO_TIMESHIFT;
    public static String videoPosition = VIDEO_POSITION;
    public static String videoText = VIDEO_TEXT;
    public static String videoParameters = VIDEO_PARAMETERS;
    public static String undefinedValue = UNDEFINED;
    public static String translate = TRANSLATE;
    public static String languageMode = LANGUAGE_MODE;
    public static String saveMode = SAVE_MODE;
    public static String size = SIZE;
    public static String color = COLOR;

    // Each preset: (width, height, bitrate) and its label
    public static ArrayList<Pair<Triple<Integer, Integer, Integer>, String>> getExportPresets(Context context){
        // Bitrates are in bits per second, so 20000000 is 20 Mbit/s. Several entries repeat one
        // size under a different label, and each landscape size is paired with a portrait one of
        // the same label.
        ArrayList<Pair<Triple<Integer, Integer, Integer>, String>> presets = new ArrayList<>();
        presets.add(new Pair<>(new Triple<>(1080, 1920, 20000000),  context.getString(R.string.story)));

        presets.add(new Pair<>(new Triple<>(1080, 1080, 10000000),  context.getString(R.string.square)));

        presets.add(new Pair<>(new Triple<>(1280, 720, 10000000),  "Facebook"));
        presets.add(new Pair<>(new Triple<>( 720, 1280, 10000000),  "Facebook"));

        presets.add(new Pair<>(new Triple<>(1280, 720, 10000000),  "Twitter"));
        presets.add(new Pair<>(new Triple<>( 720, 1280, 10000000),  "Twitter"));

        presets.add(new Pair<>(new Triple<>(1920, 1080, 20000000), "TikTok"));
        presets.add(new Pair<>(new Triple<>(1080, 1920, 20000000), "TikTok"));

        return presets;
    }

    /**
     * fontIndex is a position in the list getFontList builds. A bundled font is loaded from its
     * resource id and wrapped with its style. A user font is read from the file in "myfonts" named
     * by the decimal index, so index 2 opens myfonts/2.
     */
    public static Typeface getFontTypeface(Context context, int fontIndex) {

        // The list is rebuilt on every call, which also creates the "myfonts" folder if it is
        // missing.
        ArrayList<Pair<Integer, Integer>> fontList = getFontList(context);
        Typeface   typeface;
        // Style 15 marks a user font stored in the "myfonts" folder
        if (fontList.get(fontIndex).second != 15) {
            typeface = Typeface
                    .create(context.getResources().getFont(fontList.get(fontIndex).first)
                            ,fontList.get(fontIndex).second);
        } else {
            File dir = context.getFilesDir();
            File mydir = new File(dir, "myfonts");
            File myfont = new File(mydir, String.valueOf(fontIndex));
            // createFromFile reads the file at this path; the entry's first value is not used on
            // this branch.
            typeface = Typeface.createFromFile(myfont);
        }
        return typeface;
    }

    /**
     * Style 100000 means no gradient and only sets a plain text colour. Any other code in this
     * group runs a vertical gradient from the text colour to an end colour: 100002 yellow, 100003
     * green, 100004 gray, and red for 100001 or any other code.
     */
    public static void applyGradientStyle(TextView textView, int color, int style) {
        if (style == 100000) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(color);
        } else {
            int endColor = Color.RED;
            if (style != 100001) {
                if (style == 100002) {
                    endColor = Color.YELLOW;
                } else if (style == 100003) {
                    endColor = Color.GREEN;
                } else if (style == 100004) {
                    endColor = Color.GRAY;
                }
            }
            // The gradient runs from y 0 to the view's current height, so it should be built after
            // layout. A height of 0 gives a gradient with no length.
            LinearGradient gradient = new LinearGradient(0, 0, 0, textView.getHeight(), color, endColor,
                    Shader.TileMode.CLAMP);
            // The shader stays on the shared paint until resetTextStyle sets it back to null.
            textView.getPaint().setShader(gradient);
        }
    }

    /**
     * Style 1000 means no box. Otherwise the text gets a contrasting colour and a
     * CaptionBackgroundSpan box over the whole text. With padding 5 at density 2, the padding is
     * dpToPx(10) = 20 px. Styles 1003 and 1004 round the corners by dpToPx(5) = 10 px, while 1001
     * and 1002 keep square corners.
     */
    private static void applyBoxHighlight(TextView textView, int color, int padding, int style) {
        if (style == 1000) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(color);
        } else {
            // Black text on a pure white box, otherwise white text; any non-white box colour gets
            // white text.
            textView.setTextColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
            int paddingPx = dpToPx(textView.getContext(), padding * 2);
            float cornerRadius;
            // dpToPx of 0 always yields 0, so the square-corner styles and the fallback end up
            // with the same radius.
            if (style == 1001 || style == 1002) {
                cornerRadius = dpToPx(textView.getContext(), 0);
            } else if (style == 1003 || style == 1004) {
                cornerRadius = dpToPx(textView.getContext(), padding);
            } else {
                cornerRadius = 0f;
            }
            // Styles 1002 and 1004 use a half-transparent box
            int alpha = style == 1002 || style == 1004 ? 128 : 255;
            CaptionBackgroundSpan span = new CaptionBackgroundSpan(color, alpha, cornerRadius, cornerRadius);
            // The span copies only the view's horizontal gravity, so setAlignmentGravity must
            // update it again whenever alignment changes.
            span.setAlignment(textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            textView.setShadowLayer(cornerRadius, 0, 0, Color.TRANSPARENT);
            textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            // The span is attached to a copy of the current text, so the text must already be set
            // before this style is applied.
            SpannableString spannable = new SpannableString(textView.getText());
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        }
    }

    /**
     * Style 100 means no background. Style 101 gives an opaque background in the text colour with
     * contrasting text, and any other code in this group uses the same background at alpha 128,
     * about half transparent.
     */
    private static void applySolidBackground(TextView textView, int color, int style) {
        if (style == 100) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(color);
        } else {
            textView.setTextColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
            textView.setBackgroundColor(ColorUtils.setAlphaComponent(color, style == 101 ? 255 : 128));
        }
    }

    /**
     * Compares calendar years in the device's default time zone, using the legacy Time class.
     */
    public static boolean isSameYear(long dateMs) {

        Time currentTime = new Time();
        currentTime.set(dateMs);
        int year = currentTime.year;
        currentTime.set(System.currentTimeMillis());
        return (year == currentTime.year);

    }

    static String extractLabel(Pair<String, String> item) {
        return item.second;
    }

    /**
     * Reads the two fields of the inflated feedback layout and sends "feedback email: address" as
     * one analytics event split into 124-character properties. Nothing is sent when the feedback
     * field is empty, and the email may be blank.
     */
    static void sendFeedback(View view, Context context, DialogInterface dialog, int which) {
        String feedback = ((EditText) view.findViewById(R.id.editTextFeedback)).getText().toString();
        if (feedback.length() > 0) {
            String message = feedback + " email: "
                    + ((EditText) view.findViewById(R.id.editTextTextEmailAddress)).getText().toString();
            if (message.length() > 0) {
                Analytics.trackEvent("User Feedback", splitForAnalytics(message));
                // The toast is centred on screen and uses the long duration.
                Toast toast = Toast.makeText(context, R.string.feedback_thanks, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * A value of 0 yields an empty string. Otherwise the pattern depends on age: a time from today
     * shows as "HH:mm", as in "14:05"; an earlier day this year shows as "dd MMM"; any other year
     * shows as "dd.MM.yyyy". The patterns use the default locale.
     */
    public static String formatDate(Long wo) {
        SimpleDateFormat simpleDateFormat;
        if (wo != 0) {
            boolean isToday = DateUtils.isToday(wo);
            boolean isThisYear = CaptionUtils.isSameYear(wo);

            if (isToday)
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            else if (isThisYear)
                simpleDateFormat = new SimpleDateFormat("dd MMM");
            else
                simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

            return simpleDateFormat.format(wo);

        } else {
            return "";
        }
    }
    /**
     * Measures with the width capped at the screen width and the height unbounded, so the result
     * is the height the text needs when wrapped to at most one screen width.
     */
    public static int measureTextHeight(TextView textView) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(textView.getContext()), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Undoes every look the style helpers can apply: background, colour, shadow, padding and
     * gradient shader.
     */
    public static void resetTextStyle(TextView textView, int selectedColor){
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(selectedColor);
        String text = textView.getText().toString();
        // Setting the plain String drops any spans, including a box span from applyBoxHighlight.
        textView.setText(text);
        textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        textView.setPadding(0,0,0,0);
        textView.getPaint().setShader(null);

    }

    /**
     * The reset must come first, because each style method only adds effects and never clears
     * those left by a different group. The group is decided by TextHighlightOptions.getStyleGroup,
     * and a code in none of the four groups leaves the text reset in the record's colour.
     */
    public static void applyRecordStyle(TextView textView, Record record) {
        resetTextStyle(textView, record.getTextColor());
        if (TextHighlightOptions.getStyleGroup(record.getHighlightStyle()) == 100) {
            applySolidBackground(textView, record.getTextColor(), record.getHighlightStyle());
        } else if (TextHighlightOptions.getStyleGroup(record.getHighlightStyle()) == 1000) {
            // Box padding is fixed at 5 dp, doubled inside applyBoxHighlight.
            applyBoxHighlight(textView, record.getTextColor(), 5, record.getHighlightStyle());
        } else if (TextHighlightOptions.getStyleGroup(record.getHighlightStyle()) == 10000) {
            // Shadow radius is fixed at 3, which sets the drop offset and the glow sizes.
            applyShadowStyle(textView, record.getTextColor(), 3, record.getHighlightStyle());
        } else if (TextHighlightOptions.getStyleGroup(record.getHighlightStyle()) == 100000) {
            applyGradientStyle(textView, record.getTextColor(), record.getHighlightStyle());
        }
    }

    /**
     * Style 10000 means no shadow. Styles 10001 and 10002 draw a black or red shadow offset by
     * radius on both axes. Styles 10003 and 10004 turn the text black and draw an unshifted glow
     * in the chosen colour, 9 px or 18 px with radius 3. Any other code returns without changes.
     */
    public static void applyShadowStyle(TextView textView, int color, int radius, int style) {
        if (style == 10000) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(color);
        } else if (style == 10001) {
            float shadow = radius;
            textView.setShadowLayer(shadow, shadow, shadow, Color.BLACK);
        } else if (style == 10002) {
            float shadow = radius;
            textView.setShadowLayer(shadow, shadow, shadow, Color.RED);
        } else {
            int glowRadius;
            if (style == 10003) {
                textView.setTextColor(Color.BLACK);
                glowRadius = radius * 3;
            } else {
                if (style != 10004) {
                    return;
                }
                textView.setTextColor(Color.BLACK);
                glowRadius = radius * 6;
            }
            textView.setShadowLayer(glowRadius, 0, 0, color);
        }
    }

    /**
     * Each event carries one caller-supplied property plus a fixed "version" property of "97".
     */
    public static void logAnalyticsEvent(String eventName, String key, String value) {
        Map<String, String> properties = new HashMap<>();
        properties.put(key, value);
        properties.put("version", String.valueOf(97));
        Analytics.trackEvent(eventName, properties);
    }

    public static boolean isStorageReady(Context context) {
        return true;
    }

    @SneakyThrows
    public static Bitmap getVideoThumbnail(Context context, Uri videoUri) {

        // The frame of the video, or null if the source cannot be opened.
        Bitmap thumbnail = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
        } catch (Exception e) {
            // Any failure to open the source makes the method return null instead of a frame.
            return null;
        }
        thumbnail = retriever.getFrameAtTime();
        retriever.release();

        return thumbnail;
    }

    /**
     * Returns the display size and the duration in milliseconds, or null when the source cannot be
     * opened or a metadata field is missing or not a number. Each failure is logged as an
     * analytics event.
     */
    @SneakyThrows
    public static Pair<Resolution, Long> getResolutionAndDuration(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
        } catch (Exception e) {
            logAnalyticsEvent("getResolutionAndDurationFromVideo", "setDataSource", "error");
            return null;
        }
        long duration;
        Resolution resolution;
        try {
            // extractMetadata gives null for a missing key, and parsing that throws, which the
            // catch below turns into a null result.
            Integer width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Integer height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Integer rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A rotated video swaps its width and height
            resolution = rotation != 90 && rotation != 270
                    ? new Resolution(width, height)
                    : new Resolution(height, width);
        } catch (Exception e) {
            logAnalyticsEvent("getResolutionAndDurationFromVideo", "parseInt", "error");
            retriever.release();
            return null;
        }
        retriever.release();
        return Pair.create(resolution, duration);
    }

    /**
     * Keeps only the size and drops the duration; it is null in the same cases as
     * getResolutionAndDuration.
     */
    public static Resolution getVideoResolution(Context context, Uri videoUri) {
        Pair<Resolution, Long> info = getResolutionAndDuration(context, videoUri);
        if (info == null) {
            return null;
        }
        return info.first;
    }

    /**
     * The height parameter comes before the width. ScaleToFit.CENTER keeps the aspect ratio and
     * fits inside the wanted box, so 200x100 into 100x100 scales by 0.5 to give 100x50.
     * createBitmap drops the centring translation, so the result has only the scaled size.
     */
    protected static Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, wantedWidth, wantedHeight), Matrix.ScaleToFit.CENTER);
        Bitmap ScaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        return ScaledBitmap;
    }
    /**
     * Fits the bitmap inside a frame the size of the layout params, filled with the given colour.
     * The params must hold explicit positive pixel sizes, since they become the output size. For
     * 1920x1080 into 1000x1000 the width ratio, about 0.52, is the smaller one, so the image
     * becomes 1000x562 with a 219 px band above and below.
     */
    public static Bitmap letterboxBitmap(Bitmap bitmap,  ViewGroup.LayoutParams frameLayoutParams, int color) {
        // Get the size of the bitmap
        // Get the aspect ratio of the bitmap
        float bitmapWidth = (float) bitmap.getWidth();
        float bitmapHeight = (float) bitmap.getHeight();
        float aspectRatio = bitmapWidth / bitmapHeight;

        int frameWidth = frameLayoutParams.width;
        int frameHeight = frameLayoutParams.height;

        // Determine the dimensions of the new bitmap based on the aspect ratio
        // of the bitmap and the frame layout
        int newWidth, newHeight;
        float widthRatio = frameWidth / bitmapWidth;
        float heightRatio = frameHeight / bitmapHeight;
        // The smaller scale ratio decides which side fills the frame; the other side is derived
        // from the aspect ratio and truncated to int.
        if (widthRatio > heightRatio) {
            newWidth = (int) (frameHeight * aspectRatio);
            newHeight = frameHeight;
        } else {
            newWidth = frameWidth;
            newHeight = (int) (frameWidth / aspectRatio);
        }

        // Calculate the offsets to center the new bitmap within the frame
        // layout
        int xOffset = (frameWidth - newWidth) / 2;
        int yOffset = (frameHeight - newHeight) / 2;

        // Create a new bitmap with the dimensions of the frame layout
        Bitmap output = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);

        // Draw the original bitmap onto the new bitmap with the calculated
        // dimensions and offsets
        Canvas canvas = new Canvas(output);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect dest = new Rect(xOffset, yOffset, xOffset + newWidth, yOffset + newHeight);
        canvas.drawBitmap(bitmap, null, dest, paint);

        // Return the new letterboxed bitmap
        return output;
    }

    /**
     * Stores the bitmap as filesDir/<uuid>.jpg at JPEG quality 90, replacing any earlier file of
     * that name. loadCachedImage and deleteImageFile use the same path. Errors are printed and
     * swallowed, so a failed save leaves no file and no signal to the caller.
     */
    public static void saveImageFile(Context context, Bitmap croppedImage, String uuid) {

        File inWhichDirectory = context.getFilesDir();
        File myNewFile = new File(inWhichDirectory, uuid + ".jpg");

        if (myNewFile.exists())
            myNewFile.delete();
        try {
            myNewFile.createNewFile();
            FileOutputStream fos = null;
            fos = new FileOutputStream(myNewFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width in pixels of the default display, from the deprecated Display.getWidth.
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * The OK button sends the text typed into this inflated view; Cancel just closes the dialog.
     */
    public static void showFeedbackDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feedback, null);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> sendFeedback(view, context, dialog, which));
        builder.setNegativeButton(R.string.cancel, CaptionUtils::onCancelClicked);
        builder.show();
    }

    /**
     * Loads a fresh drawable each time and grays it out when the button is disabled.
     */
    public static void setImageButtonEnabled(Context context, boolean enabled, ImageButton button, int drawableId) {
        button.setEnabled(enabled);
        Drawable drawable = context.getResources().getDrawable(drawableId);
        button.setImageDrawable(!enabled ? getDisabledDrawable(drawable) : drawable);
    }

    public static Drawable getDisabledDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the gray filter does not spread to other
        // drawables loaded from the same resource.
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return mutated;
    }

    /**
     * Creates an empty video entry named VIDEO_<yyyyMMdd_HHmmss>.mp4 and opens it for writing. On
     * Android 10 and later the entry goes under a DCIM subfolder and is inserted as pending; older
     * versions set the absolute file path instead. It returns null when the file cannot be opened.
     * The caller writes through the descriptor and must then call publishVideoFile.
     */
    public static PendingMediaEntry createVideoOutputFile(Context context) {

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();

        // This is the filename which we are going to give to our new video.
        // It must be unique every time (read: don't hardcode it).
        @SuppressLint("SimpleDateFormat") String TARGET_FILE_NAME =
                "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";

        // Variables used in the code block below
        String savePath;
        Uri collection;

        // This is the location within the Media Collection where we intend to store the video on MediaStore.
        // Find the appropriate location for most recent APIs, and the external directory for older OSs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY);
            savePath = Environment.DIRECTORY_DCIM + File.separator + "Voicella";

            // The entry stays pending until publishVideoFile clears the flag
            values.put(MediaStore.Images.Media.RELATIVE_PATH, savePath);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, TARGET_FILE_NAME);
            values.put(MediaStore.Video.Media.IS_PENDING, 1);

        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Target location
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            values.put(MediaStore.Video.Media.DATA,
                    savePath + File.separator + "Voicella" + File.separator + TARGET_FILE_NAME);
        }

        // The path kept in the entry is what publishVideoFile hands to the media scanner on older
        // versions. On Android 10 and later it is relative to the storage volume.
        String savePathFile = savePath + File.separator + TARGET_FILE_NAME;
        // Insert the empty file into our collection
        Uri videoContentUri = resolver.insert(collection,
                values);

        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(videoContentUri, "w", null);
        } catch (FileNotFoundException e) {
            CaptionUtils.logAnalyticsEvent("createOutputFile", "openFileDescriptor exception", e.toString());
            return null;
        }

        // The entry keeps the ContentValues so publishVideoFile can reuse that object for the
        // pending-flag update.
        return new PendingMediaEntry(pfd, values, videoContentUri, savePathFile);
    }
    /**
     * Runs its body only when isStorageReady reports false. On Android 10 and later it writes a
     * "projects" file holding the app name into a Documents subfolder; older versions create a
     * DCIM folder named after the app.
     */
    public static void createProjectsFolder(Context context) {
        if (!isStorageReady(context)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                Uri collection =  MediaStore.Files.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY);

                String inWhichDirectory = Environment.DIRECTORY_DOCUMENTS;
                values.put(MediaStore.Images.Media.RELATIVE_PATH, inWhichDirectory  + File.separator + "Voicella");
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME , "projects");
                Uri uri = resolver.insert(collection, values);

                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
                    FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());

                    String fileText = context.getString(R.string.app_name);
                    out.write(fileText.getBytes());
                    out.close();
                } catch (IOException e) {
                    return;
                }
            } else {

                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        context.getString(R.string.app_name));
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 is 26.25
     * + 0.5, which truncates to 26.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Draws a filled circle of diameterSmall centred in a diameter-sized transparent square, plus
     * an 8 px ring. With 100 and 80 the padding is 10 and the disc spans 11 to 89. A corner radius
     * of diameterSmall is at least half the rectangle's side, so the rounded rectangle draws as a
     * circle.
     */
    public static Bitmap createCircleIcon(int diameter, int diameterSmall, int colorBackgroud, boolean emoji) {

        final Bitmap icon = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(icon);

        final int padding = (diameter - diameterSmall) / 2;

        final Rect target = new Rect(1 + padding, 1 + padding, diameter - 1 - padding, diameter - 1 - padding);

        final RectF frame = new RectF(target);
        final float radius = diameterSmall;
        final Paint paint = new Paint();

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(colorBackgroud);
        canvas.drawRoundRect(frame, radius, radius, paint);

         final Paint paint1 = new Paint();
        // A white disc gets a gray ring and dot so they remain visible; any other colour gets
        // white.
        if(colorBackgroud == Color.parseColor("#FFFFFF")){
            paint1.setColor(Color.GRAY);
        } else {
            paint1.setColor(Color.WHITE);
        }
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(8);
        paint1.setAntiAlias(true);
        // The 8 px stroke is centred on its path, so a radius 4 px inside diameterSmall/2 keeps
        // the ring's outer edge on the disc's edge.
        canvas.drawCircle(diameter / 2, diameter / 2, diameterSmall / 2 - 4, paint1);

        if(emoji) {
            Paint paintMic = new Paint();
            if(colorBackgroud == Color.parseColor("#FFFFFF")){
                paintMic.setColor(Color.GRAY);
            } else {
                paintMic.setColor(Color.WHITE);
            }
            paintMic.setAntiAlias(true);
            // The optional filled dot has a fixed 16 px radius whatever the icon size.
            canvas.drawCircle(diameter / 2, diameter / 2, 16, paintMic);
        }

        return icon;
    }

    /**
     * Draws the font name in its own typeface, white at half the icon size, over a faint gray
     * rounded square inset by 8 px. Alpha 50 of 255 keeps the background translucent.
     */
    public static Bitmap createTextIcon(int diameterSmall, Typeface typeFace, String fontName){

        final Bitmap icon = Bitmap.createBitmap(diameterSmall, diameterSmall, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(icon);
        final Rect target = new Rect(8,8, diameterSmall -8, diameterSmall -8);
        final RectF frame = new RectF(target);
        final float radius = 8 * diameterSmall;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.GRAY);
        paint.setAlpha(50);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(frame, radius, radius, paint);
        // The rotation is applied before the text is drawn, so the name appears turned 180 degrees
        // in the bitmap.
        canvas.rotate(180, diameterSmall / 2, diameterSmall / 2);
        final Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(diameterSmall/2);
        textPaint.setTypeface(typeFace);
        // drawCenteredText overwrites target with the clip bounds and then with the text bounds,
        // so target cannot be reused after this call.
        drawCenteredText(target, canvas, textPaint, fontName);
        canvas.save();
        canvas.restore();

        return icon;
    }

    /**
     * Like createCircleIcon, but the part of src inside the disc's bounding square is copied over
     * the coloured disc before the ring is drawn. The ring is gray only for a white colour when
     * the disc fills the whole icon; in every other case it is white.
     */
    public static Bitmap createBorderedCircle(Bitmap src, int diameter, int diameterSmall, int colorInt) {
        final Bitmap icon = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(icon);
        final int padding = (diameter - diameterSmall) / 2;
        final Rect target = new Rect(padding + 1, padding + 1, diameter - 1 - padding, diameter - 1 - padding);

        final RectF frame = new RectF(target);
        final Rect dst = new Rect(0,0,diameter, diameter);
        final float radius = diameterSmall;
        final Paint paint = new Paint();

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(colorInt);
        canvas.drawRoundRect(frame, radius, radius, paint);
        // Source and destination rectangles are the same, so src must be at least diameter pixels
        // in size; the copy is square and not clipped to the circle.
        canvas.drawBitmap(src, target, target, paint);

        final Paint paint1 = new Paint();
        if(colorInt == Color.parseColor("#FFFFFF") && diameter == diameterSmall){
            paint1.setColor(Color.GRAY);
        } else {
            paint1.setColor(Color.WHITE);
        }
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(8);
        paint1.setAntiAlias(true);
        canvas.drawCircle(diameter / 2, diameter / 2, diameterSmall / 2 - 4, paint1);

        return icon;
    }

    /**
     * Draws a faint gray oval over almost the whole canvas, then places src unscaled at (shift,
     * shift), so it is centred only when src is diameterSmall pixels square.
     */
    public static Bitmap makeRoundedAvatar(Bitmap src, int diameter, int diameterSmall) {

        final Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.GRAY;
        final int shift = (diameter - diameterSmall) / 2;

        final Paint paint = new Paint();
        final Rect rect = new Rect(8, 8, diameter - 8, diameter - 8);
        final RectF rectF = new RectF(1, 1, diameter - 1, diameter - 1);
        final float roundPx = diameterSmall;
        final Rect dst = new Rect(0,0,diameter, diameter);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint.setAlpha(50);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Full alpha again, so src is drawn opaque over the translucent backdrop.
        paint.setAlpha(255);

        canvas.drawBitmap(src, shift, shift, paint);

        return output;
    }

    /**
     * The second step after createVideoOutputFile, called once the video is written.
     */
    public static void publishVideoFile(Context context, PendingMediaEntry pendingMedia) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING is expected to be a 1 or a 0
            ContentResolver resolver = context.getContentResolver();
            // Clearing first means the update sends only the pending flag and does not reapply the
            // name and path set at insert time.
            pendingMedia.getValues().clear();
            pendingMedia.getValues().put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(pendingMedia.getUri(), pendingMedia.getValues(), null, null);
        } else {
            // Older versions have no pending flag, so scanning the written path is what adds the
            // file to the media index.
            MediaScannerConnection.scanFile(context, new String[]{new File(pendingMedia.getFileName()).toString()}, null, null);
        }
    }

    /**
     * The context parameter is not read; each pair uses the language name as both code and label.
     */
    public static List<Pair<String, String>> getBaseLanguages(Context context) {

        List<Pair<String, String>> langList = new ArrayList<>();
        langList.add(new Pair<>("Russian", "Russian"));
        langList.add(new Pair<>("English", "English"));
        return  langList;

    }

    /**
     * Linear search by code that returns the label of the first match, or an empty string when
     * none matches. Entries with a null code are skipped.
     */
    public static String findLanguageName(List<Pair<String, String>> s, String code) {

        String cod;
        for (Pair<String, String> language : s) {
            cod = language.first;
            if (cod != null && cod.equals(code)) {
                return language.second;
            }
        }
        return "";

    }

    /**
     * Concatenates lists in a fixed order: target languages, then, unless fast is set, downloaded
     * models, source languages, system languages and offline model languages. Null lists are
     * skipped and duplicates across sources are kept, so findLanguageName on this list returns the
     * earliest source's label.
     */
    public static List<Pair<String, String>> getAllLanguages(Context context, boolean fast) {

        List<Pair<String, String>> langAllList = new ArrayList<>();
        List<Pair<String, String>> langTempList = getTargetLanguages(context);

        if(langTempList != null) {
                langAllList.addAll(langTempList);
        }
        if (!fast) {

            // Downloaded models come from LanguageModelsDownloader; this is the step the fast mode
            // skips to avoid reading them.
            List<Pair<String, String>> downloadedLanguages = new LanguageModelsDownloader(context).getLangaugesDownloaded(false);
            if(downloadedLanguages != null)
                langAllList.addAll(downloadedLanguages);

            langTempList = getSourceLanguages(context);
            if(langTempList != null)
                langAllList.addAll(langTempList);

            langTempList = getSystemLanguages();
            if(langTempList != null)
                langAllList.addAll(langTempList);

            langTempList = getOfflineModelLanguages(context);
            if(langTempList != null)
                langAllList.addAll(langTempList);
        }
        return langAllList;
    }

    /**
     * One entry for every ISO 639 code known to Locale, labelled with its display name in the
     * default locale after TextNormalizer.normalize. The list is sorted by label, not by code.
     */
    public static List<Pair<String, String>> getSystemLanguages() {
        List<Pair<String, String>> languageList = new ArrayList<>();
        for (String loc : Locale.getISOLanguages()) {
            String displayLanguage = new Locale(loc).getDisplayName();
            languageList.add(new Pair<>(loc, TextNormalizer.normalize(displayLanguage)));
        }
        languageList.sort(Comparator.comparing(CaptionUtils::extractLabel));
        return languageList;
    }

    public static List<Pair<String, String>> getSourceLanguages(Context context) {
        return loadLanguages(context, true);
    }

    public static List<Pair<String, String>> getTargetLanguages(Context context) {
        return loadLanguages(context, false);
    }

    /**
     * Fixed codes with labels naming each model; the list is empty when languageListsDisabled is
     * set.
     */
    public static List<Pair<String, String>> getOfflineModelLanguages(Context context) {

        List<Pair<String, String>> languageList = new ArrayList<>();
        if( ! languageListsDisabled) {

            languageList.add(new Pair<>("de-nm", "German (NeMo)"));
            languageList.add(new Pair<>("en-nm", "English (NeMo)"));
            languageList.add(new Pair<>("fr-vs", "French (Vosk)"));
            languageList.add(new Pair<>("pt-hf", "Portuguese (Wav2Vec2)"));
            languageList.add(new Pair<>("ru-vs", "Russan (Vosk)"));
            languageList.add(new Pair<>("es-nm", "Spanish (NeMo)"));

        }
        return languageList;
    }

    /**
     * Turns a flat JSON object of code to name into pairs, keeping the key order that keys()
     * gives. It returns null when the text does not parse as JSON, and an empty list when
     * languageListsDisabled is set.
     */
    private static List<Pair<String, String>> loadLanguages(Context context, Boolean sourceLanguages) {

        List<Pair<String, String>> languageList = new ArrayList<>();
        if( ! languageListsDisabled) {
            try {
                JSONObject jObject = new JSONObject(readLanguagesJson(context, sourceLanguages));
                Iterator<String> iterator = jObject.keys();

                String key = null;
                String value = null;

                while (iterator.hasNext()) {
                    key = iterator.next();
                    // The cast expects every value to be a JSON string.
                    value = (String) jObject.get(key);
                    languageList.add(new Pair<>(key, value));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return languageList;
    }

    /**
     * The VCL online languages from languages_vcl.json ({code: name}). Empty when
     * languageListsDisabled is set, null when the asset is missing or does not parse.
     */
    public static List<Pair<String, String>> getVclOnlineLanguages(Context context) {
        List<Pair<String, String>> languageList = new ArrayList<>();
        if (!languageListsDisabled) {
            try (InputStream is = context.getAssets().open("languages_vcl.json")) {
                // Sizes the buffer from available() and fills it with a single read; the asset is
                // read in one piece.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                JSONObject jObject = new JSONObject(new String(buffer, "UTF-8"));
                Iterator<String> iterator = jObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    languageList.add(new Pair<>(key, jObject.getString(key)));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return languageList;
    }

    /**
     * true selects languages.json and false selects languages_translate_to.json, both read from
     * assets as UTF-8. It returns null when the asset cannot be opened or read.
     */
    public static String readLanguagesJson(Context context, boolean sourceLanguages) {

        String json = null;
        try {

            String fileName = "languages.json";
            if(!sourceLanguages) {
                fileName = "languages_translate_to" + ".json";
            }

            InputStream is = context.getAssets().open(fileName);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
     /**
      * Removes the file saveImageFile wrote for this uuid, if there is one.
      */
     public static void deleteImageFile(Context context, String uuid) {
        File inWhichDirectory = context.getFilesDir();
        File myNewFile = new File(inWhichDirectory, uuid + ".jpg");
        if (myNewFile.exists())
            myNewFile.delete();
    }
    /**
     * BitmapFactory.decodeFile gives null when the file is missing or cannot be decoded, so
     * callers get null for an unsaved uuid.
     */
    public static Bitmap loadCachedImage(Context context, String uuid) {

        File inWhichDirectory = context.getFilesDir();
        File myNewFile = new File(inWhichDirectory, uuid +".jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(myNewFile.getAbsolutePath());

        return bitmap;
    }
    /**
     * 0 maps to left, 2 to right, and any other value to centre.
     */
    public static void setAlignmentGravity(TextView translated, int textAlign) {

        translated.setGravity(textAlign == 0 ?
                Gravity.LEFT : textAlign == 2 ?
                Gravity.RIGHT : Gravity.CENTER);
        // Only spanned text can carry box spans. Each box span gets the new horizontal gravity so
        // the box background lines up with the realigned text.
        if (translated.getText() instanceof SpannedString) {
            CaptionBackgroundSpan[] span = ((SpannedString) translated.getText()).getSpans(0, translated.getText().length(), CaptionBackgroundSpan.class);
            for( CaptionBackgroundSpan sp: span) {
                sp.setAlignment(translated.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            }
        }
    }

    /**
     * A highlighted button is activated and tinted with the given list; otherwise it is
     * deactivated and tinted light gray, ignoring the given list.
     */
    public static void styleToggleButton(Button b, ColorStateList colorStateList, boolean heightLight) {
        // mutate keeps the tint on this button's background from reaching other views that share
        // the same drawable state.
        Drawable wrapped = b.getBackground().mutate();
        if(heightLight){
            b.setActivated(true);
        } else {
            b.setActivated(false);
            colorStateList = ColorStateList.valueOf(Color.LTGRAY);
        }
        wrapped.setTintList(colorStateList);
        b.setBackground(wrapped);
    }

    public static void setFontTypeface(Context context, TextView t, int typeface) {
        t.setTypeface(getFontTypeface(context, typeface));
    }
    /**
     * Positions are font indices. User fonts come first, one per file in "myfonts", each stored as
     * (position, 15), where 0b1111 is the marker getFontTypeface checks. The bundled fonts follow
     * with style 0. Adding or removing a user font therefore shifts every bundled font's index.
     */
    public static ArrayList<Pair<Integer, Integer>> getFontList(Context context) {

        ArrayList<Pair<Integer, Integer>> fonts = new ArrayList<>();
        File dir = context.getFilesDir();
        File mydir = new File(dir, "myfonts");
        if (!mydir.exists()) {
            mydir.mkdir();
        }
        File[] files = mydir.listFiles();
        // listFiles gives the user font count, but only the positions are stored and not the file
        // names.
        if ( files.length > 0) {
            for (int i=0; i< files.length; i++)
               fonts.add(new Pair<Integer, Integer>(i, 0b1111));

        }
        fonts.add(new Pair<>(R.font.alef, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.cheque, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.perfograma, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.amaticsc, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.atwriter, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.bangers, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.engagement, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.firasans, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.indieflower, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.lobster, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.lobstertwo, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.luckiestguy, 0));

        fonts.add(new Pair<Integer, Integer>(R.font.mina, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.opensans, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.oswald, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.poppins, 0));
        fonts.add(new Pair<Integer, Integer>(R.font.roboto, 0));


        return fonts;
    }

    /**
     * Fixed caption colours as ARGB ints: white, gray and black first, then hues.
     */
    public static ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#FFFFFF"));
        colors.add(Color.parseColor("#7D7D7D"));
        colors.add(Color.parseColor("#000000"));

        colors.add(Color.parseColor("#66CCFF"));
        colors.add(Color.parseColor("#6686FF"));
        colors.add(Color.parseColor("#8666FF"));
        colors.add(Color.parseColor("#BD67E3"));
        colors.add(Color.parseColor("#FF65CB"));
        colors.add(Color.parseColor("#E75050"));
        colors.add(Color.parseColor("#F28855"));
        colors.add(Color.parseColor("#FECC66"));
        colors.add(Color.parseColor("#FFF763"));
        colors.add(Color.parseColor("#CBFF65"));
        colors.add(Color.parseColor("#9CEF96"));
        colors.add(Color.parseColor("#54FFEA"));

        colors.add(Color.parseColor("#66CCFF"));

        return colors;
    }

    // Splits the text into chunks so that each analytics property stays short enough
    public static Map<String, String> splitForAnalytics(String text) {
        Map<String, String> properties = new HashMap<>();
        List<String> parts = Splitter.fixedLength(124).splitToList(text);
        for (int i = 0; i < parts.size(); i++) {
            properties.put("Text" + i, parts.get(i));
        }
        return properties;
    }

    /**
     * Centres text on the canvas's current clip area using the text's measured bounds. With a
     * 100x100 clip and text bounds of left 2, width 40, height 36 and bottom 6, x = 50 - 20 - 2 =
     * 28 and y = 50 + 18 - 6 = 62. The passed bounds rect is overwritten twice.
     */
    private static void drawCenteredText(Rect bounds, Canvas canvas, Paint textPaint, String fName){

        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        int cWidth = bounds.width();
        // Left alignment makes x the start of the text, so subtracting bounds.left removes the
        // glyph's side bearing from the centring.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(fName, 0, fName.length(), bounds);
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(fName, x, y, textPaint);
    }

 }
