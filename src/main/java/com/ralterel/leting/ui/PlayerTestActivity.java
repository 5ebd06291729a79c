/*
 * Shows albums as vertically paged screens, one MusicPlayFragment per album, and routes touch
 * gestures, D-pad keys, buttons, broadcasts and player callbacks to the fragment of the current
 * page. fetchData fills albumInfos from the saved sort in EnvStatus, or from a single voice-search
 * placeholder album. initPager then builds listFragment in the same order, and initView binds the
 * views and sets the pager adapter, which reads both lists, so the three must run in that order.
 * currentIndex, albumInfos, listFragment and currentFragment are shared by every handler. A
 * delayed Handler message later starts loading data into currentFragment.
 */
package com.ralterel.leting.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralterel.leting.leplayer.LePlayer;
import com.ralterel.leting.leplayer.model.OnStatusChangedListener;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;
import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.letv.util.LetvReportUtils;
import com.ralterel.leting.util.LogUtil;
import com.ralterel.leting.util.NetUtils;
import com.ralterel.leting.util.NotificationMonitor;
import com.ralterel.leting.util.SpeedScroller;
import com.ralterel.leting.util.TimeUtils;
import com.ralterel.leting.view.LeGestureListener;
import com.ralterel.leting.view.LeGestureView;
import com.ralterel.leting.view.MusicPlayFragment;
import com.ralterel.leting.view.VerticalViewPager;
import com.letv.ralterel.cheji.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages are plain views built by each MusicPlayFragment, not framework fragments, so this activity
 * drives their lifecycle itself through initView, initLayout, initData and stopMusic.
 */
public class PlayerTestActivity extends BaseActivity implements View.OnClickListener {
    private View parent;
    /**
     * Posted 600 ms after a short centre-key press; the handler opens the album list and clears
     * every click counter.
     */
    public static final int MSG_CLICK = 0x01; // 点击事件
    /**
     * Kept index-aligned with listFragment and with the pager positions.
     */
    private List<LeAlbumInfo> albumInfos;         //歌单详情
    /**
     * Injected into the pager by reflection in initView so that page switches take 500 ms.
     */
    private SpeedScroller scroller;
    /**
     * Current pager position; vertical moves also write it to EnvStatus.Album_Index so it is saved
     * in onDestroy.
     */
    private int currentIndex = 0;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Set just before a gesture or key moves the pager, passed to initData in onPageSelected, and
     * then cleared.
     */
    private boolean isUserFly = false;
    /**
     * True from onCreate until the first onActivityResult. While it is true, an empty album list
     * opens the album list instead of leaving the screen.
     */
    private boolean isCreated;


    /**
     * One fragment per entry of albumInfos, in the same order; rebuilt from scratch by each
     * initPager call.
     */
    private List<MusicPlayFragment> listFragment;
    private MusicPlayFragment currentFragment;
    private boolean isPortrait;

    /**
     * Lower bounds used by the page transformer: a page never shrinks below 75% or fades below 75%
     * alpha while it is within one page of centre.
     */
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.75f;

    private VerticalViewPager verticalViewPager;
    private LeGestureView mLeGestureView;
    private MyBroadcastReceiver mBroadcastReceiver;
    private String sortId;
    private String sortType;
    private LePlayer lePlayer;

    /**
     * Handler message codes; MSG_INIT_DATA and MSG_INIT_SEARCHDATA both call
     * currentFragment.initData, the second passing mediaList.
     */
    public static final int MSG_INIT_DATA = 10;
    public static final int REQUEST_CODE_FOR_GROUPLIST = 101;
    public static final int REQUEST_CODE_FOR_VOICE = 102;

    public static final int MSG_HIDE_NET_SHADOW = 21;
    public static final int MSG_INIT_SEARCHDATA = 11;

    private ImageView ivSaved, ivPlayOrPause, ivMusicList,ivPlayOrPause_land, ivSaved_land;
    private View ivIsee;
    private View rlTeach;
    private View ivBackPort, ivBackLand;
    private TextView tvAlbumName;
    private View mTitlePort;
    private View activity_port;
    private View activity_land;
    private View mTitleLand;
    private ImageView ivMic;
    private View llNoNet;
    private TextView tvNoNet;

