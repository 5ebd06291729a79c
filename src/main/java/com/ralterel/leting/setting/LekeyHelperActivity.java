/*
 * Shows key-help screens as six image pages in a ViewPager, with five tab icons and two
 * sub-indicators kept in step with the visible page. Tapping a tab only moves the pager, and the
 * page-change callback then calls updateUI, so the title and icons change in one place however the
 * page was reached. initPagerViews must fill viewLists before the adapter is set, because the
 * adapter serves those same View objects. The class also overrides the notification hook to speak
 * and show banners for one package's notifications.
 */
package com.ralterel.leting.setting;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

import java.util.ArrayList;

public class LekeyHelperActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Holds one inflated page per image in pager order; the adapter returns these same objects and
     * never inflates new ones.
     */
    private ArrayList<View> viewLists = new ArrayList<View>();

    private TextView tvTitle;
    /**
     * tvTitle shows the current page's name, the five tab icons switch between a selected and an
     * unselected image, and the two sub-indicators mark which of the two music pages is shown.
     */
    private ImageView ivGlob, ivHome, ivNavi, ivPhone, ivMusic, ivSubIndicator1, ivSubIndicator2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyhelper);
        initView();
    }

    private void initPagerViews() {
        // Six images give six pages, index 0 to 5, and pages 4 and 5 both use music images.
        int[] imgSrcIds = {R.mipmap.keyhelp_ui_glob, R.mipmap.keyhelp_ui_home, R.mipmap.keyhelp_ui_navi, R.mipmap.keyhelp_ui_phone,
                R.mipmap.keyhelp_ui_music1, R.mipmap.keyhelp_ui_music2};
        for (int i = 0; i < imgSrcIds.length; i++) {
            // Inflated with no parent, so each page stays detached until the adapter adds it to
            // the pager.
            View view = getLayoutInflater().inflate(R.layout.item_keyhelper, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.ivPhoto);

            imageView.setImageResource(imgSrcIds[i]);
            viewLists.add(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The five tabs map to pages 0 to 4; page 5 has no tab and is reached by swiping on from
        // page 4. The smooth scroll fires onPageSelected, which updates the icons.
        switch (v.getId()) {
            case R.id.ivGlob:
                viewPager.setCurrentItem(0,true);
                break;
            case R.id.ivHome:
                viewPager.setCurrentItem(1,true);
                break;
            case R.id.ivNavi:
                viewPager.setCurrentItem(2,true);
                break;
            case R.id.ivPhone:
                viewPager.setCurrentItem(3,true);
                break;
            case R.id.ivMusic:
                viewPager.setCurrentItem(4,true);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the title, all five tab icons and both indicators' visibility for a page, so nothing
     * from the previous page survives. Cases 4 and 5 share the music title and icon and differ
     * only in which indicator shows the select image; page 5, for example, shows indicator 2
     * selected. Positions outside 0 to 5 change nothing.
     */
    private void updateUI(int position){
        switch (position) {
            case 0:
                tvTitle.setText("全局");
                ivGlob.setImageResource(R.mipmap.keyhelp_glob);
                ivHome.setImageResource(R.mipmap.keyhelp_home_u);
                ivNavi.setImageResource(R.mipmap.keyhelp_navi_u);
                ivPhone.setImageResource(R.mipmap.keyhelp_phone_u);
                ivMusic.setImageResource(R.mipmap.keyhelp_music_u);
                ivSubIndicator1.setVisibility(View.GONE);
                ivSubIndicator2.setVisibility(View.GONE);
                break;
            case 1:
                tvTitle.setText("首页");
                ivGlob.setImageResource(R.mipmap.keyhelp_glob_u);
                ivHome.setImageResource(R.mipmap.keyhelp_home);
                ivNavi.setImageResource(R.mipmap.keyhelp_navi_u);
                ivPhone.setImageResource(R.mipmap.keyhelp_phone_u);
                ivMusic.setImageResource(R.mipmap.keyhelp_music_u);
                ivSubIndicator1.setVisibility(View.GONE);
                ivSubIndicator2.setVisibility(View.GONE);
                break;
            case 2:
                tvTitle.setText("导航");
                ivGlob.setImageResource(R.mipmap.keyhelp_glob_u);
                ivHome.setImageResource(R.mipmap.keyhelp_home_u);
                ivNavi.setImageResource(R.mipmap.keyhelp_navi);
                ivPhone.setImageResource(R.mipmap.keyhelp_phone_u);
                ivMusic.setImageResource(R.mipmap.keyhelp_music_u);
                ivSubIndicator1.setVisibility(View.GONE);
                ivSubIndicator2.setVisibility(View.GONE);
                break;
            case 3:
                tvTitle.setText("电话");
                ivGlob.setImageResource(R.mipmap.keyhelp_glob_u);
                ivHome.setImageResource(R.mipmap.keyhelp_home_u);
                ivNavi.setImageResource(R.mipmap.keyhelp_navi_u);
                ivPhone.setImageResource(R.mipmap.keyhelp_phone);
                ivMusic.setImageResource(R.mipmap.keyhelp_music_u);
                ivSubIndicator1.setVisibility(View.GONE);
                ivSubIndicator2.setVisibility(View.GONE);
                break;
            case 4:
                tvTitle.setText("音乐");
                ivGlob.setImageResource(R.mipmap.keyhelp_glob_u);
                ivHome.setImageResource(R.mipmap.keyhelp_home_u);
                ivNavi.setImageResource(R.mipmap.keyhelp_navi_u);
                ivPhone.setImageResource(R.mipmap.keyhelp_phone_u);
                ivMusic.setImageResource(R.mipmap.keyhelp_music);
                ivSubIndicator1.setVisibility(View.VISIBLE);
                ivSubIndicator1.setImageResource(R.mipmap.keyhelp_li_select);
                ivSubIndicator2.setVisibility(View.VISIBLE);
                ivSubIndicator2.setImageResource(R.mipmap.keyhelp_li_unselect);
                break;
            case 5:
                tvTitle.setText("音乐");
                ivGlob.setImageResource(R.mipmap.keyhelp_glob_u);
                ivHome.setImageResource(R.mipmap.keyhelp_home_u);
                ivNavi.setImageResource(R.mipmap.keyhelp_navi_u);
                ivPhone.setImageResource(R.mipmap.keyhelp_phone_u);
                ivMusic.setImageResource(R.mipmap.keyhelp_music);
                ivSubIndicator1.setVisibility(View.VISIBLE);
                ivSubIndicator1.setImageResource(R.mipmap.keyhelp_li_unselect);
                ivSubIndicator2.setVisibility(View.VISIBLE);
                ivSubIndicator2.setImageResource(R.mipmap.keyhelp_li_select);
                break;

            default:
                break;
        }
    }

    private void initView() {
        // tvTitle comes from a different R class and is a separate view from R.id.tvTitle, which
        // gets the fixed header text. tvTitle starts with page 0's name to match the pager's first
        // page.
        tvTitle = (TextView) findViewById(com.letv.auto.keypad.R.id.tv_title);
        ((TextView) findViewById(R.id.tvTitle)).setText("乐键帮助");
        tvTitle.setText("全局");
        tvTitle.setTypeface(LeApplication.typeFace);

        ivGlob = (ImageView) findViewById(R.id.ivGlob);
        ivHome = (ImageView) findViewById(R.id.ivHome);
        ivNavi = (ImageView) findViewById(R.id.ivNavi);
        ivPhone = (ImageView) findViewById(R.id.ivPhone);
        ivMusic = (ImageView) findViewById(R.id.ivMusic);
        ivSubIndicator1 = (ImageView) findViewById(R.id.ivSubIndicator1);
        ivSubIndicator2 = (ImageView) findViewById(R.id.ivSubIndicator2);

        // The back icon gets its own listener below, so the shared onClick only has to handle the
        // five tabs.
        ivGlob.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        ivNavi.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivMusic.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LekeyHelperActivity.this.onBackPressed();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Must run before setAdapter, because getCount reads viewLists.size() and an empty list
        // would give the pager no pages.
        initPagerViews();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return viewLists.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the stored view at child index 0 and returns it as the key. A view can have
                // only one parent, so destroyItem must remove it before the pager asks for the
                // same position again.
                container.addView(viewLists.get(position), 0);
                return viewLists.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewLists.get(position));
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The only caller of updateUI, so clicks and swipes both reach the UI update
                // through here.
                updateUI(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // swallow all key events on the pager
        viewPager.setOnKeyListener(new View.OnKeyListener() {
            // Because true is returned, keys never reach the pager's own key handling, so arrow
            // keys cannot change the page; clicks and swipes still can.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }
    /**
     * Marked for KITKAT because Notification.extras is read. It does nothing unless a posted
     * notification is stored and its trimmed package name equals the one fixed package.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
        if (NotificationMonitor.mPostedNotification != null) {
            if("com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim()) ){
                String titleString = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title");
                // A missing text extra becomes "null" through the string concatenation. The banner
                // shows the title, a colon, the processed text and a blank line, while only the
                // processed text is spoken.
                String msg = NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text") + "";
                String message = titleString + ":"+dealMessage(msg) +"\n\n";
                ttsHandlerController.startSpeak(new String[]{dealMessage(msg)});
                Configuration cfg = new Configuration.Builder()
                        .setAnimDuration(700)
                        .setDispalyDuration(8000)
                        .setBackgroundColor("#cc2a2a2a")
                        .setTextColor("#ffffff")
                        .setTextPadding(15)
                        .setViewHeight(200)
                        .setTextLines(5)
                        .setTextGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL)
                        .build();

                // Slides in over the view with id mLyout for the 8000 display duration set above.
                NiftyNotificationView.build(this, message, Effects.slideIn, R.id.mLyout, cfg)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                            }
                        })
                        .show();
            }
        }
    }

}
