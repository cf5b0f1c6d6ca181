/*
 * Posts to the views path of the first id given to execute; success tells the listener, and
 * failure is only logged with the status code and reason.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.Norratia;
import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.StatusModel;

/** Counts one view of the video whose id it is executed with. */
public final class ViewCountTask extends ApiTask<String, Void> {
    public interface Listener {
        void onViewCounted();
    }

    private final Listener listener;

    public ViewCountTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Void call(String... videoIds) throws ApiClient.ApiException {
        // Only videoIds[0] is read, so execute needs at least one id, and any more are ignored.
        return ApiClient.post("/videos/" + ApiClient.segment(videoIds[0]) + "/views", Void.class);
    }

    @Override
    protected void onSuccess(Void result) {
        listener.onViewCounted();
    }

    @Override
    protected void onFailure(StatusModel status) {
        Norratia.Logger.warn("The view was not counted: " + status.status_code + " " + status.status_reason);
    }
}
