package com.norratia.android.ui.tasks;

import android.os.AsyncTask;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * A call to the API off the main thread; its answer, or the status it failed with, is handed
 * back on the main thread. A cancelled task hands back nothing.
 */
abstract class ApiTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /**
     * Written in the background and read in onPostExecute. AsyncTask makes the write visible
     * there.
     */
    private StatusModel failure;

    @SuppressWarnings("unchecked")
    protected abstract Result call(Params... params) throws ApiClient.ApiException;

    protected abstract void onSuccess(Result result);

    protected abstract void onFailure(StatusModel status);

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return call(params);
        } catch (ApiClient.ApiException e) {
            failure = e.status;
            return null;
        }
    }

    /**
     * AsyncTask skips this once the task is cancelled, so a cancelled task hands back nothing.
     */
    @Override
    protected final void onPostExecute(Result result) {
        // Success is judged by failure alone, since a good call may return null, as Void results
        // do.
        if (failure == null) {
            onSuccess(result);
        } else {
            onFailure(failure);
        }
    }
}
