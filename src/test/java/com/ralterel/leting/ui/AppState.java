package com.ralterel.leting.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.letv.auto.keypad.service.KeyEventManager;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.util.CacheUtils;
import com.ralterel.leting.util.MP3Utils;
import com.ralterel.leting.util.TTSHandlerController;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support. Robolectric keeps the app's static singletons from one test to the next, bound to
 * the earlier test's application: reset() gives each test a fresh process state.
 */
public final class AppState {

    public static void reset() throws Exception {
        clear(CacheUtils.class, "instance");
        clear(SpUtils.class, "instance");
        clear(TTSHandlerController.class, "instance");
        clear(KeyEventManager.class, "instance");
        clear(AMapNavi.class, "instance");
        clear(MP3Utils.class, "mediaPlayer");
        clear(MP3Utils.class, "mList");
        Constant.ISFIRST = true;
        Constant.ISNAV = false;
        EnvStatus.isLinked = false;
        BaseActivity.activityList.clear();
        // every media source plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The app's TextToSpeech, its engine made ready as Android does once it binds. */
    public static TextToSpeech speech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** A key pressed and released, sent through the window as a keypad's keys arrive. */
    public static void key(Activity a, int code) {
        View window = a.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The asset mp3s MP3Utils has started, in order (each start is logged after its "bofang"). */
    public static List<String> mp3sPlayed() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ceshi");
        List<String> names = new ArrayList<>();
        for (int i = 1; i < logs.size(); i++) {
            if (logs.get(i - 1).msg.endsWith("bofang")) {
                names.add(logs.get(i).msg);
            }
        }
        return names;
    }
}
