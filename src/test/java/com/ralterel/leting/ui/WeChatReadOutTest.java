/*
 * Tests that a notification posted to NotificationMonitor from com.tencent.mm is spoken through
 * AppState's TextToSpeech and shown as a banner on the current screen, while one from any other
 * package does neither. setUp resets AppState and marks first launch done, both in Constant and in
 * CacheUtils. readsOutOn runs the same sequence on the home screen and on the web viewer.
 */
package com.ralterel.leting.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;
import com.ralterel.leting.common.Constant;
import com.ralterel.leting.util.CacheUtils;
import com.ralterel.leting.util.NotificationMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** H8: a WeChat notification is read out and shown as a banner on the shown screen. */
@RunWith(RobolectricTestRunner.class)
public class WeChatReadOutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Constant.ISFIRST = false;
        CacheUtils.getInstance(app).putBoolean("FIRST_LAUNCH", false);
    }

    private void post(String pkg) {
        // Title 张三 and text "[2条]张三: 晚上一起吃饭" turn into the spoken "来自张三的消息: 晚上一起吃饭": the count and
        // sender prefix are dropped and the title names the sender.
        Notification n = new Notification.Builder(app).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("张三").setContentText("[2条]张三: 晚上一起吃饭").build();
        // A new service instance handles each post; pkg is passed as both package and op package,
        // with id 1. The 100 ms of idling lets the posted work run.
        Robolectric.buildService(NotificationMonitor.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String banner(Activity a) {
        // The banner, when there is one, is the last child of mLyout; null means that child is not
        // a TextView, so no banner is shown.
        ViewGroup group = a.findViewById(R.id.mLyout);
        View last = group.getChildAt(group.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    private void readsOutOn(Activity a) {
        TextToSpeech tts = AppState.speech();
        post("com.example.other");
        // A notification from another package leaves nothing spoken and no banner.
        assertNull(shadowOf(tts).getLastSpokenText());
        assertNull(banner(a));
        post("com.tencent.mm");
        assertEquals("来自张三的消息: 晚上一起吃饭", shadowOf(tts).getLastSpokenText());
        // The banner puts the title and a colon before the spoken text and ends with two newlines.
        assertEquals("张三:来自张三的消息: 晚上一起吃饭\n\n", banner(a));
        // After ten seconds of idling, the banner has been removed from the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(banner(a));
    }

    @Test
    public void onTheHomeScreen() {
        readsOutOn(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void onTheWebViewer() {
        readsOutOn(Robolectric.buildActivity(UrlActivity.class,
                new Intent(app, UrlActivity.class).putExtra("URL", "http://m.video.example/live/")).setup().get());
    }
}
