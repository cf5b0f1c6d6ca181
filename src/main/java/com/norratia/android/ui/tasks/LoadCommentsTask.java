package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;

import java.util.List;

/** Loads a page of a video's comments, newest first, into the given list. */
public final class LoadCommentsTask extends ApiTask<Void, LoadCommentsTask.Page> {
    public interface Listener {
        /**
         * @param nextCursor
         *            The cursor of the next page, or null after the last
         * @param total
         *            How many comments the video has
         */
        void onCommentsLoaded(String nextCursor, int total);

        void onCommentsLoadFailed();
    }

    /** The API's answer. */
    static final class Page {
        List<CommentModel> comments;
        String next_cursor;
        int total;
    }

    /**
     * The caller's list: each page is appended to it, so pages must load in order.
     */
    private final List<CommentModel> comments;
    private final Listener listener;
    private final String videoId;
    private final String cursor;

    /**
     * @param cursor
     *            The cursor that the page before answered, or null for the first page
     */
    public LoadCommentsTask(List<CommentModel> comments, Listener listener, String videoId, String cursor) {
        this.comments = comments;
        this.listener = listener;
        this.videoId = videoId;
        this.cursor = cursor;
    }

    @Override
    protected Page call(Void... params) throws ApiClient.ApiException {
        final String path = "/videos/" + ApiClient.segment(videoId) + "/comments";
        // The first page has no cursor; later pages add it as a query parameter.
        return ApiClient.get(cursor == null ? path : path + "?cursor=" + ApiClient.segment(cursor), Page.class);
    }

    @Override
    protected void onSuccess(Page page) {
        // Appended on the main thread before the listener hears of it, so the listener sees the
        // new rows.
        comments.addAll(page.comments);
        // A null next_cursor means this was the last page.
        listener.onCommentsLoaded(page.next_cursor, page.total);
    }

    @Override
    protected void onFailure(StatusModel status) {
        // On failure the list is left as it was.
        listener.onCommentsLoadFailed();
    }
}
