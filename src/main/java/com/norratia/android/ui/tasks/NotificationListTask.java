package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;

import java.util.List;

/** Loads a page of the signed-in user's notifications into the given list. */
public final class NotificationListTask extends ApiTask<Void, NotificationListTask.Page> {
    public interface Listener {
        /** @param nextPage The token of the next page, or null after the last */
        void onNotificationListSuccess(String nextPage);

        void onNotificationListFailure(StatusModel status);
    }

    /** The API's answer. */
    static final class Page {
        List<NotificationModel> notifications;
        String next_page;
    }

    private final List<NotificationModel> notifications;
    private final Listener listener;
    private final String page;

    /**
     * @param page
     *            The token that the page before answered, or null for the first page
     */
    public NotificationListTask(List<NotificationModel> notifications, Listener listener, String page) {
        this.notifications = notifications;
        this.listener = listener;
        this.page = page;
    }

    @Override
    protected Page call(Void... params) throws ApiClient.ApiException {
        // The first page sends no page parameter; each later page sends the token that the page
        // before answered, passed through ApiClient.segment.
        return ApiClient.get(page == null ? "/notifications" : "/notifications?page=" + ApiClient.segment(page), Page.class);
    }

    @Override
    protected void onSuccess(Page result) {
        // Appends to the caller's list instead of replacing it, so pages pile up in the order they
        // load; the listener then gets the token for the next page.
        notifications.addAll(result.notifications);
        listener.onNotificationListSuccess(result.next_page);
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onNotificationListFailure(status);
    }
}
