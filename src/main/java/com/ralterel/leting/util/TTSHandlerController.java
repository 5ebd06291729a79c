package com.ralterel.leting.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Speaks prompts through Android's TextToSpeech; prompts given before the engine is ready are
 * spoken once it is. Nothing is spoken while the 语音播报 setting (ttsSetting) is off.
 */
public class TTSHandlerController implements TextToSpeech.OnInitListener {
    private static TTSHandlerController instance;
    private TextToSpeech tts;
    private boolean ready;
    private final ArrayList<String> pending = new ArrayList<>();
    private final CacheUtils cacheUtils;

    private TTSHandlerController(Context ctx) {
        tts = new TextToSpeech(ctx.getApplicationContext(), this);
        cacheUtils = CacheUtils.getInstance(ctx);
    }

    public static synchronized TTSHandlerController getInstance(Context ctx) {
        if (instance == null) {
            instance = new TTSHandlerController(ctx);
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.CHINA);
            String[] texts = pending.toArray(new String[pending.size()]);
            pending.clear();
            startSpeak(texts);
        }
    }

    /** Speaks the texts in order, in place of whatever is being spoken. */
    public void startSpeak(String[] texts) {
        if (!cacheUtils.getBoolean("ttsSetting", true)) {
            return;
        }
        if (!ready) {
            pending.clear();
            for (String text : texts) {
                pending.add(text);
            }
            return;
        }
        for (int i = 0; i < texts.length; i++) {
            tts.speak(texts[i], i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    public void speak(String text) {
        startSpeak(new String[]{text});
    }

    /** Stops speaking. */
    public void onPause() {
        pending.clear();
        tts.stop();
    }
}
