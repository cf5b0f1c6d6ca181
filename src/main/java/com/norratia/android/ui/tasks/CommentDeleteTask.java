/*
 * Sends DELETE /comments/{id} for one comment and tells the listener which comment was deleted; a
 * failure reaches the listener without its status.
 */
package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;

/** Deletes one of the signed-in user's comments. */
public final class CommentDeleteTask extends ApiTask<Void, Void> {
    public interface Listener {
        void onCommentDeleted(CommentModel comment);

        void onCommentDeleteFailed();
    }

    private final Listener listener;
    private final CommentModel comment;

    public CommentDeleteTask(Listener listener, CommentModel comment) {
        this.listener = listener;
        this.comment = comment;
    }

    @Override
    protected Void call(Void... params) throws ApiClient.ApiException {
        return ApiClient.delete("/comments/" + ApiClient.segment(comment.id), Void.class);
    }

    @Override
    protected void onSuccess(Void result) {
        // The same comment object given to the constructor comes back, so the listener can find it
        // in its list by identity.
        listener.onCommentDeleted(comment);
    }

    @Override
    protected void onFailure(StatusModel status) {
        listener.onCommentDeleteFailed();
    }
}
