/*
 * Drives OAuthLoginFragment inside NorratiaActivity under Robolectric, against the server that
 * NorratiaRun starts for each test. A login opens in one of two ways: through SignInDialog's Sign
 * in button, or by loading the fragment with an argument Bundle built by hand. Each test then
 * passes URLs straight to the WebView's client through shouldOverrideUrlLoading, as the WebView
 * would while navigating. LoginBrowser.submit supplies the redirect for a named user who approves
 * or denies. The asserts check the session and whether the login is still the fragment on show.
 */
package com.norratia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norratia.android.NorratiaRun;
import com.norratia.android.auth.Session;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.auth.NorratiaOAuthApi;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialogs.SignInDialog;
import com.norratia.auth.oauth.model.OAuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;

import sdk.ui.base.resources.StringResources;
import stubs.norratia.LoginBrowser;
import stubs.norratia.NorratiaServer;
import stubs.norratia.StandInOAuth10aApi;

@RunWith(RobolectricTestRunner.class)
public class OAuthLoginFragmentTest {
    /**
     * Used as the redirect URI for the OAuth 1.0a request token and as the fragment's callback
     * argument; the link test appends an error query to it.
     */
    private static final String CALLBACK = "norratia://oauth/callback";
    private NorratiaRun run;
    private NorratiaActivity activity;
    /**
     * Fetched once in setUp, so every test polls this same session object to see whether, and as
     * whom, a login signed in.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        run = NorratiaRun.start(NorratiaServer.DEFAULT_SEED);
        activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
        session = SessionManager.getSession(SessionManager.Provider.NORRATIA);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The login screen, or null once it has closed. */
    private OAuthLoginFragment shownLogin() {
        // Whatever sits in rootViewContainer is checked, and anything other than the login,
        // including nothing, gives null; the waits rely on that null to mean the screen has
        // closed.
        final Fragment shown = activity.getSupportFragmentManager().findFragmentById(StringResources.getIdentifier("id", "rootViewContainer"));
        return shown instanceof OAuthLoginFragment ? (OAuthLoginFragment) shown : null;
    }

    private WebView webView() {
        // Goes through shownLogin, so calling this after the login has closed throws a
        // NullPointerException; tests only read the WebView while the screen is up.
        return (WebView) shownLogin().getView().findViewById(StringResources.getIdentifier("id", "webView"));
    }

    private WebViewClient client() {
        // Robolectric's shadow returns the client the fragment installed. A true result from its
        // shouldOverrideUrlLoading means the client took the URL; false leaves the URL for the
        // WebView to load.
        return shadowOf(webView()).getWebViewClient();
    }

    private OAuthLoginFragment load(Bundle arguments) {
        final OAuthLoginFragment login = new OAuthLoginFragment();
        login.setArguments(arguments);
        activity.load(login);
        // Settling after load lets the fragment create its view, so webView and client can find it
        // straight away.
        NorratiaRun.settle();
        return login;
    }

    /** Opens the login through SignInDialog's Sign in button. */
    private void signInFromDialog() {
        new SignInDialog(activity, "Sign in to comment").show(activity.getSupportFragmentManager(), null);
        NorratiaRun.settle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sign in to comment", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the login screen; settling lets the fragment transaction
        // finish before callers look it up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NorratiaRun.settle();
    }

    @Test
    public void signInDialogOpensTheOAuth2LoginWhichSignsTheSessionIn() throws Exception {
        signInFromDialog();
        final Bundle arguments = shownLogin().getArguments();
        // On the dialog path the fragment's arguments are filled in for it: OAuth "2.0" with
        // NorratiaOAuthApi, and the page the WebView loads is exactly its loginUrl.
        assertEquals("2.0", arguments.getString("oauth"));
        assertSame(NorratiaOAuthApi.class, arguments.getSerializable("class"));
        final String loginUrl = shadowOf(webView()).getLastLoadedUrl();
        assertEquals(arguments.getString("loginUrl"), loginUrl);
        // The URL is passed as the assert message, so a failure prints it.
        assertTrue(loginUrl, loginUrl.startsWith(run.server.url() + "/oauth/authorize?") && loginUrl.contains("client_id=dreamdrop-game"));
        // A progress bar is placed as the WebView's last child while the page loads.
        assertTrue(webView().getChildAt(webView().getChildCount() - 1) instanceof ProgressBar);

        // With true, bo approves; the client must consume the resulting callback rather than load
        // it.
        assertTrue(client().shouldOverrideUrlLoading(webView(), LoginBrowser.submit(loginUrl, "bo", true)));
        // Signing in and closing happen off the test thread, so the test waits for both before it
        // reads the username.
        NorratiaRun.waitUntil(() -> session.isSignedIn() && shownLogin() == null);
        assertEquals("bo", session.getUsername());
    }

