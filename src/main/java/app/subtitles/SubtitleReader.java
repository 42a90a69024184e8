/*
 * Parses SRT text from a content Uri into cues linked in file order. readSubtitles opens the
 * stream and turns read errors into null; read splits lines into blank-line-separated blocks, and
 * addCue turns each block into a cue, appends it and points the previous cue's next at it.
 */
package app.subtitles;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an SRT file into Subtitle entries: cues are separated by blank lines, each with an
 * optional number line, a "start --> end" time line and its text lines, kept joined by "\n".
 */
public abstract class SubtitleReader {

    /**
     * Null when the file cannot be read. A cue whose time line does not parse is skipped.
     */
    public static List<Subtitle> readSubtitles(Context context, Uri uri) {
        // The stream is closed on every path, including when read throws.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                return null;
            }
            return read(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    static List<Subtitle> read(BufferedReader reader) throws IOException {
        List<Subtitle> subtitles = new ArrayList<>();
        List<String> block = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            // A byte-order mark may lead the first line; removing it keeps the first cue's number
            // line purely digits.
            line = line.replace("\uFEFF", "");
            // Whitespace-only lines also end a cue; repeated blank lines just hand addCue empty
            // blocks, which it ignores.
            if (line.trim().isEmpty()) {
                addCue(subtitles, block);
                block.clear();
            } else {
                block.add(line);
            }
        }
        // Flushes the last cue when the file ends right after its text.
        addCue(subtitles, block);
        return subtitles;
    }

    private static void addCue(List<Subtitle> subtitles, List<String> block) {
        int timeLine = -1;
        for (int i = 0; i < block.size() && timeLine < 0; i++) {
            if (block.get(i).contains("-->")) {
                timeLine = i;
            }
        }
        if (timeLine < 0) {
            return;
        }
        // Example: block ["3", "00:00:01,000 --> 00:00:02,500", "Hi", "there"] gives id 3 and text
        // "Hi\nthere". A time line with nothing after the arrow leaves one element, times[1]
        // throws, and the cue is dropped.
        String[] times = block.get(timeLine).split("-->");
        Subtitle subtitle = new Subtitle();
        try {
            subtitle.startTime = times[0].trim();
            subtitle.endTime = times[1].trim();
            subtitle.timeIn = SrtTimeParser.parseTime(subtitle.startTime);
            subtitle.timeOut = SrtTimeParser.parseTime(subtitle.endTime);
        } catch (Exception e) {
            return;
        }
        // Only the line right before the time line counts; if it is missing or not all digits, the
        // id becomes the cue's 1-based position among kept cues.
        String number = timeLine > 0 ? block.get(timeLine - 1).trim() : "";
        subtitle.id = number.matches("\\d+") ? Integer.parseInt(number) : subtitles.size() + 1;
        subtitle.text = String.join("\n", block.subList(timeLine + 1, block.size()));
        if (!subtitles.isEmpty()) {
            subtitles.get(subtitles.size() - 1).next = subtitle;
        }
        subtitles.add(subtitle);
    }
}
