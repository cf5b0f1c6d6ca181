/*
 * Shows a titled alert with one OK button that only dismisses it; the setters chain, and they must
 * run before display because onCreateDialog reads title and message when the dialog is built.
 */
package com.norratia.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import sdk.ui.base.resources.StringResources;

/** An alert with a title, a message and an OK button. */
public class AlertDialogFragment extends DialogFragment {
    private String title;
    private String message;

    public AlertDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * A null tag is accepted by show and just leaves the fragment without a name in the manager.
     */
    public void display(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(StringResources.getString("norratiaOk"), null).create();
    }
}
