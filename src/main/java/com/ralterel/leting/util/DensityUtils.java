package com.ralterel.leting.util;

import android.content.Context;
import android.os.Environment;

/**
 * Screen sizes, time and distance texts, and the music download folder.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Seconds as "h:m" from an hour on, else the minutes alone, e.g. 4500 gives "1:15". */
    public static String convertSec2MinSp(int seconds) {
        int minutes = seconds / 60;
        return minutes >= 60 ? minutes / 60 + ":" + minutes % 60 : String.valueOf(minutes);
    }

    /** Seconds as "1小时15分钟" or "15分钟". */
    public static String convertSec2Min(int seconds) {
        int minutes = seconds / 60;
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    /** Meters as "12.5公里" from a kilometre on, else "800米". */
    public static String convertMeter2KM(int meters) {
        return meters >= 1000 ? String.format("%.1f公里", meters / 1000f) : meters + "米";
    }

    /** Where downloaded songs are saved, ending with a separator. */
    public static String getMusicCachePath() {
        return Environment.getExternalStorageDirectory() + "/RalteRel/Music/";
    }
}
