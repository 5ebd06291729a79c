/*
 * Builds an MD5 signature over request parameters. Keys are sorted and empty or null values
 * dropped; the rest are URL-encoded as UTF-8 into a query string, the key constant is appended,
 * and the digest comes back as lowercase hex.
 */
package com.letv.auto.userinfo.request;

import android.text.TextUtils;

import com.letv.auto.res.utils.LogHelper;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SignUtil {

	public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
	private static final String ENCODING = "UTF-8";
	private static final LogHelper sLogger = LogHelper.getLogger(SignUtil.class
			.getSimpleName());
	
	public static final String md5SignString(HashMap<String, String> params) {

		String url;

		Object[] sign_key_arr = params.keySet().toArray();
		// Sorting makes the result independent of HashMap order: {b=2, a=1, c=''} encodes to
		// 'a=1&b=2'.
		Arrays.sort(sign_key_arr);

		LinkedList<BasicNameValuePair> newparams = new LinkedList<BasicNameValuePair>();

		for (int i = 0; i < sign_key_arr.length; i++) {
			if (!TextUtils.isEmpty(params.get(sign_key_arr[i]))) {
				newparams.add(new BasicNameValuePair((String) sign_key_arr[i],
						params.get(sign_key_arr[i])));
			}
		}

		url = URLEncodedUtils.format(newparams, ENCODING);

		sLogger.v("url=" + url);

		return getMd5(url + ENCRYPT_KEY);
	}

	private static String getMd5(String input) {
		String string = null;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] tmp = md5.digest(input.getBytes(ENCODING));
			// An MD5 digest is 16 bytes, so doubling the length reserves room for its 32 hex
			// digits.
			StringBuilder ret = new StringBuilder(tmp.length << 1);

			for (int i = 0; i < tmp.length; ++i) {
				// Masking after the shift drops sign-extended bits of negative bytes, so each byte
				// yields its high nibble, then its low one.
				ret.append(Character.forDigit((tmp[i] >> 4) & 0xf, 16));
				ret.append(Character.forDigit(tmp[i] & 0xf, 16));
			}

			string = ret.toString();

		} catch (Exception e) {

		}

		// Null when hashing or encoding throws, since the exception is swallowed.
		return string;
	}

}
