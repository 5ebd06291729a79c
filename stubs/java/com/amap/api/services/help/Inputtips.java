/*
 * Stand-in for AMap's input tips, a server that can't be had here: the places of the stand-in's
 * list whose name holds the keyword, those in the given city first, reported on the main thread.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final Context context;
    private final InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        final int rCode = Places.resultCode(context);
        final List<Tip> tips = new ArrayList<>();
        if (rCode == 0) {
            List<Tip> others = new ArrayList<>();
            for (String[] place : Places.all()) {
                if (place[Places.NAME].contains(keyword.trim())) {
                    Tip tip = new Tip(place[Places.NAME], place[Places.DISTRICT]);
                    (Places.inCity(place, city) ? tips : others).add(tip);
                }
            }
            tips.addAll(others);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, rCode);
            }
        });
    }
}
