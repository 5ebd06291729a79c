package com.letv.auto.account.webviews;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the account web pages; the platform's default handling of dialogs and
 * progress serves them.
 */
public class LetvWebChromeClient extends WebChromeClient {
    private Context mContext;

    public LetvWebChromeClient(Context context) {
        mContext = context;
    }
}
