/*
 * Wraps scribe's ServiceBuilder in a chaining builder whose build hands scribe's service to an
 * OAuthService. provider should be set before build, because scribe needs an API to build.
 */
package com.norratia.android.server.auth.builder;

import com.norratia.auth.oauth.service.OAuthService;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.Api;

/**
 * Builds an OAuthService through scribe's ServiceBuilder; a missing value is left unset.
 */
public final class OAuthServiceBuilder {
    private final ServiceBuilder builder = new ServiceBuilder();

    public OAuthServiceBuilder provider(Class<? extends Api> api) {
        builder.provider(api);
        return this;
    }

    public OAuthServiceBuilder apiKey(String apiKey) {
        builder.apiKey(apiKey);
        return this;
    }

    public OAuthServiceBuilder apiSecret(String apiSecret) {
        builder.apiSecret(apiSecret);
        return this;
    }

    public OAuthServiceBuilder scope(String scope) {
        // A null scope is not passed on, so the service is built without one.
        if (scope != null) {
            builder.scope(scope);
        }
        return this;
    }

    public OAuthServiceBuilder callback(String callback) {
        // A null callback is skipped in the same way, so scribe keeps its own default.
        if (callback != null) {
            builder.callback(callback);
        }
        return this;
    }

    public OAuthService build() {
        return new OAuthService(builder.build());
    }
}
