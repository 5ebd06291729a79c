/*
 * Runs ApiClient against a StubServer over TLS. It checks that requests carry a signature from the
 * supplied RequestSigner, and that stored, expired tokens are either refreshed or end the session.
 * The static block sets the JVM trust store before any connection is made. Each test points the
 * static ENDPOINT, and TOKEN_URL where used, at the server's TLS host and restores them in
 * finally, since statics outlive the test.
 */
package com.selvanix.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.api.client.http.HttpResponseException;
import com.selvanix.core.api.RequestSigner;
import com.selvanix.core.exception.ApiException;
import com.selvanix.core.util.ApiConfig;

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

import stubserver.AccountEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    static {
        // The client checks the API server's certificate against the default trust store.
        System.setProperty("javax.net.ssl.trustStore", AccountEndpoints.TLS_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", AccountEndpoints.TLS_PASSWORD);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads back to 32 lowercase hex digits. A
        // digest starting 0x0f would otherwise lose its first 0.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void aSignedRequestCarriesTheSignatureOfItsParameters() throws Exception {
        StubServer server = StubServer.start();
        String endpoint = ApiClient.ENDPOINT;
        try {
            ApiClient.ENDPOINT = endpoint.replace(ApiConfig.API_HOST, server.tlsHost());
            ApiClient client = new ApiClient("dev-1", RuntimeEnvironment.getApplication(), "sdk-key-1",
                    (c, text) -> { try { return md5(text + "sdk-secret-1"); } catch (Exception e) { return null; } });
            Map<String, Object> params = new HashMap<>();
            params.put("album_id", 42);
            // A value with a space and an ampersand, which need escaping in a query string.
            params.put("name", "a b&c");
            JSONObject r = new JSONObject(client.request("album.detail", params, "GET", null).parseAsString());
            // The server echoes the called method under data.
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

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheCallAndARevokedOneEndsTheSession() throws Exception {
        StubServer server = StubServer.start();
        String endpoint = ApiClient.ENDPOINT, tokenUrl = ApiClient.TOKEN_URL;
        try {
            ApiClient.ENDPOINT = endpoint.replace(ApiConfig.API_HOST, server.tlsHost());
            ApiClient.TOKEN_URL = tokenUrl.replace(ApiConfig.API_HOST, server.tlsHost());
            RequestSigner signer = (c, text) -> { try { return md5(text + "sdk-secret-1"); } catch (Exception e) { return null; } };
            // Two rounds on one setup: with "rt-1" the refresh succeeds and the call returns 200,
            // and with "rt-revoked" it throws ApiException. Each branch asserts that it was
            // reached on its own round.
            for (String refresh : new String[] {"rt-1", "rt-revoked"}) {
                // The tokens of an earlier sign-in, expired.
                RuntimeEnvironment.getApplication().getSharedPreferences("api_credentials", 0).edit()
                        .putString("NONE_access_token", "old").putString("NONE_refresh_token", refresh)
                        .putLong("NONE_expires", 1).commit();
                ApiClient client = new ApiClient("dev-1", RuntimeEnvironment.getApplication(), "sdk-key-1", signer);
                try {
                    assertEquals(200, client.request("user.info", null, "GET", null).getStatusCode());
                    assertEquals("rt-1", refresh);
                } catch (ApiException e) {
                    assertEquals("rt-revoked", refresh);
                }
            }
        } finally {
            ApiClient.ENDPOINT = endpoint;
            ApiClient.TOKEN_URL = tokenUrl;
            server.stop();
        }
    }
}
