/*
 * Abstract base for pages that keep a Context and build their own View. Subclasses create the view
 * for an orientation, bind data from a TTS controller and a media list, and take progress and
 * progress-bar updates.
 */
package com.ralterel.leting.view;

import android.content.Context;
import android.view.View;

import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.util.TTSHandlerController;

import java.util.ArrayList;

/**
 * 基类
 */
public abstract class BasePager {

    public  Context context;
    public BasePager(Context context) {
        this.context =context;
    }

    public abstract View initView(boolean isPortrait);

    /**
     * 当子页面需要绑定数据，重写该方法
     * 子页面需要联网请求数据；或者绑定数据的时候，重写该方法
     */
    public abstract void initData(TTSHandlerController tts, boolean userFlung, ArrayList<MediaDetail> mediaDetails);

    public abstract void showProgressBar(boolean flag);

    /**
     * Does nothing here, so subclasses that load by album and token must override it.
     */
    public  void  getData(String album_id, String tokenid){

    }

    public abstract void initLayout();

    public abstract void setProgress(int progress,int duration,boolean is_play);

}
