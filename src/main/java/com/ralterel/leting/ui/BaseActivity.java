/*
 * Base screen for the app's activities. onCreate measures the display, picks a wake lock from the
 * cached "screenSetting" flag, adds the activity to the static activityList, fetches the shared
 * player and TTS controller from LeApplication.LeGlob, and starts keypad initialization on a
 * background task. From onResume to onPause it holds the wake lock and two receivers: one for
 * keypad connection and scan broadcasts, and one for the notification action. Those two callbacks
 * must therefore stay paired. Broadcasts become mHandler messages that play a connect or
 * disconnect sound or call showCreateNotification, which subclasses override, and onKeyDown maps
 * keypad keys to player commands according to keyType.
 */
package com.ralterel.leting.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.ralterel.leting.leplayer.LePlayer;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.util.CacheUtils;
import com.ralterel.leting.util.MP3Utils;
import com.ralterel.leting.util.TTSHandlerController;
import com.letv.auto.keypad.service.KeyEventManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Filled once in onCreate from the default display; nothing shown here refreshes it after a
     * rotation.
     */
    protected DisplayMetrics dm = new DisplayMetrics();
    /**
     * Display width relative to a 320-pixel baseline, set in onCreate; a 1080-pixel-wide display
     * gives 1080 / 320 = 3.375.
     */
    protected float scaleScreen = 1;
    public CacheUtils cacheUtils;
    protected boolean isPortrait;
    public LePlayer player;
    /**
     * Only 1 and 2 drive the player in onKeyDown, and only 1 also handles BUTTON_2; any other
     * value leaves keys to the default handling.
     */
    public int keyType = 1;//0,其他界面，1播放界面,2主界面，3输入界面
    protected TTSHandlerController ttsHandlerController;
    /**
     * Shared by all instances: each activity adds itself in onCreate and removes itself in
     * onDestroy, so the list holds activities created but not yet destroyed.
     */
    public static List<Activity> activityList = new ArrayList<>();
    public static String INTENT_ACTION_NOTIFICATION = "it.gmariotti.notification";
    private KeyEventManager mKeyEventManager;
    /**
     * Last device reported by a SCAN_FOUND broadcast; mRunnable disconnects this device.
     */
    private BluetoothDevice mDevice;
    /**
     * Cleared on every connected or disconnected state and on scan completion.
     */
    private boolean mIsCurrentConn = false;
    private boolean mCurrentActivityFlag = true; // a flag to avoid scan result
    // caused by other activities
    private boolean mScanDeviceFlag = false;      // a flag to monitor user initiative scan
    /**
     * Created with the activity and recreated in onResume if it is null, then registered there and
     * unregistered in onPause.
     */
    protected NotificationReceiver mReceiver = new NotificationReceiver();
    public static final int EVENT_CONNECTED = 101;
    public static final int EVENT_DISCONNECTED = 102;
    private MP3Utils mp3Utils;
    private ArrayList mList;
    /**
     * Built while the activity is constructed on the main thread, so sound playback and
     * showCreateNotification run on the UI thread even when a receiver triggered them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SHOW_CREATE_NOS:
                    showCreateNotification();
                    break;
                // Each connect or disconnect builds a fresh one-element list naming the sound
                // asset and passes it to the MP3Utils singleton.
                case EVENT_CONNECTED:
                    mp3Utils = MP3Utils.getInstance(getApplicationContext());
                    mList = new ArrayList();
                    mList.clear();
                    mList.add("lekeyon.mp3");
                    mp3Utils.playMp3(mList);
                    break;
                case EVENT_DISCONNECTED:
                    mp3Utils = MP3Utils.getInstance(getApplicationContext());
                    mList = new ArrayList();
                    mList.clear();
                    mList.add("lekeyoff.mp3");
                    mp3Utils.playMp3(mList);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * When run, disconnects mDevice unless the keypad has reached STATE_CONNECTED by then; a
     * connect broadcast removes any pending post of this runnable.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getKeypadState() != BluetoothProfile.STATE_CONNECTED) {
                mKeyEventManager.disconnect(mDevice);
            }
        }
    };
    /**
     * Handles the three keypad actions registered in initReceiver; only the connection-state
     * branch posts to mHandler.
     */
    private BroadcastReceiver mKeypadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if (action.equals("com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED")) {
                // An absent state key reads as 0, which is STATE_DISCONNECTED, so it is treated as
                // a disconnect; connecting and disconnecting states fall through both branches.
                int state = extras.getInt(BluetoothProfile.EXTRA_STATE);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    mHandler.removeCallbacks(mRunnable);
                    mIsCurrentConn = false;
                    mHandler.sendEmptyMessage(EVENT_CONNECTED);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    mIsCurrentConn = false;
                    mHandler.sendEmptyMessage(EVENT_DISCONNECTED);
                }
            } else if (action.equals("com.letv.auto.keypad.action.SCAN_FOUND")) {
                // Only the activity between onResume and onPause reacts, and only once a
                // KeyEventManager exists.
                if (mCurrentActivityFlag && mKeyEventManager != null) {
                    mDevice = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    //2、auto已扫描按下发送命令情况
                    if (!TextUtils.isEmpty((mKeyEventManager.getAutoConnectDeviceAddress())) && mKeyEventManager.getAutoConnectDeviceAddress().equals(mDevice.getAddress())) {
                        // Tells the following SCAN_COMPLETE that this scan already found its
                        // target.
                        mScanDeviceFlag = true;
                        mKeyEventManager.scanDevice(false);
                        mKeyEventManager.connect(mDevice);
                    }
                }
            } else if (action.equals("com.letv.auto.keypad.action.SCAN_COMPLETE")) {
                if (mCurrentActivityFlag) {
                    // Either branch clears the flags, so after a completed scan both are false.
                    if (mScanDeviceFlag || getKeypadState() == BluetoothProfile.STATE_CONNECTED) {
                        mScanDeviceFlag = false;
                        mIsCurrentConn = false;
                    } else if (mIsCurrentConn) {
                        mIsCurrentConn = false;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        scaleScreen = dm.widthPixels / 320f;
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Must run before the cacheUtils read just below, which would otherwise see a null field.
        getCache();
        // 电源管理 setscreenlock
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With "screenSetting" true or never set, the lock keeps the screen bright; with false it
        // keeps only the CPU running. The lock is acquired in onResume and released in onPause.
        if(cacheUtils.getBoolean("screenSetting", true)){
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"My Lock");
        }else{
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"My Lock");
        }
        activityList.add(this);
        setLePlayer();
        ttsHandlerController = LeApplication.LeGlob.getTtsController();
        // May still be null here; getKeypadState repeats this lookup later.
        mKeyEventManager = KeyEventManager.getKeyEventManager(getApplicationContext());
        // KeyEventManager.init runs off the main thread, with this activity as its Context.
        new InitJobs().execute(this, null, null);
    }

    private void initReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.letv.auto.keypad.action.CONNECTION_STATE_CHANGED");
        filter.addAction("com.letv.auto.keypad.action.SCAN_COMPLETE");
        filter.addAction("com.letv.auto.keypad.action.SCAN_FOUND");
        // The permission argument limits delivery to broadcasters that hold that permission.
        context.registerReceiver(mKeypadStateReceiver, filter, "com.letv.ralterel.cheji.permission.KEYPAD_STATE", null);
    }

    /**
     * Returns -1 when no manager can be obtained; that matches no BluetoothProfile state, so
     * callers see it as not connected.
     */
    private int getKeypadState() {
        if (mKeyEventManager == null) {
            mKeyEventManager = KeyEventManager.getKeyEventManager(getApplicationContext());
        }
        return mKeyEventManager != null ? mKeyEventManager.getConnectionState() : -1;
    }
    private void setLePlayer() {
        player = LeApplication.LeGlob.getPlayer();
        // Reuses the single player held by LeGlob for every activity.
        player.openServiceIfNeed();
    }

    /**
     * keyType 1 and 2 both map DPAD_LEFT and DPAD_RIGHT to previous and next track, and BUTTON_1
     * to play or stop, each only when the playlist is non-empty. Every key is then passed to the
     * superclass and its result returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyType == 1){
            ArrayList<MediaDetail> playerList = player.getPlayerList();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (playerList != null && playerList.size() > 0) {
                        player.playPrev();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (playerList != null && playerList.size() > 0) {
                        player.playNext();
                    }
                    break;
                case KeyEvent.KEYCODE_BUTTON_1:
                    // Toggles on the current status: playing stops playback, otherwise playback
                    // starts; a null status does nothing.
                    if (playerList != null && playerList.size() > 0 && player.getCurrentStatus() != null) {
                        if (player.getCurrentStatus().isPlaying) {
                            player.stopPlay();
                        } else {
                            player.startPlay();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_BUTTON_2://辅助按钮
                    // Opens voice search and closes this screen.
                    VoiceRecognitionActivity.actionSearchRoute(this);
                    finish();
                    break;
                default:
                    break;

            }
        }else if (keyType == 2) {
            ArrayList<MediaDetail> playerList = player.getPlayerList();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (playerList != null && playerList.size() > 0) {
                        player.playPrev();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (playerList != null && playerList.size() > 0) {
                        player.playNext();
                    }
                    break;
                case KeyEvent.KEYCODE_BUTTON_1:
                    if (playerList != null && playerList.size() > 0 && player.getCurrentStatus() != null) {
                        if (player.getCurrentStatus().isPlaying) {
                            player.stopPlay();
                        } else {
                            player.startPlay();
                        }
                    }
                    break;
                default:
                    break;
            }
        }else if(keyType == 3){//輸入界面

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the shared controller whenever another activity returns a result here.
        ttsHandlerController = LeApplication.LeGlob.getTtsController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        initReceiver(this);
        // Wake locks are reference-counted by default, so this acquire relies on the matching
        // release in onPause.
        wakeLock.acquire();
        if(mReceiver == null) {
            mReceiver = new NotificationReceiver();
        }
        registerReceiver(mReceiver, new IntentFilter(BaseActivity.INTENT_ACTION_NOTIFICATION));
        mCurrentActivityFlag = true;
    }

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits 50 ms, then showCreateNotification runs through mHandler on the main thread.
            mHandler.sendMessageDelayed(mHandler
                    .obtainMessage(EVENT_SHOW_CREATE_NOS), 50);
        }
    }

    /**
     * Splits at the first colon only. When the sender part contains "条]", it strips everything up
     * to the first "]", then wraps the sender as "来自…的消息:". Example: "[2条]abc:hi" gives sender
     * "[2条]abc" and text "hi"; cutting after index 3 leaves "abc", and the result is
     * "来自abc的消息:hi". With no colon, only the wrapped sender is returned.
     */
    public String dealMessage(String message) {
        String[] strResult = message.split(":", 2);
        if (strResult[0].contains("条]")) {
            strResult[0] = strResult[0].substring(strResult[0].indexOf("]") + 1);
        }
        strResult[0] = "来自" + strResult[0] + "的消息:";
        if (strResult.length > 1) {
            return strResult[0] + strResult[1];
        } else {
            return strResult[0];
        }
    }

    /**
     * Does nothing here; subclasses override it to act on EVENT_SHOW_CREATE_NOS.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        wakeLock.release();
        // Stops scan handling in the keypad receiver for this activity, just before that receiver
        // is unregistered.
        mCurrentActivityFlag = false;
        unregisterReceiver(mReceiver);
        unregisterReceiver(mKeypadStateReceiver);
    }

    /**
     * Message code for the notification broadcast, distinct from EVENT_CONNECTED and
     * EVENT_DISCONNECTED.
     */
    private static final int EVENT_SHOW_CREATE_NOS = 0;
    /**
     * Lazily fetches the CacheUtils singleton with the application context and keeps it in
     * cacheUtils.
     */
    public CacheUtils getCache() {
        if (cacheUtils == null) {
            cacheUtils = CacheUtils.getInstance(getApplicationContext());
        }
        return cacheUtils;
    }

}
