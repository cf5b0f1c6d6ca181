package com.norratia.android.ui.components;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.ui.tasks.OAuthSignInTask;
import com.norratia.auth.oauth.model.OAuthToken;
import com.norratia.auth.oauth.service.OAuthService;

/**
 * A login web view's client that consumes the redirect to the callback URL: the verifier that it
 * carries is exchanged and the session signed in by an OAuthSignInTask.
 */
abstract class OAuthLoginClient extends WebViewClient {
    /** The activity that hosts the login; links leaving the login open from it. */
    protected final Activity activity;
    private final String callbackUrl;
    private final OAuthService service;
    private final OAuthToken requestToken;
    private final String verifierParameter;

    /**
     * requestToken is null for OAuth 2.0. verifierParameter names the query parameter of the
     * callback that holds the verifier.
     */
    OAuthLoginClient(String callbackUrl, OAuthService service, OAuthToken requestToken, String verifierParameter, Activity activity) {
        this.callbackUrl = callbackUrl;
        this.service = service;
        this.requestToken = requestToken;
        this.verifierParameter = verifierParameter;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null callback URL never matches, so every page loads in the view. The match is by
        // prefix, so the callback URL with a query string matches too.
        if (callbackUrl == null || !url.startsWith(callbackUrl)) {
            return false;
        }
        // Null when the callback lacks the parameter; the task is still started with it.
        final String verifier = Uri.parse(url).getQueryParameter(verifierParameter);
        // The hosting activity must be a FragmentActivity, or this cast throws.
        new OAuthSignInTask((FragmentActivity) activity, service, requestToken, verifier).execute();
        // Returning true keeps the web view from loading the callback URL itself.
        return true;
    }
}
