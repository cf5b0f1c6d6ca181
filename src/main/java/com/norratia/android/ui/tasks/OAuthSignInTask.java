package com.norratia.android.ui.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.norratia.android.Norratia;
import com.norratia.android.auth.SessionManager;
import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.auth.oauth.model.OAuthToken;
import com.norratia.auth.oauth.service.OAuthService;

/**
 * Ends a login screen's OAuth flow: exchanges the verifier for an access token off the main
 * thread, signs the Norratia session in as the user that the token belongs to, and closes the
 * login screen. A denied or failed login only closes it; once the service is shut down, the
 * exchange is dropped.
 */
public final class OAuthSignInTask extends AsyncTask<Void, Void, Void> {
    private final FragmentActivity activity;
    private final OAuthService service;
    private final OAuthToken requestToken;
    private final String verifier;
    private OAuthToken accessToken;
    private UserModel user;

    /**
     * @param verifier
     *            The code or verifier that the callback carried, or null when the login was denied
     */
    public OAuthSignInTask(FragmentActivity activity, OAuthService service, OAuthToken requestToken, String verifier) {
        this.activity = activity;
        this.service = service;
        this.requestToken = requestToken;
        this.verifier = verifier;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A denied login makes no exchange and leaves user null, so onPostExecute only closes the
        // login screen.
        if (verifier == null) {
            return null;
        }
        try {
            accessToken = service.getAccessToken(requestToken, verifier);
            user = ApiClient.call("GET", "/users/me", accessToken.getToken(), null, null, UserModel.class);
        } catch (ApiClient.ApiException | RuntimeException e) {
            Norratia.Logger.warn("Sign-in failed: " + e);
            user = null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Once the service is shut down, the result is dropped and the login screen is not popped
        // either.
        if (service.isShutdown()) {
            return;
        }
        if (user != null) {
            // accessToken is set here, because user is only non-null after the exchange has
            // succeeded.
            SessionManager.getSession(SessionManager.Provider.NORRATIA).signIn(user.username, accessToken.getToken());
        }
        activity.getSupportFragmentManager().popBackStack();
    }
}
