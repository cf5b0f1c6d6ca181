package com.norratia.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import sdk.ui.base.resources.StringResources;

/** Tells the user what went wrong, with a detail line when there is one, and an OK button. */
public class ErrorDialog extends DialogFragment {
    private String message;
    private String detail;

    public ErrorDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorDialog setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The detail follows a blank line. E.g. "Upload failed" and "timeout" show as "Upload
        // failed\n\ntimeout". Without a detail, only the message shows.
        return new AlertDialog.Builder(getActivity()).setMessage(detail == null ? message : message + "\n\n" + detail)
                .setPositiveButton(StringResources.getString("norratiaOk"), null).create();
    }
}
