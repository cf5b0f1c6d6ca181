/*
 * Keeps one provider's sign-in in its own private preferences file, so every Session of one
 * provider shares the same stored state.
 */
package com.norratia.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * A provider's sign-in: the user name and access token, kept in SharedPreferences.
 */
public final class Session {
    private static final String USERNAME = "username";
    private static final String TOKEN = "token";
    private final SharedPreferences preferences;

    Session(Context context, SessionManager.Provider provider) {
        // English lowercasing gives the same file name on every device locale, e.g. NORRATIA gives
        // norratia_session_norratia.
        this.preferences = context.getSharedPreferences("norratia_session_" + provider.name().toLowerCase(Locale.ENGLISH), Context.MODE_PRIVATE);
    }

    public boolean isSignedIn() {
        // Only the token decides this, and the user name is not checked.
        return getToken() != null;
    }

    public String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public String getToken() {
        return preferences.getString(TOKEN, null);
    }

    public void signIn(String username, String token) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(USERNAME, username).putString(TOKEN, token).apply();
    }
}
