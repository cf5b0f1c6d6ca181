/*
 * Warns that there is no internet connection, with one OK button that dismisses the dialog.
 */
package com.norratia.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import sdk.ui.base.resources.StringResources;

/** Tells the user that there is no network connection. */
public class NoConnectionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This class extends the framework DialogFragment, not the support one, so it is shown
        // through the activity's framework FragmentManager.
        return new AlertDialog.Builder(getActivity()).setTitle(StringResources.getString("norratiaNoInternet"))
                .setMessage(StringResources.getString("norratiaCheckInternetConnection"))
                .setPositiveButton(StringResources.getString("norratiaOk"), null).create();
    }
}
