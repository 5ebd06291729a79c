/* Stand-in for the Letv CDE playback SDK (not available): helper functions CdeService calls. */
package com.letv.pp.func;

import android.content.ComponentName;
import android.content.Context;

import java.util.Map;

public class Func {

    /** The process the given service of this package is declared to run in. */
    public static String getRealProcessName(Context context, Class<?> service) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0).processName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /** Whether the start parameters ask for the CIBN network ("cibn=1"). */
    public static boolean isCibnEnabled(Map<String, String> params) {
        return params != null && "1".equals(params.get("cibn"));
    }
}
