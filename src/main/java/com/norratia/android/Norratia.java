package com.norratia.android;

import android.content.Context;
import android.util.Log;

import com.norratia.android.core.ShareVideo;
import com.norratia.android.ui.tasks.UploadVideoTask;

/**
 * The game's entry to the Norratia screens: initialize is called once before they open.
 */
public final class Norratia {
    /**
     * These stay null until initialize runs, so every getter returns null before then.
     */
    private static Context context;
    private static String apiUrl;
    private static String clientId;
    private static String clientSecret;
    private static ShareVideo videoToShare;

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
        // The application context is kept rather than the caller's, so this static field never
        // holds on to a closed activity.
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

    /** The video the game last handed over to share, or null. */
    public static ShareVideo getVideoToShare() {
        return videoToShare;
    }

    /** Hands a recorded video over to share, and starts its upload; call on the main thread. */
    public static void shareVideo(ShareVideo video) {
        // Set before the upload starts, so screens opened next see the video while it still
        // uploads.
        videoToShare = video;
        new UploadVideoTask(video).execute();
    }
}
