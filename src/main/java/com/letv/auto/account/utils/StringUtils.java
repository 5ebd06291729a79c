package com.letv.auto.account.utils;

public class StringUtils {

    /**
     * The number in the text, or 0 when there is none.
     */
    public static int safeInteger(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Never null: a missing value (null or the text "null") gives "".
     */
    public static String extractValidString(String text) {
        return text == null || "null".equals(text) ? "" : text;
    }
}
