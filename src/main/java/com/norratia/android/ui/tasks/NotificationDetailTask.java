/*
 * Loads one page of the videos or users that a notification refers to, choosing the endpoint from
 * the notification's action type. The caller drives paging: each later page is a new task given
 * the token from the page before. The listener receives the task along with the result, so it can
 * read the action type back when deciding how to show the page.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.NotificationDetailModel;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;

/** Loads a page of what a notification is about. */
public final class NotificationDetailTask extends ApiTask<Void, NotificationDetailModel> {
    public interface Listener {
        void onNotificationDetailSuccess(NotificationDetailTask task, NotificationDetailModel model);

        void onNotificationDetailFailure(StatusModel status);
    }

    private final Listener listener;
    private final String notificationId;
    private final NotificationModel.Action.Type actionType;
    private final String page;

    /** Loads the first page. */
    public NotificationDetailTask(Listener listener, String notificationId, NotificationModel.Action.Type actionType) {
        this(listener, notificationId, actionType, null);
    }

    /**
     * @param page
     *            The next_page token of the page before, or null for the first page
     */
    public NotificationDetailTask(Listener listener, String notificationId, NotificationModel.Action.Type actionType, String page) {
        this.listener = listener;
        this.notificationId = notificationId;
        this.actionType = actionType;
        this.page = page;
    }

    public NotificationModel.Action.Type getActionType() {
        return actionType;
    }

    @Override
    protected NotificationDetailModel call(Void... params) throws ApiClient.ApiException {
        // VIDEO picks /videos; every other type, including null, picks /users. For id n1, type
        // VIDEO and page p2, the request is /notifications/n1/videos?page=p2, assuming segment
        // leaves such plain values unchanged.
        final String path = "/notifications/" + ApiClient.segment(notificationId) + (actionType == NotificationModel.Action.Type.VIDEO ? "/videos" : "/users");
        return ApiClient.get(page == null ? path : path + "?page=" + ApiClient.segment(page), NotificationDetailModel.class);
    }

    @Override
    protected void onSuccess(NotificationDetailModel result) {
        listener.onNotificationDetailSuccess(this, result);
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onNotificationDetailFailure(status);
    }
}
