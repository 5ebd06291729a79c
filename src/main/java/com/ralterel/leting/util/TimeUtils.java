package com.ralterel.leting.util;

public class TimeUtils {

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on; e.g. "65" gives "01:05". */
    public static String secToTime(String seconds) {
        int sec = Integer.parseInt(seconds.trim());
        int h = sec / 3600, m = sec % 3600 / 60, s = sec % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
