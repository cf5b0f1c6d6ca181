package com.norratia.auth.oauth.model;

import org.scribe.model.Token;

import java.io.Serializable;

/**
 * An OAuth token and its secret (the secret is empty for OAuth 2.0), as a screen's arguments
 * carry it.
 */
public final class OAuthToken implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored screen arguments readable as long as the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private final String token;
    private final String secret;

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public Token toScribeToken() {
        // Hands scribe the secret as well; outside of that, only the token is exposed.
        return new Token(token, secret);
    }
}
