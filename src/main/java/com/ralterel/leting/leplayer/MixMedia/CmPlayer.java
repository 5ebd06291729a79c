/*
 * Plays one audio item at a time through an Android MediaPlayer after resolving its address in two
 * stages: LecpUtils looks up a source URL asynchronously, then the CDE helper turns it into a
 * linkshell URL and a local play URL. setLeMedia bumps tagNum and starts the lookup.
 * lesongCallback drops replies whose tag is stale, stores the URL and calls play, which builds the
 * complete URL, reuses or creates the player, resets it and prepares it asynchronously. Player
 * callbacks and worker threads post to one Handler, which reloads or forwards events to IMListener
 * only while active. A connectivity receiver tracks the network type, and play does nothing while
 * that type is 0.
 */
package com.ralterel.leting.leplayer.MixMedia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ralterel.leting.leplayer.model.LTItem;
import com.ralterel.leting.leplayer.service.CommonUtil;
import com.ralterel.leting.net.LecpUtils;
import com.ralterel.leting.net.LesongCallback;
import com.ralterel.leting.ui.LeApplication;
import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays an LTItem by resolving its URL through LecpUtils, passing it through the CDE service
 * started by CdeHelper, and feeding the resulting play URL to a MediaPlayer; player events reach
 * IMListener only while active.
 */
@SuppressLint("HandlerLeak") public class CmPlayer implements IMPlayer {
    /**
     * Gates event forwarding: the handler calls IMListener only while this is true, and only
     * leSetActive changes it.
     */
    private boolean isActive;
    /**
     * Wanted play state rather than the player's real state; onPrepared starts the player only
     * when it is true, and handleNetwork resumes only when it is true.
     */
    private boolean isPlaying;
    /**
     * Set by the player's prepared callback and cleared on a new load or an error; isSameSong
     * treats an item as the same only while this is true.
     */
    private boolean isPrepared;
    /**
     * Request counter echoed back by the lookup: if lookups 3 and 4 are in flight and the reply
     * for 3 arrives last, 3 != 4 and it is ignored.
     */
    private int tagNum;

    private final String TAG = "CdeDemo";

    private static String appId = "YOUR_APP_ID";
    private final int MSG_EXIT_APP = 0;
    private final int MSG_CDE_READY = 1;
    private final int MSG_NETWORK_READY = 2;
    private final int MSG_STOP_DOWNLOAD = 3;
    private final int MSG_SHOW_SPEED = 4;

    private CdeHelper mCdeHelper;
    private CDEStatusReceiver mCdeStatusReceiver;
    private NetworkBroadcastReceive mNetworkReceive;
    /**
     * 0 makes play return early; 3 picks the Wi-Fi IP and is passed to the lookup as true; 1 and 2
     * pick the Ethernet IP. It stays 0 until getCdeInfoAndIp or handleNetwork sets it.
     */
    private int mNetworkType;
    private String mIp;
    private long mCdePort;
    private String mCdeVersion;
    private String mRomVersion;

    private static long port = 7000L;

    private final int QUALITY_LOW = 0; // 流畅
    private final int QUALITY_HIGH = 1; // 高清
    private final int QUALITY_ULTRA = 2; // 超清
    /**
     * -1 matches no quality case, so completeUrl keeps the base URL unchanged.
     */
    private int mRateId = -1;
    private MediaPlayer mMediaPlayer;
    /**
     * Position saved when playback stops, either from network loss or changeDefinition;
     * MSG_NETWORK_READY passes it back to play.
     */
    private int mPlayPosition;
    /**
     * Base URL from the lookup; completeUrl derives mPlayCompleteUrl from it, and play reads only
     * the complete URL.
     */
    private String mPlayBasicUrl;
    private String mPlayCompleteUrl;

    private Timer mProgressTimer;
    private TimerTask mProgressTimerTask;
    private boolean mIsUpdateSeekBar = true;
    // Audio only: there is no surface to wait for.
    private boolean mIsSurfaceReady = true;
    /**
     * Becomes true once getCdeInfoAndIp runs; replay and network recovery wait for it.
     */
    private boolean mIsCdeReady = false;

