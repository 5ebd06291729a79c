/*
 * Defines thirteen radio channel ids, 0 through 12, and a table of their display-string resources
 * in the same order, so an id indexes the table directly. Also holds a key name for a radio id and
 * a favourite check by id.
 */
package com.letv.interfaces;

import com.letv.auto.res.R;

public interface IXiamiRadio {
    public static final String KEY_RADIO_ID = "radio_id";

    public static final int XIAMI_RADIO_LOCAL = 0;
    public static final int XIAMI_RADIO_NEW = 1;
    public static final int XIAMI_RADIO_ROCK = 2;
    public static final int XIAMI_RADIO_FOLK = 3;
    public static final int XIAMI_RADIO_LIGHT = 4;
    public static final int XIAMI_RADIO_BLUE = 5;
    public static final int XIAMI_RADIO_METAL = 6;
    public static final int XIAMI_RADIO_JAZZ = 7;
    public static final int XIAMI_RADIO_POP = 8;
    public static final int XIAMI_RADIO_LATIN = 9;
    public static final int XIAMI_RADIO_ELECTRONIC = 10;
    public static final int XIAMI_RADIO_COUNTRY = 11;
    public static final int XIAMI_RADIO_HIPHOP = 12;

    /**
     * Each position must equal the matching id: XIAMI_RADIO_ROCK is 2, so XIAMI_RADIOS[2] is
     * R.string.xiami_radio_rock. A new channel needs an id equal to its slot here.
     */
    public static final int XIAMI_RADIOS[] = {
            R.string.xiami_radio_local,
            R.string.xiami_radio_new,
            R.string.xiami_radio_rock,
            R.string.xiami_radio_folk,
            R.string.xiami_radio_light,
            R.string.xiami_radio_blue,
            R.string.xiami_radio_metal,
            R.string.xiami_radio_jazz,
            R.string.xiami_radio_pop,
            R.string.xiami_radio_latin,
            R.string.xiami_radio_electronic,
            R.string.xiami_radio_country,
            R.string.xiami_radio_hiphop,
    };

	boolean isFavoriteRadioChannel(int radioId);
}
