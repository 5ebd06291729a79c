package com.letv.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetvApiSignTest {

    @Test
    public void signedParamsAreSortedEncodedAndSignedWithTheSecret() throws Exception {
        String signed = LetvApiSign.getSignedParamString("k", "sk", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("B", "x y"), new BasicNameValuePair("c", "")), 5);
        String text = "B=x+y&_ak=k&_time=5&a=1";
        byte[] d = MessageDigest.getInstance("MD5").digest((text + "sk").getBytes(StandardCharsets.UTF_8));
        assertEquals(text + "&_sign=" + String.format("%032x", new BigInteger(1, d)), signed);
    }
}