    // 播放方式标记：true表示常规方式播放，false表示隧道方式播放
    private boolean mIsNormalMode = true;
    /**
     * Set by getPlayUrl; stopCurrentPlay and the speed query use it to address the current CDE
     * session.
     */
    private String mLinkshellUrl = "";
    private Context ctx;
    private IMListener iMListener;


    private LecpUtils lecpUtils;

    private LTItem song;

    /**
     * Every worker thread and player callback posts here, so reloads and listener calls run on the
     * handler's thread rather than on the threads that posted them.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_APP:
                    // Posted by stopCdeAndExitApp only after stopPlay, so the service stops after
                    // the current URL has been released.
                    mCdeHelper.stop();
                    break;

                case MSG_CDE_READY:
                    // A fresh load starts only when no player exists, so this message does not
                    // restart an item that play has already begun loading.
                    if (mMediaPlayer == null)
                        play(0);
                    break;
                case MSG_NETWORK_READY:
                    // Resumes after the network returns only if the loss path released the player.
                    if (mMediaPlayer == null)
                        play(mPlayPosition);

                    break;

                case MSG_STOP_DOWNLOAD:
                    // Posted by stopCurrentPlay once the CDE session has stopped; this reloads the
                    // current base URL from the start.
                    play(0);

                    break;

                case MSG_SHOW_SPEED:
                    // Treats the value as bytes and converts it to megabits: 262144 × 8 = 2097152,
                    // divided by 1048576 gives 2.0, shown as "2 Mbps".
                    double speed = ((Number) msg.obj).longValue() * 8.0 / 1024.0 / 1024.0;
                    String strSpeed;
                    // Values below 0.01 show as "0 Mbps"; otherwise "0.##" trims zeros, so 1.50
                    // shows as "1.5 Mbps".
                    if (speed < 0.01) {
                        strSpeed = "0" + " Mbps";
                    } else {
                        DecimalFormat df = new DecimalFormat("0.##");
                        strSpeed = df.format(speed) + " Mbps";
                    }
                    Log.d("zhao111", "Speed: " + strSpeed);

                    // A nonzero reading starts another query, which posts here again, so polling
                    // continues until a reading rounds to "0 Mbps".
                    if (!strSpeed.equals("0 Mbps")) {
                        showDownloadSpeed();
                    }
                    break;
                case MSG_MEDIA_PLAYER_PREPARED:
                    if (isActive&&iMListener != null) {
                        iMListener.onPrepared(CmPlayer.this);
                    }
                    break;
                case MSG_MEDIA_PLAYER_COMPLETED:
                    if (isActive&&iMListener != null) {
                        iMListener.onCompletion(CmPlayer.this);
                    }
                    break;
                case MSG_MEDIA_PLAYER_ERROR:
                    if (isActive&&iMListener != null) {
                        // The reported what and extra are fixed values, not the codes the
                        // MediaPlayer gave.
                        iMListener.onError(CmPlayer.this,97,1);
                    }
                    break;
            }
        }
    };
    private final LesongCallback lesongCallback = new LesongCallback() {
        @Override
        public void onResponse(int num, String urlSrc) {
            // Drops replies for superseded requests as well as null or empty URLs, leaving the
            // current player untouched.
            if (tagNum != num || null == urlSrc
                    || urlSrc.length() <= 0) {
                Log.e("zhao111", "LesongCallback:error");
                return;
            }
            // mPlayCompleteUrl still holds the previous item's URL at this point, because play
            // only rebuilds it afterwards, so this releases the old CDE stream.
            mCdeHelper.stopPlay(mPlayCompleteUrl);
            mPlayBasicUrl = urlSrc;
            LeApplication.WriteLog("song:"+song.getUrl()+"\nMid="+song.getMid()
                    +"\nVid="+song.getVid()+"\nCpId="+song.getCpid()+"\nUrl="+song.getUrl()
                    +"\nUrl2="+song.getRealUrl()+"\ncdeSrc="+urlSrc);
            // play rebuilds the complete URL from the new base URL and reloads the player.
            play(0);
        }
    };


    /**
     * Playback cannot start from here; the first play happens once the CDE service connects and
     * reports ready.
     */
    public CmPlayer(Context context,IMListener iMListener) {
        this.ctx = context;
        this.iMListener=iMListener;
        registerReceiver();//注册网络监听

        if (lecpUtils == null) {
            lecpUtils = new LecpUtils();
        }

        startCde();//连接CDE

    }

