/*
 * Shows an account web page inside a WebView, either registration or password recovery as chosen
 * by the "signup_type" extra, and closes when the user presses back, the home button or the
 * completion button. The WebView is configured in onCreate before any page loads. Callbacks from
 * the web client are turned into a back press, a phone call intent or an SMS intent.
 */
package com.letv.auto.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.letv.auto.account.R;
import com.letv.auto.account.webviews.LetvWebChromeClient;
import com.letv.auto.account.webviews.LetvWebViewClient;
import com.letv.auto.app.LetvActionBarActivity;
import com.letv.auto.res.utils.LogHelper;

import java.lang.reflect.Method;

public class SignUpActivity extends LetvActionBarActivity {

    private static final LogHelper sLogger = LogHelper.getLogger(SignUpActivity.class
            .getSimpleName());

    /**
     * Assigned in webViewSettingJobsForListPage and set back to null when the screen terminates.
     */
    private WebView mWebView = null;
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setTitle(getResources().getString(R.string.action_bar_title_log_up));
        // Must run before requestWebContent, which loads the page through mWebView.
        webViewSettingJobsForListPage();
        mContext = this;
        Bundle extra = getIntent().getExtras();
        // A missing value reads as 0, which selects the registration page.
        int type = extra.getInt("signup_type", 0);
        requestWebContent(type);
        findViewById(R.id.btn_sign_up_complete).setOnClickListener(signUpCompleteClick);
        sLogger.v("SignUpActivity started");
    }

    // type 0: register, type 1: password recovery
    private void requestWebContent(int type) {
        // Any value other than 1 loads the same page as 0; for example, a type of 5 shows
        // registration.
        switch (type) {
        case 0:
            mWebView.loadUrl("https://sso.account.example/user/mMobileReg");
            break;

        case 1:
            mWebView.loadUrl("https://sso.account.example/user/mMobilePwdBack");
            break;

        default:
            mWebView.loadUrl("https://sso.account.example/user/mMobileReg");
            break;
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
	private synchronized void webViewSettingJobsForListPage() {
        mWebView = (WebView) findViewById(R.id.signup_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // On API 16 and later the setting is looked up by name through reflection and invoked with
        // true; a failure in either the lookup or the call is only logged, and the WebView keeps
        // its defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<? extends WebSettings> clazz = mWebView.getSettings().getClass();
            try {
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    try {
                        method.invoke(mWebView.getSettings(), true);
                    } catch (Throwable e1) {
                          sLogger.v("webViewSettingJobs error1:"+e1.getMessage());
                    }
                }
            } catch (Throwable e2) {
                  sLogger.v("webViewSettingJobs error2:"+e2.getMessage());
            }

        }
        LetvWebViewClient webViewClient = new LetvWebViewClient(new LetvWebViewClient.webBackInterface() {

            @Override
            public void backPressed() {
                SignUpActivity.this.onBackPressed();
            }

            @Override
            public void callPhone(String uriStr) {
                // ACTION_CALL places the call directly with the number from the page's URI rather
                // than opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uriStr));
                SignUpActivity.this.startActivity(intent);
            }

            @Override
            public void sendSMS(String uriStr) {
                Uri smsToUri = Uri.parse(uriStr);
                // Opens a messaging app for the URI's recipient, with the body prefilled from a
                // string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", SignUpActivity.this.getResources().getString(R.string.sign_up_sms_tips));
                SignUpActivity.this.startActivity(intent);
            }
        });
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new LetvWebChromeClient(this));
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down or up the WebView takes focus if it lacks it; returning false lets
                // the WebView still handle the event itself.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        sLogger.v("SignUpActivity onBackPressed!! ");
        onTerminateEventhandle();
    }

    /**
     * Drops the context and WebView references, then finishes the activity.
     */
    private void onTerminateEventhandle() {
        sLogger.v("SignUpActivity onTerminateEventhandle!! ");
        mContext = null;
        mWebView = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs the same termination steps before the superclass cleanup.
        onTerminateEventhandle();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so no menu entries are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The completion button behaves exactly like the back key.
     */
    private View.OnClickListener signUpCompleteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

}
