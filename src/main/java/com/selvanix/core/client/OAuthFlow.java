/*
 * Extends the library's authorization-code flow with a ready-made refresh request and a builder
 * that yields this subclass. refreshTokenRequest reuses the flow's transport, JSON factory, token
 * URL, client authentication and request initializer, so a refresh is sent like the flow's other
 * token requests.
 */
package com.selvanix.core.client;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * The OAuth2 flow of the API client: credentials kept in a store, renewed with the refresh token.
 */
class OAuthFlow extends AuthorizationCodeFlow {

    OAuthFlow(FlowBuilder builder) {
        super(builder);
    }

    RefreshTokenRequest refreshTokenRequest(String refreshToken) {
        return new RefreshTokenRequest(getTransport(), getJsonFactory(), new GenericUrl(getTokenServerEncodedUrl()),
                refreshToken).setClientAuthentication(getClientAuthentication())
                .setRequestInitializer(getRequestInitializer());
    }

    static class FlowBuilder extends AuthorizationCodeFlow.Builder {

        FlowBuilder(Credential.AccessMethod method, HttpTransport transport, JsonFactory jsonFactory,
                GenericUrl tokenServerUrl, HttpExecuteInterceptor clientAuthentication, String clientId) {
            // The token server URL also fills the last argument, the authorization server URL, so
            // both endpoints share one address.
            super(method, transport, jsonFactory, tokenServerUrl, clientAuthentication, clientId,
                    tokenServerUrl.build());
        }

        @Override
        public FlowBuilder setCredentialStore(CredentialStore credentialStore) {
            super.setCredentialStore(credentialStore);
            return this;
        }

        @Override
        public OAuthFlow build() {
            return new OAuthFlow(this);
        }
    }
}
