/*
 * Sends a JSON body by POST to a text-analysis service and returns the reply as text, blocking the
 * calling thread. When a host is stored under KEY_NER_HOST, it replaces the URL's scheme and host.
 * The reply is read by DataUtil.read, so anything but HTTP 200 throws.
 */
package com.ralterel.leting.net;

import android.net.Uri;
import android.text.TextUtils;

import com.ralterel.leting.ui.LeApplication;
import com.ralterel.leting.util.CacheUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking requests to outside text services.
 */
public class LeRequest {
    /** Host that stands in for the NER service's host when set (CacheUtils key). */
    public static final String KEY_NER_HOST = "NER_HOST";
    private static final String NER_TOKEN = "YOUR_BSN_TOKEN";

    /** POSTs jsonBody to the BosonNLP url and returns the answer's body. */
    public static String requestForBSN(String url, String jsonBody) throws Exception {
        String host = CacheUtils.getInstance(LeApplication.getInstance()).getString(KEY_NER_HOST, null);
        // An empty or absent setting leaves url untouched; otherwise the encoded path and query
        // are kept behind http and the stored host, and a URL without a query gets no "?".
        if (!TextUtils.isEmpty(host)) {
            Uri u = Uri.parse(url);
            url = "http://" + host + u.getEncodedPath() + (u.getEncodedQuery() == null ? "" : "?" + u.getEncodedQuery());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // setDoOutput is needed before getOutputStream so the body can be written.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("X-Token", NER_TOKEN);
        try {
            OutputStream out = conn.getOutputStream();
            out.write(jsonBody.getBytes("UTF-8"));
            out.close();
            return DataUtil.read(conn);
        } finally {
            conn.disconnect();
        }
    }
}
