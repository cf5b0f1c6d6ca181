package com.norratia.android;

import android.content.Context;
import android.util.Log;

/**
 * The game's entry to the Norratia screens: initialize is called once before they open.
 */
public final class Norratia {
    private static Context context;
    private static String apiUrl;
    private static String clientId;
    private static String clientSecret;

    private Norratia() {
    }

    /** Writes the screens' messages to the Android log. */
    public static final class Logger {
        private static final String TAG = "Norratia";

        private Logger() {
        }

        public static void log(String message) {
            Log.d(TAG, message);
        }

        public static void info(String message) {
            Log.i(TAG, message);
        }

        public static void warn(String message) {
            Log.w(TAG, message);
        }

        public static void error(String message) {
            Log.e(TAG, message);
        }
    }

    /**
     * @param apiUrl
     *            The base URL of the Norratia web API, without a trailing slash
     * @param clientId
     *            The game's OAuth client id for the Norratia sign-in
     * @param clientSecret
     *            The game's OAuth client secret
     */
    public static void initialize(Context context, String apiUrl, String clientId, String clientSecret) {
        Norratia.context = context.getApplicationContext();
        Norratia.apiUrl = apiUrl;
        Norratia.clientId = clientId;
        Norratia.clientSecret = clientSecret;
    }

    public static Context getContext() {
        return context;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }
}
