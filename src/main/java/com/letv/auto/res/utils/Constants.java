/*
 * Shared constants: a custom-key voice intent action and its two extra keys, screen position
 * indices 0 to 7, hour and day lengths in milliseconds, and a 500 ms handler delay.
 */
package com.letv.auto.res.utils;

public class Constants {
	public static final String CUSTOM_KEY_START_VOICE_ACTION = "com.letv.voice.action.START_VOICE_BY_CUSTOMKEY";
	public static final String EXTRA_START_BY_KEY = "start_by_key";
	public static final String EXTRA_CUSTOM_KEY_FUNC = "custom_key_func";
	public static final int HOME_POSITION = 0;
	public static final int COLLECT_POSITION = 1;
	public static final int SEARCH_POSITION = 2;
	public static final int NAVIGATION_POSITION = 3;
    public static final int MUSIC_POSITION = 4;
    public static final int DIALER_HOME_POSITION = 5;
    public static final int DIALER_CALLING_POSITION = 6;
    public static final int PHOTO_POSITION = 7;
    
    public static final long MILLS_IN_ONE_HOUR = 60 * 60 * 1000;
    /**
     * Computed in int as 86,400,000, which stays below the int limit before widening to long.
     */
    public static final long MILLS_IN_ONE_DAY = 24 * 60 * 60 * 1000;
    
    /**
     * Milliseconds; LetvKeypadUtils waits this long before opening its instruction dialog.
     */
    public static final int HANDLER_POST_DELAY = 500;
}
