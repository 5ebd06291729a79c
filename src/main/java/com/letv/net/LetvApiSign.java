/*
 * Produces request signatures in two schemes. The first two methods sort URL-encoded name=value
 * pairs together with _time and _ak, join them with &, append the secret key and take a lowercase
 * hex MD5. One returns the joined query plus _sign, the other just the hash. The third builds a
 * newline-separated canonical string and HMAC-SHA1 signs it with the access key. All three share
 * the hex and join helpers and return an empty string when they catch a checked exception.
 */
package com.letv.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

public class LetvApiSign {
    private static final String PARAMS_SEP = "&";
    
    /**
     * Lowercase digits, so every signature is lowercase hex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final String KEY_TIME = "_time";
    private static final String KEY_AK = "_ak";
    private static final String KEY_SIGN = "_sign";
    private static final String REQUEST_CHARSET = "UTF-8";
    
    /**
     * Writes two chars per byte, high nibble first; masking before the shift discards sign
     * extension, so byte 0xA5 (-91) gives 10 and 5, i.e. "a5". A 16-byte MD5 yields 32 chars, and
     * a 20-byte HMAC yields 40.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
    
    /**
     * Puts sep only between elements; an empty input gives an empty string.
     */
    private static String join(Iterable<String> strings, String sep) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String str : strings) {
            if (first) {
                first = false;
            } else {
                sb.append(sep);
            }
            sb.append(str);
        }
        return sb.toString();
    }
    
    public static String getSignedParamString(String ak, String sk,
            List<NameValuePair> params, long time) {
        // Both keys are required and are checked before any work; params must be non-null because
        // it is iterated unconditionally.
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            throw new IllegalArgumentException(
                    "You MUST set access key and secret key for the request!");
        }
        String signedParamString = "";
        try {
            // The TreeSet orders whole "name=value" strings, which fixes the signing order
            // whatever the caller's list order, and it drops exact duplicate pairs. Example: ak
            // "k", time 5 and params b=2, a=1, c="" give _ak=k&_time=5&a=1&b=2, because '_' sorts
            // before lowercase letters.
            SortedSet<String> keyValuePairs = new TreeSet<String>();
            keyValuePairs.add(KEY_TIME + "="
                    + URLEncoder.encode(String.valueOf(time), REQUEST_CHARSET));
            keyValuePairs.add(KEY_AK + "="
                    + URLEncoder.encode(ak, REQUEST_CHARSET));
            for (NameValuePair nv : params) {
                // Pairs with a null or empty value are left out of both the hashed string and the
                // returned query.
                if (!TextUtils.isEmpty(nv.getValue()))
                    keyValuePairs.add(nv.getName() + "="
                            + URLEncoder.encode(nv.getValue(), REQUEST_CHARSET));
            }
            String joined = join(keyValuePairs, PARAMS_SEP);
            // The secret is hashed but never appears in the returned string.
            String str2Sign = joined + sk;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str2Sign.getBytes(REQUEST_CHARSET));
            String sign = toHexString(md5.digest());
            // Output is the joined pairs plus &_sign= and 32 hex chars, e.g.
            // _ak=k&_time=5&a=1&b=2&_sign=...
            signedParamString = joined + PARAMS_SEP + KEY_SIGN + "=" + sign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signedParamString;
    }

    public static String getSignature(String ak, String sk,
            List<NameValuePair> params, long time) {
        // Builds the same sorted string and MD5 as getSignedParamString but returns only the hash,
        // so the caller must send the same _time, _ak and non-empty params itself.
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            throw new IllegalArgumentException(
                    "You MUST set access key and secret key for the request!");
        }
        String signature = "";
        try {
            // collect all request param
            SortedSet<String> keyValuePairs = new TreeSet<String>();
            keyValuePairs.add(KEY_TIME + "="
                    + URLEncoder.encode(String.valueOf(time), REQUEST_CHARSET));
            keyValuePairs.add(KEY_AK + "="
                    + URLEncoder.encode(ak, REQUEST_CHARSET));
            for (NameValuePair nv : params) {
                if (!TextUtils.isEmpty(nv.getValue()))
                    keyValuePairs.add(nv.getName() + "="
                            + URLEncoder.encode(nv.getValue(), REQUEST_CHARSET));
            }
            String joined = join(keyValuePairs, PARAMS_SEP);
            String str2Sign = joined + sk;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str2Sign.getBytes(REQUEST_CHARSET));
            String sign = toHexString(md5.digest());
            signature = sign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * 用Access Key对请求做HmacSHA1签名
     *
     * @param method HTTP method，如GET、POST、DELETE等
     */
    public static String getSignature(String ak, String method, String rawURI, byte[] rawBody,
            long time, List<NameValuePair> params) {
        // Only ak is required here; it serves as the HMAC key, and no secret key is used.
        if (TextUtils.isEmpty(ak)) {
            throw new IllegalArgumentException("You MUST set access key"
                    + " for request!");
        }
        String signature = "";
        try {
            String md5 = "";
            // A null or empty body leaves the MD5 line empty, so the canonical string keeps its
            // five-line layout.
            if (rawBody != null && rawBody.length != 0) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(rawBody);
                byte[] digest = md.digest();
                md5 = toHexString(digest);
            }
            // collect all request param
            SortedSet<String> keyValuePairs = new TreeSet<String>();
            for (NameValuePair nv : params) {
                if (!TextUtils.isEmpty(nv.getValue())) {
                    // Unlike the MD5 scheme, values are not URL-encoded and _time/_ak are not
                    // added; the time enters only through the date line.
                    keyValuePairs.add(nv.getName() + "=" + nv.getValue());
                }
            }
            String joined = join(keyValuePairs, PARAMS_SEP);

            // The pattern uses the device's default locale and time zone, so the date text depends
            // on device settings.
            final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
            String date = formatter.format(new Date(time));
            StringBuilder sb = new StringBuilder();
            // Canonical layout is METHOD, URI, body MD5, date and sorted params, separated by
            // newlines. The method is upper-cased, so "post" and "POST" sign identically.
            sb.append(method.toUpperCase()).append("\n");
            sb.append(rawURI).append("\n");
            sb.append(md5).append("\n");
            sb.append(date).append("\n");
            sb.append(joined);

            String str2Sign = sb.toString();

            // getBytes() without a charset uses the platform default encoding, for the key here
            // and for the message below.
            SecretKeySpec signingKey = new SecretKeySpec(ak.getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(str2Sign.getBytes());
            // The result is 40 lowercase hex chars from the 20-byte HMAC.
            signature = toHexString(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return signature;
    }
    
}
