package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the games samples' helper (served by no registry), written from its caller.
 */
public final class BaseGameUtils {
    private BaseGameUtils() {
    }

    /**
     * Starts the failure's resolution when it has one and answers true; otherwise, or when the
     * resolution cannot be sent, shows the error message and answers false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode,
            String fallbackErrorMessage) {
        if (result.hasResolution()) {
            // A failed send shows the message here; the sample helper reconnects instead.
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // Shown as an error below.
            }
        }
        new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage).setNeutralButton(android.R.string.ok, null).create().show();
        return false;
    }
}
