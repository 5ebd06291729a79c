package com.selvanix.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.api.client.http.HttpResponseException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void aSignedRequestCarriesTheSignatureOfItsParameters() throws Exception {
        StubServer server = StubServer.start();
        String endpoint = ApiClient.ENDPOINT;
        try {
            ApiClient.ENDPOINT = "http://" + server.host() + "/sdk";
            ApiClient client = new ApiClient("dev-1", RuntimeEnvironment.getApplication(), "sdk-key-1",
                    (c, text) -> { try { return md5(text + "sdk-secret-1"); } catch (Exception e) { return null; } });
            Map<String, Object> params = new HashMap<>();
            params.put("album_id", 42);
            params.put("name", "a b&c");
            JSONObject r = new JSONObject(client.request("album.detail", params, "GET", null).parseAsString());
            assertEquals("album.detail", r.getJSONObject("data").getString("method"));

            new ApiClient("dev-1", RuntimeEnvironment.getApplication(), "sdk-key-1", (c, text) -> "0" + text.length());
            try {
                client.request("album.detail", new HashMap<>(), "GET", null);
                fail();
            } catch (HttpResponseException e) {
                assertEquals(403, e.getStatusCode());
            }
        } finally {
            ApiClient.ENDPOINT = endpoint;
            server.stop();
        }
    }
}
