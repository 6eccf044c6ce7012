package com.mivorio.dev272448.app462108;

import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats a time as "m:ss", or "h:mm:ss" from one hour on.
     *
     * @param ms time in milliseconds
     * @return the formatted time
     */
    public static String formatTime(int ms) {
        // Example: 3725000 ms gives "1:02:05" and 65000 gives "1:05"; minutes wrap at 60 only when
        // hours show.
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
