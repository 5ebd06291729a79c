package com.ralterel.leting.common;

/**
 * App-wide flags and the keys of the navigation settings.
 */
public class Constant {
    /** True until the home screen has run its once-per-process start jobs. */
    public static boolean ISFIRST = true;
    /** True while a guidance (NaviCustomActivity) is running. */
    public static boolean ISNAV = false;

    public static class SpConstant {
        /** Home and work addresses, stored as "name,lat,lng". */
        public static final String HOME_ADDR = "HOME_ADDR";
        public static final String WORK_ADDR = "WORK_ADDR";
        public static final String HISTORY_SEARCHKEY = "HISTORY_SEARCHKEY";
    }

    public static class MsgConstant {
        /** Intent extra: which address ("home" or "work") is being set. */
        public static final String MSG_ADDR = "MSG_ADDR";
    }
}
