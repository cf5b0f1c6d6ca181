package com.norratia.android.ui.components;

import android.app.Activity;

import com.norratia.auth.oauth.service.OAuthService;

/** The login client of OAuth 2.0: the callback carries a code. */
public class OAuth2LoginClient extends OAuthLoginClient {
    /**
     * OAuth 2.0 has no request token, so null is passed for it.
     */
    public OAuth2LoginClient(String callbackUrl, OAuthService service, Activity activity) {
        super(callbackUrl, service, null, "code", activity);
    }
}
