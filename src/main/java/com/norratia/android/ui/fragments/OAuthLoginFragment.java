package com.norratia.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.norratia.android.Norratia;
import com.norratia.android.server.auth.builder.OAuthServiceBuilder;
import com.norratia.android.ui.components.OAuth1LoginClient;
import com.norratia.android.ui.components.OAuth2LoginClient;
import com.norratia.android.ui.dialogs.NoConnectionDialog;
import com.norratia.android.ui.util.ViewUtils;
import com.norratia.auth.oauth.model.OAuthToken;
import com.norratia.auth.oauth.service.OAuthService;

import sdk.ui.base.resources.StringResources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts up a screen for users to log in through OAuth supported
 * authentication services.
 */
public final class OAuthLoginFragment extends BaseWebFragment {
    /**
     * The lazy prefix and anchored group keep only the last two dot-separated labels of a host, so
     * "accounts.example.com" gives "example.com" and a single-label host such as "localhost" does
     * not match.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(".*?([^.]+\\.[^.]+)$");
    /**
     * Stays empty when there is no "loginUrl" or its host has fewer than two labels; the
     * WebViewClients then treat every page as off-domain unless its URL contains "oauth".
     */
    private String loginDomain = "";
    /**
     * Set only for OAuth version "1.0" or "2.0"; otherwise null, which cancelLogin tolerates.
     */
    private OAuthService oauthClient;

    /** WebViewClient specific to OAuth 1.0 authentication. */
    final class OAuth1WebViewClient extends OAuth1LoginClient {
        /**
         * Holds the enclosing fragment so the keyboard can be hidden against its web container on
         * every navigation.
         */
        private OAuthLoginFragment fragment;

