package com.norratia.android.ui.components;

import android.app.Activity;

import com.norratia.auth.oauth.model.OAuthToken;
import com.norratia.auth.oauth.service.OAuthService;

/** The login client of OAuth 1.0a: the callback carries a verifier for the request token. */
public class OAuth1LoginClient extends OAuthLoginClient {
    /**
     * The request token is the one that the oauth_verifier on the callback authorizes.
     */
    public OAuth1LoginClient(String callbackUrl, OAuthService service, OAuthToken token, Activity activity) {
        super(callbackUrl, service, token, "oauth_verifier", activity);
    }
}
