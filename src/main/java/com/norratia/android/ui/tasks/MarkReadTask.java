/*
 * Posts to /notifications/{id}/read to mark one notification read. On success the listener gets
 * the task, and through getNotification the notification it concerned; on failure it gets only the
 * API's status.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;

/** Marks a notification read. */
public final class MarkReadTask extends ApiTask<Void, Void> {
    public interface Listener {
        void onMarkReadSuccess(MarkReadTask task);

        void onMarkReadFailure(StatusModel status);
    }

    private final Listener listener;
    private final NotificationModel notification;

    public MarkReadTask(Listener listener, NotificationModel notification) {
        this.listener = listener;
        this.notification = notification;
    }

    public NotificationModel getNotification() {
        return notification;
    }

    @Override
    protected Void call(Void... params) throws ApiClient.ApiException {
        return ApiClient.post("/notifications/" + ApiClient.segment(notification.id) + "/read", Void.class);
    }

    @Override
    protected void onSuccess(Void result) {
        // The notification object itself is not changed here; marking it read locally is left to
        // the listener.
        listener.onMarkReadSuccess(this);
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onMarkReadFailure(status);
    }
}