    private final OnServiceConnectionListener onServiceConnectionListener = new OnServiceConnectionListener() {

        @Override
        public void onServiceDisconnected() {
            // Releases the player, then stopCurrentPlay posts MSG_STOP_DOWNLOAD, which calls
            // play(0) again.
            stop(0);
            stopCurrentPlay(0);
        }

        @Override
        public void onServiceConnected() {
            // getCdeInfoAndIp sets the network type and may post MSG_CDE_READY. play(0) runs first
            // and creates the player, so that message then finds a player and does nothing.
            if (mCdeHelper.isReady()) {
                getCdeInfoAndIp();

                Log.e("zhao111", "CDE INFO:" + mCdeVersion + "(" + mCdePort + ")," +
                        "IP:" + mIp + "," + "ROM VERSION:" + mRomVersion);
                play(0);
            }
        }
    };

    @Override
    public void setLeMedia(LTItem song) {
        try {
            // A new lookup runs unless the item has the same mid and vid, is prepared and a player
            // exists; in that case the existing player simply resumes.
            if (!isSameSong(this.song,song)||mMediaPlayer==null) {
                isPrepared = false;
                tagNum++;
                lecpUtils.findSongById(song.getMid(),
                        song.getVid(), song.getCpid(), tagNum,
                        lesongCallback, mNetworkType == 3);
            }else if(mMediaPlayer!=null){
                mMediaPlayer.start();
            }
            // Set even while the lookup is pending, so onPrepared starts the new item when it is
            // ready.
            isPlaying = true;
            this.song=song;
        } catch (Exception e) {
            Log.e("zhao111", e.getLocalizedMessage());
        }
    }

