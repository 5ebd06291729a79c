/*
 * Implements the OAuth library's CredentialStore on a private preferences file. Each user's access
 * token, refresh token and expiry are kept under that user's id plus a fixed suffix.
 */
package com.selvanix.core.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.selvanix.core.api.RequestSigner;

/**
 * Keeps each user's tokens in the app's preferences.
 */
class LocalCredentialStore implements CredentialStore {
    private static final String ACCESS = "_access_token";
    private static final String REFRESH = "_refresh_token";
    private static final String EXPIRES = "_expires";

    private final SharedPreferences prefs;

    LocalCredentialStore(Context context, RequestSigner signer) {
        prefs = context.getSharedPreferences("api_credentials", Context.MODE_PRIVATE);
    }

    @Override
    public boolean load(String userId, Credential credential) {
        // With no access token stored, load reports false and leaves the credential untouched.
        String access = prefs.getString(userId + ACCESS, null);
        if (access == null) {
            return false;
        }
        credential.setAccessToken(access);
        credential.setRefreshToken(prefs.getString(userId + REFRESH, null));
        // A missing expiry reads as 0, the same value store writes when the credential has none.
        credential.setExpirationTimeMilliseconds(prefs.getLong(userId + EXPIRES, 0));
        return true;
    }

    @Override
    public void store(String userId, Credential credential) {
        // The expiry is a nullable Long, and unboxing null for putLong would throw, hence the 0.
        Long expires = credential.getExpirationTimeMilliseconds();
        // commit writes synchronously, so the tokens are saved by the time store returns.
        prefs.edit().putString(userId + ACCESS, credential.getAccessToken())
                .putString(userId + REFRESH, credential.getRefreshToken())
                .putLong(userId + EXPIRES, expires == null ? 0 : expires).commit();
    }

    @Override
    public void delete(String userId, Credential credential) {
        prefs.edit().remove(userId + ACCESS).remove(userId + REFRESH).remove(userId + EXPIRES).commit();
    }
}