        /**
         * Constructor.
         * 
         * @param callbackUrl
         *            The callback URL for the service
         * @param service
         *            The OAuthService associated with this authentication
         * @param token
         *            The token to exchange with the authorized token
         * @param activity
         *            The activity used to open links outside the login
         */
        OAuth1WebViewClient(String callbackUrl, OAuthService service, OAuthToken token, Activity activity) {
            super(callbackUrl, service, token, activity);
            this.fragment = OAuthLoginFragment.this;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the spinner shown in onCreateView before the first load, and any later one.
            ViewUtils.hideSpinner(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Dismisses the soft keyboard before each navigation, since the typed credentials are
            // no longer needed once a page changes.
            InputMethodManager imm = (InputMethodManager) this.fragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.webContainer.getWindowToken(), 0);

            // The OAuth 1.0 base client gets first say, so the callback URL is consumed there
            // before any domain check can send it elsewhere.
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (!result) {
                // Check if current domain equals login domain
                final Uri uri = Uri.parse(url);
                final String host = uri.getHost();
                // getHost is null for URLs without an authority; matching against "" then gives an
                // empty domain instead of a NullPointerException.
                final Matcher domainMatcher = DOMAIN_PATTERN.matcher(host != null ? host : "");
                final String currentDomain = domainMatcher.matches() ? domainMatcher.group(1) : "";

                // Do not handle any navigation from any domain other than login
                // domain.
                // Pass all other navigation to another application.
                // Market links should always go to the market app
                // Navigation to external handling should never occur for
                // oauth applications by definition.
                if (uri.getScheme().equals("market") || (!currentDomain.equals(fragment.loginDomain) && !uri.toString().contains("oauth"))) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    this.activity.startActivity(intent);
                    // Returning true stops the web view from also loading a URL that was handed to
                    // another app.
                    result = true;
                }
            }
            return result;
        }
    }

    /** WebViewClient specific to OAuth 2.0 authentication. */
    final class OAuth2WebViewClient extends OAuth2LoginClient {
        private OAuthLoginFragment fragment;

        /**
         * Constructor.
         * 
         * @param callbackUrl
         *            The callback URL for the service
         * @param service
         *            The OAuthService associated with this authentication
         * @param activity
         *            The activity used to open links outside the login
         */
        OAuth2WebViewClient(String callbackUrl, OAuthService service, Activity activity) {
            super(callbackUrl, service, activity);
            this.fragment = OAuthLoginFragment.this;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ViewUtils.hideSpinner(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While the web view is disabled, every navigation is swallowed and neither the base
            // client nor an external app sees it.
            if (!view.isEnabled()) {
                return true;
            }

            InputMethodManager imm = (InputMethodManager) this.fragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.webContainer.getWindowToken(), 0);

            // The OAuth 2.0 base client gets first say, so the callback URL is consumed there
            // before the domain check.
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (!result) {
                // Check if current domain equals login domain
                final Uri uri = Uri.parse(url);
                final String host = uri.getHost();
                final Matcher domainMatcher = DOMAIN_PATTERN.matcher(host != null ? host : "");
                final String currentDomain = domainMatcher.matches() ? domainMatcher.group(1) : "";

                // Do not handle any navigation from any domain other than login
                // domain.
                // Pass all other navigation to another application.
                // Market links should always go to the market app
                if (uri.getScheme().equals("market") || (!currentDomain.equals(fragment.loginDomain) && !uri.toString().contains("oauth"))) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    this.activity.startActivity(intent);
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * The web view that OAuth providers load needs JavaScript, hence the lint suppression.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Set the background color to white
        this.webContainer.setBackgroundColor(Color.WHITE);

        // Without arguments or a "loginUrl", nothing is loaded and the screen stays blank.
        Bundle bundle = getArgumentsBundle();
        if (null != bundle && bundle.containsKey("loginUrl")) {
            // The login domain is taken from the login URL itself, so later navigation is measured
            // against the provider's registrable domain.
            final Matcher matcher = DOMAIN_PATTERN.matcher(Uri.parse(bundle.getString("loginUrl")).getHost());
            if (matcher.matches()) {
                loginDomain = matcher.group(1);
            }

            // Set up the OAuth client and custom WebViewClient based on the OAuth version
            final String oauthVersion = bundle.getString("oauth");
            // A missing version leaves the default web view client and no OAuth service, yet the
            // login URL is still loaded below.
            if (oauthVersion == null) {
                // ignore
            } else if (oauthVersion.equals("2.0")) {
                // Build the OAuth service
                oauthClient = new OAuthServiceBuilder().provider((Class) bundle.getSerializable("class")).apiKey(bundle.getString("apiKey"))
                        .apiSecret(bundle.getString("apiSecret")).scope(bundle.getString("scope")).callback(bundle.getString("callback")).build();

                // Custom web view client for this particular oauth2 path.
                this.webContainer.setWebViewClient(new OAuth2WebViewClient(bundle.getString("callback"), oauthClient, getHostActivity()));
            } else if (oauthVersion.equals("1.0")) {
                // Build the OAuth service
                oauthClient = new OAuthServiceBuilder().provider((Class) bundle.getSerializable("class")).apiKey(bundle.getString("apiKey"))
                        .apiSecret(bundle.getString("apiSecret")).callback(bundle.getString("callback")).build();
                // Only OAuth 1.0 takes a pre-obtained request token from the arguments; OAuth 2.0
                // needs none.
                final OAuthToken token = (OAuthToken) bundle.getSerializable("token");
                this.webContainer.setWebViewClient(new OAuth1WebViewClient(bundle.getString("callback"), oauthClient, token, getHostActivity()));
            } else {
                Norratia.Logger.error("Error: unknown oauth version " + oauthVersion);
            }

            // Offline, the dialog is shown and the service is shut down at once, and no page load
            // is attempted.
            if (!StringResources.isNetworkAvailable()) {
                new NoConnectionDialog().show(getHostActivity().getFragmentManager(), null);
                this.cancelLogin();
            } else {
                // The spinner is hidden again in onPageFinished of whichever client was installed.
                ViewUtils.showSpinner(this.webContainer.getWebView());

                this.webContainer.loadUrl(bundle.getString("loginUrl"));
            }
        }
        return layout;
    }

    /**
     * Resize the view of the currently displayed webview.
     * 
     * @param width
     *            The new width
     * @param height
     *            The new height
     */
    public void setWebViewSize(int width, int height) {
        // The web view must already have layout params from the inflated layout; the size is
        // written into them before requesting a new layout.
        ViewGroup.LayoutParams layoutParams = this.webContainer.getWebView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.webContainer.getWebView().requestLayout();
    }

    /** Shut down the OAuth service if we are canceling out of the login. */
    public void cancelLogin() {
        // oauthClient is null when the version was missing or unknown, so there may be nothing to
        // shut down.
        if (null != oauthClient) {
            oauthClient.shutdown();
        }
    }
}
