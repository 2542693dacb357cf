/*
 * Reformats server timestamps and renders elapsed times as clock strings. The formats are always
 * parsed and printed with Locale.CHINA.
 */
package com.example.administrator.shawbeframe.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    /**
     * Index 0 is also the input format for format, so only the other indices change the text.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM-dd HH:mm"};

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" time with the pattern of that index (0 full, 1 to the
     * minute, 2 the date, 3 month, day and minute). Text that does not parse is returned as it is.
     */
    public static String format(String time, int pattern) {
        if (time == null) return "";
        try {
            // SimpleDateFormat is not thread-safe, so new instances are made per call. parse reads
            // only a prefix. Example: "2030-07-01 10:00:00" with pattern 3 gives "07-01 10:00".
            // "2030-07-01" fails to parse and is returned unchanged.
            return new SimpleDateFormat(PATTERNS[pattern], Locale.CHINA)
                    .format(new SimpleDateFormat(PATTERNS[0], Locale.CHINA).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Elapsed milliseconds as mm:ss, or HH:mm:ss from an hour on.
     */
    public static String formatDuration(long millis) {
        // Example: 3,725,000 ms is 3725 s, which is 1 h, so the result is "01:02:05". 125,000 ms
        // gives "02:05". Fractions of a second are dropped.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
