/*
 * Builds the OAuth 2.0 endpoint URLs from the API URL, which is read at each call, so they follow
 * the value set by Norratia.initialize.
 */
package com.norratia.android.server.auth;

import com.norratia.android.Norratia;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.model.OAuthConfig;
import org.scribe.utils.OAuthEncoder;

/**
 * The Norratia API's OAuth 2.0 endpoints, under the API URL given to Norratia.initialize.
 */
public final class NorratiaOAuthApi extends DefaultApi20 {
    @Override
    public String getAccessTokenEndpoint() {
        return Norratia.getApiUrl() + "/oauth/token";
    }

    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        // Asks for the authorization-code flow, with the client id and callback URL-encoded.
        String url = Norratia.getApiUrl() + "/oauth/authorize?response_type=code&client_id=" + OAuthEncoder.encode(config.getApiKey())
                + "&redirect_uri=" + OAuthEncoder.encode(config.getCallback());
        // The scope parameter is added only when one is configured.
        if (config.hasScope()) {
            url += "&scope=" + OAuthEncoder.encode(config.getScope());
        }
        return url;
    }
}
