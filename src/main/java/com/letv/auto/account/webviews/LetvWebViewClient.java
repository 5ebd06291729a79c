/*
 * Routes links that a WebView tries to open. Links starting with tel: or sms:, and a link that
 * exactly matches the home address, are handed to the callback given at construction and never
 * load in the view; any other link loads normally. The page start, finish and error callbacks only
 * log and then defer to the base class, and any certificate error cancels the load.
 */
package com.letv.auto.account.webviews;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.auto.res.utils.LogHelper;
import com.letv.util.LetvLog;

public class LetvWebViewClient extends WebViewClient {
	private static final LogHelper sLogger = LogHelper
			.getLogger(LetvWebViewClient.class.getSimpleName());
	/**
	 * May be null; every callback below is skipped when it is, but the matching link is still kept
	 * from loading.
	 */
	private webBackInterface mwebBackInterface;
	/**
	 * Compared as a whole string ignoring case, not as a prefix, so a link with extra query text
	 * does not match.
	 */
	private static String URL_HOME = "http://sso.example/user/mloginhome";
	private static String URL_TEL = "tel:";
	private static String URL_SMS = "sms:";

	/**
	 * 
	 * 回调接口，在需要回调的场合实现该接口，在构造函数中赋值给成员变量
	 * 
	 */
	public interface webBackInterface {
		/**
		 * 
		 * @param phoneStr
		 *            拨号url
		 */
		public void callPhone(String phoneStr);

		/**
		 * 
		 * @param smsStr
		 *            发短信url
		 */
		public void sendSMS(String smsStr);

		public void backPressed();
	}

	public LetvWebViewClient(webBackInterface webInter) {

		mwebBackInterface = webInter;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		sLogger.v("shouldOverrideUrlLoading");
		sLogger.v("url->" + url);
		// Returning true stops the WebView from loading the link itself; false lets it load as
		// usual.
		return responseForJavaScript(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		sLogger.v("onReceivedError");
		sLogger.v("failingUrl=" + failingUrl);

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		sLogger.v("onPageStarted");
		sLogger.v("url->" + url);

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		sLogger.v("onPageFinished");
		sLogger.v("failingUrl=" + url);

		super.onPageFinished(view, url);

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {

		// Cancelling stops the page load whenever certificate validation fails.
		handler.cancel();
	}

	private boolean responseForJavaScript(WebView view, String url) {
		LetvLog.d("LetvWebViewClient", "responseForJavaScript url=" + url);
		return handleUrlEvent(url);
	}

	private boolean handleUrlEvent(String url) {
		LetvLog.d("LetvWebViewClient", "handleUrlEvent url=" + url);
		// a null url is reported as handled
		boolean recognized = true;
		if (url != null) {
			// The full link, scheme included, is passed on; for example "tel:123" reaches
			// callPhone as "tel:123", not "123".
			if (url.startsWith(URL_TEL)) {

				if (mwebBackInterface != null) {
					mwebBackInterface.callPhone(url);
				}

				return recognized;
			}
			if (url.startsWith(URL_SMS)) {

				if (mwebBackInterface != null) {
					mwebBackInterface.sendSMS(url);
				}

				return recognized;
			}

			if (URL_HOME.equalsIgnoreCase(url)) {

				LetvLog.d("LetvWebViewClient",
						"handleUrlEvent (mwebBackInterface!=null)="
								+ (mwebBackInterface != null));
				if (mwebBackInterface != null) {
					mwebBackInterface.backPressed();
				}

				return recognized;
			}
			// Only links matching none of the three cases reach here and are reported as not
			// handled.
			recognized = false;
		}
		return recognized;
	}
}
