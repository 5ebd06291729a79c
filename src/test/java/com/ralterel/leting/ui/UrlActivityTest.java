/*
 * Robolectric tests that drive UrlActivity through its WebView client. open() starts the activity
 * with URL and TITLE extras, and follow() and loaded() act as the page engine: they call the
 * client's shouldOverrideUrlLoading and onPageFinished and push entries onto the shadow WebView's
 * history. The tests check the title, the bottom bar's visibility and its prev/next icons as the
 * history grows and moves. They also check letvclient: links with and without the client package
 * installed, and the BUTTON_2 key that hands off to voice commands.
 */
package com.ralterel.leting.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.ralterel.cheji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** H9: the web viewer, its back/forward bar and its letvclient: links. */
@RunWith(RobolectricTestRunner.class)
public class UrlActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UrlActivity a;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private void open() {
        // Runs the activity through setup() and then takes the WebView and its client from the
        // shadow, so follow(), loaded() and icon() only work after this call. A second call
        // replaces a, web and client, which is how the letvclient test gets an activity that sees
        // a newly installed package.
        a = Robolectric.buildActivity(UrlActivity.class, new Intent(app, UrlActivity.class)
                .putExtra("URL", "http://m.video.example/live/").putExtra("TITLE", "影音直播")).setup().get();
        web = a.findViewById(R.id.webView);
        client = shadowOf(web).getWebViewClient();
    }

    /** A tap on a link of the shown page, as the page's engine passes it on. */
    private void follow(String url) {
        // The client's return value is ignored; whatever URL the WebView last loaded is then
        // treated as the page that finished.
        client.shouldOverrideUrlLoading(web, url);
        loaded(shadowOf(web).getLastLoadedUrl());
    }

    /** The engine has loaded the page: it enters the history and the client hears of it. */
    private void loaded(String url) {
        // The entry is pushed before onPageFinished, so when the client reads the history to
        // update the bar, that history already holds this page.
        shadowOf(web).pushEntryToHistory(url);
        client.onPageFinished(web, url);
    }

    private int icon(int id) {
        // Gives the resource id the ImageView's drawable was made from, so icons can be compared
        // with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pageLoadsAndTheBarFollowsTheHistory() {
        open();
        assertEquals("影音直播", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("http://m.video.example/live/", shadowOf(web).getLastLoadedUrl());
        // With one history entry the bar stays GONE; after one followed link there are two
        // entries, so the bar shows, prev is active and next is grey.
        loaded("http://m.video.example/live/");
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom).getVisibility());
        follow("http://m.video.example/live/1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(R.mipmap.prev, icon(R.id.ivPrev));
        assertEquals(R.mipmap.next_gray, icon(R.id.ivNext));
        a.findViewById(R.id.ivPrev).performClick();
        // Going back does not pass through loaded(), so the test reports the finished page itself;
        // after that, prev is grey and next is active.
        client.onPageFinished(web, web.getUrl());
        assertEquals("http://m.video.example/live/", web.getUrl());
        assertEquals(R.mipmap.prev_gray, icon(R.id.ivPrev));
        assertEquals(R.mipmap.next, icon(R.id.ivNext));
        a.findViewById(R.id.ivNext).performClick();
        assertEquals("http://m.video.example/live/1", web.getUrl());
        a.findViewById(R.id.ivBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void letvclientLinksOpenTheClientOrTheFallbackPage() {
        open();
        // Without the client package, the link gives a toast and the WebView loads the fallback
        // page instead.
        follow("letvclient://play?vid=1");
        assertEquals(app.getString(R.string.toast_no_letvclient), ShadowToast.getTextOfLatestToast());
        assertEquals("http://mobile.example/", shadowOf(web).getLastLoadedUrl());

        // This local PackageInfo hides the client field. Once it is installed, a rebuilt activity
        // sends the link unchanged in an ACTION_VIEW intent.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.letv.android.client";
        shadowOf(app.getPackageManager()).installPackage(client);
        open();
        follow("letvclient://play?vid=1");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("letvclient://play?vid=1", view.getDataString());
    }

    @Test
    public void button2OpensVoiceCommands() {
        open();
        // Only an ACTION_DOWN event is sent; it is enough to start VoiceRecognitionActivity and
        // finish the viewer.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_2));
        assertEquals(VoiceRecognitionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