    @Test
    public void theOAuth1LoginExchangesTheVerifierForTheGivenToken() throws Exception {
        // The request token comes from the server through scribe, built with the same key, secret
        // and callback the fragment is given, so that the fragment's later exchange matches this
        // token.
        final Token requestToken = new ServiceBuilder().provider(StandInOAuth10aApi.class).apiKey("dreamdrop-game").apiSecret("stand-in-secret")
                .callback(CALLBACK).build().getRequestToken();
        final Bundle arguments = new Bundle();
        arguments.putString("loginUrl", new StandInOAuth10aApi().getAuthorizationUrl(requestToken));
        arguments.putString("oauth", "1.0");
        // Passed as a Serializable OAuthToken so the fragment holds both the token and its secret
        // for the OAuth 1.0a exchange.
        arguments.putSerializable("token", new OAuthToken(requestToken.getToken(), requestToken.getSecret()));
        arguments.putSerializable("class", StandInOAuth10aApi.class);
        arguments.putString("apiKey", "dreamdrop-game");
        arguments.putString("apiSecret", "stand-in-secret");
        arguments.putString("callback", CALLBACK);
        load(arguments);

        final String redirect = LoginBrowser.submit(shadowOf(webView()).getLastLoadedUrl(), "cy", true);
        // In OAuth 1.0a the approval redirect carries the verifier, which the fragment trades,
        // together with the request token, for an access token.
        assertTrue(redirect.contains("oauth_verifier="));
        assertTrue(client().shouldOverrideUrlLoading(webView(), redirect));
        NorratiaRun.waitUntil(() -> session.isSignedIn() && shownLogin() == null);
        assertEquals("cy", session.getUsername());
    }

    @Test
    public void aDeniedLoginClosesTheScreenSignedOut() throws Exception {
        signInFromDialog();
        // With false, bo denies; the callback is still consumed, but no session results.
        final String redirect = LoginBrowser.submit(shadowOf(webView()).getLastLoadedUrl(), "bo", false);
        assertTrue(client().shouldOverrideUrlLoading(webView(), redirect));
        NorratiaRun.waitUntil(() -> shownLogin() == null);
        assertFalse(session.isSignedIn());
    }

    @Test
    public void onlyTheCallbackIsConsumedAndOffDomainOrMarketLinksGoToAnotherApp() {
        final Bundle arguments = new Bundle();
        // The login host is accounts.norratia.test; each link below is judged against this setup.
        arguments.putString("loginUrl", "https://accounts.norratia.test/login");
        arguments.putString("oauth", "2.0");
        arguments.putSerializable("class", NorratiaOAuthApi.class);
        arguments.putString("apiKey", "dreamdrop-game");
        arguments.putString("apiSecret", "stand-in-secret");
        arguments.putString("callback", CALLBACK);
        load(arguments);

        // A page on another norratia.test host, and an example.com URL whose path holds /oauth/,
        // both return false and stay in the WebView without starting any app.
        assertFalse(client().shouldOverrideUrlLoading(webView(), "https://www.norratia.test/terms"));
        assertFalse(client().shouldOverrideUrlLoading(webView(), "https://help.example.com/oauth/faq"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Every other off-domain link, and the market scheme, is consumed and handed out as one
        // ACTION_VIEW Intent that carries the same URI.
        for (String link : new String[] { "https://help.example.com/faq", "market://details?id=game" }) {
            assertTrue(client().shouldOverrideUrlLoading(webView(), link));
            final Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
        // A callback that carries an error is still consumed; it closes the login and opens no
        // other app.
        assertTrue(client().shouldOverrideUrlLoading(webView(), CALLBACK + "?error=access_denied"));
        NorratiaRun.waitUntil(() -> shownLogin() == null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineTheDialogShowsAndTheServiceIsShutSoNoExchangeCompletes() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signInFromDialog();
        // Instead of loading the page, the fragment shows the check-your-connection dialog.
        assertEquals(StringResources.getString("norratiaCheckInternetConnection"),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(webView()).getLastLoadedUrl());

        // The loginUrl is still in the arguments, so an approved redirect can be built and fed in
        // even though the page never loaded.
        final String redirect = LoginBrowser.submit(shownLogin().getArguments().getString("loginUrl"), "bo", true);
        assertTrue(client().shouldOverrideUrlLoading(webView(), redirect));
        // Settle rather than waitUntil, because nothing should happen: the session stays signed
        // out and the login stays on screen.
        NorratiaRun.settle();
        assertFalse(session.isSignedIn());
        assertTrue(shownLogin() != null);
    }

    @Test
    public void setWebViewSizeResizesTheWebView() {
        signInFromDialog();
        // setWebViewSize writes the width and height straight into the WebView's layout params.
        shownLogin().setWebViewSize(320, 240);
        assertEquals(320, webView().getLayoutParams().width);
        assertEquals(240, webView().getLayoutParams().height);
    }
}
