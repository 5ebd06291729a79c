/*
 * Shows a web page whose address and title arrive as the "URL" and "TITLE" intent extras. The
 * WebViewClient intercepts every link. A custom-scheme link opens in an external app when a given
 * package is installed; otherwise a toast appears and a fallback page loads. A link ending in .apk
 * goes to the system only when that package is missing, and anything else loads in place. After
 * each page finishes, the back and forward arrows and the bottom bar are updated from the WebView
 * history, and showCreateNotification is overridden to speak and display notifications from one
 * package.
 */
package com.ralterel.leting.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

import java.util.List;

public class UrlActivity extends BaseActivity implements View.OnClickListener {
    private View ivBack;
    private TextView tvTitle;
    private View rlBottom;
    private ImageView ivPrev;
    private ImageView ivNext;
    private WebView webView;
    private String url;
    private String title;
    /**
     * Checked once in initWebView; a package installed or removed later while this screen is open
     * is not noticed.
     */
    private boolean isInstallLetvClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urls);
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        initView();
        tvTitle.setText(title);
        webView.loadUrl(url);
        // pauseTimers in onDestroy stops timers for every WebView in the process, so each new
        // screen resumes them here.
        webView.resumeTimers();
        // Enables BaseActivity's player keys here, including BUTTON_2 voice search.
        keyType = 1;
    }

    @Override
    protected void onDestroy() {
        try {
            // Every step sits inside the try, so a failure still lets super.onDestroy run; loading
            // empty markup replaces the page before the activity goes away.
            webView.pauseTimers();
            webView.stopLoading();
            webView.loadData("<a></a>", "text/html", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initView() {
        ivBack = findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rlBottom = findViewById(R.id.rl_bottom);
        ivPrev = (ImageView) findViewById(R.id.ivPrev);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        webView = (WebView) findViewById(R.id.webView);
        // The bar stays hidden and both arrows stay gray until onPageFinished finds history.
        rlBottom.setVisibility(View.GONE);
        ivPrev.setImageResource(R.mipmap.prev_gray);
        ivNext.setImageResource(R.mipmap.next_gray);
        ivBack.setOnClickListener(this);
        ivPrev.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        initWebView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivPrev:
                // Navigates only when the history allows, so a tap on a gray arrow does nothing.
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.ivNext:
                if (webView.canGoForward())
                    webView.goForward();
                break;
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setUseWideViewPort(true);// 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 排版适应屏幕
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色 透明
        isInstallLetvClient = isAvailable("com.letv.android.client");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    // Custom-scheme links never load in the WebView; the system resolves them to
                    // an app.
                    if (url.startsWith("letvclient:")) {
                        if (isInstallLetvClient) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            Toast.makeText(UrlActivity.this, R.string.toast_no_letvclient, Toast.LENGTH_SHORT).show();
                            // Without the app installed, the WebView loads a fixed page instead of
                            // the link.
                            view.loadUrl("http://mobile.example/");
                        }
                    } else {
                        if (url.endsWith(".apk")) {
                            // With the app installed, an .apk link is ignored and the page stays
                            // put.
                            if (!isInstallLetvClient) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
                // Returning true in every case means the WebView never navigates on its own; a
                // null url is simply dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Recomputed after each page so the arrows match the current history.
                if (webView.canGoBack())
                    ivPrev.setImageResource(R.mipmap.prev);
                else
                    ivPrev.setImageResource(R.mipmap.prev_gray);
                if (webView.canGoForward())
                    ivNext.setImageResource(R.mipmap.next);
                else
                    ivNext.setImageResource(R.mipmap.next_gray);
                // The bar is shown when at least one direction is available and hidden otherwise.
                if (webView.canGoForward() || webView.canGoBack())
                    rlBottom.setVisibility(View.VISIBLE);
                else
                    rlBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 检查是否安装了对应包名的应用程序
     */
    private boolean isAvailable(String packageName) {
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Linear, case-insensitive scan of all installed packages, returning on the first match.
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
        // Acts only on a posted notification whose trimmed package name equals one specific value;
        // any other notification is ignored.
        if (NotificationMonitor.mPostedNotification != null) {
            if ("com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim())) {
                // Banner text is the notification title, a colon, the reformatted message and two
                // newlines; title "abc" with text "[2条]abc:hi" becomes "abc:来自abc的消息:hi" followed
                // by two newlines.
                final String result = NotificationMonitor.mPostedNotification.getNotification().extras.getString(Notification.EXTRA_TITLE)
                        + ":"
                        + dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))
                        + "\n\n";
                // Only the reformatted message is spoken, without the title.
                ttsHandlerController.startSpeak(new String[]{
                        dealMessage("" + NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))
                });
                // Animates for 700 ms and stays 8000 ms, with view height 200, five text lines,
                // padding 15 and white centered text.
                Configuration cfg = new Configuration.Builder()
                        .setAnimDuration(700)
                        .setDispalyDuration(8000)
                        .setBackgroundColor("#cc2a2a2a")
                        .setTextColor("#ffffff")
                        .setTextPadding(15)
                        .setViewHeight(200)
                        .setTextLines(5)
                        .setTextGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER_VERTICAL).build();
                // Attached to the layout with id mLyout; the click listener is empty, so tapping
                // the banner does nothing.
                NiftyNotificationView.build(this, result, Effects.slideIn, R.id.mLyout, cfg)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        }
    }
}