    @Override
    public void lePlay() {
        isPlaying = true;
        if(null!=mMediaPlayer) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void lePause() {
        isPlaying = false;
        if(null!=mMediaPlayer) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void leStop() {
        isPlaying = false;
        if(null!=mMediaPlayer) {
            mMediaPlayer.stop();
            // Clearing song makes the next setLeMedia for the same item fail isSameSong and
            // reload, since a stopped player needs a new prepare.
            this.song=null;
        }
    }

    @Override
    public void leSeekTo(int mSec) {
        // Pauses, seeks and then resumes, so a seek always leaves isPlaying true, even if playback
        // was paused before.
        lePause();
        if (null != mMediaPlayer) {
            mMediaPlayer.seekTo(mSec);
        }
        lePlay();
    }

    @Override
    public void leSetActive(boolean active) {
        isActive=active;
    }

    @Override
    public int getLePosition() {
        // Returns 0 when no player exists; otherwise MediaPlayer's position in milliseconds.
        return null != mMediaPlayer ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getLeDuration() {
        return null != mMediaPlayer ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean getPlaying() {
        return isPlaying;
    }

    /**
     * Two nulls count as the same. Otherwise the "mid,vid" keys must match, so mid 12 and vid 7
     * give "12,7", and isPrepared must be true. A mix of null and non-null counts as different.
     */
    private boolean isSameSong(LTItem song1, LTItem song2) {
        if (song1 == null && song2 == null) {
            return true;
        }
        if (song1 != null && song2 != null) {
            String key1 = song1.getMid() + "," + song1.getVid();
            String key2 = song2.getMid() + "," + song2.getVid();
            boolean isSame = (key1 != null && key1.equals(key2));
            return isPrepared && isSame;
        }
        return false;
    }

    private void registerReceiver() {
        // 注册网络连接状态监听广播
        mNetworkReceive = new NetworkBroadcastReceive();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on ctx and released by unregisterReceiver from stop().
        ctx.registerReceiver(mNetworkReceive, filter);
    }


    /**
     * 方式一：启动CDE服务
     * 日志级别为4，日志输出到应用私有目录datas下的cde.log。
     */
    private void startCde() {
        // Builds the CDE parameters: port, app id, log type 4 and a log file in the private
        // "datas" directory. The listener is attached before start so that the connect callback
        // reaches onServiceConnected.
        String log_path = ctx.getDir("datas",Context.MODE_PRIVATE).getAbsolutePath()
                + "/cde.log";
        String cdeParams = "port=" + port + "&app_id=" + appId
                + "&log_type=4&log_file=" + log_path;
        mCdeHelper = CdeHelper.getInstance(ctx, cdeParams);
        mCdeHelper.setOnServiceConnectionListener(onServiceConnectionListener);
        mCdeHelper.start();
    }

    /**
     * 方式二：启动CDE服务, 使用全局CDE服务
     */
    private void startCdeWithGlobalService() {
        String cdeParams = "port=" + port + "&app_id=" + appId;
        mCdeHelper = CdeHelper.getInstance(ctx, cdeParams);
        mCdeHelper.setOnServiceConnectionListener(onServiceConnectionListener);
        // Passes true to start and sets no log parameters, unlike startCde.
        mCdeHelper.start(true);
    }

    /**
     * 方式三：注册CDE状态广播接收者后启动CDE服务
     */
    private void startCdeWithReceiver() {
        mCdeStatusReceiver = new CDEStatusReceiver();
        // Readiness comes through the broadcast handled by CDEStatusReceiver, because no
        // connection listener is set on this path.
        ctx.registerReceiver(mCdeStatusReceiver, new IntentFilter("com.letv.pp.action.cde_ready"));

        String cdeParams = "port=" + port + "&app_id=" + appId;
        mCdeHelper = CdeHelper.getInstance(ctx, cdeParams);
        mCdeHelper.start();
    }

    /**
     * Public teardown: releases the player, stops the CDE session and then the service on a worker
     * thread, and unregisters both receivers.
     */
    public void stop() {
        Log.i(TAG, "PlayVideoActivity onDestroy()");

        stop(0);
        stopCdeAndExitApp();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (mCdeStatusReceiver != null) {
            ctx.unregisterReceiver(mCdeStatusReceiver);
            mCdeStatusReceiver = null;
        }

        if (mNetworkReceive != null) {
            ctx.unregisterReceiver(mNetworkReceive);
            mNetworkReceive = null;
        }
    }

    private void stopCdeAndExitApp() {
        // The CDE calls run off the handler thread; MSG_EXIT_APP is sent after them, which keeps
        // stopPlay ahead of the service stop.
        new Thread() {
            public void run() {
                if (mIsNormalMode) {
                    mCdeHelper.stopPlay(mPlayCompleteUrl);
                }
                handler.sendEmptyMessage(MSG_EXIT_APP);
            }
        }.start();
    }

    public void replay() {
        // Does nothing before CDE is ready; with no player it loads from the start, otherwise it
        // rewinds the existing player and starts it.
        if (!mIsCdeReady) {
            Log.d("zhao111", "CDE正在准备中,请稍等片刻.");
        } else if (mMediaPlayer == null) {
            play(0);
        } else {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
    }

    private void showDownloadSpeed() {
        new Thread() {
            public void run() {
                // The speed query runs on a worker thread, and its result goes back through
                // MSG_SHOW_SPEED.
                long speed = mCdeHelper.getDownloadSpeed(mLinkshellUrl);

                Message message = handler.obtainMessage(MSG_SHOW_SPEED);
                message.obj = speed;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Saves the position and releases the player; stopCurrentPlay(1) then stops the CDE session,
     * and MSG_STOP_DOWNLOAD reloads the item.
     */
    private void changeDefinition() {
        mIsUpdateSeekBar = false;
        if (mMediaPlayer != null) {
            mPlayPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopCurrentPlay(1);
    }

    private void stopCurrentPlay(final int stopType) {
        new Thread() {
            @Override
            public void run() {
                if (mIsNormalMode) {
                    mCdeHelper.stopPlay(mLinkshellUrl);
                }
                Message message = handler.obtainMessage(MSG_STOP_DOWNLOAD);
                message.arg1 = stopType;
                handler.sendMessage(message);
            }
        }.start();
    }

    private void completeUrl() {
        if (mPlayBasicUrl != null && !mPlayBasicUrl.startsWith("http://g3")) {
            mPlayCompleteUrl = mPlayBasicUrl;
        } else {
            switch (mRateId) {
                case QUALITY_LOW:
                    mPlayCompleteUrl = mPlayBasicUrl + "&rateid=350";
                    break;
                case QUALITY_HIGH:
                    mPlayCompleteUrl = mPlayBasicUrl + "&rateid=1000";
                    break;
                case QUALITY_ULTRA:
                    mPlayCompleteUrl = mPlayBasicUrl + "&rateid=1300";
                    break;
                default:
                    mPlayCompleteUrl = mPlayBasicUrl;
                    break;
            }
        }

        LeApplication.WriteLog("completeUrl():mPlayBasicUrl="+mPlayBasicUrl
                +"\nmPlayCompleteUrl="+mPlayCompleteUrl);
    }

    private String getPlayUrl() {
        // Two CDE steps: the complete URL becomes a linkshell URL, which then becomes the local
        // URL the player opens.
        mLinkshellUrl = mCdeHelper.getLinkshellUrl(mPlayCompleteUrl);
        String playUrl = mCdeHelper.getPlayUrl(mLinkshellUrl);

        LeApplication.WriteLog("getPlayUrl():mPlayCompleteUrl="+mPlayCompleteUrl
                +"\nLinkUrl="+mLinkshellUrl+"\nplayUrl="+playUrl);
        return playUrl;
    }

    private void initPlayer() {
        // The player is created once and reused across loads; stop releases it and sets the field
        // to null, so the next play builds a new one.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    // Clears pending events first, so a delayed completion or error left from the
                    // previous item is not delivered after this prepare.
                    handler.removeMessages(MSG_MEDIA_PLAYER_ERROR);
                    handler.removeMessages(MSG_MEDIA_PLAYER_COMPLETED);
                    handler.removeMessages(MSG_MEDIA_PLAYER_PREPARED);
                    handler.sendEmptyMessage(MSG_MEDIA_PLAYER_PREPARED);
                    // Starts only if playback is still wanted; a lePause before preparation
                    // finishes keeps the player idle.
                    if(isPlaying) {
                        mp.start();
                    }
                    Log.e("CPlayer", "onPrepared:" + (song==null?"None":song.toString()));
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("CPlayer", "onError:" + (song==null?"None":song.toString()));
                    // A player in error must be loaded again, so the same item no longer counts as prepared.
                    isPrepared = false;
                    handler.removeMessages(MSG_MEDIA_PLAYER_ERROR);
                    // Reports the error 500 ms later and replaces any error already pending.
                    // Returning true marks it handled, so MediaPlayer does not also call the
                    // completion listener.
                    handler.sendEmptyMessageDelayed(MSG_MEDIA_PLAYER_ERROR,500);
                    return true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("CPlayer", "onCompletion:" + (song==null?"None":song.toString()));
                    handler.removeMessages(MSG_MEDIA_PLAYER_COMPLETED);
                    // Delayed by 500 ms; a prepare within that window removes it, so the finished
                    // item is not reported after a new one is ready.
                    handler.sendEmptyMessageDelayed(MSG_MEDIA_PLAYER_COMPLETED,500);
                }
            });
        }
    }

    private void play(int position) {
        if (mNetworkType == 0) {
            Log.d("zhao111", "No Network.");
            return;
        }
        // Set before loading so that onPrepared starts the player.
        isPlaying=true;
        completeUrl();
        initPlayer();

        try {
            // The reused player may still hold the previous source, and MediaPlayer accepts
            // setDataSource only after a reset.
            mMediaPlayer.reset();
            if(!mIsNormalMode){ // 通过隧道播放
                if(mPlayCompleteUrl.startsWith("http://live")) {
                    mMediaPlayer.setDataSource(ctx, Uri.parse(mPlayCompleteUrl));
                } else if(mPlayCompleteUrl.startsWith("http://g3")) {
                    mMediaPlayer.setDataSource(ctx, Uri.parse(mPlayCompleteUrl + "&ext=m3u8"));
                }

            }else{ // 通过常规方式播放
                mMediaPlayer.setDataSource(ctx, Uri.parse(getPlayUrl()));
            }

            // Returns at once; the prepared listener continues the work.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while loading is logged here, and nothing reports it to IMListener.
            Log.e(TAG, "", e);
        }
    }

    private void onMediaPlayerPrepared(int position) {
        mMediaPlayer.start();
        mMediaPlayer.seekTo(position);

        if(mPlayBasicUrl.startsWith("http://g3")){
            int totalPlayTime = mMediaPlayer.getDuration();

            Log.d(TAG, "current play position: " + position + "," +
                    "total play time: " + totalPlayTime);
            //更新进度
            startUpdateSeekBar();
        }
    }

    private void stop(int position) {
        if (mMediaPlayer != null) {
            // mIsUpdateSeekBar is cleared and the timer stopped before release, so no tick runs
            // against a released player.
            mMediaPlayer.setDisplay(null);
            mIsUpdateSeekBar = false;
            stopUpdateSeekBar();

            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "", e);
            }
            mMediaPlayer = null;
        }
        mPlayPosition = position;
    }

    private void startUpdateSeekBar() {
        mIsUpdateSeekBar = true;
        mProgressTimer = new Timer();
        mProgressTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(mIsUpdateSeekBar){
                    if(mMediaPlayer!=null){
                    }
                }
            }
        };
        // Runs at once and then every 500 ms on the Timer's own thread.
        mProgressTimer.schedule(mProgressTimerTask,0,500);
    }

    private void stopUpdateSeekBar() {
        if (mProgressTimerTask != null) {
            // Cancels the task and then the timer; purge drops the cancelled task from the timer's
            // queue.
            mProgressTimerTask.cancel();
            mProgressTimerTask = null;
        }

        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer.purge();
            mProgressTimer = null;
        }
    }