    /**
     * Voice-recognition results taken from DataUtil's cache when the intent carries the search
     * flag; handed to the fragment through initData.
     */
    private ArrayList<MediaDetail> mediaList;
    private TextView playsize;
    private SeekBar sbPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_one);
        parent = findViewById(R.id.activity_main);
        enableSeekPosition(true);
        isCreated = true;
        // Read once here; each fragment's initView receives it through the pager adapter.
        isPortrait = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // Must run before the data is loaded, because fetchData reads lePlayer.getPlayerList().
        resetLePlayer();

        Intent intent = getIntent();
        String Flag = intent.getStringExtra("searchresult");

        // Keeps isComeList false so fetchData takes the branch that inspects the player's queue.
        if (intent.getBooleanExtra("comeFromVR", false)) {
            isComeList = false;
        }
        if (Flag != null && Flag.equals("102")) {
            mediaList = DataUtil.getCacheVoiceRecognition();
            getVoiceRecognitionAlbumInfo();
            // The voice placeholder page is already built by the call above; this delayed message
            // feeds mediaList to its fragment.
            handler.sendEmptyMessageDelayed(MSG_INIT_SEARCHDATA, 500);
        } else {
            resetData();
        }
        // Receives the "103" search result that resumes playback; unregistered in onDestroy.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralterel.leting");
        registerReceiver(mBroadcastReceiver, intentFilter);

        keyType = 3;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String Flag = intent.getStringExtra("searchresult");
        if (Flag != null && Flag.equals("102")) {
            mediaList = DataUtil.getCacheVoiceRecognition();
            // Clears the existing albumInfos list in place, so it relies on an earlier load having
            // created that list.
            backVoiceRecognitionAlbumInfo();
        } else {
            resetData();
        }
    }

    private void resetData() {
        fetchData();
        initPager();
        initView();
        // fetchData may already have built the pager through getVoiceRecognitionAlbumInfo. This
        // guard keeps listFragment.get in range when the list is empty or the saved index is past
        // its end.
        if (albumInfos != null && albumInfos.size() > currentIndex) {
            currentFragment = listFragment.get(currentIndex);
            // The delay lets the page built by initView exist before its fragment loads data and
            // starts playing.
            handler.sendEmptyMessageDelayed(MSG_INIT_DATA,  500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes the player shared through LeApplication and sets this activity's status listener on
     * it; onActivityResult calls it again on return from another screen.
     */
    private void resetLePlayer() {
        lePlayer = LeApplication.LeGlob.getPlayer();
        lePlayer.setOnStatusChangedListener(onStatusChangedListener);
        lePlayer.openServiceIfNeed();

    }

    /**
     * Always creates a new list; with a null or empty albumInfos the pager ends up with no pages.
     */
    private void initPager() {
        listFragment = new ArrayList<>();
        if (albumInfos != null && albumInfos.size() > 0) {
            for (int i = 0; i < albumInfos.size(); i++) {
                MusicPlayFragment musicPlayFragment = new MusicPlayFragment(getApplicationContext(), albumInfos.get(i), sortType,lePlayer);
                listFragment.add(musicPlayFragment);
            }
        }
    }

    /**
     * Picks the album source from EnvStatus.Sort_Type. Local, download and recent sorts come from
     * the media operation store, favourites from the favour cache, and any other sort from the
     * cache keyed by Sort_Id.
     */
    private void fetchData() {
        // MusicPlayFragment 对应显示一个album和其对应的song
        sortType = EnvStatus.Sort_Type;
        sortId = EnvStatus.Sort_Id;
        currentIndex = EnvStatus.Album_Index;
        if ("SORT_LOCAL".equals(sortType) || "SORT_DOWNLOAD".equals(sortType) ) {
            albumInfos = LeApplication.LeGlob.getMediaOperation().getAlbumList(sortType);
        } else if ("SORT_RECENT".equals(sortType)) {
            albumInfos = LeApplication.LeGlob.getMediaOperation().getAlbumList(sortType);
        }
        else if ("SORT_FAVOR".equals(sortType)) {
            albumInfos = DataUtil.getCacheAlbumFavorRefresh();
        }  else {
            albumInfos = DataUtil.getCacheAlbum(sortId);
        }
        // Wrapping keeps the saved index in range when the list size changed: with 5 albums, an
        // index of 7 becomes (7 + 5) % 5 = 2 and -1 becomes 4.
        if (albumInfos != null && albumInfos.size() > 0) {
            if (isComeList) {   // 从列表跳转过来 打开具体的列表
                currentIndex = (currentIndex + albumInfos.size()) % albumInfos.size();
            } else {
                // A saved index the list no longer reaches (it shrank) is wrapped the same way.
                currentIndex = (currentIndex + albumInfos.size()) % albumInfos.size();
                // A first queued item with a null or blank AUDIO_ID marks a queue filled by voice
                // search. In that case the loaded albums are replaced by the voice placeholder
                // page.
                if (lePlayer.getPlayerList() != null && lePlayer.getPlayerList().size() > 0) {
                    if (lePlayer.getPlayerList().get(0).AUDIO_ID == null || "".equals(lePlayer.getPlayerList().get(0).AUDIO_ID.trim())) {
                        getVoiceRecognitionAlbumInfo();
                        handler.sendEmptyMessageDelayed(MSG_INIT_DATA, 500);
                    }
                }
            }
        }  else {
            // No albums: a non-empty player queue means voice-search results are still playing, so
            // the placeholder page is shown; otherwise the first visit opens the album list and a
            // later one leaves through onBackPressed.
            if (lePlayer.getPlayerList() != null && lePlayer.getPlayerList().size() > 0) {
                //表示从播放控制中的语音模块返回
                getVoiceRecognitionAlbumInfo();
                handler.sendEmptyMessageDelayed(MSG_INIT_DATA, 500);
            } else if (isCreated) {   //首次进来
                gotoGroupListActivity(true);
            } else {  //为空直接退出
                onBackPressed();
            }
        }
    }

    /**
     * The result comes back in onActivityResult: RESULT_OK reloads the chosen sort, and result
     * code 444 closes this screen.
     */
    private void gotoGroupListActivity(boolean firstForNull) {
        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.putExtra("IsFirstForNull", firstForNull);
        startActivityForResult(intent, REQUEST_CODE_FOR_GROUPLIST);
    }
    /**
     * Looks up and binds every view again on each call, since resetData and both voice paths call
     * it after rebuilding listFragment.
     */
    private void initView() {
        rlTeach = findViewById(R.id.rl_teach);
        // The teaching overlay stays until iv_isee stores false under this key.
        if (cacheUtils.getBoolean("FIRST_LAUNCH_PLAYER", true)) {
            rlTeach.setVisibility(View.VISIBLE);
        }
        ivIsee = findViewById(R.id.iv_isee);

        activity_port = findViewById(R.id.activity_port);
        activity_land = findViewById(R.id.activity_land);

        tvAlbumName = (TextView) findViewById(R.id.tvTitle);
        mTitlePort = findViewById(R.id.title_port);
        mTitleLand = findViewById(R.id.title_land);
        ivBackPort = findViewById(R.id.ivBack);
        ivBackLand = findViewById(R.id.ivBack1);
        tvAlbumName.setTypeface(LeApplication.typeFace);
        playsize= (TextView) findViewById(R.id.playsize);
        playsize.setTypeface(LeApplication.typeFace);

        ivBackPort.setOnClickListener(this);
        ivBackLand.setOnClickListener(this);
        ivIsee.setOnClickListener(this);
        rlTeach.setOnClickListener(this);
        ivPlayOrPause = (ImageView) findViewById(R.id.playorpause);
        ivPlayOrPause.setOnClickListener(this);
        ivSaved = (ImageView) findViewById(R.id.iv_save);
        ivSaved.setOnClickListener(this);

        ivPlayOrPause_land = (ImageView) findViewById(R.id.playorpause_land);
        ivPlayOrPause_land.setOnClickListener(this);
        ivSaved_land = (ImageView) findViewById(R.id.iv_save_land);
        ivSaved_land.setOnClickListener(this);

        ivMusicList = (ImageView) findViewById(R.id.iv_music_list);
        ivMusicList.setOnClickListener(this);

        ivMic = (ImageView) findViewById(R.id.ivMic);
        ivMic.setOnClickListener(this);
        llNoNet = findViewById(R.id.llNoNet);
        tvNoNet = (TextView) findViewById(R.id.nonetText);

        mLeGestureView = (LeGestureView) findViewById(R.id.pager);

        // Horizontal flings go to the current fragment, vertical flings change album, a tap opens
        // the album list, and double tap and long press map to the fragment's play toggle and save
        // actions.
        mLeGestureView.setOnGestureClickListener(new LeGestureListener() {
            @Override
            public void onDoubleFingerFling(int orientation, MotionEvent e1) {

            }

            @Override
            public void onFling(int orientation, MotionEvent e1, MotionEvent e2,
                                float velocityX, float velocityY) {
                switch (orientation) {
                    case LeGestureView.RIGHT:
                        // noNetView runs first so the visibility check below sees a banner it may
                        // have just shown; while offline on a non-local sort, flings do nothing.
                        noNetView();
                        if (llNoNet.getVisibility() != View.VISIBLE) {
                            listFragment.get(currentIndex).rightfling();
                        }
                        break;
                    case LeGestureView.LEFT:
                        noNetView();
                        if (llNoNet.getVisibility() != View.VISIBLE) {
                            listFragment.get(currentIndex).leftfling();
                        }
                        break;
                    case LeGestureView.UP:
                        noNetView();
                        if (llNoNet.getVisibility() != View.VISIBLE) {
                            // Moving up stops at the last album and moving down stops at the
                            // first, so the pager never gets an out-of-range index.
                            if (currentIndex < albumInfos.size() - 1) {
                                if (currentFragment != null) {
                                    currentFragment.showProgressBar(false);
                                }
                                // The old album stops before the index moves, so stopMusic reaches
                                // the fragment that was playing.
                                listFragment.get(currentIndex).stopMusic();
                                currentIndex++;
                                isUserFly = true;
                                // The pager calls onPageSelected for the new position, which loads
                                // the new fragment with isUserFly still true.
                                verticalViewPager.setCurrentItem(currentIndex);

                                EnvStatus.Album_Index = currentIndex; // 曲库分组记录
                            }
                        }
                        break;
                    case LeGestureView.DOWN:
                        noNetView();
                        if (llNoNet.getVisibility() != View.VISIBLE) {
                            if (currentIndex >0) {
                                if (currentFragment != null) {
                                    currentFragment.showProgressBar(false);
                                }
                                listFragment.get(currentIndex).stopMusic();
                                currentIndex--;
                                isUserFly = true;
                                verticalViewPager.setCurrentItem(currentIndex);
                                EnvStatus.Album_Index = currentIndex;
                            }
                        }
                        break;
                }

            }

            @Override
            public void onDoubleClick(MotionEvent e) {
                listFragment.get(currentIndex).doubleclick();
            }

            @Override
            public void onDown(MotionEvent event) {
            }

            @Override
            public void onMove(int direct, float move) {
            }

            @Override
            public void onUp(MotionEvent event) {
            }

            @Override
            public void notifyDataSetChanged() {

            }

            @Override
            public void onClick(MotionEvent e) {
                // A tap on a visible banner only hides it when the network is back; it opens the
                // album list only while still offline. With no banner, a tap always opens the
                // list.
                if (llNoNet.getVisibility() == View.VISIBLE) {
                    llNoNet.setVisibility(View.GONE);
                    if (!NetUtils.isConnected(getApplicationContext())) {

                        gotoGroupListActivity(false);
                    }
                } else {
                    gotoGroupListActivity(false);
                }
            }

            @Override
            public void onLongClick(MotionEvent e) {
                listFragment.get(currentIndex).longclick();
            }

        });
        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);

        // The adapter is only set when currentIndex points into albumInfos, so getCount and
        // instantiateItem never run against a list that does not reach it.
        if (albumInfos != null && albumInfos.size() > currentIndex) {
            tvAlbumName.setText(albumInfos.get(currentIndex).NAME);
            myPagerAdapter = new MyPagerAdapter(isPortrait);

            verticalViewPager.setAdapter(myPagerAdapter);
            // Replace the pager's scroller to control the page switch speed
            try {
                // Reflection reaches the pager's private mScroller field; on failure the stack
                // trace is printed and the default scroller stays.
                Field mScroller = null;
                mScroller = VerticalViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new SpeedScroller(verticalViewPager.getContext(),
                        new AccelerateInterpolator());
                mScroller.set(verticalViewPager, scroller);

                scroller.setDuration(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        verticalViewPager.setPageMargin(getResources().getDimensionPixelSize(com.letv.auto.account.R.dimen.activity_vertical_margin));
        verticalViewPager.setCurrentItem(currentIndex);
        // One page on each side stays instantiated, so the neighbours' views from instantiateItem
        // are kept while the user moves by one album.
        verticalViewPager.setOffscreenPageLimit(1);

        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a position past the end of albumInfos, for example after the list
                // was rebuilt smaller.
                if (albumInfos != null && albumInfos.size() > position) {
                    currentIndex = position;
                    tvAlbumName.setText(albumInfos.get(currentIndex).NAME);
                    currentFragment = listFragment.get(position);
                    currentFragment.initData(ttsHandlerController, isUserFly,null);
                    // The new page's song index starts from 0.
                    currentFragment.current = 0;
                    isUserFly = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Shrinks and fades pages as they leave the centre. Pages more than one page away get
        // alpha 0.
        verticalViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen.
                    view.setAlpha(0);

                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Example at position 0.1 on an 800 px high, 400 px wide page: scaleFactor =
                    // 0.9, vertMargin = 40, horzMargin = 20, so translationY = -40 + 10 = -30 and
                    // alpha = 0.75 + (0.15 / 0.25) * 0.25 = 0.9.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // Pages above centre (negative position) shift down and pages below shift up
                    // by the same formula, pulling both toward the middle while they shrink.
                    if (position < 0) {
                        view.setTranslationY(vertMargin - horzMargin / 2);
                    } else {
                        view.setTranslationY(-vertMargin + horzMargin / 2);
                    }

                    // Scale the page down (between MIN_SCALE and 1)
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) /
                                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

                } else { // (1,+Infinity]
                    // This page is way off-screen.
                    view.setAlpha(0);
                }
            }
        });
    }

    /**
     * True only between a successful album-list result and the next onPause; fetchData reads it.
     */
    private boolean isComeList = false;


    @Override
    protected void onPause() {
        isComeList = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        isCreated = false;
        resetLePlayer();

        if (REQUEST_CODE_FOR_GROUPLIST == requestCode && resultCode == RESULT_OK) {
            isComeList = true;
            resetData();

        }
        if (REQUEST_CODE_FOR_GROUPLIST == requestCode && resultCode == 444) {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_isee:
                cacheUtils.putBoolean("FIRST_LAUNCH_PLAYER", false);
                rlTeach.setVisibility(View.GONE);
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivBack1:
                onBackPressed();
                break;
            // Opens voice search, cancels the current fragment's pending play and song-list
            // messages, pauses text-to-speech and closes this screen; KEYCODE_BUTTON_2 does the
            // same.
            case R.id.ivMic:
                VoiceRecognitionActivity.actionSearchRoute(this);
                if (lePlayer.getCurrentStatus() != null && lePlayer.getCurrentStatus().isPlaying) {
                }
                listFragment.get(currentIndex).mHandler.removeMessages(MusicPlayFragment.MSG_PLAY);
                listFragment.get(currentIndex).mHandler.removeMessages(MusicPlayFragment.MSG_SONGS);
                ttsHandlerController.onPause();
                finish();
                break;
            // Play/pause and save buttons reuse the fragment's double-click and long-click
            // actions, and are ignored while the no-network banner shows.
            case R.id.playorpause:
            case R.id.playorpause_land:
                if (llNoNet.getVisibility() != View.VISIBLE){
                    listFragment.get(currentIndex).doubleclick();
                }
                break;
            case R.id.iv_save:
            case R.id.iv_save_land:
                if (llNoNet.getVisibility() != View.VISIBLE){
                    listFragment.get(currentIndex).longclick();
                }
                break;
            case R.id.iv_music_list:
                initPopWindow();
                break;
            // The close button lives inside the popup, whose click listener is this activity.
            case R.id.btn_close:
                //关闭窗口  
                popupWindow.dismiss();
                break;
        }


    }

    private TextView tv_close_pop;
    private PopupWindow popupWindow;
    private ListView lv_music;
    MusicListAdapter musicListAdapter;

    /**
     * Builds a new popup on every call, listing the current fragment's media list with its current
     * row selected; tapping a row sends MSG_PLAY_ROW with the row in arg1 to that fragment's
     * handler and closes the popup.
     */
    private void initPopWindow() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_music_list, null);
        popupWindow = new PopupWindow(findViewById(R.id.rly_popwindow), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(contentView);

        tv_close_pop = (TextView) contentView.findViewById(R.id.btn_close);

        tv_close_pop.setOnClickListener(this);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tv_close_pop.setTypeface(LeApplication.typeFace);
        tvTitle.setTypeface(LeApplication.typeFace);
        lv_music = (ListView) contentView.findViewById(R.id.music_lv);

        musicListAdapter = new MusicListAdapter(listFragment.get(currentIndex).getMediaList(), this, listFragment.get(currentIndex).current);
        lv_music.setAdapter(musicListAdapter);

        lv_music.setSelection(listFragment.get(currentIndex).current);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popWindow_animation);
        // Anchored to the root view found in onCreate and shown at the bottom edge.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = new Message();
                msg.arg1 = position;
                msg.what = MusicPlayFragment.MSG_PLAY_ROW;
                listFragment.get(currentIndex).mHandler.sendMessage(msg);

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Pages are the views produced by each fragment for the orientation stored in isPortrait; the
     * page object is that view, so isViewFromObject compares identity.
     */
    class MyPagerAdapter extends PagerAdapter {
        public MyPagerAdapter(boolean portrait) {

        }

        @Override
        public int getCount() {
            // Follows albumInfos directly, so a rebuilt list needs a new adapter, as initView sets
            // one.
            return albumInfos.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // initView builds the page view before initLayout sets it up, and only then is it
            // added to the container.
            View view = listFragment.get(position).initView(isPortrait);
            listFragment.get(position).initLayout();

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }

    /**
     * Shows the seek bar and seeks on user drags; its scale is whole seconds, set in
     * onProgressChanged, while the player takes milliseconds.
     */
    private void enableSeekPosition(boolean show) {
        try {
            sbPosition = (SeekBar) findViewById(R.id.sbPosition);
            if (show) {
                sbPosition.setVisibility(View.VISIBLE);
                sbPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {


                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        try {
                            if (fromUser) {
                                // LeDuration is 0 for the case onProgressChanged shows without a
                                // progress bar, and then drags do not seek.
                                if (LeDuration != 0) {
                                    // progress is in seconds, LeDuration in milliseconds
                                    int p = (progress * 1000 >= (LeDuration) ? (LeDuration) * 95 / 100 / 1000 : progress);
                                    // Example with LeDuration 200000: progress 150 seeks to 150000
                                    // ms; progress 200 reaches the end, so p = 200000 * 95 / 100 /
                                    // 1000 = 190 and the seek goes to 190000 ms, 95% of the track.
                                    lePlayer.seekTo((p * 1000));
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                sbPosition.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the shared sort and album index so the next launch returns to the same album.
        EnvStatus.save(PlayerTestActivity.this);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Created on the thread that builds the activity, so every message runs on the UI thread and
     * may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLICK:
                    // A single short centre press ends here after 600 ms; clearing the counters
                    // lets the next press start a fresh count.
                    gotoGroupListActivity(false);
                    count = 0;
                    clickcount = 0;
                    firClick = 0;
                    secClick = 0;
                    break;
                case MSG_INIT_DATA:
                    // Relies on currentFragment, which resetData or the voice paths set before
                    // posting this message.
                    currentFragment.initData(ttsHandlerController, isUserFly,null);
                    break;
                case MSG_HIDE_NET_SHADOW:
                    llNoNet.setVisibility(View.GONE);
                    break;
                case MSG_INIT_SEARCHDATA:
                    // Logs the first voice result, so this message expects a non-empty mediaList.
                    LogUtil.i("fetchData", mediaList.get(0).toString());
                    currentFragment.initData(ttsHandlerController, isUserFly,mediaList);
                    break;

            }
        }
    };

    /**
     * Only ever shows the banner, and only when offline outside the local and download sorts. It
     * is hidden by taps, the centre key, MSG_HIDE_NET_SHADOW or onPrepared.
     */
    private void noNetView() {
        boolean isConnect = NetUtils.isConnected(getApplicationContext());
        if (!isConnect && !("SORT_LOCAL".equals(sortType) || "SORT_DOWNLOAD".equals(sortType))) {
            tvNoNet.setText(R.string.msg_no_net);
            llNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centre-key downs since the last reset; onKeyDown adds one per event and onKeyUp decides
     * between click and long press.
     */
    private int count = 0;

    private int clickcount = 0;
    private long firClick;
    private long secClick;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (llNoNet.getVisibility() == View.VISIBLE || count == 0) {

                } else if (count < 3) {// 单击

                    firClick = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(MSG_CLICK, 600);
                } else {
                    listFragment.get(currentIndex).longclick();
                    // Reset here because no MSG_CLICK is posted on the long-press path to clear
                    // it.
                    count = 0;
                }

                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                noNetView();
                if (llNoNet.getVisibility() != View.VISIBLE) {
                    listFragment.get(currentIndex).rightfling();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                noNetView();
                if (llNoNet.getVisibility() != View.VISIBLE) {
                    listFragment.get(currentIndex).leftfling();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                noNetView();
                if (llNoNet.getVisibility() != View.VISIBLE) {
                    if (currentIndex < albumInfos.size() - 1) {
                        if (currentFragment != null) {
                            currentFragment.showProgressBar(false);
                        }
                        listFragment.get(currentIndex).stopMusic();
                        currentIndex++;
                        isUserFly = true;
                        verticalViewPager.setCurrentItem(currentIndex);
                        EnvStatus.Album_Index = currentIndex; // 曲库分组记录
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                noNetView();
                if (llNoNet.getVisibility() != View.VISIBLE) {
                    if (currentIndex>0) {
                        if (currentFragment != null) {
                            currentFragment.showProgressBar(false);
                        }
                        listFragment.get(currentIndex).stopMusic();
                        currentIndex--;
                        isUserFly = true;
                        verticalViewPager.setCurrentItem(currentIndex);
                        EnvStatus.Album_Index = currentIndex;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (llNoNet.getVisibility() == View.VISIBLE) {
                    llNoNet.setVisibility(View.GONE);

                    if (!NetUtils.isConnected(getApplicationContext())) {
                        // Offline centre press resets the saved sort position before opening the
                        // album list.
                        EnvStatus.Sort_Index=0;
                        gotoGroupListActivity(false);
                    }
                    break;
                }
                // A saved album sends the centre key straight to the album list without counting.
                if (listFragment.get(currentIndex).isSave) { // 已收藏时 为进入列表
                    gotoGroupListActivity(false);
                } else {
                    count++;
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_2:
                VoiceRecognitionActivity.actionSearchRoute(this);
                if (lePlayer.getCurrentStatus() != null && lePlayer.getCurrentStatus().isPlaying) {

                }
                listFragment.get(currentIndex).mHandler.removeMessages(MusicPlayFragment.MSG_PLAY);
                listFragment.get(currentIndex).mHandler.removeMessages(MusicPlayFragment.MSG_SONGS);
                ttsHandlerController.onPause();
               finish();
                break;
            // Same action as the play/pause button.
            case KeyEvent.KEYCODE_BUTTON_1:
                listFragment.get(currentIndex).doubleclick();
                break;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 语音识别查询返回数据处理
     */
    private void getVoiceRecognitionAlbumInfo() {
        LeAlbumInfo leAlbumInfo = new LeAlbumInfo();
        leAlbumInfo.NAME = "";
        leAlbumInfo.ALBUM_ID = MusicPlayFragment.VOICE_ALBUM_ID;
        albumInfos = new ArrayList<LeAlbumInfo>();
        albumInfos.clear();
        albumInfos.add(leAlbumInfo);
        currentIndex=0;
        initPager();
        initView();
        currentFragment = listFragment.get(0);
    }

    /**
     * 语音识别查询返回数据处理
     */
    private void backVoiceRecognitionAlbumInfo() {
        LeAlbumInfo leAlbumInfo = new LeAlbumInfo();
        leAlbumInfo.NAME = "";
        leAlbumInfo.ALBUM_ID = MusicPlayFragment.VOICE_ALBUM_ID;
        albumInfos.clear();
        albumInfos.add(leAlbumInfo);
       currentIndex=0;
        listFragment.clear();
        initPager();
        initView();
        currentFragment = listFragment.get(0);
        currentFragment.initData(ttsHandlerController, isUserFly,mediaList);
    }


    /**
     * Handles the broadcast from onCreate: a "103" result while the player is not playing triggers
     * the current page's double-click action. The index check keeps listFragment.get in range.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("searchresult");
            if ("103".equals(str)) {
                if (lePlayer.getCurrentStatus() != null && !lePlayer.getCurrentStatus().isPlaying && listFragment != null && listFragment.size() > currentIndex) {
                    listFragment.get(currentIndex).doubleclick();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),
                MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Converts milliseconds to whole seconds for TimeUtils; for example progress 65000 and
     * duration 185000 format seconds 65 and 185 as "played/total". Durations above 28,800,000 ms
     * (eight hours) leave the label unchanged.
     */
    public void setProgress(int progress, int LeDuration) {
        if (LeDuration <= 28800000) {
            int p = LeDuration / 1000;
            int pc = progress / 1000;
            String titles = TimeUtils.secToTime("" + pc) + "/" + TimeUtils.secToTime("" + p);
            playsize.setBackgroundColor(Color.parseColor("#00fe5854"));
            playsize.setText(titles);
        }

    }

    OnStatusChangedListener onStatusChangedListener = new OnStatusChangedListener() {
        @Override
        public void onVolumeChanged(float left, float right) {

        }

        @Override
        public void onSongChanged(String url, int index) {
            if (index != -1 && listFragment != null && listFragment.size() > currentIndex) {
                if (index != listFragment.get(currentIndex).current) {
                    LetvReportUtils.reportMessages(PlayerTestActivity.this,lePlayer.getPlayerList().get(listFragment.get(currentIndex).current), "ACTION_LISTEN",playTime+"",LeDuration+"");
                    listFragment.get(currentIndex).current = index;
                    listFragment.get(currentIndex).mHandler.sendEmptyMessage(MusicPlayFragment.MSG_SONG_CHANGED);
                } else if (playingSong != null && !TextUtils.equals(playingSong.AUDIO_ID, lePlayer.getPlayerList().get(index).AUDIO_ID)) {
                    // Same index again: the page set current itself (a new album's song list, a row
                    // picked), so the song left is the one that was playing, from whichever list.
                    LetvReportUtils.reportMessages(PlayerTestActivity.this,playingSong,"ACTION_LISTEN",playTime+"",LeDuration+"");
                }
                playingSong = lePlayer.getPlayerList().get(index);
            }
        }

        @Override
        public void onProgressChanged(int progress, int duration) {

            if (currentFragment != null) {
                playTime=progress;
                LeDuration=duration;
                if (duration == 0) {
                    currentFragment.showProgressBar(false);
                    sbPosition.setProgress(0);
                    playsize.setBackgroundColor(Color.parseColor("#fe5854"));
                    playsize.setText("直播中");
                } else {
                    currentFragment.showProgressBar(true);
                    setProgress(progress, duration);
                    if (sbPosition != null && sbPosition.getVisibility() == View.VISIBLE) {
                        sbPosition.setMax(duration / 1000);
                        sbPosition.setProgress(progress / 1000);
                    }
                }
            }
        }

        @Override
        public void onError(int error_id, int extra) {
            if (error_id == 97) {
                tvNoNet.setText(R.string.msg_bad_net);
                llNoNet.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MSG_HIDE_NET_SHADOW, 3 * 1000);
                ttsHandlerController.speak("播放异常");
                if (currentFragment != null) {
                    currentFragment.stopMusic();
                }
            }
        }

        @Override
        public void onPrepared() {
            llNoNet.setVisibility(View.GONE);

        }
    };

    /**
     * Latest progress and duration in milliseconds from onProgressChanged; read by the seek bar
     * and by listen reports.
     */
    private int playTime=0;
    private int LeDuration=0;
    private MediaDetail playingSong;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
        if (NotificationMonitor.mPostedNotification != null) {
            if ("com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
                String msTitle = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title");
                String msContent = "" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text");
                String content = msTitle + ":" + dealMessage(msContent) + "\n\n";
                ttsHandlerController.startSpeak(new String[]{ dealMessage(msContent)});

                Configuration cfg = new Configuration.Builder()
                        .setAnimDuration(700)
                        .setDispalyDuration(8000)
                        .setBackgroundColor("#cc2a2a2a")
                        .setTextColor("#ffffff")
                        .setTextPadding(15)
                        .setViewHeight(200)
                        .setTextLines(5)
                        .setTextGravity(Gravity.CENTER)
                        .build();

                NiftyNotificationView.build(this, content, Effects.slideIn, R.id.mLyout, cfg)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        }
    }
}
