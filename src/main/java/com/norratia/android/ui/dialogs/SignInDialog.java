/*
 * Asks the user to sign in. On Sign in, it builds the OAuth 2.0 authorization URL from the app's
 * client id and secret, the callback and the scope. It then puts those values into a login
 * fragment's arguments and loads that fragment into the host activity. Cancel only dismisses the
 * dialog.
 */
package com.norratia.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.norratia.android.Norratia;
import com.norratia.android.server.auth.NorratiaOAuthApi;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.fragments.OAuthLoginFragment;

import org.scribe.model.OAuthConfig;
import org.scribe.model.SignatureType;

import sdk.ui.base.resources.StringResources;

/**
 * Asks the user to sign in, with the reason given; Sign in opens the Norratia OAuth 2.0 login.
 */
public class SignInDialog extends DialogFragment {
    /** Where the login redirects when it ends; the login screen consumes it. */
    static final String CALLBACK = "norratia://oauth/callback";
    /**
     * Used both in the authorization URL and in the login fragment's arguments, so changing it
     * here changes both.
     */
    static final String SCOPE = "basic";

    private NorratiaActivity activity;
    private String message;

    public SignInDialog() {
        super();
    }

    /**
     * The host activity is needed up front: the dialog is built on it, and the login is loaded
     * through it.
     */
    public SignInDialog(NorratiaActivity activity, String message) {
        super();
        this.activity = activity;
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(StringResources.getString("norratiaSignIn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    private void signIn() {
        final Bundle arguments = new Bundle();
        // The config only serves to build the authorization URL on the next line; the fragment
        // receives the same values again as plain arguments.
        final OAuthConfig config = new OAuthConfig(Norratia.getClientId(), Norratia.getClientSecret(), CALLBACK, SignatureType.Header, SCOPE, null);
        arguments.putString("loginUrl", new NorratiaOAuthApi().getAuthorizationUrl(config));
        arguments.putString("oauth", "2.0");
        arguments.putSerializable("class", NorratiaOAuthApi.class);
        arguments.putString("apiKey", Norratia.getClientId());
        arguments.putString("apiSecret", Norratia.getClientSecret());
        arguments.putString("scope", SCOPE);
        arguments.putString("callback", CALLBACK);
        final OAuthLoginFragment login = new OAuthLoginFragment();
        login.setArguments(arguments);
        activity.load(login);
    }
}
