package com.norratia.auth.oauth.service;

import com.norratia.auth.oauth.model.OAuthToken;

import org.scribe.model.Token;
import org.scribe.model.Verifier;

/**
 * An OAuth service of a provider, handing on to scribe. Once shut down it makes no more
 * exchanges, and an exchange still under way is dropped by its caller.
 */
public class OAuthService {
    private final org.scribe.oauth.OAuthService service;
    /**
     * volatile because shutdown is set on one thread and read both by the background exchange and
     * on the main thread.
     */
    private volatile boolean shutdown;

    public OAuthService(org.scribe.oauth.OAuthService service) {
        this.service = service;
    }

    /**
     * Exchanges the verifier (an OAuth 2.0 code or an OAuth 1.0a verifier) for an access token.
     *
     * @param requestToken
     *            The OAuth 1.0a request token, or null for OAuth 2.0
     */
    public OAuthToken getAccessToken(OAuthToken requestToken, String verifier) {
        // Checked only before an exchange starts. An exchange already inside scribe runs on, and
        // its caller must check isShutdown.
        if (shutdown) {
            throw new IllegalStateException("The OAuth service is shut down.");
        }
        // For OAuth 2.0 scribe gets a null request token.
        final Token token = service.getAccessToken(requestToken == null ? null : requestToken.toScribeToken(), new Verifier(verifier));
        return new OAuthToken(token.getToken(), token.getSecret());
    }

    public void shutdown() {
        shutdown = true;
    }

    public boolean isShutdown() {
        return shutdown;
    }
}
