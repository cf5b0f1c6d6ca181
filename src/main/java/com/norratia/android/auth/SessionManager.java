package com.norratia.android.auth;

import com.norratia.android.Norratia;

/**
 * Hands out the session of each sign-in provider.
 */
public final class SessionManager {
    public enum Provider {
        NORRATIA
    }

    private SessionManager() {
    }

    /**
     * Each call makes a new Session; the state lives in the preferences, not in the object.
     */
    public static Session getSession(Provider provider) {
        return new Session(Norratia.getContext(), provider);
    }
}
