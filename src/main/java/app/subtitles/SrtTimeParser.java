/*
 * Converts an SRT clock string into a total count of milliseconds by matching four digit groups
 * and adding each one scaled by its unit.
 */
package app.subtitles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SrtTimeParser {
    /**
     * The pattern is not anchored, so find() takes the first HH:MM:SS,mmm run anywhere in the
     * string and ignores any text around it.
     */
    public static final Pattern timePattern = Pattern.compile("([\\d]{2}):([\\d]{2}):([\\d]{2}),([\\d]{3})");

    /**
     * It returns a parsed string in milliseconds
     */
    public static long parseTime(String time) throws Exception {
        if (time == null) {
            throw new NullPointerException("time should not be null");
        }

        final Matcher m = timePattern.matcher(time);
        if (time.isEmpty() || !m.find()) {
            throw new Exception("incorrect time format...");
        }
        short hour = Short.parseShort(m.group(1));
        byte minutes = Byte.parseByte(m.group(2));
        byte seconds = Byte.parseByte(m.group(3));
        short millis = Short.parseShort(m.group(4));

        long time_in_millis = 0;

        // Example: 01:02:03,004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms; zero fields are
        // skipped, which leaves the sum unchanged.
        if (hour > 0) time_in_millis += hour * 60 * 60 * 1000;
        if (minutes > 0) time_in_millis += minutes * 60 * 1000;
        if (seconds > 0) time_in_millis += seconds * 1000;
        time_in_millis += millis;

        return time_in_millis;
    }
}
