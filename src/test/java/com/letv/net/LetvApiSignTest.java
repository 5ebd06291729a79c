/*
 * Checks two request signers against an MD5 computed locally: LetvApiSign with a key, a secret and
 * a time, and SignUtil with its built-in ENCRYPT_KEY.
 */
package com.letv.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.letv.auto.userinfo.request.SignUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetvApiSignTest {

    private static String md5(String s) throws Exception {
        // signum 1 makes the digest a positive number. %032x puts back the leading zeros that
        // BigInteger drops, so the result is always 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void paramsAreSortedEncodedAndSignedWithTheSecret() throws Exception {
        // Expected order follows ASCII: 'B' (66) < '_' (95) < 'a' (97), giving B, _ak, _time, a.
        // The empty c is dropped and the space becomes '+'. _time=5 comes from the last argument.
        // The signature is the MD5 of the joined string with "sk" appended directly.
        String signed = LetvApiSign.getSignedParamString("k", "sk", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("B", "x y"), new BasicNameValuePair("c", "")), 5);
        assertEquals("B=x+y&_ak=k&_time=5&a=1&_sign=" + md5("B=x+y&_ak=k&_time=5&a=1sk"), signed);

        HashMap<String, String> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        params.put("c", "");
        // SignUtil sorts keys, drops the empty c, and appends ENCRYPT_KEY with no separator. The
        // result is "a=1&b=x+y" followed by the key.
        assertEquals(md5("a=1&b=x+y" + SignUtil.ENCRYPT_KEY), SignUtil.md5SignString(params));
    }
}
