/*
 * Sends DELETE /notifications/badge off the main thread. A success needs no action, so the
 * listener, which must not be null, hears only of failures.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.StatusModel;

/** Clears the signed-in user's badge count of new notifications. */
public final class ClearBadgesTask extends ApiTask<Void, Void> {
    public interface Listener {
        void onClearBadgesFailure(StatusModel status);
    }

    private final Listener listener;

    public ClearBadgesTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Void call(Void... params) throws ApiClient.ApiException {
        return ApiClient.delete("/notifications/badge", Void.class);
    }

    /**
     * Nothing to report here: the listener has no success callback.
     */
    @Override
    protected void onSuccess(Void result) {
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onClearBadgesFailure(status);
    }
}
