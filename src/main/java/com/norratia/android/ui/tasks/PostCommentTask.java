package com.norratia.android.ui.tasks;

import com.norratia.android.server.ApiClient;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;

import sdk.ui.base.fragments.ScreenContext;

/** Posts a comment on a video as the signed-in user; the listener hears only while the screen is shown. */
public final class PostCommentTask extends ApiTask<Void, CommentModel> {
    public interface Listener {
        void onCommentPosted(CommentModel comment);

        /** @param status The API's status; ERROR_CODE_USER_NOT_AUTHORIZED when no user is signed in */
        void onCommentPostFailed(StatusModel status);
    }

    private final ScreenContext screen;
    private final Listener listener;
    private final String videoId;
    private final String text;
    private final String replyTo;

    /**
     * @param replyTo
     *            The id of the comment this one answers, or null
     */
    public PostCommentTask(ScreenContext screen, Listener listener, String videoId, String text, String replyTo) {
        this.screen = screen;
        this.listener = listener;
        this.videoId = videoId;
        this.text = text;
        this.replyTo = replyTo;
    }

    @Override
    protected CommentModel call(Void... params) throws ApiClient.ApiException {
        final String path = "/videos/" + ApiClient.segment(videoId) + "/comments";
        // reply_to is sent only for a reply; a top-level comment posts its text alone.
        return replyTo == null ? ApiClient.post(path, CommentModel.class, "text", text)
                : ApiClient.post(path, CommentModel.class, "text", text, "reply_to", replyTo);
    }

    @Override
    protected void onSuccess(CommentModel comment) {
        // Without a view the screen is no longer shown: the comment stays posted, but the listener
        // is not told.
        if (screen.getView() != null) {
            listener.onCommentPosted(comment);
        }
    }

    @Override
    protected void onFailure(StatusModel status) {
        // A failure is likewise dropped unheard once the screen's view is gone.
        if (screen.getView() != null) {
            listener.onCommentPostFailed(status);
        }
    }
}
