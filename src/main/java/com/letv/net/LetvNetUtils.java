/*
 * Wraps HttpURLConnection for form-encoded POST and GET requests that return the whole response
 * body as a string, or null on a non-200 status or I/O error, plus a connectivity check. Both
 * request methods open the connection, pass it to the HTTPS hook and set headers plus 10 s connect
 * and 20 s read timeouts. They read the body line by line as UTF-8 and release the stream and
 * connection in finally through closeQuietly. GET also unwraps gzip responses.
 */
package com.letv.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;

public class LetvNetUtils {

    private static final String TAG = "LetvNetUtils";

    /**
     * When true, URLs, request bodies and full responses are written to the debug log.
     */
    private static final boolean V = true;

    private static final String CHARSET = "utf-8";

    /**
     * Seconds; multiplied by 1000 where passed to the connection, which expects milliseconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10; // in seconds

    private static final int DEFAULT_READ_TIMEOUT = 20; // in seconds

    /**
     * Check if the network is ready for usage.
     */
    public static final boolean isNetworkReady(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network (null info) counts as not ready.
        return ni != null ? ni.isConnected() : false;
    }

    /**
     * Send an http post request, and return the response content.
     */
    public static final String httpPost(String url, List<NameValuePair> data) {
        if (V)
            Log.d(TAG, "'httpPost(), url=" + url);
        // Builds name=value pairs joined by &. Only values are URL-encoded as UTF-8; names are
        // used as given. Example: a="x y", b="1" gives a=x+y&b=1. If encoding fails, the name is
        // left without =value.
        StringBuilder dataSb = new StringBuilder();
        int i = 0;
        for (NameValuePair dataValue : data) {
            if (i++ == 0) {
                dataSb.append(dataValue.getName());
            } else {
                dataSb.append("&" + dataValue.getName());
            }
            try {
                dataSb.append("=" + URLEncoder.encode(dataValue.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String dataStr = dataSb.toString();
        if (V)
            Log.d(TAG, "Http Request body:" + dataStr);

        HttpURLConnection conn = null;
        InputStream is = null;
        DataOutputStream outputStream = null;
        try {
            URL conurl = new URL(url);
            conn = (HttpURLConnection)conurl.openConnection();
            checkAndSetupHttpsConnection(conn);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(dataStr.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setRequestProperty("Charset", CHARSET);
            // Only deflate is advertised, so this path reads the body without gzip unwrapping.
            conn.setRequestProperty("Accept-Encoding", "deflate");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
            conn.setRequestProperty("Accept", "*/*");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT * 1000);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT * 1000);
            conn.setUseCaches(false);

            // The body is written and flushed before getResponseCode, which completes the request
            // and reads the status line.
            outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.write(dataStr.getBytes(CHARSET));
            outputStream.flush();
            outputStream.close();

            int rc = conn.getResponseCode();
            if (V)
                Log.d(TAG, "Http Response code:" + rc);
            // Only 200 yields a body; any other code, including other 2xx codes such as 201 or
            // 204, returns null.
            if (rc == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                StringBuilder sb = new StringBuilder(1024);
                BufferedReader br = new BufferedReader(new InputStreamReader(is, CHARSET));
                // Each line gets "\n" appended, so a non-empty result always ends with a newline
                // and CRLF endings become LF; an empty body returns "".
                String line = br.readLine();
                while (line != null) {
                    sb.append(line).append("\n");
                    line = br.readLine();
                }
                String result = sb.toString();
                if (V)
                    Log.d(TAG, "Received result:" + result);
                return result;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the stream and connection are
            // released.
            closeQuietly(outputStream);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Send an http get request, and return the response content.
     */
    public static final String httpGet(String url) {
        if (V)
            Log.d(TAG, "httpGet: " + url);
        HttpURLConnection conn = null;
        InputStream is = null;
        // Turns HTML-escaped "&amp;" into "&" before the URL is parsed.
        String newUrl = url.replace("&amp;", "&");
        try {
            URL conurl = new URL(newUrl);
            conn = (HttpURLConnection)conurl.openConnection();
            checkAndSetupHttpsConnection(conn);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT * 1000);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT * 1000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", CHARSET);
            // Advertises gzip, so the Content-Encoding header is checked before the body is read.
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
            conn.setRequestProperty("Accept", "*/*");

            int rc = conn.getResponseCode();
            if (V)
                Log.d(TAG, "Http Response code:" + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                String encoding = conn.getHeaderField("Content-Encoding");
                // TextUtils.equals tolerates a missing header. Only an exact "gzip" value gets
                // GZIPInputStream; anything else, deflate included, is read as is.
                if (TextUtils.equals(encoding, "gzip")) {
                    if (V) Log.d(TAG, "!! Content-Encoding is gzip");
                    is = new GZIPInputStream(conn.getInputStream());
                } else {
                    is = conn.getInputStream();
                }
                StringBuilder sb = new StringBuilder(2048);
                // Decodes as UTF-8 whatever charset the server declares.
                BufferedReader br = new BufferedReader(new InputStreamReader(is, CHARSET));
                String line = br.readLine();
                while (line != null) {
                    sb.append(line).append("\n");
                    line = br.readLine();
                }
                String result = sb.toString();
                if (V)
                    Log.d(TAG, "Received result:" + result);
                return result;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // GET writes no body, so only the input stream and connection need releasing.
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * HTTPS connections keep the platform's default certificate and hostname checks.
     */
    private static void checkAndSetupHttpsConnection(HttpURLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            if (V) Log.d(TAG, "Opened HttpsURLConnection");
        }
    }

    /**
     * Tolerates null, and any exception from close is swallowed, so cleanup in finally never
     * replaces the method's return value or pending exception.
     */
    private static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
