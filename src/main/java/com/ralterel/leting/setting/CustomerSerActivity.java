/*
 * Shows a fixed remote web page in a WebView and overrides the notification hook from
 * BaseActivity. When the stored notification comes from one fixed package, its text is spoken and
 * also shown as a banner that slides in over the layout.
 */
package com.ralterel.leting.setting;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralterel.leting.niftynotification.lib.Configuration;
import com.ralterel.leting.niftynotification.lib.Effects;
import com.ralterel.leting.niftynotification.lib.NiftyNotificationView;
import com.ralterel.leting.ui.BaseActivity;
import com.ralterel.leting.util.NotificationMonitor;
import com.letv.ralterel.cheji.R;

public class CustomerSerActivity extends BaseActivity {

    private WebView  webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cusser);

        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.cusWebView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        // Wide viewport plus overview mode zooms out so the page's full width fits the WebView,
        // and SINGLE_COLUMN narrows content to that width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl("https://eco-api.meiqia.com/dist/standalone.html?eId=MEIQIA_ENTERPRISE_ID");
    }


    /**
     * Marked for KITKAT because Notification.extras, read below, exists from API 19 on.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showCreateNotification() {
        // Reads the static last-posted notification from NotificationMonitor; nothing happens when
        // none is stored or its trimmed package name differs.
        if (NotificationMonitor.mPostedNotification != null) {
            if("com.tencent.mm".equals(NotificationMonitor.mPostedNotification.getPackageName().trim()) ){
                String titleString = NotificationMonitor.mPostedNotification.getNotification().extras.getString("android.title");
                // Concatenating with "" turns the CharSequence into a String, so a missing text
                // extra becomes the literal "null".
                String msg = NotificationMonitor.mPostedNotification.getNotification().extras.getCharSequence("android.text") + "";
                // The banner shows "title:text" followed by two line breaks, while only the
                // processed text is spoken; dealMessage runs once for each.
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

                // Slides the banner in over the view with id mLyout, using the 700 animation and
                // 8000 display durations set above.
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