    private void getCdeInfoAndIp() {
        mIsCdeReady = true;
        // Runs once CDE is ready, from the connection listener or the ready broadcast; it also
        // refreshes the network type that play checks.
        mNetworkType = CommonUtil.getNetworkType(ctx);

        // 获取本机IP地址信息
        if (mNetworkType == 3) {
            mIp = CommonUtil.getWifiIp(ctx);
        } else if ((mNetworkType == 1) ||
                (mNetworkType == 2)) {
            mIp = CommonUtil.getEthernetIp();
        } else {
            mIp = null;
        }

        // 获取CDE服务相关信息
        mCdePort = mCdeHelper.getServicePort();
        mCdeVersion = mCdeHelper.getServiceVersion();
        mRomVersion = Build.VERSION.RELEASE;
        Log.d(TAG, "servicePort:" + mCdePort + ",cdeVersion:" + mCdeVersion + ",ip:"
                + mIp + ",romVersion:" + mRomVersion);

        // With a network present, MSG_CDE_READY starts playback only if no player exists yet.
        if (mNetworkType != 0) {
            if(mIsSurfaceReady) {
                handler.sendEmptyMessage(MSG_CDE_READY);
                Log.d("zhao111", "CDE准备完成,即将播放.");
            }
        }
    }

    /**
     * 网络状态发生变化处理
     */
    private void handleNetwork() {
        int networkType = CommonUtil.getNetworkType(ctx);
        // Acts only when the type changes, so repeated broadcasts for the same state are ignored.
        if (mNetworkType != networkType) {
            mNetworkType = networkType;
            if (mNetworkType == 0) {
                if (mMediaPlayer != null) {
                    mPlayPosition = mMediaPlayer.getCurrentPosition();
                }
                stop(mPlayPosition);
                // The MSG_STOP_DOWNLOAD that this posts reaches play(0), which returns at once
                // because the type is now 0.
                stopCurrentPlay(0);
                Log.d("zhao111", "网络连接失败,停止播放.");
            } else if((mIsSurfaceReady) && (mIsCdeReady) && isPlaying) {
                // Only a song that was playing goes on: not a paused one, nor one left for the other player.
                handler.sendEmptyMessage(MSG_NETWORK_READY);
                Log.d("zhao111", "网络已连接上,即将播放.");
            }
        }
    }

    /**
     * CDE服务状态广播接收
     */
    private class CDEStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                int cdeServiceFlag = intent.getIntExtra("cde_flag", 0);
                Log.d(TAG, "CDEStatusReceiver action: " + action + ", CdeService flag: " + cdeServiceFlag);

                if ("com.letv.pp.action.cde_ready".equals(action)) { // 接收到CDE服务准备完毕广播
                    // flag与本进程pid一致时才处理
                    if (Process.myPid() == cdeServiceFlag) {
                        getCdeInfoAndIp();
                    }
                }
            }
        }
    }

    /**
     * 广播接收，判断是否有网络连接
     */
    private class NetworkBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Every connectivity broadcast goes to handleNetwork, which then compares network
                // types.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    handleNetwork();
                }
            }
        }
    }
}
